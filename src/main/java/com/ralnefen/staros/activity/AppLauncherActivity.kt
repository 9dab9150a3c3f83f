/*
 * Lists user-installed apps whose labels were saved under "app_launcher_package", lets the user
 * pick one row, and launches it after sending an "on" broadcast. The list is rebuilt from
 * PackageManager on every onResume. Selection lives both in each row's icselect flag and in
 * selectedPackage: the row click handler keeps them in step, and the start button reads
 * selectedPackage. Between onStart and onStop a small overlay sits in a screen corner taken from
 * "lock_position", and a quick tap pattern on it opens an exit dialog. The back key only shows a
 * toast.
 */
package com.ralnefen.staros.activity

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralnefen.staros.R
import com.ralnefen.staros.adapter.BaseRecyclerAdapter
import com.ralnefen.staros.adapter.BaseRecyclerHolder
import com.ralnefen.staros.bean.AppInfo
import com.ralnefen.staros.utils.DialogUtil
import com.ralnefen.staros.utils.PreferenceUtils
import com.ralnefen.staros.widget.ToastUtil

class AppLauncherActivity : BaseActivity() {
    /**
     * Replaced by a new list object in onResume, so it is handed to the adapter again there and
     * after every click.
     */
    var arrayList: ArrayList<AppInfo> = ArrayList()
    /**
     * Package name of the selected row, or empty when no row is selected.
     */
    var selectedPackage = ""
    var  baserecycleradapter:BaseRecyclerAdapter<AppInfo>?=null

    // Relaunches this activity when system dialogs are closed, e.g. on the home key
    private val mHomeKeyEventReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        var SYSTEM_REASON = "reason"
        var SYSTEM_HOME_KEY = "homekey"
        var SYSTEM_HOME_KEY_LONG = "recentapps"

