/*
 * Runs a four-tab bottom bar that swaps fragments inside frameLayout. initV creates the home
 * fragment and calls setDefaultFragment, which clears any fragments the manager already holds and
 * shows home with tab one highlighted. Each tab listener then hides every fragment created so far,
 * resets all tabs to their unselected look through updateDefault, and adds its own fragment on
 * first use or shows it afterwards, all in one transaction. The selected flag of the ll_ views
 * records the current tab, which the listeners and onActivityResult read. Back needs two presses
 * within 2000 ms to finish.
 */
package com.sc.camera.ybxj.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import com.gyf.immersionbar.ImmersionBar
import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.base.LPBaseActivity
import com.sc.camera.ybxj.ui.home.HomeFragment
import com.sc.camera.ybxj.ui.home.PhotoFragment
import com.sc.camera.ybxj.ui.start.StartFragment
import com.sc.camera.ybxj.ui.translation.LMTranslationFragment
import kotlinx.android.synthetic.main.qt_activity_main_wm.*

class LPMainActivity : LPBaseActivity() {
    var isbz: Boolean = false

    private var firstTime: Long = 0 //点击返回键的时间

    // The four fragment fields are created lazily, at most one each per activity instance; a
    // non-null field means that fragment has been added to frameLayout, which hideFragment and the
    // tab listeners rely on.
    private var homeFragment: HomeFragment? = null
    var loadTime: Long = 0
    private var startFragment: StartFragment? = null
    private var translationFragment: LMTranslationFragment? = null
    private var photoFragment: PhotoFragment? = null
    //主线程
    val handler = Handler()

    override fun setLayoutId(): Int {
        return R.layout.qt_activity_main_wm
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initV(savedInstanceState: Bundle?) {
        // A non-null bundle means the activity is being recreated; the splash activity is started
        // with NEW_TASK and CLEAR_TASK so the existing task is cleared, but the rest of initV
        // still runs.
        if (savedInstanceState != null) {
            val intent = Intent(this, com.sc.camera.ybxj.ui.splash.SplashActivityZs::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

            startActivity(intent)
        }
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.color000000)
            .init()

        loadTime = System.currentTimeMillis()

        // homeFragment must be set before setDefaultFragment, which dereferences it with !!.
        if(homeFragment==null){
            homeFragment = HomeFragment()
        }
        setDefaultFragment()

        // Each listener keeps the same order: leave if its tab is already selected, hide all
        // created fragments, reset every tab, then highlight its own tab; running updateDefault
        // after the highlight would wipe it out.
        ll_one.setOnClickListener {
            if (ll_one.isSelected) {
                return@setOnClickListener
            }
            val fm = supportFragmentManager
            val transaction = fm.beginTransaction()
            hideFragment(transaction)
            updateDefault()
            ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init()
            // Home is normally already added by setDefaultFragment, so this usually takes the show
            // branch.
            if (homeFragment == null) {
                homeFragment = HomeFragment()
                transaction.add(R.id.frameLayout, homeFragment!!)
            } else {
                transaction.show(homeFragment!!)
            }

            tv_one.setTextColor(resources.getColor(R.color.color333333))
            iv_one.setImageResource(R.mipmap.tab_home_select)
            ll_one.isSelected = true
            transaction.commit()
        }
        ll_two.setOnClickListener {
            if (ll_two.isSelected) {
                return@setOnClickListener
            }
            val fm = supportFragmentManager
            val transaction = fm.beginTransaction()
            hideFragment(transaction)
            updateDefault()
            ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init()
            if (photoFragment == null) {
                photoFragment = PhotoFragment()
                // The tag makes this instance retrievable through findFragmentByTag.
                transaction.add(R.id.frameLayout, photoFragment!!,"photoFragment")
            } else {
                transaction.show(photoFragment!!)
            }

            tv_two.setTextColor(resources.getColor(R.color.color333333))
            iv_two.setImageResource(R.mipmap.tab_photo_select)
            ll_two.isSelected = true
            transaction.commit()
        }
        ll_three.setOnClickListener {
            if (ll_three.isSelected) {
                return@setOnClickListener
            }
            val fm = supportFragmentManager
            val transaction = fm.beginTransaction()
            hideFragment(transaction)
            updateDefault()
            ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init()
            if (startFragment == null) {
                startFragment = StartFragment()
                transaction.add(R.id.frameLayout, startFragment!!)
            } else {
                transaction.show(startFragment!!)
            }

            tv_three.setTextColor(resources.getColor(R.color.color333333))
            iv_three.setImageResource(R.mipmap.tab_start_select)
            ll_three.isSelected = true
            transaction.commit()
        }
        ll_four.setOnClickListener {
            if (ll_four.isSelected) {
                return@setOnClickListener
            }
            val fm = supportFragmentManager
            val transaction = fm.beginTransaction()
            hideFragment(transaction)
            updateDefault()
            ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init()
            if (translationFragment == null) {
                translationFragment = LMTranslationFragment()
                transaction.add(R.id.frameLayout, translationFragment!!)
            } else {
                transaction.show(translationFragment!!)
            }

            tv_four.setTextColor(resources.getColor(R.color.color333333))
            iv_four.setImageResource(R.mipmap.tab_translate_select)
            ll_four.isSelected = true
            transaction.commit()
        }
    }

    // Only fragments that were created are hidden, since a null field was never added; hiding
    // rather than removing keeps each fragment and its state attached.
    private fun hideFragment(transaction: FragmentTransaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment!!)
        }

