/*
 * Builds three prompt dialogs. The first is a warning with a close button and a button that opens
 * VipActivity. The second is an enlarge prompt guarded by a SharePManager flag, so a repeated call
 * is skipped while the flag shows the prompt as open. The third is a permission prompt whose two
 * buttons are reported through CallListener. Each show method overwrites the one dialog field.
 */
package com.fenrolin.manyou.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrolin.manyou.R;
import com.fenrolin.manyou.activity.VipActivity;
import com.fenrolin.manyou.utils.commonutil.SharePManager;

public class WarnDialogUtil {

    /**
     * Click handlers read this field when the click happens, so if a second dialog is shown while
     * the first is open, a button in the first dismisses the second.
     */
    private Dialog dialog;
    private Activity activity;
    private CallListener callListener;

    public WarnDialogUtil(Activity activity) {
        this.activity = activity;
    }

    public void setCallListener(CallListener callListener) {
        this.callListener = callListener;
    }

    public void showWarn() {

        dialog = new Dialog(activity, R.style.Dialog);
        View view = View.inflate(activity, R.layout.dialog_warn_lay, null);

        TextView close = view.findViewById(R.id.close_tv);
        TextView huiyuanTv = view.findViewById(R.id.huiyuan_tv);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        huiyuanTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VipActivity is started before the dialog is dismissed, and callListener is not
                // involved.
                Intent intent = new Intent(activity, VipActivity.class);
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 放大提示，引导开通会员；已在显示时不重复弹出
     */
    public void showWarnEnLarge() {
        // A flag of 0 means no enlarge prompt is open. It is set to 1 before the dialog is built,
        // and both buttons set it back to 0 before closing it.
        if (SharePManager.getCache_Scan() == 0) {
            SharePManager.setCache_Scan(1);
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_warnenlarge_lay, null);

            RelativeLayout closeLay = view.findViewById(R.id.close_lay);
            TextView vipToTv = view.findViewById(R.id.vip_to_tv);

            closeLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharePManager.setCache_Scan(0);
                    dialog.dismiss();
                }
            });

            vipToTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharePManager.setCache_Scan(0);
                    Intent intent = new Intent(activity, VipActivity.class);
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            dialog.setContentView(view);
            dialog.show();
        }
    }

    /**
     * 权限提示
     */
    public void showWarnqx() {

        dialog = new Dialog(activity, R.style.Dialog);
        View view = View.inflate(activity, R.layout.dialog_warnqx_lay, null);

        TextView queren = view.findViewById(R.id.queren_warn_tv);
        TextView cancelBtn = view.findViewById(R.id.cancle_btn);

        queren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses the dialog itself, so closing it is left to the
                // listener. callListener must be set before either button is tapped.
                callListener.onInit();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callListener.onExit();
            }
        });

        // Unlike the other two dialogs, this one is cancelable, so the back key closes it without
        // calling either listener method.
        dialog.setCancelable(true);
        dialog.setContentView(view);
        dialog.show();
    }

    public interface CallListener {
        void onInit();
        void onExit();
    }

}