        // NEW_TASK is set because the start goes through a receiver's context rather than an
        // activity.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "android.intent.action.CLOSE_SYSTEM_DIALOGS") {
                for (i in 0..9) {
                    val startIntent = Intent(context, AppLauncherActivity::class.java)
                    startIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    val pendingIntent = PendingIntent.getActivity(context, 0, startIntent, 0)
                    try {
                        pendingIntent.send()
                    } catch (e: PendingIntent.CanceledException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * setContentView has to run before initView, because initView looks up views by id.
     */
    override fun init() {
        super.init()
        setContentView(getLayoutId())
        initView()
    }

    fun initView() {
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // The adapter starts with no data. Rows arrive through setNewData in onResume. convert
        // shows the check mark only on the row whose icselect is true.
        baserecycleradapter =object : BaseRecyclerAdapter<AppInfo>(this@AppLauncherActivity, null, R.layout.app_launcher_item) {
            override fun convert(helper: BaseRecyclerHolder?, item: AppInfo?, position: Int, isScrolling: Boolean, selectedPosition: Int) {
                var app_iocn = helper?.getView<ImageView>(R.id.app_iocn)
                var app_name = helper?.getView<TextView>(R.id.app_name)
                var app_version = helper?.getView<TextView>(R.id.app_version)
                var viwe_clic = helper?.getView<ImageView>(R.id.viwe_clic)
                // icselect is nullable, so it is compared with true and null counts as unselected.
                if (item?.icselect==true){
                    viwe_clic?.visibility= View.VISIBLE
                }else{
                    viwe_clic?.visibility= View.GONE
                }
                app_iocn?.setImageDrawable(item?.drawable)
                app_name?.text = item?.appName
                app_version?.text = item?.verName
            }
        }
        var rc_apps = findViewById<RecyclerView>(R.id.rc_apps)
        rc_apps.adapter=baserecycleradapter
        baserecycleradapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<AppInfo> {
            override fun onItemClick(holder: BaseRecyclerHolder?, item: AppInfo?, position: Int) {
                // Tapping the selected row clears every flag and greys the button. Any other row
                // becomes the only selection. Example: A is selected and the user taps B.
                // clearSelection clears A, B is replaced by a selected copy, and selectedPackage
                // becomes B's package.
                if (item!!.icselect!!){
                    clearSelection()
                    selectedPackage=""
                    var startApp = findViewById<Button>(R.id.startApp)
                    startApp?.setTextColor(getResources().getColor(R.color.grey_close));
                }else{
                    selectedPackage=item.packageName!!
                    // clearSelection must run before the set below. It clears flags on the existing
                    // objects, so running it afterwards would also clear the new selected entry.
                    clearSelection()
                    var startApp = findViewById<Button>(R.id.startApp)
                    startApp?.setTextColor(getResources().getColor(R.color.blue));
                    // The row is swapped for a fresh AppInfo with icselect true, instead of
                    // mutating item.
                    arrayList?.set(
                        position,
                        AppInfo(item.appName, item.drawable, item.packageName, item.verName, true)
                    )
                }
                // Both branches can change flags on several rows, so the whole list is pushed
                // again and every row redraws.
                baserecycleradapter?.setNewData(arrayList)
                baserecycleradapter?.notifyDataSetChanged()
            }
        })
        val startApp = findViewById<Button>(R.id.startApp)
        startApp?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty selectedPackage means nothing is selected, and the button does nothing.
                // The "on" broadcast goes out before the app is launched.
                if (selectedPackage.isNotEmpty()){
                    val intent = Intent()
                    intent.action = "on"
                    intent.putExtra("activity", "A")
                    sendBroadcast(intent)
                    // The app starts through the launch intent that PackageManager returns for the
                    // package.
                    startActivity(packageManager.getLaunchIntentForPackage(selectedPackage));
                }

            }
        })

    }

    /**
     * Sets icselect to false in place on every row. It does not notify the adapter, so callers
     * refresh it themselves.
     */
    fun clearSelection() {
        val size = arrayList?.size!!
        for (i in 0 until size) {
            arrayList?.get(i)?.setIcselect(false)
        }
    }

    companion object {
        /**
         * Plain start from another activity, with no extra flags.
         */
        fun toStartActivity(context: Activity) {
            var startIntent = Intent(context, AppLauncherActivity::class.java)
            context.startActivity(startIntent)
        }
    }

    override fun onStart() {
        super.onStart()
        // Adds the overlay window each time the activity starts.
        initFloatView()
    }

    var selectAppSet: Set<String>? = null

    override fun onResume() {
        super.onResume()
        //获取存储的数据
        selectAppSet = PreferenceUtils.getSet("app_launcher_package")
        // Empties the old list object before a new list takes its place.
        arrayList?.clear()
        // The list is rebuilt on every resume, so row selections reset each time. No apps chosen
        // yet (the key never saved) gives an empty list.
        val launcherApp = getLauncherApp(selectAppSet ?: emptySet())
        // The cast holds because getLauncherApp builds an ArrayList.
        arrayList = launcherApp as ArrayList<AppInfo>
        baserecycleradapter?.setNewData(arrayList)
    }

    /**
     * Walks every installed package and keeps the non-system ones, except this app's own package,
     * whose label equals an entry in appNames. Matching is by visible label, not package name.
     * Example: with {"Maps"}, every user app labelled "Maps" is listed. Each package is added at
     * most once, because a set holds no duplicates.
     */
    private fun getLauncherApp(appNames: Set<String>): List<AppInfo> {
        var packageManager: PackageManager = packageManager
        var installedPackages: MutableList<PackageInfo> = packageManager.getInstalledPackages(0)
        val appInfos: MutableList<AppInfo> = ArrayList<AppInfo>()
        for (i in installedPackages.indices) {
            var packageInfo: PackageInfo = installedPackages[i]
            //非系统应用
            if (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                val myAppInfo = AppInfo()
                myAppInfo.appName =
                    packageInfo.applicationInfo.loadLabel(packageManager).toString()
                myAppInfo.drawable = packageInfo.applicationInfo.loadIcon(packageManager)
                myAppInfo.packageName = packageInfo.packageName
                myAppInfo.verName = packageInfo.versionName
                if (myAppInfo.packageName != "com.ralnefen.staros") {
                    for (appName in appNames) {
                        if (appName == myAppInfo.appName)
                            appInfos += myAppInfo
                    }
                }
            }
        }
        return appInfos
    }

    //对back键的处理
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // For back, super.onKeyDown is skipped and only a toast is shown. All other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ToastUtil.toastBottomText(this@AppLauncherActivity, R.string.toast_onkeydown)
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * floatview, wm and lp are set in initFloatView, and onStop removes floatview through wm.
     */
    private var floatview: View? = null
    private var wm: WindowManager? = null
    private var lp: WindowManager.LayoutParams? = null

    private fun initFloatView() {
        val inflater = LayoutInflater.from(this)
        floatview = inflater.inflate(R.layout.floatservice, null)
        wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The window wraps its content and is not focusable, so key input stays with the activity.
        lp = WindowManager.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSPARENT
        )
        // With LEFT|TOP gravity, lp.x and lp.y are offsets from the top-left corner, which
        // setFloatviewPosition fills in.
        lp!!.gravity = Gravity.LEFT or Gravity.TOP
        setFloatviewPosition() //根据(settings)设置悬浮窗位置
        // The view is added on every onStart and removed in onStop.
        wm!!.addView(floatview, lp)

        val touchView = floatview?.findViewById<View>(R.id.float_view)
        touchView?.setOnTouchListener(object : View.OnTouchListener {
            // Tap timestamps kept for this listener only. The next onStart builds a new listener
            // with an empty list.
            private val time: MutableList<Long> = ArrayList()

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                displayPwdPopuwindow(event, time)
                return false
            }
        })
    }

    /**
     * Preference values 0 to 3 pick the top-left, top-right, bottom-left and bottom-right corner,
     * and 3 is the default. Example: on a 1080x1920 display, 3 gives x=1080 and y=1920. Any other
     * value leaves x and y at their defaults.
     */
    private fun setFloatviewPosition() {
        val position: Int =
            PreferenceUtils.getInt("lock_position", 3)
        when (position) {
            0 -> {
                this.lp!!.x = 0
                this.lp!!.y = 0
            }
            1 -> {
                this.lp!!.x = wm!!.defaultDisplay.width
                this.lp!!.y = 0
            }
            2 -> {
                this.lp!!.x = 0
                this.lp!!.y = wm!!.defaultDisplay.height
            }
            3 -> {
                this.lp!!.x = wm!!.defaultDisplay.width
                this.lp!!.y = wm!!.defaultDisplay.height
            }
        }
    }

    /**
     * Only DOWN and UP events are recorded, and a sliding window of five timestamps t0 to t4 is
     * kept. The dialog opens when t2-t0 and t3-t1 are both under 1000 ms. Example: events at 0,
     * 100, 300, 400 and 600 ms give 300 and 300, so the dialog opens and the list empties.
     * Otherwise the oldest stamp is dropped and the next event checks the next window.
     */
    private fun displayPwdPopuwindow(event: MotionEvent, time: MutableList<Long>) {
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) {
            time.add(SystemClock.uptimeMillis())
        }
        if (time.size == 5) {
            if (time[time.size - 3] - time[0] < 1000 && time[time.size - 2] - time[time.size - 4] < 1000) {
                initPasswordPopuwindow()
                time.clear()
            } else time.removeAt(0)
        }
    }

    private fun initPasswordPopuwindow() {
        // Passes the same "A" string that the start button sends as its "activity" extra.
        DialogUtil.globalExitPop(this, null, "A")

    }

    // Removed in onStop, the pair of onStart that adds it: a pause and resume alone keep it.
    override fun onStop() {
        super.onStop()
        wm?.removeView(floatview)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Layout used by init for setContentView.
     */
    fun getLayoutId(): Int {
        return R.layout.activity_app_launcher
    }

}
