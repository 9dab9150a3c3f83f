/*
 * Runs one selectable tile in a list of modes. A tap toggles a selected look (confirm icon shown,
 * faint tint, tap hint hidden) and saves the choice under select_mode_item. Taps and bus events
 * only set state and queue Handler messages, with what 0 to select and what 1 to clear; the
 * handler then changes the views. Each tap posts this class name on launch_now, and a tile
 * observing that channel clears itself when the name is not its own, so selecting one tile
 * deselects the others. A heightviewpage value of 1 also selects this tile.
 */
package com.ralnefen.staros.fragment.modesup

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ralnefen.staros.R
import com.ralnefen.staros.fragment.BaseFragment
import com.ralnefen.staros.utils.LiveDataBus
import com.ralnefen.staros.utils.PreferenceUtils

class FullBrodeFrament : BaseFragment() {
    var browse_clit: RelativeLayout? = null
    var view_bulis: View? = null
    var confirm_imang_button: ImageView? = null
    var tap_tip: TextView? = null
    /**
     * True while the tile is unselected. A tap flips it, and message what 1 sets it back to true.
     */
    private var state = true

    override fun getLayoutId() = R.layout.full_brode_frament

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        browse_clit = view?.findViewById(R.id.browse_clit)
        confirm_imang_button = view?.findViewById(R.id.confirm_imang_button)
        view_bulis = view?.findViewById(R.id.view_bulis)
        // mutate() gives this view its own drawable state, so setting alpha here does not change
        // other views that share the same background resource.
        view_bulis?.background?.mutate()?.alpha = 0

        tap_tip = view?.findViewById(R.id.tap_tip)
        // Falls back to an empty string. The check below is a substring match, so any stored value
        // that contains this class name counts.
        val nameClass = PreferenceUtils.getString(
            "select_mode_item", ""
        )
        // Restore the selected state if this mode was the last one chosen
        if (nameClass.contains(javaClass.name)) {
            Log.e(
                "FullBrodeFrament",
                "nameClass---$nameClass--javaClass.name$---${javaClass.name}"
            )
            // state changes at once. Uptime 0 has already passed, so the message runs on the
            // handler's next looper pass after initView returns.
            state = false
            val message = mHandler.obtainMessage()
            message.what = 0
            mHandler.sendMessageAtTime(message, 0)
        }
        browse_clit?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Posted on every tap, including a deselecting one. This tile's own launch_now
                // observer ignores its own name.
                LiveDataBus.get().with("launch_now").postValue(FullBrodeFrament::class.java.name)
                if (state) {
                    state = false
                    val message = mHandler.obtainMessage()
                    message.what = 0
                    // sendMessageAtTime takes an absolute uptime in milliseconds. 500 is normally
                    // long past, so there is no half-second wait.
                    mHandler.sendMessageAtTime(message, 500)
                    PreferenceUtils.putString(
                        "select_mode_item",
                        FullBrodeFrament::class.java.name
                    )
                } else {
                    // Deselecting sends cancelClick to the ModesFragment channel and writes null
                    // over the stored mode.
                    state = true
                    LiveDataBus.get().with("ModesFragment").postValue(
                        "cancelClick"
                    )

                    val message = mHandler.obtainMessage()
                    message.what = 1
                    mHandler.sendMessageAtTime(message, 500)
                    PreferenceUtils.putString(
                        "select_mode_item", null
                    )
                }

            }

        })

        // The view owns this observer, so it stays active until the view is destroyed. A
        // value of 1 selects this mode; any other value, null included, clears it and posts
        // cancelClick.
        LiveDataBus.get().with("heightviewpage", Int::class.java).observe(viewLifecycleOwner
        ) { integer ->
            if (integer != null && integer == 1) {
                LiveDataBus.get().with("launch_now").postValue(javaClass.name)
                state = false
                val message = mHandler.obtainMessage()
                message.what = 0
                mHandler.sendMessageAtTime(message, 500)
                // The choice is saved just as it is for a tap, so a recreated tile comes back
                // selected.
                PreferenceUtils.putString(
                    "select_mode_item",
                    javaClass.name
                )

            } else {
                // This branch leaves the stored preference and state alone. When message 1 runs,
                // the handler sets state back to true.
                LiveDataBus.get().with("ModesFragment").postValue(
                    "cancelClick"
                )
                val message = mHandler.obtainMessage()
                message.what = 1
                mHandler.sendMessageAtTime(message, 500)
            }
        }
    }

    // what 0 shows the selected state, what 1 clears it
    var mHandler: Handler = object : Handler() {
        // A Handler built with no arguments is bound to the looper of the thread that constructs
        // the fragment, so the view updates run there.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {

                    confirm_imang_button?.visibility = View.VISIBLE
                    // Alpha runs from 0 to 255, so 15 gives a tint of about 6 percent.
                    view_bulis?.background?.mutate()?.alpha = 15
                    tap_tip?.visibility = View.INVISIBLE
                    // Tells ModesFragment listeners, as plain text, which tile is now selected.
                    LiveDataBus.get().with("ModesFragment").postValue(
                        "FullBrodeFrament"
                    )
                }
                1 -> {
                    confirm_imang_button?.visibility = View.INVISIBLE
                    view_bulis?.background?.mutate()?.alpha = 0
                    // Setting state here keeps the flag in step with the cleared look, whichever
                    // path sent message 1.
                    state = true
                    tap_tip?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Removing this fragment's earlier observers first leaves one observer after repeated
        // onResume calls. The observer is tied to the fragment itself, not to its view.
        LiveDataBus.get().with("launch_now", String::class.java).removeObservers(this)
        LiveDataBus.get().with("launch_now", String::class.java).observe(this, object :
            Observer<String> {
            override fun onChanged(launchName: String) {

                // Any launch_now value that does not contain this tile's class name clears the
                // selected look.
                if (!launchName.contains(FullBrodeFrament::class.java.name)) {
                    val message = mHandler.obtainMessage()
                    message.what = 1
                    // Queued for now. A select message queued earlier with an already past time
                    // still runs first.
                    mHandler.sendMessage(message)
                }

            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every queued message and callback, so no update reaches the views
        // after onDestroy.
        mHandler.removeCallbacksAndMessages(null)
    }
}
