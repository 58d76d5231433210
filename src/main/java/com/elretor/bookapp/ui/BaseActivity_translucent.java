/*
 * Abstract base for screens drawn under both the status bar and the navigation bar. It follows the
 * same fixed start-up order as the main base activity: portrait lock, push-agent start, AppManager
 * registration, window flags and content view. Then come the init, setListener, initData and
 * processLogic hooks, and finally the loading dialog. It also offers the same login-expired
 * dialog, which wipes stored preferences except the app version, removes WebView cookies and
 * broadcasts a login-state change.
 */
package com.elretor.bookapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.AppManager;
import com.elretor.bookapp.ui.dialog.CommonDialog1Btn;
import com.elretor.bookapp.ui.dialog.LoadingDialog;
import com.elretor.bookapp.utils.AnimationUtils;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.utils.WebViewUtils;
import com.umeng.message.PushAgent;

/**
 * 用于透明状态栏
 *
 */
public abstract class BaseActivity_translucent extends Activity {
    protected boolean isSwitch;
    protected LoadingDialog loadingDialog;
    protected AppApplication application;
    private static final String LOGTAG = "BaseActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        PushAgent.getInstance(this).onAppStart();

        application = (AppApplication) getApplication();
        AppManager.getInstance().addActivity(this);//统一管理Activity
		//透明状态栏及透明导航栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// On KitKat and later both flags are added before setContentView, so the window
			// extends under the status and navigation bars.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
        setContentView(getContentViewId());

        // The hooks run in this order after the layout is inflated, so a subclass can find its
        // views in init.
        init();
        setListener();
        initData();
        processLogic();
        // Kept if a hook already created it through showLoadingDialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
    }


    @Override
    protected void onDestroy() {
        // Pairs with the addActivity call in onCreate.
        AppManager.getInstance().finishActivity(this);
        super.onDestroy();
    }

    
    /**
     * 添加视图Layout
     *
     * @return
     */
    protected abstract int getContentViewId() ;

    /**
     * 初始化操作
     */
    protected abstract void init();

    /**
     * 设置监听
     */
    protected abstract void setListener();
    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 逻辑处理
     */
    protected abstract void processLogic();

    public void showNoLoginDialog(){
        // Each call builds a new dialog, so two calls show two prompts.
        CommonDialog1Btn dialog = new CommonDialog1Btn(this);
        dialog.setText("提示", "登录信息已过期，请重新登录");
        dialog.setOnDialogListener(new CommonDialog1Btn.OnDialogListener() {
            @Override
            public void onSure() {
                //清空缓存
                SharedPeferencesUtils.clear();
                // Written back after the clear, so the current app version remains stored.
                SharedPeferencesUtils.saveString("version",
                        PromptManager.getCurrentVersion(AppApplication.getContext()));
                //清除Cookie
                WebViewUtils.removeAllCookie();
                //通知当前的activity
                Intent intent = new Intent("android.intent.action.login_state_change");
                // Sent through the application context with a custom action string; only receivers
                // registered for that exact action get it.
                AppApplication.getContext().sendBroadcast(intent);
            }
        });
        dialog.show();
    }

    /**** 基本功能 ****/

    public void showLoadingDialog() {
        try {
            // Created on demand because hooks in onCreate may ask for it before the dialog is
            // built at the end of onCreate.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissLoadingDialog() {
        try {
            // Does nothing if the dialog is absent or already hidden; exceptions are printed and
            // swallowed.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示一个提示Toast，时间短
     *
     * @param message
     */
    protected void showToastShort(String message) {
        // Toasts use the application context rather than this activity.
        Toast.makeText(AppApplication.getContext(), message,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示一个提示Toast，时间长
     *
     * @param message
     */
    protected void showToastLong(String message) {
        Toast.makeText(
                AppApplication.getContext(),
                message,
                Toast.LENGTH_LONG).show();
    }

    /**
     * 页面跳转效果
     */
    protected void pageSwitch() {
        AnimationUtils.switchActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // isSwitch returns to false each time the screen resumes.
        isSwitch = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
