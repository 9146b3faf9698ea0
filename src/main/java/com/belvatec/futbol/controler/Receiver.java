/*
 * Turns an incoming Parse push into a system notification. onPushReceive reads the JSON payload
 * from the intent's "com.parse.Data" extra and takes out uri, alert, summary, title and the
 * optional Parameters array. It passes them to generateNotification, which puts the uri and
 * parameters as extras on an intent for MainActivity and posts a big-text notification that opens
 * it. If any of the four required keys is missing, getString throws a JSONException, which is
 * logged, and no notification is posted.
 */
package com.belvatec.futbol.controler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.NotificationId;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Receiver extends ParsePushBroadcastReceiver {
    @Override
    protected void onPushReceive(Context mContext, Intent intent) {
        try{

            JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
            Log.e("PUSHRECIEVED",json.toString());
            String uri = json.getString("uri");
            // Removes every backslash left in the uri, so a value such as "a\b" becomes "ab".
            uri = uri.replace("\\","");
            String bigText = json.getString("alert");
            String summaryText = json.getString("summary");
            String title = json.getString("title");

            JSONArray mParamsJSONList = null;

            Log.d("JSONEXC", "Before the if");
            // Parameters is optional, so it is read only when present; mParamsJSONList stays null
            // otherwise.
            if (json.has("Parameters")) {
                Log.d("JSONEXC", "Inside the if");
                mParamsJSONList = json.getJSONArray("Parameters");
            }

            // The title is passed twice: once as the expanded big-text title and once as the
            // collapsed content title. Absent parameters become "", which generateNotification
            // treats as no parameters.
            generateNotification(mContext, uri, title, title, bigText, summaryText, mParamsJSONList != null ? mParamsJSONList.toString() : "");

        }catch(JSONException e){
            Log.d("JSONEXC", "JSONException: " + e.getMessage());
        }
    }

	private void generateNotification(Context mContext, String uri, String title, String subTitle,String bigText,String summaryText, String parameters) 
	{
        Log.e("PUSHRECEIVEDWithBackStack",uri);

		Intent intent = new Intent(mContext,MainActivity.class);
		// NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP removes
		// activities above an existing MainActivity so that it gets the push intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle extra = new Bundle();
		Log.e("PUSHPARAM","BEFORE IF");
		// PushURI is added only for a non-empty uri, so MainActivity sees no key at all when there
		// is none.
		if(uri!=null && !uri.equals(""))
        {
            Log.e("PUSHPARAM","HAS PUSH URI");
            extra.putString("PushURI",uri);
        }

        // parameters must not be null here; onPushReceive always passes either a string or "".
        if(!parameters.equals("")) {
            extra.putString("PushParameters", parameters);
        }

		intent.putExtras(extra);
		// The notification id is also the request code, so each notification gets its own
		// PendingIntent and tapping an older notification opens with its own push's data.
		int notificationId = NotificationId.getID();
		PendingIntent contentIntent = 
				PendingIntent.getActivity(mContext, notificationId, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationManager mNotifM = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder mBuilder = new Notification.Builder(mContext);

        // The same id is used for notify, so each push posts its own notification instead of
        // replacing the previous one. Auto-cancel clears it when tapped.
        mNotifM.notify(notificationId,
                mBuilder.setStyle(new Notification.BigTextStyle(mBuilder).bigText(bigText).setBigContentTitle(title).setSummaryText(summaryText))
                        .setContentTitle(subTitle).setSmallIcon(((SoccerAppApplication)(mContext.getApplicationContext())).getTeamImageResourceIdNotification()).setContentText(summaryText).setAutoCancel(true).setContentIntent(contentIntent).setTicker(bigText).build());
	}
}
