package com.sc.camera.ybxj.model

/**
 * Body of the update (config info) request.
 */
class LPUpdateRequest
