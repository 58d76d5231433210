/*
 * Binds a phone number to an account that arrived through a third-party login, using the login
 * type and OtherLoginUserInfo read from the launch intent. The user enters a phone number and taps
 * the code button, which starts a 60-second countdown on the handler and sends the code request.
 * The server reply comes back through BindApiListener, and a failure there can end the countdown
 * early. Two text watchers and the agreement checkbox keep the clear icons and the enabled state
 * of both buttons in step with the input. A successful bind saves the returned login info and
 * jumps back to MainActivity.
 */
package com.elretor.bookapp.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretor.bookapp.R;
import com.elretor.bookapp.common.API;
import com.elretor.bookapp.common.WebUrls;
import com.elretor.bookapp.entities.CommonEntity;
import com.elretor.bookapp.entities.OtherLoginEntity;
import com.elretor.bookapp.entities.OtherLoginUserInfo;
import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.utils.FontUtils;
import com.elretor.bookapp.utils.PromptManager;

/**
 * @Description: 绑定手机号
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ImageButton ib_back;
    private ImageView iv_phone_right_close;
    private ImageView iv_phone_right_hint;
    private EditText et_phone;
    private View view_phone;
    private Button btn_code;
    private ImageView iv_code_right_close;
    private ImageView iv_code_right_hint;
    private EditText et_code;
    private View view_code;
    private Button btn_bind;
    private CheckBox cb_agree;
    private Button btn_agreement;

    private TextView title;
    //常量类
    public static final String TYPE = "type";
    public static final String USER_INFO = "user_info";

    /**
     * Request codes handed to API and passed back to BindApiListener, so that one listener class
     * can tell the code request and the bind request apart.
     */
    public static final int GETCODE_BIND = 12351;
    public static final int BIND_PHONE = 12352;

    private String type;
    private String phone;//手机号码
    /**
     * Seconds left in the resend countdown, where 0 means no countdown is running. getCode sets it
     * to 60, each handler tick lowers it by one, and a failed code request or onDestroy forces it
     * to 0 so the next tick takes the stop branch.
     */
    private int countDown=0;//计数器
    /**
     * Also used as the Message.what value of every countdown tick.
     */
    public static final int TIME=1;//定时及默认时间参数

    /**
     * Supplies openId, headurl and nickname for the bind request.
     */
    private OtherLoginUserInfo entity;//第三方登录的参数


    @Override
    protected int getContentViewId() {
        return R.layout.activity_bind_phone;
    }

    //初始化控件
    @Override
    protected void init() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        iv_phone_right_close = (ImageView) findViewById(R.id.iv_phone_right_close);
        iv_phone_right_hint = (ImageView) findViewById(R.id.iv_phone_right_hint);
        et_phone = (EditText) findViewById(R.id.et_phone);
        view_phone = findViewById(R.id.view_phone);
        btn_code = (Button) findViewById(R.id.btn_code);
        iv_code_right_close = (ImageView) findViewById(R.id.iv_code_right_close);
        iv_code_right_hint = (ImageView) findViewById(R.id.iv_code_right_hint);
        et_code = (EditText) findViewById(R.id.et_code);
        view_code = findViewById(R.id.view_code);
        btn_bind = (Button) findViewById(R.id.btn_bind);
        cb_agree = (CheckBox) findViewById(R.id.cb_agree);
        btn_agreement = (Button) findViewById(R.id.btn_agreement);
        title = (TextView) findViewById(R.id.bind_tv_title);
        //设置字体
        title.setTypeface(FontUtils.getTypeface(this));
    }

    //验证码错误提示
    private void errorCode() {
        // Shows the hint icon, hides the clear icon and turns the code text and underline red.
        // CodeTextWatcher puts back the normal colours on the next edit.
        iv_code_right_hint.setVisibility(View.VISIBLE);
        iv_code_right_close.setVisibility(View.INVISIBLE);
        et_code.setTextColor(getResources().getColor(R.color.red_pressed));
        view_code.setBackgroundColor(getResources().getColor(R.color.red_pressed));
    }

    //手机号错误提示
    private void errorPhone() {
        // Same error styling for the phone field, used when the code request returns server code 2
        // or 3. PhoneTextWatcher undoes it on the next edit.
        iv_phone_right_hint.setVisibility(View.VISIBLE);
        iv_phone_right_close.setVisibility(View.INVISIBLE);
        et_phone.setTextColor(getResources().getColor(R.color.red_pressed));
        view_phone.setBackgroundColor(getResources().getColor(R.color.red_pressed));
    }


    @Override
    protected void setListener() {
        ib_back.setOnClickListener(this);
        iv_phone_right_close.setOnClickListener(this);
        btn_code.setOnClickListener(this);
        iv_code_right_close.setOnClickListener(this);
        btn_bind.setOnClickListener(this);
        btn_agreement.setOnClickListener(this);
        // 添加EditText输入框监听器
        et_code.addTextChangedListener(new CodeTextWatcher());
        et_phone.addTextChangedListener(new PhoneTextWatcher());

        cb_agree.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        type = this.getIntent().getStringExtra(TYPE);
        entity = this.getIntent().getParcelableExtra(USER_INFO);
        // The code button stays disabled until PhoneTextWatcher sees a non-empty number.
        btn_code.setEnabled(false);
    }

    @Override
    protected void processLogic() {
        // The bind button stays disabled until the phone number, the code and the agreement
        // checkbox are all set.
        btn_bind.setEnabled(false);
    }

    //倒计时线程
    private void countDown(final int what, final int delayMillis) {
        // The new thread only queues a delayed message. handleMessage runs on the looper of the
        // thread that built the handler, which is the thread that constructs the activity, so the
        // countdown's view updates happen there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessageDelayed(what, delayMillis);
            }
        }).start();
    }

    // 按钮点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                back();
                break;
            case R.id.iv_phone_right_close:// 清空手机号
                et_phone.setText("");
                break;
            case R.id.btn_code:// 获取验证码倒计时
                getCode();
                break;
            case R.id.iv_code_right_close:
                et_code.setText("");// 清空验证码
                break;
            case R.id.btn_agreement:// 服务协议
                Intent intent = new Intent(this,WebActivity.class);
                // The agreement page address is passed to WebActivity under the "actionurl" extra.
                intent.putExtra("actionurl", WebUrls.AGREEMENT);
                startActivity(intent);
                pageSwitch();
                break;
            case R.id.btn_bind:// 绑定手机号
                bindPhone();
                break;
            default:
                break;
        }
    }

    private void back() {
        finish();
        pageSwitch();
    }

    /**
     * Each TIME tick shows the remaining seconds and queues the next tick 1000 ms later. For
     * example, with countDown = 60 the first tick shows "重新发送(60)", and the tick 59 s later shows
     * "(1)" and leaves countDown at 0. The tick after that, about 60 s after the start, re-enables
     * the button with the plain "重新发送" text.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                /**
                 * 验证码倒计时
                 */
                case TIME:
                    if(countDown>0) {
                        // The post-decrement shows the current value first and then lowers it.
                        btn_code.setText("重新发送(" + countDown-- + ")");
                        btn_code.setEnabled(false);
                        countDown(TIME,1000);
                    }else{
                        btn_code.setEnabled(true);
                        btn_code.setText("重新发送");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Zeroing the counter and removing queued TIME messages ends the tick chain when the
        // screen is destroyed.
        countDown = 0;
        handler.removeMessages(TIME);
        super.onDestroy();
    }


    // 检查手机号 获取验证码请求接口
    private void getCode(){
        // An empty or non-mobile number is ignored without any message. Otherwise the countdown
        // starts at once with delay 0, before the request is sent, so the button is already
        // disabled while the request is pending.
        phone = et_phone.getText().toString().trim();
        if (!TextUtils.isEmpty(phone)) {
            if(PromptManager.isMobile(phone)) {
                countDown=60;
                countDown(TIME,0);
                API.getCode_bind(phone, new BindApiListener(), GETCODE_BIND, CommonEntity.class);
            }
        }

    }

    // 绑定手机号提交
    private void bindPhone(){
        // Does nothing when the code or the phone number is empty. All three third-party fields
        // must be non-empty, otherwise it shows "绑定失败". The agreement checkbox is not checked
        // again here; only the bind button's enabled state depends on it.
        String code=et_code.getText().toString().trim();
        phone=et_phone.getText().toString().trim();
        if(!TextUtils.isEmpty(code)&&!TextUtils.isEmpty(phone)){
            String openId = entity.openId;
            String headUrl = entity.headurl;
            String nickName = entity.nickname;
            if(!TextUtils.isEmpty(openId)&&!TextUtils.isEmpty(headUrl)&&!TextUtils.isEmpty(nickName)){
                API.bindPhone(type, openId, nickName, headUrl, phone, code, new BindApiListener(), BIND_PHONE, OtherLoginEntity.class);
            }else{
                showToastShort("绑定失败");
            }
        }
    }

    /**
     * Both requests report here. Each response is cast to the entity class that was passed to API
     * for that request code.
     */
    private class BindApiListener implements API.ApiListener {

        @Override
        public void onApiSuccess(int requestCode, Object response, String bak) {
            switch (requestCode) {
                case GETCODE_BIND:
                    CommonEntity commonEntity= (CommonEntity) response;
                    if(commonEntity.code==0){
                        showToastShort("验证码获取成功");
                    }else{
                        // Any non-zero code ends the countdown, so the next tick re-enables the
                        // code button at once.
                        countDown=0;
                        // Server codes 2 and 3 also put the phone field into error style; the
                        // toast shows the server message when there is one.
                        if(commonEntity.code==2||commonEntity.code==3){
                            errorPhone();
                        }
                        if(!TextUtils.isEmpty(commonEntity.msg)) {
                            showToastShort(commonEntity.msg);
                        }else{
                            showToastShort("获取验证码失败");
                        }
                    }
                    break;
                case BIND_PHONE:
                    OtherLoginEntity loginEntity= (OtherLoginEntity) response;
                    if(loginEntity.code==0){
                        showToastShort("绑定手机号成功");
                        //保存用户登录信息
                        PromptManager.saveLoginInfo(loginEntity);
                        //跳转到我的页面
                        goMyFragment();
                    }else{
                        if(!TextUtils.isEmpty(loginEntity.msg)) {
                            showToastShort(loginEntity.msg);
                        }else{
                            showToastShort("绑定手机号失败");
                        }
                    }
                    break;
            }
        }

        @Override
        public void onApiFail(int requestCode, String bak) {
            switch (requestCode) {
                case GETCODE_BIND:
                    // A failed request also ends the countdown, so the user can ask for a new code
                    // right away.
                    countDown=0;
                    showToastShort("验证码发送失败");
                    break;
                case BIND_PHONE:
                    showToastShort("手机绑定失败");
                    break;
            }
        }
    }


    /**
     *  CompoundButton复选框被选中回调接口
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking always disables the bind button. Checking enables it only when both the phone
        // and code fields hold non-blank text.
        if(!isChecked) {
            btn_bind.setEnabled(false);
        }else{
            String code=et_code.getText().toString().trim();
            String phone=et_phone.getText().toString().trim();
            if(!TextUtils.isEmpty(phone)&&!TextUtils.isEmpty(code)&&cb_agree.isChecked()) {
                btn_bind.setEnabled(true);
            }
        }
    }
    private void goMyFragment(){
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and removes the
        // activities above it. This screen also finishes itself directly.
        Intent intent=new Intent(this, MainActivity.class);
        intent.putExtra("whichpage", 12303);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        pageSwitch();
        finish();
    }
    // EditTExt监听器
    private class PhoneTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit clears the error styling. The code button is enabled only when countDown is
            // 0 and no TIME tick is still queued, so typing during a countdown does not re-enable
            // it. An empty number disables both buttons.
            String phone = et_phone.getText().toString().trim();
            et_phone.setTextColor(getResources().getColor(R.color.normal));
            view_phone
                    .setBackgroundColor(getResources().getColor(R.color.bg_line));
            iv_phone_right_hint.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(phone)) {
                iv_phone_right_close.setVisibility(View.VISIBLE);
                btn_code.setEnabled(countDown == 0 && !handler.hasMessages(TIME));

                String code = et_code.getText().toString().trim();
                if (!TextUtils.isEmpty(code)) {
                    if(cb_agree.isChecked()) {
                        // This branch only ever enables the bind button. Disabling is left to the
                        // empty branches and to the checkbox.
                        btn_bind.setEnabled(true);
                    }
                }

            } else {
                iv_phone_right_close.setVisibility(View.INVISIBLE);
                btn_code.setEnabled(false);
                btn_bind.setEnabled(false);
            }
        }
    }


    // EditText输入框监听器
    private class CodeTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Mirror of PhoneTextWatcher for the code field. An empty code disables the bind
            // button, and a non-empty code enables it only when a phone number is entered and the
            // agreement box is checked.
            String code = et_code.getText().toString().trim();
            iv_code_right_hint.setVisibility(View.INVISIBLE);
            et_code.setTextColor(getResources().getColor(R.color.normal));
            view_code
                    .setBackgroundColor(getResources().getColor(R.color.bg_line));
            if (!TextUtils.isEmpty(code)) {
                iv_code_right_close.setVisibility(View.VISIBLE);

                String phone = et_phone.getText().toString().trim();
                if(!TextUtils.isEmpty(phone)) {
                    if(cb_agree.isChecked()) {
                        btn_bind.setEnabled(true);
                    }
                }

            } else {
                iv_code_right_close.setVisibility(View.INVISIBLE);
                btn_bind.setEnabled(false);
            }
        }
    }
}
