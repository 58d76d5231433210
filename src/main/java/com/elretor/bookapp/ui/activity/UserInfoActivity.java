/*
 * Shows the signed-in user's rounded avatar and nickname, both read through PromptManager, and
 * routes taps on its rows to photo upload, nickname editing, password change or logout. A new
 * photo is previewed at once and uploaded with API.modifyUserPhoto. Logout either clears local
 * state directly when no unique key is stored, or asks the server first. Both requests report to
 * UserInfoApiListener, which tells them apart by request code and closes the loading dialog shown
 * before each call. nickName is refreshed in onResume so edits made in ModifyUserInfoActivity
 * appear on return.
 */
package com.elretor.bookapp.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretor.bookapp.R;
import com.elretor.bookapp.common.API;
import com.elretor.bookapp.entities.CommonEntity;
import com.elretor.bookapp.entities.HeadPhotoEntity;
import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.ui.dialog.UploadPhotoDialog;
import com.elretor.bookapp.utils.AsyncImageLoader;
import com.elretor.bookapp.utils.FontUtils;
import com.elretor.bookapp.utils.PhotoUtils;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.utils.WebViewUtils;

/**
 * 个人信息
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes passed to the API calls and matched again in UserInfoApiListener to tell an
	 * upload result from a logout result.
	 */
	private static final int UPLOAD_PHOTO = 45234;
	private static final int LOGOUT = 6213443;

	private RelativeLayout rl_photo, rl_name, rl_pwd;
	private ImageButton ib_back;
	/** 头像、昵称、密码、退出 **/
	private ImageView iv_photo;
	private TextView tv_name;
	private TextView title;
	private Button btn_logout;
	/** 拍照、存储卡 **/
	private UploadPhotoDialog uploadPhotoDialog;
	private Bitmap defaultBitmap;
	private String nickName;
	private String headUrl;
	private PhotoUtils photoUtils;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_user_info;
	}

	@Override
	protected void init() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);

		rl_photo = (RelativeLayout) findViewById(R.id.rl_photo);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);

		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		tv_name = (TextView) findViewById(R.id.tv_name);

		rl_pwd = (RelativeLayout) findViewById(R.id.rl_pwd);

		btn_logout = (Button) findViewById(R.id.btn_logout);

		// Fallback avatar, decoded once here and used when no head URL is stored or the loader
		// returns no bitmap.
		defaultBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.user_touxiang);
		title = (TextView) findViewById(R.id.user_tv_title);
		title.setTypeface(FontUtils.getTypeface(this));
	}

	@Override
	protected void setListener() {
		ib_back.setOnClickListener(this);

		rl_photo.setOnClickListener(this);

		rl_name.setOnClickListener(this);

		rl_pwd.setOnClickListener(this);

		btn_logout.setOnClickListener(this);
	}

	@Override
	protected void initData() {

		headUrl = PromptManager.getUserHeadurl();
		nickName = PromptManager.getUserNickname();

		showUserInfo();
	}

	private void showUserInfo() {

		// An empty or null URL skips the network load and shows the rounded default avatar
		// straight away.
		if (!TextUtils.isEmpty(headUrl)) {

			AsyncImageLoader.getInstance().loadBitmep(iv_photo, headUrl,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(View iv, Bitmap result) {

							// For a null result the default avatar is shown, rounded the same way
							// as a loaded one.
							if (result == null) {
								iv_photo.setImageBitmap(PhotoUtils
										.toRoundBitmap(defaultBitmap));
							} else {
								((ImageView) iv)
										.setImageBitmap(PhotoUtils
												.toRoundBitmap(result));
							}

						}
					});

		} else {

			iv_photo.setImageBitmap(PhotoUtils.toRoundBitmap(defaultBitmap));

		}

		// An empty nickname leaves whatever text the layout already holds.
		if (!TextUtils.isEmpty(nickName)) {
			tv_name.setText(nickName);
		}

	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			back();
			break;
		case R.id.rl_pwd:
			modifyPwd();
			break;
		case R.id.rl_photo:
			modifyPhoto();
			break;
		case R.id.rl_name:
			modifyName();
			break;
		case R.id.btn_logout:
			logout();
			break;

		default:
			break;
		}
	}

	/** 返回 */
	private void back() {
		finish();
		pageSwitch();
	}

	/** 修改头像 */
	private void modifyPhoto() {

		if (photoUtils == null) {
			photoUtils = PhotoUtils.getInstance(this);
		}

		// The dialog and its callback are built on the first tap only and reused afterwards, so
		// onActivityResult always reaches the same instance.
		if (uploadPhotoDialog == null) {
			uploadPhotoDialog = new UploadPhotoDialog(this,
					new UploadPhotoDialog.IUploadPhotoCallBack() {

						@Override
						public void onPhotograph(Bitmap bitmap) {

							// The new picture is shown before the upload completes; onApiFail only
							// shows a toast and leaves this preview in place.
							iv_photo.setImageBitmap(PhotoUtils
									.toRoundBitmap(bitmap));

							// The loading dialog stays up until UserInfoApiListener dismisses it
							// in either callback.
							showLoadingDialog();
							API.modifyUserPhoto(bitmap,
									PromptManager.getUserUniquekey(),
									new UserInfoApiListener(), UPLOAD_PHOTO,
									HeadPhotoEntity.class);

						}

						@Override
						public void onAlbum(Bitmap bitmap) {

							iv_photo.setImageBitmap(PhotoUtils
									.toRoundBitmap(bitmap));
							showLoadingDialog();
							API.modifyUserPhoto(bitmap,
									PromptManager.getUserUniquekey(),
									new UserInfoApiListener(), UPLOAD_PHOTO,
									HeadPhotoEntity.class);

						}

						@Override
						public void onCancel() {

						}
					});
		}

		uploadPhotoDialog.show();

	}

	/** 修改昵称 */
	private void modifyName() {
		Intent intent = new Intent(this, ModifyUserInfoActivity.class);
		intent.putExtra("modify_info", nickName);
		startActivity(intent);
		pageSwitch();
	}

	/** 修改密码 */
	private void modifyPwd() {
		Intent intent = new Intent(this, ModifyPwdActivity.class);
		startActivity(intent);
		pageSwitch();
	}

	/** 退出 */
	private void logout() {

		String uniquekey = PromptManager.getUserUniquekey();
		// With no stored unique key the server call is skipped, and the same local cleanup as a
		// successful server logout runs here.
		if (TextUtils.isEmpty(uniquekey)) {

			showToastShort("退出成功");
			SharedPeferencesUtils.clear();
			// After clear(), the current app version is saved again under version so that entry
			// outlives the logout.
			SharedPeferencesUtils.saveString("version",PromptManager.getCurrentVersion(this));
			WebViewUtils.removeAllCookie();

			// The login_state_change broadcast lets receivers registered elsewhere react to the
			// logout.
			Intent intent = new Intent("android.intent.action.login_state_change");
			sendBroadcast(intent);

			goHomeFragment();
		} else {

			// The button stays disabled until either listener callback enables it again, so
			// repeated taps cannot send several logout requests.
			btn_logout.setEnabled(false);
			showLoadingDialog();
			API.logout(LOGOUT, CommonEntity.class, new UserInfoApiListener());
		}

	}

	private void goHomeFragment() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("whichpage", 12301);
		// CLEAR_TOP together with finish() leaves MainActivity on top, opened with whichpage
		// 12301.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		pageSwitch();
		finish();
	}

	/** 处理onActivityResult **/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results reach the dialog only after modifyPhoto has created it; any that arrive earlier
		// are dropped.
		if (uploadPhotoDialog != null) {
			uploadPhotoDialog.onActivityResult(requestCode, resultCode, data);
		}

	}

	/** 处理从ModifyUserInfoActivity返回信息 **/
	@Override
	protected void onResume() {
		super.onResume();
		// Rereading on every resume picks up a nickname saved by ModifyUserInfoActivity, while an
		// empty stored value keeps the one already shown.
		String nick = PromptManager.getUserNickname();
		if (!TextUtils.isEmpty(nick)) {
			nickName = nick;
			tv_name.setText(nick);
		}

	}

	private class UserInfoApiListener implements API.ApiListener {

		@Override
		public void onApiSuccess(int requestCode, Object obj, String bak) {

			dismissLoadingDialog();

			switch (requestCode) {
			case UPLOAD_PHOTO:

				HeadPhotoEntity headEntity = (HeadPhotoEntity) obj;

				// Code 0 means success, code 2 opens the not-logged-in dialog, and any other code
				// shows the server message or a fallback toast.
				if (headEntity.code == 0) {
					showToastShort("头像修改成功");
					// The returned head URL is stored only when non-empty, so a blank value keeps
					// the previously saved URL.
					String head = headEntity.result.head;
					if (!TextUtils.isEmpty(head)) {
						PromptManager.setUserHeadUrl(head);
					}
				} else if (headEntity.code == 2) {
					showNoLoginDialog();
				} else {
					if (!TextUtils.isEmpty(headEntity.msg)) {
						showToastShort(headEntity.msg);
					} else {
						showToastShort("头像修改失败");
					}
				}
				break;

			case LOGOUT:

				btn_logout.setEnabled(true);
				CommonEntity logoutEntity = (CommonEntity) obj;
				// Code 2 is accepted here together with 0, so the local logout cleanup and the
				// return to home run for both codes.
				if (logoutEntity.code == 0 || logoutEntity.code == 2) {
					showToastShort("退出成功");
					SharedPeferencesUtils.clear();
					SharedPeferencesUtils.saveString("version",PromptManager.getCurrentVersion(UserInfoActivity.this));
					WebViewUtils.removeAllCookie();

					Intent intent = new Intent("android.intent.action.login_state_change");
					sendBroadcast(intent);

					goHomeFragment();
				} else if (logoutEntity.code == 2) {
					showNoLoginDialog();
				} else {
					if (!TextUtils.isEmpty(logoutEntity.msg)) {
						showToastShort(logoutEntity.msg);
					} else {
						showToastShort("退出失败");
					}
				}

				break;

			default:
				break;
			}

		}

		@Override
		public void onApiFail(int requestCode, String errorMessage) {

			// Failures also close the loading dialog; for LOGOUT the button is enabled again so
			// the user can retry.
			dismissLoadingDialog();

			switch (requestCode) {
			case UPLOAD_PHOTO:
				showToastShort("头像修改失败");
				break;

			case LOGOUT:
				btn_logout.setEnabled(true);
				showToastShort("退出失败");
				break;

			default:
				break;
			}

		}

	}

}
