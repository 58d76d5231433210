/*
 * Serves as both the login screen and the WeChat SDK entry point. Phone and password login is
 * checked locally and then sent through API.login. The QQ, WeChat and Weibo buttons go through a
 * lazily created ThirdLoginHelper; its OtherLoginListener stores the profile in the openId,
 * nickName, headUrl, type and requestCode fields and then calls API.otherLogin. Both kinds of
 * server reply reach LoginApiListener, which picks the branch by request code; third-party replies
 * go on to checkBind, which sends accounts without a username to BindPhoneActivity. WeChat
 * responses arrive in onResp after initData hands the launch intent to the IWXAPI.
 */
package com.elretor.bookapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.elretor.bookapp.AppManager;
import com.elretor.bookapp.R;
import com.elretor.bookapp.common.API;
import com.elretor.bookapp.engine.IThirdLoginCallBack;
import com.elretor.bookapp.engine.ThirdLoginHelper;
import com.elretor.bookapp.entities.LoginEntity;
import com.elretor.bookapp.entities.OtherLoginEntity;
import com.elretor.bookapp.entities.QQEntity;
import com.elretor.bookapp.entities.WeiXinEntity;
import com.elretor.bookapp.entities.WeiboEntity;
import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.ui.activity.BindPhoneActivity;
import com.elretor.bookapp.ui.activity.ForgetActivity;
import com.elretor.bookapp.ui.activity.RegisterActivity;
import com.elretor.bookapp.utils.LogUtils;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * onReq and onResp are called by wxApi.handleIntent in initData when the intent carries a WeChat
 * request or response.
 */
public class WXEntryActivity extends BaseActivity implements View.OnClickListener,IWXAPIEventHandler{
    /**
     * Application ID passed to WXAPIFactory.createWXAPI in initData.
     */
    private static final String APP_ID = "YOUR_WX_APP_ID";

    private IWXAPI wxApi;
    /**
     * Holds one of TYPE_WX, TYPE_QQ or TYPE_WB after a third-party profile arrives, and is sent as
     * the login type to API.otherLogin.
     */
    private String type;//登陆方式

    private ThirdLoginHelper thirdLoginHelper;

    private static String LOGTAG = WXEntryActivity.class.getSimpleName();

    /**
     * Platform codes sent to the server by API.otherLogin and passed to BindPhoneActivity as the
     * "type" extra.
     */
    private final static String TYPE_WX = "1",TYPE_QQ = "2",TYPE_WB = "3";

    /**
     * Request codes handed to API.login and API.otherLogin and echoed back to LoginApiListener,
     * which uses them to tell which call is answering; they must stay distinct from each other.
     */
    public final int LOGIN = 1596317,LOGIN_QQ = 1596318,LOGIN_WX = 1596319,LOGIN_WB = 1596320;

    private ImageButton ib_close;

    private ImageView iv_phone;
    private EditText et_phone;
    private ImageView iv_phone_right_hint;
    private ImageView iv_phone_right_close;
    private View view_phone;

    private ImageView iv_pwd;
    private ImageView iv_pwd_right_close;
    private ImageView iv_pwd_right_hint;
    private EditText et_pwd;
    private View view_pwd;

    private Button btn_register;
    private Button btn_forget;
    private Button btn_login;

    private ImageView iv_qq;
    private ImageView iv_wechat;
    private ImageView iv_weibo;

    /**
     * Filled by OtherLoginListener from the platform profile and read when the server replies;
     * openId is also copied into the bind-phone payload in checkBind.
     */
    private String openId,nickName,headUrl;
    /**
     * Field, separate from the onActivityResult parameter of the same name, holding the LOGIN_*
     * code of the pending third-party call.
     */
    private int requestCode;

    /**
     * Result code reported to the caller when login state may have changed.
     */
    public static final int LOGIN_CHANGE = 213;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected void init() {
        ib_close = (ImageButton) findViewById(R.id.ib_close);

        iv_phone = (ImageView) findViewById(R.id.iv_phone);
        et_phone = (EditText) findViewById(R.id.et_phone);
        iv_phone_right_hint = (ImageView) findViewById(R.id.iv_phone_right_hint);
        iv_phone_right_close = (ImageView) findViewById(R.id.iv_phone_right_close);
        view_phone = findViewById(R.id.view_phone);

        iv_pwd = (ImageView) findViewById(R.id.iv_pwd);
        iv_pwd_right_close = (ImageView) findViewById(R.id.iv_pwd_right_close);
        iv_pwd_right_hint = (ImageView) findViewById(R.id.iv_pwd_right_hint);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        view_pwd = findViewById(R.id.view_pwd);

        btn_register = (Button) findViewById(R.id.btn_register);
        btn_forget = (Button) findViewById(R.id.btn_forget);
        btn_login = (Button) findViewById(R.id.btn_login);

        iv_qq = (ImageView) findViewById(R.id.iv_qq);
        iv_wechat = (ImageView) findViewById(R.id.iv_wechat);
        iv_weibo = (ImageView) findViewById(R.id.iv_weibo);
    }

