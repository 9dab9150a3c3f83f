/*
 * Shows every media entry stored through MediaDAOImpl as a full-screen swipeable picture pager
 * with dot indicators, and can advance on its own. Each onStart rebuilds the pager from the
 * database in initView and highlights the current dot. With two or more pictures and the
 * play_picture_auto preference set, it also starts a background timer. onStop tears all of this
 * down and resets the position to 0, so the next onStart starts over. The timer thread only
 * changes imageCurrentPosition and posts to mHandler, which moves the pager on the main thread;
 * onPageSelected then keeps the dots in step.
 */
package com.ralnefen.staros.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.ralnefen.staros.R;
import com.ralnefen.staros.adapter.ViewPagerAdapter;
import com.ralnefen.staros.bean.MediaInfo;
import com.ralnefen.staros.db.MediaDAOImpl;
import com.ralnefen.staros.utils.DialogUtil;
import com.ralnefen.staros.utils.ImageViewDataUtil;
import com.ralnefen.staros.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 图片播放(全屏)
 */
public class PlayPictureActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private LinearLayout mIndicatorLayout;//小圆点容器
    /**
     * Holds one dot per picture, in pager order, so a page index maps straight to its dot; it
     * stays empty when there are fewer than two pictures.
     */
    private List<ImageView> mIndicators = new ArrayList<>();//小圆点集合
    private ViewPagerAdapter mAdapter;
    private List<String> mPlayImagePaths;
    private MediaDAOImpl daoImpl;
    private List<ImageView> mImageViews;
    /**
     * Created only when auto-play starts, so it stays null if auto-play never ran; onStop shuts it
     * down.
     */
    private ScheduledExecutorService mAutoPlayExecutorService;
    /**
     * Index of the page being shown; the timer thread and onPageSelected write it, and onStop
     * resets it to 0.
     */
    private int imageCurrentPosition = 0;
    private List<MediaInfo> mMediaInfoPlayContents = new ArrayList<>();
    private View mFloatView;
    private WindowManager wm;
    private LinearLayout linear_status;
    private View pictureView;

    /**
     * 去往PlayPictureActivity
     *
     * @param context
     */
    public static void toStartActivity(Context context) {
        context.startActivity(new Intent(context, PlayPictureActivity.class));
    }

    /**
     * Only sets the layout and the DAO here; views and data are bound in initView from onStart, so
     * they can be rebuilt after each onStop.
     */
    @Override
    public void init() {
        super.init();
        setContentView(R.layout.play_picture);
        daoImpl = new MediaDAOImpl(this);
    }

    private void initView() {
        linear_status = findViewById(R.id.linear_status);
        linear_status.setVisibility(View.GONE);
        mViewPager = findViewById(R.id.picture_player_vp);
        mIndicatorLayout = findViewById(R.id.picture_player_lt);
        // Each entry's path, in the order findAll returns them, becomes one page.
        mPlayImagePaths = getPlayImagePath();
        mImageViews = ImageViewDataUtil.loadLocalImageView(PlayPictureActivity.this, mPlayImagePaths);
        mAdapter = new ViewPagerAdapter(this, mImageViews);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
        // A single picture gets no dots, which is why setDefaultIndicator and auto-play are
        // guarded by the same size check: mIndicators.get would otherwise fail on an empty list.
        if (mImageViews.size() >= 2) {
            loadImageViewIndicator(mImageViews);
        }
    }

    private void loadImageViewIndicator(List<ImageView> mImageViews) {
        //动态显示轮播点
        for (int i = 0; i < mImageViews.size(); i++) {
            //轮播点
            ImageView imageView = new ImageView(PlayPictureActivity.this);
            //LinearLayout.LayoutParams(宽,高)
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            //外边距
            params.setMargins(10, 0, 10, 0);
            imageView.setLayoutParams(params);
            // Every dot starts unselected; setDefaultIndicator or onPageSelected later marks one
            // of them.
            imageView.setBackgroundResource(R.drawable.btn_appraise_normal);
            mIndicatorLayout.addView(imageView);//点添加入容器
            mIndicators.add(imageView);//将小圆点添加进Lists集合里
        }
    }

    private List<String> getPlayImagePath() {
        List<String> localImagePaths = new ArrayList<>();
        // Keeps the full result in mMediaInfoPlayContents; an empty result gives an empty pager
        // and no dots.
        mMediaInfoPlayContents = daoImpl.findAll();
        for (MediaInfo mediaInfo : mMediaInfoPlayContents) {
            localImagePaths.add(mediaInfo.path);
        }
        return localImagePaths;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start rather than once, because onStop clears the views, the dots and the
        // position.
        initView();
        initStatusNavigationBar();
        boolean isAutoPlay = PreferenceUtils.getBoolean("play_picture_auto", false);
        Log.e("PlayPictureActivity", "mImageViews---" + mImageViews.size() + "--isAutoPlay--" + isAutoPlay);
        if (mImageViews.size() >= 2) {
            // Marks the dot at imageCurrentPosition, which is 0 here because onStop resets it.
            setDefaultIndicator();
            if (isAutoPlay) {
                //自动播放
                autoPlayPicture();
            }
        }
    }

    private void initStatusNavigationBar() {
        boolean status = PreferenceUtils.getBoolean("status", false);
        // The overlay is added only when the status preference is on (false if never set), and the
        // null check stops repeated onStart calls from stacking a second overlay window.
        if (status && mFloatView == null) {
            initFloatView();
        }
    }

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
        // The position has to be in the params before addView, because the window is placed from
        // them when it is added.
        setFloatViewPosition(wm, wmParams);
        wm.addView(mFloatView, wmParams);

        View touchView = mFloatView.findViewById(R.id.float_view);
        touchView.setOnTouchListener(new View.OnTouchListener() {

            // Lives as long as the listener, so stamps from separate touch events pile up in one
            // list.
            List<Long> times = new ArrayList<>();
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                displayPwdPopuwindow(event, times);
                // Returning false leaves the event unconsumed.
                return false;
            }
        });
    }

    /**
     * Records the uptime of down and up events in times, a list that lives as long as the touch
     * listener.
     */
    private void displayPwdPopuwindow(MotionEvent event, List<Long> times) {
        // Only down and up events are stamped, so moves in between neither add entries nor reset
        // the window.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            times.add(SystemClock.uptimeMillis());
        }
        // Once five stamps exist, stamp 2 minus stamp 0 must be under 500 ms and stamp 3 minus
        // stamp 1 under 600 ms; stamp 4 is not compared. Example: stamps 0, 80, 200, 280, 400 give
        // 200 and 200, so the dialog opens and the list starts empty again. Otherwise the oldest
        // stamp is dropped, and the window slides forward by one event.
        if (times.size() == 5) {
            if ((times.get(times.size() - 3) - times.get(0) < 500) && (times.get(times.size() - 2) - times.get(times.size() - 4) < 600)) {
                DialogUtil.globalExitPop(this, null, "");
                times.clear();
            } else {
                times.remove(0);
            }
        }
    }

    private void setFloatViewPosition(WindowManager wm, WindowManager.LayoutParams lp) {
        // lock_position picks the corner (default 3). With LEFT|TOP gravity: 0 is the origin, 1
        // sets x to the display width, 2 sets y to the display height, and 3 sets both. Any other
        // value leaves x and y at the params' initial 0.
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

    /**
     * 自动播放图片
     */
    private void autoPlayPicture() {
        // Stored in seconds (default 3) and used as both the first delay and the period, so with 3
        // the first advance comes 3 s after start and then every 3 s.
        long duration = PreferenceUtils.getLong("play_media_pictures_duration", 3);
        mAutoPlayExecutorService = Executors.newSingleThreadScheduledExecutor();
        mAutoPlayExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                synchronized (mViewPager) {
                    // Wraps to the first picture after the last one: with 3 pictures, index 2
                    // becomes 0.
                    imageCurrentPosition = (imageCurrentPosition + 1) % mImageViews.size();
                    // Views may only be changed on the main thread, so this worker thread just
                    // posts an empty message; mHandler reads imageCurrentPosition when the message
                    // runs.
                    mHandler.obtainMessage().sendToTarget();
                }
            }
        }, duration, duration, TimeUnit.SECONDS);
    }

    /**
     * 设置默认点位置. 默认第一个
     */
    public void setDefaultIndicator() {
        mIndicators.get(imageCurrentPosition).setBackgroundResource(R.drawable.btn_appraise_selected);
    }

    /**
     * Built during construction on the main thread, so the no-argument constructor ties it to the
     * main looper and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // setCurrentItem fires onPageSelected, which repaints the dots for the new page.
            mViewPager.setCurrentItem(imageCurrentPosition);
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Stops further ticks so the timer no longer posts page changes once the views are cleared
        // below.
        if (mAutoPlayExecutorService != null) {
            mAutoPlayExecutorService.shutdown();
        }
        mImageViews.clear();
        mViewPager.removeAllViews();
        mIndicatorLayout.removeAllViews();
        mIndicators.clear();
        // Resetting here makes the next onStart begin at the first picture and mark its dot.
        imageCurrentPosition = 0;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the auto-play counter in step with manual swipes, so the timer carries on from the
        // page the user chose.
        imageCurrentPosition = position;
        // All dots are reset first, so exactly one is left selected.
        cleanSelectedIndicator(mIndicators);
        selectIndicatorWithPicture(position);
    }

    private void selectIndicatorWithPicture(int position) {
        mIndicators.get(position).setBackgroundResource(R.drawable.btn_appraise_selected);
    }

    private void cleanSelectedIndicator(List<ImageView> mIndicators) {
        for (int i = 0; i < mIndicators.size(); i++) {
            mIndicators.get(i).setBackgroundResource(R.drawable.btn_appraise_normal);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // wm is set only in initFloatView, which also adds the overlay, so a non-null wm means
        // there is a view to remove.
        if (wm != null) {
            wm.removeView(mFloatView);
        }
    }
}
