/*
 * Runs a kiosk-style browser screen: a WebView loads a home address chosen by preferences, and a
 * toolbar offers exit, wipe, back, go and home buttons. onCreate calls initView(Bundle), which
 * fills sp_setting, builds the views and the presenter, applies WebView settings, schedules the
 * cache wipe, and then loads the home address. One Handler carries three runnables: a repeating
 * cache wipe, a repeating network check, and one-off reloads. Broadcasts can trigger a reload or
 * start and stop the screen-saver timer. The ScreenSaverPresenter timer is restarted on resume and
 * on every touch. The ScreenSaverView callback showScreenSaver wipes browsing data, reloads home
 * and opens ShowActivity.
 */
package com.ralnefen.staros.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout

import com.ralnefen.staros.R
import com.ralnefen.staros.application.MyApplication
import com.ralnefen.staros.interfaces.ScreenSaverView
import com.ralnefen.staros.presenter.ScreenSaverPresenter
import com.ralnefen.staros.utils.DataInitialization
import com.ralnefen.staros.utils.NetworkUtils
import com.ralnefen.staros.utils.PreferenceUtils
import com.ralnefen.staros.widget.NoDoubleClickListener
import com.ralnefen.staros.widget.ToastUtil

import java.net.URISyntaxException

class BrowserActivity : BaseActivity(), ScreenSaverView {

    private var linear_status: LinearLayout? = null
    private var mWebView: WebView? = null
    private var mEdt_weburl: EditText? = null
    private var ibtn_exit //关闭
            : ImageButton? = null
    private var ibtn_clear //清除缓存
            : ImageButton? = null
    private var ibtn_back //返回上一页
            : ImageButton? = null
    private var ibtn_enter //跳转输入的网页
            : ImageButton? = null
    private var ibtn_home: ImageButton? = null //返回设置的Url
    private var sp_setting: SharedPreferences? = null
    /**
     * Time of the last back press that showed the exit toast; a second press within 3000 ms of it
     * finishes the activity.
     */
    private var mExitTime: Long = 0

