/*
 * Static Android helpers for picking storage paths and saving bitmaps there, toggling the soft
 * keyboard, reading device and package details, checking phone numbers and passwords, comparing
 * dotted version strings, and keeping the login session in preferences. Bitmaps are saved through
 * getFileName, which picks external storage when it is mounted and the app's internal files
 * directory otherwise. The keyboard methods share one piece of state: the window's softInputMode
 * field, which each one reads and rewrites. The login methods read and write a fixed set of
 * preference keys through SharedPeferencesUtils, so getters and setters for the same key must keep
 * the same spelling and defaults.
 */
package com.elretor.bookapp.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.AppConfig;
import com.elretor.bookapp.entities.LoginEntity;
import com.elretor.bookapp.entities.OtherLoginEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class PromptManager {
	private static ProgressDialog dialog;

	/**
	 * 返回SD卡的路径
	 */
	public static String getStorageDirectory() {
		// Stays empty when no card is mounted, so callers get "" rather than null.
		String rootDir = "";
		if (isExistSDCard()) {
			File sdDir = null;
			sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
			rootDir = sdDir.getAbsolutePath();
		}
		return rootDir;

	}

	/**
	 * Checks every network the ConnectivityManager reports and returns true at the first one in
	 * the CONNECTED state. It queries through AppApplication's context, so the context argument is
	 * not read.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) AppApplication
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					// Each network's state and type name is printed to standard output before the
					// check.
					System.out.println(i + "===状态===" + info[i].getState());
					System.out.println(i + "===类型===" + info[i].getTypeName());
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		// Reached when the service is unavailable, the list is empty, or no network is connected.
		return false;
	}

	// 判断是否存在SD卡
	public static boolean isExistSDCard() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * toggleSoftInput flips the keyboard's current visibility. Setting softInputMode to
	 * UNSPECIFIED afterwards marks the keyboard as shown for showKeyboard and hideKeyboard.
	 */
	public static void changeKeyboard( Activity context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,InputMethodManager.HIDE_NOT_ALWAYS);   

		context.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
	}

	// 显示软键盘
	public static void showKeyboard(View view, Activity context) {
		//==0:软键盘显示==//
		if (context.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED)
			PromptManager.changeKeyboard(context);
	}

	// 隐藏软键盘
	public static void hideKeyboard(View view, Activity context) {
		//==0:软键盘显示==//
		if (context.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			// Runs only while the mode is UNSPECIFIED, which is the "shown" marker left by
			// changeKeyboard. Setting it to HIDDEN afterwards lets showKeyboard toggle the
			// keyboard again, so the two calls alternate.
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			context.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
		}

	}
	// 隐藏软键盘
		public static void hideKeyboard2(View view, Activity context) {
				// Hides the keyboard without reading or changing the softInputMode marker, so a
				// later showKeyboard still sees whatever mode was last set.
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		// 获取当前版本号
		public static String getCurrentVersion(Context context) {
			// Returns "" when the package lookup fails.
			String version="";
			PackageManager manager;
			PackageInfo info;
			try {
				manager = context.getPackageManager();
				info = manager.getPackageInfo(context.getPackageName(), 0);
				version = info.versionName;
			} catch ( PackageManager.NameNotFoundException e ) {
				e.printStackTrace();
			}
			return version;
		}
		
		 /**
	     * 保存路径
	     */
	    public static String getFileName() {
	        // Both base paths are computed, and the mounted check picks one. The AppConfig.appName
	        // folder is created on first use. Every call returns the same temp.jpg path, so each
	        // save replaces the previous one.
	        String filePath="";
	        String apppath = Environment.getExternalStorageDirectory().getPath();
	        String phonepath = AppApplication.getContext().getFilesDir().getPath();
	        File file=null;
	       if(isExistSDCard()){
	           file=new File(apppath+"/"+ AppConfig.appName);
	       }else{
	           file=new File(phonepath+"/"+ AppConfig.appName);
	       }

	        if(!file.exists()){
	            file.mkdirs();
	        }
	        filePath=file.getPath()+"/temp.jpg";
	        return filePath;
	    }
	    public static String getFileName(String path) {
	        // Same folder choice as getFileName(), but the caller's relative name is appended. For
	        // example, "a/b.jpg" becomes "<base>/<appName>/a/b.jpg". Only the app folder is
	        // created, not the subfolders inside path.
	        String filePath="";
	        String apppath = Environment.getExternalStorageDirectory().getPath();
	        String phonepath = AppApplication.getContext().getFilesDir().getPath();
	        File file=null;
	       if(isExistSDCard()){
	           file=new File(apppath+"/"+ AppConfig.appName);
	       }else{
	           file=new File(phonepath+"/"+ AppConfig.appName);
	       }

	        if(!file.exists()){
	            file.mkdirs();
	        }
	        filePath=file.getPath()+"/"+path;
	        return filePath;
	    }

	 /**
	  * Only builds a path and does not create the file. The name is the current millisecond time
	  * plus ".jpg", placed directly in the storage root rather than the app folder. Two calls in
	  * the same millisecond get the same name.
	  */
	 public static File getTempPicture() {
	        String apppath = Environment.getExternalStorageDirectory().getPath();
	        String phonepath = AppApplication.getContext().getFilesDir().getPath();
	        File file=null;
	        if(PromptManager.isExistSDCard()){
	            file=new File(apppath, System.currentTimeMillis() + ".jpg");
	        }else{
	            file=new File(phonepath, System.currentTimeMillis() + ".jpg");
	        }
		return file;
	    }
	 /**
	  * 获取应用的名称
	  */
	 public static String getApplicationName(Context context) {
			// Resolves the label through the application context's PackageManager for this
			// package.
			PackageManager packageManager = null;
			ApplicationInfo applicationInfo = null;
			try {
				packageManager = context.getApplicationContext()
						.getPackageManager();
				applicationInfo = packageManager.getApplicationInfo(
						context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return (String) packageManager.getApplicationLabel(applicationInfo);
		}

	 /**
	* Bitmap保存为File
	*/
	public static File bitmap2File(Bitmap bitmap) {
	   // Returns null for a null bitmap, or when opening, compressing or writing fails, so callers
	   // must check for null.
	   File file = null;
	   if(bitmap==null){
		   return file;
	   }
	   try {
		   file = new File(getFileName());
	       // The stream is closed in the finally block even if compress or flush throws. The outer
	       // catch then turns the failure into a null result.
	       FileOutputStream bos = new FileOutputStream(file);
	       try {
	           // JPEG at quality 100 is written to the fixed temp.jpg path.
	           bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	           bos.flush();
	       } finally {
	           bos.close();
	       }
	   } catch (Exception e) {
	       e.printStackTrace();
	       file = null;
	   }
	   return file;
	}
	public static File bitmap2File(Bitmap bitmap,String path) {
		   // Same as bitmap2File(Bitmap) but targets getFileName(path), so different names don't
		   // overwrite each other.
		   File file = null;
		   if(bitmap==null){
			   return file;
		   }
		   try {
			   file = new File(getFileName(path));
		       FileOutputStream bos = new FileOutputStream(file);
		       try {
		           bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		           bos.flush();
		       } finally {
		           bos.close();
		       }
		   } catch (Exception e) {
		       e.printStackTrace();
		       file = null;
		   }
		   return file;
		}
	/**
	 * Drawable资源转Bitmap
	 */
	public static Bitmap draw2Bitmap(Context context,int resId){
		// Decodes the resource with the context's Resources.
		Resources res=context.getResources();
		return BitmapFactory.decodeResource(res, resId);

	}
	//将得到的数据转换成byte数组
	public static byte[] bitmap2Bytes(Bitmap bm){
		// Encodes the whole bitmap as PNG in memory. The quality value of 100 is ignored by the
		// PNG encoder. bm must be non-null.
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	 //判断是否电话号码
	 public static boolean isMobile(final String mobiles){
	    // Matches the whole string: 11 digits, starting with 1, then one of 3, 5, 7 or 8. For
	    // example, "13812345678" passes and "12812345678" fails. Null or empty input returns
	    // false.
	    String telRegex = "[1][3578]\\d{9}";
	    if (TextUtils.isEmpty(mobiles)) return false;
	    else return mobiles.matches(telRegex);
	}
	/**
	 * Returns true when current is at least http. The version strings are compared one
	 * dot-separated number at a time. Either string being empty or null gives false, and equal
	 * strings give true. Every segment that gets compared must be an integer, or Integer.parseInt
	 * throws NumberFormatException.
	 */
	public static boolean whichBig(String current,String http) {
		boolean istrue=true;
		if(!TextUtils.isEmpty(current)&&!TextUtils.isEmpty(http)){
			if(current.equals(http)){//相等
				istrue=true;
			}else{
				String[] currentStr=null;
				String[] httpStr=null;
				if(current.contains(".")){
					currentStr=current.split("\\.");
				}else{
					currentStr=new String[]{current};
				}
				if(http.contains(".")){
					httpStr=http.split("\\.");
				}else{
					httpStr=new String[]{http};
				}
				// When current has at least as many parts, only http's length is compared. If all
				// those parts match, the extra parts in current are not read and the result stays
				// true. For example, ("1.2.3", "1.2") and ("1.2.0", "1.2") both give true, and
				// ("1.2", "1.3") gives false.
				if(currentStr.length>=httpStr.length){
					
					for(int i=0 ; i<httpStr.length;i++){
						if(Integer.parseInt(httpStr[i])>Integer.parseInt(currentStr[i])){
							return false;
						}else if(Integer.parseInt(httpStr[i])<Integer.parseInt(currentStr[i])){
							
							return true;
						}
					}
					
				}else{
					// current is shorter here, so the comparison runs over current's length and
					// the first differing part decides the result.
					for(int i=0 ; i<currentStr.length;i++){
						if(Integer.parseInt(currentStr[i])>Integer.parseInt(httpStr[i])){
							return true;
						}else if(Integer.parseInt(currentStr[i])<Integer.parseInt(httpStr[i])){
							
							return false;
						}
					}
					// When the shared parts all match, http's extra parts decide. Any part above
					// zero means http is newer. For example, ("1.2", "1.2.0") gives true and
					// ("1.2", "1.2.1") gives false.
					if((currentStr.length != httpStr.length)&&currentStr.length<httpStr.length){
						for(int i=currentStr.length ; i<httpStr.length;i++){
							if(Integer.parseInt(httpStr[i])>0){
								return false;
							}
						}
						return true;
						
					}else{
						return false;
					}
					
				}
				
			}
		}else{
			istrue=false;
		}
		return istrue;
	}
	
	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(){
		// Uses the default display of the application context's WindowManager, in pixels.
		WindowManager wm = (WindowManager)AppApplication.getContext(). getSystemService( Context.WINDOW_SERVICE ) ;
		return wm.getDefaultDisplay().getWidth() ;
	}
	
	/**
	 *  获取屏幕的大小
	 * @return 0-height;1-width
	 */
	public static int[] getScreenSize(){
		WindowManager wm = (WindowManager)AppApplication.getContext(). getSystemService( Context.WINDOW_SERVICE ) ;
		return new int[]{wm.getDefaultDisplay().getHeight(),wm.getDefaultDisplay().getWidth()};
	}

	//复制常用数据
	 @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copy(Activity act,String content){
		 try{
			 // Any failure, including a failed cast, is caught and only printed, so the caller
			 // gets no signal that the copy did not happen.
			 ClipboardManager clipboard=(ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);  
		     clipboard.setText(content);
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		
		
	}
	public static boolean isPSW(String psw){
		// Accepts 6 to 20 ASCII letters or digits. The two lookaheads reject input that is all
		// digits or all letters. For example, "abc123" passes, while "abcdef" and "123456" fail.
		// psw must be non-null because matches is called on it directly.
		String str="^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";
		return psw.matches(str);
	}
	public static boolean isPsw2(String psw){
		boolean istrue=false;
		// Checks only the length, 6 to 20 characters, with no rule on which characters are used.
		// Null or empty input gives false.
		if(!TextUtils.isEmpty(psw)&&psw.length()>=6&&psw.length()<=20){
			istrue=true;
		}
		return istrue;
	}
	// 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	public static int dip2px( Context context, float dpValue ) {
		float scale = context.getResources().getDisplayMetrics().density ;
		// Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. For
		// example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
		return ( int ) ( dpValue * scale + 0.5f ) ;
	}

	// 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	public static int px2dip( Context context, float pxValue ) {
		float scale = context.getResources().getDisplayMetrics().density ;
		// Same rounding in the other direction. For example, 5 px at density 1.5 gives 3.33 + 0.5
		// = 3.83, which becomes 3 dp.
		return ( int ) ( pxValue / scale + 0.5f ) ;
	}
	/**
	 * Instance method, unlike most of the class. Free bytes are available blocks times block size,
	 * then divided by 1024 twice with integer division. For example, 3000 blocks of 4096 bytes is
	 * 12,288,000 bytes, which becomes 11 MB after truncation.
	 */
	public long getSDFreeSize(){
	//取得sdcard文件路径
	        File path = Environment.getExternalStorageDirectory();
	        StatFs sf = new StatFs(path.getPath());
	        //获取单个数据块的大小(Byte)
	        long blockSize = sf.getBlockSize();
	        //空闲的数据块的数量
	        long freeBlocks = sf.getAvailableBlocks();
	     //返回SD卡空闲大小
	        return (freeBlocks * blockSize)/1024 /1024; //单位MB
	}
	//**获取sd卡总容量
	public long getSDAllSize(){
	 //取得sdcard文件路径
	        File path = Environment.getExternalStorageDirectory();
	        // Same conversion as getSDFreeSize, but uses the total block count, so the result is
	        // capacity in whole MB, rounded down.
	        StatFs sf = new StatFs(path.getPath());
	        //获取单个数据块的大小(Byte)
	        long blockSize = sf.getBlockSize();
	        //获取所有数据块数
	        long allBlocks = sf.getBlockCount();
	        //返回sd卡大小
	      	        return (allBlocks * blockSize)/1024/1024; //单位MB
	}
	/**
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call. A null
	 * context does nothing.
	 */
	public static void toCall(Context context,String phoneNumber){
		 if(context!=null){
			    Intent intent = new Intent(Intent.ACTION_DIAL);     
			    Uri data = Uri.parse("tel:" + phoneNumber);     
			    intent.setData(data);     
			    context.startActivity(intent);
		 }
	   
	}
	/**
	 * Adds the app folder and a trailing slash to the storage root, or returns "" when no card is
	 * mounted. It does not create the folder.
	 */
	public static String getAppStorageDirectory(){
	    return  !TextUtils.isEmpty(getStorageDirectory())?getStorageDirectory()+"/"+ AppConfig.appName+"/":"";
	}
	//存储用户信息
	public static void saveLoginInfo(LoginEntity loginInfo){
		// Sets the isLogined flag read by isLogined() and copies the result fields to their keys.
		// A null entity writes nothing.
		if(loginInfo!=null){
			SharedPeferencesUtils.saveBoolean("isLogined", true);
			SharedPeferencesUtils.saveString("unique_key", loginInfo.result.uniquekey);
			SharedPeferencesUtils.saveString("end_time", loginInfo.result.endtime);
			SharedPeferencesUtils.saveString("gend_time", loginInfo.result.gendtime);
			SharedPeferencesUtils.saveString("send_time", loginInfo.result.sendtime);
			SharedPeferencesUtils.saveString("start_time", loginInfo.result.starttime);
			SharedPeferencesUtils.saveString("sstart_time", loginInfo.result.sstarttime);
			
			SharedPeferencesUtils.saveString("gstart_time", loginInfo.result.gstarttime);
			SharedPeferencesUtils.saveString("g_thstarttime", loginInfo.result.g_thstarttime);
			SharedPeferencesUtils.saveString("g_thendtime", loginInfo.result.g_thendtime);
			SharedPeferencesUtils.saveString("head_url", loginInfo.result.headurl);
			SharedPeferencesUtils.saveString("level_id", loginInfo.result.levelid);
			SharedPeferencesUtils.saveString("group_id", loginInfo.result.groupid);
			SharedPeferencesUtils.saveString("nick_name", loginInfo.result.nickname);
			SharedPeferencesUtils.saveString("user_url", loginInfo.result.url);
			SharedPeferencesUtils.saveString("study_id", loginInfo.result.studyid);
			
		}
	}
	//储存用户信息
	public static void saveLoginInfo(OtherLoginEntity loginInfo){
		// Writes the same keys as the LoginEntity version except user_url, so an earlier stored
		// user_url is kept.
		if(loginInfo!=null){
			SharedPeferencesUtils.saveBoolean("isLogined", true);
			SharedPeferencesUtils.saveString("unique_key", loginInfo.result.uniquekey);
			SharedPeferencesUtils.saveString("end_time", loginInfo.result.endtime);
			
			SharedPeferencesUtils.saveString("gend_time", loginInfo.result.gendtime);
			SharedPeferencesUtils.saveString("send_time", loginInfo.result.sendtime);
			SharedPeferencesUtils.saveString("start_time", loginInfo.result.starttime);
			SharedPeferencesUtils.saveString("sstart_time", loginInfo.result.sstarttime);
			
			SharedPeferencesUtils.saveString("gstart_time", loginInfo.result.gstarttime);
			SharedPeferencesUtils.saveString("g_thstarttime", loginInfo.result.g_thstarttime);
			SharedPeferencesUtils.saveString("g_thendtime", loginInfo.result.g_thendtime);
			SharedPeferencesUtils.saveString("head_url", loginInfo.result.headurl);
			SharedPeferencesUtils.saveString("level_id", loginInfo.result.levelid);
			SharedPeferencesUtils.saveString("group_id", loginInfo.result.groupid);
			SharedPeferencesUtils.saveString("nick_name", loginInfo.result.nickname);
			SharedPeferencesUtils.saveString("study_id", loginInfo.result.studyid);
			
		}
	}
	public static String getOldUserUniquekey() {
		// The old key lives under its own preference entry, so saving a new login does not
		// overwrite it.
		return SharedPeferencesUtils.getString("unique_key_old", "");
	}
	public static String getUserUniquekey() {
		return SharedPeferencesUtils.getString("unique_key", "");
	}
	public static void setOldUserUniquekey(String uniquekey) {
		 SharedPeferencesUtils.saveString("unique_key_old", uniquekey);
	}
	public static void setUserUniquekey(String uniquekey) {
		 SharedPeferencesUtils.saveString("unique_key", uniquekey);
	}

	public static String getUserEndtime() {
		// Reads the same end_time key as getEndtime().
		return SharedPeferencesUtils.getString("end_time", "");
	}
	public static String getUseGendtime() {
		// Reads the same gend_time key as getGendtime().
		return SharedPeferencesUtils.getString("gend_time", "");
	}
	
	public static void setUserHeadUrl(String headUrl) {
		 SharedPeferencesUtils.saveString("head_url", headUrl);
	}
	public static String getUserHeadurl() {
		return SharedPeferencesUtils.getString("head_url", "");
	}
	public static String getLevelid() {
		// The level, study and group getters fall back to "1" when nothing has been stored. The
		// other getters fall back to "".
		return SharedPeferencesUtils.getString("level_id", "1");
	}
	public static void setLevelid(String levelid) {
		 SharedPeferencesUtils.saveString("level_id", levelid);
	}
	public static String getStudyid() {
		return SharedPeferencesUtils.getString("study_id", "1");
	}
	public static void setStudyid(String studyid) {
		 SharedPeferencesUtils.saveString("study_id", studyid);
	}

	public static String getGroupId() {
		return SharedPeferencesUtils.getString("group_id", "1");
	}
	public static void setGroupId(String groupid) {
		 // The empty-string concatenation turns a null argument into the text "null" rather than
		 // storing null.
		 SharedPeferencesUtils.saveString("group_id", ""+groupid);
	}
	
	public static void setUserNickName(String nickName) {
		 SharedPeferencesUtils.saveString("nick_name", nickName);
	}
	public static String getUserNickname() {
		return SharedPeferencesUtils.getString("nick_name", "");
	}
	
	public static String getUserUrl() {
		return SharedPeferencesUtils.getString("user_url", "");
	}
	
	public static String getEndtime() {
		return SharedPeferencesUtils.getString("end_time", "");
	}
	public static void setEndtime(String endtime) {
		SharedPeferencesUtils.saveString("end_time", endtime);
	}

	public static String getGendtime() {
		return SharedPeferencesUtils.getString("gend_time", "");
	}
	public static void setGendtime(String gEndtime) {
		SharedPeferencesUtils.saveString("gend_time", gEndtime);
	}
	public static String getSendtime() {
		return SharedPeferencesUtils.getString("send_time", "");
	}
	public static void setSendtime(String sEndtime) {
		SharedPeferencesUtils.saveString("send_time", sEndtime);
	}
	
	public static String getstarttime() {
		return SharedPeferencesUtils.getString("start_time", "");
	}
	public static void setstarttime(String starttime) {
		 SharedPeferencesUtils.saveString("start_time", starttime);
	}

	//gstart_time

	public static String getgStarttime() {
		return SharedPeferencesUtils.getString("gstart_time", "");
	}
	public static void setgStarttime(String gStarttime) {
		 SharedPeferencesUtils.saveString("gstart_time", gStarttime);
	}
	
	
	public static void setG_thstarttime(String g_thstarttime) {
		 SharedPeferencesUtils.saveString("g_thstarttime", g_thstarttime);
	}
	public static void setG_thendtime(String g_thendtime) {
		SharedPeferencesUtils.saveString("g_thendtime", g_thendtime);
	}
	
	public static String getG_thstarttime() {
		return SharedPeferencesUtils.getString("g_thstarttime", "");
	}
	public static String getG_thendtime() {
		return SharedPeferencesUtils.getString("g_thendtime", "");
	}

	public static String getSstarttime() {
		return SharedPeferencesUtils.getString("sstart_time", "");
	}
	public static void setSstarttime(String sstarttime) {
		SharedPeferencesUtils.saveString("sstart_time", sstarttime);
	}

	public static String getDeviceId(Context context){
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	
	public static String md5(String str) {
		String md5String = "";
		try {
			// digest() returns 16 bytes, which the loop below writes as 32 lowercase hex
			// characters. size << 1 sizes the builder for two characters per byte. The string is
			// encoded with the platform default charset. The method returns "" if MD5 is
			// unavailable.
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(str.getBytes());
			byte[] b = digest.digest();

			final int size = b.length;
			final StringBuilder h = new StringBuilder(size << 1);
			for (int i = 0; i < size; i++) {
				// High nibble first, then low nibble. For example, the byte 0xAB becomes "a" then
				// "b". Masking with 0xF0 before the shift stops the sign of a negative byte from
				// spreading into the digit.
				h.append(Character.forDigit((b[i] & 0xF0) >> 4, 16));
				h.append(Character.forDigit(b[i] & 0x0F, 16));
			}
			md5String = h.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5String;
	}
	
	public static String getLocalHostIp() {
		String ipaddress = "";
		try {
			// Returns the first non-loopback IPv4 address found, in interface order, or "" if
			// there is none or a SocketException occurs.
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();// 得到每一个网络接口绑定的所有ip

				Enumeration<InetAddress> inet = nif.getInetAddresses();
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
						ipaddress = ip.getHostAddress();
						return ipaddress;
					}
				}
			}
		} catch (SocketException e) {
			Log.e("PromptManager", "获取本地ip地址失败");
			e.printStackTrace();
		}
		return ipaddress;
	}
	/**
	 * Instance method. The returned text starts with a fixed label before the address, so it is
	 * not a bare MAC string.
	 */
	public String getLocalMac(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return "本机的mac地址是："+info.getMacAddress();
	}
	public static final boolean isLogined(){
		// Defaults to false until a saveLoginInfo call has written the flag.
		return SharedPeferencesUtils.getBoolean("isLogined", false);
	}
	
}
