/*
 * A start-only service plays one queue of tracks through a SoundStreamAudioPlayer and keeps a
 * foreground notification in step with the player. onCreate opens the tracks table and loads the
 * queue, then takes the queue, the player and the rate, tempo and pitch from DjSoundActivity's
 * static fields when they are set. Each start intent's action selects play, pause toggle, resume,
 * next, stop or close. Before that, any non-empty action reloads the queue from the database, and
 * most branches record "isNoti" in shared preferences. While the activity is alive, the service
 * broadcasts the change back to it. The player, position, queue and isPlaying fields are public
 * static, so every instance and any other class see the same values.
 */
package dev.pridalix.djworld.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import dev.pridalix.djworld.R;
import dev.pridalix.djworld.activities.DjSoundActivity;
import dev.pridalix.djworld.models.MyTracks;
import dev.pridalix.djworld.soundtouch.SoundStreamAudioPlayer;
import dev.pridalix.djworld.utils.DBHelper;

import java.io.IOException;
import java.util.ArrayList;

public class MediaPlayerService extends Service {
    /**
     * This is the player in use. playSong replaces it with a new instance for each track, and
     * onCreate may swap in the activity's player.
     */
    public static SoundStreamAudioPlayer mMediaPlayerOne;

    private NotificationManager mNotifyMgr;
    /**
     * The "dj_world" preferences are read for "isAlive" and written through editor with "isNoti";
     * each write is committed at once.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private DBHelper dbHelper;

    /**
     * Index into tracksOne of the track the notification shows, taken from the intent's "pos"
     * extra.
     */
    public static int posOne = 0;

    /**
     * Counter that decides whether a pause action also broadcasts. It grows by the "pause" extra
     * while below 2, is reset to 1 when it has reached 2 or more, and drops to 0 in the play == 2
     * branches.
     */
    private int play = 0;

    /**
     * getQueueTracks reassigns this to a new list each time, so a reference kept from earlier
     * still points at the old queue.
     */
    public static ArrayList<MyTracks> tracksOne;

    public static boolean isPlaying = false;

    private NotificationUtil notificationUtil;

    /**
     * These playback settings are applied to every player that playSong creates. They default to
     * 1.0f and are overwritten in onCreate.
     */
    private float rate = 1.0f;
    private float pitch = 1.0f;
    private float tempo = 1.0f;


