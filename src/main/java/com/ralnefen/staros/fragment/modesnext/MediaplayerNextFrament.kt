/*
 * Drives a media-player settings screen with four tappable labels: slide duration, media chooser,
 * SD-card autoplay and loop toggle, each backed by PreferenceUtils keys. All label recoloring goes
 * through mHandler. Its message code 0 reloads the saved media list and refreshes the labels, 1
 * highlights the SD-card option and 2 highlights the chooser. These codes are posted from clicks,
 * from onResume and from the confirm_button bus event. The chooser opens SelectedMediaFrament with
 * the current list or SelectHTMLDialogFrament with local paths, and LiveDataBus events can reopen
 * those dialogs later.
 */
package com.ralnefen.staros.fragment.modesnext

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.ralnefen.staros.R
import com.ralnefen.staros.bean.MediaInfo
import com.ralnefen.staros.db.MediaDAOImpl
import com.ralnefen.staros.fragment.BaseFragment
import com.ralnefen.staros.fragment.fragmentdlog.SelectHTMLDialogFrament
import com.ralnefen.staros.fragment.fragmentdlog.SelectedMediaFrament
import com.ralnefen.staros.utils.DataInitialization
import com.ralnefen.staros.utils.DensityUtil
import com.ralnefen.staros.utils.LiveDataBus
import com.ralnefen.staros.utils.PreferenceUtils
import com.ralnefen.staros.widget.PulldownView
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.interfaces.OnSelectListener

import java.util.ArrayList

class MediaplayerNextFrament : BaseFragment() {

    var HR_textview: TextView?=null
    var text_choose_media: TextView?=null
    var sd_card_autop: TextView?=null
    var looptext: TextView?=null
    /**
     * Empty icon array handed to asAttachList, so the duration list is shown without icons.
     */
    val noIcons: IntArray = intArrayOf()

    /**
     * Created in initView before the first code-0 message is sent; the code-0 branch casts its
     * findAll result to a non-null list, so it must be set by then.
     */
    private var daoImpl: MediaDAOImpl? = null
    /**
     * Gate for the SelectedMediaFrament bus observer: set when the chooser label is tapped and
     * cleared in onDestroyView, so bus events only open dialogs after the user has used the
     * chooser in the current view.
     */
    var chooserTapped:Boolean =false

    // true while looping is off, so the next tap turns it on.
    var loopOnClick= !PreferenceUtils.getBoolean("play_picture_auto", false)

    override fun getLayoutId(): Int {
        return R.layout.media_player_next_frament
    }

    /**
     * Replaced on every code-0 message and passed as-is to SelectedMediaFrament when the user
     * edits an existing selection.
     */
    private var mMediaInfoPlayContents: List<MediaInfo> = ArrayList()

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created the fragment, after the code that posted them returns.
     */
    public var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    // Any list from the DAO, even an empty one, replaces the old contents; the
                    // label text set below then records whether media has been chosen.
                    mMediaInfoPlayContents = daoImpl?.findAll() as List<MediaInfo>
                    val playPictureAuto =
                        PreferenceUtils.getBoolean("play_picture_auto", false)
                    val play_media_pictures =
                        PreferenceUtils.getLong("play_media_pictures_duration", 3)
                    if (playPictureAuto) {
                        context?.resources?.getColor(R.color.blue)?.let { looptext?.setTextColor(it) }
                    } else {
                        context?.resources?.getColor(R.color.grey_close)?.let { looptext?.setTextColor(it) }
                    }

