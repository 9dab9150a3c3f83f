/*
 * A dialog that loads the stored media list from MediaDAOImpl, shows it as a three-column grid and
 * lets the user reorder it by dragging or delete an entry by tapping its image. initView builds
 * the list, appends an "add more" placeholder tile, and wires the adapter, drag listener and click
 * listeners to that one list. Both saveOrder and removeData read the same list: after each drag
 * ends the whole table is cleared and rewritten in list order, and a removal deletes by id before
 * the item leaves the list. Requests leaving the dialog are posted as string messages on
 * LiveDataBus channels.
 */
package com.ralnefen.staros.fragment.fragmentdlog

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralnefen.staros.R
import com.ralnefen.staros.adapter.DragAndSwipeAdapter
import com.ralnefen.staros.bean.MediaInfo
import com.ralnefen.staros.db.MediaDAOImpl
import com.ralnefen.staros.utils.LiveDataBus

/**
 * desc   :video
 */
class SelectedMediaFrament(var mediaInfos: List<MediaInfo> = listOf()) : BaseDialogFramene() {
    var RelativeOverlap: RecyclerView? = null
    var cancael_button: TextView? = null

    private var daoImpl: MediaDAOImpl? = null
    /**
     * Holds the database rows plus the trailing ".add" placeholder, so its size is always one more
     * than the number of real entries while the placeholder is in it.
     */
    private var list: MutableList<MediaInfo>? = null
    var dragandswipeadapter: DragAndSwipeAdapter?=null

    override fun getLayoutId(): Int {

        return R.layout.selected_media_frament
    }

