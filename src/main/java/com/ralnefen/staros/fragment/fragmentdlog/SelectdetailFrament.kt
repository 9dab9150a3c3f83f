/*
 * Shows the files or media found under a root path in a three-column grid, and records what the
 * user picks. An EventBus event carries the path. It starts either a name search or a load of
 * video and picture lists from DataInitialization. The search runs as directory tasks queued on
 * one background thread, and each match reaches the main thread through mHandler. Taps mark a
 * single file, or several media items numbered in pick order. A file confirm writes the chosen
 * path to preferences, and a "confirm_button" message on LiveDataBus stores the picked media
 * through MediaDAOImpl.
 */
package com.ralnefen.staros.fragment.fragmentdlog

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralnefen.staros.R
import com.ralnefen.staros.adapter.BaseRecyclerAdapter
import com.ralnefen.staros.adapter.BaseRecyclerHolder
import com.ralnefen.staros.bean.FileInfo
import com.ralnefen.staros.bean.MediaData
import com.ralnefen.staros.bean.MediaInfo
import com.ralnefen.staros.bean.PromoteOrderExent
import com.ralnefen.staros.db.MediaDAOImpl
import com.ralnefen.staros.fragment.BaseFragment
import com.ralnefen.staros.utils.DataInitialization
import com.ralnefen.staros.utils.LiveDataBus
import com.ralnefen.staros.utils.PreferenceUtils
import com.ralnefen.staros.widget.RTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.File
import java.util.Collections
import java.util.Comparator
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * fileTypes holds the name fragments to search for. identifier and typeKey are the preference keys
 * written on a file confirm, and identifier also names a LiveDataBus channel that is told to
 * dismiss.
 */
class SelectdetailFrament(var fileTypes: List<String> = listOf(), var fileMode: Boolean = false, var identifier: String = "",var typeKey: String = "") : BaseFragment() {
    /**
     * Files matched by the search, appended only by mHandler. Click handlers replace entries by
     * adapter position, so this list's order must match what the grid shows.
     */
    var arrayList: ArrayList<FileInfo> = ArrayList()
    var mediaInfoList: ArrayList<MediaInfo> = ArrayList()
    /**
     * Media rows from the last event, in display order until saveSelectedMedia sorts them by pick
     * number.
     */
    var mediaDataList: ArrayList<MediaData> = ArrayList()
    private var daoImpl: MediaDAOImpl? = null
    var deatail_Recyc: RecyclerView? = null
    private val mSupportMediaTypes: ArrayList<String> = object : ArrayList<String>() {
        init {
            add("mp4")
            add("mpeg")
            add("mpg")
            add("mov")
            add("mkv")
            add("rmvb")
        }
    }
    /**
     * True until a dismiss or onDestroyView. It is read by mHandler, by search before it queues a
     * directory, and before each entry the worker visits.
     */
    var searchEnabled: Boolean = true
    private val mSupportImageTypes: ArrayList<String> = object : ArrayList<String>() {
        init {
            add("jpg")
            add("png")
            add("jpeg")
            add("bmp")
        }
    }
    /**
     * One worker thread, so queued directory tasks run one after another, in the order search adds
     * them.
     */
    var singleThreadExecutor: ScheduledExecutorService = Executors.newScheduledThreadPool(1)
    var adapter: BaseRecyclerAdapter<FileInfo>? = null
    var mediaAdapter: BaseRecyclerAdapter<MediaData>? = null
    /**
     * Built with no Looper argument, so it handles messages on the thread that constructs the
     * fragment. Message 0 carries one FileInfo match.
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    // Refreshes are dropped once searchEnabled is false, so messages still queued
                    // after a dismiss leave the list alone.
                    if (searchEnabled) {
                        arrayList.add(msg.obj as FileInfo)
                        adapter!!.setNewData(arrayList)
                    }
                }
                1 -> {
                    val numdata = msg.obj
                }

            }
        }
    }
    /**
     * Number of picked items: 0 or 1 in file mode, and the highest pick number in use in media
     * mode.
     */
    var selectedCount: Int = 0
    var divider: View? = null
    var text_sing: TextView? = null
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        deatail_Recyc = view?.findViewById(R.id.deatail_Recyc)
        text_sing = view?.findViewById(R.id.text_sing)
        divider = view?.findViewById(R.id.view)
        // Unregistered in onDestroyView. Between the two calls, each PromoteOrderExent reloads the
        // grid.
        EventBus.getDefault().register(this)
        daoImpl = MediaDAOImpl(context)
        // fileMode selects the file-pick mode that has a confirm button. Without it, the button and
        // its divider are hidden.
        if (!fileMode) {
            text_sing?.setVisibility(View.GONE)
            divider?.setVisibility(View.GONE)
        }
        // Must run after deatail_Recyc is found, because it sets the grid layout manager on that
        // view.
        setBaseRecyclerAdapter()
        if (fileMode) text_sing?.setText(resources.getString(R.string.confirm))
        text_sing?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (fileMode) {
                    confirmFileSelection()
                    Log.e("ShareConstance", identifier)
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Owned by this page, so it goes with the picker: an earlier picker's page would add its
        // old picks again at the next confirm (items deleted since would come back).
        LiveDataBus.get().with("SelectdetailFrament", String::class.java).removeObservers(this)
        // On "dismissDialog", shutdownNow also interrupts the running directory task and drops the
        // tasks still queued.
        LiveDataBus.get().with("SelectdetailFrament", String::class.java).observe(this, Observer {
            Log.e("getPictureFile", "htm--SelectdetailFrament->" + it)
            when (it) {
                "confirm_button" -> {
                    saveSelectedMedia()
                }
                "dismissDialog" -> {
                    searchEnabled = false
                    singleThreadExecutor.shutdownNow()
                }
            }
        })
    }

