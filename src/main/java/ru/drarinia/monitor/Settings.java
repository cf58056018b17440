/*
 * Holds app-wide state in one lazily reachable instance: login data, the API key, the fetched
 * companies, objects and snapshots, and the user's current selections. The activities read and
 * write these between screens. Only the user name, the remember-me flag, the password, the map
 * type, the update period and the last zoom are written to the "Monitor" shared preferences and
 * read back by LoadSettings. Everything else lives only in memory.
 */
package ru.drarinia.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import java.util.List;

import ru.drarinia.api.Company;
import ru.drarinia.api.LastSnapshotInfo;

public class Settings {
	
	private static Settings instance;
	
	static {
		// The instance is created when the class loads, so the null check in getInstance only
		// applies if the field is ever cleared.
		instance = new Settings();
	}
	private Settings() {
		
	}
	
	public static Settings getInstance() {
		if (instance == null) {
			instance = new Settings();
		}
		return instance;
	}

	private String apiKey;
	public void setApiKey(String apiKey) { this.apiKey = apiKey; }
	public String getApiKey() { return apiKey; }
	
	private String password;
	public void setPassword(String pass) { this.password = pass; }
	public String  getPassword() { return password; }
	
	private String userName;
	public void setUserName(String user) { this.userName = user; }
	public String getUserName() { return userName; }

	private List<Company> companies;
	public void setCompanies(List<Company> companies) { this.companies = companies; }
	public List<Company> getCompanies() { return companies; }
	
	private Company selectedCompany;
	public void setSelectedCompany(Company company) { this.selectedCompany = company; }
	public Company getSelectedCompany() { return selectedCompany; }
	
	private List<ru.drarinia.api.Object> objects;
	public void setObjects(List<ru.drarinia.api.Object> objects) { this.objects = objects; }
	public List<ru.drarinia.api.Object> getObjects() { return objects; }
	
	private ru.drarinia.api.Object selectedObject;
	public void setSelectedObject(ru.drarinia.api.Object object) { this.selectedObject = object; }
	public ru.drarinia.api.Object getSelectedObject() { return selectedObject; }
	
	private List<LastSnapshotInfo> lastSnapshotList;
	public void setLastSnapshotList(List<LastSnapshotInfo> lastSnapshotList) { this.lastSnapshotList = lastSnapshotList; }
	public List<LastSnapshotInfo> getLastSnapshotList() { return lastSnapshotList; }
	
	private boolean rememberMe;
	public void setRememberMe(boolean rememberMe) { this.rememberMe = rememberMe; }
	public boolean getRememberMe() { return rememberMe; }

	private int mapType;
	public void setMapType(int mapType) { this.mapType = mapType; }
	public int getMapType() { return mapType; }
	
	private int updatePeriod;
	public void setUpdatePeriod(int updatePeriod) { this.updatePeriod = updatePeriod; }
	public int getUpdatePeriod() { return updatePeriod; }
	
	private int lastZoom;
	public void setLastZoom(int lastZoom) { this.lastZoom = lastZoom; }
	/**
	 * Zero counts as unset: the getter returns 15 and also stores it, so a later SaveSettings
	 * writes 15.
	 */
	public int getLastZoom() { if(lastZoom == 0) lastZoom = 15;
				return lastZoom; }
	
	public final static String PREFS_NAME = "Monitor";
	
	public void SaveSettings(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("UserName", userName);
        editor.putBoolean("RememberMe", rememberMe);
        // Without remember-me an empty string overwrites any password saved earlier.
        if(rememberMe)
        	editor.putString("Password", password); 
        else editor.putString("Password", "");
        editor.putInt("MapType", mapType);
        editor.putInt("UpdatePeriod", updatePeriod);
        editor.putInt("LastZoom", lastZoom);
            		
        // Commit the edits!
        editor.commit();
	}
	
	public void LoadSettings(Context context) {
		SharedPreferences settings  = context.getSharedPreferences(Settings.PREFS_NAME, Context.MODE_PRIVATE);
		// Missing keys fall back to defaults: remember-me false, empty user name and password, map
		// type 0, and zoom and update period 15.
		rememberMe = settings.getBoolean("RememberMe", false);
        userName = settings.getString("UserName", "");
        password = settings.getString("Password", "");
        mapType = settings.getInt("MapType", 0);
        lastZoom = settings.getInt("LastZoom", 15);
        updatePeriod = settings.getInt("UpdatePeriod", 15);
	}
	
	/**
	 * A device counts as a tablet only with an extra-large screen layout and a density of medium
	 * (the default), high or extra-high. For example, an extra-large screen at a higher density
	 * returns false.
	 */
	public boolean isTablet(Context context) {
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
	            == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    if (xlarge) {
	         DisplayMetrics metrics = new DisplayMetrics();
	         ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
	         int densityDpi = metrics.densityDpi;
	         if(densityDpi==DisplayMetrics.DENSITY_DEFAULT 
	        		 || densityDpi==DisplayMetrics.DENSITY_HIGH
	        		 || densityDpi==DisplayMetrics.DENSITY_MEDIUM
	        		 || densityDpi==DisplayMetrics.DENSITY_XHIGH) {
	              return true;
	         }
	    }
	    return false;
	}
}
