/*
 * Shows the device's installed apps in a RecyclerView and lets the user toggle which ones are
 * selected, saving the chosen app names under the preference key "app_launcher_package". Loading
 * is driven by the "Multiple" LiveDataBus channel: a "Multiplepps" event fetches the apps on a
 * background coroutine, then the main-thread handler refills arrayList, marks saved names through
 * selectApp and sends message 0 to push the list into the adapter. Showing the fragment again
 * clears the list and posts that event, which triggers a reload.
 */
package com.ralnefen.staros.fragment.modesnext

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.ralnefen.staros.R
import com.ralnefen.staros.adapter.BaseRecyclerAdapter
import com.ralnefen.staros.adapter.BaseRecyclerHolder
import com.ralnefen.staros.application.MyApplication
import com.ralnefen.staros.bean.AppInfo
import com.ralnefen.staros.fragment.BaseFragment
import com.ralnefen.staros.utils.DataInitialization
import com.ralnefen.staros.utils.LiveDataBus
import com.ralnefen.staros.utils.PreferenceUtils

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MultipleAppsModeNextFrament: BaseFragment() {
    @JvmField
    var lastClickTime = 0L  //上次点击的时间

    /**
     * Debounce window for the bus observer, in ms; an event arriving within it after the previous
     * one is dropped unless arrayList is empty.
     */
    val MIN_CLICK_DELAY_TIME = 1000       //最小点击间隔时间(毫秒)
    var baseRecyclerViewAdapter: BaseRecyclerAdapter<AppInfo>? = null
    /**
     * Backing list for the adapter; the click handler indexes it with the adapter position, so it
     * must stay in the same order as the adapter's data.
     */
    var arrayList: ArrayList<AppInfo> = ArrayList<AppInfo>()
    /**
     * Holds app names (appName, not packageName) of selected apps; the whole set is written to
     * preferences on each toggle.
     */
    private var mSelectedApps: MutableSet<String>? = null
    private var recy_app: RecyclerView? = null
    var selectAppSet: Set<String>?=null
    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that constructs
     * the fragment; the loader posts to it so that arrayList and the adapter are touched there
     * rather than on the coroutine's thread.
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    Log.e("MultipleApps--","onHiddenChanged()-Handler-${arrayList.size}")
                    // The adapter is emptied first, and new data is handed over only when it then
                    // reports zero items.
                    baseRecyclerViewAdapter?.clear()
                    println("baseRecyclerViewAdapter"+baseRecyclerViewAdapter?.getItemCount());
                    if (baseRecyclerViewAdapter?.getItemCount()==0){
                        baseRecyclerViewAdapter?.setNewData(arrayList)
                    }
                }
            }
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.multiple_appsmode_next_frament
    }

    fun getRecy_app(): RecyclerView? {
        return recy_app
    }

    fun setRecy_app(recy_app: RecyclerView?) {
        this.recy_app = recy_app
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        recy_app = view?.findViewById(R.id.recy_app)
        mSelectedApps =  HashSet()
        init()
    }

    fun init(){
        Log.e("MultipleApps--","init()()-LiveDataBus-${arrayList.size}")
        baseRecyclerViewAdapter=object :BaseRecyclerAdapter<AppInfo>(context,null,R.layout.app_item){
            override fun convert(holder: BaseRecyclerHolder?, data: AppInfo, position: Int, isScrolling: Boolean, selectedPosition: Int) {
                val app_iocn = holder?.getView<ImageView>(R.id.app_iocn)
                val app_name =holder?.getView<TextView>(R.id.app_name)
                val app_version = holder?.getView<TextView>(R.id.app_version)
                val viwe_clic= holder?.getView<ImageView>(R.id.viwe_clic)
                if (data.icselect) {
                    viwe_clic?.visibility=View.VISIBLE
                }else{
                    viwe_clic?.visibility=View.GONE
                }
                app_iocn?.setImageDrawable(data.drawable)
                app_name?.text=data.appName
                app_version?.text=data.verName
            }

        }
        recy_app?.adapter=baseRecyclerViewAdapter
        baseRecyclerViewAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<AppInfo> {
            override fun onItemClick(holder: BaseRecyclerHolder?, info: AppInfo, i: Int) {
                // Toggling replaces the entry at i with a fresh AppInfo carrying the flipped flag
                // rather than mutating it, and keeps mSelectedApps in step by app name before the
                // set is saved.
                if (info.icselect) {
                    arrayList?.set(i,
                        AppInfo(info.appName, info.drawable, info.packageName, info.verName, false))
                    mSelectedApps?.remove(info.appName)
                    PreferenceUtils.putSet("app_launcher_package", mSelectedApps);
                } else {
                    mSelectedApps?.add(info.appName)
                    arrayList?.set(i,
                        AppInfo(info.appName, info.drawable, info.packageName, info.verName, true))
                    PreferenceUtils.putSet("app_launcher_package", mSelectedApps);
                }
                // Resets the adapter to the updated list so that the check mark of row i is
                // redrawn.
                baseRecyclerViewAdapter?.setNewData(arrayList)
                baseRecyclerViewAdapter?.notifyDataSetChanged()
            }
        })

        // Bound to the view's lifecycle, so it keeps receiving events while this fragment is
        // hidden.
        LiveDataBus.get().with("Multiple", String::class.java).observe(viewLifecycleOwner, Observer {
            // 在此位置防止用户连续点击，1秒内只进行一次有效点击
                    val nowTime = SystemClock.uptimeMillis()
                    // Example: events at 4500 ms and 5200 ms are 700 ms apart, so the second is
                    // dropped, unless arrayList is empty, as it is right after onHiddenChanged
                    // clears it.
                    if (nowTime - lastClickTime > MIN_CLICK_DELAY_TIME || arrayList.isEmpty()) {
                        if (it.equals("Multiplepps")) {
                                // getSystemInstallApp runs on the coroutine, away from the main
                                // thread; only the posted block below touches arrayList.
                                GlobalScope.launch {
                                    val apps = DataInitialization.getSystemInstallApp(MyApplication.getContext())
                                    mHandler.post {
                                    // Clearing right before adding replaces the whole list, so two
                                    // loads that finish close together leave one copy of the apps
                                    // rather than duplicates.
                                    arrayList.clear();
                                    if (arrayList.size==0){
                                        arrayList.addAll(apps)
                                        if (arrayList != null) {
                                            selectApp();
                                        }
                                    }
                                    }
                                }
                        }
                    }
                    // Updated even when the event was dropped, so events less than 1000 ms apart
                    // keep being ignored while the list holds apps.
                    lastClickTime = nowTime

        })
    }
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The list is emptied on both hide and show, so the event posted below is not dropped by
        // the debounce check in the observer.
        arrayList.clear()
        baseRecyclerViewAdapter?.notifyDataSetChanged()
        if (arrayList.size==0){
            Log.e("MultipleApps--","LiveDataBus()-onHiddenChanged-${hidden}")
                if (!hidden) {
                    arrayList.clear()
                    if (arrayList.size==0){
                        // postValue delivers later on the main thread, reaching the observer
                        // registered in init, which reloads the apps.
                        LiveDataBus.get().with("Multiple").postValue("Multiplepps");
                    }
                }
        }


    }
    /**
     * Marks every loaded app whose name is in the saved set as selected and copies those names
     * into mSelectedApps, so later toggles save them too, then queues message 0 to refresh the
     * adapter.
     */
    fun selectApp() {
        selectAppSet = PreferenceUtils.getSet("app_launcher_package")
        if (!selectAppSet.isNullOrEmpty()) {
            // Each saved name is compared with every loaded app, so apps sharing a saved name are
            // all marked.
            for (s in selectAppSet!!) {
                for (appInfo in arrayList) {
                    if (appInfo.appName == s) {
                        mSelectedApps?.add(appInfo.appName)
                        appInfo.setIcselect(true);
                    }
                }
            }
        }
            val msg: Message = mHandler.obtainMessage()
            msg.what = 0
            // A time of 0 is already past, so the message is handled as soon as the handler's
            // looper reaches it, where the adapter is refreshed.
            mHandler.sendMessageAtTime(msg, 0)

    }

}
