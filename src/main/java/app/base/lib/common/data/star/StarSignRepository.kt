package app.base.lib.common.data.star

import com.sc.camera.ybxj.R

/**
 * The 12 zodiac signs in calendar order from Aquarius, so a 1-based position maps to the Jisu astroid as
 * StartFragment does it (position 3, Aries, is astroid 1; positions 1 and 2 are 11 and 12).
 */
object StarSignRepository {

    private val signs = listOf(
        StarSign(R.mipmap.ic_star_sign_1, "水瓶座", "1.20-2.18"),
        StarSign(R.mipmap.ic_star_sign_2, "双鱼座", "2.19-3.20"),
        StarSign(R.mipmap.ic_star_sign_3, "白羊座", "3.21-4.19"),
        StarSign(R.mipmap.ic_star_sign_4, "金牛座", "4.20-5.20"),
        StarSign(R.mipmap.ic_star_sign_5, "双子座", "5.21-6.21"),
        StarSign(R.mipmap.ic_star_sign_6, "巨蟹座", "6.22-7.22"),
        StarSign(R.mipmap.ic_star_sign_7, "狮子座", "7.23-8.22"),
        StarSign(R.mipmap.ic_star_sign_8, "处女座", "8.23-9.22"),
        StarSign(R.mipmap.ic_star_sign_9, "天秤座", "9.23-10.23"),
        StarSign(R.mipmap.ic_star_sign_10, "天蝎座", "10.24-11.22"),
        StarSign(R.mipmap.ic_star_sign_11, "射手座", "11.23-12.21"),
        StarSign(R.mipmap.ic_star_sign_12, "摩羯座", "12.22-1.19")
    )

    @JvmStatic
    fun getList(): MutableList<StarSign> = signs.toMutableList()
}