    val SCREEN_SAVER_START = "screen_saver_start"
    val SCREEN_SAVER_END = "screen_saver_end"
    val REFRESH_WEBVIEW = "refresh_webview"
    /**
     * Seconds from preferences converted to milliseconds: the default of 2 gives 2000 ms. It is
     * read once when the activity is constructed, so a changed preference applies only to a new
     * instance.
     */
    protected val refreshIntervalMillis =
        PreferenceUtils.getInt("refresh_browser_page_time", 2) * 1000.toLong()
    /**
     * Also read once at construction; it gates both the network-check loop and the delayed reload
     * after a load error.
     */
    private var autoRefreshPage = PreferenceUtils.getBoolean("refresh_browser_page", false)
    /**
     * Set once in initView(Bundle). The home button, the permission origin check and
     * showScreenSaver all read it.
     */
    var str_home_url = ""
    private var screenSaverPresenter: ScreenSaverPresenter? = null
    /**
     * Screen-saver delay in minutes; callers multiply it by 60 * 1000 to get milliseconds.
     */
    private var time = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
    }

    fun getLayoutId(): Int {
        return R.layout.activity_browser
    }

    /**
     * sp_setting must be assigned before definiteTimeClearCache, which dereferences it. initView()
     * must run before initWebSettings, which dereferences mWebView.
     */
    fun initView(savedInstanceState: Bundle?) {
        sp_setting = MyApplication.getStarosInstance()
        initView()
        initWebSettings()
        definiteTimeClearCache()
        val type = PreferenceUtils.getBoolean("browser_type", true)
        Log.e("BrowserActivity----", type.toString() + "")
        if (type == true) {
            str_home_url = MyApplication.getStarosInstance().getString("browser_bundle", "")
        } else {
            str_home_url =
                "file://" + MyApplication.getStarosInstance().getString("browser_bundle_local", "")!!
        }
        if (mWebView != null) {
            mWebView!!.loadUrl(str_home_url)
        }
        // The address field starts out mirroring the home address.
        mEdt_weburl!!.setText(str_home_url)
    }

    override fun onResume() {
        super.onResume()
        // With the default of 1 minute, the timer gets 1 * 60 * 1000 = 60000 ms.
        time = PreferenceUtils.getInt("screen_saver_time", 1)
        if (PreferenceUtils.getBoolean("browser_screen", false)) {
            screenSaverPresenter!!.startScreenTimer(time * 60 * 1000)
        }
        if (autoRefreshPage) {
            // Starts the network-check loop; mAutoCheckNetRunnable reschedules itself until
            // onPause removes it.
            mHandler.postDelayed(mAutoCheckNetRunnable, refreshIntervalMillis)
        }
        val filter = IntentFilter(REFRESH_WEBVIEW)
        // This receiver only reacts to the REFRESH_WEBVIEW action and posts a reload.
        registerReceiver(mAutoRefreshReceiver, filter)
    }

    override fun init() {
        super.init()
    }

    fun initView() {
        // onResume, dispatchTouchEvent and onPause dereference the presenter with !!, so it has to
        // be created here during onCreate.
        screenSaverPresenter = ScreenSaverPresenter(this)
        mWebView = findViewById<View>(R.id.browser_webView) as WebView?
        mEdt_weburl = findViewById<View>(R.id.browser_edt_page) as EditText?
        ibtn_exit = findViewById<View>(R.id.browser_btn_exit) as ImageButton?
        ibtn_clear = findViewById<View>(R.id.browser_btn_clear) as ImageButton?
        ibtn_back = findViewById<View>(R.id.browser_btn_back) as ImageButton?
        ibtn_enter = findViewById<View>(R.id.browser_btn_enter) as ImageButton?
        ibtn_home = findViewById<View>(R.id.browser_btn_home) as ImageButton?
        mEdt_weburl = findViewById<View>(R.id.browser_edt_page) as EditText?
        linear_status = findViewById<View>(R.id.linear_status) as LinearLayout?
        if (linear_status != null) {
            // The status strip is hidden whenever the layout contains it.
            linear_status!!.visibility = View.GONE
        }
        if (ibtn_exit != null) {
            // All buttons share one NoDoubleClickListener that branches on the view id.
            ibtn_exit!!.setOnClickListener(onClickListener)
        }
        if (ibtn_clear != null) {
            ibtn_clear!!.setOnClickListener(onClickListener)
        }
        if (ibtn_back != null) {
            ibtn_back!!.setOnClickListener(onClickListener)
        }
        if (ibtn_enter != null) {
            ibtn_enter!!.setOnClickListener(onClickListener)
        }
        if (ibtn_home != null) {
            ibtn_home!!.setOnClickListener(onClickListener)
        }
        if (mEdt_weburl != null) {
            // The address field has no branch in the listener, so its clicks fall into the empty
            // else.
            mEdt_weburl!!.setOnClickListener(onClickListener)
        }

        if (mWebView != null) {
            // This client is temporary; initWebSettings runs afterwards and replaces it with
            // mWebChromeClient.
            mWebView!!.webChromeClient = WebChromeClient()
        }
        if (mWebView != null) {
            mWebView!!.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String
                ): Boolean {
                    if (url.startsWith("intent://")) {//外链接跳转到app
                        val intent: Intent
                        try {
                            intent = Intent.parseUri(
                                url,
                                Intent.URI_INTENT_SCHEME
                            )
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            // Clearing the component and the selector leaves resolution to the
                            // intent's action, data and the BROWSABLE category.
                            intent.component = null
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.selector = null
                            }
                            val resolves = packageManager.queryIntentActivities(intent, 0)
                            if (resolves.size > 0) {
                                // The link is started only if at least one activity resolves it;
                                // the request code -1 means no result is expected.
                                startActivityIfNeeded(intent, -1)
                            }
                            return true
                        } catch (e: URISyntaxException) {
                            e.printStackTrace()
                        }
                    } else {//其他链接由webview自己加载
                        // Every other link loads in this same WebView, and the address field is
                        // updated to show it.
                        view.loadUrl(url)
                        if (null != mEdt_weburl) {
                            mEdt_weburl!!.setText(url)
                        }
                        return true
                    }
                    return true
                }

                // Only main-frame failures lead to a reload. A null request makes the null-safe
                // comparison false, so it is treated like a main-frame error.
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    //连接不上服务器 刷新当前页
                    if (request?.isForMainFrame == false) {
                        return
                    }
                    // When connected, the page reloads at once. When offline, it reloads after
                    // refreshIntervalMillis, but only if auto refresh is on; otherwise nothing is
                    // scheduled.
                    if (NetworkUtils.isConnected(applicationContext)) {
                        mHandler.post(mAutoRefreshRunnable)
                    } else {
                        if (autoRefreshPage) {
                            mHandler.postDelayed(
                                mAutoRefreshRunnable,
                                refreshIntervalMillis
                            )
                        }
                    }
                }
            }
        }
        // Registered once here and unregistered in onDestroy.
        val filter = IntentFilter()
        filter.addAction(SCREEN_SAVER_START)
        filter.addAction(SCREEN_SAVER_END)
        registerReceiver(screenSaverReceiver, filter)
    }

    /**
     * Requires initView() to have set mWebView, since the first line dereferences it with !!.
     */
    fun initWebSettings() {
        val settings = mWebView!!.settings
        //去掉js脚本播放时，html想播放音乐需要用户加交互的问题
        settings.mediaPlaybackRequiresUserGesture = false
        settings.useWideViewPort = true //将图片调整到适合webview的大小
        settings.loadWithOverviewMode = true
        //支持jsjs中的“window.open”
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.domStorageEnabled = true    //设置启用或禁用 DOM（文档对象模型）存储 API。
        // JavaScript and built-in zoom both default to off unless the stored flags enable them.
        settings.javaScriptEnabled =
            MyApplication.getStarosInstance().getBoolean("browser_script", false)
        settings.builtInZoomControls =
            MyApplication.getStarosInstance().getBoolean("browser_zoom", false)
        // Mixed content is allowed only when the preference is set and the device runs API 21 or
        // later; otherwise the WebView default applies.
        if (PreferenceUtils.getBoolean("browser_mixed_content", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
        }
        settings.javaScriptCanOpenWindowsAutomatically = true

        // Replaces the plain WebChromeClient set in initView(), so alerts and permission requests
        // go through mWebChromeClient.
        mWebView!!.webChromeClient = mWebChromeClient

    }


    /**
     * 监听后退按钮,有前一个页面就回到前一个页面
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        //返回键退出程序
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If there is history, the key navigates back. Otherwise it uses a double-press exit:
            // with mExitTime 0, a press at t=10000 shows the toast and stores 10000; a press at
            // 12000 (2000 ms later) finishes; a press at 13001 would show the toast again.
            if (null != mWebView && mWebView!!.canGoBack()) {       //获取网页的历史记录，如果有上一页就返回上一页
                if (null != mWebView) {
                    mWebView!!.goBack()
                }
            } else {
                if (System.currentTimeMillis() - mExitTime > 3000) {
                    ToastUtil.toastBottomText(this, R.string.toast_onkeydown)
                    mExitTime = System.currentTimeMillis()
                } else {
                    finish()
                }
            }
            // The back key is consumed in both branches, so the default finish never runs from
            // here.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private var onClickListener: View.OnClickListener?= object :NoDoubleClickListener() {
        override fun onNoDoubleClick(v: View?) {
            when (v!!.id) {
                R.id.browser_btn_exit -> {
                    // Exit does not finish directly; it hands off to a dialog from
                    // DataInitialization.
                    DataInitialization.StartDialogUtil(this@BrowserActivity)
                }
                R.id.browser_btn_clear -> {
                    //清除Cookie
                    CookieSyncManager.createInstance(this@BrowserActivity.getApplicationContext())
                    val cookieManager = CookieManager.getInstance()
                    cookieManager.removeAllCookie()

                    //清除缓存
                    mWebView!!.clearCache(true)
                    //清除历史记录
                    mWebView!!.clearHistory()
                    //清除表单
                    mWebView!!.clearFormData()
                    //刷新当前页面
                    mWebView!!.reload()
                }
                R.id.browser_btn_back ->  //设置当前网址的前一个网址
                    if (mWebView!!.canGoBack()) {
                        mWebView!!.goBack()
                        val currentUrl = mWebView!!.url
                        mEdt_weburl!!.setText(currentUrl)
                    } else {
                        ToastUtil.toastCenterText(
                            this@BrowserActivity,
                            R.string.browser_toast_home_page_en
                        )
                    }
                R.id.browser_btn_enter ->  //跳转网址
                {
                    // The typed text is loaded as is, with no scheme added. On empty input only a
                    // toast is shown and the keyboard stays open.
                    val url = mEdt_weburl!!.text.toString()
                    if (!TextUtils.isEmpty(url)) {
                        mWebView!!.loadUrl(url)
                        val imm =
                            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(mEdt_weburl!!.windowToken, 0)
                    } else {
                        ToastUtil.toastCenterText(
                            this@BrowserActivity,
                            R.string.browser_website_empty
                        )
                    }
                }
                R.id.browser_btn_home -> mWebView!!.loadUrl(str_home_url)
                else -> {
                }
            }

        }
    }

    private val mWebChromeClient: WebChromeClient =
        object : WebChromeClient() {
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult
            ): Boolean {
                // Confirming the alert and returning true suppresses the WebView's own dialog, so
                // pages never block on alert().
                result.confirm() // 自动确认弹窗
                return true
            }

            // Grants everything the page asks for only when the origin matches the home address by
            // scheme and host (both case-insensitive) and by port. Uri.getPort returns -1 when no
            // port is written, so a home address without a port matches an origin without one. An
            // origin with port 443 against a home address without a port is denied.
            override fun onPermissionRequest(request: PermissionRequest) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val home = Uri.parse(str_home_url)
                    if (request.origin.scheme.equals(home.scheme, true)
                        && request.origin.host.orEmpty().equals(home.host.orEmpty(), true)
                        && request.origin.port == home.port
                    ) {
                        request.grant(request.resources)
                    } else {
                        request.deny()
                    }
                    request.origin
                }
            }
        }


    //定时清楚缓存
    private val mHandler = Handler()

    /**
     * Hours and minutes become milliseconds: 1 h 30 min gives 90 minutes, or 5,400,000 ms. Nothing
     * is scheduled if cache clearing is off or both values are 0.
     */
    private fun definiteTimeClearCache() {
        val time = sp_setting!!.getInt("browser_clear_cache_time_hour", 0) * 60 +
                sp_setting!!.getInt("browser_clear_cache_time_minute", 0)
        val timeDelayed = time * 60 * 1000
        val clear_cache = sp_setting!!.getBoolean("browser_cache", false)
        if (clear_cache && timeDelayed != 0) {
            mHandler.postDelayed(mClearCacheRunnable, timeDelayed.toLong())
        }
    }

    /**
     * 清除缓存的线程
     */
    private val mClearCacheRunnable: Runnable = object : Runnable {
        override fun run() { //清除缓存
            if (mWebView != null) {
                mWebView!!.clearCache(true)
                //清除历史记录
                mWebView!!.clearHistory()
                //清除表单
                mWebView!!.clearFormData()
                //刷新当前页面
                mWebView!!.reload()
                // Rescheduling after each wipe makes the wipe periodic; it stops once mWebView is
                // null or onDestroy removes the callback.
                definiteTimeClearCache()
            }
        }
    }

    /**
     * 重新刷新页面的线程
     */
    private val mAutoRefreshRunnable: Runnable = object : Runnable {
        override fun run() {
            // Posted by onReceivedError and by the REFRESH_WEBVIEW broadcast.
            mWebView!!.reload() //刷新当前页面
        }
    }

    /**
     * 监听网络连接的线程
     */
    private val mAutoCheckNetRunnable: Runnable = object : Runnable {
        override fun run() {
            // It reschedules itself before checking, so the check repeats every
            // refreshIntervalMillis (every 2000 ms by default). It reloads only while the network
            // is down.
            mHandler.postDelayed(this, refreshIntervalMillis)
            val connected: Boolean = NetworkUtils.isConnected(getApplicationContext())
            if (!connected) {
                //刷新当前页面
                mWebView!!.reload()
            }
        }
    }

    var mAutoRefreshReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            // The filter contains only this action; the check makes that explicit.
            if (intent.action == REFRESH_WEBVIEW) {
                mHandler.post(mAutoRefreshRunnable)
            }
        }
    }
    var screenSaverReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            if (intent.action == SCREEN_SAVER_START) {
                // Here the delay is read from sp_setting, whereas onResume and dispatchTouchEvent
                // read it through PreferenceUtils.
                time = sp_setting!!.getInt("screen_saver_time", 1)
                if (screenSaverPresenter != null) {
                    screenSaverPresenter!!.startScreenTimer(time * 60 * 1000)
                }
            } else if (intent.action == SCREEN_SAVER_END) {
                if (screenSaverPresenter != null) {
                    screenSaverPresenter!!.endScreenTimer()
                }
            }
        }
    }

    /**
     * Clears cookies, cache, history and form data before loading home, so the next visitor starts
     * from a clean home page. Only then does it open ShowActivity.
     */
    override fun showScreenSaver() {
        CookieSyncManager.createInstance(getApplicationContext())
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookie()

        //清除缓存
        mWebView!!.clearCache(true)
        //清除历史记录
        mWebView!!.clearHistory()
        //清除表单
        mWebView!!.clearFormData()

        //加载首页
        mWebView!!.loadUrl(str_home_url)
        val show = Intent(this@BrowserActivity, ShowActivity::class.java)
        startActivity(show)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Each touch resets the screen-saver countdown when the feature is enabled. super still
        // delivers the event, so touches keep working normally.
        val time = PreferenceUtils.getInt("screen_saver_time", 1)
        if (PreferenceUtils.getBoolean("browser_screen", false)) {
            screenSaverPresenter!!.resetScreenTimer(time * 60 * 1000)
        }
        return super.dispatchTouchEvent(ev)
    }

    protected override fun onPause() {
        super.onPause()
        // The countdown and the network loop stop while paused. The cache-wipe and reload
        // runnables stay queued until onDestroy.
        screenSaverPresenter!!.endScreenTimer()
        mHandler.removeCallbacks(mAutoCheckNetRunnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onResume.
        unregisterReceiver(mAutoRefreshReceiver)
        if (mWebView != null) {
            // All three runnables share mHandler, so removing them here keeps queued callbacks
            // from touching a destroyed WebView.
            mHandler.removeCallbacks(mClearCacheRunnable) //停止定时清楚缓存
            mHandler.removeCallbacks(mAutoCheckNetRunnable) //停止监听网络连接
            mHandler.removeCallbacks(mAutoRefreshRunnable) //停止自动刷新
            mWebView!!.removeAllViews() //清除View中的资源，onDestroy之前调用
            mWebView!!.destroy()
        }
        if (screenSaverReceiver != null) {
            unregisterReceiver(screenSaverReceiver)
        }
    }


    companion object {
        /**
         * Starts this activity from any Activity context with a plain explicit intent.
         */
        fun toStartActivity(context: Activity) {
            context.startActivity(
                Intent(
                    context,
                    BrowserActivity::class.java
                )
            )
        }
    }
}
