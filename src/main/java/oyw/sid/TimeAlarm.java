/*
 * Receives the alarms scheduled by JavaScriptInterface and turns each one into a status-bar
 * notification. The title, text and oyw.sid.load callback come from the broadcast extras when
 * present, otherwise fixed default strings are used. These values are copied into an Intent that
 * opens OYWSiddurActivity when the notification is tapped.
 */
package oyw.sid;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class TimeAlarm extends BroadcastReceiver {
	NotificationManager mNotificationManager;
	AlarmManager am;
	
	@Override
	public void onReceive(Context context, Intent intent) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Set the icon, scrolling text and timestamp
        int icon = R.drawable.ic_launcher;
        CharSequence contentTitle = "\u05d5\u05d1\u05dc\u05db\u05ea\u05da \u05d1\u05d3\u05e8\u05da";
        CharSequence contentText = "\u05ea\u05d9\u05d6\u05db\u05d5\u05e8\u05ea \u05dc\u05d9\u05de\u05d5\u05d3";
        long when = System.currentTimeMillis();
        CharSequence tickerText = "\u05d5\u05d1\u05dc\u05db\u05ea\u05da \u05d1\u05d3\u05e8\u05da";

        
        // The PendingIntent to launch our activity if the user selects this notification
        Intent i = new Intent();
        i.setClass(context, OYWSiddurActivity.class);
    	// Each extra is copied only when non-null, so a missing title or text keeps its default
    	// and the activity Intent gets no entry for it.
    	if (intent!=null){
    		Bundle bundle = intent.getExtras();
    		if (bundle!=null){
    			String str;
    			str = bundle.getString("oyw.sid.load");
    			if (str!=null){
    				i.putExtra("oyw.sid.load",str);
    			}
    			str = bundle.getString("oyw.sid.title");
    			if (str!=null){
    				i.putExtra("oyw.sid.title",str);
    				contentTitle = str;
    			}
    			str = bundle.getString("oyw.sid.text");
    			// The text extra sets both the notification body and the ticker.
    			if (str!=null){
    				i.putExtra("oyw.sid.text",str);
    				contentText = str;
    				tickerText = str;
    			}    		
    		}
    	}
        // Request code 0 and an Intent with no action give every notification the same
        // PendingIntent. FLAG_UPDATE_CURRENT rewrites its extras, so a tap carries the latest
        // alarm's values.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // the next two lines initialize the Notification, using the configurations above
        Notification notification = new Notification(icon, tickerText, when);
        // Auto-cancel removes the notification once it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_HIGH_PRIORITY;
        notification.setLatestEventInfo(context, contentTitle, contentText,contentIntent);
        // With the fixed id 1, each new alarm's notification replaces any still shown instead of
        // adding another.
        mNotificationManager.notify(1, notification); 
	}

}
