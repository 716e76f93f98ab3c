package com.sc.camera.ybxj.model

/**
 * One language of the translation picker: its label and its code.
 */
class LMTranslationBean(var lable: String, var content: String)
