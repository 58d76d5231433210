/*
 * Application subclass created before any activity: onCreate stores itself and the application
 * Context in static fields, then sets up the push agent and how tapped notifications are handled.
 * When a notification is tapped and no activity is on top, it launches MainActivity with the
 * pushed URL. Otherwise it asks in a two-button dialog and, on confirm, opens the URL in an
 * external viewer or in WebActivity. initExceptionLog installs a crash handler that appends stack
 * traces to a file under external storage, but only when GlobalCache.isDebug is true.
 */
package com.elretor.bookapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.elretor.bookapp.common.GlobalCache;
import com.elretor.bookapp.ui.activity.MainActivity;
import com.elretor.bookapp.ui.activity.WebActivity;
import com.elretor.bookapp.ui.dialog.CommonDialog2Btn;
import com.elretor.bookapp.utils.AnimationUtils;
import com.elretor.bookapp.utils.DateUtils;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class AppApplication extends Application
{

	private static final String TAG = AppApplication.class.getSimpleName();
	/**
	 * Both statics are set in onCreate and stay null before it runs.
	 */
	private static AppApplication instance;
	private static Context context;
	private static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bookapp/log/";
	/**
	 * Evaluated once when the class loads, so all crashes within one process append to the same
	 * file, named by DateUtils.getCurrentTime at that moment.
	 */
	private static final String LOG_NAME = DateUtils.getCurrentTime() + ".txt";
	private PushAgent mPushAgent;

	public static AppApplication getInstance()
	{
		return instance;
	}

	public static Context getContext()
	{
		return context;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set before umengHandle so the click handler can rely on getContext.
		context = getApplicationContext();
		instance = this;
		mPushAgent = PushAgent.getInstance(this);
		// Push SDK debug logging follows the build's DEBUG flag.
		mPushAgent.setDebugMode(BuildConfig.DEBUG);

		umengHandle();
	}

	private void initExceptionLog()
	{
		Thread.setDefaultUncaughtExceptionHandler(errHandler);
	}

	/**
	 * Writes the log, shows a short toast, then calls AppManager's AppExit.
	 */
	private Thread.UncaughtExceptionHandler errHandler = new Thread.UncaughtExceptionHandler()
	{
		@Override
		public void uncaughtException(Thread thread, Throwable ex)
		{
			// 写如到本地文件夹
			writeErrorLog(ex);
			Toast.makeText(getApplicationContext(), "程序出错了", Toast.LENGTH_SHORT).show();
			AppManager.getInstance().AppExit();
		}
	};

	/**
	 * 取应用程序错误信息
	 * 
	 */
	protected void writeErrorLog(Throwable ex)
	{
		// Nothing is written unless GlobalCache.isDebug is true.
		if (GlobalCache.isDebug)
		{
			String info = null;
			ByteArrayOutputStream baos = null;
			PrintStream printStream = null;
			try
			{
				baos = new ByteArrayOutputStream();
				printStream = new PrintStream(baos);
				// Captures the full stack trace in memory so it can be written as one string.
				ex.printStackTrace(printStream);
				byte[] data = baos.toByteArray();
				info = new String(data);
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				try
				{
					if (printStream != null)
					{
						printStream.close();
					}
					if (baos != null)
					{
						baos.close();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			File dir = new File(LOG_DIR);
			if (!dir.exists())
			{
				// mkdirs also creates any missing parent folders of bookapp/log.
				dir.mkdirs();
			}
			File file = new File(dir, LOG_NAME);
			if (!file.exists())
			{
				try
				{
					file.createNewFile();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			try
			{
				// The true flag opens the file in append mode, so each crash adds to earlier
				// entries instead of replacing them.
				FileOutputStream fileOutputStream = new FileOutputStream(file, true);
				fileOutputStream.write(info.getBytes());
				fileOutputStream.close();
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 友盟的处理
	 * 
	 */
	private void umengHandle()
	{

		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler()
		{
			@Override
			public void openUrl(Context context, UMessage uMessage)
			{
				// Whether an activity is on top decides between launching the app and prompting
				// the user.
				final Activity currentActivity = AppManager.getInstance().getCurrentActivity();
				if (currentActivity == null)
				{// 打开应用
					SharedPeferencesUtils.getBoolean("isLogined", false);

					Intent intent = new Intent(AppApplication.this.getContext(), MainActivity.class);
					// NEW_TASK is needed because the intent is started from the Application, not
					// from an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// MainActivity receives the pushed link under the extra "push_url".
					intent.putExtra("push_url", uMessage.url);
					startActivity(intent);

				} else
				{
					// 已有界面时，先弹出提示框
					final CommonDialog2Btn dialog = new CommonDialog2Btn(currentActivity);
					dialog.setText("提示", "确定打开推送消息", "取消", "确定");
					dialog.setSelectedListener(new CommonDialog2Btn.OnDialogListener()
					{

						@Override
						public void onSure()
						{
							// URLs containing "action=outer" go to whichever app handles
							// ACTION_VIEW; all others open inside the app.
							if (uMessage.url.contains("action=outer"))
							{// 外链打开
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(uMessage.url);
								intent.setData(content_url);
								currentActivity.startActivity(intent);
							} else
							{
								// Reuses the WebActivity on screen instead of stacking another one
								// on top.
								if (currentActivity instanceof WebActivity)
								{// 如果是当前页面，则加载更新
									((WebActivity) currentActivity).loadUrl(uMessage.url);
								} else
								{// 否则跳转新的页面
									Intent intent = new Intent(AppApplication.this.getContext(), WebActivity.class);
									// WebActivity reads the link under "actionurl", a different
									// key from MainActivity's "push_url".
									intent.putExtra("actionurl", uMessage.url);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}
							}
							// Runs after every branch, including when the URL was loaded in place.
							AnimationUtils.switchActivity(currentActivity);
						}

						@Override
						public void onCancel()
						{
						}
					});
					dialog.show();
				}
			}
		};
		// The handler is attached before register is called.
		mPushAgent.setNotificationClickHandler(notificationClickHandler);

		// The registration result arrives through this callback; success only logs the device
		// token, and failure does nothing.
		mPushAgent.register(new IUmengRegisterCallback()
		{

			@Override
			public void onSuccess(String deviceToken)
			{
				// 注册成功会返回device token
				Log.i(TAG, "device token: " + deviceToken);
			}

			@Override
			public void onFailure(String s, String s1)
			{
			}
		});
	}

}
