/*
 * Hosts the Unity player view as a fullscreen activity and bridges it to Android services.
 * Lifecycle callbacks forward pause, stop and restart to the Unity object "EventRecordManager"
 * through UnitySendMessage. The public methods, which take and return strings and ints, start
 * purchases, register GCM, schedule local pushes, show toasts and build version and device
 * strings. onCreate must run first: it stores the screen size that onConfigurationChanged reuses
 * and sets mActivity, which addPush and getAppVersionCode dereference. registGCM registers a
 * broadcast receiver and sets a flag, and onDestroy checks that flag before unregistering.
 */
package com.main.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.util.AsynHttpPost;
import com.google.android.gcm.GCMBroadcastReceiver;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.helpshift.R;
import com.talvetro.doomwatch.gp.GCMInstance;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity 
{
	/**
	 * Pixel size of the display read once in onCreate and never updated, so every later
	 * configuration change, rotation included, forces the Unity view back to these dimensions.
	 */
	private int width;
	private int height;
	/**
	 * Both stay null until onCreate assigns them, so methods that use mActivity fail if called
	 * earlier.
	 */
	Activity mActivity = null;
    Context mContext = null;
    final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    // Window features must be requested before any content is added, so this runs ahead of
	    // super.onCreate and setContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
	
	    getWindow().takeSurface(null);
	    setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
	    getWindow().setFormat(PixelFormat.RGB_565);
	
	    // The default of true makes the window fullscreen when the setting is absent.
	    if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
	        getWindow().setFlags(
	                WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
	    setContentView(mUnityPlayer);
	    mUnityPlayer.requestFocus();
	    
	    DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        
        mActivity = this;
        mContext = this;
        
        GoogleInApp.startSetup(this);
        DLogManager.startSetup(this);
	}

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keep the Unity view at the size captured on creation
        mUnityPlayer.getView().getLayoutParams().width = width;
        mUnityPlayer.getView().getLayoutParams().height = height;
        // The width and height must be written to the layout params before Unity receives the new
        // configuration.
        Log.v("unity", width+" "+height);
        mUnityPlayer.configurationChanged(newConfig);
    } 
	
	@Override 
	protected void onPause() { 
	    Log.e("CallApp ", "onPause"); 
	    // The Unity method is addressed by object and method name, and the message payload is a
	    // single space rather than an empty string.
	    UnityPlayer.UnitySendMessage("EventRecordManager", "AppOnPauseMethod", " ");
	    super.onPause(); 
	} 
	   
	@Override 
	protected void onStop() { 
	    Log.e("CallApp ", "onStop");
	    UnityPlayer.UnitySendMessage("EventRecordManager", "AppOnStopMethod", " ");
	    super.onStop();
	    // This is paired with JavaLogin in onRestart, which runs only when a stopped activity
	    // comes back, not on first launch.
	    DLogManager.JavaLogOut();
	} 
	   
	@Override 
	protected void onRestart() { 
	    Log.e("CallApp ", "onRestart");
	    UnityPlayer.UnitySendMessage("EventRecordManager", "AppOnRestartMethod", " ");
	    super.onRestart();
	    DLogManager.JavaLogin();
	}

	@Override
	protected void onDestroy() {
	    // unregisterReceiver throws IllegalArgumentException for a receiver that was never
	    // registered, so the flag skips it when registGCM was never called.
	    if (mGcmReceiverRegistered)
	        unregisterReceiver(mGcmConnectionStatusReceiver);
	    super.onDestroy();
	}
	
    private final GCMBroadcastReceiver mGcmConnectionStatusReceiver = new GCMBroadcastReceiver();
    private boolean mGcmReceiverRegistered = false;

    public void registGCM(String SenderID)
    {
    	Log.d(TAG, "registGCM");

    	// The filter matches only broadcasts whose action is exactly "gcm".
    	IntentFilter gcmActionFilter = new IntentFilter("gcm");
    	registerReceiver(mGcmConnectionStatusReceiver, gcmActionFilter);
    	mGcmReceiverRegistered = true;
    	
        GCMInstance gcmInstance = new GCMInstance(this, SenderID);
        gcmInstance.registerGCM();
    }   
    
    public void purchase(String iabID, String verifyHttp, int shopId, int playId, String udid)
    {
    	Log.d(TAG, "purchase");
    	Log.i(TAG, "purchase111");
    	GoogleInApp.purchase(iabID, verifyHttp, shopId, playId, udid);
    }
    
    public void showToast(final String str)
    {
    	// runOnUiThread makes sure the toast is created on the UI thread, whatever thread the
    	// caller is on.
    	this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT ).show();
			}    		
    	});
    }
    
	public void addPush(String text, int interval, boolean repeat)
	{
    	Log.d(TAG, "addPush");
		// The notification title comes from the app_name string resource.
		LocalPushNotificationsManager.sendPushNotification(mActivity, text, interval, repeat, mActivity.getString(R.string.app_name), "");
	}
	
	public void removePush()
	{
    	Log.d(TAG, "removePush");
		LocalPushNotificationsManager.stopNotificationsService();
	}
	
	/**
	 * Both declared exceptions pass straight to the caller instead of being caught here.
	 */
	public String registGuestID() throws IllegalStateException, GooglePlayServicesRepairableException
	{
    	Log.d(TAG, "registGuestID");
		return GuestIdentity.getIdThread(this);
	}

	public void getSkuInfo()
	{
		GoogleInApp.getIAPPrice();
	}
	
	public String getAppVersionCode()
	{
		Log.i(TAG, "getAppVersionCode");
		// "1.0" is returned when the package lookup throws or the versionName is null or empty.
		String versionName = "1.0";
		try {
			PackageManager pm = mActivity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
			versionName = pi.versionName;
			Log.i(TAG, versionName);
			if (versionName == null || versionName.length() <= 0)
            {
				Log.i(TAG, "getBundleVersion versionName == null");
				versionName = "1.0";
            }
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
		return versionName;
	}
	
	public String getDeviceVersionInfo()
	{
		Log.i(TAG, "getDeviceVersionInfo");
		// This default is returned only if reading the Build fields throws.
		String strDeviceInfo = "device=unknown&osType=android&osVersion=5.0";
		try {
		    String device = android.os.Build.MODEL;
		    String osVersion = android.os.Build.VERSION.RELEASE;
		    
		    strDeviceInfo = "device=" + device + "&osType=android&osVersion=" +osVersion;
		    // Spaces are stripped, so a MODEL of "Pixel 7" on release 14 gives
		    // "device=Pixel7&osType=android&osVersion=14".
		    strDeviceInfo = strDeviceInfo.replaceAll(" ", "");
		}
		catch(Exception e){   
		    Log.e("DeviceInfo", "Exception", e);
		}  
		
		return strDeviceInfo;
	}
	
	public String getBundleVersion(){  
		Log.i(TAG, "getBundleVersion");
		
	    Resources resources = getResources();


        // getIdentifier returns 0 for a missing name, and getString(0) then throws
        // Resources.NotFoundException, which is not caught here, so all five string resources must
        // exist.
        String Appid = resources.getString(resources.getIdentifier("ilead_appid", "string", getPackageName()));
        String app_channel = resources.getString(resources.getIdentifier("app_channel", "string", getPackageName()));
        String store_link = resources.getString(resources.getIdentifier("store_link", "string", getPackageName()));
        String update_link = resources.getString(resources.getIdentifier("update_link", "string", getPackageName()));
        String checkVersion = resources.getString(resources.getIdentifier("check_version", "string", getPackageName()));
        
        // Joins six fields with "==" and puts the versionName fifth, e.g. "a==b==c==d==1.0==e".
        String strVersion = String.format("%s==%s==%s==%s==%s==%s",  Appid, app_channel, store_link, update_link, getAppVersionCode(), checkVersion); 
        
	    Log.i(TAG, strVersion);
	    return strVersion;
	    
	}

    public void rechargeIssueOrder(String url, String orderStr,String originalJson,String signature)
    {
    	AsynHttpPost hp = new AsynHttpPost();
    	Log.i(TAG, "sendHttp mHTTP = "+url+" =====orderStr = " +orderStr+" =====mOriginalJson = "+originalJson+"======mSignature = "+signature);
    	hp.requestPost(url, orderStr, originalJson, signature);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!GoogleInApp.mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("IAB", "onActivityResult handled by IABUtil.");
        }
    }
}
