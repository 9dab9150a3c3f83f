/*
 * Shows one web page full screen, with its WebView settings and start address read from
 * preferences in onCreate. While the screen is resumed it can run an idle timer through
 * ScreenSaverPresenter and a periodic reload posted on mHandler. onPause cancels both, and
 * onResume starts them again. Each touch goes to DataInitialization and restarts the idle timer
 * before it reaches the page. showScreenSaver sends the page back to its home address and opens
 * ShowActivity.
 */
package com.ralnefen.staros.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ralnefen.staros.R
import com.ralnefen.staros.interfaces.ScreenSaverView
import com.ralnefen.staros.presenter.ScreenSaverPresenter
import com.ralnefen.staros.utils.DataInitialization
import com.ralnefen.staros.utils.PreferenceUtils

/**
 * The full-screen browser mode: BrowserActivity's page without its toolbar, set up from the
 * fullscreen_* keys FullBrodeNextFrament writes. Five quick taps open the exit PIN dialog.
 */
class FulllscreenBrowserActivity : BaseActivity(), ScreenSaverView {
    private var mWebView: WebView? = null
    private var str_home_url = ""
    /**
     * Tap history handed to DataInitialization on every touch; because it is a field, it lasts
     * from one touch to the next.
     */
    private val times = ArrayList<Long>()
    private val mHandler = Handler()
    private val screenSaverPresenter = ScreenSaverPresenter(this)
    /**
     * Stored in seconds and read once, when the screen is built: the default 2 gives 2000 ms, and
     * a stored 5 gives 5000 ms.
     */
    private val refreshTime = PreferenceUtils.getInt("refresh_fullbrowser_page_time", 2) * 1000L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_fullscreen_browser)
        findViewById<View>(R.id.linear_status)?.visibility = View.GONE
        mWebView = findViewById(R.id.fullscreen_webView)
        val settings = mWebView!!.settings
        settings.mediaPlaybackRequiresUserGesture = false
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = PreferenceUtils.getBoolean("fullscreen_browser_script", false)
        settings.builtInZoomControls = PreferenceUtils.getBoolean("fullscreen_browser_zoom", false)
        if (PreferenceUtils.getBoolean("fullbrowser_mixed_content", false)) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        if (PreferenceUtils.getBoolean("fullscreen_browser_cache", false)) {
            mWebView!!.clearCache(true)
        }
        mWebView!!.webChromeClient = WebChromeClient()
        mWebView!!.webViewClient = WebViewClient()
        str_home_url = if (PreferenceUtils.getBoolean("fullscreen_browser_type", true)) {
            PreferenceUtils.getString("fullscreen_browser_bundle")
        } else {
            "file://" + PreferenceUtils.getString("fullscreen_browser_bundle_local")
        }
        mWebView!!.loadUrl(str_home_url)
    }

    override fun onResume() {
        super.onResume()
        if (PreferenceUtils.getBoolean("fullscreen_browser_screen", false)) {
            // The stored value is in minutes: the default 1 gives 60000 ms.
            screenSaverPresenter.startScreenTimer(PreferenceUtils.getInt("screen_saver_time", 1) * 60 * 1000)
        }
        if (PreferenceUtils.getBoolean("refresh_fullbrowser_page", false)) {
            // Only one reload chain may be pending; onPause removes it, otherwise each resume
            // would add another chain and the page would reload more often.
            mHandler.postDelayed(mRefreshRunnable, refreshTime)
        }
    }

    override fun onPause() {
        super.onPause()
        screenSaverPresenter.endScreenTimer()
        mHandler.removeCallbacks(mRefreshRunnable)
    }

    private val mRefreshRunnable: Runnable = object : Runnable {
        override fun run() {
            mWebView!!.reload()
            // Reposts itself, so the page reloads every refreshTime until the callbacks are
            // removed.
            mHandler.postDelayed(this, refreshTime)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        DataInitialization.displayPwdPopuwindow(ev, times, this)
        if (PreferenceUtils.getBoolean("fullscreen_browser_screen", false)) {
            // Restarting the idle timer on each touch means the saver starts only after that many
            // minutes without input.
            screenSaverPresenter.resetScreenTimer(PreferenceUtils.getInt("screen_saver_time", 1) * 60 * 1000)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun showScreenSaver() {
        mWebView!!.loadUrl(str_home_url)
        startActivity(Intent(this, ShowActivity::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        mWebView!!.destroy()
    }
}
