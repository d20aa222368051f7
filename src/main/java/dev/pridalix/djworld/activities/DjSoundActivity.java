/*
 * Opens the queue database, shows the queued rows, and turns button and row taps into Intents
 * started on MediaPlayerService. The service's broadcasts come back through PlayerReceiver to
 * update the status line. The library is opened for a result, and a returned track is found in the
 * reloaded queue and played by its position. Queue positions are shared with the service, so
 * tracksQueue must keep the table's row order. The shared-preferences flag isAlive is true between
 * onCreate and onDestroy.
 */
package dev.pridalix.djworld.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import dev.pridalix.djworld.R;
import dev.pridalix.djworld.adapters.TracksAdapter;
import dev.pridalix.djworld.models.MyTracks;
import dev.pridalix.djworld.services.MediaPlayerService;
import dev.pridalix.djworld.soundtouch.SoundStreamAudioPlayer;
import dev.pridalix.djworld.utils.DBHelper;

import java.util.ArrayList;

/**
 * The launcher: the play queue and its controls. A track picked in the library is played, and
 * the service's broadcasts are shown in the status line.
 */
public class DjSoundActivity extends Activity implements View.OnClickListener {

    /**
     * Created in onCreate and reused by StoreMusicActivity when it is already set.
     */
    public static DBHelper dbHelper;
    /**
     * Rebuilt by every loadQueue; positions in it are the pos extras sent to the service.
     */
    public static ArrayList<MyTracks> tracksQueue;
    public static SoundStreamAudioPlayer player;
    public static float rate = 1, tempoNumber = 1, pitchSemi = 0;

    private TextView txtStatus;
    private ListView listQueue;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dj_sound);
        // commit writes synchronously, so the flag is stored before the rest of setup runs.
        getSharedPreferences("dj_world", MODE_PRIVATE).edit().putBoolean("isAlive", true).commit();

        // doCreateDB must come first, because doCreateTableTracks needs the open database.
        dbHelper = new DBHelper();
        dbHelper.doCreateDB(getApplicationContext());
        dbHelper.doCreateTableTracks();

        txtStatus = findViewById(R.id.txtStatus);
        listQueue = findViewById(R.id.listQueue);
        // listQueue must be found first, since loadQueue sets its adapter.
        loadQueue();
        listQueue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped row is sent as ACTION_NEXT_ONE with its position.
                play("dev.pridalix.djworld.ACTION_NEXT_ONE", position);
            }
        });
        findViewById(R.id.btnLibrary).setOnClickListener(this);
        findViewById(R.id.btnPlay).setOnClickListener(this);
        findViewById(R.id.btnPause).setOnClickListener(this);
        findViewById(R.id.btnStop).setOnClickListener(this);

        broadcastReceiver = new PlayerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("dev.pridalix.djworld.PAUSE_SONG");
        intentFilter.addAction("dev.pridalix.djworld.RESUME_SONG");
        intentFilter.addAction("dev.pridalix.djworld.NEXT_SONG");
        intentFilter.addAction("dev.pridalix.djworld.ACTION_CLOSE_NOTI");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(broadcastReceiver, intentFilter);

        // Asks for storage read permission with request code 1 when it is not yet granted; nothing
        // here waits for the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        getSharedPreferences("dj_world", MODE_PRIVATE).edit().putBoolean("isAlive", false).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLibrary:
                // Opens the library with request code 150 and type 1.
                startActivityForResult(new Intent(this, StoreMusicActivity.class).putExtra("type", 1), 150);
                break;
            case R.id.btnPlay:
                // With no player, or a stopped one, there is nothing to resume: the current row plays.
                SoundStreamAudioPlayer current = MediaPlayerService.mMediaPlayerOne;
                play(current == null || current.getStatePlayer() == 22 ? "dev.pridalix.djworld.ACTION_PLAY_ONE"
                        : "dev.pridalix.djworld.ACTION_RESUME_ONE", MediaPlayerService.posOne);
                break;
            case R.id.btnPause:
                // The pause extra is 1, the same command the notification's play/pause button
                // sends.
                command(new Intent("dev.pridalix.djworld.ACTION_PAUSE_ONE").putExtra("pause", 1));
                break;
            case R.id.btnStop:
                command(new Intent("dev.pridalix.djworld.ACTION_STOP_ONE"));
                txtStatus.setText(R.string.status_stopped);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result codes 151 and 161 that come with data reload the queue; any other result,
        // such as a cancelled library, changes nothing.
        if ((resultCode == 151 || resultCode == 161) && data != null) {
            loadQueue();
            // The id is looked up in the reloaded queue because the service plays by position. For
            // example, with rows A, B, C and the id of C, position 2 is played. A missing extra
            // gives -1, which matches no row.
            long id = data.getLongExtra("id", -1);
            for (int i = 0; i < tracksQueue.size(); i++) {
                if (tracksQueue.get(i).getId() == id) {
                    play("dev.pridalix.djworld.ACTION_PLAY_ONE", i);
                }
            }
        }
    }

    /** Rows in the order of the queue table, as MediaPlayerService numbers them. */
    private void loadQueue() {
        // A fresh list each time; the adapter is rebuilt on it at the end.
        tracksQueue = new ArrayList<>();
        Cursor cursor = dbHelper.queryTracksAll();
        // Column indexes follow queryTracksAll's select list: 0 is the row id and is skipped, 6 is
        // cover art and 7 is album.
        while (cursor.moveToNext()) {
            MyTracks tracks = new MyTracks();
            tracks.setId(cursor.getLong(1));
            tracks.setTitle(cursor.getString(2));
            tracks.setPathSong(cursor.getString(3));
            tracks.setTime(cursor.getLong(4));
            tracks.setArtist(cursor.getString(5));
            tracks.setCoverArt(cursor.getString(6));
            tracks.setAlbum(cursor.getString(7));
            tracksQueue.add(tracks);
        }
        cursor.close();
        listQueue.setAdapter(new TracksAdapter(this, tracksQueue));
    }

    private void play(String action, int pos) {
        // Every command carries pos, and the status line shows the title at that position.
        command(new Intent(action).putExtra("pos", pos));
        showStatus(R.string.status_playing, pos);
    }

    private void command(Intent intent) {
        // setClass makes the action Intent explicit to MediaPlayerService.
        startService(intent.setClass(this, MediaPlayerService.class));
    }

    private void showStatus(int text, int pos) {
        // A pos past the end of the queue leaves the status line unchanged.
        if (pos < tracksQueue.size()) {
            txtStatus.setText(getString(text, tracksQueue.get(pos).getTitle()));
        }
    }

    private class PlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without a pos extra fall back to the service's posOne.
            int pos = intent.getIntExtra("pos", MediaPlayerService.posOne);
            if ("dev.pridalix.djworld.PAUSE_SONG".equals(action)) {
                showStatus(R.string.status_paused, pos);
            } else if ("dev.pridalix.djworld.ACTION_CLOSE_NOTI".equals(action)) {
                txtStatus.setText(R.string.status_stopped);
            } else {
                // RESUME_SONG and NEXT_SONG both end up here and are shown as playing.
                showStatus(R.string.status_playing, pos);
            }
        }
    }
}
