/*
 * Drives a browser-mode settings screen. It loads saved preferences into checkboxes and text
 * fields, writes each toggle straight back through PreferenceUtils, and switches between an
 * online-URL panel and a local-HTML panel. initView finds the views and wires the listeners, then
 * posts message 0 to mHandler. The handler runs restore, which reads the saved panel choice and
 * posts message 1 or 2; those branches change visibility and colours and also save "browser_type".
 * The local path label refreshes when LiveDataBus emits on "browser_bundle_local". The online URL
 * is saved only when a "keyBoardHide" event arrives on the "BrowserModeNextFrament" channel.
 */
package com.ralnefen.staros.fragment.modesnext

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.ralnefen.staros.R
import com.ralnefen.staros.fragment.BaseFragment
import com.ralnefen.staros.fragment.fragmentdlog.SelectHTMLDialogFrament
import com.ralnefen.staros.utils.DataInitialization
import com.ralnefen.staros.utils.DialogUtil
import com.ralnefen.staros.utils.LiveDataBus
import com.ralnefen.staros.utils.PreferenceUtils

class BrowserModeNextFrament : BaseFragment() {
    var ONLINE_HTML_view: View? = null
    var LOCAL_HTML_view: View? = null
    var _ONLINE_HTML: TextView? = null
    var _LOCAL_HTML: TextView? = null
    var _text_LOCAL_HTML: TextView? = null
    var _EditText_ONLINE_HTML: EditText? = null
    var layout_edit: LinearLayout? = null
    var Set_HTTP: TextView? = null
    var Set_HTTPs: TextView? = null
    var iv_info: ImageView? = null

    /**
     * Filled from "browser_bundle" in initView and replaced by the Website_URL string when the
     * stored value is empty.
     */
    var webUrl: String = ""

    var ALlow_scripts: CheckBox? = null
    var ALlow_Zoom: CheckBox? = null
    var ck_screensaver: CheckBox? = null
    var ck_refresh: CheckBox? = null
    var ck_mixed: CheckBox? = null
    var iv_refresh_setting: ImageView? = null

    var Auto_Clear_Cache: CheckBox? = null


