/*
 * Fills static fields that other classes read through G once the process starts: the application
 * context, resources, default shared preferences, package name, layout inflater and stored phone
 * numbers. It then applies the saved language. Because onCreate runs before any activity, screens
 * such as OvenCheck can read G.prefrences and G.context directly. Reading them before onCreate
 * finds them null.
 */
package com.example.dataloggersystemsmanagement.Activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;

import java.util.Locale;

public class G extends Application {
	
	public static  Context context;
	public static  Activity currentActivity;
	public static  SharedPreferences prefrences;
	public static  String packageName;
	public static  Resources recource;
    public static LayoutInflater inflater;
	/**
	 * Evaluated when the class loads, before setLocal changes the default locale, so it keeps the
	 * device's own language code.
	 */
	public static String systemLanguage = Locale.getDefault().getLanguage();
	public static String mylanguage ;
	public static Boolean permission;
	public static final int LOAD_TIME = 2000; 
	public static final String MAIL = "info@company.example";
	public static final String CONTACT_US = "09000000000";
	public static final String WEBSITE = "http://www.company.example";
	public static final String TELEGRAM = "https://t.me/example_user";
	public static final String LICENCE_RECIEVER = "+989000000002";
	/**
	 * These starting values are overwritten in onCreate by loadPhoneNumbers with whatever is
	 * stored in preferences.
	 */
	public static String SENDER = "09000000001";
	public static String RECIEVER = "+989000000001";
	public static String THIS = "09000000001";
	public static String DEP_NUMBER;
	public static String[] id = new String[50];
	public static int[] position = new int[50];
	public static String depname;
	public static final Handler handler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
		recource = getResources();
		context = getApplicationContext();
		// This must be set before loadPhoneNumbers and the language lookup below, because both read
		// prefrences.
		prefrences = PreferenceManager.getDefaultSharedPreferences(context); 
		packageName = context.getPackageName();
		inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadPhoneNumbers();

		Log.i("LOG", systemLanguage);

		// If "mylanguages" has never been saved, this falls back to the device's language code.
		mylanguage = prefrences.getString("mylanguages",systemLanguage);
		// setLocal reads context, so this call must run after context is assigned above.
		setLocal(mylanguage);
	}
	/**
	 * Replaces both the JVM default locale and the app Resources configuration, so resources
	 * looked up afterwards come from that language; for example lang "en" gives new Locale("en").
	 */
	public static void setLocal(String lang) {
        // Change locale settings in the app.
        Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration conf = new Configuration();
		conf.locale=locale;
		res.updateConfiguration(conf, dm);
		
     }



  // Loads the stored phone numbers from preferences.
  public static void loadPhoneNumbers() {
	  // Can be called again after the preferences change to refresh these four statics, but
	  // prefrences must already be set.
	  SENDER = prefrences.getString("sender","");
	  RECIEVER = prefrences.getString("reciever","");
	  DEP_NUMBER = prefrences.getString("depnumber","");
	  THIS = prefrences.getString("this","");
 }
}
