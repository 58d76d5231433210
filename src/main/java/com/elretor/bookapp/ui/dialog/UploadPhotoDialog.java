/*
 * Offers a bottom dialog for getting a photo by camera or from the album and delivers it as a
 * Bitmap through the callback. The buttons start the capture or album pick through PhotoUtils with
 * request codes 16 and 17. onActivityResult then takes the camera path on through a crop request
 * with code 1. Dialog has no result callback of its own, so onActivityResult runs only when the
 * owning activity passes its results here.
 */
package com.elretor.bookapp.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.elretor.bookapp.R;
import com.elretor.bookapp.utils.PhotoUtils;

import java.io.IOException;

public class UploadPhotoDialog extends BaseBottomDialog {
    private static final String LOGTAG = "UploadPhotoDialog";
    private PhotoUtils photoUtils;
    private IUploadPhotoCallBack callback;
    private Activity context;

    /**
     * Crop output width and height, both 50, passed to the album pick and to the crop request.
     */
    private int outputX = 50;
    private int outputY = 50;

    public UploadPhotoDialog(Activity context, IUploadPhotoCallBack callback) {
        super(context, true);
        this.callback = callback;
        this.context = context;
        this.photoUtils = PhotoUtils.getInstance(this.context);

        btn_one.setText("拍照");
        btn_two.setText("相册");

    }

    @Override
    public void onCancel() {
        if (callback != null) callback.onCancel();
    }

    @Override
    public void onConfirmLeft() {
        // Request code 16 is handled in onActivityResult, which then starts the crop.
        photoUtils.toPhotograph(this.context, 16);
    }

    @Override
    public void onConfirmRight() {
        photoUtils.toAlbum(this.context, outputX, outputY, 17);
    }

    /*
    outputX,outputY 是截剪图片的宽高
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 16:
                if (resultCode != Activity.RESULT_OK) break; // 取消拍照：不裁剪上次的照片
                try {
                    Log.d(LOGTAG, "UPLOAD_PHOTOGRAPH_SOURCE =" + data);

                    // The crop result comes back with request code 1, handled in the next case.
                    photoUtils.cropImageUri(context, outputX, outputY, 1);
                    break;
                } catch (IOException error) {
                    error.printStackTrace();
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The cropped image is read from the URI that PhotoUtils holds, not from
                        // the result intent. A failure is logged and no callback is made.
                        Bitmap photo = MediaStore.Images.Media.getBitmap(
                                context.getContentResolver(), photoUtils.getUri());
                        if (callback != null) callback.onPhotograph(photo);
                        break;
                    } catch (IOException error) {
                        error.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 17:
                try {
                    // Album result: with non-null data the bitmap is loaded from
                    // photoUtils.getUri() and passed to onAlbum. Null data ends with no callback.
                    if (data != null) {
                        Bitmap photo = MediaStore.Images.Media.getBitmap(context.getContentResolver(), photoUtils.getUri());
                        if (callback != null) callback.onAlbum(photo);
                        break;
                    }
                } catch (IOException error) {
                    error.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void show() {
        Window mWindow = getWindow();
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setWindowAnimations(R.style.slide_dialog); // 添加动画
        WindowManager wm = this.context.getWindowManager();
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = getWindow().getAttributes(); // 获取对话框当前的参值
        // The width is the full display width, set before super.show so the dialog opens at that
        // size.
        lp.width = d.getWidth();
        getWindow().setAttributes(lp);
        super.show();
    }

    public interface IUploadPhotoCallBack {
        void onCancel();

        void onAlbum(Bitmap photo);

        void onPhotograph(Bitmap photo);
    }

}
