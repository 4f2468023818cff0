package com.fenrolin.manyou.utils.commonutil;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on the code button, which can't be tapped until the time is up.
 */
public class CodeTimerUtil extends CountDownTimer {
    private final TextView textView;

    public CodeTimerUtil(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        textView.setText(millisUntilFinished / 1000 + "s后重新获取");
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        textView.setText("重新获取");
    }
}
