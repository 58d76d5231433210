/*
 * Shows a two-button prompt with an optional title. Any click closes the dialog, then calls
 * onCancel for the left button or onSure for the right one, if a listener is set.
 */
package com.elretor.bookapp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elretor.bookapp.R;

/**
 * 双按钮提示框：标题、内容，左边取消，右边确定
 */
public class CommonDialog2Btn extends Dialog implements View.OnClickListener {

	private TextView tv_title;
	private TextView tv_msg;
	private Button btn_left;
	private Button btn_right;
	private OnDialogListener listener;

	public CommonDialog2Btn(Context context) {
		super(context, R.style.Dialog);
		this.setContentView(R.layout.dialog_common_2btn);

		this.tv_title = (TextView) this.findViewById(R.id.tv_title);
		this.tv_msg = (TextView) this.findViewById(R.id.tv_msg);
		this.btn_left = (Button) this.findViewById(R.id.btn_left);
		this.btn_right = (Button) this.findViewById(R.id.btn_right);

		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	public void setText(String title, String msg, String left, String right) {
		this.tv_title.setText(title);
		// An empty or null title hides the title view entirely; e.g. setText("", msg, left, right)
		// shows only the message and buttons.
		this.tv_title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		this.tv_msg.setText(msg);
		this.btn_left.setText(left);
		this.btn_right.setText(right);
	}

	public void setSelectedListener(OnDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Dismisses before checking the listener, so either button closes the dialog even with no
		// listener.
		dismiss();
		if (listener == null) {
			return;
		}
		// Dispatches on the clicked view's id; only these two buttons are registered with this
		// handler.
		switch (v.getId()) {
			case R.id.btn_left:
				listener.onCancel();
				break;
			case R.id.btn_right:
				listener.onSure();
				break;
		}
	}

	public interface OnDialogListener {
		public void onSure();

		public void onCancel();
	}
}
