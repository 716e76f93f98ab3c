/*
 * Supplies the load-more footer for a BRVAH adapter. The root is inflated from a custom layout,
 * and each state getter looks up its own child view in that layout by id, so the base class can
 * switch which state is visible.
 */
package app.adapter.loadmore

import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sc.camera.ybxj.R

class CustomLoadMoreView : BaseLoadMoreView() {

    /**
     * Every id looked up by the getters below must exist in this layout for them to find their
     * views.
     */
    override fun getRootView(parent: ViewGroup): View {
        return parent.getItemView(R.layout.qt_brvah_quick_view_load_more_wm)

    }

    override fun getLoadingView(holder: BaseViewHolder): View {

        return holder.getView(R.id.load_more_loading_view)

    }

    override fun getLoadComplete(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_complete_view)

    }

    override fun getLoadEndView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_end_view)

    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_fail_view)

    }
}