        if (photoFragment != null) {
            transaction.hide(photoFragment!!)
        }

        if (startFragment != null) {
            transaction.hide(startFragment!!)
        }

        if (translationFragment != null) {
            transaction.hide(translationFragment!!)
        }
    }
    // Clearing isSelected on all four tabs is what lets the clicked listener's isSelected check
    // act as a current-tab test afterwards.
    private fun updateDefault() {
        ll_one.isSelected = false
        ll_two.isSelected = false
        ll_three.isSelected = false
        ll_four.isSelected = false

        tv_one.setTextColor(resources.getColor(R.color.color_c4c4c4))
        tv_two.setTextColor(resources.getColor(R.color.color_c4c4c4))
        tv_three.setTextColor(resources.getColor(R.color.color_c4c4c4))
        tv_four.setTextColor(resources.getColor(R.color.color_c4c4c4))

        iv_one.setImageResource(R.mipmap.tab_home_unselect)
        iv_two.setImageResource(R.mipmap.tab_photo_unselect)
        iv_three.setImageResource(R.mipmap.tab_start_unselect)
        iv_four.setImageResource(R.mipmap.tab_translate_unselect)

    }
    override fun initD() {
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // the all-files settings screen is started from this activity for the Translate tab's album
        // and for the Photo tab's tiles: only the showing Translate tab gets the result
        if (ll_four.isSelected) translationFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Example: with firstTime 0, the first press gives a huge difference, so the toast shows
        // and firstTime becomes now; a second press 1500 ms later gives 1500, not over 2000, so
        // the activity finishes; at 2500 ms the toast shows again and the timer restarts.
        if (currentTime - firstTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = currentTime
        } else {
            finish()
        }
    }

    // Every fragment already held by the manager is removed, each in its own committed
    // transaction, before a fresh home fragment is added under the tag homeFragment.
    private fun setDefaultFragment() {
        val existingFragments = supportFragmentManager.fragments
        if (existingFragments.size > 0) {
            for (fragment in existingFragments) {
                supportFragmentManager.beginTransaction().remove(fragment)
                    .commit()
            }
        }
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.frameLayout, homeFragment!!,"homeFragment")
        transaction.commit()

        // Tab one is highlighted directly here without calling updateDefault first.
        tv_one.setTextColor(resources.getColor(R.color.color333333))
        iv_one.setImageResource(R.mipmap.tab_home_select)
        ll_one.isSelected = true
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback and message on handler, so nothing posted to
        // it runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }
}
