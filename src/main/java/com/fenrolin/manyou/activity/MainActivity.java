/*
 * Hosts the home screen: a MainsView whose modules MainsController switches, starting on item 0.
 * onCreate picks either a theme with a status bar colour or layout-without-limits window flags,
 * depending on ScreenTools.getBottomHeight, and then stores itself in the static instance. Each
 * onResume with a cached user id fetches membership data and writes it into SharePManager. Back
 * opens an exit dialog that cannot be cancelled, and its exit button ends the process.
 */
package com.fenrolin.manyou.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.fenrolin.manyou.R;
import com.fenrolin.manyou.base.BaseActivity;
import com.fenrolin.manyou.base.ScreenTools;
import com.fenrolin.manyou.bean.VipBean;
import com.fenrolin.manyou.mvc.MainsController;
import com.fenrolin.manyou.mvc.MainsView;
import com.fenrolin.manyou.utils.commonutil.AppUtil;
import com.fenrolin.manyou.utils.commonutil.ExampleUtil;
import com.fenrolin.manyou.utils.commonutil.SharePManager;
import com.fenrolin.manyou.utils.netutil.ErrorBean;
import com.fenrolin.manyou.utils.netutil.RetrofitManagers;
import com.fenrolin.manyou.utils.netutil.RxManager;
import com.fenrolin.manyou.utils.netutil.RxObserverListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Home screen. The static field instance holds the most recently created screen, and
 * LoginActivity.toMain reads it.
 */
public class MainActivity extends BaseActivity {

    private Activity activity;
    public static MainActivity instance;

    private MainsView mainView;


    private MainsController mainsController;


    private int normalTheme = R.style.AppTheme; // 普通主题


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A positive bottom height selects normalTheme and a translucent black status bar;
        // otherwise the window may extend past the screen bounds.
        if (ScreenTools.getBottomHeight(this) > 0) {//带虚拟按键的手机
            // Applied before setContentView so the layout inflates with this theme.
            setTheme(normalTheme);
            //设置黑色半透明状态栏
            AppUtil.setStatusBarColor(this, R.color.black_translate);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }


        setContentView(R.layout.activity_main);

        AppUtil.setBarTextColor(this, true);

        // On recreation, every restored fragment back-stack entry is popped; a null name with
        // INCLUSIVE clears the whole stack.
        if (savedInstanceState != null) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // Overwrites any earlier screen's reference, so LoginActivity sees the newest one.
        instance = this;
        activity = this;


        mainView = findViewById(R.id.main_view);
        // initModule runs before MainsController is built around the view, and item 0 is selected
        // only after that.
        mainView.initModule();

        mainsController = new MainsController(mainView, this);
        mainsController.setCurrentItem(0);

    }


    /**
     * Lets other code switch the selected module through the controller.
     */
    public void setCurrent(int position) {
        mainsController.setCurrentItem(position);
    }







    @Override
    protected void onResume() {
        super.onResume();

        // The refresh runs only when a user id is cached, such as the uuid LoginActivity saves
        // after login.
        if (!ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
            getIsVip();
        }
    }


    private void getIsVip() {

        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://server.example/jingdian_my/");
        rxManager.addObserver(instance.doRequest(instance.getRequestService().isVip(map), new RxObserverListener<VipBean>() {

            @Override
            public void onSuccess(VipBean vipBean) {
                if (vipBean != null) {
                    // All three membership values are replaced together. A null bean, like any
                    // onStatus result, leaves the earlier cached values as they were.
                    SharePManager.setCachedVip(vipBean.getIs_member());
                    SharePManager.setCACHED_VIP_END(vipBean.getTime_to());
                    SharePManager.setCACHED_VIP_TYPE(vipBean.getMember_type());
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {


            }
        }));
    }


    @Override
    public void onBackPressed() {
        showExit();
    }

    Dialog exitDialog;

    /**
     * A new Dialog is built on every back press and stored in exitDialog, which the click listener
     * below dismisses.
     */
    private void showExit() {

        exitDialog = new Dialog(activity, R.style.Dialog);
        View exitView = View.inflate(activity, R.layout.dialog_exit_lay, null);

        TextView exitTv = exitView.findViewById(R.id.exit_user_app);
        TextView knowTv = exitView.findViewById(R.id.know_user_app);
        exitTv.setOnClickListener(click);
        knowTv.setOnClickListener(click);

        exitDialog.setCancelable(false);
        exitDialog.setContentView(exitView);
        exitDialog.show();
    }


    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.exit_user_app:
                    exitDialog.dismiss();
                    // Ends the whole process straight after the dialog closes, instead of just
                    // finishing this activity.
                    System.exit(0);
                    break;

                // The second button only closes the dialog and keeps the app running.
                case R.id.know_user_app:
                    exitDialog.dismiss();
                    break;

            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the Cache_Scan value to 0 whenever this screen is destroyed.
        SharePManager.setCache_Scan(0);

    }

}
