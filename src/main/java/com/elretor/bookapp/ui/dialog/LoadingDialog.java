/*
 * Shows a modal loading dialog that closes itself and shows a timeout toast if nothing dismisses
 * it within 30 seconds. show clears any pending message and schedules a new one, and dismiss
 * clears it. So each show restarts the 30 second window.
 */
package com.elretor.bookapp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.R;

public class LoadingDialog extends Dialog {

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				// The timeout toast appears only if the dialog is still showing when the message
				// arrives.
				if (isShowing()) {
					dismiss();
					Toast.makeText(AppApplication.getContext(), "请求超时", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public LoadingDialog(Context context) {
		super(context,R.style.Dialog);
		this.setCanceledOnTouchOutside(false);
		this.setContentView(R.layout.dialog_loading);
	}
	
	@Override
	public void show() {
		super.show();
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessageDelayed(1, 30 * 1000);
	}

	@Override
	public void dismiss() {
		handler.removeCallbacksAndMessages(null);
		super.dismiss();
	}
}
