/*
 * Builds every screen as a vertical LinearLayout whose first child is a shared header
 * (activity_base) with a clock and network icons, with subclass content placed below it. onCreate
 * builds that wrapper, registers a connectivity receiver that switches the wifi/mobile/ethernet
 * icons and posts "networkStatus" on LiveDataBus, starts a one-second clock timer, and observes
 * bus messages that reapply the language or restart the clock. onStart calls init() each time the
 * screen starts, and onDestroy cancels the timer and unregisters the receiver registered in
 * onCreate.
 */
package com.ralnefen.staros.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.ralnefen.staros.R
import com.ralnefen.staros.application.MyApplication
import com.ralnefen.staros.utils.LanguageUtil
import com.ralnefen.staros.utils.LiveDataBus
import com.ralnefen.staros.utils.PreferenceUtils
import com.ralnefen.staros.utils.SoftKeyBoardListener
import com.ralnefen.staros.utils.StatusNaviBarUitl
import com.ralnefen.staros.utils.TimeUtil
import java.util.Timer
import java.util.TimerTask

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Root of the screen under android.R.id.content; child 0 is the base header, and any later
     * children are subclass content.
     */
    private var parentLinearLayout:LinearLayout? = null
    private var statusBar:Boolean=true
    /**
     * Null until getTimeAndDate runs; replaced on each clock refresh and cleared in onDestroy.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    private var iv_wifi:ImageView? = null
    private var iv_mobile:ImageView? = null
    private var iv_ethernet:ImageView? = null
    /**
     * Written once a second on the main thread by the timer task.
     */
    var tv_time:TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SoftKeyBoardListener.setListener(this, onSoftKeyBoardChangeListener)
        // Must run before initData and before any setContentView overload, since both need the
        // inflated header and parentLinearLayout.
        initContentView(R.layout.activity_base)
        // onReceive is dispatched on the main thread, so it cannot run before onCreate returns and
        // the icon views are looked up.
        initData()
        getTimeAndDate()
        // Registered once per screen (init() runs on every start). A finishing screen is not
        // rebuilt, as the platform does not relaunch it: LanguageActivity posts and closes.
        LiveDataBus.get().with("Language", String::class.java).observe(this, Observer {
            when (it) {
                "refresh_language" -> {
                    // Reads the same preference and default as init().
                    val languageIndex=PreferenceUtils.getInt("language",0)
                    LanguageUtil.changeLanguage(this,languageIndex)
                    // recreate() rebuilds the screen so resources reload in the new locale.
                    if (!isFinishing) recreate()
                }
            }
        })
        // Any other string on these channels is ignored.
        LiveDataBus.get().with("setTime", String::class.java).observe(this, Observer {
            when (it) {
                "refresh_time" -> {
                    getTimeAndDate()
                }
            }
        })
    }
    // 获取传入布局资源id
    private fun initContentView(layoutResId: Int) {
        val contentView = findViewById<View>(android.R.id.content)
        contentView as ViewGroup
        // Clears whatever the content frame held; attachToRoot true below makes the header child 0
        // with LinearLayout params.
        contentView.removeAllViews()
        parentLinearLayout = LinearLayout(this)
        parentLinearLayout!!.orientation = LinearLayout.VERTICAL
        contentView.addView(parentLinearLayout)
        LayoutInflater.from(this).inflate(layoutResId, parentLinearLayout, true)
    }
    /**
     * These overloads put subclass content into parentLinearLayout, below the base layout, in place
     * of any earlier content: screens that build their view in init() set it again on every start,
     * and still show once, in the current language. They dereference parentLinearLayout with !!,
     * so call them only after super.onCreate().
     */
    override fun setContentView(layoutResID: Int) {
        // Keeps child 0 (the header) and drops the rest: with childCount 3, indices 1 and 2 go;
        // with only the header, the count is 0 and nothing is removed.
        parentLinearLayout!!.removeViews(1, parentLinearLayout!!.childCount - 1)
        LayoutInflater.from(this).inflate(layoutResID, parentLinearLayout, true)
    }
    override fun setContentView(view: View) {
        parentLinearLayout!!.removeViews(1, parentLinearLayout!!.childCount - 1)
        parentLinearLayout!!.addView(view)
    }
    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        parentLinearLayout!!.removeViews(1, parentLinearLayout!!.childCount - 1)
        parentLinearLayout!!.addView(view, params)
    }

    override fun onRestart() {
        super.onRestart()
        // Runs only when returning to a stopped screen, not on first start; with the default true
        // the bars are hidden again.
        statusBar = PreferenceUtils.getBoolean("status", true)
        if (statusBar) {
            StatusNaviBarUitl.hide(MyApplication.getContext())
        }
    }

    override fun onStart() {
        super.onStart()
        init()
    }
    /**
     * Runs on every onStart, so the locale from the "language" preference is reapplied each time
     * the screen becomes visible.
     */
    open fun init(){
        // Check language
        val languageIndex=PreferenceUtils.getInt("language",0)
        LanguageUtil.changeLanguage(this,languageIndex)
    }
    private val networkChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The filter also admits two WifiManager actions; those broadcasts fail this check and
            // change nothing.
            if (intent.action == "android.net.conn.CONNECTIVITY_CHANGE") {
                var networkInfo: NetworkInfo? = intent.getParcelableExtra("networkInfo")
                if (!networkInfo!!.isConnected) {
                    // If the broadcast reports disconnected, the currently active network is shown
                    // instead, e.g. wifi dropping while mobile stays up gives the mobile icon;
                    // with no active network the broadcast's info is kept.
                    networkInfo = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo ?: networkInfo
                }

                if (networkInfo!!.isConnected && networkInfo.isAvailable) {
                    LiveDataBus.get().with("networkStatus").postValue(true)
                    // Network is connected
                    when (networkInfo.type) {
                        // A connected network of any other type leaves all three icons as they
                        // were.
                        ConnectivityManager.TYPE_MOBILE -> {
                            iv_mobile!!.visibility= View.VISIBLE
                            iv_wifi!!.visibility= View.GONE
                            iv_ethernet!!.visibility= View.GONE
                            val strength=getMobileDbm(this@BaseActivity)
                            // Pick the signal icon by dBm
                            if (strength>= -85) {
                                iv_mobile!!.setImageResource(R.drawable.ic_4g_4)
                            }else if (strength >= -95){
                                iv_mobile!!.setImageResource(R.drawable.ic_4g_3)
                            }else if (strength >= -105){
                                iv_mobile!!.setImageResource(R.drawable.ic_4g_2)
                            }else if (strength >= -115){
                                iv_mobile!!.setImageResource(R.drawable.ic_4g_1)
                            }else if (strength >= -140){
                                iv_mobile!!.setImageResource(R.drawable.ic_4g_0)
                            }
                        }
                        ConnectivityManager.TYPE_WIFI -> {
                            // Wifi shows a single icon with no strength level.
                            iv_wifi!!.visibility= View.VISIBLE
                            iv_ethernet!!.visibility= View.GONE
                            iv_mobile!!.visibility= View.GONE
                        }
                        ConnectivityManager.TYPE_ETHERNET -> {
                            iv_ethernet!!.visibility= View.VISIBLE
                            iv_wifi!!.visibility= View.GONE
                            iv_mobile!!.visibility= View.GONE
                        }
                    }
                } else {
                    LiveDataBus.get().with("networkStatus").postValue(false)
                    iv_wifi!!.visibility= View.GONE
                    iv_ethernet!!.visibility= View.GONE
                    iv_mobile!!.visibility= View.GONE
                    // Network is not connected
                }
            }
        }
    }
    /**
     * The receiver registered here is unregistered in onDestroy; the two must stay paired.
     */
    private fun initData() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkChangeReceiver, intentFilter)

        // These IDs are looked up in the inflated activity_base header.
        iv_ethernet=findViewById(R.id.iv_ethernet)
        iv_wifi=findViewById(R.id.iv_wifi)
        iv_mobile=findViewById(R.id.iv_mobile)
        tv_time=findViewById(R.id.tv_time)
    }
    /**
     * The Timer runs its task on its own thread, so the text update is posted to the UI thread.
     */
    private fun getTimeAndDate(){
        // A refresh replaces the running clock rather than adding one.
        timer?.cancel()
        timer = Timer()
        timerTask=object : TimerTask() {
            override fun run() {
                // 每秒执行一次的代码块
                this@BaseActivity.runOnUiThread(java.lang.Runnable {
                    tv_time!!.text=TimeUtil.getTime(MyApplication.getContext())
                })
            }
        }
        // First tick at once, then every 1000 ms.
        timer!!.schedule(timerTask, 0, 1000)
    }
    /**
     * Relays keyboard visibility as strings on LiveDataBus; a hide is also posted to the
     * "UnlockPin" channel.
     */
    private val onSoftKeyBoardChangeListener: SoftKeyBoardListener.OnSoftKeyBoardChangeListener = object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
        override fun keyBoardShow(height: Int) {
            Log.e("BrowserModeNextFrament","keyBoardShow"+ height)
            LiveDataBus.get().with("BrowserModeNextFrament").postValue("keyBoardShow")
        }
        override fun keyBoardHide(height: Int) {
            Log.e("BrowserModeNextFrament","keyBoardHide"+ height)
            LiveDataBus.get().with("BrowserModeNextFrament").postValue("keyBoardHide")
            LiveDataBus.get().with("UnlockPin").postValue("keyBoardHide")
        }
    }
    fun getNetworkChangeReceiver(): BroadcastReceiver {
        return networkChangeReceiver
    }
    /**
     * Walks every reported cell, and the last matching one wins: GSM at -80 followed by LTE at
     * -100 returns -100. Returns -140 when the list is null or empty or holds no matching type.
     */
    fun getMobileDbm(context: Context): Int {
        var dbm = -140
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val cellInfoList = tm.allCellInfo

        cellInfoList?.forEach { cellInfo ->
            when (cellInfo) {
                is CellInfoGsm -> dbm = cellInfo.cellSignalStrength.dbm
                is CellInfoCdma -> dbm = cellInfo.cellSignalStrength.dbm
                is CellInfoLte -> dbm = cellInfo.cellSignalStrength.dbm
                else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellInfo is CellInfoWcdma) {
                    dbm = cellInfo.cellSignalStrength.dbm
                }
            }
        }
        return dbm
    }
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the Timer ends its thread, so no further clock updates are posted after
        // destruction.
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        if (timerTask != null) {
            timerTask!!.cancel()
            timerTask = null
        }
        unregisterReceiver(networkChangeReceiver)
    }
    /**
     * The activity gets this event only when no view consumed it, so a touch down on empty space
     * hides the keyboard of the focused view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (currentFocus != null) {
                if (currentFocus!!.windowToken != null) {
                    manager.hideSoftInputFromWindow(this.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
        }
        return super.onTouchEvent(event)
    }
}