    @Override
    protected void setListener() {
        ib_close.setOnClickListener(this);
        iv_phone_right_close.setOnClickListener(this);
        iv_pwd_right_close.setOnClickListener(this);

        btn_register.setOnClickListener(this);
        btn_forget.setOnClickListener(this);
        btn_login.setOnClickListener(this);

        iv_qq.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);
        iv_weibo.setOnClickListener(this);

        et_pwd.addTextChangedListener(new PwdTextWatcher());
        et_phone.addTextChangedListener(new PhoneTextWatcher());
    }

    @Override
    protected void initData() {
        // handleIntent parses the intent that started the activity; if it carries a WeChat
        // response, onResp runs and finishes the activity.
        wxApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
        wxApi.handleIntent(getIntent(), this);

        // Starts disabled; only the two text watchers enable it, and only when both fields hold
        // non-blank text.
        btn_login.setEnabled(false);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_phone_right_close:
                deletePhone();
                break;
            case R.id.btn_register:
                toRegister();
                break;
            case R.id.iv_pwd_right_close:
                deletePwd();
                break;
            case R.id.ib_close:
                close();
                break;
            case R.id.btn_forget:
                toForget();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.iv_qq:
                loginQQ();
                break;
            case R.id.iv_wechat:
                loginWechat();
                break;
            case R.id.iv_weibo:
                loginWeibo();
                break;
            default:
                break;
        }
    }

    /**
     * 关闭页面
     */
    private void close(){
        // Unlike the back key path in onKeyDown, closing with this button reports LOGIN_CHANGE to
        // the caller before finishing.
        setResult(LOGIN_CHANGE);
        finish();
        pageSwitch();
    }

    /**
     * 删除手机号码
     */
    private void deletePhone(){
        et_phone.setText("");
    }

    /**
     * 删除密码
     */
    private void deletePwd(){
        et_pwd.setText("");
    }

    /**
     * 跳转到注册界面
     */
    private void toRegister(){
        Intent intent = new Intent(this,RegisterActivity.class);
        startActivity(intent);
        pageSwitch();
    }

    /**
     * 跳转到忘记密码
     */
    private void toForget(){
        Intent intent = new Intent(this,ForgetActivity.class);
        startActivity(intent);
        pageSwitch();
    }

    /**
     * 登录
     */
    private void login(){
        // Both fields are trimmed, so input of only spaces counts as empty; checks run phone
        // empty, phone format, password empty, and only the first failure is shown and
        // highlighted.
        String phone = et_phone.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToastShort("手机号不能为空！");
            errorPhone();
        } else if (!PromptManager.isMobile(phone)){
            showToastShort("手机号码格式不正确");
            errorPhone();
        } else if (TextUtils.isEmpty(pwd)) {
            showToastShort("密码不能为空！");
            errorPwd();
        } else {
            // The loading dialog is dismissed in LoginApiListener on both success and failure.
            showLoadingDialog();
            API.login(phone, pwd, new LoginApiListener(), LOGIN, LoginEntity.class);
        }
    }

    /**
     * 错误的电话
     */
    private void errorPhone(){
        // Puts the phone row into its red error state; the next edit of the phone field makes
        // PhoneTextWatcher replace it with the blue or normal state.
        iv_phone_right_hint.setVisibility(View.VISIBLE);
        iv_phone.setImageResource(R.mipmap.icon_phone_red);
        iv_phone_right_close.setVisibility(View.INVISIBLE);
        view_phone.setBackgroundColor(getResources().getColor(R.color.red_pressed));
        et_phone.setTextColor(getResources().getColor(R.color.red_pressed));
    }

    /**
     * 错误的密码
     */
    private void errorPwd(){
        iv_pwd_right_hint.setVisibility(View.VISIBLE);
        iv_pwd.setImageResource(R.mipmap.icon_phone_red);
        iv_pwd_right_close.setVisibility(View.INVISIBLE);
        view_pwd.setBackgroundColor(getResources().getColor(R.color.red_pressed));
        et_pwd.setTextColor(getResources().getColor(R.color.red_pressed));
    }

    /**
     * Disables the three third-party buttons while one flow is pending; they are re-enabled by
     * every OtherLoginListener and third-party LoginApiListener callback, and in onResume.
     */
    private void closeOtherLogin(){
        iv_qq.setEnabled(false);
        iv_wechat.setEnabled(false);
        iv_weibo.setEnabled(false);
    }

    private void openOtherLogin(){
        iv_qq.setEnabled(true);
        iv_wechat.setEnabled(true);
        iv_weibo.setEnabled(true);
    }

    /**
     * qq登录
     */
    private void loginQQ(){
        // The helper is created on first use and then reused by the other login methods, onResp
        // and onActivityResult.
        closeOtherLogin();
        if (null == thirdLoginHelper) {
            thirdLoginHelper = new ThirdLoginHelper(this);
        }
        thirdLoginHelper.QQLogin(new OtherLoginListener());
    }

    /**
     * 微信登录
     */
    private void loginWechat(){
        closeOtherLogin();
        if (null == thirdLoginHelper) {
            thirdLoginHelper = new ThirdLoginHelper(this);
        }
        thirdLoginHelper.WeixinLogin(new OtherLoginListener());
    }

    /**
     * 微博登录
     */
    private void loginWeibo(){
        closeOtherLogin();
        if (null == thirdLoginHelper) {
            thirdLoginHelper = new ThirdLoginHelper(this);
        }
        thirdLoginHelper.WeiboLogin(new OtherLoginListener());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // Acts only on the first key-down event; repeats while the key is held are
                // consumed by returning true. No result code is set on this path.
                if(event.getRepeatCount() == 0){
                    finish();
                    pageSwitch();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are only logged; no reply is sent.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX: // 从微信获取消息
                LogUtils.e(LOGTAG, "onReq getMessage");
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX: // 微信展示消息
                LogUtils.e(LOGTAG,((ShowMessageFromWX.Req) req).message.toString());
                break;
            default:
                break;
        }
    }

    //微信的响应将回调到onResp方法
    @Override
    public void onResp(BaseResp resp) {
        // Only ERR_OK with a SendAuth.Resp carries an authorization code, which goes to the helper
        // along with a fresh OtherLoginListener. The helper later calls its onLoginSuccessed with
        // MARK_WEIXIN and a JSON string. Denial and cancel are only logged.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                LogUtils.i(LOGTAG, "微信授权失败！");
                break;

            case BaseResp.ErrCode.ERR_OK:
                //用户同意
                if(resp instanceof SendAuth.Resp){
                    String code = ((SendAuth.Resp) resp).code;
                    //获取用户信息
                    if (null == thirdLoginHelper) {
                        thirdLoginHelper = new ThirdLoginHelper(this);
                    }
                    thirdLoginHelper.setWeixinLoginCallBack(new OtherLoginListener());
                    thirdLoginHelper.getWeiXinInfo(code);
                    LogUtils.i(LOGTAG, "微信授权成功！");
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogUtils.i(LOGTAG, "微信授权取消！");
                break;
        }
        // Runs after every response, whatever errCode holds, including just after the WeChat info
        // request has been started.
        finish();
        pageSwitch();
    }

    /**
     * A server code of 0 means success; an empty username means the account has no phone bound, so
     * the user is sent to bind one. Otherwise login info is saved. A nonzero code shows the server
     * message, or a generic failure if that message is empty.
     */
    private void checkBind(OtherLoginEntity otherLoginEntity,String type){
        if (otherLoginEntity.code == 0) {
            if(TextUtils.isEmpty(otherLoginEntity.result.username)){
                // Uses the openId field set by OtherLoginListener, so the payload carries the ID
                // of the most recent third-party profile.
                otherLoginEntity.result.openId = openId;
                Intent intent = new Intent(WXEntryActivity.this,BindPhoneActivity.class);
                Bundle bundle =new Bundle();
                bundle.putParcelable("user_info",otherLoginEntity.result);
                intent.putExtras(bundle);
                intent.putExtra("type",type);
                startActivity(intent);
                pageSwitch();
            }else {
                showToastShort("登录成功");
                PromptManager.saveLoginInfo(otherLoginEntity);
                setResult(LOGIN_CHANGE);
                // Finishes the current activity only when AppManager reports that it is a
                // WXEntryActivity; if another activity is on top, this screen stays open.
                Activity act = AppManager.getInstance().getCurrentActivity();
                if(act != null) {
                    if (act instanceof com.elretor.bookapp.wxapi.WXEntryActivity) {
                        act.finish();
                        pageSwitch();
                    }
                }
            }
        } else if (!TextUtils.isEmpty(otherLoginEntity.msg)) {
            showToastShort(otherLoginEntity.msg);
        } else {
            showToastShort("登录失败");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces what getIntent returns; wxApi.handleIntent is not called again here.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the stored isLogined flag is true, for example after a login completed elsewhere,
        // this screen closes on return; otherwise the third-party buttons are re-enabled in case a
        // flow ended without a callback.
        boolean isLogined = SharedPeferencesUtils.getBoolean("isLogined", false);
        if (isLogined == true) {
            finish();
        } else {
            openOtherLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are forwarded to the helper, creating it first if this instance never
        // made one.
        if (null == thirdLoginHelper) {
            thirdLoginHelper = new ThirdLoginHelper(this);
        }
        thirdLoginHelper.onActivityResult(requestCode, resultCode, data);
    }

    private class OtherLoginListener implements IThirdLoginCallBack{

        @Override
        public void onLoginSuccessed(int mark, Object result) {
            // Buttons are re-enabled before parsing, so they are usable again even if the checks
            // below fail.
            openOtherLogin();
            QQEntity qqEntity;
            WeiXinEntity weiXinEntity;
            WeiboEntity weiboEntity;
            Gson gson = new Gson();
            // The payload type depends on the mark: QQ delivers a QQEntity object, while Weibo and
            // WeChat deliver JSON strings parsed here with Gson. A mark matching none of the cases
            // changes no field.
            switch (mark) {
                case ThirdLoginHelper.MARK_QQ:
                    //QQ登录成功
                    qqEntity = (QQEntity) result;
                    openId = qqEntity.openid;
                    headUrl = qqEntity.figureurl_1;
                    nickName = qqEntity.nickname;
                    requestCode = LOGIN_QQ;
                    type = TYPE_QQ;
                    break;
                case ThirdLoginHelper.MARK_WEIBO:
                    //微博登录成功
                    weiboEntity = gson.fromJson((String)result,WeiboEntity.class);
                    headUrl = weiboEntity.profile_image_url;
                    openId = weiboEntity.idstr;
                    nickName= weiboEntity.name;
                    requestCode = LOGIN_WB;
                    type = TYPE_WB;
                    break;
                case ThirdLoginHelper.MARK_WEIXIN:
                    //微信登录成功
                    weiXinEntity = gson.fromJson((String) result, WeiXinEntity.class);
                    openId = weiXinEntity.openid;
                    nickName = weiXinEntity.nickname;
                    headUrl = weiXinEntity.headimgurl;
                    requestCode = LOGIN_WX;
                    type = TYPE_WX;
                    break;

            }
            // All three profile values must be non-empty before the server call; if any is
            // missing, only a failure toast is shown.
            if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(headUrl)) {
                //第三方登录
                API.otherLogin(openId, type, nickName, headUrl, new LoginApiListener(), requestCode, OtherLoginEntity.class);
            } else {
                showToastShort("登录失败");
            }
        }

        @Override
        public void onLoginFailed(int mark) {
            // Re-enables the buttons and shows a platform-specific message; an unknown mark shows
            // nothing.
            openOtherLogin();
            switch (mark) {
                case ThirdLoginHelper.MARK_QQ:
                    //QQ登录失败
                    showToastShort("QQ登录失败");
                    break;
                case ThirdLoginHelper.MARK_WEIBO:
                    //微博登录失败
                    showToastShort("微博登录失败");
                    break;
                case ThirdLoginHelper.MARK_WEIXIN:
                    //微信登录失败
                    showToastShort("微信登录失败");
                    break;
            }
        }
    }

    /**
     * Receives both phone-password and third-party server replies and tells them apart by the
     * echoed request code.
     */
    private class LoginApiListener implements API.ApiListener{

        @Override
        public void onApiSuccess(int requestCode, Object o, String bak) {
            dismissLoadingDialog();
            switch (requestCode) {
                case LOGIN:
                    LoginEntity loginEntity = (LoginEntity)o;
                    // Code 0 broadcasts the login_state_change action, saves the login, reports
                    // LOGIN_CHANGE and finishes; its break leaves the switch early. Codes 2 and 3
                    // highlight the phone or password row, then every non-zero code shows the
                    // server message or a generic one. For example, code 3 with an empty msg turns
                    // the password row red and shows "登录失败".
                    if (loginEntity.code == 0) {
                        Intent intent = new Intent("android.intent.action.login_state_change");
                        sendBroadcast(intent);
                        showToastShort("登录成功");
                        PromptManager.saveLoginInfo(loginEntity);
                        setResult(LOGIN_CHANGE);
                        finish();
                        pageSwitch();
                        break;
                    } else if (loginEntity.code == 2) {
                        errorPhone();
                    } else if (loginEntity.code == 3) {
                        errorPwd();
                    }
                    if (!TextUtils.isEmpty(loginEntity.msg)) {
                        showToastShort(loginEntity.msg);
                    } else {
                        showToastShort("登录失败");
                    }
                    break;
                case LOGIN_QQ:
                    // Each third-party reply re-enables the buttons, then checkBind gets the
                    // platform code that matches the request code.
                    openOtherLogin();
                    checkBind((OtherLoginEntity)o,TYPE_QQ);
                    break;
                case LOGIN_WX:
                    openOtherLogin();
                    checkBind((OtherLoginEntity)o, TYPE_WX);
                    break;
                case LOGIN_WB:
                    openOtherLogin();
                    checkBind((OtherLoginEntity)o, TYPE_WB);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onApiFail(int requestCode, String bak) {
            // Network or API failure: the dialog is dismissed, and third-party cases also
            // re-enable the buttons before showing a platform-specific message.
            dismissLoadingDialog();
            switch (requestCode) {
                case LOGIN:
                    showToastShort("登录失败");
                    break;
                case LOGIN_QQ:
                    openOtherLogin();
                    showToastShort("QQ登录失败");
                    break;
                case LOGIN_WX:
                    openOtherLogin();
                    showToastShort("微信登录失败");
                    break;
                case LOGIN_WB:
                    openOtherLogin();
                    showToastShort("微博登录失败");
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 电话号码改变事件监听器
     */
    private class PhoneTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // With non-blank text, the row turns blue, the clear button appears, and login is
            // enabled only if the password is also non-blank. With blank text, the row returns to
            // normal and login is disabled.
            String phone = et_phone.getText().toString().trim();
            if(!TextUtils.isEmpty(phone)){
                et_phone.setTextColor(getResources().getColor(R.color.pressed1));
                iv_phone.setImageResource(R.mipmap.icon_phone_blue);
                view_phone.setBackgroundColor(getResources().getColor(R.color.pressed1));
                iv_phone_right_close.setVisibility(View.VISIBLE);
                iv_phone_right_hint.setVisibility(View.INVISIBLE);
                String pwd = et_pwd.getText().toString().trim();
                if(!TextUtils.isEmpty(pwd)){
                    btn_login.setEnabled(true);
                }
            } else {
                iv_phone_right_close.setVisibility(View.INVISIBLE);
                iv_phone_right_hint.setVisibility(View.INVISIBLE);
                iv_phone.setImageResource(R.mipmap.icon_phone);
                view_phone.setBackgroundColor(getResources().getColor(R.color.normal));
                btn_login.setEnabled(false);
            }
        }
    }

    /**
     * 密码改变事件监听器
     */
    private class PwdTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Mirrors PhoneTextWatcher for the password row: login is enabled only when the phone
            // field is also non-blank, and a blank password disables it.
            String pwd = et_pwd.getText().toString().trim();
            if(!TextUtils.isEmpty(pwd)){
                et_pwd.setTextColor(getResources().getColor(R.color.pressed1));
                iv_pwd.setImageResource(R.mipmap.icon_password_blue);
                view_pwd.setBackgroundColor(getResources().getColor(R.color.pressed1));
                iv_pwd_right_close.setVisibility(View.VISIBLE);
                iv_pwd_right_hint.setVisibility(View.INVISIBLE);
                String phone = et_phone.getText().toString().trim();
                if(!TextUtils.isEmpty(phone)){
                    btn_login.setEnabled(true);
                }
            } else {
                iv_pwd_right_close.setVisibility(View.INVISIBLE);
                iv_pwd_right_hint.setVisibility(View.INVISIBLE);
                iv_pwd.setImageResource(R.mipmap.icon_password);
                view_pwd.setBackgroundColor(getResources().getColor(R.color.normal));
                btn_login.setEnabled(false);
            }
        }
    }

}
