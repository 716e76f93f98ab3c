/*
 * Shows the fortune for the sign the user picked and fetches it from a network service on a
 * background coroutine. init runs its body only once and calls loadStar, which maps the saved sign
 * position to astroid and draws the header. loadStar then calls refreshFortune, which uses the
 * cached key or asks KeyInfro for one before getJiShu sends the request. A successful response is
 * stored in astroFortuneBean and drawn as tab one on the main thread. Switching tabs only redraws
 * from that stored bean and makes no new request, while returning from the sign selector runs
 * loadStar again.
 */
package com.sc.camera.ybxj.ui.start

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.TextView
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.model.AstroFortuneBean
import com.sc.camera.ybxj.net.RetrofitClientLP
import com.sc.camera.ybxj.ui.base.LPBaseFragment
import app.config.ApiHosts
import app.base.lib.common.data.star.StarSignRepository
import app.ui.click.showNativeAd
import app.ui.rx.CacheStore
import app.ui.rx.ClickBinder
import app.ui.rx.ImmersiveHelper
import app.ui.rx.ValueChecks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.jessyan.autosize.utils.LogUtils
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange

/**
 * The fragment shows the fortune for the saved sign under five tabs. Tab one uses today's ratings
 * and texts with the weekly rows, and tab two uses tomorrow's. Tabs three, four and five show
 * today's ratings and texts with the week, month and year rows respectively.
 */
class StartFragment : LPBaseFragment() {
    /**
     * Underline indicator shown under the checked tab. It stays null until init sets it and gives
     * it bounds, so every tab method must run after init for the indicator to appear.
     */
    private var drawable: Drawable? = null//单选框图片
    /**
     * Last response whose msg was "ok". It is null until the first such response, and tab methods
     * that run earlier show zero ratings, hide every text row and leave the label values empty. It
     * is written on the IO thread and read on the main thread.
     */
    private var astroFortuneBean: AstroFortuneBean? = null
    /**
     * Holds only the newest request's job. getJiShu cancels it before starting another, and
     * onDestroyView cancels it when the views go away.
     */
    private var fortuneJob: Job? = null
    /**
     * Once set, it stays true for the life of this instance. init can be called again from
     * onHiddenChanged, but the listeners and the first load are set up only once.
     */
    private var isInit = false//是否已初始化
    /**
     * Key sent as the "appkey" request field. It comes from CacheStore or from the KeyInfro
     * callback, and a null value is sent as an empty string.
     */
    private var appkey: String? = ""
    /**
     * Sign id sent as the "astroid" request field. The default 1 is the same value loadStar picks
     * when no position is saved, because position 0 becomes 3, which maps to 1.
     */
    private var astroid = 1

    /**
     * Hands off to init, so the setup shared with onHiddenChanged has one guarded path.
     */
    override fun initFView() {
        init()
    }

