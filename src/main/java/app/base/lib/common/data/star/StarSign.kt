package app.base.lib.common.data.star

import androidx.annotation.DrawableRes

/** One zodiac sign: its icon, name and date range ("1.20-2.18"). */
data class StarSign(
    @DrawableRes val icon: Int?,
    val name: String?,
    val time: String?
)
