/*
 * Runs a password-reset screen with four inputs: phone, verification code, new password and its
 * confirmation. Text watchers restyle each field as it is edited and enable the submit button once
 * all four are non-empty. getCode starts a 60-tick countdown on the code button and requests a
 * code; find checks the password's format and match, then submits. Both requests report back
 * through ForgetApiListener, keyed by request code, which shows toasts, marks fields red and
 * re-enables buttons. The countDown field is shared by the tick handler, the phone watcher and the
 * listener, and setting it to 0 ends any running countdown.
 */
package com.elretor.bookapp.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretor.bookapp.R;
import com.elretor.bookapp.common.API;
import com.elretor.bookapp.entities.CommonEntity;
import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.utils.FontUtils;
import com.elretor.bookapp.utils.PromptManager;

public class ForgetActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes passed to API calls and echoed back to ForgetApiListener, which uses them to
	 * tell the submit reply from the code-request reply.
	 */
	private static final int FORGET = 41232;

	private static final int GETCODE_FORGET = 41231;

	/**
	 * Message "what" value for countdown ticks, also used by the phone watcher to detect a pending
	 * tick.
	 */
	public static final int TIME = 1;
	/**
	 * Seconds left before the code button can be used again; 0 means no countdown is running, or
	 * that the next tick should end it.
	 */
	private int countDown = 0;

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
	private ImageView iv_pwd_right_close;
	private ImageView iv_pwd_right_hint;
	private EditText et_pwd;
	private View view_pwd;
	private ImageView iv_pwd_confirm_right_close;
	private ImageView iv_pwd_confirm_right_hint;
	private EditText et_pwd_confirm;
	private View view_pwd_confirm;
	private Button btn_find;
	private TextView title;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_forget;
	}

	@Override
	protected void init() {
		// Every view used elsewhere is bound here, so setListener and the watchers need this to
		// have run first.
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
		iv_pwd_right_close = (ImageView) findViewById(R.id.iv_pwd_right_close);
		iv_pwd_right_hint = (ImageView) findViewById(R.id.iv_pwd_right_hint);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		view_pwd = findViewById(R.id.view_pwd);
		iv_pwd_confirm_right_close = (ImageView) findViewById(R.id.iv_pwd_confirm_right_close);
		iv_pwd_confirm_right_hint = (ImageView) findViewById(R.id.iv_pwd_confirm_right_hint);
		et_pwd_confirm = (EditText) findViewById(R.id.et_pwd_confirm);
		view_pwd_confirm = findViewById(R.id.view_pwd_confirm);
		btn_find = (Button) findViewById(R.id.btn_find);
		title = (TextView) findViewById(R.id.forget_tv_title);
		title.setTypeface(FontUtils.getTypeface(this));
	}

	// 手机号错误
	private void errorPhone() {
		iv_phone_right_close.setVisibility(View.INVISIBLE);
		iv_phone_right_hint.setVisibility(View.INVISIBLE);
		et_phone.setTextColor(getResources().getColor(R.color.red_pressed));
		view_phone.setBackgroundColor(getResources().getColor(R.color.red_pressed));
	}

	// 验证码错误
	private void errorCode() {
		iv_code_right_close.setVisibility(View.INVISIBLE);
		iv_code_right_hint.setVisibility(View.INVISIBLE);
		et_code.setTextColor(getResources().getColor(R.color.red_pressed));
		view_code.setBackgroundColor(getResources().getColor(R.color.red_pressed));
	}

	// 密码格式错误
	private void errorPwd() {
		iv_pwd_right_close.setVisibility(View.INVISIBLE);
		iv_pwd_right_hint.setVisibility(View.INVISIBLE);
		et_pwd.setTextColor(getResources().getColor(R.color.red_pressed));
		view_pwd.setBackgroundColor(getResources().getColor(R.color.red_pressed));
	}

	private void errorPwdConfirm() {
		iv_pwd_confirm_right_close.setVisibility(View.INVISIBLE);
		iv_pwd_confirm_right_hint.setVisibility(View.INVISIBLE);
		et_pwd_confirm.setTextColor(getResources().getColor(R.color.red_pressed));
		view_pwd_confirm.setBackgroundColor(getResources().getColor(R.color.red_pressed));
	}

	@Override
	protected void setListener() {
		ib_back.setOnClickListener(this);
		iv_phone_right_close.setOnClickListener(this);
		iv_code_right_close.setOnClickListener(this);
		iv_pwd_right_close.setOnClickListener(this);
		iv_pwd_confirm_right_close.setOnClickListener(this);
		btn_find.setOnClickListener(this);
		btn_code.setOnClickListener(this);

		et_phone.addTextChangedListener(new PhoneTextWatcher());
		et_code.addTextChangedListener(new CodeTextWatcher());
		et_pwd.addTextChangedListener(new PwdTextWatcher());
		et_pwd_confirm.addTextChangedListener(new ConfirmPwdTextWatcher());
	}

	@Override
	protected void initData() {

	}

	/**
	 * Both buttons start disabled; only the text watchers and the network callbacks turn them back
	 * on.
	 */
	@Override
	protected void processLogic() {
		btn_find.setEnabled(false);
		btn_code.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		// Dispatches every registered click by view id; an id not listed falls through and does
		// nothing.
		switch (v.getId()) {
		case R.id.ib_back:
			back();
			break;
		case R.id.iv_phone_right_close:
			deletePhone();
			break;
		case R.id.btn_code:
			getCode();
			break;
		case R.id.iv_code_right_close:
			deleteCode();
			break;
		case R.id.iv_pwd_right_close:
			deletePwd();
			break;
		case R.id.iv_pwd_confirm_right_close:
			deleteConfirmPwd();
			break;
		case R.id.btn_find:
			find();
			break;
		}
	}

	// 返回按钮
	private void back() {
		// Closes the screen first, then calls the base class pageSwitch; both the back key and a
		// successful reset use this same order.
		this.finish();
		pageSwitch();
	}

	// 手机号删除
	private void deletePhone() {
		et_phone.setText("");
	}

	// 验证码删除
	private void deleteCode() {
		et_code.setText("");
	}

	// 密码删除
	private void deletePwd() {
		et_pwd.setText("");
	}

	// 密码确认删除
	private void deleteConfirmPwd() {
		et_pwd_confirm.setText("");
	}

	// 找回密码
	private void find() {
		// All four inputs are trimmed, so a field holding only spaces counts as empty and the
		// method returns without feedback.
		String phone = et_phone.getText().toString().trim();
		String code = et_code.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();
		String confirmPwd = et_pwd_confirm.getText().toString().trim();
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)
				|| TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confirmPwd)) {
			return;
		}
		// The format check comes before the match check, so a badly formed password is reported
		// even when the two entries are equal.
		if (!PromptManager.isPsw2(pwd)) {
			errorPwd();
			showToastShort("密码格式错误");
			return;
		} else if (!pwd.equals(confirmPwd)) {
			errorConfirmPwd();
			showToastShort("密码不一致!");
			return;
		}
		// Disabled so a second tap cannot send another request; both the success and failure
		// callbacks for FORGET turn it back on.
		btn_find.setEnabled(false);
		API.forgetPwd(phone, code, pwd, new ForgetApiListener(), FORGET, CommonEntity.class);
	}

	/**
	 * Unlike the other error helpers, this keeps the clear icon visible and recolours only the
	 * underline, not the text.
	 */
	private void errorConfirmPwd() {
		iv_pwd_confirm_right_close.setVisibility(View.VISIBLE);
		view_pwd_confirm.setBackgroundColor(getResources().getColor(R.color.red_pressed));
	}

	// 获取验证码
	private void getCode() {
		String phone = et_phone.getText().toString().trim();
		// A blank or invalid number returns silently, with no countdown and no request.
		if (TextUtils.isEmpty(phone) || !PromptManager.isMobile(phone)) {
			return;
		}
		// The first tick runs at once. With 60 it shows "(60)" and leaves 59, then repeats every
		// second down to "(1)"; after one more second countDown is 0, so the tick re-enables the
		// button.
		countDown = 60;
		countDown(TIME, 0);
		API.getCode_forget(phone, new ForgetApiListener(), GETCODE_FORGET, CommonEntity.class);
	}

	/**
	 * Created along with the activity on the main thread, so handleMessage runs on the UI thread
	 * and may touch views even when a background thread posts the message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME:
				if (countDown > 0) {
					// The post-decrement shows the current value and then lowers it, so the label
					// never shows 0.
					btn_code.setText("重新发送(" + (countDown--) + ")");
					btn_code.setEnabled(false);
					// Each tick schedules the next one; the chain stops only when a tick finds
					// countDown at 0.
					countDown(TIME, 1000);
				} else {
					btn_code.setEnabled(true);
					btn_code.setText("重新发送");
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		// Zeroing the counter and removing pending ticks stops the countdown from touching views
		// after the activity is destroyed.
		countDown = 0;
		handler.removeMessages(TIME);
		super.onDestroy();
	}

	/**
	 * Posts from a new thread; Handler delivers the message on its own looper, with a delay of 0
	 * for the first tick and 1000 ms for each later one.
	 */
	private void countDown(final int what, final int delayMillis) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessageDelayed(what, delayMillis);
			}
		}).start();
	}

	private class ForgetApiListener implements API.ApiListener {
		@Override
		public void onApiSuccess(int requestCode, Object object, String backup) {
			switch (requestCode) {
			// A code reply of 0 means success; any other value ends the countdown early so the
			// user can ask again.
			case GETCODE_FORGET:
				CommonEntity commonEntity = (CommonEntity) object;
				if (commonEntity.code == 0) {
					showToastShort("验证码获取成功");
				} else {
					// Setting this to 0 does not re-enable the button at once: the pending tick
					// sees 0 and relabels and re-enables it.
					countDown = 0;
					// Only server codes 2 and 3 mark the phone field red; every non-zero code
					// still shows a toast.
					if (commonEntity.code == 2 || commonEntity.code == 3) {
						errorPhone();
					}
					// Shows the server's message when there is one, otherwise a generic failure
					// text.
					if (!TextUtils.isEmpty(commonEntity.msg)) {
						showToastShort(commonEntity.msg);
					} else {
						showToastShort("获取验证码失败");
					}
				}
				break;
			case FORGET:
				// Re-enabled before the result is checked, so the user can retry after any reply;
				// on success the screen closes anyway.
				btn_find.setEnabled(true);
				commonEntity = (CommonEntity) object;
				if (commonEntity.code == 0) {
					showToastShort("找回密码成功");
					finish();
					pageSwitch();
				} else if (commonEntity.code == 2) {
					errorPhone();
				} else if (commonEntity.code == 4 || commonEntity.code == 5) {
					errorCode();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onApiFail(int requestCode, String backup) {
			switch (requestCode) {
			case GETCODE_FORGET:
				// A failed code request ends the countdown the same way an error reply does.
				countDown = 0;
				showToastShort("验证码获取失败");
				break;
			case FORGET:
				showToastShort("找回密码失败");
				btn_find.setEnabled(true);
				break;
			default:
				break;
			}
		}
	}

	private class PhoneTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the field directly rather than the Editable argument; both are the same text
			// here.
			String phone = et_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				// An empty phone disables both buttons, because neither request can be sent
				// without it.
				btn_code.setEnabled(false);
				iv_phone_right_close.setVisibility(View.INVISIBLE);
				iv_phone_right_hint.setVisibility(View.INVISIBLE);
				view_phone.setBackgroundColor(getResources().getColor(R.color.normal));
				btn_find.setEnabled(false);
			} else {
				et_phone.setTextColor(getResources().getColor(R.color.pressed1));
				view_phone.setBackgroundColor(getResources().getColor(R.color.pressed1));
				iv_phone_right_close.setVisibility(View.VISIBLE);
				iv_phone_right_hint.setVisibility(View.INVISIBLE);
				// Enabled only when no countdown is running and no tick is queued. Example: just
				// after an error reply sets countDown to 0, the button stays off until the queued
				// tick relabels it.
				btn_code.setEnabled(countDown == 0 && !handler.hasMessages(TIME));
				String pwd = et_pwd.getText().toString().trim();
				String code = et_code.getText().toString().trim();
				String confirmPwd = et_pwd_confirm.getText().toString().trim();
				// The empty branch leaves btn_find as it is; it is enabled only when the other
				// three trimmed fields also have text.
				if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(code) || TextUtils.isEmpty(confirmPwd)) {
				} else {
					btn_find.setEnabled(true);
				}
			}
		}
	}

	private class CodeTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Same pattern as the phone watcher, but it leaves the code button alone, since only
			// the phone decides whether a code can be requested.
			String code = et_code.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				iv_code_right_close.setVisibility(View.INVISIBLE);
				iv_code_right_hint.setVisibility(View.INVISIBLE);
				view_code.setBackgroundColor(getResources().getColor(R.color.normal));
				btn_find.setEnabled(false);
			} else {
				et_code.setTextColor(getResources().getColor(R.color.pressed1));
				view_code.setBackgroundColor(getResources().getColor(R.color.pressed1));
				iv_code_right_close.setVisibility(View.VISIBLE);
				iv_code_right_hint.setVisibility(View.INVISIBLE);
				String phone = et_phone.getText().toString().trim();
				String pwd = et_pwd.getText().toString().trim();
				String confirmPwd = et_pwd_confirm.getText().toString().trim();
				if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(confirmPwd)) {
				} else {
					btn_find.setEnabled(true);
				}
			}
		}
	}

	private class PwdTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String pwd = et_pwd.getText().toString().trim();
			// Clearing the password disables submit; no format check runs here, as that happens
			// only in find.
			if (TextUtils.isEmpty(pwd)) {
				iv_pwd_right_close.setVisibility(View.INVISIBLE);
				iv_pwd_right_hint.setVisibility(View.INVISIBLE);
				view_pwd.setBackgroundColor(getResources().getColor(R.color.normal));
				btn_find.setEnabled(false);
			} else {
				et_pwd.setTextColor(getResources().getColor(R.color.pressed1));
				view_pwd.setBackgroundColor(getResources().getColor(R.color.pressed1));
				iv_pwd_right_close.setVisibility(View.VISIBLE);
				iv_pwd_right_hint.setVisibility(View.INVISIBLE);
				String code = et_code.getText().toString().trim();
				String phone = et_phone.getText().toString().trim();
				String confirmPwd = et_pwd_confirm.getText().toString().trim();
				if (TextUtils.isEmpty(code) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(confirmPwd)) {
				} else {
					btn_find.setEnabled(true);
				}
			}
		}
	}

	private class ConfirmPwdTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Typing here does not compare against the password; a mismatch is reported only when
			// submitting.
			String confirmPwd = et_pwd_confirm.getText().toString().trim();
			if (TextUtils.isEmpty(confirmPwd)) {
				iv_pwd_confirm_right_close.setVisibility(View.INVISIBLE);
				iv_pwd_confirm_right_hint.setVisibility(View.INVISIBLE);
				view_pwd_confirm.setBackgroundColor(getResources().getColor(R.color.normal));
				btn_find.setEnabled(false);
			} else {
				et_pwd_confirm.setTextColor(getResources().getColor(R.color.pressed1));
				view_pwd_confirm.setBackgroundColor(getResources().getColor(R.color.pressed1));
				iv_pwd_confirm_right_close.setVisibility(View.VISIBLE);
				iv_pwd_confirm_right_hint.setVisibility(View.INVISIBLE);
				String pwd = et_pwd.getText().toString().trim();
				String code = et_code.getText().toString().trim();
				String phone = et_phone.getText().toString().trim();
				if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(code) || TextUtils.isEmpty(phone)) {
				} else {
					btn_find.setEnabled(true);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled, so holding the key does not call back repeatedly;
		// returning true consumes it so the default back action does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
