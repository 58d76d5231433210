/*
 * Shows a titled message in the R.style.Dialog theme with one confirm button. Clicking it closes
 * the dialog and then calls the listener, if one is set.
 */
package com.elretor.bookapp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elretor.bookapp.R;

/**
 * 单按钮提示框：标题、内容和一个确定按钮
 */
public class CommonDialog1Btn extends Dialog implements View.OnClickListener {

	private TextView tv_title;
	private TextView tv_msg;
	private Button btn_sure;
	private OnDialogListener listener;

	public CommonDialog1Btn(Context context) {
		super(context, R.style.Dialog);
		this.setContentView(R.layout.dialog_common_1btn);

		// Views are found right after setContentView, so setText works any time after
		// construction, before or after show.
		this.tv_title = (TextView) this.findViewById(R.id.tv_title);
		this.tv_msg = (TextView) this.findViewById(R.id.tv_msg);
		this.btn_sure = (Button) this.findViewById(R.id.btn_sure);

		btn_sure.setOnClickListener(this);
	}

	public void setText(String title, String msg) {
		this.tv_title.setText(title);
		this.tv_msg.setText(msg);
	}

	public void setOnDialogListener(OnDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The dialog closes before onSure runs, and still closes when no listener is set.
		dismiss();
		if (listener != null) {
			listener.onSure();
		}
	}

	public interface OnDialogListener {
		public void onSure();
	}
}
