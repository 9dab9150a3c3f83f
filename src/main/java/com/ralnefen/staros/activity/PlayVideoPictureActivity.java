/*
 * Plays every stored media entry in an endless loop, full screen, one item at a time inside
 * mFrameLayout. onStart cancels any pending picture timer and restarts from the first entry.
 * playContentBaseType picks video or picture by file extension, and each item schedules its own
 * successor: a video through its completion listener, a picture through a delayed post on
 * mHandler. All items share one iterator, mMediaInfoPlayContentIterator, which is rewound after
 * the last item. onPause and onResume save and restore the video position.
 */
package com.ralnefen.staros.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnefen.staros.R;
import com.ralnefen.staros.bean.MediaInfo;
import com.ralnefen.staros.db.MediaDAOImpl;
import com.ralnefen.staros.utils.DialogUtil;
import com.ralnefen.staros.utils.FullScreenVideoViewUtil;
import com.ralnefen.staros.utils.PreferenceUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 视频播放界面（全屏）
 */
public class PlayVideoPictureActivity extends BaseActivity {

    private FrameLayout mFrameLayout;
    private FullScreenVideoViewUtil mPlayVideo;
    /**
     * -1 means no saved position; onPause stores milliseconds here, and onResume uses the value
     * and resets it.
     */
    private int positionWhenPaused = -1;
    /**
     * Shared by the completion listener and the delayed runnables; whichever of them runs next
     * either advances it or rewinds it.
     */
    private Iterator<MediaInfo> mMediaInfoPlayContentIterator;
    private MediaDAOImpl daoImpl;
    /**
     * Carries the delayed advances for pictures; clearing it cancels the pending step.
     */
    private Handler mHandler = new Handler();
    private ImageView mPlayImage;
    private List<MediaInfo> mMediaInfoPlayContents = new ArrayList<>();
    private View mFloatView;
    private WindowManager wm;
    private View mVideoPicture;
    /**
     * Extensions are matched exactly, in lower case, against the text after the last dot of the
     * path.
     */
    private List<String> mSupportMediaTypes = new ArrayList<String>() {{
        add("mp4");
        add("mpeg");
        add("mpg");
        add("mov");
        add("mkv");
        add("rmvb");
    }};
    private List<String> mSupportImageTypes = new ArrayList<String>() {{
        add("jpg");
        add("png");
        add("jpeg");
        add("bmp");
    }};
    private LinearLayout linear_status;

