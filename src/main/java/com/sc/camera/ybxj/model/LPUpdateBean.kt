package com.sc.camera.ybxj.model

/**
 * Answer of the update (config info) request.
 */
class LPUpdateBean
