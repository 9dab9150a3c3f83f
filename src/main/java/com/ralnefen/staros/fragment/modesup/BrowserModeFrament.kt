/*
 * Drives the browser mode card in the same way as its sibling cards: a tap, a "heightviewpage"
 * value or another card's "launch_now" post becomes message 0 (select) or 1 (deselect) for
 * mHandler, which alone updates the views. The private state flag decides whether a tap selects or
 * deselects. Selection is saved under "select_mode_item" as this class name, read back in
 * initView, and announced to "ModesFragment" as "BrowserModeFrament".
 */
package com.ralnefen.staros.fragment.modesup

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ralnefen.staros.R
import com.ralnefen.staros.fragment.BaseFragment
import com.ralnefen.staros.utils.LiveDataBus
import com.ralnefen.staros.utils.PreferenceUtils

class BrowserModeFrament : BaseFragment() {
    var confirm_imang_button: ImageView? = null
    var view_bulis: View? = null
    var browse_clit: RelativeLayout? = null
    var tap_tip: TextView? = null
    /**
     * True means the card is currently deselected; a tap flips it at once, and handler message 1
     * also sets it back to true.
     */
    private var state = true
    override fun getLayoutId(): Int {
        return R.layout.browser_mode_frament
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        browse_clit = view?.findViewById(R.id.browse_clit)
        confirm_imang_button = view?.findViewById(R.id.confirm_imang_button)
        view_bulis = view?.findViewById(R.id.view_bulis)
        // The drawable is mutated so its alpha changes stay on this view; starting at 0 means no
        // tint until the card is selected.
        view_bulis?.background?.mutate()?.setAlpha(0)
        tap_tip = view?.findViewById(R.id.tap_tip)

        val select_mode_item = PreferenceUtils.getString("select_mode_item")
        val cls = BrowserModeFrament::class.java

        // A contains check on the full class name: a saved
        // "com.ralnefen.staros.fragment.modesup.BrowserModeFrament" restores the selected look,
        // while the app card's saved name leaves this card deselected.
        if (select_mode_item.contains(cls.name)) {
            state = false
            val message = mHandler.obtainMessage()
            message.what = 0
            // The time argument is absolute uptime in milliseconds, so 0 has passed and the
            // message is handled on the next looper pass after initView returns.
            mHandler.sendMessageAtTime(message, 0)
        }
        browse_clit?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Every tap announces this card first, so any other card's launch_now observer
                // deselects itself whichever branch runs below.
                LiveDataBus.get().with("launch_now").postValue(BrowserModeFrament::class.java.name)

                if (state) {
                    state = false
                    val message = mHandler.obtainMessage()
                    message.what = 0
                    mHandler.sendMessageAtTime(message, 500)
                    // Saving the class name lets a later initView find it with the contains check
                    // above.
                    PreferenceUtils.putString("select_mode_item", BrowserModeFrament::class.java.name)


                } else {
                    state = true
                    LiveDataBus.get().with("ModesFragment").postValue("cancelClick")
                    val message = mHandler.obtainMessage()
                    message.what = 1
                    mHandler.sendMessageAtTime(message, 500)
                    // On deselect, null is passed for the key, so the contains check no longer
                    // matches this class.
                    PreferenceUtils.putString("select_mode_item", null)


                }

            }
        })

        LiveDataBus.get()
            .with("heightviewpage", Int::class.java).observe(viewLifecycleOwner, object : Observer<Int> {
                override fun onChanged(integer: Int?) {
                    // Only 0 selects this card; every other value queues message 1, which also
                    // resets state, while the saved preference is left untouched.
                    if (integer == 0) {
                        LiveDataBus.get().with("launch_now").postValue(BrowserModeFrament::class.java.name)
                        state = false

                        val message = mHandler.obtainMessage()
                        message.what = 0
                        mHandler.sendMessageAtTime(message, 500)
                        PreferenceUtils.putString("select_mode_item", BrowserModeFrament::class.java.name)

                    } else {
                        //不是Browser选中状态
                        LiveDataBus.get().with("ModesFragment").postValue("cancelClick")
                        val message = mHandler.obtainMessage()
                        message.what = 1
                        mHandler.sendMessageAtTime(message, 500)
                    }
                }

            })


    }

    /**
     * Message 0 shows the confirm icon, tints the background at alpha 15 of 255, hides the tap
     * hint and reports "BrowserModeFrament"; message 1 reverses the views and sets state back to
     * true.
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    confirm_imang_button?.visibility = View.VISIBLE
                    view_bulis?.background?.setAlpha(15)

                    tap_tip?.visibility = View.INVISIBLE
                    LiveDataBus.get().with("ModesFragment").postValue("BrowserModeFrament")
                }

                1 -> {
                    confirm_imang_button?.visibility = View.INVISIBLE
                    view_bulis?.background?.mutate()?.setAlpha(0)
                    state = true
                    tap_tip?.visibility = View.VISIBLE
                }
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Clearing this owner's observers before observing again keeps one observer however often
        // onResume runs.
        LiveDataBus.get().with("launch_now", String::class.java).removeObservers(this)
        LiveDataBus.get().with("launch_now", String::class.java)
            .observe(this, object : Observer<String> {
                override fun onChanged(t: String?) {
                    // Any launch_now value other than this card's own name queues an immediate
                    // deselect.
                    if (!(t?.contains(BrowserModeFrament::class.java.name)!!)) {
                        val message = mHandler.obtainMessage()
                        message.what = 1
                        mHandler.sendMessage(message)
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears all pending messages so none run against the views after destruction.
        mHandler.removeCallbacksAndMessages(null)
    }
}
