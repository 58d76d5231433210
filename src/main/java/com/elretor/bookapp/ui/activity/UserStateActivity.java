/*
 * Shows the signed-in user's membership status and lets them pick a membership plan and a payment
 * method before starting payment. Cached user fields are loaded from PromptManager and drawn by
 * showUserInfo. onResume then fetches fresh user info; UserStateApiListener writes the result back
 * to PromptManager and refreshUserInfo redraws from it. Clicks on the plan rows set zfbType and
 * payMode, and clicks on the payment rows set payType. applyVip reads all three to open either a
 * web payment page or PayActivity. init must run before setListener and showUserInfo, because both
 * use the view fields it assigns.
 */
package com.elretor.bookapp.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elretor.bookapp.R;
import com.elretor.bookapp.common.API;
import com.elretor.bookapp.common.WebUrls;
import com.elretor.bookapp.entities.LoginEntity;
import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.ui.dialog.CommonDialog1Btn;
import com.elretor.bookapp.utils.DateUtils;
import com.elretor.bookapp.utils.FontUtils;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.utils.WebViewUtils;
import com.elretor.bookapp.widget.refresh.GlideCircleTransform;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Handles every click itself: setListener registers this activity on the back button, the apply
 * button, both payment rows and all three plan rows.
 */
public class UserStateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values stored in payType; pay() treats any value other than TYPE_ALIPAY as WeChat Pay.
     */
    private static final int TYPE_ALIPAY = 0;
    private static final int TYPE_WXPAY = 1;
    private ImageButton ib_back;
    private Button btn_vip;
    private RelativeLayout rl_pic;
    private TextView tv_username,tv_no,tv_vip_ts,tv_vip_tk,tv_vip_yx,tv_vip_df;
    private RelativeLayout rl_alipay,rl_wxpay,rl_hy1,rl_hy2,rl_hy3;
    private ImageView iv_alipay, iv_wxpay;
    /**
     * Plan number from 1 to 3, matching rows rl_hy1 to rl_hy3; it is appended to the web payment
     * URL. It starts at 1 to match the first row, which processLogic preselects.
     */
    private int zfbType = 1;
    private String headUrl;
    /**
     * The start and end times below are kept as strings and parsed as longs when compared. They
     * come first from PromptManager and are later replaced by the server response in
     * refreshUserInfo.
     */
    private String startTime;
    private String endTime;
    private String gstartTime;
    private String gEndtime;
    private String sStartTime;
    private String sEndtime;
    private String g_thstarttime;
    private String g_thendtime;
    private String levelId;
    private String groupId;
    private String studyid;
    private String nickName;
    /**
     * Request code passed to API.getUserInfo and matched again in
     * UserStateApiListener.onApiSuccess.
     */
    private static final int GET_USER_INFO = 0x0548;
    private IWXAPI api;
    /**
     * Sent to PayActivity as "pay_mode"; each plan row sets its own value together with zfbType,
     * and this default pairs with zfbType 1.
     */
    private int payMode = 34674322;
    /**
     * Decides the branch in applyVip; it changes only through pay().
     */
    private int payType = TYPE_ALIPAY;
    private TextView iv_hy1, iv_hy2, iv_hy3;
    private ImageView head;
    private TextView title;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_state;
    }

    @Override
    protected void init() {
        // Creates the WeChat API handle that applyVip uses to check whether payment is supported.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        btn_vip = (Button) findViewById(R.id.btn_vip);
        rl_pic = (RelativeLayout) findViewById(R.id.rl_pic);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_no = (TextView) findViewById(R.id.tv_no);
        tv_vip_ts = (TextView) findViewById(R.id.tv_vip_ts);
        tv_vip_tk = (TextView) findViewById(R.id.tv_vip_tk);
        tv_vip_yx = (TextView) findViewById(R.id.tv_vip_yx);
        tv_vip_df = (TextView) findViewById(R.id.tv_vip_df);
        rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
        iv_alipay = (ImageView) findViewById(R.id.iv_alipay);
        rl_wxpay = (RelativeLayout) findViewById(R.id.rl_wxpay);
        iv_wxpay = (ImageView) findViewById(R.id.iv_wxpay);
        rl_hy1 = (RelativeLayout) findViewById(R.id.rl_hy1);
        rl_hy2 = (RelativeLayout) findViewById(R.id.rl_hy2);
        rl_hy3 = (RelativeLayout) findViewById(R.id.rl_hy3);
        iv_hy1 = (TextView) findViewById(R.id.iv_hy1);
        iv_hy2 = (TextView) findViewById(R.id.iv_hy2);
        iv_hy3 = (TextView) findViewById(R.id.iv_hy3);
        head = (ImageView) findViewById(R.id.img_user_head);
        title = (TextView) findViewById(R.id.user2_tv_title);
        title.setTypeface(FontUtils.getTypeface(this));
    }

    @Override
    protected void setListener() {
        ib_back.setOnClickListener(this);
        btn_vip.setOnClickListener(this);
        rl_alipay.setOnClickListener(this);
        rl_wxpay.setOnClickListener(this);
        rl_hy1.setOnClickListener(this);
        rl_hy2.setOnClickListener(this);
        rl_hy3.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Loads cached values first so the screen can be drawn before the network request in
        // onResume returns.
        headUrl = PromptManager.getUserHeadurl();
        startTime = PromptManager.getstarttime();
        endTime = PromptManager.getUserEndtime();
        gstartTime = PromptManager.getgStarttime();
        gEndtime = PromptManager.getUseGendtime();
        sStartTime = PromptManager.getSstarttime();
        sEndtime = PromptManager.getSendtime();
        g_thstarttime = PromptManager.getG_thstarttime();
        g_thendtime = PromptManager.getG_thendtime();
        levelId = PromptManager.getLevelid();
        groupId = PromptManager.getGroupId();
        studyid = PromptManager.getStudyid();
        nickName = PromptManager.getUserNickname();
        showUserInfo();
    }

    @Override
    protected void processLogic() {
        // Marks the first plan as selected, which matches the defaults of zfbType and payMode.
        iv_hy1.setSelected(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // applyVip disables the button to block repeated taps; it is enabled again whenever this
        // activity resumes, for example after returning from the payment screen.
        btn_vip.setEnabled(true);
        String uniquekey = PromptManager.getUserUniquekey();
        // The user info request is sent only when a unique key is cached; otherwise the screen
        // keeps the cached values.
        if(!TextUtils.isEmpty(uniquekey)){
            API.getUserInfo(uniquekey,new UserStateApiListener(),GET_USER_INFO,LoginEntity.class);
        }
    }

    private void showUserInfo() {
        // Falls back to the bundled default avatar when no head URL is cached; both paths crop the
        // image into a circle.
        if(!TextUtils.isEmpty(headUrl)){
            Glide.with(this).load(headUrl).transform(new GlideCircleTransform(this)).into(head);
        }else{
            Glide.with(this).load(R.mipmap.user_touxiang).transform(new GlideCircleTransform(this)).into(head);
        }
        if(!TextUtils.isEmpty(nickName)){
            tv_username.setText(nickName);
        }
        // All three ids equal to "1" counts as no membership: the gray background is shown with
        // the tv_no label, and the four membership labels are hidden.
        if("1".equals(levelId) && "1".equals(groupId) && "1".equals(studyid)){
            rl_pic.setBackgroundResource(R.mipmap.bg_vip_gray);
            tv_no.setVisibility(View.VISIBLE);
            tv_vip_ts.setVisibility(View.INVISIBLE);
            tv_vip_tk.setVisibility(View.INVISIBLE);
            tv_vip_yx.setVisibility(View.INVISIBLE);
            tv_vip_df.setVisibility(View.INVISIBLE);
        }else{
            // Any other combination shows the blue background and the four labels. Each label is
            // filled only by its own branch below, so labels not set here keep their earlier text.
            rl_pic.setBackgroundResource(R.mipmap.bg_vip_blue);
            tv_no.setVisibility(View.INVISIBLE);
            tv_vip_ts.setVisibility(View.VISIBLE);
            tv_vip_tk.setVisibility(View.VISIBLE);
            tv_vip_yx.setVisibility(View.VISIBLE);
            tv_vip_df.setVisibility(View.VISIBLE);
            /**
             * 听书设置
             * */
            if("2".equals(levelId)){
                // Both times must be present; if either is empty, tv_vip_ts keeps its current
                // text.
                if(!TextUtils.isEmpty(endTime) && !TextUtils.isEmpty(startTime)){
                    try {
                        String startdate=DateUtils.switchData(startTime);
                        String enddate=DateUtils.switchData(endTime);
                        // Both sides are multiplied by 1000, so the result is the same as
                        // comparing the raw values. For example, an endTime of 1700000000 against
                        // a current time of 1600000000 shows the active label with the date range.
                        // A parse failure is caught, and the label then stays unchanged.
                        if(Long.parseLong(endTime)*1000>Long.parseLong(DateUtils.getTime())*1000){
                            tv_vip_ts.setText("听书会员 • "+startdate+"至"+enddate);
                        }else{
                            tv_vip_ts.setText("非听书会员");
                        }
                    } catch (Exception e) {e.printStackTrace();}
                }
            }else{
                // Any levelId other than "2" means no listening membership, whatever the cached
                // times are.
                tv_vip_ts.setText("非听书会员");
            }

            /**
             * 辅导设置
             * */
            if("2".equals(studyid)){
                // Same rule as the listening block, using the study id and the s-prefixed times.
                if(!TextUtils.isEmpty(sEndtime) && !TextUtils.isEmpty(sStartTime)){
                    try {
                        String sstartdate=DateUtils.switchData(sStartTime);
                        String senddate=DateUtils.switchData(sEndtime);
                        // The comparison is done with end times in the same units as
                        // DateUtils.getTime; the date strings are only for display.
                        if(Long.parseLong(sEndtime)*1000>Long.parseLong(DateUtils.getTime())*1000){
                            tv_vip_df.setText("巅峰会员 • "+sstartdate+"至"+senddate);
                        }else{
                            tv_vip_df.setText("非巅峰会员");
                        }
                    } catch (Exception e) {e.printStackTrace();}
                }
            }else{
                tv_vip_df.setText("非巅峰会员");
            }
            /**
             * 分组设置
             * */
            if("2".equals(groupId)){
                // Only the end time is checked here; an empty gstartTime is passed to switchData,
                // and any exception from it is caught below.
                if(!TextUtils.isEmpty(gEndtime)){
                    String gstartdate=null;
                    String genddate=null;
                    try {
                        gstartdate = DateUtils.switchData(gstartTime);
                        genddate = DateUtils.switchData(gEndtime);
                        if(Long.parseLong(gEndtime)*1000>Long.parseLong(DateUtils.getTime())*1000){
                            tv_vip_tk.setText("进阶二级会员 • "+gstartdate+"至"+genddate);
                        }else{
                            tv_vip_tk.setText("非进阶二级会员会员");
                        }
                    } catch (Exception e) {e.printStackTrace();}
                }else{
                    // An empty end time is treated the same as an expired membership.
                    tv_vip_tk.setText("非进阶二级会员会员");
                }

                // The second tier uses its own g_th times but is shown only under the same groupId
                // "2" check. When groupId is not "2", neither tv_vip_tk nor tv_vip_yx is written.
                if(!TextUtils.isEmpty(g_thendtime)){
                    String g_thstartdate;
                    String g_thenddate;
                    try {
                        g_thstartdate = DateUtils.switchData(g_thstarttime);
                        g_thenddate = DateUtils.switchData(g_thendtime);
                        if(Long.parseLong(g_thendtime)*1000>Long.parseLong(DateUtils.getTime())*1000){
                            tv_vip_yx.setText("进阶三级会员 • "+g_thstartdate+"至"+g_thenddate);
                        }else{
                            tv_vip_yx.setText("非进阶三级会员会员");
                        }
                    } catch (Exception e) {e.printStackTrace();}
                }else{
                    tv_vip_yx.setText("非进阶三级会员会员");
                }
            }
        }
    }

    /**
     * 点击事件
     * */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                back();
                break;
            case R.id.rl_alipay:
                pay(TYPE_ALIPAY);
                break;
            case R.id.rl_wxpay:
                pay(TYPE_WXPAY);
                break;
            // Each plan row sets zfbType and payMode as a pair and makes its row the only selected
            // one of the three.
            case R.id.rl_hy1:
                payMode = 34674322;
                zfbType = 1;
                iv_hy1.setSelected(true);
                iv_hy2.setSelected(false);
                iv_hy3.setSelected(false);
                break;
            case R.id.rl_hy2:
                payMode = 34674321;
                zfbType = 2;
                iv_hy1.setSelected(false);
                iv_hy2.setSelected(true);
                iv_hy3.setSelected(false);
                break;
            case R.id.rl_hy3:
                payMode = 34674320;
                zfbType = 3;
                iv_hy1.setSelected(false);
                iv_hy2.setSelected(false);
                iv_hy3.setSelected(true);
                break;
            // Payment starts only from this button, using whatever plan and method are selected at
            // the moment of the tap.
            case R.id.btn_vip:
                applyVip();
                break;
        }
    }

    /**
     * Records the method and highlights the chosen row with the line color, while the other row
     * gets white.
     */
    private void pay(int type) {
        if (type == TYPE_ALIPAY) {
            payType = TYPE_ALIPAY;
            rl_wxpay.setBackgroundColor(getResources().getColor(R.color.bg_white));
            rl_alipay.setBackgroundColor(getResources().getColor(R.color.bg_line));
            iv_alipay.setSelected(true);
            iv_wxpay.setSelected(false);
        } else {
            payType = TYPE_WXPAY;
            iv_wxpay.setSelected(true);
            rl_wxpay.setBackgroundColor(getResources().getColor(R.color.bg_line));
            rl_alipay.setBackgroundColor(getResources().getColor(R.color.bg_white));
            iv_alipay.setSelected(false);
        }
    }

    /**
     * pageSwitch runs after finish, matching the order used after startActivity in applyVip.
     */
    private void back() {
        finish();
        pageSwitch();
    }

    private void applyVip(){
        // Disabled before either branch; onResume turns it back on.
        btn_vip.setEnabled(false);
        if (payType == TYPE_ALIPAY) {
            Intent intent = new Intent(this,WebActivity.class);
            // Alipay goes through a web page: the plan number is passed as a query parameter, so
            // plan 2 produces the URL ending "?type=2".
            intent.putExtra("actionurl",WebViewUtils.switchUrl(WebUrls.PAY) + "?type=" + zfbType);
            startActivity(intent);
            pageSwitch();
        } else {
            // minimum WeChat SDK API level that supports payment
            boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
            if (!isPaySupported) {
                // With WeChat missing or too old, only a one-button notice is shown; its confirm
                // handler does nothing beyond closing it.
                CommonDialog1Btn dialog = new CommonDialog1Btn(this);
                dialog.setText("提示", "未安装微信或当前版本不支持支付");
                dialog.setOnDialogListener(new CommonDialog1Btn.OnDialogListener() {
                    @Override
                    public void onSure() {
                    }
                });
                dialog.show();
            }else {
                // The WeChat path passes payMode rather than zfbType, so the two must stay paired
                // in onClick.
                Intent intent = new Intent(this, PayActivity.class);
                intent.putExtra("pay_mode", payMode);
                startActivity(intent);
                pageSwitch();
            }
        }
    }

    /**
     * Receives the result of the user info request started in onResume.
     */
    private class UserStateApiListener implements API.ApiListener {

        @Override
        public void onApiSuccess(int requestCode, Object o, String bak) {
            LoginEntity entity = (LoginEntity) o;
            // code 2: login token no longer valid
            if (entity.code == 2) {
                showNoLoginDialog();
                return;
            }
            // The code-2 check runs before the request code is looked at, so it applies to any
            // request handled here.
            switch (requestCode) {
                case GET_USER_INFO:
                    // Code 0 saves the fresh values and redraws the screen; any other code except
                    // 2 also shows the not-logged-in dialog.
                    if(entity.code == 0){
                        if(entity != null){
                            // Persists the new values so that the next initData, and other screens
                            // that read PromptManager, see the server state.
                            PromptManager.setLevelid(entity.result.levelid);
                            PromptManager.setGroupId(entity.result.groupid);
                            PromptManager.setStudyid(entity.result.studyid);
                            PromptManager.setEndtime(entity.result.endtime);
                            PromptManager.setGendtime(entity.result.gendtime);
                            PromptManager.setSendtime(entity.result.sendtime);

                            PromptManager.setstarttime(entity.result.starttime);
                            PromptManager.setgStarttime(entity.result.gstarttime);
                            PromptManager.setSstarttime(entity.result.sstarttime);

                            PromptManager.setG_thendtime(entity.result.g_thendtime);
                            PromptManager.setG_thstarttime(entity.result.g_thstarttime);
                        }
                        // Updates the activity's own fields, which initData filled from
                        // PromptManager, so that showUserInfo draws the new state.
                        refreshUserInfo(entity);
                    }else{
                        showNoLoginDialog();
                    }
                    break;
            }
        }
        /**
         * Failures are ignored, and the screen keeps the cached values.
         */
        @Override
        public void onApiFail(int requestCode, String bak) {

        }
    }

    /**
     * Leaves the screen unchanged when the entity or its result is null.
     */
    private void refreshUserInfo(LoginEntity entity) {
        LoginEntity.UserInfoEntity userInfoEntity;
        if(entity != null){
            userInfoEntity = entity.result;
            if(null != userInfoEntity){
                endTime = userInfoEntity.endtime;
                gEndtime = userInfoEntity.gendtime;
                sEndtime = userInfoEntity.sendtime;

                startTime = userInfoEntity.starttime;
                gstartTime = userInfoEntity.gstarttime;
                sStartTime = userInfoEntity.sstarttime;

                g_thstarttime = userInfoEntity.g_thstarttime;
                g_thendtime = userInfoEntity.g_thendtime;

                levelId = userInfoEntity.levelid;
                groupId = userInfoEntity.groupid;
                studyid = userInfoEntity.studyid;
                // The nickname is refreshed on screen here but is not among the values saved to
                // PromptManager in onApiSuccess.
                nickName = userInfoEntity.nickname;
                // Redraws the whole status area from the updated fields, including the avatar,
                // which still uses the cached headUrl.
                showUserInfo();
            }
        }
    }
}