    private fun init() {
        // The flag is written before the isInit guard. Every call, repeats included, therefore
        // re-arms the one-shot ad refill in onResume.
        CacheStore.put("isFirst4",true)
        if (isInit) {
            return
        }
        isInit = true

        requireActivity().let {
            ImmersiveHelper.fitTopView(it, requireView().findViewById(R.id.rl_title))
        }
        // setCompoundDrawables draws a drawable with the bounds it already has. The bounds are set
        // from its minimum size here, because without them the indicator would have zero size and
        // would not show.
        drawable = resources.getDrawable(R.drawable.bg_3f9af4, null)
        drawable?.setBounds(0, 0, drawable?.minimumWidth!!, drawable?.minimumHeight!!)

        // The header and the first request come before the listener is bound. The fetched data
        // later draws tab one itself, without needing a tab click.
        loadStar()
        ClickBinder.bindClick(
            requireView().findViewById<TextView>(R.id.tv_star_setting),
            object : ClickBinder.ClickAction {
                override fun run() {
                    // Request code 999 is the only code that onActivityResult acts on. Changing it
                    // here requires changing it there as well.
                    startActivityForResult(
                        Intent(
                            requireContext(),
                            QHStarSelectActivityHLWC::class.java
                        ),
                        999
                    )
                }
            })

        // Each branch first redraws the tab's content and then reloads the native ad in
        // fl_a_container.
        requireView().findViewById<RadioGroup>(R.id.constellation_radio_group)
            .onCheckedChange { group, checkedId ->

                when (checkedId) {
                    R.id.constellation_radio_one -> {
                        constellationRadioOne()
                        requireActivity().showNativeAd(requireView().findViewById(R.id.fl_a_container))
                    }
                    R.id.constellation_radio_two -> {
                        constellationRadioTwo()
                        requireActivity().showNativeAd(requireView().findViewById(R.id.fl_a_container))
                    }
                    R.id.constellation_radio_three -> {
                        constellationRadioThree()
                        requireActivity().showNativeAd(requireView().findViewById(R.id.fl_a_container))
                    }
                    R.id.constellation_radio_four -> {
                        constellationRadioFour()
                        requireActivity().showNativeAd(requireView().findViewById(R.id.fl_a_container))
                    }
                    R.id.constellation_radio_five -> {
                        constellationRadioFive()
                        requireActivity().showNativeAd(requireView().findViewById(R.id.fl_a_container))
                    }
                }
            }
    }


    /**
     * Sends appkey and astroid to the fortune service and stores the reply only when its msg is
     * exactly "ok", then redraws tab one on the main thread. Every failure ends silently, and the
     * screen keeps showing whatever it showed before.
     */
    private fun getJiShu() {

        // Each call builds a new scope and starts a fresh request. The earlier one is cancelled
        // first, so only the latest request's response is shown.
        fortuneJob?.cancel()
        // The scope is new on each call and not tied to the fragment's lifecycle. The stored job
        // is therefore the only handle that can stop it, which is why onDestroyView cancels it.
        fortuneJob = CoroutineScope(Dispatchers.IO).launch {

            // This local shadows the field. It is assigned only if the service call returns, so
            // the code after the first try always has a value.
            val astroFortuneBean: AstroFortuneBean
            try {
                // Request body. For example, with no saved sign and a cached key the map holds
                // appkey to that key and astroid to 1.
                val map = HashMap<String, Any>()
                map.put("appkey", appkey.orEmpty())
                map.put("astroid", astroid)
                astroFortuneBean =
                    RetrofitClientLP(ApiHosts.JISU_TYPE).service.getAstroFortune(map)

            } catch (e: Exception) {

                // A network or parsing exception ends the job here, before anything is stored or
                // drawn. The earlier bean and screen stay as they were.
                return@launch
            }
            // This second try wraps the render step as well. requireView throws when the view is
            // gone, and that exception ends the job without crashing.
            try {
                // Any msg other than exactly "ok" is logged and dropped, and astroFortuneBean
                // keeps its previous value.
                if (astroFortuneBean.msg != "ok") {
                    LogUtils.e(astroFortuneBean.msg)
                    return@launch
                }
                // The qualifier is needed because the local has the same name. The field is
                // written before the switch to Main so that constellationRadioOne reads the new
                // data.
                this@StartFragment.astroFortuneBean = astroFortuneBean
                // views may only be touched on the main thread
                withContext(Dispatchers.Main) {
                    // A fresh response always shows tab one, whichever tab was checked. If another
                    // tab was checked, checking radio one makes the RadioGroup's listener run,
                    // which redraws tab one again and reloads the ad.
                    constellationRadioOne()
                }
            } catch (e: Exception) {
            }
        }
    }


    /**
     * Gets the service key from KeyInfro. Its jishuInfro callback stores the key and continues
     * straight into getJiShu, so astroid must already be set when this starts.
     */
    private fun getAccountInfro() {
        KeyInfro.getAcccount("YOUR_APP_ID", false, "YOUR_APP_SECRET", object : AccountCallBack() {
            override fun jishuInfro(result: String?) {

                // A null result becomes an empty string in the field, but the cache receives the
                // value as it came. The request is sent even with an empty key.
                appkey = result ?: ""
                CacheStore.put("appkey", result)
                getJiShu()
            }

        })
    }

