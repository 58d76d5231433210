/*
 * Builds the account page shown inside MainActivity: it looks up views, attaches click handling
 * and keeps the header in step with the login state held in shared preferences. The overridden
 * BaseFragment hooks supply the layout, find the views, prepare the default avatar and attach
 * listeners. refreshInfo runs on every resume, whenever the fragment is shown again, and from
 * setLog. It draws the cached login state at once and, if a stored unique key exists, asks the
 * server for user info, showing a forced-logout dialog when the reply code is 2. Most navigation
 * helpers check and set MainActivity's isSwitching flag, so further launches are ignored while it
 * is true.
 */
package com.elretor.bookapp.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.R;
import com.elretor.bookapp.common.API;
import com.elretor.bookapp.common.WebUrls;
import com.elretor.bookapp.entities.LoginEntity;
import com.elretor.bookapp.ui.BaseFragment;
import com.elretor.bookapp.ui.activity.DownLoadListActivity;
import com.elretor.bookapp.ui.activity.MainActivity;
import com.elretor.bookapp.ui.activity.SettingActivity;
import com.elretor.bookapp.ui.activity.UserInfoActivity;
import com.elretor.bookapp.ui.activity.UserStateActivity;
import com.elretor.bookapp.ui.activity.WebActivity;
import com.elretor.bookapp.ui.dialog.CommonDialog1Btn;
import com.elretor.bookapp.utils.FontUtils;
import com.elretor.bookapp.utils.PhotoUtils;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.utils.WebViewUtils;
import com.elretor.bookapp.widget.refresh.GlideCircleTransform;
import com.elretor.bookapp.wxapi.WXEntryActivity;

/**
 * 我的
 */

public class MyFragment extends BaseFragment implements View.OnClickListener {

    private ImageView iv_extension;
    private ImageView iv_photo;
    private TextView tv_name;
    private ImageView iv_vip_yx;
    private ImageView iv_vip_tk;
    private ImageView iv_vip_ts;
    private TextView tv_order;
    private TextView tv_cache;
    private TextView tv_collection;
    private TextView tv_state;
    private TextView tv_feedback;
    private TextView tv_setting;
    private Button btn_login;
    /**
     * Written only by setLog; refreshInfo decides what to show from the "isLogined" preference,
     * not from this field.
     */
    boolean isLogined;
    /**
     * Avatar used whenever the user is shown as logged out; it is built once in initData and
     * rounded each time it is drawn.
     */
    private Bitmap defaultBitmap;
    private TextView tv_tingke;
    private TextView above;//末尾文字

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void init() {
        // Views are resolved through the activity, not the fragment's own root, so the fragment
        // layout must already be attached to the activity's view hierarchy when init runs, or
        // these lookups return null and the listener setup below fails.
        iv_extension = (ImageView) getActivity().findViewById(R.id.iv_extension);
        iv_photo = (ImageView) getActivity().findViewById(R.id.iv_photo);
        tv_name = (TextView) getActivity().findViewById(R.id.tv_name);
        iv_vip_ts = (ImageView) getActivity().findViewById(R.id.iv_vip_ts);
        iv_vip_tk = (ImageView) getActivity().findViewById(R.id.iv_vip_tk);
        iv_vip_yx = (ImageView) getActivity().findViewById(R.id.iv_vip_yx);
        tv_order = (TextView) getActivity().findViewById(R.id.tv_order);
        tv_cache = (TextView) getActivity().findViewById(R.id.tv_cache);
        tv_collection = (TextView) getActivity().findViewById(R.id.tv_collection);
        tv_state = (TextView) getActivity().findViewById(R.id.tv_state);
        tv_feedback = (TextView) getActivity().findViewById(R.id.tv_feedback);
        tv_setting = (TextView) getActivity().findViewById(R.id.tv_setting);
        btn_login = (Button) getActivity().findViewById(R.id.btn_login);
        tv_tingke = (TextView) getActivity().findViewById(R.id.tv_tingke);
        above = (TextView) getActivity().findViewById(R.id.my_tv_above);
        // Only this trailing text gets the custom typeface from FontUtils; the other labels keep
        // the layout's font.
        above.setTypeface(FontUtils.getTypeface(getActivity()));

    }

