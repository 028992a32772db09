/*
 * Turns a broadcast into a system notification. The action, the "id" extra and the title and
 * content extras describe it, and tapping it brings AppActivity to the front.
 */
package com.quasavel.moemoegirlscbt;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.quasavel.Girlstaptap.R;

import org.cocos2dx.lua.AppActivity;

/**
 * Receiver to send notification
 */
public class XYDBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent xIntent) {
        Intent intent = new Intent(context,AppActivity.class);
        // CLEAR_TOP with SINGLE_TOP delivers the tap to an existing AppActivity instead of
        // stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent, rewritten on each broadcast.
        PendingIntent pendingIntent =  PendingIntent.getActivity(context,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String alertID = xIntent.getAction();
        int notificationID = xIntent.getIntExtra("id",0);
        String title = xIntent.getStringExtra("title");
        String content = xIntent.getStringExtra("content");

        if (alertID==null) alertID="";
        if (title==null) title="";
        if (content==null) content="";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The action is the tag and the extra is the number, so a second alert with the same pair
        // replaces the one shown. For example, action "a" sent twice without an "id" extra uses id
        // 0 both times and leaves one notification.
        notificationManager.notify(alertID,notificationID,builder.build());
    }
}
