package app.ui.rx

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sc.camera.ybxj.app.LPMyApplication

/**
 * The app's one key-value store: the SharedPreferences file "app_store" (the util SDK's CoreMmkvUtils writes the
 * same file). put keeps Boolean, Int, Long and Float as such and stores anything else as its String; lists are
 * stored as JSON. The typed getters also read a value written under another type (a String "true", an Int as Long).
 */
object CacheStore {
    private const val FILE = "app_store"

    private val prefs: SharedPreferences
        get() = LPMyApplication.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE)

    private val gson = Gson()

    /** This object, for the callers that go through an instance. */
    @JvmStatic
    fun getInstance(): CacheStore = this

    /** A null value removes the key. */
    @JvmStatic
    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    @JvmStatic
    fun putValue(key: String, value: Any?) = put(key, value)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = put(key, value)

    @JvmStatic
    fun putInt(key: String, value: Int) = put(key, value)

    @JvmStatic
    fun putString(key: String, value: String?) = put(key, value)

    /** The stored value as text, or null when the key is missing. */
    @JvmStatic
    fun get(key: String): String? = prefs.all[key]?.toString()

    /** The stored value as it was put, or [default] when the key is missing. */
    @JvmStatic
    fun getValue(key: String, default: Any?): Any? = prefs.all[key] ?: default

    /** The stored value as text, "" when the key is missing. */
    @JvmStatic
    fun getString(key: String): String = get(key) ?: ""

    @JvmStatic
    @JvmOverloads
    fun getBoolean(key: String, default: Boolean = false): Boolean =
        when (val value = prefs.all[key]) {
            is Boolean -> value
            is String -> value.toBoolean()
            else -> default
        }

    /** Same as getBoolean(key): false when the key is missing. */
    @JvmStatic
    fun getFlag(key: String): Boolean = getBoolean(key)

    @JvmStatic
    @JvmOverloads
    fun getInt(key: String, default: Int = 0): Int =
        when (val value = prefs.all[key]) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull() ?: default
            else -> default
        }

    @JvmStatic
    @JvmOverloads
    fun getLong(key: String, default: Long = 0L): Long =
        when (val value = prefs.all[key]) {
            is Number -> value.toLong()
            is String -> value.toLongOrNull() ?: default
            else -> default
        }

    /** Removes every key (withdrawing consent clears the app's data). */
    @JvmStatic
    fun clear() = prefs.edit().clear().apply()

    @JvmStatic
    fun contains(key: String): Boolean = prefs.contains(key)

    /** The list stored under [key] (a new empty list when there is none or it cannot be read). */
    inline fun <reified T> getDataList(key: String): MutableList<T> = readList(key, T::class.java)

    @JvmStatic
    fun setDataList(key: String, list: List<*>?) = put(key, list?.let { gson.toJson(it) })

    @PublishedApi
    internal fun <T> readList(key: String, type: Class<T>): MutableList<T> {
        val json = get(key)
        if (json.isNullOrEmpty()) return ArrayList()
        return try {
            gson.fromJson<MutableList<T>>(json, TypeToken.getParameterized(ArrayList::class.java, type).type)
                ?: ArrayList()
        } catch (e: Exception) {
            ArrayList()
        }
    }
}
