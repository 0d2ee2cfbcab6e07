/*
 * Wraps the app's default SharedPreferences in a lazily created singleton that reads typed values
 * with a fallback default and writes strings synchronously. The constructor takes its Context from
 * RDAppManager, so RDAppManager.setContext must have stored a context before the first getInstance
 * call. Reads never throw: a blank name, a missing key or a value stored under another type all
 * return the caller's default.
 */
package com.dralevan.hocalwire.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dralevan.hocalwire.network.RDNetworkHandler;

public class PropertiesDatabase {
private SharedPreferences settings;
    
    private static PropertiesDatabase instance = null;
    
    
    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two racing threads from each building one.
     */
    public static PropertiesDatabase getInstance(){
    	if(instance == null) {
    		synchronized (RDNetworkHandler.class) {
    			if(instance == null) {
    				instance = new PropertiesDatabase();
    			}
			}
    	}
    	return instance;
    }
    
    private PropertiesDatabase(){
    	settings = PreferenceManager.getDefaultSharedPreferences(RDAppManager.getInstance().getContext());
    }
    
    
    public String getString(String propName , String defaultVal){
    	if(propName == null || propName.trim().equals("")) {
    		return defaultVal;
    	}
    	try{
    		// The contains check keeps an absent key on the caller's default. A value stored under
    		// another type throws ClassCastException, which is caught below so the default comes
    		// back.
    		if(settings.contains(propName)){
    			defaultVal = settings.getString(propName,defaultVal);
    		}
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    	}
		return defaultVal;
    }
    
    public boolean getBoolean(String propName , boolean defaultVal){
    	if(propName == null || propName.trim().equals("")) {
    		return defaultVal;
    	}
    	try{
    		defaultVal = settings.getBoolean(propName,defaultVal);
    	}
    	catch(Exception ex){
    		
    	}
		return defaultVal;
    }
    
    public Integer getInteger(String propName , Integer defaultVal){
    	if(propName == null || propName.trim().equals("")) {
    		return defaultVal;
    	}
    	 try{
    		// A null defaultVal fails when it is unboxed for getInt, and the empty catch turns
    		// that into a null return.
    		defaultVal = settings.getInt(propName,defaultVal);
    	}
    	catch(Exception ex){
    		
    	}
		return defaultVal;
    }
    
    public void addProperty (String propName , String propVal){
    	 SharedPreferences.Editor editor = settings.edit();
         editor.putString(propName, propVal);
         // commit writes synchronously and blocks the calling thread until the preference file is
         // saved.
         editor.commit();
    }
}
