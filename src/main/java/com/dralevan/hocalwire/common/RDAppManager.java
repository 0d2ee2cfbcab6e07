/*
 * Holds process-wide app state as a singleton: the Android context, the app and partner codes, the
 * session and device ids, the screen size and a looper executor. setContext is the entry point and
 * must run before anything reads preferences, because PropertiesDatabase builds itself from this
 * context. It loads settings, touches each model singleton, registers for push messages and
 * records the screen size. The session id is derived from the device id, and both are stored in
 * preferences so they stay the same across launches.
 */
package com.dralevan.hocalwire.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.gcm.GCMClientManager;
import com.dralevan.hocalwire.model.RDAssignmentModel;
import com.dralevan.hocalwire.model.RDLinkedChecklistModel;
import com.dralevan.hocalwire.model.RDNewsFeedModel;
import com.dralevan.hocalwire.model.RDPaymentsModel;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.dralevan.hocalwire.utils.RDLooperExecutor;

import java.util.UUID;

public class RDAppManager {
	private static RDAppManager instance;
	private Context context = null;
	private String[] modelNames;
	private String app;
	private String partner;
	private String sessionId;
	private String deviceId;
	public static final String TAG = "RDAppManager";
	
	String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
	private GCMClientManager pushClientManager;
	
	private int screenHeight = 0;
	private int screenWidth = 0;
	
	/**
	 * Started in the constructor, so the executor is already running when getInstance first
	 * returns.
	 */
	private final RDLooperExecutor looperExecutor = new RDLooperExecutor();

	private RDAppManager(){
		looperExecutor.requestStart();
	}

	public static RDAppManager getInstance() {
		if (instance == null) {
			synchronized (RDAppManager.class) {
				if (instance == null) {
					instance = new RDAppManager();
				}
			}
		}
		return instance;
	}
  
	/**
	 * Order matters: the context is stored first because the PropertiesDatabase.getInstance calls
	 * that follow build that singleton from getContext. The resource values act only as defaults,
	 * and stored "app" and "partner" preferences override them.
	 */
	public void setContext(Context _context) {
		this.context = _context;
		app = this.context.getResources().getString(R.string.rdes_app);
		partner = this.context.getResources().getString(R.string.rdes_partner);
		app = PropertiesDatabase.getInstance().getString("app", app);
		partner =  PropertiesDatabase.getInstance().getString("partner", partner);
		this.sessionId = PropertiesDatabase.getInstance().getString("sessionId", null);
		initAllModels();
		this.pushClientManager = new GCMClientManager(context, PROJECT_NUMBER);
		// On success, a non-empty registration id is sent to the server through
		// RDConnectionManager. A failure is left to the handler's own onFailure.
		this.pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler(){

			@Override
			public void onSuccess(String registrationId,
				boolean isNewRegistration) {
			
				Logger.debug(TAG, "Registration id generated : " + registrationId);
				
				if(CommonUtils.isValidString(registrationId)){
					RDConnectionManager.getInstance().setGCMRegistrationIdToServer(registrationId);
				}
			}

			@Override
			public void onFailure(String ex) {
				
				super.onFailure(ex);
			}
		});
		// Screen width and height stay 0 until this point is reached.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		
		
	}

	/**
	 * Splits the comma-separated model_names resource once and caches the result, so "a,b" yields
	 * {"a","b"} and later calls return the same array. Needs setContext to have run first.
	 */
	public String[] getModelNames() {
		if ( modelNames == null) {
			String mNames = context.getResources().getString(R.string.model_names);
			if (mNames != null)
				modelNames = mNames.split(",");
		}
        return modelNames;
    }
	
	public String getApp() {
		return app;
	}
	
	public void setApp(String app) {
		this.app = app;
	}
	public String getPartner() {
		return partner;
	}
	public void setPartner(String partner) {
		this.partner = partner;
	}
	/**
	 * Falls back from the field to the stored preference. If neither holds a value, it derives a
	 * new id from the device id and saves it, so later launches reuse that id.
	 */
	public String getSessionId() {
		if(this.sessionId == null){
			Logger.debug(TAG,"Context = " + this.context);
			this.sessionId = PropertiesDatabase.getInstance().getString("sessionId", null);
			if(this.sessionId == null){
				setSessionId(getSessionIdFromDeviceId());
			}
		}
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
		PropertiesDatabase.getInstance().addProperty("sessionId", this.sessionId);
	}
	public Context getContext() {
		return context;
	}

	public RDLooperExecutor getLooperExecutor() {
		return looperExecutor;
	}
	
	/**
	 * Example: a device id of "PX123" becomes "RDANDROIDHOCALPX123". A random UUID is used only if
	 * getDeviceId returns null.
	 */
	public String getSessionIdFromDeviceId(){
		String sessionId = this.getDeviceId();
		if(sessionId == null){
			sessionId = UUID.randomUUID().toString();
		}
		sessionId = sessionId.toUpperCase();
		sessionId = "RDANDROIDHOCAL" + sessionId;
		return sessionId;
	}
	
	public String toString(){
		return super.toString();
	}
	
	@SuppressLint("NewApi")
	public String getDeviceId(){
		this.deviceId = PropertiesDatabase.getInstance().getString("deviceId", null);
		String deviceId = null;
		if(this.deviceId != null){
			deviceId = this.deviceId;
		}
		else{
			try{
				this.deviceId = Build.SERIAL;
			}
			catch (Exception e) {
				Logger.error(TAG, "Inside getDeviceId" + e);
			} 
			if(this.deviceId == null || "unknown".equals(this.deviceId.toLowerCase())){
				this.deviceId = CommonUtils.generateRandomString("RD", 15);
			}
			this.deviceId = this.partner.toUpperCase()+ this.deviceId.toUpperCase();
			PropertiesDatabase.getInstance().addProperty("deviceId", this.deviceId);
			deviceId = this.deviceId;
		}
		return deviceId;
	}
	
	/**
	 * Calls each model's getModel so those singletons exist before any screen uses them.
	 */
	private void initAllModels(){
		RDUserModel.getModel();
		RDNewsFeedModel.getModel();
		RDAssignmentModel.getModel();
		RDPaymentsModel.getModel();
		RDLinkedChecklistModel.getModel();
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}
	
	public static int getDeviceApiVersion(){
		
		return Build.VERSION.SDK_INT; 
		
		
	}
}