    @Override
    protected void initData() {
        // Decoded once here so refreshInfo can reuse the same bitmap for every logged-out redraw
        // instead of decoding the resource again.
        defaultBitmap = PromptManager.draw2Bitmap(getActivity(), R.mipmap.user_touxiang);
    }

    @Override
    protected void setListener() {
        // Every view gets this fragment as its listener, so all taps are routed through the single
        // onClick switch below.
        iv_extension.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        tv_order.setOnClickListener(this);
        tv_cache.setOnClickListener(this);
        tv_collection.setOnClickListener(this);
        tv_state.setOnClickListener(this);
        tv_feedback.setOnClickListener(this);
        tv_setting.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        tv_tingke.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {


    }

    /**
     * A null or empty URL falls back to the bundled avatar resource. Both branches use the same
     * GlideCircleTransform, so the remote picture and the fallback are shaped alike.
     */
    private void showHeadPhoto(String headurl) {
        if (!TextUtils.isEmpty(headurl)) {
            Glide.with(getActivity())
                    .load(headurl)
                    .transform(new GlideCircleTransform(getActivity()))
                    .into(iv_photo);
        } else {
            Glide.with(getActivity())
                    .load(R.mipmap.user_touxiang)
                    .transform(new GlideCircleTransform(getActivity()))
                    .into(iv_photo);
        }
    }

    /**
     * Each of the three badges shows its coloured icon only when its id string is exactly "2";
     * null, empty or any other value selects the grey or disabled icon. Example: level "2", group
     * "1", studyid null lights iv_vip_ts and greys out iv_vip_tk and iv_vip_yx.
     */
    private void showLevel(String level, String group, String studyid) {
        if (!TextUtils.isEmpty(level) && "2".equals(level)) {
            iv_vip_ts.setImageResource(R.mipmap.icon_vip_ts);
        } else {
            iv_vip_ts.setImageResource(R.mipmap.icon_vip_ts_gray);
        }

        if (!TextUtils.isEmpty(group) && "2".equals(group)) {
            iv_vip_tk.setImageResource(R.mipmap.icon_vip_kc);
        } else {
            iv_vip_tk.setImageResource(R.mipmap.icon_vip_kc_disabled);
        }

        if (!TextUtils.isEmpty(studyid) && "2".equals(studyid)) {
            iv_vip_yx.setImageResource(R.mipmap.icon_vip_tk);
        } else {
            iv_vip_yx.setImageResource(R.mipmap.icon_vip_tk_gray);
        }
    }

    /**
     * Lets the host push a new login state; the view is redrawn at once through refreshInfo.
     */
    public void setLog(boolean state) {
        isLogined = state;
        refreshInfo();
    }

    /**
     * 展示用户昵称
     */
    private void showNick(String nick) {
        // An empty nickname leaves whatever text tv_name already holds, so a previous name or the
        // layout default stays visible.
        if (!TextUtils.isEmpty(nick)) {
            tv_name.setText(nick);
        }
    }

    @Override
    public void onClick(View v) {
        // Entries wrapped in checkLogin run only for a logged-in user; otherwise checkLogin opens
        // the login screen instead. Cache, setting, the tv_tingke entry and the login button act
        // without that check.
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.iv_photo:
            // The avatar and the nickname share one case, so both open the same user info screen.
            case R.id.tv_name://头像昵称
                if (checkLogin()) {
                    toInfoActivity();
                }
                break;
            case R.id.iv_extension: //推广
                if (checkLogin()) {
                    extension();
                }
                break;
            case R.id.tv_order://我的订单
                if (checkLogin()) {
                    toOrder();
                }
                break;
            case R.id.tv_cache:
                toCache();
                break;
            case R.id.tv_collection: //我的收藏
                if (checkLogin()) {
                    toCollection();
                }
                break;
            case R.id.tv_state: //我的状态
                if (checkLogin()) {
                    toState();
                }
                break;
            case R.id.tv_setting: //设置
                toSettingActivity();
                break;
            case R.id.tv_feedback: //反馈
                if (checkLogin()) {
                    feedback();
                }
                break;
            case R.id.tv_tingke:
                toTingke();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the cached "isLogined" preference, defaulting to false. When it is false the login
     * screen is started here as a side effect and false is returned, so the caller skips its own
     * action.
     */
    private boolean checkLogin() {
        boolean isLog = SharedPeferencesUtils.getBoolean("isLogined", false);
        if (!isLog) {
            login();
        }
        return isLog;
    }

    /**
     * 听课
     */
    private void toTingke() {
        // This helper checks isSwitching but does not set it, so it leaves the flag as it found
        // it.
        if (((MainActivity) getActivity()).isSwitching == false) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("actionurl", WebViewUtils.switchUrl(WebUrls.TINGKE));
            startActivity(intent);
            pageSwitch();
        }
    }

    public void goWebActivity(String url) {

    }

    /**
     * Sets isSwitching before starting WXEntryActivity, so repeated taps before the flag is
     * cleared elsewhere launch it only once. FLAG_ACTIVITY_CLEAR_TOP brings an existing instance
     * of that activity forward and finishes the activities above it in the task.
     */
    private void login(){
        if (((MainActivity) getActivity()).isSwitching == false) {
            ((MainActivity) getActivity()).isSwitching = true;
            Intent intent = new Intent(getActivity(), WXEntryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            pageSwitch();
        }
    }

    /**
     * 设置界面
     */
    private void toSettingActivity() {
        if (((MainActivity) getActivity()).isSwitching == false) {
            ((MainActivity) getActivity()).isSwitching = true;
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
            pageSwitch();
        }
    }

    private void extension() {
        if (((MainActivity) getActivity()).isSwitching == false) {
            ((MainActivity) getActivity()).isSwitching = true;
            Intent intent = new Intent(getActivity(), WebActivity.class);
            // The share path is appended to WebHost before switchUrl runs, so switchUrl receives
            // the full URL.
            intent.putExtra("actionurl", WebViewUtils.switchUrl(WebUrls.WebHost + "/user/user/index/act/share"));
            startActivity(intent);
            pageSwitch();
        }
    }


    /**
     * 头像昵称界面
     */
    private void toInfoActivity() {
        if (((MainActivity) getActivity()).isSwitching == false) {
            ((MainActivity) getActivity()).isSwitching = true;
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            startActivity(intent);
            pageSwitch();
        }
    }

    /**
     * 订单
     */
    private void toOrder() {
        if (((MainActivity) getActivity()).isSwitching == false) {
            ((MainActivity) getActivity()).isSwitching = true;
            Intent intent = new Intent(getActivity(), WebActivity.class);
            // The "/status/2" suffix is added after switchUrl runs, so it goes on the end of the
            // converted URL rather than being passed through switchUrl.
            intent.putExtra("actionurl", WebViewUtils.switchUrl(WebUrls.MY_ORDER) + "/status/2");
            startActivity(intent);
            pageSwitch();
        }
    }

    /**
     * 缓存
     */
    private void toCache() {
        if (((MainActivity) getActivity()).isSwitching == false) {
            ((MainActivity) getActivity()).isSwitching = true;
            Intent intent = new Intent(getActivity(), DownLoadListActivity.class);
            // DownLoadListActivity receives the fixed "whichpage" value 12303; this entry does not
            // require a login.
            intent.putExtra("whichpage", 12303);
            startActivity(intent);
            pageSwitch();
        }
    }

    /**
     * 收藏
     */
    private void toCollection() {
        if (((MainActivity) getActivity()).isSwitching == false) {
            ((MainActivity) getActivity()).isSwitching = true;
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("actionurl", WebViewUtils.switchUrl(WebUrls.COLLECTION));
            startActivity(intent);
            pageSwitch();
        }
    }

    /**
     * 反馈
     */
    private void feedback() {
        // Unlike most other helpers, this one does not consult isSwitching, so every call starts a
        // new WebActivity.
        Intent intent = new Intent(getActivity(), WebActivity.class);
        WebViewUtils.switchUrl(WebUrls.HELP);
        intent.putExtra("actionurl", WebViewUtils.switchUrl(WebUrls.HELP));
        startActivity(intent);
        pageSwitch();
    }

    /**
     * 状态
     */
    private void toState() {
        if (((MainActivity) getActivity()).isSwitching == false) {
            ((MainActivity) getActivity()).isSwitching = true;
            Intent intent = new Intent(getActivity(), UserStateActivity.class);
            startActivity(intent);
            pageSwitch();
        }
    }

    public void scrollTop() {
    }

    /**
     * 根据实际情况刷新界面
     */
    private void refreshInfo() {
        // Two paths run here. The server check below is asynchronous and reports back later, while
        // the cached-preference branch further down redraws the view at once. A user can therefore
        // appear logged in until the reply with code 2 arrives.
        String uniquekey = PromptManager.getUserUniquekey();
        if (!TextUtils.isEmpty(uniquekey)) {
            API.getUserInfo(uniquekey, new API.ApiListener() {
                @Override
                public void onApiSuccess(int requestCode, Object response, String this_params) {
                    LoginEntity login = (LoginEntity) response;
                    // Only code 2 triggers the expiry dialog; any other code, and onApiFail, leave
                    // the cached display as it is.
                    if (login.code == 2) {
                        CommonDialog1Btn dialog = new CommonDialog1Btn(getActivity());
                        dialog.setText("提示", "登录信息已过期，请重新登录");
                        dialog.setOnDialogListener(new CommonDialog1Btn.OnDialogListener() {
                            @Override
                            public void onSure() {
                                // Clearing all preferences also drops the "isLogined" flag, so
                                // later refreshInfo calls take the logged-out branch. The
                                // "version" entry is written back right away so the current app
                                // version survives the wipe.
                                SharedPeferencesUtils.clear();
                                SharedPeferencesUtils.saveString("version", PromptManager.getCurrentVersion(AppApplication.getContext()));
                                WebViewUtils.removeAllCookie();

                                // Broadcasts the login state change app-wide so receivers of this
                                // action can react. The view changes that follow repeat the
                                // logged-out branch of refreshInfo, because this callback does not
                                // call refreshInfo again.
                                Intent intent = new Intent("android.intent.action.login_state_change");
                                AppApplication.getContext().sendBroadcast(intent);
                                iv_extension.setVisibility(View.INVISIBLE);
                                btn_login.setVisibility(View.VISIBLE);
                                tv_name.setVisibility(View.INVISIBLE);
                                iv_vip_ts.setVisibility(View.INVISIBLE);
                                iv_vip_tk.setVisibility(View.INVISIBLE);
                                iv_vip_yx.setVisibility(View.INVISIBLE);
                                iv_photo.setImageBitmap(PhotoUtils.toRoundBitmap(defaultBitmap));
                            }
                        });
                        dialog.show();
                    }
                }

                @Override
                public void onApiFail(int requestCode, String msg) {
                }
            }, 0, LoginEntity.class);
        }
        // The visible state is taken from the cached flag, not from the server reply above, so
        // this branch runs whether or not a unique key was found.
        boolean isLog = SharedPeferencesUtils.getBoolean("isLogined", false);
        if (isLog) {
            btn_login.setVisibility(View.INVISIBLE);
            tv_name.setVisibility(View.VISIBLE);
            iv_vip_ts.setVisibility(View.VISIBLE);
            iv_vip_tk.setVisibility(View.VISIBLE);
            iv_vip_yx.setVisibility(View.VISIBLE);
            iv_extension.setVisibility(View.VISIBLE);
            // Header data comes from values cached by PromptManager, so changes made on the server
            // show only after those cached values are updated.
            String headurl = PromptManager.getUserHeadurl();
            String levelid = PromptManager.getLevelid();
            String group = PromptManager.getGroupId();
            String studyid = PromptManager.getStudyid();
            String nickname = PromptManager.getUserNickname();
            showHeadPhoto(headurl);
            showLevel(levelid, group, studyid);
            showNick(nickname);


        } else {
            // The logged-out layout hides the name, badges and extension entry and shows the login
            // button. The avatar is reset to the rounded default bitmap rather than loaded through
            // Glide.
            iv_extension.setVisibility(View.INVISIBLE);
            btn_login.setVisibility(View.VISIBLE);
            tv_name.setVisibility(View.INVISIBLE);
            iv_vip_ts.setVisibility(View.INVISIBLE);
            iv_vip_tk.setVisibility(View.INVISIBLE);
            iv_vip_yx.setVisibility(View.INVISIBLE);
            iv_photo.setImageBitmap(PhotoUtils.toRoundBitmap(defaultBitmap));

        }
    }

    /**
     * 重新显示时刷新界面
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is switched with show and hide, onResume is not called again, so this
        // branch is what refreshes the header when the page becomes visible.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up login changes made in other activities, such as the
        // login, settings or user info screens started from this page.
        refreshInfo();
        scrollTop();
    }


    @Override
    public void onPause() {
        super.onPause();
    }
}
