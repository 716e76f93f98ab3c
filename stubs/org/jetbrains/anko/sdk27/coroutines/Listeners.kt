// Stand-in for Anko's listener helpers (org.jetbrains.anko.sdk27.coroutines.onCheckedChange): a plain listener that runs the block at once, no coroutine.
package org.jetbrains.anko.sdk27.coroutines

import android.widget.RadioGroup

fun RadioGroup.onCheckedChange(handler: (group: RadioGroup?, checkedId: Int) -> Unit) {
    setOnCheckedChangeListener { group, checkedId -> handler(group, checkedId) }
}
