/*
 * Settings screen for a full-screen browser mode that binds the layout's views and keeps checkbox
 * options, the URL and the page source in PreferenceUtils keys. initView wires the listeners,
 * fills the URL field, then posts message 0 to mHandler. That runs restore, which sets each
 * checkbox from its saved boolean and posts message 1 or 2 depending on the saved source type.
 * Messages 1 and 2 switch between the online URL input and the local page picker, recolor the two
 * tabs and store the choice. The typed URL is saved only when a "keyBoardHide" value arrives on
 * the bus while the fragment is resumed.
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
import androidx.lifecycle.Observer
import com.ralnefen.staros.R
import com.ralnefen.staros.fragment.BaseFragment
import com.ralnefen.staros.fragment.fragmentdlog.SelectHTMLDialogFrament
import com.ralnefen.staros.utils.DataInitialization
import com.ralnefen.staros.utils.DialogUtil
import com.ralnefen.staros.utils.LiveDataBus
import com.ralnefen.staros.utils.PreferenceUtils

class FullBrodeNextFrament : BaseFragment() {

    var webUrl: String = ""
    var ONLINE_HTML_view: View? = null
    var LOCAL_HTML_view: View? = null

    var _text_LOCAL_HTML: TextView? = null
    var _ONLINE_HTML: TextView? = null
    var _LOCAL_HTML: TextView? = null

    var Set_HTTP: TextView? = null

    var Set_HTTPs: TextView? = null

    var iv_info: ImageView? = null
    var iv_refresh_setting: ImageView? = null
    var layout_edit: LinearLayout? = null
    var _EditText_ONLINE_HTML: EditText? = null

    var ALlow_scripts: CheckBox? = null
    var ALlow_Zoom: CheckBox? = null
    var Auto_Clear_Cache: CheckBox? = null
    var ck_screensaver: CheckBox? = null
    var ck_refresh: CheckBox? = null
    var ck_mixed: CheckBox? = null;

    override fun getLayoutId(): Int {
        return R.layout.full_brode_next_frament
    }

    /**
     * Every lookup uses view?., so a null root or a missing id leaves the field null, and each
     * later ?. call on it is skipped without error.
     */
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

        // All six checkboxes share one listener that picks the preference key by view id, so a new
        // checkbox needs both a binding here and a branch in that listener.
        ALlow_scripts?.setOnCheckedChangeListener(onCheckedChangeListener)
        ALlow_Zoom?.setOnCheckedChangeListener(onCheckedChangeListener)
        Auto_Clear_Cache?.setOnCheckedChangeListener(onCheckedChangeListener)
        ck_screensaver?.setOnCheckedChangeListener(onCheckedChangeListener)
        ck_refresh?.setOnCheckedChangeListener(onCheckedChangeListener)
        ck_mixed?.setOnCheckedChangeListener(onCheckedChangeListener);

        iv_info?.setOnClickListener {
            DialogUtil.screensaverDialog(activity)
        }

        iv_refresh_setting?.setOnClickListener {
            DialogUtil.refreshPageDialog(activity, "refresh_fullbrowser_page_time")
        }
        Set_HTTP?.setOnClickListener {
            // This replaces the whole field with the scheme prefix. Nothing is persisted here; the
            // text is only stored later by saveWebUrl.
            _EditText_ONLINE_HTML?.setText("http://www.")

        }

        Set_HTTPs?.setOnClickListener {

            _EditText_ONLINE_HTML?.setText("https://www.")
        }

        _ONLINE_HTML?.setOnClickListener {
            // Tab taps go through the handler instead of changing views directly, so user taps and
            // restore share the same mode-switch code in handleMessage.
            mHandler.obtainMessage().apply {
                what = 1
                mHandler.sendMessage(this)

            }
        }

        _LOCAL_HTML?.setOnClickListener {

            mHandler.obtainMessage().apply {
                what = 2
                mHandler.sendMessage(this)

            }
        }

        _text_LOCAL_HTML?.setOnClickListener {
            // The dialog is given the HTML entry list and the same two keys this fragment reads
            // back: the local page string and the boolean source type.
            val list: List<String> = DataInitialization.HtmlData()
            val dialog: SelectHTMLDialogFrament? =
                SelectHTMLDialogFrament.newInstance(
                    list,
                    true,
                    "fullscreen_browser_bundle_local",
                    "fullscreen_browser_type"
                )
            dialog?.show(childFragmentManager, "_text_LOCAL_HTML")
        }

        LiveDataBus.get().with("fullscreen_browser_bundle_local", String::class.java)
            .observe(viewLifecycleOwner, Observer<String>() {
                val string = PreferenceUtils.getString("fullscreen_browser_bundle_local")
                if (string.isNotEmpty()) {
                    _text_LOCAL_HTML?.text =
                        PreferenceUtils.getString("fullscreen_browser_bundle_local")
                }
            })
        // The URL field is filled here and not in restore, which takes the bundle key but never
        // reads it.
        _EditText_ONLINE_HTML?.setText(PreferenceUtils.getString("fullscreen_browser_bundle"))
        // Message 0 is queued rather than handled inline, so restore runs after initView returns,
        // once all listeners are attached.
        mHandler.obtainMessage().apply {
            what = 0
            mHandler.sendMessage(this)
        }

    }

    // 0: restore saved settings, 1: show online page input, 2: show local page selection
    var mHandler: Handler = object : Handler() {
        // Handler() with no looper argument binds to the looper of the thread that builds the
        // fragment, so these branches run on that thread in message order.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {

                    // The keys are passed by name. The mixed-content and local-page keys are
                    // hard-coded inside restore instead.
                    restore(
                        "fullscreen_browser_bundle",
                        "fullscreen_browser_script",
                        "fullscreen_browser_zoom",
                        "fullscreen_browser_cache",
                        "fullscreen_browser_clear_cache_time_hour",
                        "fullscreen_browser_clear_cache_time_minute",
                        "fullscreen_browser_screen",
                        "refresh_fullbrowser_page"
                    )

                }
                1 -> {

                    // Online mode shows the URL row and edit area and hides both local views. It
                    // then stores true so the next restore reopens this mode.
                    ONLINE_HTML_view?.visibility = View.VISIBLE
                    LOCAL_HTML_view?.visibility = View.GONE
                    _text_LOCAL_HTML?.visibility = View.GONE
                    layout_edit?.visibility = View.VISIBLE
                    // If the fragment is detached, context is null, the chain yields null, let is
                    // skipped and the tab keeps its old color.
                    context?.resources?.getColor(R.color.Modes_text_colok_click)
                        ?.let { _ONLINE_HTML?.setTextColor(it) }
                    context?.resources?.getColor(R.color.Modes_text_colok_unsel)
                        ?.let { _LOCAL_HTML?.setTextColor(it) }
                    // During restore this writes back the value just read, so the stored type is
                    // unchanged.
                    PreferenceUtils.putBoolean("fullscreen_browser_type", true)
                }
                2 -> {

                    // Local mode is the mirror of branch 1: the local views are shown, the URL
                    // area is hidden, the highlight moves to the local tab and false is stored.
                    ONLINE_HTML_view?.visibility = View.GONE
                    LOCAL_HTML_view?.visibility = View.VISIBLE
                    _text_LOCAL_HTML?.visibility = View.VISIBLE
                    layout_edit?.visibility = View.GONE
                    context?.resources?.getColor(R.color.Modes_text_colok_unsel)
                        ?.let { _ONLINE_HTML?.setTextColor(it) }
                    context?.resources?.getColor(R.color.Modes_text_colok_click)
                        ?.let { _LOCAL_HTML?.setTextColor(it) }
                    PreferenceUtils.putBoolean("fullscreen_browser_type", false)
                }
            }
        }
    }

    /**
     * Only scriptKey, zoomKey, cacheKey, screenKey and refreshKey are read here. The others are
     * passed but not used.
     */
    private fun restore(
        bundleKey: String,
        scriptKey: String,
        zoomKey: String,
        cacheKey: String,
        clearCacheHourKey: String,
        clearCacheMinuteKey: String,
        screenKey: String,
        refreshKey: String,
    ) {
        // Setting isChecked fires the shared listener only when the state actually changes, and
        // that listener writes the same value back to the same key. Restoring therefore leaves the
        // stored preferences as they were.
        PreferenceUtils.getBoolean(scriptKey).also {
            Log.e("restore", it.toString())
            ALlow_scripts?.isChecked = it
        }
        PreferenceUtils.getBoolean(zoomKey).also {
            ALlow_Zoom?.isChecked = it
        }

        PreferenceUtils.getBoolean(cacheKey).also {
            Auto_Clear_Cache?.isChecked = it
        }

        PreferenceUtils.getBoolean(screenKey).also {
            ck_screensaver?.isChecked = it
        }

        PreferenceUtils.getBoolean(refreshKey).also {
            ck_refresh?.isChecked = it
        }
        // This key must match the one written in the mixed_content branch of the listener.
        ck_mixed?.isChecked = PreferenceUtils.getBoolean("fullbrowser_mixed_content")
        // The label is overwritten only for a non-empty stored path, so its layout text stays when
        // nothing has been chosen.
        val string = PreferenceUtils.getString("fullscreen_browser_bundle_local")
        if (string.isNotEmpty()) {
            _text_LOCAL_HTML?.text = PreferenceUtils.getString("fullscreen_browser_bundle_local")
        }
        // The default is true, so with nothing stored the screen opens in online mode. For
        // example, a missing key reads as true and message 1 is posted.
        val fullscreen_browser_type = PreferenceUtils.getBoolean("fullscreen_browser_type", true)
        if (fullscreen_browser_type) {
            // The switch is posted as a new message, so it runs after this restore call and the
            // current message 0 have finished.
            mHandler.obtainMessage().apply {
                what = 1
                mHandler.sendMessage(this)

            }
        } else {
            mHandler.obtainMessage().apply {
                what = 2
                mHandler.sendMessage(this)

            }
        }

    }

    /**
     * Each checkbox writes its own preference key, picked by view id. restore() reads back the
     * same keys (script, zoom, cache, screen, refresh, mixed content), so a key renamed here must
     * be renamed there too.
     */
    private var onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        when (buttonView.id) {
            // Each branch stores isChecked under its own key. For example, unticking zoom writes
            // false to "fullscreen_browser_zoom", which restore then reads back into ALlow_Zoom.
            R.id.ALlow_scripts -> {
                if (isChecked) {
                    PreferenceUtils.putBoolean("fullscreen_browser_script", true);

                } else {
                    PreferenceUtils.putBoolean("fullscreen_browser_script", false);
                }
            }
            R.id.ALlow_Zoom -> {
                if (isChecked) {
                    PreferenceUtils.putBoolean("fullscreen_browser_zoom", true);

                } else {
                    PreferenceUtils.putBoolean("fullscreen_browser_zoom", false);
                }
            }
            R.id.Auto_Clear_Cache -> {
                if (isChecked) {
                    PreferenceUtils.putBoolean("fullscreen_browser_cache", true);

                } else {
                    PreferenceUtils.putBoolean("fullscreen_browser_cache", false);
                }
            }
            R.id.ck_screen -> {
                if (isChecked) {
                    PreferenceUtils.putBoolean("fullscreen_browser_screen", true);

                } else {
                    PreferenceUtils.putBoolean("fullscreen_browser_screen", false);
                }
            }
            R.id.ck_refresh -> {
                if (isChecked) {
                    PreferenceUtils.putBoolean("refresh_fullbrowser_page", true);

                } else {
                    PreferenceUtils.putBoolean("refresh_fullbrowser_page", false);
                }
            }

            // The mixed_content view id is bound to ck_mixed in initView, and its key is the one
            // restore reads with no parameter.
            R.id.mixed_content -> {
                if (isChecked) {
                    PreferenceUtils.putBoolean("fullbrowser_mixed_content", true);

                } else {
                    PreferenceUtils.putBoolean("fullbrowser_mixed_content", false);
                }
            }
        }

    }


    override fun onResume() {
        super.onResume()
        // Each resume registers a new lambda observer with the fragment as owner. Removing the old
        // ones first stops them piling up, which would save the URL several times per event.
        LiveDataBus.get().with("BrowserModeNextFrament", String::class.java).removeObservers(this)
        LiveDataBus.get().with("BrowserModeNextFrament", String::class.java)
            .observe(this, Observer<String>() {
                // Only "keyBoardHide" triggers a save; any other value on this key is ignored.
                when (it) {
                    "keyBoardHide" -> {
                        Log.e("BrowserModeNextFrament", it.toString())
                        saveWebUrl()
                    }
                }

            })
    }

    private fun saveWebUrl() {
        // Both branches store the current text. Clearing the field and hiding the keyboard
        // therefore saves an empty URL, which initView later restores into the field.
        if (_EditText_ONLINE_HTML?.text.toString().isNotEmpty()) {
            PreferenceUtils.putString(
                "fullscreen_browser_bundle",
                _EditText_ONLINE_HTML?.text.toString()
            );
        } else {
            PreferenceUtils.putString(
                "fullscreen_browser_bundle",
                _EditText_ONLINE_HTML?.text.toString()
            );

        }
        // toggle focusability to drop the current focus from the input
        _EditText_ONLINE_HTML?.isFocusable = false
        _EditText_ONLINE_HTML?.isFocusableInTouchMode = false
        // Focusability is turned back on right away so the user can tap into the field again.
        _EditText_ONLINE_HTML?.isFocusable = true
        _EditText_ONLINE_HTML?.isFocusableInTouchMode = true
    }

}
