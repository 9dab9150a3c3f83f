/*
 * Renders one mode card that the user can select or deselect, keeping the choice in
 * PreferenceUtils under "select_mode_item" as this class's name. Taps and pager events flip the
 * `state` flag and queue Handler messages. Message 0 draws the selected look and message 1 the
 * unselected one. Every selection is also broadcast on the LiveDataBus key "launch_now". Any
 * fragment that hears a different name deselects itself, so only one mode card looks selected at a
 * time.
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

class MultipleAppsModeFrament : BaseFragment() {


    var browse_clit: RelativeLayout? = null
    var confirm_imang_button: ImageView? = null
    var view_bulis: View? = null
    var tap_tip: TextView? = null


    /**
     * True means the card is unselected and the next tap selects it; false means it is selected.
     */
    private var state = true
    /**
     * Message 0 applies the selected look and posts this class's name to "ModesFragment"; message
     * 1 restores the unselected look. Both keep `state` in step with what is drawn.
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    confirm_imang_button?.setVisibility(View.VISIBLE)
                    // On the 0–255 alpha scale, 15 leaves only a faint tint of the background.
                    view_bulis?.getBackground()?.setAlpha(15)
                    LiveDataBus.get().with("ModesFragment")
                        .postValue("MultipleAppsModeFrament")
                    state = false
                    tap_tip?.setVisibility(View.INVISIBLE)
                }

                1 -> {
                    confirm_imang_button?.setVisibility(View.INVISIBLE)
                    view_bulis?.getBackground()?.mutate()?.setAlpha(0)
                    state = true
                    tap_tip?.setVisibility(View.VISIBLE)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.multiple_apps_mode_frament
    }


    override fun initView(view: View?, savedInstanceState: Bundle?) {
        browse_clit = view?.findViewById(R.id.browse_clit)
        confirm_imang_button = view?.findViewById(R.id.confirm_imang_button)
        view_bulis = view?.findViewById(R.id.view_bulis)
        // Starts fully transparent. mutate() gives this view its own drawable state, so alpha
        // changes do not reach other views that share the same background resource.
        view_bulis?.getBackground()?.mutate()?.setAlpha(0)
        tap_tip = view?.findViewById<TextView>(R.id.tap_tip)

        // Restores a selection saved earlier. The check uses contains, so any stored string that
        // includes this class name counts as a match.
        if (PreferenceUtils.getString("select_mode_item", "").contains(javaClass.name)) {
            state = false
            val msg = mHandler.obtainMessage()
            msg.what = 0
            mHandler.sendMessageAtTime(msg, 0)
        }


        browse_clit?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Sent before the toggle on every tap, so other mode fragments observing
                // "launch_now" deselect themselves whichever way this card flips.
                LiveDataBus.get().with("launch_now").postValue(this@MultipleAppsModeFrament.javaClass.name)

                if (state == true) {
                    state = false

                    val msg = mHandler.obtainMessage()
                    msg.what = 0
                    mHandler.sendMessageAtTime(msg, 500)
                    PreferenceUtils.putString("select_mode_item", this@MultipleAppsModeFrament.javaClass.name)

                } else {
                    // Deselecting also posts "cancelClick" to "ModesFragment" and stores null, so
                    // the saved selection no longer names this class.
                    state = true
                    LiveDataBus.get().with("ModesFragment").postValue("cancelClick")
                    val msg = mHandler.obtainMessage()
                    msg.what = 1
                    mHandler.sendMessageAtTime(msg, 500)
                    PreferenceUtils.putString("select_mode_item", null)

                }
            }
        })


        // Page 4 of the pager selects this mode, and any other page deselects it. The view is the
        // owner, so the observer goes with this view.
        LiveDataBus.get().with("heightviewpage", Int::class.java)
            .observe(viewLifecycleOwner, object : Observer<Int?> {
                override fun onChanged(integer: Int?) {
                    // Arriving at page 4 selects this card; any other page index, or null,
                    // deselects it through message 1.
                    if (integer == 4) {

                        LiveDataBus.get().with("launch_now").postValue(this@MultipleAppsModeFrament.javaClass.name)
                        val msg = mHandler.obtainMessage()
                        msg.what = 0
                        mHandler.sendMessageAtTime(msg, 500)
                            PreferenceUtils.putString("select_mode_item", this@MultipleAppsModeFrament.javaClass.name)
                    } else {
                        LiveDataBus.get().with("ModesFragment").postValue("cancelClick")
                        val msg = mHandler.obtainMessage()
                        msg.what = 1
                        mHandler.sendMessageAtTime(msg, 500)
                    }
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Removes earlier observers first, so that repeated onResume calls do not stack one extra
        // observer per resume on the same owner.
        LiveDataBus.get().with("launch_now", String::class.java).removeObservers(this)
        LiveDataBus.get().with("launch_now", String::class.java)
            .observe(this, object : Observer<String?> {
                override fun onChanged(string: String?) {
                    // toString() turns a null value into "null", which lacks the class name, so a
                    // null broadcast also deselects this card.
                    if (!string.toString().contains(this@MultipleAppsModeFrament.javaClass.name)) {
                        val msg = mHandler.obtainMessage()
                        msg.what = 1
                        mHandler.sendMessage(msg)
                    }

                }
            })
    }


    override fun onDestroyView() {
        super.onDestroyView()

        mHandler?.hashCode()

    }


}
