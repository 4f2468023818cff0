/*
 * Shows a non-cancelable dialog at the bottom of the screen that plays a bundled video in a loop
 * and has a VIP button and a close button. Taps on both buttons are reported through CallListener.
 * callListener is used without a null check, so setCallListener must be called before either
 * button is tapped. resumePlay does nothing until showWarn has created the video view.
 */
package com.fenrolin.manyou.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenrolin.manyou.R;
import com.fenrolin.manyou.view.CustomerVideoView;

public class VipDialogUtil {

    /**
     * Replaced on every showWarn call, so dismiss and resumePlay act only on the most recently
     * shown dialog and video.
     */
    private Dialog dialog;
    private Activity activity;
    private CallListener callListener;
    private CustomerVideoView videoView;

    public VipDialogUtil(Activity activity) {
        this.activity = activity;
    }

    public void setCallListener(CallListener callListener) {
        this.callListener = callListener;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void showWarn() {

        dialog = new Dialog(activity, R.style.Dialog);
        View view = View.inflate(activity, R.layout.dialog_vip_lay, null);

        ImageView closeDialogIv = view.findViewById(R.id.close_dialog_iv);
        ImageView toVipIv = view.findViewById(R.id.click_tovip);
        videoView = view.findViewById(R.id.vip_videoview);

        videoView.setVideoURI(Uri.parse("android.resource://com.fenrolin.manyou/2131558401"));
        videoView.requestFocus();
        // A failure to start is only logged, and the dialog is still shown.
        try {
            videoView.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 播放结束后重新开始，循环播放
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting from the completion callback makes the video loop for as long as the
                // dialog is open.
                videoView.start();
            }
        });

        toVipIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after toVip; it closes only through the close button or
                // dismiss().
                callListener.toVip();
            }
        });

        closeDialogIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onFinish is called before the dialog is dismissed.
                callListener.onFinish();
                dialog.dismiss();
            }
        });

        // Because the dialog is not cancelable, the back key does not close it; only the close
        // button or dismiss() does.
        dialog.setCancelable(false);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        View decorView = dialogWindow.getDecorView();
        // Adds 20 px of horizontal padding to a window that otherwise fills the screen and sits at
        // the bottom.
        decorView.setPadding(20, 0, 20, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    public void resumePlay(){
        if (videoView !=null){
            videoView.start();
        }
    }

    public interface CallListener {
        void toVip();
        void onFinish();
    }
}
