package com.sc.camera.ybxj.ui.translation

import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.sc.camera.ybxj.R
import com.sc.camera.ybxj.model.LMTranslationBean
import com.sc.camera.ybxj.ui.huoshan.view.WheelView
import com.sc.camera.ybxj.viewmodel.LMTranslationViewModelLM
import kotlinx.android.synthetic.main.dialog_translation.*

class LMTranslationDialog(
    val mContext: FragmentActivity,
    var mViewModelLM: LMTranslationViewModelLM,
) :
    LMBaseDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_translation
    }

    var listener: OnSelectContentListener? = null

    interface OnSelectContentListener {
        fun onSelectContent(fromCode:String,toCode:String,fromName:String,toName:String)
    }

    fun setOnSelectContentListener(listener: OnSelectContentListener?) {
        this.listener = listener
    }

    private fun initView() {
        fromData = mutableListOf()
        toData = mutableListOf()

        mViewModelLM.getTranslations()
        // Bound to this dialog's view, so the observer goes when the dialog is dismissed.
        mViewModelLM.translations.observe(viewLifecycleOwner) {
            if (it != null) {
                fromData.addAll(it)
                // the wheels leave out the blank entry at each end: wheel row i is entry i + 1
                ry_form.setItems(fromData.map { it.content }.drop(1).dropLast(1))
                ry_form.setSelection(fromIndex - 1)

                // The removal below needs at least two beans; with fewer, removeAt throws
                // IndexOutOfBoundsException.
                toData.addAll(it)
                // the target list leaves out the entry at index 1
                toData.removeAt(1)
                ry_to.setItems(toData.map { it.content }.drop(1).dropLast(1))
                ry_to.setSelection(toIndex - 1)
            }
        }
        ry_form.setOnWheelViewListener(object : WheelView.OnWheelViewListener{
            override fun onSelected(selectedIndex: Int, position: String?) {
                fromIndex = selectedIndex + 1
            }
        })
        ry_to.setOnWheelViewListener(object : WheelView.OnWheelViewListener{
            override fun onSelected(selectedIndex: Int, position: String?) {
                toIndex = selectedIndex + 1
            }
        })
        tv_cancle.setOnClickListener {
            dismiss()
        }
        iv_down.setOnClickListener {
            dismiss()
        }
        tv_confirm.setOnClickListener {
            listener?.run {
                // With no beans loaded, confirm only closes the dialog without notifying the
                // listener.
                if (fromData.size >0 && toData.size>0){
                    onSelectContent(fromData.get(fromIndex).code,toData.get(toIndex).code,
                        fromData.get(fromIndex).content,toData.get(toIndex).content)
                }
            }
            dismiss()
        }
    }

    var fromData : MutableList<LMTranslationBean> = mutableListOf()
    var toData : MutableList<LMTranslationBean> = mutableListOf()
    // Both start at 1, the wheels' first rows, so confirming without scrolling picks entry 1 of
    // each list; for beans A, B, C, D that is B to C, because the target list lacks B.
    var fromIndex : Int = 1
    var toIndex: Int = 1
    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }
}
