/*
 * Lets the user change their password with three fields (old, new and confirm), each with a clear
 * icon, a hint icon and an underline view. The three TextWatchers recolour their own field and
 * keep the submit button enabled only while all three trimmed fields are non-empty. modify()
 * checks the new password's format and that it matches the confirmation, disables the button, and
 * sends old and new passwords through API.modifyPwd. ModifyApiListener re-enables the button and
 * handles the result codes, calling errorOldPwd when the server reports code 3.
 */
package com.elretor.bookapp.ui.activity;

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

//修改密码Activity
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton ib_back;
	private ImageView iv_pwd_old_right_close,iv_pwd_old_right_hint;
	private EditText et_pwd_old;
	private View view_pwd_old;
	private ImageView iv_pwd_new_right_close,iv_pwd_new_right_hint;
	private EditText et_pwd_new;
	private View view_pwd_new;
	private ImageView iv_pwd_confirm_right_close,iv_pwd_confirm_right_hint;
	private EditText et_pwd_confirm;
	private View view_pwd_confirm;
	private Button btn_modify;
	private TextView title;
	/**
	 * Request code given to API.modifyPwd and matched in both ModifyApiListener callbacks, so the
	 * switch there only handles this request's response.
	 */
	private static final int MODIFY_PWD=4321145;

	@Override
	protected int getContentViewId() {
		
		return R.layout.activity_modify_pwd;
	}
	@Override
	protected void init() {
		ib_back=(ImageButton)findViewById(R.id.ib_back);
		iv_pwd_old_right_close=(ImageView)findViewById(R.id.iv_pwd_old_right_close);
		iv_pwd_old_right_hint=(ImageView)findViewById(R.id.iv_pwd_old_right_hint);
		et_pwd_old=(EditText)findViewById(R.id.et_pwd_old);
		view_pwd_old=findViewById(R.id.view_pwd_old);
		iv_pwd_new_right_close=(ImageView)findViewById(R.id.iv_pwd_new_right_close);
		iv_pwd_new_right_hint=(ImageView)findViewById(R.id.iv_pwd_new_right_hint);
		et_pwd_new=(EditText)findViewById(R.id.et_pwd_new);
		view_pwd_new=findViewById(R.id.view_pwd_new);
		iv_pwd_confirm_right_close=(ImageView)findViewById(R.id.iv_pwd_confirm_right_close);
		iv_pwd_confirm_right_hint=(ImageView)findViewById(R.id.iv_pwd_confirm_right_hint);
		et_pwd_confirm=(EditText)findViewById(R.id.et_pwd_confirm);
		view_pwd_confirm=findViewById(R.id.view_pwd_confirm);
		btn_modify=(Button)findViewById(R.id.btn_modify);
		title=(TextView)findViewById(R.id.modify_tv_title);
		title.setTypeface(FontUtils.getTypeface(this));
	}

	/**
	 * 旧密码错误处理
	 */
	private void errorOldPwd(){
        iv_pwd_old_right_close.setVisibility(View.INVISIBLE);
        iv_pwd_old_right_hint.setVisibility(View.VISIBLE);
        et_pwd_old.setTextColor(getResources().getColor(R.color.red_pressed));
        view_pwd_old.setBackgroundColor(getResources().getColor(R.color.red_pressed));
        
	}
	/**
	 * 新密码错误处理
	 */
	private void errorNewPwd(){
        // Called from modify() when PromptManager.isPsw2 rejects the new password, before any
        // request is sent.
        iv_pwd_new_right_close.setVisibility(View.INVISIBLE);
        iv_pwd_new_right_hint.setVisibility(View.VISIBLE);
        et_pwd_new.setTextColor(getResources().getColor(R.color.red_pressed));
        view_pwd_new.setBackgroundColor(getResources().getColor(R.color.red_pressed));
	}
	/**
	 * 当前确认密码错误处理
	 */
	private void errorConfirmPwd(){
		iv_pwd_confirm_right_close.setVisibility(View.INVISIBLE);
        iv_pwd_confirm_right_hint.setVisibility(View.VISIBLE);
        et_pwd_confirm.setTextColor(getResources().getColor(R.color.red_pressed));
        view_pwd_confirm.setBackgroundColor(getResources().getColor(R.color.red_pressed));
	}
	@Override
	protected void setListener() {
		ib_back.setOnClickListener(this);
		iv_pwd_old_right_close.setOnClickListener(this);
		iv_pwd_new_right_close.setOnClickListener(this);
		iv_pwd_confirm_right_close.setOnClickListener(this);
		btn_modify.setOnClickListener(this);
		et_pwd_old.addTextChangedListener(new OldPwdTextWatcher());//旧密码文字改变监听
		et_pwd_new.addTextChangedListener(new NewPwdTextWatcher());//新密码文字改变监听
		et_pwd_confirm.addTextChangedListener(new ConfirmPwdTextWatcher());//确认密码文字改变监听
	}

	@Override
	protected void initData() {
		// The button starts disabled, and only the TextWatchers enable it, once every field holds
		// text.
		btn_modify.setEnabled(false);
		
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ib_back:
			back();
			break;
		case R.id.iv_pwd_old_right_close:
			deleteOldPwd();
			break;
		case R.id.iv_pwd_new_right_close:
			deleteNewPwd();
			break;
		case R.id.iv_pwd_confirm_right_close:
			deleteConfirmPwd();
			break;
		case R.id.btn_modify:
			modify();
			break;
		}
			
	}
	/**
	 * 返回上一级界面
	 */
	private void back(){
		// Shared by the back button and the hardware back key in onKeyDown, so both leave the
		// screen the same way.
		finish();
		pageSwitch();
	}
	/**
	 * 删除旧密码
	 */
	private void deleteOldPwd(){
		// Clearing the text fires OldPwdTextWatcher's empty branch, which disables the button and
		// hides both icons; the two delete methods below work the same way through their watchers.
		et_pwd_old.setText("");
	}
	/**
	 * 删除新密码
	 */
	private void deleteNewPwd(){
		et_pwd_new.setText("");
	}
	/**
	 * 删除确认密码
	 */
	private void deleteConfirmPwd(){
		et_pwd_confirm.setText("");
	}
	/**
	 * 修改密码
	 */
	private void modify(){
		// All three values are trimmed, so leading or trailing spaces are dropped from the
		// passwords that are checked and sent.
		String oldPwd=et_pwd_old.getText().toString().trim();
		String newPwd=et_pwd_new.getText().toString().trim();
		String confirPwd=et_pwd_confirm.getText().toString().trim();
		if(!TextUtils.isEmpty(oldPwd)&&!TextUtils.isEmpty(newPwd)&&!TextUtils.isEmpty(confirPwd)){//判断新旧密码是否不为空
			// Only the new password is format-checked here; the old one goes to the server as
			// typed, and the server decides whether it is correct.
			if(!PromptManager.isPsw2(newPwd)){
				errorNewPwd();
				showToastShort("密码格式错误");
			}else{
				// On a mismatch only the confirm field's colours turn red, and the icons stay as
				// they are. The button stays enabled, so the user can edit the field and resubmit.
				if(!newPwd.equals(confirPwd)){
					showToastShort("确认密码不一致");
					view_pwd_confirm.setBackgroundColor(getResources().getColor(R.color.red_pressed));
					et_pwd_confirm.setTextColor(getResources().getColor(R.color.red_pressed));
				}else{
					// Disabled before the request so repeated taps cannot send it twice; both
					// ModifyApiListener callbacks turn it back on.
					btn_modify.setEnabled(false);
					String userUniquekey=PromptManager.getUserUniquekey();
					PromptManager.getUserUrl();
					if(!TextUtils.isEmpty(userUniquekey)){
						API.modifyPwd(userUniquekey,oldPwd, newPwd, new ModifyApiListener(),MODIFY_PWD,CommonEntity.class);
					}
				}
				
			}
			
		}
		
		
		
	}
	/**
	 * API请求回调
	 */
	private class ModifyApiListener implements API.ApiListener{

		@Override
		public void onApiSuccess(int requestCode, Object entity, String bak) {
			// Re-enabled first, whatever the outcome, so the user can retry after any failure
			// code.
			btn_modify.setEnabled(true);
			switch(requestCode){
			case MODIFY_PWD:
				CommonEntity modifyEntity=(CommonEntity) entity;
				// 0 means success and closes the screen, and 2 opens the not-logged-in dialog. Any
				// other code shows the server's msg, or a fallback text when msg is empty. Code 3
				// also marks the old-password field red.
				if(modifyEntity.code==0){
					showToastShort("修改成功");
					finish();
					pageSwitch();
				}else if(modifyEntity.code==2){
					showNoLoginDialog();
				}else {
				    if(modifyEntity.code==3){
				    
				    	errorOldPwd();//旧密码错误处理
				    }
					if(!TextUtils.isEmpty(modifyEntity.msg)){
						showToastShort(modifyEntity.msg);
					}else {
						showToastShort("密码修改失败");
					}
				}
				break;
			}
			
		}

		@Override
		public void onApiFail(int requestCode, String bak) {
			btn_modify.setEnabled(true);
			switch(requestCode){
			case MODIFY_PWD:
				showToastShort("修改密码失败");
				break;
			}
			
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // A repeat count of 0 reacts only to the first event of a held key. Returning true
		 // consumes it, so the default back handling does not run as well.
		 if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
            }
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 旧密码文字改变监听事件
	 *
	 */
	private class OldPwdTextWatcher implements TextWatcher{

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
			// Reads the field, not s, and trims it, so a field holding only spaces counts as
			// empty. Non-empty text restores the normal colours, which also clears a red error
			// state. The button is then disabled and re-enabled only if new and confirm both have
			// text. For example, old "a", new "" and confirm "x" leave it disabled.
			String oldPwd=et_pwd_old.getText().toString().trim();
			if(!TextUtils.isEmpty(oldPwd)){
				et_pwd_old.setTextColor(getResources().getColor(R.color.pressed1));
				view_pwd_old.setBackgroundColor(getResources().getColor(R.color.pressed1));
				iv_pwd_old_right_close.setVisibility(View.VISIBLE);
				iv_pwd_old_right_hint.setVisibility(View.INVISIBLE);
				btn_modify.setEnabled(false);
				String newPwd=et_pwd_new.getText().toString().trim();
				String confirPwd=et_pwd_confirm.getText().toString().trim();
				if(!TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(confirPwd)){
					btn_modify.setEnabled(true);
				}
			}else{
				btn_modify.setEnabled(false);
				iv_pwd_old_right_close.setVisibility(View.INVISIBLE);
				iv_pwd_old_right_hint.setVisibility(View.INVISIBLE);
				view_pwd_old.setBackgroundColor(getResources().getColor(R.color.normal));
			}
		}
		
	}
	/**
	 * 新密码文字改变监听事件
	 *
	 */
	private class NewPwdTextWatcher implements TextWatcher{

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
			String newPwd=et_pwd_new.getText().toString().trim();
			// Like the old-password watcher, except it does not disable the button first. It only
			// enables the button when confirm and old are both non-empty after trimming.
			if(!TextUtils.isEmpty(newPwd)){
				et_pwd_new.setTextColor(getResources().getColor(R.color.pressed1));
				view_pwd_new.setBackgroundColor(getResources().getColor(R.color.pressed1));
				iv_pwd_new_right_close.setVisibility(View.VISIBLE);
				iv_pwd_new_right_hint.setVisibility(View.INVISIBLE);
				String confirPwd=et_pwd_confirm.getText().toString().trim();
				String oldPwd=et_pwd_old.getText().toString().trim();
				if(!TextUtils.isEmpty(confirPwd) && !TextUtils.isEmpty(oldPwd)){
					btn_modify.setEnabled(true);
				}
			}else{
				btn_modify.setEnabled(false);
				iv_pwd_new_right_close.setVisibility(View.INVISIBLE);
				iv_pwd_new_right_hint.setVisibility(View.INVISIBLE);
				view_pwd_new.setBackgroundColor(getResources().getColor(R.color.normal));
				
			}
		}
		
	}
	/**
	 * 确认密码文字改变监听事件
	 *
	 */
	private class ConfirmPwdTextWatcher implements TextWatcher{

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
			// Mirrors the other watchers: text restores the normal colours and shows the clear
			// icon, and empty text hides both icons and disables the button.
			if(!TextUtils.isEmpty(et_pwd_confirm.getText().toString().trim())){
				et_pwd_confirm.setTextColor(getResources().getColor(R.color.pressed1));
				view_pwd_confirm.setBackgroundColor(getResources().getColor(R.color.pressed1));
				iv_pwd_confirm_right_close.setVisibility(View.VISIBLE);
				iv_pwd_confirm_right_hint.setVisibility(View.INVISIBLE);
				String newPwd=et_pwd_new.getText().toString().trim();
				String OldPwd=et_pwd_old.getText().toString().trim();
				if(!TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(OldPwd)){
					
					btn_modify.setEnabled(true);
				}
			}else{
				iv_pwd_confirm_right_close.setVisibility(View.INVISIBLE);
				iv_pwd_confirm_right_hint.setVisibility(View.INVISIBLE);
				view_pwd_confirm.setBackgroundColor(getResources().getColor(R.color.normal));
				btn_modify.setEnabled(false);
			}
			
			
		}
		
	}
}
