/*
 * Collects the device's storage volumes and lists them so the user can pick one. initView attaches
 * an adapter whose rows choose an SD or USB icon from each item's label and show its status text,
 * then calls setData to fill the list. Below API 24 setData probes the primary external storage
 * and two fixed mount paths; from API 24 on it asks StorageManager for every volume. A click posts
 * the item's status to the LiveDataBus channel "SelectHTMLDialogFrament" and, as a
 * PromoteOrderExent, to EventBus.
 */
package com.ralnefen.staros.fragment.fragmentdlog

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.os.storage.StorageManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenravio.systemtest.config.bean.GridItem
import com.ralnefen.staros.R
import com.ralnefen.staros.adapter.BaseRecyclerAdapter
import com.ralnefen.staros.adapter.BaseRecyclerHolder
import com.ralnefen.staros.bean.PromoteOrderExent
import com.ralnefen.staros.fragment.BaseFragment
import com.ralnefen.staros.utils.DataInitialization
import com.ralnefen.staros.utils.LiveDataBus

import org.greenrobot.eventbus.EventBus

import java.io.File
import java.lang.reflect.InvocationTargetException

class SelectdirectoryFramnt : BaseFragment() {
    var durectiry_Recul: RecyclerView? = null
    var adapter: BaseRecyclerAdapter<String>? = null
    var storageManager: StorageManager? = null
    lateinit var listGridItem: MutableList<GridItem>
    var volumeAdapter: BaseRecyclerAdapter<GridItem>? = null
    override fun getLayoutId(): Int {
        return R.layout.select_directory_framnt
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        durectiry_Recul = view?.findViewById(R.id.durectiry_Recul)
        // setData dereferences storageManager with !! on API 24 and above, so it has to be set
        // here before setData runs.
        storageManager = activity?.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        adapter?.setNewData(DataInitialization.getStoragePath(context))
        // The adapter starts with null data and the deatail_item row layout. Its rows only appear
        // once setData hands it listGridItem.
        volumeAdapter=object :BaseRecyclerAdapter<GridItem>(activity,null,R.layout.deatail_item){
            override fun convert(
                helper: BaseRecyclerHolder?,
                item: GridItem?,
                position: Int,
                isScrolling: Boolean,
                selectedPosition: Int
            ) {
                val pathText=if (helper != null) helper.getView(R.id.text_name) as TextView? else null
                val icon = if (helper != null) helper.getView(R.id.date_imag) as ImageView? else null
                helper?.getView<View>(R.id.right_icon_rela)
                val label=item?.label

                // The "SD" test is a case-sensitive substring match. A label "SD" gets the SD-card
                // icon, while "USB", any other label, a null label or a null item all get the USB
                // icon.
                if (item != null && label!=null && label.contains("SD") ) {
                    icon?.setImageResource(R.mipmap.sdstorage_iconxxxhdpi)

                } else {
                    icon?.setImageResource(R.mipmap.usb_iconxxxhdpi)
                }
                // When item is null the text is set to null, so a recycled row does not keep its
                // old text.
                pathText?.text= item?.status
            }

        }

        durectiry_Recul?.adapter=volumeAdapter
        // Called after the adapter is attached, so setNewData goes to the adapter the RecyclerView
        // already shows.
        setData()
        // The same status value goes to both buses, LiveDataBus first and EventBus second, so
        // listeners on either one receive the selection.
        volumeAdapter?.setOnItemClickListener { v, item, position ->
            LiveDataBus.get()
                .with("SelectHTMLDialogFrament")
                .postValue(item.status);
            EventBus.getDefault().post(PromoteOrderExent(item.status))


        }
    }

