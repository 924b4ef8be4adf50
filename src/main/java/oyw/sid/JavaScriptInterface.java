/*
 * Provides helpers on a Context: toasts, finishing the hosting Activity, and scheduling or
 * cancelling alarms. Both scheduling methods put the title, the text and a "javascript:"-prefixed
 * callback into a broadcast Intent aimed at TimeAlarm. The Intent's action, "oyw.sid.id" plus the
 * id, is what tells alarms apart. Scheduling the same id again replaces that alarm and its extras,
 * and cancelNotifications(id) removes it. The am field is fetched anew in every call, so the
 * methods need no call order.
 */
package oyw.sid;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class JavaScriptInterface {
	/**
	 * Serves as the Toast and system-service context; JSExit casts it to Activity, so it must be
	 * one when that is called.
	 */
	Context mContext;
	AlarmManager am;

	/** Instantiate the interface and set the context */
	JavaScriptInterface(Context c) {
	     mContext = c;
	}

	/** Show a toast from the web page */
	public void showToast(String toast) {
	     Toast.makeText(mContext,toast, Toast.LENGTH_LONG).show();
	}
	
	/** Exit application*/
	public void JSExit() {
	     ((Activity) mContext).finish();
	}

	/**
	 * Schedules an alarm at hour:min local time. A repeat of 0 fires once and any other value
	 * repeats daily. The repeat value is also passed to TimeAlarm under oyw.sid.repeating.
	 */
	public void setNotification(String title,String content,String callback,int hour, int min, int repeat, int id) {
		try {
			am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			Intent notiIntent = new Intent(mContext, TimeAlarm.class);
			Bundle bundle = new Bundle();
			bundle.putString("oyw.sid.load","javascript:"+callback);
			bundle.putString("oyw.sid.title",title);
			bundle.putString("oyw.sid.text",content);
			bundle.putInt("oyw.sid.repeating",repeat);
			notiIntent.putExtras(bundle);
			notiIntent.setAction("oyw.sid.id"+id);
			PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Calendar timeOff = Calendar.getInstance(TimeZone.getDefault(),Locale.getDefault());
			timeOff.set(Calendar.HOUR_OF_DAY, hour);
			timeOff.set(Calendar.MINUTE, min);
			timeOff.set(Calendar.SECOND, 0);
			// If that time has already passed today, the alarm moves to tomorrow; for example,
			// called at 14:00 with hour 9 and min 30, it goes off at 09:30 the next day.
			if (timeOff.getTimeInMillis()<System.currentTimeMillis()){
				timeOff.add(Calendar.DAY_OF_MONTH, 1);
			}
			if (repeat==0){
				am.set(AlarmManager.RTC_WAKEUP, timeOff.getTimeInMillis(), pi);				
			}
			else {
				am.setRepeating(AlarmManager.RTC_WAKEUP, timeOff.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
			}
		}
		catch (Exception e){
			// in case of exception do nothing
		}
	}

	/**
	 * Schedules one alarm on an exact date. The month is taken 1-based, so 3 becomes Calendar
	 * value 2 (March); unlike setNotification, there is no check for a time already past.
	 */
	public void setOneNotification(String title,String content,String callback,int year, int month, int day,int hour, int min, int id) {
		try {
			am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			Intent notiIntent = new Intent(mContext, TimeAlarm.class);
			Bundle bundle = new Bundle();
			bundle.putString("oyw.sid.load","javascript:"+callback);
			bundle.putString("oyw.sid.title",title);
			bundle.putString("oyw.sid.text",content);
			bundle.putInt("oyw.sid.repeating",0);
			notiIntent.putExtras(bundle);
			notiIntent.setAction("oyw.sid.id"+id);
			PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Calendar timeOff = Calendar.getInstance(TimeZone.getDefault(),Locale.getDefault());
			timeOff.set(Calendar.YEAR, year);
			timeOff.set(Calendar.MONTH, month-1);
			timeOff.set(Calendar.DAY_OF_MONTH, day);
			timeOff.set(Calendar.HOUR_OF_DAY, hour);
			timeOff.set(Calendar.MINUTE, min);
			timeOff.set(Calendar.SECOND, 0);
			// Shows the computed local time so the user sees when the alarm will fire.
			Toast.makeText(mContext, "Setting Alarm-> "+timeOff.getTime().toLocaleString(), Toast.LENGTH_LONG).show();
			am.set(AlarmManager.RTC_WAKEUP, timeOff.getTimeInMillis(), pi);
		}
		catch (Exception e){
			// in case of exception do nothing
		}
	}

	/**
	 * Matching uses only the component and action, not the extras, so this PendingIntent refers to
	 * whatever alarm was scheduled for this id.
	 */
	public void cancelNotifications(int id){
		Intent notiIntent = new Intent(mContext, TimeAlarm.class);
		notiIntent.setAction("oyw.sid.id"+id);
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}

}
