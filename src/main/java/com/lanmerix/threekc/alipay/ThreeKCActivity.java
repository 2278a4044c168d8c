/*
 * Hosts the game: it shows a splash layout, measures it, and when startShowGame is invoked through
 * the CallBack interface it adds an OpenGL view. Lifecycle events, keys, text input, purchases and
 * login are then routed to native methods in the lanmerix library. Calls into native engine code
 * are posted with mGLView.queueEvent so they run on the GL thread, while dialogs are built on the
 * UI thread through runOnUiThread. Static fields hold the activity, the GL view and the measured
 * layout size so that static entry points can reach them, which requires onCreate and
 * Show_Game_View to have run first. A purchase flows from InAppPurchase to PurchaseConfirmDialog
 * to m_ecHandler.AlipayPurchase, and the login is cached in SharedPreferences as strings passed
 * through nativeStringEn together with the device string.
 */
package com.lanmerix.threekc.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmerix.lib.CallBack;
import com.lanmerix.lib.CheckVersion;
import com.lanmerix.lib.ecApk;
import com.lanmerix.lib.ecLogUtil;
import com.lanmerix.lib.ecNative;

public class ThreeKCActivity extends Activity implements CallBack{

	/**
	 * Size of mainLayout in pixels as recorded by PrepareViewSize; 0 means not measured yet, which
	 * GetViewSize checks.
	 */
	private static int mViewWidth;
	private static int mViewHeight = 0;
	/**
	 * Null until Show_Game_View creates it; every queueEvent call in this class goes through it,
	 * so the static helpers need the game view shown first.
	 */
	public static ecGLSurfaceView mGLView = null;
	private static String TAG = ThreeKCActivity.class.getSimpleName();
    /**
     * Order number and product id of the purchase in progress, written by InAppPurchase; -1 before
     * any purchase.
     */
    public static String SET_ORDER_ID = "";
    public static int Purchase_Index = -1;
    public static ecHandler m_ecHandler;
    public CheckVersion checkVersion;
    
    
	public static String PACKAGE_NAME;
    /**
     * Set to this activity in onCreate so that static methods such as AlipayLoginSuccess can reach
     * it through getActivity.
     */
    public static Object objectThisActivity;
    public static Object objectContext;
    protected static ecNative mNative;
    
    static String apkDir;
    static String dataDir;
    public static ecApk apkInfo;    
    public TextView progressText;
    
