package app.ui.click

import android.view.View

interface ViewClickHandler : View.OnClickListener {

    // Forwards only clicks that pass isClickAllowed to handleClick
    override fun onClick(view: View?) {
        view?.let {
            if (it.isClickAllowed()) {
                handleClick(it)
            }
        }
    }

    /**
     * Receives only non-null views that passed isClickAllowed.
     */
    fun handleClick(view: View)
}
