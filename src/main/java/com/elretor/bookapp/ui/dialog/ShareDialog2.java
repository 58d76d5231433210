/*
 * Shows a bottom share sheet with a cancel button and eight grid cells: WeChat Moments, WeChat, QQ
 * Zone, QQ, Weibo, SMS, copy link and save QR code. A tap first checks the network and reads the
 * share data from the listener again. It then calls ThirdShareHelper, copies the URL, or saves a
 * QR image of the URL through PicUtils, and finally dismisses.
 */
package com.elretor.bookapp.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.R;
import com.elretor.bookapp.engine.ThirdShareHelper;
import com.elretor.bookapp.ui.adapter.ShareAdapter;
import com.elretor.bookapp.utils.PicUtils;
import com.elretor.bookapp.utils.PromptManager;

public class ShareDialog2 extends Dialog implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private Activity context;
    private GridView gv;
    private Button btn_cancel;

    private ShareDataListener listener;

    private ShareAdapter adapter;
    /**
     * Icons and labels are parallel to each other and to the switch in onItemClick, running from
     * position 0 (Moments) to position 7 (QR code). Reordering one without the others mislabels a
     * target.
     */
    private int[] picIds = new int[]{R.drawable.share_pyq_selector,
            R.drawable.share_wechat_selector, R.drawable.share_qqzone_selector,
            R.drawable.share_qq_selector, R.drawable.share_weibo_selector,
            R.drawable.share_message_selector, R.drawable.share_copy_selector,
            R.drawable.share_ewm_selector};
    private int[] nameIds = new int[]{R.string.share_pyq,
            R.string.share_wx, R.string.share_qqzone, R.string.share_qq,
            R.string.share_weibo, R.string.share_xinxi, R.string.share_copy,
            R.string.share_ewm};

    private ThirdShareHelper shareHelper;

    // 分享参数
    private String shareTitle;
    private String shareImage;
    private String shareContent;
    private String shareUrl;

    public ShareDialog2(Activity context, ShareDataListener listener) {
        super(context, R.style.Dialog);
        setCanceledOnTouchOutside(true);
        this.setContentView(R.layout.dialog_share2);
        this.context = context;
        this.listener = listener;
        shareHelper = new ThirdShareHelper(context);

        initView();
        setListener();
    }

    private void initView() {
        gv = (GridView) this.findViewById(R.id.gv);
        btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
        adapter = new ShareAdapter(picIds, nameIds, context);
        gv.setAdapter(adapter);
    }

    private void setListener() {
        btn_cancel.setOnClickListener(this);
        gv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // When offline, a tap only shows a toast; nothing is shared and the dialog stays open.
        if (!PromptManager.isNetworkAvailable(AppApplication.getContext())) {
            Toast.makeText(AppApplication.getContext(), "网络未连接", Toast.LENGTH_SHORT).show();
        } else {

            // Empty content becomes an empty string here, not a default text. A null listener
            // leaves the fields at their last values, which are null at first.
            if (listener != null) {
                shareTitle = TextUtils.isEmpty(listener.getShareTitle()) ? "" : listener.getShareTitle();
                shareImage = TextUtils.isEmpty(listener.getShareImage()) ? "" : listener.getShareImage();
                shareContent = TextUtils.isEmpty(listener.getShareContent()) ? "" : listener.getShareContent();
                shareUrl = TextUtils.isEmpty(listener.getShareUrl()) ? "" : listener.getShareUrl();

            }

            switch (position) {
                case 0:
                    //PYQ
                    shareHelper.wxPyqShareUrl(context, shareTitle, shareImage, shareContent, shareUrl);
                    break;
                case 1:
                    //WX
                    shareHelper.wxShareUrl(context, shareTitle, shareImage, shareContent, shareUrl);
                    break;
                // QQ Zone and QQ take the URL first, while the WeChat helpers take the title
                // first, so each call follows its own argument order.
                case 2:
                    //QQZONE
                    shareHelper.qqZoneShare(context, shareUrl, shareImage, shareTitle, shareContent);
                    break;
                case 3:
                    //QQ
                    shareHelper.qqShare(context, shareUrl, shareImage, shareTitle, shareContent);
                    break;
                case 4:
                    //WEIBO
                    shareHelper.weiboShareUrl(context, shareUrl, shareTitle, shareContent, shareImage, "");
                    break;
                // The SMS body joins content and URL with # marks. For example, content Book and
                // URL u give 分享#Book#u, and with both empty it is 分享##.
                case 5:
                    //短信
                    shareHelper.smsShareUrl(context, "分享#" + shareContent + "#" + shareUrl);
                    break;
                // Only the URL is copied, not the title or content.
                case 6:
                    //复制
                    PromptManager.copy(context, shareUrl);
                    Toast.makeText(AppApplication.getContext(), "已复制", Toast.LENGTH_SHORT).show();
                    break;
                // Saves a QR code made from shareUrl, and the toast reports success or failure
                // from the boolean that saveEWM returns.
                case 7:
                    //保存二维码
                    boolean saved = saveEWM();
                    Toast.makeText(AppApplication.getContext(), saved ? "保存二维码到 SD卡/示例应用 文件夹" : "保存二维码失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

            // The dialog is dismissed after every position, including copy and QR save.
            this.dismiss();
        }
    }

    /**
     * Returns true only when PicUtils.saveQR gives a non-null result. Any exception is logged and
     * reported as false, so it never reaches the caller.
     */
    private boolean saveEWM() {
        try {
            return PicUtils.saveQR(shareUrl) != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The cancel button, wired in setListener, only closes the dialog.
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.dismiss();
                break;
        }
    }

    @Override
    public void show() {

        Window mWindow = getWindow();
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setWindowAnimations(R.style.slide_dialog); // 添加动画
        // The width is the full display width, applied before super.show so the sheet opens at
        // that size.
        WindowManager wm = this.context.getWindowManager();
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = getWindow().getAttributes(); // 获取对话框当前的参值
        lp.width = d.getWidth(); // 设置宽度
        getWindow().setAttributes(lp);
        super.show();
    }

    public interface ShareDataListener {
        public String getShareTitle();

        public String getShareImage();

        public String getShareContent();

        public String getShareUrl();
    }
}
