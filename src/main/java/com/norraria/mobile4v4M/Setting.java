/*
 * Settings screen, loaded from a preference XML, that keeps the daily notification time, the
 * isFortune switch, and the storage and network options in the default SharedPreferences.
 * Confirming the time picker stores the hour and minute. While isFortune is on, it also re-arms a
 * daily AlarmManager alarm that fires NotificationReceiver, and toggling isFortune schedules or
 * cancels that same alarm through onSharedPreferenceChanged. The old* fields snapshot preferences
 * at creation and carry the current time between callbacks. On destroy, the auto-login choice is
 * written to a site cookie and a typed broadcast goes to the main activity's action, with a second
 * one when the external-card choice changed.
 */
package com.norraria.mobile4v4M;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TimePicker;
import android.widget.Toast;

import com.norraria.mDownload.utils.Const;
import com.norraria.mDownload.utils.StorageUtils;
import com.norraria.mobile4v4M.push.NotificationReceiver;

import java.util.Calendar;
import java.util.List;

public class Setting extends PreferenceActivity  implements
    SharedPreferences.OnSharedPreferenceChangeListener {

     static final String TAG ="Setting";
     /**
      * Snapshots read in onCreate. oldHour and oldMin are also updated by the time picker, so
      * turning isFortune on schedules at the latest chosen time. oldisExternalCard is compared
      * with the stored value in onDestroy.
      */
     boolean oldisNotification;
     boolean  oldIsFortune;
     boolean oldisExternalCard;
     int oldHour;
     int oldMin;
     private ActionBar actionbar;
     
     /**
      * Runs when the picker is confirmed. commit() writes synchronously, so the new time is stored
      * before the alarm is rebuilt. The setHour and setMin changes also reach
      * onSharedPreferenceChanged, which acts on neither key.
      */
     private TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() 
     {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
        {
        	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Setting.this);
            SharedPreferences.Editor edit = pref.edit();
        	edit.putInt("setHour", hourOfDay);
            edit.putInt("setMin",minute);
            edit.commit();
            
            oldHour =  hourOfDay;
            oldMin =  minute;
            
            String ping = "";
            
			// 24-hour to 12-hour label, e.g. 15:07 gives "오후 3시 7분" and 12:07 "오후 12시 7분"; hours
			// 0 to 11 are shown unchanged under 오전.
			if (hourOfDay >= 12) {// 오후
				ping = " 알림 설정 시간 : 오후 " + (hourOfDay > 12 ? hourOfDay - 12 : 12) + "시 " + minute + "분";
			} else {
				ping = " 알림 설정 시간 : 오전 " + hourOfDay + "시 " + minute + "분";
			}
            getPreferenceManager().findPreference("timer").setSummary(ping);
            
           
			// Cancel and then schedule, so the repeating alarm moves to the new time; with
			// isFortune off, nothing is armed.
			boolean isFortune = pref.getBoolean("isFortune",  false);
			if(isFortune)
			{
				cancelNotification(Setting.this);
				scheduleNotification(Setting.this, oldHour, oldMin);
			}
        }
    };
     
     /**
      * Closes the settings screen when clicked.
      */
     private View.OnClickListener mSettingSave = new View.OnClickListener() {
  		
  		@Override
  		public void onClick(View arg0) {
  			finish();
  		}
  	};
		
    /**
     * Headers are loaded only when an xml resource named settings_header exists in the package,
     * and any exception from loading is ignored.
     */
    @Override
    public void onBuildHeaders(List<Header> target) {
        String rsrcName = "settings_header";
        
        try {
            int id = getResources().getIdentifier(rsrcName, "xml", getPackageName());
            if (id <= 0)
                return;
            loadHeadersFromResource(R.xml.preference_headers, target);
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
       
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        
       
		// Defaults when nothing is stored: 08:05 for the time, isFortune on, notification and
		// external card off.
		oldisExternalCard = pref.getBoolean("extenalCard", false);
		oldisNotification = pref.getBoolean("isNotification", false);
		oldIsFortune = pref.getBoolean("isFortune", true);
		oldHour =  pref.getInt("setHour", 8);
		oldMin =  pref.getInt("setMin",5);
		
		String ping  ="";
		
		// Same 12-hour label as in onTimeSet, so the default 8:05 shows under 오전 as 8시 5분.
		if (oldHour >= 12) {// 오후
			ping = " 알림 설정 시간 : 오후 " + (oldHour > 12 ? oldHour - 12 : 12) + "시 " + oldMin + "분";
		} else {
			ping = " 알림 설정 시간 : 오전 " + oldHour + "시 " + oldMin + "분";
		}
       
        
// action bar  
        
        actionbar = getActionBar();
        // getActionBar() returns null when the theme has no action bar, so the styling is skipped
        // in that case.
        if(actionbar != null)
        {
        	actionbar.setTitle("설 정");
        	actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        	actionbar.setCustomView(R.layout.aba_layout);
        	actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.xml_border));
        }
        
        addPreferencesFromResource(R.xml.setting);
        
		// Without an external SD card, the extenalCard checkbox is removed from the normalset
		// category so it cannot be set; onDestroy likewise compares it only when a card is
		// present.
		if (StorageUtils.isExSdCard  == false) {
			CheckBoxPreference exterCardpre = (CheckBoxPreference) findPreference("extenalCard");
			final PreferenceCategory extr_category = (PreferenceCategory) findPreference("normalset");
			extr_category.removePreference(exterCardpre);

		}
 
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Unregistered at the start of onDestroy; only the lte3gAble and isFortune keys trigger
        // any action.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        
        Preference custompref = getPreferenceManager().findPreference("timer");
        
        
        custompref.setSummary(ping);
      
        
        custompref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
        	 @Override
             public boolean onPreferenceClick(Preference arg)
        	 {
        		 SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Setting.this);
                 // The picker opens at the stored time, defaulting here to 09:00. The false
                 // argument makes it a 12-hour picker, and confirming calls listener.
                 int hour = pref.getInt("setHour", 9);
                 int min  = pref.getInt("setMin", 0);
                 new TimePickerDialog(Setting.this, TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, listener, hour, min, false).show();
                 return true;
        	 }
        });

    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
       
    	if(key.equals("lte3gAble"))
    	{
    		boolean 	lte3gAble  = sharedPreferences.getBoolean("lte3gAble",  false);
    		
    		if(lte3gAble)
				Toast.makeText(
						getBaseContext(),
						"WI-FI가 연결되지 않았을 경우 3G/LTE/5G로 다운로드 합니다.",
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getBaseContext(),
						"3G/LTE/5G 다운로드 사용설정이 OFF 되었습니다. ",
						Toast.LENGTH_SHORT).show();
    	}
    	else if(key.equals("isFortune"))
    	{
    		 Preference custompref = getPreferenceManager().findPreference("timer");
    		
    		// Uses oldHour and oldMin instead of re-reading the stored time; they match because
    		// onTimeSet updates both.
    		boolean isFortune = sharedPreferences.getBoolean("isFortune",  false);
    		
    		if(isFortune)
    		{
    			scheduleNotification(this,oldHour,oldMin);
    			
    		}else
    		{
    			cancelNotification(this);
    		}
    	}
    	
    }
	/**
	 * Returns an uncommitted transaction; the caller must add operations and commit it.
	 */
	protected FragmentTransaction createTransaction() {
		return getFragmentManager().beginTransaction();
	}
	
    private void loadPref()
    {
    }
   
    @Override
    protected void onDestroy()
    {
		  SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		  pref.unregisterOnSharedPreferenceChangeListener(this);
		  // autoLogin defaults to true, so with nothing stored the cookie value is y.
		  boolean 	isAutologin  = pref.getBoolean("autoLogin",  true);
		 
		  boolean 	lte3gAble  = pref.getBoolean("lte3gAble", false);
		  boolean isNotification = pref.getBoolean("isNotification", false);
		  
		  
		  String isAutologin_str = "";
		  
		  if(isAutologin) //자동로그인
			{
			  isAutologin_str  ="y"; 
			}
			else
			{
				isAutologin_str  ="n"; 
			}
		  
		  	// The isAutolog cookie is set for Const.BASESITE and sync() persists it, so later
		  	// WebView requests to that site carry it.
		  	CookieManager cookieManager = CookieManager.getInstance();		
			String setCookie = "isAutolog="+isAutologin_str;
			cookieManager.setCookie(Const.BASESITE, setCookie);
			CookieSyncManager.getInstance().sync();
		
			 Intent 	mainResultIntent = new Intent("com.norraria.mobile4v4M.NorrariaMainActivity");
	    // setPackage limits delivery to receivers inside this app.
	    mainResultIntent.setPackage(getPackageName());
	    mainResultIntent.putExtra("type", 50);
	    sendBroadcast(mainResultIntent);
			
		
		 // Type 70 is sent only when a card is present and the checkbox differs from its value at
		 // onCreate, carrying the new value in isExternalCard.
		 if (StorageUtils.isExSdCard)
		 {
			boolean isExternalCard = pref.getBoolean("extenalCard", false);
			if (oldisExternalCard != isExternalCard) 
			{
				Intent tLoginResultIntent = new Intent(
						"com.norraria.mobile4v4M.NorrariaMainActivity");
				tLoginResultIntent.setPackage(getPackageName());
				tLoginResultIntent.putExtra("type", 70);
				tLoginResultIntent.putExtra("isExternalCard", isExternalCard);
				sendBroadcast(tLoginResultIntent);
			}
		 }
    		super.onDestroy();
    	
    }

    /**
     * Arms a daily wakeup alarm at hour:min local time that broadcasts to NotificationReceiver.
     * Request code 62 with the same Intent matches cancelNotification, so FLAG_UPDATE_CURRENT
     * reuses one PendingIntent and cancel finds it. API 31 and later need an explicit mutability
     * flag, hence FLAG_IMMUTABLE.
     */
    public void scheduleNotification(Context context, int hour, int min) 
    {

        Intent intent = new Intent(context, NotificationReceiver.class);
        
        PendingIntent pendingIntent;
			if (Build.VERSION.SDK_INT >= 31) {
				pendingIntent = PendingIntent.getBroadcast(context, 62, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			} else {
				pendingIntent = PendingIntent.getBroadcast(context, 62, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
        
        
        AlarmManager am  = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
        
        // Today at hour:min with seconds cleared; milliseconds keep their current value.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, 0);
        
        long oneday = 24 * (60 * 60 * 1000);
        long timee = cal.getTimeInMillis();
        // Example: at 10:00 with 08:05 set, today's 08:05 is already past, so one day is added and
        // the first alarm is tomorrow at 08:05; at 07:00 it stays today.
        long currenttime = System.currentTimeMillis();
        
        // move the first trigger to the next future occurrence of the set time
        while(currenttime > timee) 
        {
        	timee += oneday;
        }
        

        // schedule the notification
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, timee, oneday, pendingIntent);

        
    }
    
    /**
     * Builds a PendingIntent equal to the scheduled one (same receiver, request code 62) so that
     * AlarmManager.cancel removes that alarm.
     */
    public void cancelNotification(Context context)
    {
    	
    	Intent intent = new Intent(context, NotificationReceiver.class);
    	
    	PendingIntent pendingIntent;
		if (Build.VERSION.SDK_INT >= 31) {
			pendingIntent = PendingIntent.getBroadcast(context, 62, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getBroadcast(context, 62, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
    	
         AlarmManager am  = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
         am.cancel(pendingIntent);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	

}
