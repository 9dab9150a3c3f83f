/*
 * Shows one selectable mode card and keeps its selected look in step with a saved preference and
 * with LiveDataBus messages. Taps, the "heightviewpage" value and other cards' "launch_now" posts
 * each queue message 0 (select) or 1 (deselect) on mHandler, and only the handler changes the
 * views. The private state flag tells a tap which of the two to send. Selecting stores this class
 * name under "select_mode_item", so initView can restore the look later, and posts
 * "AppModeFrament" to "ModesFragment".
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

class AppModeFrament : BaseFragment() {
    var confirm_imang_button: ImageView? = null
    var view_bulis: View? = null
    var browse_clit: RelativeLayout? = null
    var tap_tip: TextView? = null
    /**
     * True while the card shows as deselected, so the next tap selects it; message 1 in mHandler
     * sets it back to true.
     */
    private var state = true
    override fun getLayoutId(): Int {
        return R.layout.app_mode_frament
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        browse_clit = view?.findViewById(R.id.browse_clit)
        confirm_imang_button = view?.findViewById(R.id.confirm_imang_button)
        view_bulis = view?.findViewById(R.id.view_bulis)
        // mutate() gives this view its own drawable state, so the alpha set here and in mHandler
        // does not spread to other users of the same background; alpha 0 hides the tint until
        // selection.
        view_bulis?.background?.mutate()?.setAlpha(0)
        tap_tip = view?.findViewById(R.id.tap_tip)
        val select_mode_item = PreferenceUtils.getString("select_mode_item", "")
        val cls = AppModeFrament::class.java

        // The stored value is a full class name, so
        // "com.ralnefen.staros.fragment.modesup.AppModeFrament" matches here while the browser
        // card's name does not; a match restores the selected look without a tap.
        if (select_mode_item.contains(cls.name)) {
            state = false
            val message = mHandler.obtainMessage()
            message.what = 0
            // sendMessageAtTime takes an absolute uptimeMillis value, so time 0 is already past
            // and the message runs on the next looper pass, after initView has found all the
            // views.
            mHandler.sendMessageAtTime(message, 0L)
        }

        browse_clit?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Posted before the state check, so every tap, whether it selects or deselects,
                // makes the other cards drop their selection; this fragment's own launch_now
                // observer skips names containing its class name.
                LiveDataBus.get().with("launch_now").postValue(AppModeFrament::class.java.name)
                if (state) {
                    state = false
                    val message = mHandler.obtainMessage()
                    message.what = 0
                    // 500 is also an absolute uptime that has already passed, so the update runs
                    // on the next looper pass rather than half a second later.
                    mHandler.sendMessageAtTime(message, 500)
                    PreferenceUtils.putString("select_mode_item", AppModeFrament::class.java.name)


                } else {
                    state = true
                    LiveDataBus.get().with("ModesFragment").postValue("cancelClick")
                    val message = mHandler.obtainMessage()
                    message.what = 1
                    mHandler.sendMessageAtTime(message, 500)
                    PreferenceUtils.putString("select_mode_item", null)
                }

            }
        })

        LiveDataBus.get()
            .with("heightviewpage", Int::class.java).observe(viewLifecycleOwner, object : Observer<Int> {
                override fun onChanged(integer: Int?) {
                    // Only the value 3 selects this card; any other value, null included, queues
                    // message 1, which resets state to true but leaves the stored preference as it
                    // was.
                    if (integer == 3) {
                        LiveDataBus.get().with("launch_now").postValue(AppModeFrament::class.java.name)
                        state = false

                        val message = mHandler.obtainMessage()
                        message.what = 0
                        mHandler.sendMessageAtTime(message, 500)
                        PreferenceUtils.putString("select_mode_item", AppModeFrament::class.java.name)

                    } else {
                        //不是App选中状态
                        LiveDataBus.get().with("ModesFragment").postValue("cancelClick")
                        val message = mHandler.obtainMessage()
                        message.what = 1
                        mHandler.sendMessageAtTime(message, 500)
                    }
                }

            })


    }

    /**
     * Message 0 shows the selected look (confirm icon, tint alpha 15 of 255, tap hint hidden) and
     * reports the selection to "ModesFragment"; message 1 undoes the look and resets state.
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    confirm_imang_button?.visibility = View.VISIBLE
                    view_bulis?.background?.setAlpha(15)
                    tap_tip?.visibility = View.INVISIBLE
                    LiveDataBus.get().with("ModesFragment").postValue("AppModeFrament")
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

        // Removing this fragment's observers first keeps a single one after repeated resumes; the
        // observer is bound to the fragment's lifecycle, not the view's.
        LiveDataBus.get().with("launch_now", String::class.java).removeObservers(this)
        LiveDataBus.get().with("launch_now", String::class.java)
            .observe(this, object : Observer<String> {
                override fun onChanged(t: String) {
                    if (!t.contains(AppModeFrament::class.java.name)) {
                        val message = mHandler.obtainMessage()
                        message.what = 1
                        // Sent with no delay, so another card's launch clears this one on the next
                        // looper pass.
                        mHandler.sendMessage(message)
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops every queued message so none reaches the views after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }
}
