package app.ui.rx.rx.util

import java.util.Calendar
import java.util.Date

object DateUtils {

    /** The current month as two digits, "01".."12". */
    @JvmStatic
    fun currentMonth(): String = String.format("%02d", Calendar.getInstance().get(Calendar.MONTH) + 1)

    /** Whether [date] falls on today's calendar day (local time zone). */
    @JvmStatic
    fun isSameDay(date: Date): Boolean {
        val day = Calendar.getInstance().apply { time = date }
        val today = Calendar.getInstance()
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
            day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
    }
}
