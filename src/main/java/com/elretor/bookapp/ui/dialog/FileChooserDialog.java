/*
 * Offers a bottom dialog whose left button starts a camera capture and whose right button opens
 * the album, both through PhotoUtils with the activity given to the constructor. Those results
 * come back to that activity under the two request codes declared here. Only cancelling is
 * reported through the callback. show widens the window to the full display width before it
 * appears.
 */
package com.elretor.bookapp.ui.dialog;

import android.app.Activity;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.elretor.bookapp.R;
import com.elretor.bookapp.utils.PhotoUtils;

public class FileChooserDialog extends BaseBottomDialog {
    /**
     * These are the request codes passed to PhotoUtils, so callers can match them in their own
     * onActivityResult.
     */
    public static int FILECHOOSER_RESULTCODE_PHOTO = 66;
    public static int FILECHOOSER_RESULTCODE_ALBUM = 67;

    private IFileChooserCallBack callback;
    private Activity activity;
    private PhotoUtils photoUtils;

    public FileChooserDialog(Activity context, IFileChooserCallBack iFileChooserCallBack){
        super(context);
        this.callback = iFileChooserCallBack;
        this.activity = context;
        photoUtils= PhotoUtils.getInstance(context);

        btn_one.setText("拍照");
        btn_two.setText("相册");

    }

    @Override
    public void onCancel() {
        // If the callback is null, cancelling only dismisses the dialog.
        if(callback != null) callback.onCancel();
    }

    @Override
    public void onConfirmLeft() {
        photoUtils.toPhotographAll(activity, FILECHOOSER_RESULTCODE_PHOTO);

    }

    @Override
    public void onConfirmRight() {
        photoUtils.toAlbumAll(activity,FILECHOOSER_RESULTCODE_ALBUM);
    }

    @Override
    public void show(){

        Window mWindow = getWindow();
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setWindowAnimations(R.style.slide_dialog); // 添加动画
        WindowManager wm = activity.getWindowManager();
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = getWindow().getAttributes(); // 获取对话框当前的参值
        // The window width is set to the display width in pixels, and the attributes are applied
        // before super.show so the dialog first appears at that size.
        lp.width = d.getWidth();
        getWindow().setAttributes(lp);
        super.show();
    }

    public interface IFileChooserCallBack {
        void onCancel();
    }

}
