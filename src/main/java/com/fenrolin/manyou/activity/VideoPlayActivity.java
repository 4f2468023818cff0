/*
 * Video screen: it shows the name extra as a title and starts playing the videourl extra in
 * CustomerVideoView at once. For users whose cached VIP value is 0, it adds one to a stored video
 * trial counter each time it is created. The back button only finishes the activity.
 */
package com.fenrolin.manyou.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolin.manyou.R;
import com.fenrolin.manyou.base.BaseActivity;
import com.fenrolin.manyou.utils.commonutil.AppUtil;
import com.fenrolin.manyou.utils.commonutil.SharePManager;
import com.fenrolin.manyou.view.CustomerVideoView;

/**
 * 视频播放页：extras "videourl", "name"
 */
public class VideoPlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        AppUtil.setBarTextColor(this, true);

        String url = getIntent().getStringExtra("videourl");
        TextView nameTv = findViewById(R.id.video_name_tv);
        nameTv.setText(getIntent().getStringExtra("name"));

        ImageView backIv = findViewById(R.id.back_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CustomerVideoView videoView = findViewById(R.id.play_video_view);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();

        // This runs right after start() is called, so the count rises whether or not the video
        // later loads.
        if (SharePManager.getCachedVip() == 0) {
            SharePManager.setTry_Video(SharePManager.getTry_Video() + 1);
        }
    }
}
