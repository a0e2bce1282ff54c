/*
 * Turns each received message into at most one local notification that opens ESplash. a() takes a
 * title and body from the map returned by b() when that map has any entry, and otherwise from c()
 * through its a() and b(). The startsWith("/topics/") test only changes the log text, since both
 * branches read the same fields. Only when both strings are non-empty does it call
 * sendNotification, which builds the notification, creates the "General" channel on API 26 and
 * later, and posts it under id 0.
 */
package com.valvorix.engage.quickmobil.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.d;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.prelogin.ESplash;

import java.util.Map;

public class NotificationReceiverService extends FirebaseMessagingService {

    private static final String TAG = NotificationReceiverService.class.getSimpleName();


    // Called by the library when a message arrives
    @Override
    public void a(d remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.a());

        // Both start as "", so a message with an empty map and a null c() leaves them empty and no
        // notification is posted.
        String title = "";
        String msgBody = "";

        // Message sent to a topic
        if(remoteMessage.a().startsWith("/topics/")) {
            Log.d(TAG, "onMessageReceived topics if: ");
            // A non-empty map wins even when it lacks "title" or "body". data.get then returns
            // null, c() is not consulted, and the check below drops the message.
            if (remoteMessage.b().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.b());

                Map<String, String> data = remoteMessage.b();
                title = data.get("title");
                msgBody = data.get("body");
                Log.d(TAG, "Data Message Title: " + title);
                Log.d(TAG, "Data Message Body: " + msgBody);

            } else if (remoteMessage.c() != null) {
                Log.d(TAG, "Message notification payload: " + remoteMessage.c());
                title = remoteMessage.c().a();
                msgBody = remoteMessage.c().b();
                Log.d(TAG, "Notification Message Title: " + title);
                Log.d(TAG, "Notification Message Body: " + msgBody);
            }
        }else{

            Log.d(TAG, "onMessageReceived topics else: ");
            if (remoteMessage.b().size() > 0) {
                Log.d(TAG, "Message data payload...: " + remoteMessage.b());

                Map<String, String> data = remoteMessage.b();
                title = data.get("title");
                msgBody = data.get("body");
                Log.d(TAG, "Data Message Title...: " + title);
                Log.d(TAG, "Data Message Body...: " + msgBody);


            } else if (remoteMessage.c() != null) {
                Log.d(TAG, "Message notification payload...: " + remoteMessage.c());
                title = remoteMessage.c().a();
                msgBody = remoteMessage.c().b();

                Log.d(TAG, "Notification Message Title...: " + title);
                Log.d(TAG, "Notification Message Body...: " + msgBody);
            }
        }

        // TextUtils.isEmpty treats null and "" alike, so title "Hi" with a null body posts
        // nothing.
        if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(msgBody))  {
            Log.d(TAG, "Message sendNotification...");
            sendNotification(title, msgBody);
        }

    }

    private void sendNotification(String title, String msgBody) {

        Intent intent = new Intent(this, ESplash.class);
        // If ESplash is already in the task, the activities above it are closed so that it comes
        // to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means this pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        // setVibrate takes alternating wait and vibrate times in milliseconds: wait 100, vibrate
        // 100, pause 100, vibrate 100, pause 100. setAutoCancel removes the notification when it
        // is tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "General")
                .setSmallIcon(R.drawable.ic_appicon_notification)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setContentTitle(title)
                .setContentText(msgBody)
                .setAutoCancel(true)
                .setVibrate(new long[]{100, 100, 100, 100, 100})
                .setStyle(new NotificationCompat.BigTextStyle())
                .setContentIntent(pendingIntent);


        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // NotificationChannel exists only from API 26. The id "General" must stay equal to the one
        // passed to the NotificationCompat.Builder above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("General", "General", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
        }

        // The fixed id 0 makes each new notification replace the one this method posted before, so
        // at most one of them is shown at a time.
        notificationManager.notify(0, mBuilder.build());
    }
}