    /**
     * The no-argument Handler uses the looper of the thread that builds the fragment. Message 0
     * restores saved state, 1 shows the online panel and 2 the local panel. Both 1 and 2 also
     * persist "browser_type", so every panel switch, whether a tap or a restore, saves the choice.
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> //恢复保存数据
                    restore()
                1 -> {
                    ONLINE_HTML_view?.visibility = View.VISIBLE
                    LOCAL_HTML_view?.visibility = View.GONE
                    _text_LOCAL_HTML?.visibility = View.GONE
                    layout_edit?.visibility = View.VISIBLE
                    // When the fragment has no context, the colour updates are skipped, but the
                    // visibility changes and the saved preference still go through.
                    context?.resources?.getColor(R.color.Modes_text_colok_click)?.let { _ONLINE_HTML?.setTextColor(it) }
                    context?.resources?.getColor(R.color.Modes_text_colok_unsel)?.let { _LOCAL_HTML?.setTextColor(it) }
                    PreferenceUtils.putBoolean("browser_type", true)
                }
                2 -> {
                    ONLINE_HTML_view?.visibility = View.GONE
                    LOCAL_HTML_view?.visibility = View.VISIBLE
                    _text_LOCAL_HTML?.visibility = View.VISIBLE
                    layout_edit?.visibility = View.GONE
                    context?.resources?.getColor(R.color.Modes_text_colok_unsel)?.let { _ONLINE_HTML?.setTextColor(it) }
                    context?.resources?.getColor(R.color.Modes_text_colok_click)?.let { _LOCAL_HTML?.setTextColor(it) }
                    PreferenceUtils.putBoolean("browser_type", false)
                }
            }
        }
    }

    /**
     * One listener serves all six checkboxes and picks the preference key by view id. A checkbox
     * whose id is not matched here changes nothing.
     */
    private val onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        when (buttonView.id) {
            R.id.ALlow_scripts -> {
                PreferenceUtils.putBoolean("browser_script", isChecked)
            }
            R.id.ALlow_Zoom -> {
                PreferenceUtils.putBoolean("browser_zoom", isChecked)
            }
            R.id.Auto_Clear_Cache -> {
                PreferenceUtils.putBoolean("browser_cache", isChecked)
            }
            // The ck_screen id belongs to the ck_screensaver field, so its key is
            // "browser_screen".
            R.id.ck_screen -> {
                PreferenceUtils.putBoolean("browser_screen", isChecked)
            }
            R.id.ck_refresh -> {
                PreferenceUtils.putBoolean("refresh_browser_page", isChecked)
            }
            R.id.mixed_content -> {
                PreferenceUtils.putBoolean("browser_mixed_content", isChecked)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.browser_mode_next_frament
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {

        webUrl = PreferenceUtils.getString("browser_bundle")

        ONLINE_HTML_view = view?.findViewById(R.id._ONLINE_HTML_view)
        LOCAL_HTML_view = view?.findViewById(R.id._LOCAL_HTML_view)
        _ONLINE_HTML = view?.findViewById(R.id._ONLINE_HTML)
        _LOCAL_HTML = view?.findViewById(R.id._LOCAL_HTML)
        _text_LOCAL_HTML = view?.findViewById(R.id._text_LOCAL_HTML)
        _EditText_ONLINE_HTML = view?.findViewById(R.id._EditText_ONLINE_HTML)
        layout_edit = view?.findViewById(R.id.layout_edit)
        Set_HTTP = view?.findViewById(R.id.Set_HTTP)
        Set_HTTPs = view?.findViewById(R.id.Set_HTTPS)
        iv_info = view?.findViewById(R.id.iv_info)
        iv_refresh_setting = view?.findViewById(R.id.iv_refresh_setting)


        ALlow_scripts = view?.findViewById(R.id.ALlow_scripts)
        ALlow_Zoom = view?.findViewById(R.id.ALlow_Zoom)

        Auto_Clear_Cache = view?.findViewById(R.id.Auto_Clear_Cache)
        ck_screensaver = view?.findViewById(R.id.ck_screen)
        ck_refresh = view?.findViewById(R.id.ck_refresh)
        ck_mixed = view?.findViewById(R.id.mixed_content)

        // The listeners are attached before restore runs from message 0. When restore changes a
        // box's checked state, this listener fires and writes the value it just read back to the
        // same key.
        ALlow_scripts?.setOnCheckedChangeListener(onCheckedChangeListener)
        ALlow_Zoom?.setOnCheckedChangeListener(onCheckedChangeListener)
        Auto_Clear_Cache?.setOnCheckedChangeListener(onCheckedChangeListener)
        ck_screensaver?.setOnCheckedChangeListener(onCheckedChangeListener)
        ck_refresh?.setOnCheckedChangeListener(onCheckedChangeListener)
        ck_mixed?.setOnCheckedChangeListener(onCheckedChangeListener)

        iv_info?.setOnClickListener { DialogUtil.screensaverDialog(activity) }

        iv_refresh_setting?.setOnClickListener { DialogUtil.refreshPageDialog(activity, "refresh_browser_page_time") }


        // These taps replace whatever is in the field with a scheme prefix. Nothing is saved until
        // the next "keyBoardHide" event.
        Set_HTTP?.setOnClickListener {
            _EditText_ONLINE_HTML?.setText("http://www.")
        }
        Set_HTTPs?.setOnClickListener {
            _EditText_ONLINE_HTML?.setText("https://www.")
        }



        // Panel taps go through mHandler, so taps and restore share the same switching code in
        // handleMessage.
        _ONLINE_HTML?.setOnClickListener {
            val msg = mHandler.obtainMessage()
            msg.what = 1
            mHandler.sendMessage(msg)
        }
        _LOCAL_HTML?.setOnClickListener {
            val msg = mHandler.obtainMessage()
            msg.what = 2
            mHandler.sendMessage(msg)
        }

        _text_LOCAL_HTML?.setOnClickListener {
            // The dialog is shown with childFragmentManager, so it belongs to this fragment.
            // "browser_bundle_local" and "browser_type" are passed to it as preference key names.
            val frament = SelectHTMLDialogFrament.newInstance(DataInitialization.HtmlData(), true, "browser_bundle_local", "browser_type")
            frament?.show(childFragmentManager, "_text_LOCAL_HTML")
            Log.e("ShareConstance", "browser_bundle_local")
        }


        if (webUrl.isEmpty()) {
            webUrl = resources.getString(R.string.Website_URL)
        }

        // The observer is bound to viewLifecycleOwner, so it goes away with the view. The emitted
        // value is only logged; the label is always reread from the preference, and an empty
        // stored path leaves the label unchanged.
        val localData = LiveDataBus.get().with("browser_bundle_local", String::class.java)
        localData.observe(viewLifecycleOwner, androidx.lifecycle.Observer { s ->
            Log.e("ShareConstance", s + PreferenceUtils.getString("browser_bundle_local"))
            if (PreferenceUtils.getString("browser_bundle_local").isEmpty()) {
                Log.e("ShareConstance", "y")
            } else {
                _text_LOCAL_HTML?.text = PreferenceUtils.getString("browser_bundle_local")
                Log.e("ShareConstance", "n")
            }

        })


        // The field shows the stored preference as it is, not webUrl, so the Website_URL fallback
        // never reaches this field.
        _EditText_ONLINE_HTML?.setText(PreferenceUtils.getString("browser_bundle"))

        // Restoring is queued rather than called directly, so it runs after initView returns and
        // all the views and listeners are in place.
        val msg = mHandler.obtainMessage()
        msg.what = 0
        mHandler.sendMessage(msg)
    }

    override fun onResume() {
        super.onResume()
        // This is registered on every resume. Removing the old observers first keeps repeated
        // resumes from stacking observers that would each save the URL. It is bound to the
        // fragment, not to its view.
        val keyBoard = LiveDataBus.get().with("BrowserModeNextFrament", String::class.java)
        keyBoard.removeObservers(this)
        keyBoard.observe(this, androidx.lifecycle.Observer { s ->
            when (s) {
                "keyBoardHide" -> {
                    Log.e("BrowserModeNextFrament", s)
                    // Only the "keyBoardHide" string triggers a save; any other value on this
                    // channel is ignored.
                    saveWebUrl()
                }
            }
        })
    }

    private fun saveWebUrl() {
        Log.e("_EditText_ONLINE_HTML", "--" + _EditText_ONLINE_HTML?.text.toString())
        PreferenceUtils.putString("browser_bundle", _EditText_ONLINE_HTML?.text.toString())
        // Toggle focusability to drop the current focus from the edit field
        _EditText_ONLINE_HTML?.isFocusable = false
        _EditText_ONLINE_HTML?.isFocusableInTouchMode = false
        // Turning focusability back on lets the user tap into the field again after the focus has
        // been dropped.
        _EditText_ONLINE_HTML?.isFocusable = true
        _EditText_ONLINE_HTML?.isFocusableInTouchMode = true
    }

    /**
     * Reads every saved value back into the views. It runs only through message 0, after initView
     * has bound the views.
     */
    private fun restore() {
        ALlow_scripts?.isChecked = PreferenceUtils.getBoolean("browser_script")
        ALlow_Zoom?.isChecked = PreferenceUtils.getBoolean("browser_zoom")
        Auto_Clear_Cache?.isChecked = PreferenceUtils.getBoolean("browser_cache")
        ck_screensaver?.isChecked = PreferenceUtils.getBoolean("browser_screen")
        ck_refresh?.isChecked = PreferenceUtils.getBoolean("refresh_browser_page")
        ck_mixed?.isChecked = PreferenceUtils.getBoolean("browser_mixed_content")
        // With no saved local path, the label keeps its layout text.
        if (PreferenceUtils.getString("browser_bundle_local").isEmpty()) {
            Log.e("ShareConstance", "y")
        } else {
            _text_LOCAL_HTML?.text = PreferenceUtils.getString("browser_bundle_local")
            Log.e("ShareConstance", "n")
        }
        // "browser_type" defaults to true, so on first use the online panel is shown. For example,
        // a stored false posts message 2, which shows the local panel and writes false again.
        if (PreferenceUtils.getBoolean("browser_type", true)) {
            val msg = mHandler.obtainMessage()
            msg.what = 1
            mHandler.sendMessage(msg)
        } else {
            val msg = mHandler.obtainMessage()
            msg.what = 2
            mHandler.sendMessage(msg)
        }
    }


}
