/*
 * A bottom dialog that shows a paging NoScrollViewPager whose pages are built from the
 * constructor's file types, mode, identifier and key. It is driven by string commands on the
 * LiveDataBus channel named after it. "confirm" and "cancael" relabel the bottom button, "dismiss"
 * goes back to page 0, and any other value opens page 1 with the back button shown. The bottom
 * button either slides the dialog away or, when labelled confirm, first notifies other channels
 * that are picked by this fragment's tag. A "dismiss" on the "SelectdetailFrament" channel also
 * closes it, and onDestroy announces "dismiss" on its own channel.
 */
package com.ralnefen.staros.fragment.fragmentdlog

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.ralnefen.staros.R
import com.ralnefen.staros.adapter.NoscviewPageAdapter
import com.ralnefen.staros.bean.PromoteOrderExent
import com.ralnefen.staros.utils.DataInitialization
import com.ralnefen.staros.utils.LiveDataBus
import com.ralnefen.staros.widget.NoScrollViewPager

import org.greenrobot.eventbus.EventBus

/**
 * The four values default to an empty list, false and two empty strings, and initView passes them
 * unchanged to DataInitialization.SelectDialogFrament to build the pager's pages.
 */
class SelectHTMLDialogFrament(var fileTypes: List<String> = listOf(),var fileMode:Boolean = false,var identifier:String = "",var typeKey:String = "") :
    BaseDialogFramene() {
    var NoScrollView: NoScrollViewPager? = null
    var cancael_button: TextView?=null
    var back_button: TextView?=null
    var parameter: String = ""
    override fun getLayoutId(): Int {
        return R.layout.select_html_dialog_frament
    }

    companion object {
        fun newInstance(
            fileTypes: List<String>,
            fileMode: Boolean,
            identifier: String,
            typeKey: String
        ) = SelectHTMLDialogFrament(fileTypes, fileMode, identifier, typeKey)

    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        Log.e("SelectHTMLDialogFrament", "---initView")
        NoScrollView = view?.findViewById(R.id.NoScrollView)
        cancael_button = view?.findViewById(R.id.cancael_button)
        back_button = view?.findViewById(R.id.back_button)

        NoScrollView?.adapter  = NoscviewPageAdapter(childFragmentManager, DataInitialization.SelectDialogFrament(fileTypes,fileMode,identifier,typeKey))

        cancael_button?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The same button acts as cancel or confirm depending on its current label, which
                // the "confirm" and "cancael" commands below switch.
                if(cancael_button?.text.toString().contains(resources.getString(R.string.Cancel))){
                    if (view != null) {
                        startDownAnimation(view)
                    }
                }else{
                    // The tag given when the dialog was shown decides who hears the confirm. A tag
                    // containing "SelectedMediaFrament" notifies that channel; any other tag
                    // notifies "MediaplayerNextFrament".
                    if (getTag().toString().contains("SelectedMediaFrament")) {
                        LiveDataBus.get().with("SelectedMediaFrament").postValue("SelectedMediaFrament")
                    }else{
                        LiveDataBus.get().with("MediaplayerNextFrament").postValue("confirm_button")
                    }
                    // "confirm_button" matches no branch of this dialog's own
                    // "SelectdetailFrament" observer, so only the slide below closes it.
                    LiveDataBus.get().with("SelectdetailFrament").postValue("confirm_button")
                    view?.let { startDownAnimation(it) }
                }
            }
        })
        back_button?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // After the EventBus event is posted, going back to page 0 fires onPageSelected,
                // which hides the back button.
                EventBus.getDefault().post(PromoteOrderExent("dismissDialog"))
                NoScrollView?.setCurrentItem(0)
            }
        })
        NoScrollView?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Only page 0 is handled here, because the back button is made visible by the
                // observer's else branch when it opens page 1.
                if(position==0){
                    back_button?.visibility=View.INVISIBLE
                }
            }
        })
        // This observer follows this dialog's view, so it goes when the dialog is closed.
        LiveDataBus.get().with("SelectHTMLDialogFrament", String::class.java).observe(viewLifecycleOwner) { command ->
                when (command) {
                    "confirm" -> {
                        cancael_button?.text = context?.let { context?.resources?.getString(R.string.confirm) }
                    }
                    "cancael" -> {
                        cancael_button?.text = context?.let { context?.resources?.getString(R.string.Cancel) }
                    }
                    "dismiss" -> {
                        // Here "dismiss" means returning to the first page, not closing the
                        // dialog, and the back button is removed from layout rather than just
                        // hidden.
                        back_button?.visibility=View.GONE
                        NoScrollView?.setCurrentItem(0)
                    }
                    // any other value (or null) switches to the second page
                    else -> {
                        back_button?.visibility=View.VISIBLE
                        NoScrollView?.setCurrentItem(1)
                    }
                }
        }
      LiveDataBus.get().with("SelectdetailFrament", String::class.java).observe(viewLifecycleOwner) { command ->
            when (command) {
            "dismiss" -> {
                 // This is the path that closes the dialog from outside, using the same slide-down
                 // and dismiss as the cancel button.
                 view?.let { startDownAnimation(it) }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
    }
    override fun onDestroy() {
        super.onDestroy()

        Log.e("getPictureFile", "htm-SelectHTMLDialogFrament-->dismiss")

        // Any observer still on this channel receives "dismiss", which in the handler above means
        // page 0 with no back button. This instance's own observer has already ended with its
        // view.
        LiveDataBus.get().with("SelectHTMLDialogFrament").postValue("dismiss")

    }
    override fun onResume() {
        super.onResume()


    }

}