    /**
     * 去往PlayVideoPictureActivity
     *
     * @param context
     */
    public static void toStartActivity(Context context) {
        context.startActivity(new Intent(context, PlayVideoPictureActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏,全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.play_video_picture);
        // Views and the overlay are built once here, while playback restarts in every onStart.
        initView();
        initStatusNavigationBar();
    }

    public void initView() {
        linear_status = findViewById(R.id.linear_status);
        linear_status.setVisibility(View.GONE);
        daoImpl = new MediaDAOImpl(this);
        mFrameLayout = findViewById(R.id.ft);
        // The video and picture views are made once and swapped in and out of mFrameLayout, never
        // recreated for each item.
        mPlayVideo = new FullScreenVideoViewUtil(this);
        mPlayImage = new ImageView(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Drops any picture timer left from before, so a restart does not end up with two chains
        // advancing the same iterator.
        mHandler.removeCallbacksAndMessages(null);
        getPlayContent();
    }

    private void initStatusNavigationBar() {
        initFloatView();
    }

    private void getPlayContent() {
        mMediaInfoPlayContents = daoImpl.findAll();
        // With no stored entries nothing plays and the iterator stays unset.
        if (mMediaInfoPlayContents.size() > 0) {
            mMediaInfoPlayContentIterator = mMediaInfoPlayContents.iterator();
            if (mMediaInfoPlayContentIterator.hasNext()) {
                MediaInfo mediaInfo = mMediaInfoPlayContentIterator.next();
                playContentBaseType(mediaInfo);
            }
        }
    }

    public void playContentBaseType(MediaInfo mediaInfo) {
        // Example: "/data/clips/a.mp4" gives "mp4". A path with no dot yields the whole path,
        // because lastIndexOf returns -1. An extension in neither list, including an upper-case
        // "MP4", plays nothing and schedules no successor, so playback stops at that item.
        String type = mediaInfo.path.substring(mediaInfo.path.lastIndexOf(".") + 1);
        if (mSupportMediaTypes.contains(type)) {
            playVideo(mediaInfo);
        } else if (mSupportImageTypes.contains(type)) {
            playImage(mediaInfo);
        }
    }

    private void playVideo(MediaInfo mediaInfo) {
        // Clearing first leaves only one view in the frame, whether the previous item was a
        // picture or a video.
        mFrameLayout.removeAllViews();
        mFrameLayout.addView(mPlayVideo);
        String path = mediaInfo.path;
        mPlayVideo.setVideoPath(path);
        // 让VideoView获取焦点
        mPlayVideo.requestFocus();
        // 开始播放
        mPlayVideo.start();

        //设置视频播放完成监听器
        mPlayVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After the last entry the iterator is rewound and the first entry plays again, so
                // the list loops.
                if (mMediaInfoPlayContentIterator.hasNext()) {
                    MediaInfo mediaItem = mMediaInfoPlayContentIterator.next();
                    playContentBaseType(mediaItem);
                } else {
                    mMediaInfoPlayContentIterator = mMediaInfoPlayContents.iterator();
                    MediaInfo mediaItem = mMediaInfoPlayContentIterator.next();
                    playContentBaseType(mediaItem);
                }

            }
        });
    }

    private void playImage(MediaInfo mediaInfo) {
        // Picasso loads the file asynchronously into the reused image view.
        Picasso.with(this)
                .load(new File(mediaInfo.path))
                .into(mPlayImage);
        mFrameLayout.removeAllViews();
        mFrameLayout.addView(mPlayImage);
        long duration = PreferenceUtils.getLong("play_media_pictures_duration", 3);
        // The preference is in seconds (default 3); 3 becomes 3000 ms before the next item.
        long durationMillis = duration * 1000;
        // Whether to advance or rewind is decided now, when the delay is posted, not when it
        // fires.
        if (mMediaInfoPlayContentIterator.hasNext()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MediaInfo mediaItem = mMediaInfoPlayContentIterator.next();
                    playContentBaseType(mediaItem);
                }
            }, durationMillis);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMediaInfoPlayContentIterator = mMediaInfoPlayContents.iterator();
                    MediaInfo mediaItem = mMediaInfoPlayContentIterator.next();
                    playContentBaseType(mediaItem);
                }
            }, durationMillis);
        }
    }

    /**
     * Called from onCreate and again from onConfigurationChanged, each time inflating a fresh
     * overlay.
     */
    private void initFloatView() {
        mFloatView = LayoutInflater.from(this).inflate(R.layout.floatservice, null);
        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        //获取WindowManager
        //设置LayoutParams(全局变量）相关参数
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;   //调整悬浮框显示的起始位置
        setFloatviewPosition(wm, wmParams);
        wm.addView(mFloatView, wmParams);

        View touchView = mFloatView.findViewById(R.id.float_view);
        touchView.setOnTouchListener(new View.OnTouchListener() {

            // Kept per listener, so a recreated overlay starts with an empty list.
            List<Long> time = new ArrayList<>();
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                displayPwdPopuwindow(event, time);
                return false;
            }
        });
    }

    private void setFloatviewPosition(WindowManager wm, WindowManager.LayoutParams lp) {
        // Same corner mapping as the picture player: 0 is the origin, 1 moves x by the display
        // width, 2 moves y by the display height, and 3 (the default) moves both; other values
        // leave 0, 0.
        int index = PreferenceUtils.getInt("lock_position", 3);
        switch (index) {
            case 0:
                lp.x = 0;
                lp.y = 0;
                break;

            case 1:
                lp.x = wm.getDefaultDisplay().getWidth();
                lp.y = 0;
                break;

            case 2:
                lp.x = 0;
                lp.y = wm.getDefaultDisplay().getHeight();
                break;

            case 3:
                lp.x = wm.getDefaultDisplay().getWidth();
                lp.y = wm.getDefaultDisplay().getHeight();
                break;
        }
    }

    private void displayPwdPopuwindow(MotionEvent event, List<Long> time) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            time.add(SystemClock.uptimeMillis());
        }
        // Opens the dialog when stamp 2 is within 500 ms of stamp 0 and stamp 3 is within 600 ms
        // of stamp 1, as with stamps 0, 100, 250, 350, 500. Otherwise the oldest stamp is dropped
        // and the window slides on by one event.
        if (time.size() == 5) {
            if ((time.get(time.size() - 3) - time.get(0) < 500) && (time.get(time.size() - 2) - time.get(time.size() - 4) < 600)) {
                initPasswordPopuwindow();
                time.clear();
            } else {
                time.remove(0);
            }
        }
    }

    private void initPasswordPopuwindow() {
        DialogUtil.globalExitPop(this, null, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStart runs before this, so the saved position is applied to whatever getPlayContent
        // has just started.
        if (positionWhenPaused >= 0) {
            // 播放指定位置
            mPlayVideo.seekTo(positionWhenPaused);
            mPlayVideo.start();
            positionWhenPaused = -1;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Always true after onCreate, so each pause saves a position, even while a picture is
        // showing.
        if (mPlayVideo != null) {
            // Save the position before pausing, so onResume can seek back to it.
            positionWhenPaused = mPlayVideo.getCurrentPosition();
            mPlayVideo.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending picture advance so it cannot run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (wm != null) {
            wm.removeView(mFloatView);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (wm != null) {
            if (mFloatView != null) {
                // The overlay is removed and re-added so setFloatviewPosition reads the new
                // display width and height, as after a rotation.
                wm.removeView(mFloatView);
                initFloatView();
            }
        }
    }
}
