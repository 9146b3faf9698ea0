/*
 * Fetches the channel list from a config service on a background thread, merges it with the JSON
 * stored in preferences and manages Parse push subscriptions. callService runs ThreadedClass,
 * which hands NetworkHelper the service id, a URL with the app id as query, and a
 * ConfigNetworkAdapter for parsing. The controller registers itself as NetworkHelper's listener,
 * and networkHelperCallback merges successful results. The activity also calls it to subscribe,
 * unsubscribe and save JSON under the same preference key this class reads.
 */
package com.belvatec.futbol.controler;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.controler.ConfigNetworkAdapter.ConfigData;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.helpers.NetworkHelper.NetworkHelperListener;
import com.belvatec.futbol.helpers.NetworkHelper.NetworkHelperResult;

import java.util.ArrayList;

public class ConfigurationController implements NetworkHelperListener {
 
  private Context mContext;
  private ThreadedClass mThread;
  private NetworkHelper mNetworkHelper;
 
  public ConfigurationController (Context context) {
          mContext = context;
          init();
  }
 
  private void init () {
          mNetworkHelper = new NetworkHelper(mContext,this);
          mThread = new ThreadedClass();
  }
  
  /**
   * Each call starts a new thread, and all calls share the single ThreadedClass instance.
   */
  public void callService() {
      Log.e("CONFIGURATION", "CALLUNG SERVICE BY THREAD");
      // The request and the background priority go to a thread of their own, not the caller's.
      new Thread(mThread).start();
  }
 
  @Override
  public void networkHelperCallback(NetworkHelperResult result) {
      Log.e("CONFIGURATION", "CONFIGURATION CALLBACK");
      // Only a successful result is processed, and its object must be the list built by
      // ConfigNetworkAdapter.
      if (result.getmResult()) {
          processNotificationsList((ArrayList<ConfigNetworkAdapter.ConfigData>) result.getmResultObject());
      }
  }
   
  private void processNotificationsList(ArrayList<ConfigNetworkAdapter.ConfigData> configPushList) {
      String preferencesJson = getJsonFromPreferences();
      ConfigNetworkAdapter adapter = new ConfigNetworkAdapter();
      ArrayList<ConfigNetworkAdapter.ConfigData> preferencesList = (ArrayList<ConfigNetworkAdapter.ConfigData>)adapter.convertFromString(preferencesJson);
      // With a stored list, channels from the service whose id is not stored are subscribed if
      // TRUE, or DEFAULT with defaultValue true, and then appended, while stored entries keep
      // their values. E.g. stored ids {1,2}, service {1,2,3} with 3 DEFAULT/true: channel 3 is
      // subscribed and {1,2,3} is saved.
      if (preferencesList.size() > 0) {
        // When more entries are stored than the service returned, nothing is subscribed or saved.
        if (preferencesList.size() <= configPushList.size() ){
            for ( ConfigData itemFromService : configPushList) {
                boolean found = false;
                for ( ConfigData itemInPreferences : preferencesList) {
                    if ( itemInPreferences.id == itemFromService.id) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    if (itemFromService.currentValue == ConfigNetworkAdapter.PUSH_CONFIG_VALUES.DEFAULT) {
                        if (itemFromService.defaultValue) {
                            subscribeToChannel(itemFromService.name);
                        }
                    } else if (itemFromService.currentValue == ConfigNetworkAdapter.PUSH_CONFIG_VALUES.TRUE) {
                        subscribeToChannel(itemFromService.name);
                    }
                    preferencesList.add(itemFromService);
                }
            }
            String jsonOfNotifications = adapter.convertToString(preferencesList);
            saveJsonInPreferences(jsonOfNotifications);
        }
      } else {
          //Here preferencesList is empty, so subscribe to the default channels and store the service list
          for ( ConfigData item : configPushList ) {
              if (item.defaultValue) {
                  subscribeToChannel(item.name);
              }
          }
          // The service list is stored as it came, so each entry keeps its parsed currentValue.
          String jsonOfNotifications = adapter.convertToString(configPushList);
          saveJsonInPreferences(jsonOfNotifications);
      }
        
  }
  /**
   * Writes under configuration_notification_flag in "MyPreferences", the key that
   * getJsonFromPreferences and the activity's onStart read.
   */
  public void saveJsonInPreferences(String json) {
      SharedPreferences sharedPref = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
      SharedPreferences.Editor edit = sharedPref.edit();
      String flag = mContext.getResources().getString(R.string.configuration_notification_flag);
      edit.putString(flag, json);
      edit.commit();
  }
  private String getJsonFromPreferences() {
      SharedPreferences sharedPref = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
      // Returns "[]" when nothing is stored, which parses to an empty list and selects the
      // first-time branch.
      return sharedPref.getString(mContext.getString(R.string.configuration_notification_flag), "[]");
  }
  class ThreadedClass implements Runnable {
      @Override
      public void run() {
        // Lowers this thread's priority so the request competes less with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        String serviceId = mContext.getString(R.string.service_config_push_service_id);
        // The app id is appended directly after "?" as the whole query string.
        String serviceUrl = mContext.getString(R.string.service_config_push_service_url) + "?" + ((SoccerAppApplication)mContext.getApplicationContext()).getmAppId();
        mNetworkHelper.getServiceData(serviceId, serviceUrl, new ConfigNetworkAdapter());
      }
  }
  
  public void subscribeToChannel(final String channel) {
      // Runs asynchronously; the outcome is only logged, so callers learn nothing about a failure.
      ParsePush.subscribeInBackground(channel, new SaveCallback() {
          @Override
          public void done(ParseException e) {
              if (e == null) {
                  Log.d("com.parse.push", "successfully subscribed to the "+channel+" channel");
              } else {
                  Log.e("com.parse.push", "failed to subscribe for push to "+channel, e);
              }
            }
      });
  }
  public void unsubscribeToChannel(final String channel) {
      // Like subscribeToChannel, the result is only logged.
      ParsePush.unsubscribeInBackground(channel, new SaveCallback() {
          @Override
          public void done(ParseException e) {
              if (e == null) {
                  Log.d("com.parse.push", "successfully unsubscribed to the "+channel+" channel");
              } else {
                  Log.e("com.parse.push", "failed to unsubscribe for push to "+channel, e);
              }
            }
      });
    }
}
