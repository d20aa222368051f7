/*
 * The constructor builds two RemoteViews from the same layout and registers a low-importance
 * channel. showNotification fills both views with the track and wires each button to a
 * PendingIntent that starts MediaPlayerService. It then returns an ongoing notification that uses
 * one view as the normal form and the other as the expanded form. Posting it is left to the
 * caller.
 */
package dev.pridalix.djworld.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import dev.pridalix.djworld.R;
import dev.pridalix.djworld.activities.DjSoundActivity;
import dev.pridalix.djworld.models.MyTracks;

/**
 * The player's notification: title, artist, and play/pause, next and close buttons that send
 * their commands to MediaPlayerService. Tapping it opens the launcher.
 */
public class NotificationUtil {

    /**
     * Channel id shared by the channel and every notification built here.
     */
    private static final String CHANNEL_ID = "dj_world";

    public RemoteViews bigViews;
    public RemoteViews remoteViews1;
    public int mNotificationId = 151;

    private Context context;

    public NotificationUtil(Context context) {
        this.context = context;
        bigViews = new RemoteViews(context.getPackageName(), R.layout.notification_player);
        remoteViews1 = new RemoteViews(context.getPackageName(), R.layout.notification_player);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second one.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
    }

    public Notification showNotification(MyTracks tracks, int pos) {
        // Both views get the same texts and buttons, so the collapsed and expanded forms behave
        // alike.
        for (RemoteViews views : new RemoteViews[]{bigViews, remoteViews1}) {
            views.setTextViewText(R.id.txtNotiTitle, tracks.getTitle());
            views.setTextViewText(R.id.txtNotiArtist, tracks.getArtist());
            // Play sends pause with pause=1, the same command as the launcher's pause button.
            views.setOnClickPendingIntent(R.id.btnNotiPlay, command(1,
                    new Intent("dev.pridalix.djworld.ACTION_PAUSE_ONE").putExtra("pause", 1)));
            // Next carries the pos given here, the position of the track being shown.
            views.setOnClickPendingIntent(R.id.btnNotiNext, command(2,
                    new Intent("dev.pridalix.djworld.ACTION_NEXT_NOTI").putExtra("pos", pos)));
            views.setOnClickPendingIntent(R.id.btnNotiClose, command(3,
                    new Intent("dev.pridalix.djworld.ACTION_CLOSE_NOTI")));
        }
        // Tapping the notification body opens DjSoundActivity, using request code 0 and an
        // immutable PendingIntent.
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, DjSoundActivity.class), PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setCustomContentView(remoteViews1)
                .setCustomBigContentView(bigViews)
                .setContentIntent(open)
                .setOngoing(true)
                .build();
    }

    /**
     * Each button has its own request code, 1 to 3. FLAG_UPDATE_CURRENT replaces the extras of an
     * existing matching PendingIntent, so the next button always carries the latest pos.
     */
    private PendingIntent command(int requestCode, Intent intent) {
        intent.setClass(context, MediaPlayerService.class);
        return PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