    @Override
    public void onCreate() {
        super.onCreate();
        // The notification helper must exist before any play, pause or resume call, because those
        // methods set icons on its views.
        notificationUtil = new NotificationUtil(getBaseContext());

        mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        sharedPreferences = getSharedPreferences("dj_world", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // Reuses the activity's DBHelper when it has one. Either way the database and table are
        // created before getQueueTracks queries them.
        dbHelper = DjSoundActivity.dbHelper;
        if (DjSoundActivity.dbHelper == null){
            dbHelper = new DBHelper();
        }
        dbHelper.doCreateDB(getApplicationContext());
        dbHelper.doCreateTableTracks();

        // Always leaves tracksOne non-null, possibly empty, which the clear() below relies on.
        getQueueTracks();

        if (DjSoundActivity.tracksQueue != null) {
            tracksOne.clear();
            tracksOne.addAll(DjSoundActivity.tracksQueue);
        }

        // The player is adopted only when the activity holds one; otherwise the static value from
        // an earlier instance is kept.
        if (DjSoundActivity.player != null) {
            mMediaPlayerOne = DjSoundActivity.player;
        }

        // These three are read even when the activity's player is null.
        rate = DjSoundActivity.rate;
        tempo = DjSoundActivity.tempoNumber;
        pitch = DjSoundActivity.pitchSemi;

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any exception while handling an action is swallowed, and "isNoti" is cleared so the
        // notification state reads as off.
        try {
            if (intent != null) {
                String action = intent.getAction();
                // A null or empty action does nothing, and the service is not restarted.
                if (!TextUtils.isEmpty(action)) {
                    Log.d("ACTION", action);

                    // Read once per action; it decides whether pause toggles or shuts the service
                    // down, and whether broadcasts are sent.
                    boolean isAlive = sharedPreferences.getBoolean("isAlive", false);

                    // This discards the queue that onCreate copied from the activity and rebuilds
                    // it from the database on every action.
                    getQueueTracks(); // get tracks from database in last run actvity

                    if (action.equals("dev.pridalix.djworld.ACTION_PLAY_ONE")) {
                        editor.putBoolean("isNoti", true);
                        editor.commit();

                        // A missing extra plays the first track; the size checks skip playback on
                        // an empty queue or an index past the end.
                        posOne = intent.getIntExtra("pos", 0);
                        Log.d("POSITION_Service", posOne + "");
                        if (tracksOne != null && tracksOne.size() > 0 && posOne < tracksOne.size()) {
                            playSong(tracksOne.get(posOne).getPathSong(), mMediaPlayerOne, tracksOne, posOne);
                        }
                    } else if (action.equals("dev.pridalix.djworld.ACTION_PAUSE_ONE")) {
                        editor.putBoolean("isNoti", true);
                        editor.commit();
                        Log.e("LIVE", isAlive + "");
                        if (isAlive) {
                            // Trace with "pause" = 1: play goes 0 to 1, so a playing track pauses
                            // and PAUSE_SONG is sent. The next call gives 2, so the track resumes,
                            // play returns to 0 and RESUME_SONG is sent. If the player is in
                            // neither state, play stays 2 and the next call resets it to 1.
                            if (play < 2) {
                                play += intent.getIntExtra("pause", 0);
                            } else {
                                play = 1;
                            }

                            // player state 20: paused, 21: playing
                            Log.d("PLAY", play + "");
                            // The play==0 branches run when play stays 0, for example when pause is
                            // 0 or missing. The player toggles and no broadcast is sent.
                            if (play == 0 && mMediaPlayerOne.getStatePlayer() == 21) {
                                // Bam pause
                                pausePlay(mMediaPlayerOne, tracksOne, posOne);
                            } else if (play == 0 && mMediaPlayerOne.getStatePlayer() == 20) {
                                // Bam resume
                                continuePlay(mMediaPlayerOne, tracksOne, posOne);
                            } else if (play == 1 && mMediaPlayerOne.getStatePlayer() == 21) {
                                // Bam pause
                                pausePlay(mMediaPlayerOne, tracksOne, posOne);

                                Intent intent1 = new Intent("dev.pridalix.djworld.PAUSE_SONG");
                                intent1.putExtra("pos", posOne);
                                sendBroadcast(intent1);
                            } else if (play == 1 && mMediaPlayerOne.getStatePlayer() == 20) {
                                // Bam resume
                                continuePlay(mMediaPlayerOne, tracksOne, posOne);

                                Intent intent1 = new Intent("dev.pridalix.djworld.RESUME_SONG");
                                intent1.putExtra("pos", posOne);
                                sendBroadcast(intent1);
                            } else if (play == 2 && mMediaPlayerOne.getStatePlayer() == 20) {
                                // Bam resume
                                play = 0;
                                continuePlay(mMediaPlayerOne, tracksOne, posOne);

                                Intent intent1 = new Intent("dev.pridalix.djworld.RESUME_SONG");
                                intent1.putExtra("pos", posOne);
                                sendBroadcast(intent1);
                            } else if (play == 2 && mMediaPlayerOne.getStatePlayer() == 21) {
                                // Bam Pause
                                play = 0;
                                pausePlay(mMediaPlayerOne, tracksOne, posOne);

                                Intent intentService = new Intent();
                                intentService.setAction("dev.pridalix.djworld.PAUSE_SONG");
                                intentService.putExtra("pos", posOne);
                                sendBroadcast(intentService);
                            }
                        } else {
                            // With no live activity, pause pauses the player and ends the
                            // foreground service instead of toggling, and isNoti is cleared.
                            editor.putBoolean("isNoti", false);
                            editor.commit();

                            if (mMediaPlayerOne != null) {
                                mMediaPlayerOne.pause();
                            }

                            // Removes the notification and ends the service; the broadcast below
                            // still tells any listener the song paused.
                            stopForeground(true);
                            stopSelf();

                            // pause lai service
                            Intent intent1 = new Intent("dev.pridalix.djworld.PAUSE_SONG");
                            intent1.putExtra("pos", posOne);
                            sendBroadcast(intent1);
                        }
                    } else if (action.equals("dev.pridalix.djworld.ACTION_RESUME_ONE")) {
                        // Resumes the current posOne track and ignores any "pos" extra.
                        editor.putBoolean("isNoti", true);
                        editor.commit();

                        // Bam resume
                        continuePlay(mMediaPlayerOne, tracksOne, posOne);
                    } else if (action.equals("dev.pridalix.djworld.ACTION_NEXT_ONE")) {
                        editor.putBoolean("isNoti", true);
                        editor.commit();

                        // Here "pos" is the track to play directly, whereas ACTION_NEXT_NOTI
                        // advances past it.
                        posOne = intent.getIntExtra("pos", 0);
                        isPlaying = false;
                        Log.e("POSITION", "NEXT_SONG_RECEIVER: " + posOne);
                        if (tracksOne != null && posOne < tracksOne.size()) {
                            nextPlay(tracksOne.get(posOne).getPathSong(), mMediaPlayerOne, tracksOne, posOne);
                        }
                    } else if (action.equals("dev.pridalix.djworld.ACTION_NEXT_NOTI")) {
                        editor.putBoolean("isNoti", true);
                        editor.commit();

                        isPlaying = false;
                        // The old player is halted first; playSong stops it again before making a
                        // new one.
                        if (mMediaPlayerOne != null) {
                            mMediaPlayerOne.pause();
                            mMediaPlayerOne.stop();
                        }
                        // Falls back to the current position, then advances by one unless already
                        // at the last index. With 5 tracks and pos 4, posOne stays 4 and the last
                        // track plays again.
                        posOne = intent.getIntExtra("pos", posOne);
                        if (tracksOne != null && posOne < tracksOne.size()) {
                            if (posOne < tracksOne.size() - 1) {
                                posOne++;
                            }
                            nextPlay(tracksOne.get(posOne).getPathSong(), mMediaPlayerOne, tracksOne, posOne);
                            // The activity hears of the new position only while it is alive.
                            if (isAlive) {
                                Intent intent1 = new Intent("dev.pridalix.djworld.NEXT_SONG");
                                intent1.putExtra("pos", posOne);
                                sendBroadcast(intent1);
                            }
                        }
                    } else if (action.equals("dev.pridalix.djworld.ACTION_STOP_ONE")) {
                        editor.putBoolean("isNoti", false);
                        editor.commit();

                        // Pauses and stops the player, then removes the notification and ends the
                        // service.
                        stopPlay(mMediaPlayerOne);
                        stopForeground(true);
                        stopSelf();
                    } else if (action.equals("dev.pridalix.djworld.ACTION_CLOSE_NOTI")) {
                        editor.putBoolean("isNoti", false);
                        editor.commit();

                        if (isAlive) {
                            // Passes the close on to the activity under the same action name.
                            Intent intent1 = new Intent("dev.pridalix.djworld.ACTION_CLOSE_NOTI");
                            sendBroadcast(intent1);
                        }

                        if (mMediaPlayerOne != null) {
                            mMediaPlayerOne.pause();
                            mMediaPlayerOne.stop();
                        }
                        stopForeground(true);
                        stopSelf();
                    }

                }
            }
        } catch (Exception e) {
            editor.putBoolean("isNoti", false);
            editor.commit();
        }

        // If the system kills the service, it is not recreated until another start intent arrives.
        return START_NOT_STICKY;
    }

    /**
     * Rebuilds tracksOne from every row of the tracks table, reading columns 1 to 6 by position,
     * so the table's column order must match. With a null cursor or no rows the list stays empty,
     * because isAfterLast is already true after moveToFirst.
     */
    private void getQueueTracks() {
        Cursor cursor = dbHelper.queryTracksAll();
        tracksOne = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                MyTracks myTracks = new MyTracks();

                myTracks.setId(cursor.getLong(1));
                myTracks.setTitle(cursor.getString(2));
                myTracks.setPathSong(cursor.getString(3));
                myTracks.setTime(cursor.getLong(4));
                myTracks.setArtist(cursor.getString(5));
                myTracks.setCoverArt(cursor.getString(6));

                Log.d("DATABASE", cursor.getLong(1) + " - " + cursor.getString(2) + " - " + cursor.getString(3) + " - " +
                        cursor.getLong(4) + " - " + cursor.getString(5) + " - " + cursor.getString(6));

                tracksOne.add(myTracks);

                cursor.moveToNext();
            }

            cursor.close();
        }
    }

    /**
     * Wraps playSong so that any runtime failure, such as a bad index, is logged and not thrown.
     */
    public void nextPlay(String path, SoundStreamAudioPlayer mMediaPlayer, ArrayList<MyTracks> myTrackses, int pos) {
        try {
            Log.e("POSITION", "NEXT_SERVICE");
            playSong(path, mMediaPlayer, myTrackses, pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the old player, then builds a new one with the current tempo and pitch and sets the
     * rate. It runs the player on its own thread, starts it, and posts the notification with a
     * pause icon. A new player is made only when the argument is the same object as
     * mMediaPlayerOne, which holds for every call here, including when both are null.
     */
    public void playSong(final String path, SoundStreamAudioPlayer mMediaPlayer, ArrayList<MyTracks> myTrackses, int pos) {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }

        try {
            if (mMediaPlayer == mMediaPlayerOne) {
                Log.e("POSITION", "PLAY_SERVICE");
                mMediaPlayer = new SoundStreamAudioPlayer(0, path, tempo, pitch);
                mMediaPlayer.setRate(rate);
                mMediaPlayerOne = mMediaPlayer;
            }

        } catch (IOException e) {
            // A file that can't be opened plays nothing and leaves the notification as it was.
            e.printStackTrace();
            return;
        }

        // The player is a Runnable; its thread starts before start() is called on it.
        new Thread(mMediaPlayer).start();
        mMediaPlayer.start();
        Log.d("PATH", path + " -  pos: " + pos);

        // While playing, the notification button shows the pause icon in both the expanded and the
        // compact views.
        notificationUtil.bigViews.setImageViewResource(R.id.btnNotiPlay, R.drawable.btn_noti_pause);
        notificationUtil.remoteViews1.setImageViewResource(R.id.btnNotiPlay, R.drawable.btn_noti_pause);

        // Posts the notification and keeps the service in the foreground under the same id.
        // myTrackses.get(pos) throws if pos is out of range.
        mNotifyMgr.notify(notificationUtil.mNotificationId, notificationUtil.showNotification(myTrackses.get(pos), pos));
        startForeground(notificationUtil.mNotificationId, notificationUtil.showNotification(myTrackses.get(pos), pos));
    }

    // Pause
    private void pausePlay(SoundStreamAudioPlayer mMediaPlayer, ArrayList<MyTracks> myTrackses, int pos) {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }

        // After pausing, both views show the play icon, and the service stays in the foreground
        // with the same notification id.
        notificationUtil.bigViews.setImageViewResource(R.id.btnNotiPlay, R.drawable.btn_noti_play);
        notificationUtil.remoteViews1.setImageViewResource(R.id.btnNotiPlay, R.drawable.btn_noti_play);

        mNotifyMgr.notify(notificationUtil.mNotificationId, notificationUtil.showNotification(myTrackses.get(pos), pos));
        startForeground(notificationUtil.mNotificationId, notificationUtil.showNotification(myTrackses.get(pos), pos));
    }

    // Resume
    private void continuePlay(SoundStreamAudioPlayer mMediaPlayer, ArrayList<MyTracks> myTrackses, int pos) {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }

        // The same as pausePlay with the opposite icon. A null player changes only the
        // notification.
        notificationUtil.bigViews.setImageViewResource(R.id.btnNotiPlay, R.drawable.btn_noti_pause);
        notificationUtil.remoteViews1.setImageViewResource(R.id.btnNotiPlay, R.drawable.btn_noti_pause);

        mNotifyMgr.notify(notificationUtil.mNotificationId, notificationUtil.showNotification(myTrackses.get(pos), pos));
        startForeground(notificationUtil.mNotificationId, notificationUtil.showNotification(myTrackses.get(pos), pos));
    }

    /**
     * Halts the player only and leaves the notification to the caller.
     */
    private void stopPlay(SoundStreamAudioPlayer mMediaPlayer) {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mMediaPlayer.stop();
        }
    }
}