    // 带粗体字、单选按钮的RadioButton 点击第一个按钮
    @SuppressLint("SetTextI18n")
    private fun constellationRadioOne() {
        // Checking the button keeps the RadioGroup in step when this method runs from getJiShu
        // instead of a click. When called from the listener for this same button, nothing changes,
        // so the listener does not run again.
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).isChecked = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).apply {
            // Exactly one of the five buttons ends up bold: the one this method is for. Each of
            // the five tab methods sets all five typefaces for this reason.
            setTypeface(null, Typeface.BOLD)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).apply {
            setTypeface(null, Typeface.NORMAL)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).apply {
            setTypeface(null, Typeface.NORMAL)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).apply {
            setTypeface(null, Typeface.NORMAL)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).apply {
            setTypeface(null, Typeface.NORMAL)
        }
        // Only the chosen button gets the indicator drawable. The other four are cleared so that a
        // previous tab's underline does not remain.
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setCompoundDrawables(null, null, null, null)
        // Each null field, or a null bean, becomes 0. For example, a summary of 4 gives a rating
        // of 4.0.
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating =
            (astroFortuneBean?.result?.today?.summary ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating =
            (astroFortuneBean?.result?.today?.love ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating =
            (astroFortuneBean?.result?.today?.money ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating =
            (astroFortuneBean?.result?.today?.career ?: 0).toFloat()
        // The progress bar receives the raw health value, while the text below scales the same
        // value by 5.
        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress =
            astroFortuneBean?.result?.today?.health ?: 0
        // The value is divided by 5.0 as a Double, so health 3 prints "60.0%" and a missing value
        // prints "0.0%".
        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text =
            "${(astroFortuneBean?.result?.today?.health ?: 0) / 5.toDouble() * 100}%"
        // TextUtils.isEmpty is true for both null and "", so the whole row is hidden in either
        // case. A non-empty value shows the row with that text.
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.job)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.VISIBLE
            // Once the empty check has passed, the value is a non-empty String, and toString gives
            // its text unchanged.
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text =
                astroFortuneBean?.result?.week?.job.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.love)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text =
                astroFortuneBean?.result?.week?.love.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.money)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text =
                astroFortuneBean?.result?.week?.money.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.career)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text = astroFortuneBean?.result?.week?.career.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.health)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text =
                astroFortuneBean?.result?.week?.health.toString()
        }
        // A missing value leaves the label alone, without the text "null".
        requireView().findViewById<TextView>(R.id.ll_star_sign_5).text =
            "贵人星座\t\t" + astroFortuneBean?.result?.today?.star.orEmpty()
        requireView().findViewById<TextView>(R.id.ll_star_sign_6).text =
            "幸运颜色\t\t" + astroFortuneBean?.result?.today?.color.orEmpty()
        requireView().findViewById<TextView>(R.id.ll_star_sign_7).text =
            "幸运数字\t\t" + astroFortuneBean?.result?.today?.number.orEmpty()
        // A missing summary shows as empty text.
        requireView().findViewById<TextView>(R.id.star_sign_content).text =
            astroFortuneBean?.result?.today?.presummary.orEmpty()

    }

    // 带粗体字、单选按钮的RadioButton 点击第二个按钮
    @SuppressLint("SetTextI18n")
    private fun constellationRadioTwo() {
        // Same layout steps as tab one, with the second button highlighted.
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).isChecked = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).apply {
            setTypeface(null, Typeface.NORMAL)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).apply {
            setTypeface(null, Typeface.BOLD)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).apply {
            setTypeface(null, Typeface.NORMAL)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).apply {
            setTypeface(null, Typeface.NORMAL)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).apply {
            setTypeface(null, Typeface.NORMAL)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setCompoundDrawables(null, null, null, null)
        // Ratings, health and the labels read the tomorrow block. If that block is null, they show
        // zeros and empty values even when today's data is present.
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating =
            (astroFortuneBean?.result?.tomorrow?.summary ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating =
            (astroFortuneBean?.result?.tomorrow?.love ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating =
            (astroFortuneBean?.result?.tomorrow?.money ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating =
            (astroFortuneBean?.result?.tomorrow?.career ?: 0).toFloat()
        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress =
            (astroFortuneBean?.result?.tomorrow?.health ?: 0)
        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text =
            "${(astroFortuneBean?.result?.tomorrow?.health ?: 0) / 5.toDouble() * 100}%"


        // The text rows still read the week block. Tab one and tab two therefore share the same
        // five texts.
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.job)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text =
                astroFortuneBean?.result?.week?.job.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.love)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text =
                astroFortuneBean?.result?.week?.love.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.money)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text =
                astroFortuneBean?.result?.week?.money.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.career)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text = astroFortuneBean?.result?.week?.career.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.health)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text =
                astroFortuneBean?.result?.week?.health.toString()
        }
        // Labels also come from tomorrow. The tab's top half and its label values therefore
        // describe the same day.
        requireView().findViewById<TextView>(R.id.ll_star_sign_5).text =
            "贵人星座\t\t" + astroFortuneBean?.result?.tomorrow?.star.orEmpty()
        requireView().findViewById<TextView>(R.id.ll_star_sign_6).text =
            "幸运颜色\t\t" + astroFortuneBean?.result?.tomorrow?.color.orEmpty()
        requireView().findViewById<TextView>(R.id.ll_star_sign_7).text =
            "幸运数字\t\t" + astroFortuneBean?.result?.tomorrow?.number.orEmpty()
        requireView().findViewById<TextView>(R.id.star_sign_content).text =
            astroFortuneBean?.result?.tomorrow?.presummary.orEmpty()
    }

    // 带粗体字、单选按钮的RadioButton 点击第三个按钮
    private fun constellationRadioThree() {
        // Draws exactly the same data as constellationRadioOne, and only the highlighted button
        // differs. The two methods must change together for the tabs to keep matching.
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).isChecked = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).apply {
            setTypeface(null, Typeface.NORMAL)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).apply {
            setTypeface(null, Typeface.NORMAL)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).apply {
            setTypeface(null, Typeface.BOLD)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).apply {
            setTypeface(null, Typeface.NORMAL)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).apply {
            setTypeface(null, Typeface.NORMAL)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setCompoundDrawables(null, null, null, null)
        // Today's ratings and health, the same as tab one.
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating =
            (astroFortuneBean?.result?.today?.summary ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating =
            (astroFortuneBean?.result?.today?.love ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating =
            (astroFortuneBean?.result?.today?.money ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating =
            (astroFortuneBean?.result?.today?.career ?: 0).toFloat()
        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress =
            (astroFortuneBean?.result?.today?.health ?: 0)
        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text =
            "${(astroFortuneBean?.result?.today?.health ?: 0) / 5.toDouble() * 100}%"

        // Week rows again, so tab three's text matches tab one's.
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.job)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text =
                astroFortuneBean?.result?.week?.job.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.love)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text =
                astroFortuneBean?.result?.week?.love.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.money)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text =
                astroFortuneBean?.result?.week?.money.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.career)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text = astroFortuneBean?.result?.week?.career.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.health)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text =
                astroFortuneBean?.result?.week?.health.toString()
        }
        requireView().findViewById<TextView>(R.id.ll_star_sign_5).text =
            "贵人星座\t\t" + astroFortuneBean?.result?.today?.star.orEmpty()
        requireView().findViewById<TextView>(R.id.ll_star_sign_6).text =
            "幸运颜色\t\t" + astroFortuneBean?.result?.today?.color.orEmpty()
        requireView().findViewById<TextView>(R.id.ll_star_sign_7).text =
            "幸运数字\t\t" + astroFortuneBean?.result?.today?.number.orEmpty()
        requireView().findViewById<TextView>(R.id.star_sign_content).text =
            astroFortuneBean?.result?.today?.presummary.orEmpty()
    }

    // 带粗体字、单选按钮的RadioButton 点击第四个按钮
    private fun constellationRadioFour() {
        // Ratings, health and labels come from today. Only the five text rows differ from tab one.
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).isChecked = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).apply {
            setTypeface(null, Typeface.NORMAL)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).apply {
            setTypeface(null, Typeface.NORMAL)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).apply {
            setTypeface(null, Typeface.NORMAL)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).apply {
            setTypeface(null, Typeface.BOLD)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).apply {
            setTypeface(null, Typeface.NORMAL)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setCompoundDrawables(null, null, null, null)
        // The ratings here read today, not the month, so they match tab one.
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating =
            (astroFortuneBean?.result?.today?.summary ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating =
            (astroFortuneBean?.result?.today?.love ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating =
            (astroFortuneBean?.result?.today?.money ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating =
            (astroFortuneBean?.result?.today?.career ?: 0).toFloat()
        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress =
            astroFortuneBean?.result?.today?.health ?: 0
        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text =
            "${(astroFortuneBean?.result?.today?.health ?: 0) / 5.toDouble() * 100}%"

        // The rows read the month block. A null month block hides all five rows.
        if (TextUtils.isEmpty(astroFortuneBean?.result?.month?.job)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text =
                astroFortuneBean?.result?.month?.job.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.month?.love)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text =
                astroFortuneBean?.result?.month?.love.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.month?.money)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text =
                astroFortuneBean?.result?.month?.money.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.month?.career)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text =
                astroFortuneBean?.result?.month?.career.toString()
        }

        // Same rule as the rows above: a null or empty month health text hides its row.
        if (TextUtils.isEmpty(astroFortuneBean?.result?.month?.health)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text =
                astroFortuneBean?.result?.month?.health.toString()
        }
        // The labels stay on today's values, like the ratings above.
        requireView().findViewById<TextView>(R.id.ll_star_sign_5).text =
            "贵人星座\t\t" + astroFortuneBean?.result?.today?.star.orEmpty()
        requireView().findViewById<TextView>(R.id.ll_star_sign_6).text =
            "幸运颜色\t\t" + astroFortuneBean?.result?.today?.color.orEmpty()
        requireView().findViewById<TextView>(R.id.ll_star_sign_7).text =
            "幸运数字\t\t" + astroFortuneBean?.result?.today?.number.orEmpty()
        requireView().findViewById<TextView>(R.id.star_sign_content).text =
            astroFortuneBean?.result?.today?.presummary.orEmpty()

    }

    // 带粗体字、单选按钮的RadioButton 点击第五个按钮
    private fun constellationRadioFive() {
        // Today's ratings and labels, with the five text rows taken from the year block.
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).isChecked = true

        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).apply {
            setTypeface(null, Typeface.NORMAL)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).apply {
            setTypeface(null, Typeface.NORMAL)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).apply {
            setTypeface(null, Typeface.NORMAL)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).apply {
            setTypeface(null, Typeface.NORMAL)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).apply {
            setTypeface(null, Typeface.BOLD)
        }
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating =
            (astroFortuneBean?.result?.today?.summary ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating =
            (astroFortuneBean?.result?.today?.love ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating =
            (astroFortuneBean?.result?.today?.money ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating =
            (astroFortuneBean?.result?.today?.career ?: 0).toFloat()
        // The parentheses differ from the other tabs, but the result is the same: health, or 0
        // when it is absent.
        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress =
            (astroFortuneBean?.result?.today?.health) ?: 0
        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text =
            "${(astroFortuneBean?.result?.today?.health ?: 0) / 5.toDouble() * 100}%"

        // A null year block hides all five rows.
        if (TextUtils.isEmpty(astroFortuneBean?.result?.year?.job)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text =
                astroFortuneBean?.result?.year?.job.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.year?.love)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text =
                astroFortuneBean?.result?.year?.love.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.year?.money)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text =
                astroFortuneBean?.result?.year?.money.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.year?.career)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text = astroFortuneBean?.result?.year?.career.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.year?.health)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text =
                astroFortuneBean?.result?.year?.health.toString()
        }
        // The labels stay on today's values, like the ratings above.
        requireView().findViewById<TextView>(R.id.ll_star_sign_5).text =
            "贵人星座\t\t" + astroFortuneBean?.result?.today?.star.orEmpty()
        requireView().findViewById<TextView>(R.id.ll_star_sign_6).text =
            "幸运颜色\t\t" + astroFortuneBean?.result?.today?.color.orEmpty()
        requireView().findViewById<TextView>(R.id.ll_star_sign_7).text =
            "幸运数字\t\t" + astroFortuneBean?.result?.today?.number.orEmpty()
        requireView().findViewById<TextView>(R.id.star_sign_content).text =
            astroFortuneBean?.result?.today?.presummary.orEmpty()

    }


    /**
     * Reads the saved 1-based sign position, turns it into astroid, draws the icon, name and time
     * from the list, and starts a new fortune request.
     */
    private fun loadStar() {

        val list = StarSignRepository.getList()
        // If the list is absent or does not hold exactly 12 entries, the method returns here. The
        // header, astroid and the shown fortune stay as they were, and no request is made.
        if (list == null || list.size != 12) return
        var position = CacheStore.getInt("star_position")
        // A stored 0 is treated as no choice and becomes position 3.
        if (position == 0) {
            position = 3
        }
        // astroid is the position minus 2, wrapping around at the start. For example, 5 gives 3, 3
        // gives 1, 1 gives 11 and 2 gives 12. Any other value matches no branch and leaves astroid
        // as it was.
        when (position) {
            1 -> astroid = 11
            2 -> astroid = 12
            3 -> astroid = 1
            4 -> astroid = 2
            5 -> astroid = 3
            6 -> astroid = 4
            7 -> astroid = 5
            8 -> astroid = 6
            9 -> astroid = 7
            10 -> astroid = 8
            11 -> astroid = 9
            12 -> astroid = 10
        }
        Log.e("loadStar", "$position == ")
        // The position is 1-based, so position 3 reads index 2. Each entry used must have a
        // non-null icon, name and time, because !! throws on null.
        requireView().findViewById<ImageView>(R.id.star_sign_icon).setImageResource(list[position - 1].icon!!)
        requireView().findViewById<TextView>(R.id.star_sign_name).text = list[position - 1].name!!
        requireView().findViewById<TextView>(R.id.star_sign_time).text = list[position - 1].time!!
        // Every call, including the one after the selector returns, starts a fresh fetch. getJiShu
        // cancels any request still running.
        refreshFortune()
    }

    /**
     * Reuses the key held in CacheStore. KeyInfro is asked only when ValueChecks.isEmpty reports
     * the cached key as empty.
     */
    private fun refreshFortune() {
        appkey = CacheStore.getString("appkey")
        if (ValueChecks.isEmpty(appkey)) {
            getAccountInfro()
        } else {
            getJiShu()
        }

    }


    /**
     * Only the request code is checked, not resultCode. Any return from the selector, including a
     * cancelled one, runs loadStar again with whatever star_position now holds.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 999) {
            loadStar()
        }

    }

    /**
     * Layout that supplies every view id this class looks up.
     */
    override fun setLayoutResId(): Int {
        return R.layout.fragment_constellation
    }

    /**
     * Each time the fragment is shown again, init runs. After the first run, that only sets
     * isFirst4 to true again. The ad refill itself waits for the next onResume.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            init()
        }
    }

    /**
     * This consumes the isFirst4 flag that init sets, so the container is refilled once for each
     * time init has run, not on every resume.
     */
    override fun onResume() {
        super.onResume()
        // The flag is cleared before the ad call, so a second onResume without an init in between
        // does nothing.
        if(CacheStore.getBoolean("isFirst4")){
            CacheStore.put("isFirst4",false)
            requireActivity().showNativeAd(requireView().findViewById(R.id.fl_a_container))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A pending request must not update the views once they are gone.
        fortuneJob?.cancel()
    }

    /**
     * Left empty. The first load starts from init through loadStar.
     */
    override fun initFData() {

    }

}
