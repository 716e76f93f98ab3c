package app.ui.rx

object ValueChecks {

    /**
     * True for null, blank text, and an empty collection, map or array; any other value is not empty.
     */
    @JvmStatic
    fun isEmpty(value: Any?): Boolean = when (value) {
        null -> true
        is CharSequence -> value.isBlank()
        is Collection<*> -> value.isEmpty()
        is Map<*, *> -> value.isEmpty()
        is Array<*> -> value.isEmpty()
        else -> false
    }
}
