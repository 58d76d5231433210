/*
 * Sends a link share to QQ, Qzone, WeChat chat or Moments, Weibo, or the system messaging app,
 * using the SDK handles mQQShare, mQzoneShare, iwxAPI and mWeiboShareAPI inherited from
 * BaseThirdHelper. The QQ and Qzone paths pack the fields into a Bundle and report the outcome
 * with a toast from the SDK listener. The WeChat and Weibo paths first require a non-empty app
 * storage directory. They then get a thumbnail bitmap, either the launcher icon or an image loaded
 * asynchronously from a URL and scaled, and pass it to a private builder that fills the SDK
 * message and sends it. SMS hands the text to a messaging activity through an Intent.
 */
package com.elretor.bookapp.engine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.AppConfig;
import com.elretor.bookapp.R;
import com.elretor.bookapp.utils.AsyncImageLoader;
import com.elretor.bookapp.utils.BitmapUtils;
import com.elretor.bookapp.utils.ImageFactory;
import com.elretor.bookapp.utils.PromptManager;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

public class ThirdShareHelper extends BaseThirdHelper implements IThirdShare {
    //微信好友
    private static final int WECHATE = 0;
    //微信朋友圈
    private static final int WECHATEM = 1;
    public static Tencent mTencent;
    /**
     * Sent as req_type for Qzone shares; a value of 6 also keeps targetUrl out of the bundle.
     */
    int qzoneShareType = 1;
    /**
     * Chooses the bundle key for the large image in qqShare: 5 gives imageLocalUrl, any other
     * value gives imageUrl; it starts at 1.
     */
    private int shareType = 1;
    /**
     * Passed to QQ unchanged as the cflag extra.
     */
    private int mExtarFlag = 0x00;


    /**
     * The Activity goes to BaseThirdHelper, which the share methods rely on for their SDK handles.
     */
    public ThirdShareHelper(Activity act) {
        super(act);
    }