    @Subscribe
    fun onEventMainThread(event: PromoteOrderExent) {
        // The message is either the "dismissDialog" signal or the root directory to load.
        val rootPath = event.message
        if (rootPath == "dismissDialog") {
            Log.e("getPictureFile", "it---" + rootPath)
            // Only stops the search. Unlike the LiveDataBus dismiss, the executor keeps running.
            searchEnabled = false
        } else {
            arrayList.clear()
            for (item in fileTypes) {
                // In file mode every type is searched. Otherwise a type containing "htm" is
                // searched, and the first other type loads the media lists and ends the loop.
                if (fileMode || item.contains("htm")) {
                    val results: ArrayList<FileInfo> = ArrayList()
                    searchEnabled = true
                    adapter!!.clear()
                    arrayList.clear()
                    // Returns right after queuing the top directory, so setData below gets the
                    // list before any match arrives. Matches come in later through mHandler.
                    search(File(rootPath), item, results)
                    adapter!!.setData(arrayList)

                } else {
                    mediaDataList.clear()
                    // Videos come first, then pictures, both from under rootPath.
                    mediaDataList.addAll(DataInitialization.getVideoFile(context, rootPath))
                    mediaDataList.addAll(DataInitialization.getPictureFile(context, rootPath))
                    mediaAdapter!!.setNewData(mediaDataList)
                    deatail_Recyc?.setAdapter(mediaAdapter)
                    break
                }
            }
            // The file adapter goes in after the loop unless the loop showed the media lists.
            if (deatail_Recyc?.adapter !== mediaAdapter) deatail_Recyc?.setAdapter(adapter)
        }

    }

