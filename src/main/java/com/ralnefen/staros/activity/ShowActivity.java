/*
 * Plays a saved screensaver file full screen. The path stored under "screensaver_file" is checked,
 * and its extension decides between video playback and showing an image. Any touch closes the
 * screen. A video replays from the same path when it completes, so it loops until touched or until
 * a playback error finishes the activity.
 */
package com.ralnefen.staros.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnefen.staros.R;
import com.ralnefen.staros.application.MyApplication;
import com.ralnefen.staros.utils.FullScreenVideoViewUtil;
import com.ralnefen.staros.utils.PreferenceUtils;
import com.ralnefen.staros.widget.ToastUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**息屏展示**/
public class ShowActivity extends AppCompatActivity{
    private FullScreenVideoViewUtil mPlayVideo;
    private ImageView mPlayImage;
    private FrameLayout frameLayout;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);

        String file_path=PreferenceUtils.getString("screensaver_file",null);
        frameLayout = findViewById(R.id.frame_media);
        mPlayVideo = new FullScreenVideoViewUtil(this);
        mPlayImage = new ImageView(this);
        playContentBaseType(file_path);
    }
    // 判断播放的文件类型
    public void playContentBaseType(String path) {
        if(path!=null&&new File(path).exists()){
            // Takes the text after the last dot, so "/sdcard/show.mp4" gives "mp4". A path with no
            // dot yields the whole path, and "MP4" matches neither lower-case list, so neither
            // case shows anything.
            String type = path.substring(path.lastIndexOf(".") + 1);
            if (mSupportMediaTypes.contains(type)) {
                playVideo(path);
            } else if (mSupportImageTypes.contains(type)) {
                playImage(path);
            }
        }else{
            // Reached when no path was saved or the file is gone; the toast is shown and the frame
            // is left empty.
            ToastUtil.toastBottomText(MyApplication.getContext(),"The file does not exist");
        }

    }
    private void playVideo(final String path) {
        // Clearing first matters because the same video view is added again on every loop, and a
        // view that already has a parent cannot be added a second time.
        frameLayout.removeAllViews();
        frameLayout.addView(mPlayVideo);
        mPlayVideo.setVideoPath(path);
        mPlayVideo.requestFocus();
        mPlayVideo.start();
        mPlayVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playContentBaseType(path);
            }
        });
        mPlayVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Any playback error closes the screen instead of continuing the loop.
                finish();
                return false;
            }
        });

    }

    private void playImage(String path) {
        // Picasso loads the file into the reused image view, which is then placed as the frame's
        // only child.
        Picasso.with(ShowActivity.this).load(new File(path)).into(mPlayImage);
        frameLayout.removeAllViews();
        frameLayout.addView(mPlayImage);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch, including the first down event, closes the screensaver; the event is still
        // passed on to normal dispatch.
        finish();
        return super.dispatchTouchEvent(ev);
    }
}
