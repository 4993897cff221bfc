/*
 * Turns incoming cloud push messages into an on-screen result for an upload. onHandleIntent reads
 * the intent's extras and message type. For a "gcm" message it waits about 15 seconds and then
 * calls showNotification with true. showNotification reads the server keys u, r, m, i and o and
 * picks a success or failure path. Each path starts an activity and posts a notification. The
 * success path also records the upload in UploadStore and deletes cached files. The store field is
 * set at the start of each onHandleIntent, so showNotification depends on being called from there.
 */
package com.norlaria.snapnmove.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norlaria.snapnmove.MoveActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.UploadActivity;
import com.norlaria.snapnmove.broadcastreceiver.GcmBroadcastReceiver;
import com.norlaria.snapnmove.database.UploadStore;

import java.io.File;

public class GCMNotificationIntentService extends IntentService {

	private static final String TAG = "GCMNotificationService";

	/**
	 * Created again for every handled intent; it is used only on the success path, to save the id,
	 * url and order id.
	 */
	private UploadStore store;
	public GCMNotificationIntentService() {
		super("GcmIntentService");
	}

	/**
	 * The whole body runs only when isComplete is true; the message text defaults to
	 * msg_notification.
	 */
	private void showNotification(Bundle extras,Boolean isComplete) {

		Boolean success = true;
		Log.d("APP_SERVER_DATA", "raw-" + extras.toString());
		String message = getResources().getString(R.string.msg_notification);
		String url = null;
		String id = null;
		String orderid = null;
		if (isComplete) {
			// Each key is read in its own try block: a missing key makes get return null, toString
			// throws, the exception is caught, and the variable stays null.
			try {
				url = extras.get("u").toString();
				if (url != null)Log.d("APP_SERVER_DATA", "url-" + url);
			} catch (Exception e) {
			}
			try {
				String msg=extras.get("r").toString();
				if (msg != null) {
					// Only an r value that trims to exactly "false" counts as failure: " false "
					// fails, while "FALSE" or "0" still count as success.
					success = msg.trim().equals("false")?false:true;
					if(!success)
						message=getResources().getString(R.string.er_notification);
					Log.d("APP_SERVER_DATA", msg + "r-" + success);
					
				}
			} catch (Exception e) {
			}
			try {
				String msg = extras.get("m").toString();
				// A non-blank m replaces either default, so a server text wins over the error
				// string too.
				if (msg != null && !msg.trim().equals("")) {
					message = msg;
					Log.d("APP_SERVER_DATA", message);
				}
			} catch (Exception e) {
				Log.d("APP_SERVER_DATA", "-error-" + e.getMessage());
			}
			try {
				id = extras.get("i").toString();
				

			} catch (Exception e) {
				Log.d("APP_SERVER_DATA", "-error-" + e.getMessage());
			}
			try {
				orderid = extras.get("o").toString();
			} catch (Exception e) {
				Log.d("APP_SERVER_DATA", "-error-" + e.getMessage());
			}

			Log.d(TAG,
					"Preparing to send notification...: " + message);
			NotificationManager nm = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notificationIntent;
			if(success)
			{
				notificationIntent = new Intent(getApplicationContext(),
						UploadActivity.class);
				notificationIntent.putExtra("url", url);
				notificationIntent.putExtra("POST_UPLOAD", true);
				notificationIntent.putExtra("MESSAGE", message);
				notificationIntent.putExtra("TYPE", "SUCCESS");
				// The upload is saved and shown only when both id and orderid are non-blank;
				// otherwise this branch starts no activity and posts no notification.
				if (id != null && orderid != null && !id.trim().equals("") && !orderid.trim().equals("")) {
					store.updateUpload(id, url,orderid);
					Log.d("APP_SERVER_DATA---", "saved" + id);
					
					// After the upload is saved, deletes mover_list_cache.txt and cookie.txt if
					// they exist under exampleapp/data on external storage.
					File file = new File(Environment
							.getExternalStorageDirectory()
							.getAbsolutePath(),
							"exampleapp/data");
					if (file.exists()) {
						
						File f = new File(file,
								"mover_list_cache.txt");
						if (f.exists())
							f.delete();
						File fs = new File(file,
								"cookie.txt");
						if (fs.exists())
							fs.delete();
					}

					// NEW_TASK is needed to start an activity from a service context; CLEAR_TASK
					// replaces any task the app already has open.
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					// Request code 0 with FLAG_UPDATE_CURRENT means a later notification's extras
					// overwrite the ones held by the earlier pending intent.
					PendingIntent contentIntent = PendingIntent.getActivity(
							getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					NotificationCompat.Builder builder = new NotificationCompat.Builder(
							this)
							.setSmallIcon(R.drawable.ic_notification)
							.setContentTitle(getResources().getString(R.string.app_name))
							.setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message);
					if(success)
						builder.setAutoCancel(false);
					else
						builder.setAutoCancel(true);
					builder.setContentIntent(contentIntent);
					
					// The activity opens right away, not only when the notification is tapped.
					startActivity(notificationIntent);
					
					try{
						Log.d("APP_SERVER_DATA", "-media");
						// The player releases itself when playback ends; any failure to create or
						// play it is ignored.
						MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.notification);
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mediaPlayer.setLooping(false); 
						mediaPlayer.setOnCompletionListener(MediaPlayer::release);
						mediaPlayer.start();
					}
					catch(Exception e){}

					try {
						Log.d("APP_SERVER_DATA", "-vibrate");
						// The values alternate off and on durations in milliseconds: 1 s wait, 1 s
						// buzz, 1 s pause, 1 s buzz, 1 s pause.
						long[] pattern = { 1000, 1000, 1000, 1000, 1000 };
						builder.setVibrate(pattern); // Vibration
					} catch (Exception e) {
					}
					
					// For Wakeup
					try {
						Log.d("APP_SERVER_DATA", "-power");
						PowerManager pow = (PowerManager) getApplicationContext()
								.getSystemService(Context.POWER_SERVICE);
						// Turns the screen on; the 15000 ms timeout releases the lock by itself.
						WakeLock wl = pow.newWakeLock(PowerManager.FULL_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
						wl.acquire(15000); // Timeout 15 seconds

					} catch (Exception e) {
					}

					// Fixed id 1, so each new notification, including one from the failure path,
					// replaces the one before.
					nm.notify(1, builder.build());

					Log.d(TAG, "Notification sent successfully.");
					Log.d("APP_SERVER_DATA", "-ended");
				}
				Log.d("APP_SERVER_DATA", "-enter-y");
			}
			else
			{
				// The failure path opens MoveActivity and posts the notification that reopens it.
				notificationIntent = new Intent(getApplicationContext(),
						MoveActivity.class);
				notificationIntent.putExtra("url", "app");
				notificationIntent.putExtra("POST_UPLOAD", true);
				notificationIntent.putExtra("MESSAGE", message);
				notificationIntent.putExtra("TYPE", "FAILURE");
				Log.d("APP_SERVER_DATA", "-enter-app");
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				PendingIntent contentIntent = PendingIntent.getActivity(
						getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						this)
						.setSmallIcon(R.drawable.ic_notification)
						.setContentTitle(getResources().getString(R.string.app_name))
						.setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message);
				// A failure notification is dismissed when tapped.
				builder.setAutoCancel(true);
				builder.setContentIntent(contentIntent);
				nm.notify(1, builder.build());
				
				startActivity(notificationIntent);
			}
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try{
		store = new UploadStore(getApplicationContext());
		
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			// Resolve the message type of the intent received by the broadcast receiver.
			String messageType = gcm.getMessageType(intent);

			if (!extras.isEmpty()) { // has effect of unparcelling Bundle

				if ("send_error".equals(messageType)) {
					showNotification(extras,false);

				} else if ("deleted_messages".equals(messageType)) {
					showNotification(extras,false);

				} else if ("gcm".equals(messageType)) {
					// Three 5-second sleeps delay the notification by about 15 seconds.
					for (int i = 0; i < 3; i++) {
						Log.i(TAG,
								"Working... " + (i + 1) + "/5 @ "
										+ SystemClock.elapsedRealtime());
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
						}
					}
					Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
					// Post notification of received message.
					showNotification(extras,true);
					Log.i(TAG, "Received: " + extras.toString());
				}
			}

			// Called after handling so the receiver that delivered this intent can finish its
			// wakeful work.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
		catch(NullPointerException e)
		{
			
		}
	}
}
