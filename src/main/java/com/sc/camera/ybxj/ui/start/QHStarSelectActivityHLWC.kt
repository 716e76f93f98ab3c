/*
 * Shows the star signs in a three-column grid and records the user's pick. initV sets up cache
 * flags, the immersive top bar, the back button and the grid, while initD puts a native ad in its
 * container. A tap runs the reward video step, whose callback saves the choice, refreshes the grid
 * and closes the screen.
 */
package com.sc.camera.ybxj.ui.start

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.ui.base.LPBaseActivity

import app.ui.click.showNativeAd
import app.ui.click.showRewardVideo
import app.base.lib.common.data.star.StarSignRepository
import app.ui.rx.CacheStore
import app.ui.rx.ImmersiveHelper

class QHStarSelectActivityHLWC : LPBaseActivity() {
    override fun setLayoutId(): Int = R.layout.hc_activity_star_select

    override fun initD() {

        showNativeAd(
            findViewById<FrameLayout>(R.id.fl_a_container)
        )

    }

    override fun initV(savedInstanceState: Bundle?) {

        // Both flags are set to true every time this screen is set up.
        CacheStore.put("isFirst", true)
        CacheStore.put("isFirst4", true)
        ImmersiveHelper.fitTopView(this, findViewById<RelativeLayout>(R.id.rl_top))
        ImmersiveHelper.setImmersive(this, true)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        val hLStarSelectAdapter = HLStarSelectAdapter()
        hLStarSelectAdapter.setOnItemClickListener { adapter, _, position ->
            // Store the chosen star (1-based) and close once the ad step has run
            showRewardVideo {
                // Position is 0-based, so tapping the first cell stores 1.
                CacheStore.put("star_position", position + 1)
                adapter.notifyDataSetChanged()
                finish()
            }


        }
        // The grid fills row by row, three cells per row, so 12 items would make four rows.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this,3,RecyclerView.VERTICAL,false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = hLStarSelectAdapter
        hLStarSelectAdapter.setList(StarSignRepository.getList())
    }
}
