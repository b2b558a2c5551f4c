/*
 * Records the time of the app's first run in default SharedPreferences and reports it to a stats
 * URL until the server answers with success. registerAppStartup is the entry point: it writes the
 * startup date once, then calls tryToSendInstallationData on each startup while the sent flag is
 * false. Each failed or empty reply raises a stored retry counter, which goes out with the next
 * attempt. The stored date is a string written and read through the shared formatter sdf.
 */
package com.galrelio.installationStat;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.gazeus.canasta.R;
import com.gazeus.currency.http.Fetcher;
import com.gazeus.currency.http.Retainer;
import com.gazeus.currency.http.UrlParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.installationStat.response.InstallationStatResponse;
import com.galrelio.util.DeviceInfoHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The single enum constant makes this a process-wide singleton, reached through INSTANCE.
 */
public enum InstallationStatManager {
    
    INSTANCE;

    /**
     * Shared by createStartupData and convertStringToDate. Both format and parse in the device's
     * default time zone, so a stored string reads back as the same instant while that zone is
     * unchanged.
     */
    SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy HH:mm:ss" );
    
    final public static String BASE_TIMEZONE_ID = "America/Sao_Paulo";
    
    /**
     * Keys in the default SharedPreferences: the installation date, the sent flag and the count of
     * failed send attempts.
     */
    private static final String INSTALLATION_DATE_KEY = "instDateKey";
    private static final String INSTALLATION_SENT_KEY = "instSentKey";
    private static final String INSTALLATION_RETRIES_KEY = "instRetryKey";
    private static final String INSTALLATION_STAT_URL = "http://www.games.example/rest/mobile/audit/installation";
    
    private static final Gson gson = new GsonBuilder().create();;
    
    /**
     * Does nothing once the sent flag is true. Otherwise it makes sure a date is stored and makes
     * one send attempt for each call.
     */
    public void registerAppStartup(final Context context){
        
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isInstallationDataSent = sharedPreferences.getBoolean(INSTALLATION_SENT_KEY, false);
        
        if (!isInstallationDataSent){
            Date startupDate = getInstalationDate(context);
            // A negative time means no readable date. On first launch the key is missing, "" fails
            // to parse and convertStringToDate returns Date(-1). Since -1 < 0, fresh startup data
            // is written.
            if (startupDate.getTime()<0){
                createStartupData(context);
            }
            
            // Runs on every startup until a reply marks the data as sent.
            tryToSendInstallationData(context);
        }
    }
    /**
     * Returns the stored installation date, or Date(-1) when none can be read.
     */
    public Date getInstalationDate(Context context){
        Calendar calendar = Calendar.getInstance();
        Date data;
        try {
	        SharedPreferences m_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        	String data_str =  m_preferences.getString(INSTALLATION_DATE_KEY, "");            	
        	// Parse failures never reach the catch below, because convertStringToDate turns them
        	// into Date(-1).
        	calendar.setTime(convertStringToDate(data_str));
        	Log.d("Calendar", "calendar: " + calendar);
        	data = calendar.getTime();
        } catch(Exception e) {
	        // getString throws ClassCastException when the key holds a non-string value. This
	        // branch then reads the key as a long, with -1 when it is absent.
	        SharedPreferences m_preferences = PreferenceManager.getDefaultSharedPreferences(context);
	        long dateMillis = m_preferences.getLong(INSTALLATION_DATE_KEY,-1);
	        calendar.setTime(new Date(dateMillis));
	        data = calendar.getTime();
        }
        return data;
    }
    /**
     * Sends the device id, the date as epoch milliseconds, the stored retry count and the app id
     * to the stats URL.
     */
    private void tryToSendInstallationData(final Context context){

    	Retainer retainer = new Retainer();
    	
    	SharedPreferences m_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The number of earlier failed attempts, sent so the server can see how many tries this
        // report took.
        final int retry_qnt = m_preferences.getInt(INSTALLATION_RETRIES_KEY, 0);
        Date data = getInstalationDate(context);   
        
        UrlParams params = new UrlParams ();
        params.addParam("deviceId", DeviceInfoHelper.INSTANCE.getDeviceIndentifier());
        params.addParam("date", ""+data.getTime());
        params.addParam("retries", ""+retry_qnt);
        params.addParam("appId", context.getResources().getString(R.string.application_id));
        
        retainer.retain(INSTALLATION_STAT_URL, params.toString(), new Retainer.RetainerListener(){
	
            @Override
            public void onRetainResponse(String content) {
                if (content != null){
                    try {
                        InstallationStatResponse response = gson.fromJson(content, InstallationStatResponse.class);
                        // Only a successful reply sets the flag. A reply that fails to parse or
                        // reports no success leaves the flag false and the counter unchanged, so
                        // the next startup tries again.
                        if (response.isSuccess()){
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                            editor.putBoolean(INSTALLATION_SENT_KEY, true);
                            editor.apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }else{
                    // An empty reply counts as a failed attempt.
                    onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
                }
            }

            @Override
            public void onRetainFailed(Fetcher.HttpStatusCode httpCode) {
                // Reads the stored count again instead of using the value captured when the
                // request was built, then stores it plus one. For example, 2 becomes 3 and goes
                // out as retries on the next attempt.
                int retry_qnt = PreferenceManager.getDefaultSharedPreferences(context).getInt(INSTALLATION_RETRIES_KEY, 0);
                retry_qnt++;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putInt(INSTALLATION_RETRIES_KEY, retry_qnt);
                editor.apply();
                
            }
        });
        
    }

    /**
     * Stores the current time as the installation date and resets the sent flag to false and the
     * retry counter to 0.
     */
    private void createStartupData(Context context){

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(BASE_TIMEZONE_ID));  
        // The calendar's zone does not change getTime(), which returns the current instant.
        // cvtToGmt then shifts that instant.
        calendar = cvtToGmt(calendar.getTime());
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String dateString = sdf.format(calendar.getTime());
        editor.putString(INSTALLATION_DATE_KEY, dateString);
        editor.putBoolean(INSTALLATION_SENT_KEY, false);
        editor.putInt(INSTALLATION_RETRIES_KEY, 0);
        editor.apply();
    }
    
    public Date convertStringToDate(String dateString){
        Date convertedDate;
        try {
            convertedDate = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            convertedDate = new Date(-1);
        }
        return convertedDate;
    }
    
    @SuppressWarnings("deprecation")
	private static Calendar cvtToGmt( Date date )
    {
      TimeZone tz = TimeZone.getDefault();
      Date ret = new Date(date.getTime() - tz.getRawOffset());
     
      // DST savings are subtracted only when both the shifted time and the time after that
      // subtraction fall in daylight time.
      if (tz.inDaylightTime(ret))
      {
        Date dstDate = new Date(ret.getTime() - tz.getDSTSavings());
       
        if (tz.inDaylightTime(dstDate))
        {
          ret = dstDate;
        }
      }
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(ret);
      calendar.add(Calendar.HOUR_OF_DAY, -3);
      return calendar;
    }
}
