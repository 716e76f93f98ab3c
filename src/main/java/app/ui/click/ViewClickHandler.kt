package app.ui.click

import android.view.View

interface ViewClickHandler : View.OnClickListener {

    // Forwards only clicks that pass isClickableView to handleClick
    override fun onClick(view: View?) {
        view?.let {
            if (it.isClickableView()) {
                handleClick(it)
            }
        }
    }

    /**
     * Receives only non-null views that passed isClickableView.
     */
    fun handleClick(view: View)
}
