/*
 * Edits the user's nickname, starting from the value passed in the MODIFY_INFO intent extra.
 * save() rejects empty or unchanged text, then sends the trimmed nickname through API.modifyNick.
 * On result code 0, ModifyUserInfoApiListener stores the nickname through PromptManager and closes
 * the screen. ModifyTextWatcher shows the delete button only while the field holds non-blank text.
 */
package com.elretor.bookapp.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elretor.bookapp.R;
import com.elretor.bookapp.common.API;
import com.elretor.bookapp.entities.CommonEntity;
import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.utils.FontUtils;
import com.elretor.bookapp.utils.PromptManager;

//更改用户昵称Activity
public class ModifyUserInfoActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton ib_back,ib_delete;
	private Button btn_save;
	private EditText et;
	private TextView title;

	/**
	 * Request code passed to API.modifyNick and matched in both listener callbacks.
	 */
	private static final int MODIFY_NICK=34241;
	/**
	 * Intent extra key under which callers pass the current nickname; initData reads it into info.
	 */
	public static final String MODIFY_INFO="modify_info";
	/**
	 * The nickname as received, used by save() to detect an unchanged value; null if the extra was
	 * absent.
	 */
	private String info;
	/**
	 * Set in save() and read again in onApiSuccess, so the stored nickname is the one that was
	 * sent.
	 */
	private String nickName;
    @Override
	protected int getContentViewId() {
		return R.layout.activity_modiry_user_info;
	}
	@Override
	protected void init() {
		ib_back=(ImageButton)findViewById(R.id.ib_back);
		btn_save=(Button)findViewById(R.id.btn_save);
		ib_delete=(ImageButton)findViewById(R.id.ib_delete);
		et=(EditText)findViewById(R.id.et);
		title=(TextView)findViewById(R.id.modify2_tv_title);
		title.setTypeface(FontUtils.getTypeface(this));
	}

	@Override
	protected void setListener() {
		ib_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		ib_delete.setOnClickListener(this);
		et.addTextChangedListener(new ModifyTextWatcher());
	}

	@Override
	protected void initData() {
		info=getIntent().getStringExtra(MODIFY_INFO);
		if(!TextUtils.isEmpty(info)){
			et.setText(info);
		}
		// Puts the cursor after any prefilled text; with no extra the length is 0.
		et.setSelection(et.getText().length());
		
		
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
		case R.id.btn_save:
			save();
			break;
		case R.id.ib_delete:
			// Clearing the text fires ModifyTextWatcher, which hides this delete button.
			et.setText("");
			
			break;
		
		}
			
	}
	/**
	 * 返回上一级界面
	 */
	private void back(){
		finish();
		pageSwitch();
	}
	/**
	 * 保存昵称
	 */
	private void save(){
		nickName=et.getText().toString().trim();
		if(TextUtils.isEmpty(nickName)){
			showToastShort("内容为空！");
		}else{
			// The trimmed input is compared with the untrimmed info. When info is null, equals
			// returns false and the request is sent.
			if(nickName.equals(info)){
				showToastShort("昵称未更改");
			}else{
				String userUniquekey=PromptManager.getUserUniquekey();
				if(!TextUtils.isEmpty(userUniquekey)){
					API.modifyNick(userUniquekey,nickName, new ModifyUserInfoApiListener(),MODIFY_NICK,CommonEntity.class);
				}
			}
			
		}
	}
	/**
	 * API请求回调
	 *
	 */
	private class ModifyUserInfoApiListener implements API.ApiListener{

		@Override
		public void onApiSuccess(int requestCode, Object entity, String bak) {
			switch(requestCode){
			case MODIFY_NICK:
				CommonEntity nickEntity=(CommonEntity) entity;
				// 0 saves the nickname and closes the screen, and 2 shows the not-logged-in
				// dialog. Any other code shows the server's msg, or a fallback text when msg is
				// empty.
				if(nickEntity.code==0){
					showToastShort("修改成功");
					PromptManager.setUserNickName(nickName);
					finish();
					pageSwitch();
					
				}else if(nickEntity.code==2){
					showNoLoginDialog();
				}else{
					if(!TextUtils.isEmpty(nickEntity.msg)){
						showToastShort(nickEntity.msg);
					}else{
						showToastShort("修改失败");
					}
				}
				break;
			}
		}

		@Override
		public void onApiFail(int requestCode, String bak) {
			switch(requestCode){
			
			case MODIFY_NICK:
				showToastShort("修改失败");
				break;
			}
		}
		
	}
	private class ModifyTextWatcher implements TextWatcher{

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
			// Trimmed, so a field of only spaces hides the delete button.
			String nick=et.getText().toString().trim();
			if(!TextUtils.isEmpty(nick)){
				ib_delete.setVisibility(View.VISIBLE);
			}else{
				ib_delete.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	
}