    /**
     * Rebuilds the volume list and replaces the adapter's data with it.
     */
    fun setData() {

        // A fresh list on each call, so calling setData again does not duplicate entries.
        listGridItem = java.util.ArrayList()

        // Below API 24, volumes come from fixed mount paths instead of StorageManager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            var path: String? = null
            path = Environment.getExternalStorageDirectory().toString()
            // The primary external storage is always added, with fixed numbers of 100 instead of
            // values measured by StatFs.
            listGridItem.add(
                GridItem(
                    "SD",
                    path,
                    true,
                    true,
                    java.lang.Long.valueOf(100),
                    java.lang.Long.valueOf(100)
                )
            )
            try {
                path = "/mnt/external_sd"
                // listFiles returns null for a missing or unreadable path. Assigning that to the
                // non-null Array throws, the catch below swallows it, and no external_sd entry is
                // added.
                val file: Array<File> = File(path).listFiles()
                // An empty directory counts as not mounted, so nothing is added for it.
                if (file.isNotEmpty()) {
                    val statFs = StatFs(path)
                    listGridItem.add(
                        GridItem(
                            "SD",
                            path,
                            true,
                            true,
                            java.lang.Long.valueOf(statFs.freeBlocksLong),
                            java.lang.Long.valueOf(statFs.totalBytes)
                        )
                    )
                }
            } catch (e: java.lang.Exception) {
                   }
            try {
                path = "/mnt/usb_storage"
                val files: Array<File> = File(path).listFiles()
                if (files.isNotEmpty()) {
                    // The first entry's name picks the layout. Take
                    // /mnt/usb_storage/USB_DISK0/udisk0: each sub-entry such as udisk0 becomes its
                    // own USB item. Otherwise the whole /mnt/usb_storage is one item.
                    val name: String = files[0].name
                    if (name.contains("USB_DISK")) {
                        var statFs:StatFs
                        for (file in files) {
                            // A child that is not a directory makes listFiles return null, and the
                            // throw ends the scan. Items added before that point stay in the list.
                            val subFiles: Array<File> = file.listFiles()
                            for (file2 in subFiles) {
                                statFs = StatFs(file2.path)
                                listGridItem.add(
                                    GridItem(
                                        "USB",
                                        file2.path,
                                        true,
                                        true,
                                        java.lang.Long.valueOf(statFs.freeBlocksLong),
                                        java.lang.Long.valueOf(statFs.totalBytes)
                                    )
                                )
                            }

                        }

                    } else {
                        val statFs = StatFs(path)
                        listGridItem.add(
                            GridItem(
                                "USB",
                                path,
                                true,
                                true,
                                java.lang.Long.valueOf(statFs.freeBlocksLong),
                                java.lang.Long.valueOf(statFs.totalBytes)
                            )
                        )
                    }
                }
            } catch (e: java.lang.Exception) {

                    }
        } else {
            // Android版本7及以上的
            val volumes = storageManager!!.storageVolumes
            // Each volume that reflection and StatFs can read becomes one item. The item takes its
            // description, emulated flag and removable flag from the volume, and its free and
            // total values from StatFs.
            for (volume in volumes) {
                val status = volume.getDescription(activity)
                val sta = volume.state
                val isEmulate = volume.isEmulated
                val isRemove = volume.isRemovable
                // 通过反射去获取隐藏的getPath方法
                try {
                    // getPath is hidden from the public StorageVolume API, so it is reached by
                    // reflection. A reflection failure, or a path StatFs cannot read, only logs
                    // and skips this volume, and the loop goes on.
                    val storageClass = Class.forName("android.os.storage.StorageVolume")
                    val getPath = storageClass.getMethod("getPath")
                    getPath.setAccessible(true)
                    val path = getPath.invoke(volume).toString()
                    val statFs = StatFs(path)
                    listGridItem.add(
                        GridItem(
                            status,
                            path,
                            isEmulate,
                            isRemove,
                            java.lang.Long.valueOf(statFs.freeBlocksLong),
                            java.lang.Long.valueOf(statFs.totalBytes)
                        )
                    )
                } catch (e: ClassNotFoundException) {
                    e.printStackTrace()
                } catch (e: NoSuchMethodException) {
                    e.printStackTrace()
                } catch (e: InvocationTargetException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
        }

        // The adapter gets the whole rebuilt list. If the list is empty, the adapter is simply
        // given no rows.
        volumeAdapter?.setNewData(listGridItem)
    }
}