    /**
     * @param targetUrl     分享链接url
     * @param imageUrl      图片url  可空
     * @param title         分享标题  可空
     * @param summary       分享内容
     */
    @Override
    public void qqShare(Activity act, String targetUrl, String imageUrl, String title, String summary) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);//分享的标题
        bundle.putString("targetUrl", targetUrl);
        bundle.putString("summary", summary);
        bundle.putString("imageUrl", imageUrl);
        // With shareType 1 this key is again imageUrl, so it rewrites the entry from the previous
        // line with the same value; only shareType 5 adds a separate imageLocalUrl entry.
        bundle.putString((shareType == 5 ? "imageLocalUrl" : "imageUrl"), imageUrl);//大图地址
        bundle.putInt("req_type", 1);//分享类型
        bundle.putString("appName", AppConfig.appName);
        bundle.putInt("cflag", mExtarFlag);
        // When the QQ share handle is null, nothing is sent and no toast appears.
        if (null != mQQShare) {
            // Each outcome (error, completion, cancel) is shown as a short toast on the
            // application context, not on act.
            mQQShare.shareToQQ(act, bundle, new IUiListener() {
                @Override
                public void onError(UiError uiError) {
                    Toast.makeText(AppApplication.getContext(), "分享失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete(Object o) {
                    Toast.makeText(AppApplication.getContext(), "分享成功！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                    Toast.makeText(AppApplication.getContext(), "分享取消！", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * @param targetUrl     分享链接url
     * @param imageUrl      图片url  可空
     * @param title         分享标题  可空
     * @param summary       分享内容
     */
    @Override
    public void qqZoneShare(Activity act, String targetUrl, String imageUrl, String title, String summary) {
        Bundle bundle = new Bundle();
        // req_type comes from qzoneShareType rather than a fixed value, so the same field also
        // decides below whether targetUrl is included.
        bundle.putInt("req_type", qzoneShareType);
        // The title is added only when non-empty, while summary is always added, even when null.
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("title", title);
        }
        bundle.putString("summary", summary);
        // 类型 6 不带目标链接
        if (qzoneShareType != 6) {
            bundle.putString("targetUrl", targetUrl);
        }
        // Qzone takes images as a list; imageUrl is wrapped as the single element, so a null
        // imageUrl still yields a one-element list.
        ArrayList<String> imgList = new ArrayList<String>();
        imgList.add(imageUrl);
        bundle.putStringArrayList("imageUrl", imgList);

        // When the Qzone share handle is null, the call does nothing and shows no toast.
        if (mQzoneShare != null) {
            mQzoneShare.shareToQzone(act, bundle, new IUiListener() {
                @Override
                public void onError(UiError uiError) {
                    Toast.makeText(AppApplication.getContext(), "分享失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete(Object o) {
                    Toast.makeText(AppApplication.getContext(), "分享成功！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                    Toast.makeText(AppApplication.getContext(), "分享取消！", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }


    /**
     * Returns the app storage directory, creating it first if it does not exist. When the
     * directory string is null or empty, it shows a toast and returns that value unchanged. The
     * share methods here only test the result for emptiness and stop when it is empty.
     */
    private String getCacheFilePath() {
        String storagePath = PromptManager.getAppStorageDirectory();
        if (!TextUtils.isEmpty(storagePath)) {
            File fileDir = new File(storagePath);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
        } else {
            Toast.makeText(AppApplication.getContext(), "SD卡不存在", Toast.LENGTH_SHORT).show();
        }
        return storagePath;
    }

    //微信分享图文链接
    @Override
    public void wxShareUrl(final Activity act, final String title, String shareImageUrl, final String description, final String url) {
        // Delegates with WECHATE (0) so the request goes to a chat session.
        wxShareUrl(act, title, shareImageUrl, description, url, WECHATE);
    }

    //微信朋友圈分享图文链接
    @Override
    public void wxPyqShareUrl(final Activity act, final String title, String shareImageUrl, final String description, final String url) {
        wxShareUrl(act, title, shareImageUrl, description, url, WECHATEM);//微信朋友圈
    }

    /**
     * Does nothing after getCacheFilePath's toast when the storage path is empty. Without
     * shareImageUrl, the launcher icon is sent right away and unscaled. With one, the share
     * happens later in the loader callback, which falls back to the icon if loading fails and
     * first passes the bitmap through ImageFactory.ratio with 100, 100.
     */
    private void wxShareUrl(final Activity act, final String title, String shareImageUrl, final String description, final String url, final int share_type) {
        String path = getCacheFilePath();
        if (!TextUtils.isEmpty(path)) {
            if (TextUtils.isEmpty(shareImageUrl)) {
                Bitmap thumb = BitmapFactory.decodeResource(act.getResources(), R.mipmap.ic_launcher);
                wxShare(act, title, thumb, description, url, share_type);
            } else {
                // loadBitmep gets no View and the callback ignores v; the share continues
                // asynchronously, so this method returns before the request is sent.
                AsyncImageLoader.getInstance().loadBitmep(null, shareImageUrl, new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(View v, Bitmap imageBitmap) {
                        if (null == imageBitmap) {
                            imageBitmap = BitmapFactory.decodeResource(act.getResources(), R.mipmap.ic_launcher);
                        }
                        ImageFactory imageFactory = new ImageFactory();
                        //对图片进行缩放
                        imageBitmap = imageFactory.ratio(imageBitmap, 100, 100);
                        wxShare(act, title, imageBitmap, description, url, share_type);
                    }
                });
            }
        }

    }


    /**
     * Builds a webpage message with url as the link and title and description as text. The bitmap
     * is converted by BitmapUtils.bmpToByteArray into the thumbnail bytes, and a null bitmap is
     * replaced by the launcher icon.
     */
    private void wxShare(Activity act, String title, Bitmap shareImageBitmap, String description, String url, int share_type) {

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = description;
        msg.thumbData = BitmapUtils.bmpToByteArray(shareImageBitmap == null ? BitmapFactory.decodeResource(act.getResources(), R.mipmap.ic_launcher) : shareImageBitmap, true);  // 设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id, so two requests built in
        // the same millisecond get equal ids.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // share_type 0 (WECHATE) selects the chat session scene; any other value, such as WECHATEM
        // 1, selects the Moments timeline.
        req.scene = share_type == WECHATE ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        iwxAPI.sendReq(req);
    }

    /**
     * Checks in order that the Weibo app is installed (otherwise a toast), that it supports the
     * API (otherwise it returns with no feedback) and that the storage path is non-empty. It then
     * picks the thumbnail as wxShareUrl does, possibly calling weiboShare from the image loader
     * callback.
     */
    @Override
    public void weiboShareUrl(final Activity act, final String url, final String title, final String description, String shareImageUrl, final String defaultText) {
        if (mWeiboShareAPI.isWeiboAppInstalled()) {
            if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
                String path = getCacheFilePath();
                if (!TextUtils.isEmpty(path)) {
                    if (TextUtils.isEmpty(shareImageUrl)) {
                        Bitmap thumb = BitmapFactory.decodeResource(act.getResources(), R.mipmap.ic_launcher);
                        weiboShare(act, url, title, description, thumb, defaultText);
                    } else {
                        AsyncImageLoader.getInstance().loadBitmep(null, shareImageUrl, new AsyncImageLoader.ImageCallback() {
                            @Override
                            public void imageLoaded(View v, Bitmap imageBitmap) {
                                if (null == imageBitmap) {
                                    imageBitmap = BitmapFactory.decodeResource(act.getResources(), R.mipmap.ic_launcher);
                                }
                                //对图片进行缩放
                                ImageFactory imageFactory = new ImageFactory();
                                imageBitmap = imageFactory.ratio(imageBitmap, 100, 100);
                                weiboShare(act, url, title, description, imageBitmap, defaultText);
                            }
                        });
                    }
                }
            }
        } else {
            Toast.makeText(AppApplication.getContext(), "未安装微博客户端", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps the link in a WebpageObject with a fresh GUID as identify, url as actionUrl and the
     * given defaultText. It sets the thumbnail, using the launcher icon when null, and sends the
     * request through mWeiboShareAPI with act so the Weibo share screen opens.
     */
    private void weiboShare(Activity act, String url, String title, String descpription, Bitmap shareImageBitmap, String defaultText) {
        WeiboMessage weiboMessage = new WeiboMessage();

        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = descpription;
        mediaObject.setThumbImage(shareImageBitmap == null ? BitmapFactory.decodeResource(act.getResources(), R.mipmap.ic_launcher) : shareImageBitmap);

        mediaObject.actionUrl = url;
        mediaObject.defaultText = defaultText;
        weiboMessage.mediaObject = mediaObject;
        // 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        // 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(act, request);

    }


    /**
     * Prefills content under the sms_body extra and sets no recipient; if no activity handles the
     * Intent, startActivity throws ActivityNotFoundException, which is not caught here.
     */
    @Override
    public void smsShareUrl(Activity act, String content) {
        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
        sendIntent.putExtra("sms_body", content);
        // Intent.setType clears the data URI set by the constructor, so the Intent resolves on
        // ACTION_VIEW and the vnd.android-dir/mms-sms type alone.
        sendIntent.setType("vnd.android-dir/mms-sms");
        act.startActivity(sendIntent);
    }


}
