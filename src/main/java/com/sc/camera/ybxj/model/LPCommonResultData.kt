package com.sc.camera.ybxj.model

/**
 * Result of a data-source call. Open (not sealed) so a `when` over it may list only the cases it
 * handles.
 */
open class LPCommonResultData<out T> {
    class Success<out T>(val data: T?) : LPCommonResultData<T>()
    class Error(val exception: Exception) : LPCommonResultData<Nothing>()
    class ErrorMessage(val message: String?) : LPCommonResultData<Nothing>()
}
