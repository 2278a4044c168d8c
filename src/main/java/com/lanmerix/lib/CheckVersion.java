/*
 * Checks a server for a newer app build and sends the user either to an update prompt or on to the
 * game. A public call starts a worker thread that shows a loading dialog, sends the installed
 * version code over HTTPS and splits the reply into a type, a message and a version. It then picks
 * one of four outcomes. Dialogs and callbacks are posted to the activity's UI thread, and the
 * reply message is kept in a field that the dialog builders read later on that thread.
 */
package com.lanmerix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.lanmerix.threekc.alipay.ThreeKCActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class CheckVersion {

	private final String TAG = CheckVersion.class.getSimpleName();
	/**
	 * The constructor casts to this type, so passing any other Activity throws ClassCastException
	 * at construction.
	 */
	private ThreeKCActivity mThreeKCActivity;
	private CallBack mCallBack;
	private ProgressDialog mProgressDialog;
	private String NEWEST_VERSION;
	private String Update_Content;
	/**
	 * The reply's type is matched against these with equals; index 3 is the fallback used before
	 * the request and on any exception.
	 */
	private String[] UPDATE_TYPES = {"forceUpdate","foundUpdate","noNewUpdate","networkFailed"};
	/**
	 * Runs the whole check, network included, on the thread started by CheckForUpdatesFromServer
	 * so the UI thread is not blocked.
	 */
	private Runnable FoundServer = new Runnable()
    {
            @Override
            public void run() 
            {
                    CheckForUpdates();
            }
         };
	public CheckVersion(Activity activity,CallBack callBack) {
		mThreeKCActivity = (ThreeKCActivity) activity;
		mCallBack = callBack;
		mProgressDialog = null;
	}

	/**
	 * 向服务器查询当前最新版本
	 */
	public void CheckForUpdatesFromServer() {
		
		// Each call starts a separate thread running the full check.
		new Thread(FoundServer).start();
	}

	/**
	 * 当前版本与服务器上最新版本比较，若更新提示用户Dialog
	 */
	private void CheckForUpdates() {

		int VERSION = ThreeKCActivity.apkInfo.getVersionCode();
		String Update_Type = UPDATE_TYPES[3];//default type is networkFailed
		Update_Content = UPDATE_TYPES[3];
		// Posted to the UI thread, so the dialog appears once that thread runs the task, while the
		// request below proceeds in parallel.
		ShowLoadingDialog();
		
		URL url = null;
		HttpsURLConnection urlConnection = null;
		InputStream in = null;
		try {
			url = new URL("https://updates.example/upgrade/3kc/?versionCode="+ VERSION);
			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			// Applies only to opening the connection; no read timeout is set here.
			urlConnection.setConnectTimeout(5000);
			urlConnection.connect();
			in = urlConnection.getInputStream();
			// The reply is expected as "type:content:version" joined by colons; the content may hold
			// colons itself, so the type ends at the first colon and the version starts after the
			// last. Fewer than three parts throws here, and the catch falls back to networkFailed,
			// though NEWEST_VERSION may already hold a stale value.
			String reply = convertStreamToString(in);
			String[] strs = reply.split(":");
			int lastColon = reply.lastIndexOf(':');
			Update_Type = strs[0];
			// For the reply "foundUpdate:Fix: crash:12" this gives type "foundUpdate", content
			// "Fix: crash" and NEWEST_VERSION "12".
			Update_Content = reply.substring(strs[0].length() + 1, lastColon);
			NEWEST_VERSION = reply.substring(lastColon + 1);
			
		} catch (Exception e) {// network failed, default type is networkFailed
			e.printStackTrace();
			Update_Type = UPDATE_TYPES[3];
			Update_Content = UPDATE_TYPES[3];
		}finally{
			// Hidden before dispatch so the loading dialog does not stay over the update dialog or
			// the game.
			HideLoadingDialog();
			// A type that matches none of the four strings takes no branch, so neither a dialog
			// nor startShowGame is reached.
			if (Update_Type.equals(UPDATE_TYPES[0])) {
				// Parsed only for forceUpdate, and only printed; a non-numeric version is reported
				// and the forced update still shown, so the connection below is still closed.
				try {
					int newestVersion = Integer.parseInt(NEWEST_VERSION);
					System.out.println("getVersion:"+newestVersion);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				ShowForceDialog();
		        ecLogUtil.ecLogDebug(TAG,UPDATE_TYPES[0]);
			} else if (Update_Type.equals(UPDATE_TYPES[1])) {
				ShowFoundDialog();
                ecLogUtil.ecLogDebug(TAG,UPDATE_TYPES[1]);
			} else if (Update_Type.equals(UPDATE_TYPES[2])) {
				ShowNoNewUpdateDialog();
                ecLogUtil.ecLogDebug(TAG,UPDATE_TYPES[2]);
			} else if (Update_Type.equals(UPDATE_TYPES[3])) {
				NetWorkFailed();
                ecLogUtil.ecLogDebug(TAG,UPDATE_TYPES[3]);
			}
			if (urlConnection != null)
				urlConnection.disconnect();
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Joins lines with no separator, so a multi-line reply becomes one string, for example "a\nb"
	 * becomes "ab", before it is split on colons.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	/**
	 * The Show helpers post to the UI thread because CheckForUpdates calls them from its worker
	 * thread, and dialogs must be built there.
	 */
	private void ShowForceDialog(){

		mThreeKCActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ForceUpdateDialog();
			}
		});	
	}
	
	private void ShowFoundDialog(){

		mThreeKCActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FoundUpdateDialog();
			}
		});	
	}
	
	private void ShowNoNewUpdateDialog(){
		
		mThreeKCActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NoNewUpdateDialog();
			}
		});	
	}

	private void NetWorkFailed(){
		
		mThreeKCActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mCallBack.startShowGame();
			}
		});	
	}

	private void ShowLoadingDialog(){
		
		mThreeKCActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoadingDialog();
			}
		});	
	}
	
	/**
	 * Not cancelable, and both buttons end the process, so the game cannot go on past a forced
	 * update.
	 */
	private void ForceUpdateDialog(){
		
        AlertDialog.Builder builder = new AlertDialog.Builder(ThreeKCActivity.getContext());          
        builder.setMessage(Update_Content);
        builder.setTitle("发现新版本");
        builder.setCancelable(false);

        builder.setPositiveButton("更新", new android.content.DialogInterface.OnClickListener(){
          @Override
		public void onClick(DialogInterface dialog, int which){
        	  ecNative.showWebsite("https://updates.example/EW5");
        	  System.exit(0);
          }
       });
       builder.setNegativeButton("退出", new android.content.DialogInterface.OnClickListener(){
          @Override
		public void onClick(DialogInterface dialog, int which){
        	  System.exit(0);
          }
       });
       builder.create().show();
	}
	
	/**
	 * Unlike the forced dialog, the cancel button goes on to the game through the callback, while
	 * the update button opens the site and exits.
	 */
	private void FoundUpdateDialog(){
		
        AlertDialog.Builder builder = new AlertDialog.Builder(ThreeKCActivity.getContext());          
        builder.setMessage(Update_Content);
        builder.setTitle("发现新版本");
        builder.setCancelable(false);

        builder.setPositiveButton("更新", new android.content.DialogInterface.OnClickListener(){
          @Override
		public void onClick(DialogInterface dialog, int which){
        	  ecNative.showWebsite("https://updates.example/EW5");
        	  System.exit(0);
          }
       });
       builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener(){
          @Override
		public void onClick(DialogInterface dialog, int which){
        	  mCallBack.startShowGame();
          }
       });
       builder.create().show();
	}

	/**
	 * Builds the dialog lazily; since HideLoadingDialog sets the field to null, every later check
	 * gets a new instance.
	 */
	private void LoadingDialog(){
		
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(ThreeKCActivity.getContext());
        	mProgressDialog.setIndeterminate(true);
        	mProgressDialog.setCancelable(false);
        	mProgressDialog.setMessage("正在检查更新.....");
		}
		if(!mProgressDialog.isShowing()){
        	mProgressDialog.show();

        	// Fallback that hides the dialog after 30000 ms whether or not the check has finished;
        	// a second hide is harmless because HideLoadingDialog checks null and isShowing.
        	Thread t = new Thread(new Runnable(){
                public void run() {
                       try {
                               Thread.sleep(30000);
                       } catch (InterruptedException e) {
                               e.printStackTrace();
                       }
                       HideLoadingDialog();
                }
        	});
        	t.start();
		}
	}

	/**
	 * Can be called from any thread, because the dismissal is always posted to the UI thread.
	 */
	private void HideLoadingDialog(){
		
		mThreeKCActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				}
			}
		});	
	}
	
	private void NoNewUpdateDialog(){
       // Already runs on the UI thread, since ShowNoNewUpdateDialog posts it there.
       mCallBack.startShowGame();
	}
}
