/*
 * Runs a phone-number sign-up screen where the user enters phone, verification code, nickname and
 * password, requests a code, registers, and is then logged in automatically. Four TextWatchers and
 * the agreement checkbox decide when the code and register buttons are enabled, and each watcher
 * clears its field's red error marking once text is typed again. getCode and register send
 * requests through API with a RegisterApiListener, and the request code constant tells
 * onApiSuccess and onApiFail which reply arrived. A successful registration stores the unique key
 * and chains a login request, and the login result, good or bad, ends on MainActivity. The resend
 * countdown runs on the handler, one TIME message per second, driven by the shared countDown
 * field.
 */
package com.elretor.bookapp.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.elretor.bookapp.entities.LoginEntity;
import com.elretor.bookapp.entities.RegisterEntity;
import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.utils.FontUtils;
import com.elretor.bookapp.utils.PromptManager;

/**
 * 注册页
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

    private ImageButton ib_back;
    private ImageView iv_phone_right_close;
    private ImageView iv_phone_right_hint;
    private View view_phone;
    private EditText et_phone;
    private Button btn_code;
    private ImageView iv_code_right_close;
    private ImageView iv_code_right_hint;
    private View view_code;
    private EditText et_code;
    private ImageView iv_nick_right_close;
    private ImageView iv_nick_right_hint;
    private View view_nick;
    private EditText et_nick;
    private ImageView iv_pwd_right_close;
    private ImageView iv_pwd_right_hint;
    private View view_pwd;
    private EditText et_pwd;
    private Button btn_register;
    private CheckBox cb_agree;
    private Button btn_agreement;
    private TextView title; //字体设置
    /**
     * Request codes handed to API and echoed back to RegisterApiListener to choose the branch;
     * they only need to be distinct from each other.
     */
    public final int REGISTER_GET_CODE = 0x4800;
    public final int REGISTER = 0x4801;
    public final int LOGIN = 0x4802;
    /**
     * Message what for one countdown tick; the handler reposts it every second while countDown is
     * above zero.
     */
    public static final int TIME=1; //60秒之后重新获取
    /**
     * Seconds left before the code button may be used again; 0 means no countdown is running.
     * getCode sets it to 60, and failed code replies and onDestroy set it back to 0, which makes
     * the next tick stop the countdown.
     */
    private int countDown = 0;//倒计时
    /**
     * Filled by register() so that the LOGIN request after a successful registration uses exactly
     * the phone and password that were registered, not whatever the fields hold by then.
     */
    private String pwd,phone;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_register;
    }

    @Override
    protected void init() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        iv_phone_right_close = (ImageView) findViewById(R.id.iv_phone_right_close);
        iv_phone_right_hint = (ImageView) findViewById(R.id.iv_phone_right_hint);
        view_phone = findViewById(R.id.view_phone);
        et_phone = (EditText) findViewById(R.id.et_phone);
        btn_code = (Button) findViewById(R.id.btn_code);
        iv_code_right_close = (ImageView) findViewById(R.id.iv_code_right_close);
        iv_code_right_hint = (ImageView) findViewById(R.id.iv_code_right_hint);
        view_code = findViewById(R.id.view_code);
        et_code = (EditText) findViewById(R.id.et_code);
        iv_nick_right_close = (ImageView) findViewById(R.id.iv_nick_right_close);
        iv_nick_right_hint = (ImageView) findViewById(R.id.iv_nick_right_hint);
        view_nick = findViewById(R.id.view_nick);
        et_nick = (EditText) findViewById(R.id.et_nick);
        iv_pwd_right_close = (ImageView) findViewById(R.id.iv_pwd_right_close);
        iv_pwd_right_hint = (ImageView) findViewById(R.id.iv_pwd_right_hint);
        view_pwd = findViewById(R.id.view_pwd);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        btn_register = (Button) findViewById(R.id.btn_register);
        cb_agree = (CheckBox) findViewById(R.id.cb_agree);
        btn_agreement = (Button) findViewById(R.id.btn_agreement);
        title=(TextView) findViewById(R.id.register_tv_title);
        title.setTypeface(FontUtils.getTypeface(this));
    }

    /**
     * Marks the phone field as wrong: hides the clear icon, shows the hint icon and turns
     * underline and text red. The next non-empty edit, through PhoneTextWatcher, restores the
     * normal colours; the other three error methods work the same way for their fields.
     */
    private void errorPhone(){
        iv_phone_right_close.setVisibility(View.INVISIBLE);
        iv_phone_right_hint.setVisibility(View.VISIBLE);
        view_phone.setBackgroundColor(getResources().getColor(R.color.red_pressed));
        et_phone.setTextColor(getResources().getColor(R.color.red_pressed));
    }
    private void errorCode(){
        iv_code_right_close.setVisibility(View.INVISIBLE);
        iv_code_right_hint.setVisibility(View.VISIBLE);
        view_code.setBackgroundColor(getResources().getColor(R.color.red_pressed));
        et_code.setTextColor(getResources().getColor(R.color.red_pressed));
    }
    private void errorNick(){
        iv_nick_right_close.setVisibility(View.INVISIBLE);
        iv_nick_right_hint.setVisibility(View.VISIBLE);
        view_nick.setBackgroundColor(getResources().getColor(R.color.red_pressed));
        et_nick.setTextColor(getResources().getColor(R.color.red_pressed));
    }
    private void errorPwd(){
        iv_pwd_right_close.setVisibility(View.INVISIBLE);
        iv_pwd_right_hint.setVisibility(View.VISIBLE);
        view_pwd.setBackgroundColor(getResources().getColor(R.color.red_pressed));
        et_pwd.setTextColor(getResources().getColor(R.color.red_pressed));
    }

    /**
     * Every click goes through onClick; each text field gets its own watcher, and the checkbox
     * reports to onCheckedChanged.
     */
    @Override
    protected void setListener() {
        ib_back.setOnClickListener(this);
        iv_phone_right_close.setOnClickListener(this);
        iv_code_right_close.setOnClickListener(this);
        iv_nick_right_close.setOnClickListener(this);
        iv_pwd_right_close.setOnClickListener(this);
        btn_code.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        btn_agreement.setOnClickListener(this);
        et_phone.addTextChangedListener(new PhoneTextWatcher());
        et_code.addTextChangedListener(new CodeTextWatcher());
        et_nick.addTextChangedListener(new NickTextWatcher());
        et_pwd.addTextChangedListener(new PwdTextWatcher());
        cb_agree.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processLogic() {
        // Both buttons start disabled; only the watchers, the checkbox and the countdown handler
        // enable them later.
        btn_register.setEnabled(false);
        btn_code.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id; ids without a case are ignored.
        switch (v.getId()){
            case R.id.ib_back:
                back();
                break;
            case R.id.iv_phone_right_close:
                deletePhone();
                break;
            case R.id.iv_code_right_close:
                deleteCode();
                break;
            case R.id.iv_nick_right_close:
                deleteNick();
                break;
            case R.id.iv_pwd_right_close:
                deletePwd();
                break;
            case R.id.btn_code:
                getCode();
                break;
            case R.id.btn_register:
                register();
                break;
            case R.id.btn_agreement:
                // Opens the agreement page in WebActivity, passing its address under the
                // "actionurl" extra.
                Intent intent = new Intent(this,WebActivity.class);
                intent.putExtra("actionurl",WebUrls.AGREEMENT);
                startActivity(intent);
                pageSwitch();
                break;
            default:
                break;
        }
    }

    private void back(){
        finish();
        pageSwitch();
    }

    /**
     * Clearing the text fires PhoneTextWatcher, which resets the underline and disables the
     * register and code buttons; the other delete methods do the same for their fields.
     */
    private void deletePhone(){
        et_phone.setText("");
    }
    private void deleteCode(){
        et_code.setText("");
    }
    private void deleteNick(){
        et_nick.setText("");
    }
    private void deletePwd(){
        et_pwd.setText("");
    }

    private void getCode(){
        // An empty phone, or one PromptManager.isMobile rejects, makes this return silently, with
        // no red marking and no request.
        String phone = et_phone.getText().toString().trim();
        if(TextUtils.isEmpty(phone)||!PromptManager.isMobile(phone)){
            return;
        }
        // The countdown starts before the request is sent, so the button is blocked at once; a
        // failed reply sets countDown to 0 and the next tick re-enables it.
        countDown = 60;
        // The first tick is posted with no delay so "(60)" shows immediately.
        countDown(TIME,0);
        API.getCode_register(phone,new RegisterApiListener(),REGISTER_GET_CODE, CommonEntity.class);
    }

    /**
     * A new instance is passed with each request; requestCode picks the branch, and obj is cast to
     * the entity class that was given with that request.
     */
    private class RegisterApiListener implements API.ApiListener{

        @Override
        public void onApiSuccess(int requestCode, Object obj,String bak) {
            switch (requestCode){
                case REGISTER_GET_CODE:
                    CommonEntity commonEntity = (CommonEntity) obj;
                    // A code of 0 is success; any other value stops the countdown, marks the phone
                    // field red for codes 2 and 3, and shows the server message or a fallback
                    // text.
                    if(0 == commonEntity.code){
                        showToastShort("验证码获取成功");
                    }else{
                        countDown = 0;
                        //手机号输入错误
                        if(2 == commonEntity.code||3 == commonEntity.code){
                            errorPhone();
                        }
                        if(!TextUtils.isEmpty(commonEntity.msg)){
                            showToastShort(commonEntity.msg);
                        }else{
                            showToastShort("获取验证码失败");
                        }
                    }
                    break;
                case REGISTER:
                    dismissLoadingDialog();
                    RegisterEntity registerEntity = (RegisterEntity) obj;
                    // On success the unique key is saved first, then a login is sent with the
                    // phone and pwd fields captured by register(); its reply comes back here under
                    // LOGIN.
                    if(0 == registerEntity.code){
                        showToastShort("注册成功,正在登录");
                        //保存uniquekey
                        PromptManager.setUserUniquekey(registerEntity.result.uniquekey);
                        //登陆请求
                        API.login(phone,pwd,new RegisterApiListener(),LOGIN,LoginEntity.class);
                    }else{
                        // Code 2 marks the phone field red, 3, 4 or 5 mark the code field red, and
                        // any other failure code marks nothing but still shows a toast.
                        if(2 == registerEntity.code){
                            errorPhone();
                        }else if(3 == registerEntity.code||4 == registerEntity.code||5 == registerEntity.code){
                            errorCode();
                        }
                        if(!TextUtils.isEmpty(registerEntity.msg)){
                            showToastShort(registerEntity.msg);
                        }else{
                            showToastShort("获取验证码失败");
                        }
                    }
                    break;
                case LOGIN:
                    LoginEntity loginEntity = (LoginEntity) obj;
                    // Login info is saved only on code 0, but both outcomes continue to
                    // goMyFragment, so the user leaves this screen either way once registration
                    // succeeded.
                    if(0==loginEntity.code){
                        showToastShort("登录成功");
                        //保存登陆信息
                        PromptManager.saveLoginInfo(loginEntity);
                    }else{
                        if(!TextUtils.isEmpty(loginEntity.msg)){
                            showToastShort(loginEntity.msg);
                        }else{
                            showToastShort("登录失败");
                        }
                    }
                    //到"我的"页
                    goMyFragment();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onApiFail(int requestCode,String msg) {
            switch (requestCode){
                case REGISTER_GET_CODE:
                    countDown = 0;
                    showToastShort("验证码获取失败");
                    break;
                case REGISTER:
                    dismissLoadingDialog();
                    showToastShort("注册失败");
                    break;
                case LOGIN:
                    showToastShort("登录失败");
                    //到"我的"页
                    goMyFragment();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each call starts a short thread whose only job is to post a delayed message; the handler
     * still processes it on the thread it was created on, here the activity's main thread, so
     * handleMessage may touch views.
     */
    private void countDown(final int what,final int delayMillis){
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessageDelayed(what, delayMillis);
            }
        }).start();
    }

    /**
     * Each TIME tick shows the current value and then decrements it. Starting at 60 the button
     * reads "(60)", "(59)" down to "(1)" at one-second steps, and the tick after that finds 0,
     * enables the button and shows the resend text.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what){
                case TIME:
                    if(countDown>0){
                        // Post-decrement: the label shows the value before it is lowered.
                        btn_code.setText("重新发送("+ countDown --+")");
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

    /**
     * Zeroing countDown and dropping queued ticks ends the countdown; a tick that still arrives
     * only enables the button and schedules nothing more.
     */
    @Override
    protected void onDestroy() {
        countDown = 0;
        handler.removeMessages(TIME);
        super.onDestroy();
    }

    /**
     * Reads all four fields and returns silently if any is empty. The password must also pass
     * PromptManager.isPsw2; otherwise it is marked red and no request is sent. A valid form shows
     * a loading dialog that the REGISTER reply or failure dismisses.
     */
    private void register(){
        pwd = et_pwd.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        phone = et_phone.getText().toString().trim();
        String nick = et_nick.getText().toString().trim();
        if(TextUtils.isEmpty(pwd)||TextUtils.isEmpty(code)||TextUtils.isEmpty(phone)||TextUtils.isEmpty(nick)){
            return;
        }
        if(!PromptManager.isPsw2(pwd)){
            //密码格式错误提示并标记红色
            errorPwd();
            showToastShort("密码格式错误");
        }else{
            showLoadingDialog();
            API.register(phone,code,pwd,nick,new RegisterApiListener(),REGISTER,RegisterEntity.class);
        }
    }
    /**
     * Non-empty text restores the normal look, shows the clear icon and enables register only when
     * the other three fields are filled and the agreement is checked; this branch never disables
     * it. Empty text hides both icons, resets the underline and disables register.
     */
    private class PhoneTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            String phone = et_phone.getText().toString().trim();
            if(!TextUtils.isEmpty(phone)){
                et_phone.setTextColor(getResources().getColor(R.color.pressed1));
                view_phone.setBackgroundColor(getResources().getColor(R.color.pressed1));
                iv_phone_right_close.setVisibility(View.VISIBLE);
                iv_phone_right_hint.setVisibility(View.INVISIBLE);
                // The code button stays off while a countdown runs or a tick is queued, so typing
                // in the phone field cannot cut the countdown short.
                btn_code.setEnabled(countDown == 0 && !handler.hasMessages(TIME));
                String pwd = et_pwd.getText().toString().trim();
                String code = et_code.getText().toString().trim();
                String nick = et_nick.getText().toString().trim();
                if(!TextUtils.isEmpty(pwd)&&!TextUtils.isEmpty(code)&&!TextUtils.isEmpty(nick)&& cb_agree.isChecked()){
                    btn_register.setEnabled(true);
                }
            }else{
                // With no phone number there is nothing to send a code to, so the button is
                // disabled regardless of the countdown.
                btn_code.setEnabled(false);
                iv_phone_right_close.setVisibility(View.INVISIBLE);
                iv_phone_right_hint.setVisibility(View.INVISIBLE);
                view_phone.setBackgroundColor(getResources().getColor(R.color.normal));
                btn_register.setEnabled(false);
            }
        }
    }

    /**
     * Same rules as PhoneTextWatcher, for the code field, without touching the code button.
     */
    private class CodeTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            String code = et_code.getText().toString().trim();
            if(!TextUtils.isEmpty(code)){
                et_code.setTextColor(getResources().getColor(R.color.pressed1));
                view_code.setBackgroundColor(getResources().getColor(R.color.pressed1));
                iv_code_right_close.setVisibility(View.VISIBLE);
                iv_code_right_hint.setVisibility(View.INVISIBLE);
                String phone = et_phone.getText().toString().trim();
                String pwd = et_pwd.getText().toString().trim();
                String nick = et_nick.getText().toString().trim();
                if(!TextUtils.isEmpty(pwd)&&!TextUtils.isEmpty(phone)&&!TextUtils.isEmpty(nick)&& cb_agree.isChecked()){
                    btn_register.setEnabled(true);
                }
            }else{
                iv_code_right_close.setVisibility(View.INVISIBLE);
                iv_code_right_hint.setVisibility(View.INVISIBLE);
                view_code.setBackgroundColor(getResources().getColor(R.color.normal));
                btn_register.setEnabled(false);
            }
        }
    }

    /**
     * Same rules as PhoneTextWatcher, for the nickname field, without touching the code button.
     */
    private class NickTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            String nick = et_nick.getText().toString().trim();
            if(!TextUtils.isEmpty(nick)){
                et_nick.setTextColor(getResources().getColor(R.color.pressed1));
                view_nick.setBackgroundColor(getResources().getColor(R.color.pressed1));
                iv_nick_right_close.setVisibility(View.VISIBLE);
                iv_nick_right_hint.setVisibility(View.INVISIBLE);
                String pwd = et_pwd.getText().toString().trim();
                String code = et_code.getText().toString().trim();
                String phone = et_phone.getText().toString().trim();
                if(!TextUtils.isEmpty(pwd)&&!TextUtils.isEmpty(code)&&!TextUtils.isEmpty(phone)&& cb_agree.isChecked()){
                    btn_register.setEnabled(true);
                }
            }else{
                iv_nick_right_close.setVisibility(View.INVISIBLE);
                iv_nick_right_hint.setVisibility(View.INVISIBLE);
                view_nick.setBackgroundColor(getResources().getColor(R.color.normal));
                btn_register.setEnabled(false);
            }
        }
    }

    /**
     * Same rules as PhoneTextWatcher, for the password field; only emptiness is checked here, the
     * format check is left to register().
     */
    private class PwdTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            String pwd = et_pwd.getText().toString().trim();
            if(!TextUtils.isEmpty(pwd)){
                et_pwd.setTextColor(getResources().getColor(R.color.pressed1));
                view_pwd.setBackgroundColor(getResources().getColor(R.color.pressed1));
                iv_pwd_right_close.setVisibility(View.VISIBLE);
                iv_pwd_right_hint.setVisibility(View.INVISIBLE);
                String code = et_code.getText().toString().trim();
                String phone = et_phone.getText().toString().trim();
                String nick = et_nick.getText().toString().trim();
                if(!TextUtils.isEmpty(code)&&!TextUtils.isEmpty(phone)&&!TextUtils.isEmpty(nick)&& cb_agree.isChecked()){
                    btn_register.setEnabled(true);
                }
            }else{
                iv_pwd_right_close.setVisibility(View.INVISIBLE);
                iv_pwd_right_hint.setVisibility(View.INVISIBLE);
                view_pwd.setBackgroundColor(getResources().getColor(R.color.normal));
                btn_register.setEnabled(false);
            }
        }
    }

    /**
     * Unchecking always disables register; checking enables it only when all four fields hold
     * non-blank text, the same condition the watchers use.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(!isChecked){
            btn_register.setEnabled(false);
        }else{
            String pwd = et_pwd.getText().toString().trim();
            String code = et_code.getText().toString().trim();
            String phone = et_phone.getText().toString().trim();
            String nick = et_nick.getText().toString().trim();
            if(TextUtils.isEmpty(phone)||TextUtils.isEmpty(code)||TextUtils.isEmpty(pwd)||TextUtils.isEmpty(nick)|| !cb_agree.isChecked()){
                return;
            }
            btn_register.setEnabled(true);
        }
    }

    /**
     * Opens MainActivity with the "whichpage" extra; FLAG_ACTIVITY_CLEAR_TOP makes an existing
     * MainActivity in the task come forward with the activities above it closed, and this screen
     * then finishes itself.
     */
    private void goMyFragment(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("whichpage",12303);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//当层有MainA，清空上面所有A
        startActivity(intent);
        pageSwitch();
        finish();
    }

    /**
     * A first back-key press goes through back() so it behaves like the on-screen back button;
     * repeated key events fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
