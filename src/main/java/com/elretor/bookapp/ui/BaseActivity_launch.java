/*
 * Abstract base for the launch screen, with the same start-up sequence as the main base activity
 * but no floating music control and no login-expired dialog. onCreate locks portrait, notifies the
 * push agent, registers with AppManager, inflates the layout and adds the translucent status flag
 * on KitKat and later. It then runs init, setListener, initData and processLogic in order before
 * creating the loading dialog. The loading dialog, toast and page-switch helpers follow the same
 * rules as in the other bases.
 */
package com.elretor.bookapp.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.AppManager;
import com.elretor.bookapp.ui.dialog.LoadingDialog;
import com.elretor.bookapp.utils.AnimationUtils;
import com.umeng.message.PushAgent;

/**
 * <ul>
 * <strong>启动页使用</strong>
  	<li>Activity继承{@link BaseActivity_launch}</li>
   <li>在父类的方法中实现相应的方法。</li>
   <li>调用{@link #showLoadingDialog()},显示加载框，调用{@link #dismissLoadingDialog()}关闭加载框</li>
   <li>调用{@link #showToastShort(String)}显示吐司</li>
 * </ul>
 *
 */

public abstract class BaseActivity_launch extends Activity {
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

        // Here the layout is set before the translucent flag, the reverse of the main base
        // activity.
        setContentView(getContentViewId());
        //透明状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
        // Subclasses implement these four hooks; they run once, in this order, after the content
        // view exists.
        init();
        setListener();
        initData();
        processLogic();
        // A hook that already called showLoadingDialog has created the dialog, so it is not
        // replaced.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
    }


    @Override
    protected void onDestroy() {
        // Hands the activity back to AppManager, pairing with addActivity in onCreate.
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

    /**** 基本功能 ****/

    public void showLoadingDialog() {
        try {
            // Lazy creation lets hooks running inside onCreate show the dialog before it is
            // created at the end of onCreate.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            // No second show while visible; failures are printed, not thrown.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissLoadingDialog() {
        try {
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
        // The application context keeps the toast free of any reference to this activity.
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

        // isSwitch is reset to false every time the screen resumes.
        isSwitch = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
