/*
 * Wraps the activity's clearMark as a no-argument function value.
 */
package com.sc.camera.ybxj.ui.camera

class ClearMarkAction(private val activity: LPHomeCameraActivity): () -> Unit {
    override fun invoke() {
        activity.clearMark()
    }
}