                    // A non-empty list switches the chooser to the EDIT_SELECTION label in blue;
                    // an empty one shows choose_media in grey.
                    if (mMediaInfoPlayContents.isNotEmpty()) {
                        Log.e(
                            "mMediaInfoPlayContents",
                            "t" + mMediaInfoPlayContents.size
                        )
                        text_choose_media?.text = context?.resources?.getString(R.string.EDIT_SELECTION)
                        context?.resources?.getColor(R.color.blue)?.let { text_choose_media?.setTextColor(it) }
                    } else {
                        Log.e(
                            "mMediaInfoPlayContents",
                            "f" + mMediaInfoPlayContents.size
                        )
                        text_choose_media?.text = context?.resources?.getString(R.string.choose_media)
                        context?.resources?.getColor(R.color.grey_close)?.let { text_choose_media?.setTextColor(it) }
                    }
                    HR_textview?.text = play_media_pictures.toString()
                }
                // SD-card source selected: SD option blue, chooser grey regardless of its label.
                1 -> {
                    context?.resources?.getColor(
                        R.color.blue
                    )?.let { sd_card_autop?.setTextColor(it) }
                    context?.resources?.getColor(
                        R.color.grey_close
                    )?.let { text_choose_media?.setTextColor(it) }
                }
                // Chooser source selected: SD option goes grey, but the chooser only turns blue
                // when media exists, which is read back from its EDIT_SELECTION label.
                2 -> {
                    context?.resources?.getColor(
                        R.color.grey_close
                    )?.let { sd_card_autop?.setTextColor(it) }
                    if(text_choose_media?.text==context?.resources?.getString(R.string.EDIT_SELECTION)){
                        context?.resources?.getColor(
                            R.color.blue
                        )?.let { text_choose_media?.setTextColor(it) }
                    }else{
                        context?.resources?.getColor(
                            R.color.grey_close
                        )?.let { text_choose_media?.setTextColor(it) }
                    }

                }
            }
        }
    }

    private var lastClickTime: Long = 0

    /**
     * Milliseconds that must pass between two handled SelectedMediaFrament bus events.
     */
    val MIN_CLICK_DELAY_TIME = 1000

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        HR_textview = view?.findViewById<TextView>(R.id.HR_textview)
        text_choose_media = view?.findViewById<TextView>(R.id.text_choose_media)
        sd_card_autop = view?.findViewById<TextView>(R.id.sd_card_autop)
        looptext = view?.findViewById<TextView>(R.id.looptext)
        // Order matters: the DAO and the four views must exist before the code-0 message below is
        // handled.
        daoImpl = MediaDAOImpl(context)
        val message = mHandler.obtainMessage()
        message.what = 0
        mHandler.sendMessage(message)

        HR_textview?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showDurationPicker()
            }
        })

        text_choose_media?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                chooserTapped =true
                // Value 1 marks the chooser as the selected source; onResume maps it back to
                // message code 2.
                PreferenceUtils.putInt("media_play_select_item", 1)
                val message = mHandler.obtainMessage()
                message.what = 2
                mHandler.sendMessage(message)

                // The label text decides the dialog: EDIT_SELECTION shows the current list for
                // editing, anything else opens the path picker built from DataInitialization.
                if(text_choose_media?.text==context?.resources?.getString(R.string.EDIT_SELECTION)){
                    val frament = SelectedMediaFrament.newInstance(mMediaInfoPlayContents)
                    if (frament != null) {
                        frament.show(childFragmentManager, "_text_LOCAL_HTML")
                    }
                }else{
                    val mediaPlayPathTempLocal: MutableList<String> = DataInitialization.MediaplayerlData()
                    val frament = SelectHTMLDialogFrament.
                    newInstance(
                        mediaPlayPathTempLocal,
                        false,
                        "fullscreen_browser_bundle_local", "fullscreen_browser_type"
                    )
                    if (frament != null) {
                        frament.show(childFragmentManager, "confirm_button")
                    }
                }
            }

        })

        sd_card_autop?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Value 2 marks the SD-card option as the selected source; onResume maps it back
                // to message code 1.
                PreferenceUtils.putInt("media_play_select_item", 2)
                val message = mHandler.obtainMessage()
                message.what = 1
                mHandler.sendMessage(message)
            }

        })

        looptext?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Flips the stored play_picture_auto flag and the label color together, keeping
                // loopOnClick the inverse of the saved flag.
                if (loopOnClick) {
                    context?.resources?.getColor(
                        R.color.blue
                    )?.let { looptext?.setTextColor(it) }
                    PreferenceUtils.putBoolean("play_picture_auto", true)
                    loopOnClick = false
                }else{
                    PreferenceUtils.putBoolean("play_picture_auto", false)
                    context?.resources?.getColor(
                        R.color.grey_close
                    )?.let { looptext?.setTextColor(it) }
                    loopOnClick = true
                }
            }
        })

        // Tied to viewLifecycleOwner, so the observer is dropped with the view and added again by
        // the next initView.
        LiveDataBus.get().with("SelectedMediaFrament", String::class.java)
            .observe(viewLifecycleOwner, object :
                Observer<String> {
                override fun onChanged(msg: String?) {

                    val currentClickTime = SystemClock.uptimeMillis()

                    Log.e("MediaplayerNextFrament", "-SelectedMediaFrament-->"+ msg+"------"+(currentClickTime - lastClickTime)+chooserTapped)

                    // Both checks must pass. With events at uptime 10000, 10500 and 11300, the
                    // first is handled, the second is 500 ms after it and skipped, and the third
                    // is 800 ms after the second and also skipped, because lastClickTime moves on
                    // every event.
                    if ((currentClickTime - lastClickTime) > MIN_CLICK_DELAY_TIME && chooserTapped) {
                    when (msg) {

                        "SelectedMediaFrament" -> {

                                // isAdded avoids touching childFragmentManager once the fragment
                                // has left its activity.
                                if (isAdded) {
                                    val frament = SelectedMediaFrament.newInstance(
                                        mMediaInfoPlayContents
                                    )
                                    if (frament != null) {
                                        frament.show(
                                            childFragmentManager,
                                            "_text_LOCAL_HTML"
                                        )
                                    }
                            }

                            }
                            else -> {
                                if (isAdded) {
                                    val mediaPlayPathTempLocal: MutableList<String> =
                                        DataInitialization.MediaplayerlData()
                                    val frament =
                                        SelectHTMLDialogFrament.newInstance(
                                            mediaPlayPathTempLocal,
                                            false,
                                            "fullscreen_browser_bundle_local",
                                            "fullscreen_browser_type"
                                        )
                                    if (frament != null) {
                                        frament.show(
                                            childFragmentManager,
                                            "SelectedMediaFrament"
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // Updated even when the event was ignored, so the 1000 ms window is measured
                    // from the latest event, not the latest handled one.
                    lastClickTime = currentClickTime
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()

        // Removing this owner's observers first means repeated onResume calls leave exactly one
        // observer instead of stacking duplicates.
        LiveDataBus.get().with("MediaplayerNextFrament", String::class.java).removeObservers(this)
        LiveDataBus.get().with("MediaplayerNextFrament", String::class.java)
            .observe(this, object :
                Observer<String> {
                override fun onChanged(msg: String?) {
                    Log.e("MediaplayerNextFrament", "--MediaplayerNextFrament->"+ msg)
                    when (msg) {
                        "confirm_button" -> {
                                    val message = mHandler.obtainMessage()
                                    message.what = 0
                                    mHandler.sendMessage(message)
                        }
                    }
                }
            })

        // Restores the highlight for the last chosen source; the default -1 (nothing chosen yet)
        // matches no branch, so the labels keep the colors set by code 0.
        val selectedSource = PreferenceUtils.getInt("media_play_select_item", -1)
        when( selectedSource){
            1 -> {
                val message = mHandler.obtainMessage()
                message.what = 2
                mHandler.sendMessage(message)
            }
            2 -> {
                val message = mHandler.obtainMessage()
                message.what = 1
                mHandler.sendMessage(message)
            }
        }

    }


    /*
* 筛选控件
* */
    fun showDurationPicker(){
        // Opens a pull-down list anchored under the duration label, shifted 20 dp left, with
        // entries from spinner_time_sec.
        PulldownView.Builder(context)
            .hasShadowBg(false)
            .offsetX(DensityUtil.dip2px(context,-20f))
            .offsetY(DensityUtil.dip2px(context,-0f))
            .popupPosition(PopupPosition.Bottom)
            .atView(HR_textview)
            .asAttachList(resources.getStringArray(R.array.spinner_time_sec),
                noIcons,
                object : OnSelectListener {
                    override fun onSelect(i: Int, str: String?) {
                        HR_textview?.text=str
                        // Each entry of spinner_time_sec must be a whole-number string, because
                        // toLong throws NumberFormatException on anything else; the label is
                        // updated before the value is stored.
                        PreferenceUtils.putLong("play_media_pictures_duration",str!!.toLong())
                    }
                })
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Requires a fresh chooser tap in the next view before bus events can open dialogs again.
        chooserTapped =false
    }

}