    protected static String getOnlineVersion = null;
    /**
     * Name of the private SharedPreferences file that holds the cached login under the keys data
     * and info.
     */
    private static final String SANGUO_CACHE_FILE = "SanguoCache";    
	/**
	 * Passes a purchase result to native PurchaseSuccess on the GL thread; the cancel button of
	 * PurchaseConfirmDialog reports -1 here.
	 */
	public static void ResPurchase(int idx){
	        if(idx == 0){
	            PurchaseCount();
	        }
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    PurchaseSuccess(idx);
                }
            });
	    }
	     
	    
	    /**
	     * Builds the XML by plain concatenation, so the values appear verbatim between the tags:
	     * data abc and signature xyz give
	     * <root><PurchaseData>abc</PurchaseData><SignatureData>xyz</SignatureData></root>, which
	     * is then passed to PurchaseInventory on the GL thread.
	     */
	    public static void ResInventory(final int idx,final int productID,final String PurchaseData , final String Signature){
	    	
	        final String createXML = (
	                "<root>" +
	                    "<PurchaseData>" +
	                        PurchaseData +
	                    "</PurchaseData>" +
	                    "<SignatureData>" +
	                        Signature +
	                    "</SignatureData>" +
	                "</root>");
	        mGLView.queueEvent(new Runnable() {
	            @Override
	            public void run() {
	                PurchaseInventory(idx, productID, createXML);
	            }
	        });
	    }
	    
	    /**
	     * nativeSetPaths, nativeGetDevice and the two string converters are called directly on the
	     * calling thread; the rest are invoked inside queueEvent runnables so they run on the GL
	     * thread.
	     */
	    public static native void nativeSetPaths(Context pContext, AssetManager assetManager, String apkPath, String apkDataDir); 
	    public static native String nativeGetDevice();
	    public static native void nativePause();
	    public static native void nativeResume();
	    public static native void nativeDone();
	    public static native void EditBoxChanged(String strText);
	    public static native void PurchaseSuccess(int ret);
	    public static native void DeviceBackKey();
	    public static native void PurchaseInventory(int idx,int productID,String data);
	    public static native void GoogleRecive(String data);
	    public static native void SetDeviceInfo(String info);
	    public static native String nativeStringEn(String str);
	    public static native String nativeStringDe(String str);
	    
		/**
		 * Loads liblanmerix when the class is initialized, before any of the native methods above
		 * can be called.
		 */
		static
	    {
	        System.loadLibrary("lanmerix");
	    }
		
		public static Object rtnActivity()
	    {
	        return ThreeKCActivity.objectThisActivity;
	    }
		
	    public static Activity getActivity(){
	        return (ThreeKCActivity) objectThisActivity;
	    }
	    
	    public static Context getContext(){
	        return (Context) objectContext;
	    }
	        
	    /**
	     * The splash layout must be set before findViewById and PrepareViewSize look up its views.
	     */
	    @Override
    	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        ecLogUtil.SetDebugMode(false);
	        
	        setContentView(R.layout.splash);
		    input = this.findViewById(R.id.editText1);
	        // Measures mainLayout only to cache its size; the game view is added later, through
	        // startShowGame.
	        PrepareViewSize(false);
	        objectContext = this;
	        objectThisActivity = this;
	        mNative = new ecNative();
            m_ecHandler = new ecHandler(this);
	        
	        apkInfo = new ecApk();
	        
	        // Translucent navigation is only available from KitKat (API 19).
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		     }
	        
	        PACKAGE_NAME = this.getApplication().getPackageName();           
            // Hands the data directory and language folder to native code before the version check
            // starts.
            this.setPackageName(this, PACKAGE_NAME);
	      
	        mDecorView = getWindow().getDecorView();
	        
	        // Whenever the system bars change visibility, for example after the user swipes them
	        // in, they are hidden again three seconds later.
	        mDecorView.setOnSystemUiVisibilityChangeListener (
	                new View.OnSystemUiVisibilityChangeListener() {
	                    @Override
	                    public void onSystemUiVisibilityChange(int visibility) {
	                        new Handler().postDelayed(new Runnable() {
	                            @Override
	                            public void run() {
	                            	hideSystemUI();
	                            }
	                        }, 3000);
	                    }
	                });
	        
            
	        checkVersion = new CheckVersion(this,this);
	        checkVersion.CheckForUpdatesFromServer();
	        
	    }

	    /**
	     * CallBack hook; it moves to the UI thread because GetViewSize may add views, which has to
	     * happen on the thread that owns the view hierarchy.
	     */
	    @Override
	    public void startShowGame(){
	    	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GetViewSize();
				}
			});
	    }


	    public static int getViewWidth() {
	        return mViewWidth;
	    }

		public static int getViewHeight() {
	        return mViewHeight;
	    }

		/**
		 * Non-cancelable information dialog; OK only dismisses it.
		 */
		public void complain(String Title,String message) {
	        AlertDialog.Builder bld = new AlertDialog.Builder(this);
	        bld.setMessage(message);
	        bld.setIcon(android.R.drawable.ic_dialog_info);
	        bld.setTitle(Title);
	        bld.setCancelable(false);
	        bld.setPositiveButton(
	            "OK",
	            new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            }
	        );
	        AlertDialog alert = bld.create();
	        alert.show();
	    }
	    
	    /**
	     * Non-cancelable warning whose OK button ends the whole process with System.exit(0), not
	     * just this activity.
	     */
	    public void ErrorDialog(String message){
		        AlertDialog.Builder bld = new AlertDialog.Builder(this);
		        bld.setMessage(message);
		        bld.setTitle(R.string.warning_title);
		        bld.setCancelable(false);
		        bld.setPositiveButton(
		            "OK",
		            new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                    System.exit(0);
		                }
		            }
		        );
		        AlertDialog alert = bld.create();
		        alert.show();
		}
	    
	    /**
	     * Waits for the first layout pass of mainLayout, because measured sizes are 0 before it,
	     * then records the size and shows the game view if asked. The listener removes itself
	     * first so that it runs once; below Jelly Bean (API 16) the older removal name is used
	     * because removeOnGlobalLayoutListener does not exist there.
	     */
	    private void PrepareViewSize(final boolean willShowGameView){
	        final RelativeLayout relativeLayout = findViewById(R.id.mainLayout);
	        ViewTreeObserver vto = relativeLayout.getViewTreeObserver(); 
	        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
	            @Override 
	            public void onGlobalLayout() { 
	                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	                    relativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	                } else {
	                    relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	                }
	                final int width = relativeLayout.getMeasuredWidth();
	                final int height = relativeLayout.getMeasuredHeight();
	                runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        mViewWidth = width;
	                        mViewHeight = height;
	                        if (willShowGameView) {
	                            Show_Game_View(width, height);
	                        }
	                    }
	                });
	            }
	        });
	    }

	    
	    /**
	     * Reuses the size cached by the measurement in onCreate when both sides are nonzero, so
	     * 1080 by 1920 shows the game at once; if that layout pass has not finished, it measures
	     * again with willShowGameView true so the view appears once the size is known.
	     */
	    public void GetViewSize() {
	        if ((mViewWidth != 0) && (mViewHeight != 0)) {
	            Show_Game_View(mViewWidth, mViewHeight);
	        } else {
	            PrepareViewSize(true);
	        }
	    }
	    
	    /**
	     * Sets ecRender.isAppRunning, adds the GL view to mainLayout and keeps the screen on; from
	     * here on mGLView is non-null and the null checks in the lifecycle methods pass.
	     */
	    public void Show_Game_View(int viewWidth, int viewHeight)
	    {
	    	ecRender.isAppRunning = true;
	    	mGLView = new ecGLSurfaceView(this);
	    	RelativeLayout relativeLayout = findViewById(R.id.mainLayout);
	    	relativeLayout.addView(mGLView);
	        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    }
	    
	    /**
	     * Window decor view, set in onCreate, whose system UI flags hideSystemUI changes.
	     */
	    View mDecorView;
	    
	    /**
	     * From ICS up to before KitKat the bars can only be dimmed with low profile; KitKat and
	     * later hide the status and navigation bars in sticky immersive mode, with the layout
	     * flags letting content use the space the bars leave. Older versions are left unchanged.
	     */
	    @SuppressLint("ObsoleteSdkInt")
	    public void hideSystemUI () {
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
	        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	            mDecorView.setSystemUiVisibility (View.SYSTEM_UI_FLAG_LOW_PROFILE);
	        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            mDecorView.setSystemUiVisibility (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	            | View.SYSTEM_UI_FLAG_FULLSCREEN
	            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	        }
	    }
	    
	    /**
	     * Hides the bars again whenever the window regains focus, for example after a dialog
	     * closes.
	     */
	    @Override
	    public void onWindowFocusChanged(boolean hasFocus) {
	        super.onWindowFocusChanged(hasFocus);
	        if (hasFocus) {
	            hideSystemUI();
	        }
	    }

	    /**
	     * Long presses are logged and consumed. Back is consumed in every case, so it never closes
	     * the activity; the press goes to native DeviceBackKey on the GL thread, or is dropped if
	     * the game view does not exist yet.
	     */
	    @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event) {
	    	
	        if (event.isLongPress()) {
	        	ecLogUtil.ecLogInfo(TAG,"isLongPress");
	        	return true;
	        }
	        else if(keyCode == KeyEvent.KEYCODE_BACK)
	        {
	            if (mGLView != null) {
	                mGLView.queueEvent(new Runnable() {
	                    @Override
	                    public void run() {
	                        DeviceBackKey();
	                    }
	                });
	            }
	            return true;
	        }
	        
	        return super.onKeyUp(keyCode, event);
	    }
	    
	    @Override
	    protected void onStart() {
	        super.onStart();
	    }

	    /**
	     * Pause work is done only once the game view exists: music first, then nativePause queued
	     * on the GL thread, then isAppRunning cleared.
	     */
	    @Override
	    protected void onPause() {
	        super.onPause();
	        if (mGLView != null) {
	        	ecNative.pauseBackgroundMusic();
	            mGLView.queueEvent(new Runnable() {
	                @Override
	                public void run() {
	                    nativePause();
	                }
	            });
	            ecRender.isAppRunning = false;
	        }
	    }

	    /**
	     * Mirrors onPause in reverse order: running flag, then queued nativeResume, then music.
	     */
	    @Override
	    protected void onResume() {
	        super.onResume();
	        if (mGLView != null) {
	        	ecRender.isAppRunning = true;
        		mGLView.queueEvent(new Runnable() {
	                @Override
	                public void run() {
	                    nativeResume();
	                }
	            });
	            
        		ecNative.resumeBackgroundMusic();
	        }	        
	    }

	    @Override
	    protected void onStop() {
	        super.onStop();
	    }

	    /**
	     * Pending messages on m_ecHandler.alipayHandler are removed first, null meaning all of
	     * them, so none are delivered during teardown; native shutdown is then queued and the
	     * process exits outright.
	     */
	    @Override
	    protected void onDestroy() {
            if (m_ecHandler != null)
            {
                m_ecHandler.alipayHandler.removeCallbacksAndMessages(null);
            }
	        super.onDestroy();
	        ecRender.isAppRunning = false;
	        if (mGLView != null){
	        	mGLView.queueEvent(new Runnable() {
	                @Override
	                public void run() {
	                    nativeDone();
	                }
	            });
	        }
	       System.exit(0);
	    }

	    private void ThirdPartQuit(){
	    	ecLogUtil.ecLogInfo(TAG,"ThirdPartQuit");
	    }
	    
	    /**
	     * Only logs the orientation; nothing is rebuilt.
	     */
	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        if (this.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE){
	        	ecLogUtil.ecLogInfo(TAG,"onConfigurationChanged: ORIENTATION_LANDSCAPE");
	        }
	        else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	        	ecLogUtil.ecLogInfo(TAG,"onConfigurationChanged: ORIENTATION_PORTRAIT");
	        }
	    }
	    
	    
	    /**
	     * Focuses input and toggles the soft keyboard when the input method manager is active;
	     * after that, every edit sends the field's whole current text, not just the change, to
	     * native EditBoxChanged on the GL thread.
	     */
	    private void ChangeKeybordState(String GetTxt){
	    	input.requestFocus();
	    	InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    	
	    	if (imm != null && imm.isActive()) {
	    		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	    	}
	    	
	        input.addTextChangedListener(new TextWatcher() {
	            public void onTextChanged(CharSequence s, int start, int before, int count) { }
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	            public void afterTextChanged(Editable s) { 
	            	mGLView.queueEvent(new Runnable() {
			    	@Override
	    			public void run() {
	    				EditBoxChanged(input.getText().toString()); 
	    				}
	    			});
	            }
	        });
	        
	    }
	    
	    EditText input;
	    
	    /**
	     * Overload taking a full order description; only billNo and ProductId are used, and they
	     * are forwarded to the two-argument version.
	     */
	    public void InAppPurchase(final String QiHooUserId, final float moneyAmount,
				final String ProductName, final int ProductId,
				final String NotifyUrl,
				final String billNo,
				final String playerName, final String playerId) {
	    	InAppPurchase(billNo,ProductId);
     }

	    
	    /**
	     * Records the product and order number in the statics, then opens the confirmation on the
	     * UI thread; the runnable reads Purchase_Index when it runs, so it uses the value from the
	     * latest call.
	     */
	    public void InAppPurchase(final String orderNo, int ProductId) {
	        Purchase_Index = ProductId;
	        SET_ORDER_ID = orderNo;
	        this.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                PurchaseConfirmDialog(Purchase_Index);   
	            }

	        });
	    }
	    

	    /**
	     * ProductId is 1-based: product 3 reads row 2 of ecHandler.TKC_Items, whose column 0 is
	     * shown as the item name and column 1 as the price. Confirm hands only ids 1 to 7 to
	     * m_ecHandler.AlipayPurchase; cancel reports -1 through ResPurchase.
	     */
	    public void PurchaseConfirmDialog(final int ProductId){
	    	
			String price = ecHandler.TKC_Items[ProductId-1][1];
			String item = ecHandler.TKC_Items[ProductId-1][0];

			AlertDialog.Builder bld = new AlertDialog.Builder(this);
	    	bld.setMessage("确定要花费"+price+"购买"+item+"吗？");
	    	bld.setTitle("提示");
	    	bld.setCancelable(false);
	    	bld.setPositiveButton(
	    			"确认",
				  	new DialogInterface.OnClickListener() {
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) {
                                    ecLogUtil.ecLogInfo(TAG,"ProductId:"+ProductId);
                                    if(ProductId >= 1 && ProductId <= 7)
                                    {
                                    	m_ecHandler.AlipayPurchase(ProductId);
                                    }                                    
	    				}
	    			}
	    			);
	    	bld.setNegativeButton(
                    "取消",
	    			new DialogInterface.OnClickListener() {
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) {
	    					ThreeKCActivity.ResPurchase(-1);
	    				}
	    			}
	    			);
	    	AlertDialog alert = bld.create();
	    	alert.show();
	    }

	    private static void PurchaseCount(){
    }

		 
	
	/**
	 * Resolves the app's private data directory through PackageManager; a NameNotFoundException is
	 * rethrown as a RuntimeException, which aborts onCreate.
	 */
	protected void setPackageName(Context pContext, String packageName) {
		mPackageName = packageName;
		PackageManager packageManager = this.getApplication().getPackageManager();

		ApplicationInfo appInfo = null;
		try {
			appInfo = packageManager.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(
					"Unable to locate assets, aborting...");
		}
		String FilePath = appInfo.dataDir;
		
		String LangDir;
		
		// Country CN selects zh_CN.lproj; every other country, including an empty one, gets
		// zh_TW.lproj.
		String country = this.getResources().getConfiguration().locale.getCountry();		
		if (country.equals("CN"))
		{
			LangDir = "zh_CN.lproj";
		}
		else
		{
			LangDir = "zh_TW.lproj";
		}
		
		AssetManager mgr = this.getResources().getAssets();
		nativeSetPaths(pContext, mgr, FilePath, LangDir);
	}

	public String mPackageName;

	public void queryInventory()
	{

	}

	public void FinishProduct(int Id)
	{

	}

	private void GetGoolgeGameId(){
	}
	
		
	/**
	 * Forwards arg to native GoogleRecive on the GL thread, so the game view must already exist.
	 */
	public static void GoogleLogin(final String arg){
				
	    	mGLView.queueEvent(new Runnable() {
	    	@Override
				public void run() {			
	    			GoogleRecive(arg);
	    			}
    	});
	    		    	    	
	}
	
    private void ThirdPartLogin(){

	}
    /**
     * Device string from native code; it is stored with each login so that a cached login only
     * counts on the same device.
     */
    private static String getDeviceInfo(){
    	return nativeGetDevice();
    }
	 
    /**
     * Empties both cached entries, so the next AlipayLogin finds them empty and opens
     * LoginActivity; apply writes asynchronously.
     */
    public void AlipaySwitchAccount(){
		 
		 SharedPreferences settings = getSharedPreferences(SANGUO_CACHE_FILE, Activity.MODE_PRIVATE);       
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putString("data", "");  
	        editor.putString("info", "");
	        
	        editor.apply();
	        
	                
	 }

     /**
      * Accepts the cached login only when both entries are non-empty, the decoded info equals the
      * current device string, and the decoded data has at least 32 characters; decoded data of 20
      * characters, for example, falls through to LoginActivity. On success, AlipayLoginSuccess
      * stores the login again and sends it to native code.
      */
     public void AlipayLogin(){

		boolean bLogin = false;
		 SharedPreferences settings = getSharedPreferences(SANGUO_CACHE_FILE, Activity.MODE_PRIVATE);
		 String data = settings.getString("data", "");
		 String info = settings.getString("info", "");
		 String getData = "";
		 
		 if(!data.equals("") && !info.equals("")){
			 getData = nativeStringDe(data);
			 String getInfo = nativeStringDe(info);
			 if(getInfo.equals(getDeviceInfo()) && getData.length() >= 32){
				 bLogin = true;
			 }
		 }
		 if(bLogin){
				AlipayLoginSuccess(getData);
		 }
		 else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
		 }
	 }
	
	 /**
	  * Stores openId and the device string after passing each through nativeStringEn, which
	  * AlipayLogin reads back through nativeStringDe, then queues SetDeviceInfo(openId) on the GL
	  * thread.
	  */
	 public static void AlipayLoginSuccess(final String openId){
		 
		 
		 	SharedPreferences settings = getActivity().getSharedPreferences(SANGUO_CACHE_FILE, Activity.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putString("data", nativeStringEn(openId));  
	        editor.putString("info", nativeStringEn(getDeviceInfo()));
	        editor.apply();		 		 		 
	        
	        mGLView.queueEvent(new Runnable() {
	    	@Override
	            public void run() {			
	                SetDeviceInfo(openId);
	    	}
	        });	        	        
	 }

	 /**
	  * Builds the quit confirmation on the UI thread, so it can be called from any thread;
	  * confirming finishes the activity, and onDestroy then ends the process.
	  */
	 public void AlipayQuit(){
		 
		 runOnUiThread(new Runnable() {
    			@Override
				public void run() {
    				AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
    				bld.setMessage("确定要退出吗？");
    		    	bld.setTitle("提示");
    		    	bld.setCancelable(false);
    		    	bld.setPositiveButton(
    		    			"确认",
    					  	new DialogInterface.OnClickListener() {
    		    				@Override
    		    				public void onClick(DialogInterface dialog, int which) {    		
    		    					ThreeKCActivity.this.finish();
    		    				}
    		    			}
    		    			);
    		    	bld.setNegativeButton(
    		    			"取消",
    		    			new DialogInterface.OnClickListener() {
    		    				@Override
    		    				public void onClick(DialogInterface dialog, int which) {
    		    					dialog.dismiss();
    		    				}
    		    			}
    		    			);
    		    	AlertDialog alert = bld.create();
    		    	alert.show();
				}
		 });
	 }
	 
}