    fun setBaseRecyclerAdapter() {
        adapter = object : BaseRecyclerAdapter<FileInfo>(context, null, R.layout.selectdeatail_item) {
            override fun convert(holder: BaseRecyclerHolder?, data: FileInfo?, position: Int, isScrolling: Boolean, selectedPosition: Int) {
                val text_rsems: TextView? = holder?.getView(R.id.text_rsems)
                val date_imag: ImageView? = holder?.getView(R.id.date_imag)
                val badgeView: RTextView? = holder?.getView(R.id.badge_view)
                val imageView: ImageView? = holder?.getView(R.id.imageView)
                imageView?.visibility = View.GONE
                if (data?.icselect == true) {
                    badgeView?.visibility = View.VISIBLE
                    // The badge shows the pick number kept in quantity.
                    badgeView!!.text = "" + data!!.quantity
                    badgeView.setBackgroundColorNormal(Color.parseColor("#0095FF"))
                } else badgeView?.visibility = View.GONE
                // Checked in this order: "index.html" gets the html icon, "clip.mp4" the video
                // icon, and any name containing "png" the image icon, even one that also contains
                // ".mp4".
                if ((data?.name).toString().contains("png")) date_imag?.setImageResource(R.mipmap.image_iconxxxhdpi) else if ((data?.name).toString().contains(".mp4")) {
                    date_imag?.setImageResource(R.mipmap.video_iconxxxhdpi)
                } else date_imag?.setImageResource(R.mipmap.html_iconxxxhdpi)
                text_rsems?.text = data?.name
            }
        }

        mediaAdapter = object : BaseRecyclerAdapter<MediaData>(context, null, R.layout.selectdeatail_item) {
            override fun convert(holder: BaseRecyclerHolder?, data: MediaData?, position: Int, isScrolling: Boolean, selectedPosition: Int) {
                val text_rsems: TextView? = holder?.getView(R.id.text_rsems)
                val date_imag: ImageView? = holder?.getView(R.id.date_imag)
                val badgeView: RTextView? = holder?.getView(R.id.badge_view)
                val imageView: ImageView? = holder?.getView(R.id.imageView)
                imageView?.setVisibility(View.GONE)
                Log.e("MedidAdapter", "----" + data?.type)
                if (data?.icselect == true) {
                    badgeView?.visibility = View.VISIBLE
                    badgeView!!.text = "" + data!!.quantity
                    badgeView.setBackgroundColorNormal(Color.parseColor("#0095FF"))
                } else badgeView?.visibility = View.GONE
                if (data != null) {
                    date_imag?.setImageResource(data.iv)
                }
                text_rsems?.text = data?.tv
            }

        }
        // Three items per row, shared by both adapters because they use the same RecyclerView.
        deatail_Recyc?.setLayoutManager(GridLayoutManager(context, 3))
        adapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<FileInfo> {
            override fun onItemClick(holder: BaseRecyclerHolder?, info: FileInfo, i: Int) {
                Log.e("setOnItemClickListener", "---" + i + info.name + info.Path)
                // File selection is single choice. clearFileSelection clears every badge, and a
                // new pick is stored with quantity 1.
                if (info.icselect) {
                    clearFileSelection()
                    // Undoing the single pick takes selectedCount from 1 to 0.
                    selectedCount--
                } else {
                    clearFileSelection()
                    selectedCount = 1
                    // Example: tapping b after a. clearFileSelection unmarks a, selectedCount
                    // becomes 1, and b is stored again marked, with quantity 1.
                    arrayList.set(i, FileInfo(info.name, info.Path, true, info.duration, info.type, selectedCount))
                }
                adapter?.setNewData(arrayList)
                adapter?.notifyDataSetChanged()

            }
        })
        mediaAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<MediaData> {
            override fun onItemClick(holder: BaseRecyclerHolder?, data: MediaData, i: Int) {
                if (data.icselect) {
                    // deselectMedia then renumbers the later picks, so the numbers stay 1 to
                    // selectedCount with no gap.
                    selectedCount--
                    deselectMedia(i)
                } else {
                    // selectedCount counts the selected media items, so a new pick gets the next
                    // order number.
                    selectedCount++
                    mediaDataList.set(i, MediaData(data.tv, data.path, data.iv, data.type, true, selectedCount))
                }
                // Tells the "SelectHTMLDialogFrament" channel whether anything is picked:
                // "cancael" at zero, "confirm" otherwise.
                if (selectedCount == 0) LiveDataBus.get().with("SelectHTMLDialogFrament").postValue("cancael") else LiveDataBus.get().with("SelectHTMLDialogFrament").postValue("confirm")
                mediaAdapter?.setNewData(mediaDataList)
                mediaAdapter?.notifyDataSetChanged()
            }

        })
    }

    /**
     * Unmarks every file in place. The caller sets the new pick afterwards.
     */
    fun clearFileSelection() {
        for (i in 0 until arrayList.size) {
            arrayList[i].setIcselect(false);
            arrayList[i].setQuantity(0);
        }
    }

    /**
     * Example with picks A=1, B=2, C=3 and B tapped: B is unmarked but keeps quantity 2, since 2
     * is not greater than 2, and C drops from 3 to 2. Any row whose quantity exceeds the removed
     * number is lowered, marked or not.
     */
    fun deselectMedia(position: Int) {
        val removedOrder: Int = mediaDataList.get(position).quantity
        for (i in 0 until mediaDataList.size) {
            if (i == position) {
                mediaDataList.get(i).setIcselect(false)
            }
            val order: Int = mediaDataList.get(i).quantity
            if (order > removedOrder) mediaDataList.get(i).setQuantity(mediaDataList.get(i).quantity - 1)
        }
    }

    /**
     * clearFileSelection keeps at most one file marked, so at most one path is written under
     * identifier.
     */
    fun confirmFileSelection() {
        Log.e("getConFirmData","identifier")
        for (item in arrayList) {
            if (item.getIcselect() == true) {
                Log.e("getConFirmData", identifier + item.Path)
                PreferenceUtils.putString(identifier, item.Path)
                PreferenceUtils.putBoolean(typeKey,false);
            }
        }
        // This fragment's own observer in onStart matches neither of its cases for "dismiss". The
        // second post goes to the channel named by identifier.
        LiveDataBus.get().with("SelectdetailFrament").postValue("dismiss")
        LiveDataBus.get().with(identifier).postValue("dismiss")
    }
    fun saveSelectedMedia(){
        mediaInfoList.clear()
        // Sorts mediaDataList in place by quantity, ascending, so the picked items are stored in
        // the order they were picked.
        Collections.sort(mediaDataList, object : Comparator<MediaData?> {
            override fun compare(o1: MediaData?, o2: MediaData?): Int {
                return o1!!.quantity - o2!!.quantity
            }
        })
        for (item in mediaDataList){
            if (item.getIcselect() == true) {
                val pathInfo = MediaInfo()
                val pictureDuration = PreferenceUtils.getLong(
                    "play_media_pictures_duration", 3
                )
                // A fresh id: one taken from the row count would repeat after a delete, and a
                // delete by id would then remove both rows.
                pathInfo.setId(UUID.randomUUID().toString())
                pathInfo.setName(item.tv)
                pathInfo.setPath(item.path)
                pathInfo.setType(item.type)
                // Types containing "video" get no duration. Pictures get the preference value as
                // text, "3" when it was never set.
                if (item.type.contains("video")) pathInfo.setDuration(null) else pathInfo.setDuration(
                    "" + pictureDuration
                )
                // A path already in the database is skipped, so confirming twice stores each item
                // once.
                if (!daoImpl!!.isExist(item.path)) daoImpl!!.add(pathInfo)
            }
        }


    }

    // Walks the directory tree on the executor and adds every file whose name contains key
    @Synchronized
    fun search(dir: File, key: String?, results: ArrayList<FileInfo>) {
        try {
            var index = 0
            // Any exception in listing or queuing, including execute being refused after
            // shutdownNow, is caught below and ends the call quietly.
            val dirFiles = dir.listFiles()
            // An empty directory queues nothing.
            if (dirFiles.size == 0) return
            if (searchEnabled) {
                // Each directory becomes its own task, and its subdirectories are queued behind
                // it, so the tree is walked level by level. For a/b/c, the task for a queues b,
                // and b's task queues c.
                singleThreadExecutor.execute(object : Runnable {
                    override fun run() {
                        for (dirFile in dirFiles) {
                            if (!searchEnabled) break
                            if (!dirFile.isDirectory && searchEnabled) {
                                // index advances in step with the loop, so dirFiles[index] is
                                // always the same entry as dirFile.
                                if (dirFiles[index].name.indexOf(key!!, 0) > -1) {
                                    val fileinfo: FileInfo = FileInfo()
                                    fileinfo.name = dirFiles[index].name
                                    fileinfo.Path = dirFiles[index].getPath()
                                    fileinfo.type = key
                                    fileinfo.duration = "5"
                                    fileinfo.quantity = 0
                                    val message = mHandler.obtainMessage()
                                    message.what = 0
                                    message.obj = fileinfo
                                    // Every match posts message 0 in order, and the handler adds it
                                    // to arrayList on the main thread and hands the whole list to
                                    // the adapter again.
                                    mHandler.sendMessage(message)
                                }
                            } else {
                                // Runs on the worker thread and only queues the subdirectory. It
                                // does not walk it now, and @Synchronized covers only the listing
                                // and the queuing.
                                search(dirFiles[index], key, results)
                            }
                            index++
                        }
                    }

                })
            }

        } catch (e: Exception) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the register call in initView, so no events reach a fragment whose views are
        // gone.
        EventBus.getDefault().unregister(this)
        searchEnabled = false
        // Stops the search, so mHandler ignores any matches still in the queue.
        singleThreadExecutor.shutdownNow()
    }
    override fun getLayoutId(): Int {
        return R.layout.select_detail_frament
    }
}
