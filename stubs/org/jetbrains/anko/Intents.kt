// Stand-in for Anko Commons (org.jetbrains.anko.startActivity): starts T with the pairs as Intent extras (null, Int, Long, Boolean, String).
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    for ((key, value) in params) {
        when (value) {
            null -> intent.putExtra(key, null as String?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("extra $key: ${value.javaClass.name} is not supported")
        }
    }
    startActivity(intent)
}
