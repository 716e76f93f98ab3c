package com.sc.camera.ybxj.model

/**
 * One language of the translation picker: its display name (content) and its code (code).
 */
class LMTranslationBean(var content: String, var code: String)
