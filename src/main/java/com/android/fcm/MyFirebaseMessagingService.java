/*
 * Receives Firebase Cloud Messaging pushes and turns the data payload's title, message, app_url
 * and icon_url into a system notification, unless the "send_push" preference is off. A push with
 * only title and message gets a plain notification that opens StartActivity. When app_url is also
 * present, the push usually goes to ImageNotificationTask. That task downloads a picture off the
 * main thread, then in onPostExecute builds a big-picture notification and picks the activity to
 * open. icon_url may be a direct http(s) image address or a JSON object that Gson reads as
 * StatusData or WallpaperData. Both paths post on channel default_notification_channel_id under
 * notification id 100, so each push replaces the one shown before.
 */
package com.android.fcm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.android.objects.StatusData;
import com.android.objects.WallpaperData;
import com.jalvirio.creativedesigns.NotificationActivity;
import com.jalvirio.creativedesigns.StartActivity;
import com.jalvirio.creativedesigns.WallpaperActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.Logger;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import hd.fashion.nameonpics.nameart.tasks.BackgroundTask;
import hd.fashion.nameonpics.nameart.tasks.TaskPriority;
import hd.fashion.nameonpics.nameart.tasks.ThreadPriority;
import hd.fashion.nameonpics.nameart.tasks.TaskRunner;
import hd.fashion.nameonpics.nameart.api.RequestBuilder;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	/**
	 * Called when message is received.
	 *
	 * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Pushes are on by default; only a stored false under "send_push" stops handling, before
		// anything is logged.
		boolean allowPush = AppUtils.getPrefBoolean(this.getApplicationContext(), "send_push", Boolean.TRUE);
		if (!allowPush) {
			return;
		}
		Logger.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Logger.d("MyFirebaseMsgService","Message data payload: " + remoteMessage.getData());
		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			Logger.d("MyFirebaseMsgService","Message Notification Body: " + remoteMessage.getNotification().getBody());
		}

		// The notification payload is only logged above. What gets shown depends solely on the
		// data payload, so a push without data keys shows nothing here.
		if (remoteMessage.getData().size() > 0){
			// Missing keys stay as empty strings, so the checks below treat a missing key and an
			// empty value alike; the null tests cover a key present with a null value.
			String title = "";
			String message = "";
			String appUrl = "";
			String iconUrl = "";

			if (remoteMessage.getData().containsKey("title")) {
				title = remoteMessage.getData().get("title");
				Logger.d("MyFirebaseMsgService","title: " + title);
			}

			if (remoteMessage.getData().containsKey("message")) {
				message = remoteMessage.getData().get("message");
				Logger.d("MyFirebaseMsgService","message: " + message);
			}

			if (remoteMessage.getData().containsKey("app_url")) {
				appUrl = remoteMessage.getData().get("app_url");
				Logger.d("MyFirebaseMsgService","app_url: " + appUrl);
			}

			if (remoteMessage.getData().containsKey("icon_url")) {
				iconUrl = remoteMessage.getData().get("icon_url");
				Logger.d("MyFirebaseMsgService","icon_url: " + iconUrl);
			}

			// Branches go from most to least complete. For example, {title:"A", message:"B",
			// app_url:"x"} without icon_url takes the second branch with iconUrl "", and {title,
			// message} alone takes the third. A push lacking a title or message is dropped without
			// a notification.
			if ((title != null && title.length() != 0) && (message != null && message.length() != 0)
					&& (appUrl != null && appUrl.length() != 0) && (iconUrl != null && iconUrl.length() != 0)) {
				showPushNotification(title, message, appUrl, iconUrl);

			} else if ((title != null && title.length() != 0) && (message != null && message.length() != 0)
					&& (appUrl != null && appUrl.length() != 0)) {
				// iconUrl is empty here, so showPushNotification either shows the plain
				// notification or starts a task whose download step returns at once, leaving a
				// text-only notification.
				showPushNotification(title, message, appUrl, iconUrl);

			} else if ((title != null && title.length() != 0) && (message != null && message.length() != 0)) {
				showNotification(title, message);
			}

		}
	}

	@Override
	public void onNewToken(String token) {
		Logger.d("MyFirebaseMsgService","Refreshed token received");
	}

	/**
	 * Create and show a simple notification containing the received FCM message.
	 *
	 * @param title FCM title received.
	 * @param message FCM message received.
	 */
	private void showNotification(String title, String message) {
		// The "notify_open" extra marks the launch as coming from a notification, and NEW_TASK
		// plus CLEAR_TASK start StartActivity in a fresh task, discarding the existing back stack.
		Intent intent = new Intent(this, StartActivity.class);
		intent.putExtra("notify_open", "notify_open");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// Request code 0 is shared with the image path's PendingIntent, and FLAG_ONE_SHOT lets
		// this one be sent only once.
		@SuppressLint("UnspecifiedImmutableFlag") PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
				PendingIntent.FLAG_ONE_SHOT);

		String channelId = getString(R.string.default_notification_channel_id);
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(this, channelId)
						.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
						.setSmallIcon(R.drawable.icon_menu_notification)
						.setContentTitle(title)
						.setContentText(message)
						.setTicker(title)
						.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).setSummaryText(message))
						.setAutoCancel(true)
						.setSound(defaultSoundUri)
						.setContentIntent(pendingIntent);

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Since android Oreo notification channel is needed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId,
					"Channel human readable title",
					NotificationManager.IMPORTANCE_DEFAULT);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}
		}

		if (notificationManager != null) {
			// Id 100 is also used by ImageNotificationTask, so a new push replaces any earlier one
			// instead of stacking.
			notificationManager.notify(100 /* ID of notification */, notificationBuilder.build());
		}
	}

	@SuppressLint("CheckResult")
	public void showPushNotification(String title, String message, String appUrl, String iconUrl) {
		try {
			// Only one case shows the plain notification: app_url is a play.google.com link whose
			// "id" query parameter equals this app's package name (case-insensitive), and iconUrl
			// is empty. Every other case runs ImageNotificationTask, e.g.
			// ".../details?id=other.pkg" or a non-store link. Any exception here is logged and no
			// notification is posted.
			if (appUrl != null && appUrl.contains("play.google.com")) {
				Uri uri = Uri.parse(appUrl);
				String appId = uri.getQueryParameter("id");
				if (appId != null && appId.length() != 0) {
					if (appId.equalsIgnoreCase(this.getApplicationContext().getPackageName())) {
						if (iconUrl != null && iconUrl.length() != 0) {
							TaskRunner.execute(new ImageNotificationTask(this.getApplicationContext(), title, message, appUrl, iconUrl));
						} else {
							showNotification(title, message);
						}

					} else {
						TaskRunner.execute(new ImageNotificationTask(this.getApplicationContext(), title, message, appUrl, iconUrl));
					}
				} else {
					TaskRunner.execute(new ImageNotificationTask(this.getApplicationContext(), title, message, appUrl, iconUrl));
				}
			} else {
				TaskRunner.execute(new ImageNotificationTask(this.getApplicationContext(), title, message, appUrl, iconUrl));
			}

		} catch (Exception ex) {
			Logger.e(ex);
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class ImageNotificationTask extends BackgroundTask<String, Void, Void> {
		Bitmap iconBitmap;
		Context context;
		String title;
		String message;
		String appUrl;
		String iconUrl;

		ImageNotificationTask(Context context, String title, String message, String appUrl, String iconUrl) {
			super(TaskPriority.MEDIUM, ThreadPriority.MEDIUM);

			iconBitmap = null;
			this.context = context;
			this.title = title;
			this.message = message;
			this.appUrl = appUrl;
			this.iconUrl = iconUrl;
		}

		@Override
		protected Void doInBackground(String... args) {
			try {
				// With no icon or no network, the method returns with iconBitmap still null, and
				// onPostExecute keeps the text-only BigTextStyle.
				if (iconUrl == null || iconUrl.length() == 0 || !AppUtils.isNetworkAvailable(context)) {
					return null;
				}

				try {
					// A direct http(s) address is fetched and decoded as is. If decodeStream
					// cannot read the body as an image, iconBitmap stays null and the notification
					// is text-only.
					if (iconUrl.startsWith("https://") || iconUrl.startsWith("http://")) {
						URL url = new URL(iconUrl);
						HttpURLConnection connection = (HttpURLConnection) url.openConnection();
						connection.setDoInput(true);
						connection.connect();
						// try-with-resources closes the stream before disconnect. An exception
						// while reading skips the disconnect and is printed by the catch further
						// down.
						try (InputStream input = connection.getInputStream()) {
							iconBitmap = BitmapFactory.decodeStream(input);
						}
						connection.disconnect();
					} else {
						// watch for json
						try {
							Logger.d("MyFirebaseMsgService", " Details::" + iconUrl);
							// Any other icon_url is parsed as a JSON object. "story_id" is tested
							// first, so an object with both story_id and id is read as StatusData.
							// Text that is not JSON throws JSONException, which is printed, and no
							// image is loaded.
							JSONObject jsonObject = new JSONObject(iconUrl);

							if (!jsonObject.isNull("story_id")) {
								Gson jsonParser = new Gson();
								StatusData statusData = jsonParser.fromJson(iconUrl, StatusData.class);
								// The image field of StatusData is downloaded directly.
								String imageUrl = statusData.image;
								if (imageUrl != null && imageUrl.length() != 0) {
									Logger.d("MyFirebaseMsgService", "temp_icon_url::" + imageUrl);
									URL url = new URL(imageUrl);
									HttpURLConnection connection = (HttpURLConnection) url.openConnection();
									connection.setDoInput(true);
									connection.connect();
									try (InputStream input = connection.getInputStream()) {
										iconBitmap = BitmapFactory.decodeStream(input);
									}
									connection.disconnect();
								}
							} else {
								if (!jsonObject.isNull("id")) {
									Gson jsonParser = new Gson();
									WallpaperData picture_data = jsonParser.fromJson(iconUrl, WallpaperData.class);
									// For a WallpaperData object, RequestBuilder derives the
									// thumbnail address that is downloaded instead of any field in
									// the JSON.
									String tempIconUrl = RequestBuilder.getThumbnailUrl(picture_data);
									if (tempIconUrl.length() != 0) {
										Logger.d("MyFirebaseMsgService", "temp_icon_url::" + tempIconUrl);
										URL url = new URL(tempIconUrl);
										HttpURLConnection connection = (HttpURLConnection) url.openConnection();
										connection.setDoInput(true);
										connection.connect();
										try (InputStream input = connection.getInputStream()) {
											iconBitmap = BitmapFactory.decodeStream(input);
										}
										connection.disconnect();
									}
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception ex) {
				Logger.e(ex);
			}

			// Always returns null; the result is iconBitmap.
			return null;
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@SuppressLint("UnspecifiedImmutableFlag")
		@Override
		protected void onPostExecute(Void s) {
			// Runs after doInBackground. If building fails below, notificationBuilder stays null
			// and nothing is posted, though the intent is still prepared.
			super.onPostExecute(s);
			NotificationCompat.Builder notificationBuilder = null;
			Intent notificationIntent = null;
			try {

				// getString and getResources resolve against the enclosing service instance, not
				// this.context.
				String channelId = getString(R.string.default_notification_channel_id);

				notificationBuilder = new NotificationCompat.Builder(this.context, channelId);
				notificationBuilder.setSmallIcon(R.drawable.icon_menu_notification);
				notificationBuilder.setContentTitle(title);
				notificationBuilder.setContentText(message);
				notificationBuilder.setTicker(title);
				notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

				notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).setSummaryText(message));
			} catch (Exception ex) {
				Logger.e(ex);
			}

			// A downloaded bitmap replaces the BigTextStyle with BigPictureStyle, keeping message
			// as the summary.
			if (iconBitmap != null) {
				Logger.d("MyFirebaseMsgService","bitmap != null");
				try {
					NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
					bigPictureStyle.bigPicture(this.iconBitmap);
					bigPictureStyle.setSummaryText(message);

					if (notificationBuilder != null) {
						notificationBuilder.setStyle(bigPictureStyle);
					}
				} catch (Exception ex) {
					Logger.e(ex);
				}
			} else {
				Logger.d("MyFirebaseMsgService","bitmap == null");
			}

			try {
				if (appUrl != null && appUrl.contains("play.google.com")) {
					Uri uri = Uri.parse(appUrl);
					String appId = uri.getQueryParameter("id");
					if (appId != null && appId.length() != 0) {
						if (appId.equalsIgnoreCase(MyFirebaseMessagingService.this.getApplicationContext().getPackageName())) {
							if (iconUrl == null || iconUrl.length() == 0) {
								notificationIntent = new Intent(this.context, StartActivity.class);
							} else {
								if (iconUrl.startsWith("https://") || iconUrl.startsWith("http://")) {
									notificationIntent = new Intent(this.context, StartActivity.class);
								} else {
									try {
										// JSON with story_id but no id leaves notificationIntent
										// null, so the fallback below opens StartActivity.
										// Non-JSON text throws JSONException, which is not a
										// JsonSyntaxException; the outer catch logs it and the
										// same fallback applies.
										JSONObject jsonObject = new JSONObject(iconUrl);
										if (!jsonObject.isNull("id")) {
											notificationIntent = new Intent(this.context, WallpaperActivity.class);
											Gson jsonParser = new Gson();
											WallpaperData picture_data = jsonParser.fromJson(iconUrl, WallpaperData.class);
											// Serializing the parsed object again passes on only
											// the fields WallpaperData declares, under the
											// "picture_data" extra.
											String picture_data_json = jsonParser.toJson(picture_data);
											notificationIntent.putExtra("picture_data", picture_data_json);
										}
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
										notificationIntent = new Intent(this.context, StartActivity.class);
									}
								}
							}
						} else {
							notificationIntent = new Intent(this.context, NotificationActivity.class);
						}
					} else {
						notificationIntent = new Intent(this.context, NotificationActivity.class);
					}
				} else {
					notificationIntent = new Intent(this.context, NotificationActivity.class);
				}
			} catch (Exception ex) {
				Logger.e(ex);
			}

			try {
				// If no branch set an intent, or selection threw, the tap opens StartActivity.
				if (notificationIntent == null) {
					notificationIntent = new Intent(this.context, StartActivity.class);
				}

				// All four push fields go along as extras so the opened activity can read them;
				// empty or null values pass through unchanged.
				notificationIntent.putExtra("notify_open", "notify_open");
				notificationIntent.putExtra("title", title);
				notificationIntent.putExtra("message", message);
				notificationIntent.putExtra("app_url", appUrl);
				notificationIntent.putExtra("icon_url", iconUrl);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

				// Request code 0 matches the plain path, so both paths share one PendingIntent
				// identity, updated with this push's extras. FLAG_ONE_SHOT lets it fire only once.
				PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0,
						notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
				// Without a builder there is nothing to post, so the notification is skipped.
				if (notificationBuilder != null) {
					notificationBuilder.setContentIntent(pendingIntent);
					notificationBuilder.setAutoCancel(true);
					NotificationManager mNotifyMgr = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

					// Since android Oreo notification channel is needed.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						String channelId = MyFirebaseMessagingService.this.getString(R.string.default_notification_channel_id);
						NotificationChannel notificationChannel = new NotificationChannel(channelId,
								"Channel human readable title",
								NotificationManager.IMPORTANCE_DEFAULT);
						if (mNotifyMgr != null) {
							mNotifyMgr.createNotificationChannel(notificationChannel);
						}
					}

					// Sound, vibration and max priority are set on the built Notification and
					// apply before API 26; from API 26 the channel's IMPORTANCE_DEFAULT governs
					// instead.
					Notification notification = notificationBuilder.build();
					notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
					notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
					notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
					notification.priority = Notification.PRIORITY_MAX;

					if (mNotifyMgr != null) {
						// Same id 100 as showNotification, so this replaces any push notification
						// already shown.
						mNotifyMgr.notify(100, notification);
					}
				}
			} catch (Exception ex) {
				Logger.e(ex);
			}
		}
	}
}
