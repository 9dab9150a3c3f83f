/*
 * Shows the apps installed on the device and lets the user mark one of them, saving its package
 * name under the preference key "open_app_package_name". Loading runs in a loop. onHiddenChanged
 * empties the list and, when the fragment is shown, posts "AppFramen" on LiveDataBus. The observer
 * set up in init reads the installed apps in a coroutine, refills arrayList on mHandler's thread
 * and calls setAppMode. setAppMode marks the saved package and sends message 0, and the handler
 * then gives arrayList to the adapter. arrayList and lastClickTime are shared by all of these
 * steps. init needs recy_app and viewLifecycleOwner, so it runs from initView once the view
 * exists.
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

class AppModeNextFramen : BaseFragment() {
    var baseRecyclerViewAdapter: BaseRecyclerAdapter<AppInfo>? = null
    var recy_app: RecyclerView? = null
    var selectAppSet: Set<String>? = null
    private var arrayList = arrayListOf<AppInfo>()
    private var lastClickTime: Long = 0L
    val MIN_CLICK_DELAY_TIME = 1000//m秒//防抖时间，1000毫秒以内的获取无效
    protected override fun getLayoutId(): Int {
        return R.layout.app_mode_next_framen
    }
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        recy_app = view?.findViewById(R.id.recy_app)
        init()
    }
    /**
     * Only message what 0 does anything here, and every other what value falls through the when
     * without effect.
     */
    var mHandler: Handler =object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    Log.e("AppModeNeamen--","onHiddenChanged()-Handler-"+arrayList.size)
                    if (baseRecyclerViewAdapter!= null ){
                        baseRecyclerViewAdapter?.clear()
                        // setNewData only runs when clear() has left the adapter with no items, so
                        // the list is swapped in only after a successful reset.
                        if (baseRecyclerViewAdapter?.itemCount == 0) {
                            baseRecyclerViewAdapter?.setNewData(arrayList)
                        }
                    }
                }
            }
        }
    }
    fun init() {
        Log.e("AppModeNeamen--","init()()-LiveDataBus-"+arrayList.size)
        baseRecyclerViewAdapter = object : BaseRecyclerAdapter<AppInfo>(context, null, R.layout.app_item) {
            override fun convert(
                holder: BaseRecyclerHolder?,
                data: AppInfo,
                position: Int,
                isScrolling: Boolean,
                selectedPosition: Int
            ) {
                val app_iocn = holder?.getView<ImageView>(R.id.app_iocn)
                val app_name = holder?.getView<TextView>(R.id.app_name)
                var app_version = holder?.getView<TextView>(R.id.app_version)
                val viwe_clic = holder?.getView<ImageView>(R.id.viwe_clic)
                // icselect is nullable, and the !! throws for an AppInfo whose flag was never set.
                if (data.icselect!!) {
                    viwe_clic?.visibility = View.VISIBLE
                } else {
                    viwe_clic?.visibility = View.GONE
                }

                app_iocn?.setImageDrawable(data.drawable)
                app_name?.text = data.appName
                app_version?.text = data.verName

            }

        }
        recy_app?.adapter = baseRecyclerViewAdapter
        baseRecyclerViewAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<AppInfo> {
            override fun onItemClick(baseRecyclerHolder: BaseRecyclerHolder?, appInfo: AppInfo?, position: Int) {
                // Tapping the marked app clears every mark and saves an empty package name.
                // Tapping any other app clears all marks and replaces the entry at position with a
                // new AppInfo that has the same fields and true. This relies on the adapter's
                // position indexing arrayList.
                if (appInfo!!.icselect!!) {
                    clearSelection()
                    PreferenceUtils.putString("open_app_package_name","")
                } else {
                    clearSelection()
                    arrayList.set(position,AppInfo(appInfo!!.appName,appInfo!!.drawable,appInfo!!.packageName,appInfo!!.verName,true))
                    PreferenceUtils.putString("open_app_package_name",arrayList.get(position).packageName)
                }
                baseRecyclerViewAdapter?.setNewData(arrayList)
                baseRecyclerViewAdapter?.notifyDataSetChanged()
            }
        })
/*
   * 观察者添加数据集
*/
        LiveDataBus.get().with("AppFramen", String::class.java).observe(viewLifecycleOwner, object : Observer<String>{
            override fun onChanged(t: String?) {
                // uptimeMillis is monotonic, so changes to the wall clock cannot shrink or grow
                // the window.
                val currentTime = SystemClock.uptimeMillis()
                // Events arriving within MIN_CLICK_DELAY_TIME (1000 ms) of the previous one are
                // dropped while the list still holds apps.
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME || arrayList.isEmpty()) {
                    Log.e("AppFramen", "-------LiveDataBus---AppFramen-" + currentTime);
                    // Only the payload "AppFramen" starts a load, and other strings on this
                    // channel only move lastClickTime.
                    if (t=="AppFramen"){
                        // The installed-app list is read in a coroutine and handed to the list on
                        // mHandler's thread, where setAppMode also runs.
                        GlobalScope.launch {
                            val apps = DataInitialization.getSystemInstallApp(MyApplication.getContext())
                            mHandler.post {
                            // The list is cleared before addAll so that overlapping loads each
                            // leave one copy of the apps rather than appending.
                            arrayList.clear()
                            if (arrayList.isEmpty()==true) {
                                arrayList.addAll(apps)
                                if (arrayList != null) {
                                    setAppMode()
                                }
                            }
                            }
                        }
                    }
                }
                // This is updated even when the event was ignored, so each post restarts the
                // window.
                lastClickTime = currentTime;
                // lastClickTime was just set to currentTime, so this difference always logs as 0.
                Log.e("AppFramen", "-------LiveDataBus---AppFramen- -currentTime - lastClickTime-" + (currentTime - lastClickTime));
                Log.e("AppFramen", "-------LiveDataBus---AppFramen--lastClickTime-" + lastClickTime);
            }
        })
    }
    override fun onDestroyView() {
        super.onDestroyView()
        Log.e("AppFramen","-------LiveDataBus---AppFramen----onDestroyView()-")
    }

    //每次这个会调用fragment显示或隐藏的时候会调用该方法
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The list is emptied on both hide and show. Only showing posts the reload event, and that
        // event passes the debounce because the list is now empty.
        arrayList?.clear();
        baseRecyclerViewAdapter?.notifyDataSetChanged()
        if(arrayList.isEmpty()==true&&!hidden) {
            LiveDataBus.get().with("AppFramen").postValue("AppFramen")
        }
    }
    /***
     *  取消所有默认选项
     */
    fun clearSelection() {
        // Flags are reset in place on the existing objects, so entries shared with the adapter
        // change too.
        for (indexItem in 0 until  arrayList.size) {
            arrayList.get(indexItem).icselect=false
        }
    }
    //设置当前选择选项
    fun setAppMode(){
        // Each app whose package name equals the saved one is flagged, and all others keep the
        // flag they had. After a fresh load those flags come from getSystemInstallApp.
        var selectedPackage = PreferenceUtils.getString("open_app_package_name","")
        if (arrayList!=null){
            for (app in arrayList){
                if (app?.packageName.equals(selectedPackage)){
                    app.icselect=true
                }
            }
        }
        // The uptime 0 lies in the past, so the message runs as soon as the handler's looper
        // reaches it. That looper belongs to the thread that created the fragment, so the adapter
        // is refreshed there.
        mHandler.sendMessageAtTime(mHandler.obtainMessage().apply { what = 0 },0)
    }

}
