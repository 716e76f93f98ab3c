// Stand-in for Anko Commons (org.jetbrains.anko.find): findViewById that fails when the view is missing or of another type.
package org.jetbrains.anko

import android.view.View

inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T