    override fun initView(rootView: View?,  savedInstanceState: Bundle?) {
        daoImpl = MediaDAOImpl(context)
        RelativeOverlap = rootView?.findViewById(R.id.RelativeOverlap)
        cancael_button = rootView?.findViewById(R.id.cancael_button)
        // Grid with three items per row.
        RelativeOverlap?.layoutManager = GridLayoutManager(context, 3)

        list = daoImpl?.findAll()
        // A placeholder entry of type ".add" is appended last as the "add more" tile. A drag can
        // move it, so it is told by its type, not by its position.
        list?.add(
            MediaInfo(
                "",
                activity?.resources?.getString(R.string.add_more),
                "",
                "",
                ".add"
            )
        )
         // The adapter receives this list, and saveOrder persists whatever order this list has
         // when a drag ends.
         dragandswipeadapter = DragAndSwipeAdapter(list)
        RelativeOverlap?.adapter = dragandswipeadapter
        //开启拖拽，默认关闭
        dragandswipeadapter?.draggableModule?.isSwipeEnabled = false
        dragandswipeadapter?.draggableModule?.isDragEnabled = true
        dragandswipeadapter?.draggableModule?.setOnItemDragListener(listener)
        cancael_button?.setOnClickListener{
            // Subtracting one leaves out the placeholder: with size 3 there are two real items, so
            // the dialog only animates closed; with size 1, only the placeholder is left, so
            // "confirm_button" is posted first. The list was assigned above, before any click can
            // arrive.
            if(list?.size!!-1 > 0){
                if (rootView != null) {
                    println("-MediaplayerNextFrament-->${list?.size}")
                    startDownAnimation(rootView)
                }
            }else{
                println("-SelectedMediaFrament-->MediaplayerNextFrament${list?.size}")
                LiveDataBus.get().with("MediaplayerNextFrament").postValue("confirm_button")
                if (rootView != null) {
                    startDownAnimation(rootView)
                }
            }

        }

        // The position from the click indexes list directly.
        dragandswipeadapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.imageView ->
                    removeData(position)
                R.id.date_imag ->{
                    // Only the "add more" tile reacts here: it closes the dialog and posts the
                    // request to pick more media.
                    if(list?.get(position)?.type?.contains(".add") == true) {

                        dismiss()
                        android.util.Log.e("MediaplayerNextFrament", "-SelectedMediaFrament-->dragandswipeadapter?setOnItemChildClickListener")
                        LiveDataBus.get()
                            .with("SelectedMediaFrament")
                            .postValue("setOnItemChildClickListener_MediaplayerNextFrament")
                    }
                }

            }
        }

    }


    /**
     * Positions recorded at drag start and drag end.
     */
    var startpos = 0
    var endpos = 0
    var listener: OnItemDragListener = object : OnItemDragListener {
        override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {

            android.util.Log.d("OnItemDragListener", "onItemDragStart start${list?.size}" +
                    "pos${pos}")
            // Starting a drag on the "add more" tile closes the dialog and asks for more media
            // instead of moving it.
            if (list?.get(pos)?.type?.contains(".add") == true) {
                dismiss()
                LiveDataBus.get()
                    .with("SelectedMediaFrament")
                    .postValue("OnItemDragListener_MediaplayerNextFrament")
            } else {
                // 获取开始拖动的item背景色--灰色
                val startColor = resources.getColor(R.color.grey_line)
                // 变化到最终的颜色--灰色
                val endColor = resources.getColor(R.color.grey_line)
                // 得到开始拖动的item
                val holder = viewHolder as BaseViewHolder
                // ValueAnimator.ofArgb needs API 21; below that the background is left unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val v = ValueAnimator.ofArgb(startColor, endColor)
                    v.addUpdateListener { animation -> //根据事件的进度来设置不同的颜色渐变
                        holder.itemView.setBackgroundColor(
                            animation.animatedValue as Int
                        )
                    }
                    v.duration = 300
                    v.start()
                }
                // Recorded only for real items, since the placeholder branch closes the dialog.
                startpos = pos
            }
        }

        override fun onItemDragMoving(
            source: RecyclerView.ViewHolder,
            from: Int,
            target: RecyclerView.ViewHolder,
            to: Int
        ) {
            Log.d("OnItemDragListener", "onItemDragMoving start${list?.size}")
        }

        override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int){
            Log.d("OnItemDragListener", "onItemDragEnd start${list?.size}${pos}")
            // 停止拖动时item的背景色变化--浅灰到黑色的渐变过程
            val holder = viewHolder as BaseViewHolder
            // Any exception from the animation, saveOrder or the refresh is caught here and
            // dropped.
            try {
                // Fades from a light grey to black over 300 ms.
                val startColor = Color.rgb(245,245,245)
                // 变化到最终的颜色--黑色
                val endColor = resources.getColor(R.color.black)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val v = ValueAnimator.ofArgb(startColor, endColor)
                    v.addUpdateListener { animation ->
                        //根据事件的进度来设置不同的颜色渐变
                        holder.itemView.setBackgroundColor(
                            animation.animatedValue as Int
                        )
                    }
                    v.duration = 300
                    v.start()
                }
                endpos = pos
                // Saves first, then redraws every row so no item keeps the drag highlight.
                saveOrder()
                dragandswipeadapter?.notifyDataSetChanged()
            }catch (e: java.lang.Exception){

            }
        }
    }

    @SuppressLint("RestrictedApi",
        "NotifyDataSetChanged"
    )
    /**
     * Rewrites the table as a whole: clear, then add each non-placeholder item in list order. For
     * example, the list [B, A, add] is stored as B then A.
     */
    fun saveOrder(){
        //更新数据库排序
        daoImpl?.clear()
        list?.let {
            for(data in list!!){
                if(!data.type.contains(".add")) {
                    daoImpl!!.add(data)
                }
            }
        }
    }
    @SuppressLint(
        "RestrictedApi",
        "NotifyDataSetChanged"
    )
    /**
     * The id is read before removeAt, while position still points at the tapped item; in the other
     * order it would name the next one.
     */
    fun removeData(position: Int) {
        daoImpl?.deleteWithId(list?.get(position)?.id)
        list?.removeAt(position)
        dragandswipeadapter?.notifyDataSetChanged()
    }




    companion object {
        /**
         * Passes mediaInfos straight to the constructor.
         */
        fun newInstance(mediaInfos: List<MediaInfo>): SelectedMediaFrament {
            return SelectedMediaFrament(mediaInfos)
        }
    }
}
