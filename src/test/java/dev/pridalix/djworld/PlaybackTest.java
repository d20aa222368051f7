/*
 * Drives the launcher DjSoundActivity and MediaPlayerService together. Before each test, Atlas and
 * then Neon Rain are picked through the library, so the queue holds two rows and Neon Rain, row 1,
 * is playing. Robolectric only records started services, so runCommands takes each recorded Intent
 * and delivers it to the one service built from the first. Tests press launcher and notification
 * buttons, then read the player's state, the static posOne, the notification's views and the
 * status line. The assertions pair state 21 with "Playing", 20 with "Paused" and 22 with
 * "Stopped".
 */
package dev.pridalix.djworld;

import static dev.pridalix.djworld.Ui.idle;
import static dev.pridalix.djworld.Ui.names;
import static dev.pridalix.djworld.Ui.tap;
import static dev.pridalix.djworld.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import dev.pridalix.djworld.activities.DjSoundActivity;
import dev.pridalix.djworld.services.MediaPlayerService;
import dev.pridalix.djworld.soundtouch.SoundStreamAudioPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private ActivityController<DjSoundActivity> launcherController;
    private DjSoundActivity launcher;
    /**
     * Null until the first command arrives; JUnit makes a fresh test instance per test, so each
     * test builds its own service.
     */
    private ServiceController<MediaPlayerService> service;

    @Before
    public void pickTwoTracks() throws Exception {
        Ui.start();
        launcherController = Robolectric.buildActivity(DjSoundActivity.class).setup();
        launcher = launcherController.get();
        Ui.pick(launcher, "Atlas");
        // Each pick sends a command, which must reach the service before the next pick.
        runCommands();
        Ui.pick(launcher, "Neon Rain");
        runCommands();
    }

    /** Hands the commands sent to MediaPlayerService to it, as the system does. */
    private void runCommands() {
        Intent intent;
        // getNextStartedService removes the Intent it returns and gives null once none are left.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                // Built and created only once, so every later command reaches the same instance.
                service = Robolectric.buildService(MediaPlayerService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        idle();
    }

    private View notification() {
        // Inflates the latest foreground notification's remote views against the launcher, so a
        // test can read them and click their buttons; each call reflects the newest notification.
        return shadowOf(service.get()).getLastForegroundNotification().contentView.apply(launcher, null);
    }

    private void click(View view, int id) {
        view.findViewById(id).performClick();
        // A click only sends a command, so the command is delivered before the test checks state.
        runCommands();
    }

    private String status() {
        return text(launcher.getWindow().getDecorView(), R.id.txtStatus);
    }

    private int playerState() {
        // A static that Ui.start nulls, so each test reads the player its own service made.
        return MediaPlayerService.mMediaPlayerOne.getStatePlayer();
    }

    @Test
    public void launcherShowsTheQueueAndItsControlsWhileAlive() {
        assertEquals(Arrays.asList("Atlas", "Neon Rain"), names(launcher, R.id.listQueue));
        assertEquals("Library", text(launcher.getWindow().getDecorView(), R.id.btnLibrary));
        // Each default is the opposite of the expected value, so a missing key fails both asserts.
        assertTrue(launcher.getSharedPreferences("dj_world", Context.MODE_PRIVATE).getBoolean("isAlive", false));
        launcherController.destroy();
        assertFalse(launcher.getSharedPreferences("dj_world", Context.MODE_PRIVATE).getBoolean("isAlive", true));
    }

    @Test
    public void thePickedTrackPlaysWithItsNotification() {
        assertEquals(21, playerState());
        // Row 1 of the queue, Neon Rain, the second pick.
        assertEquals(1, MediaPlayerService.posOne);
        assertEquals("Neon Rain", text(notification(), R.id.txtNotiTitle));
        assertEquals("Nova Lane", text(notification(), R.id.txtNotiArtist));
        assertEquals("Playing: Neon Rain", status());

        ContentValues song = new ContentValues();
        song.put("title", "Lost Tape");
        song.put("_data", "/sdcard/Music/lost_tape.mp3");
        // Inserted through the resolver rather than insertPlayable, so the MediaPlayer shadow has
        // no media info for this path. After it is picked, the notification still shows Neon Rain.
        launcher.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        Ui.pick(launcher, "Lost Tape");
        runCommands();
        assertEquals("Neon Rain", text(notification(), R.id.txtNotiTitle));
    }

    @Test
    public void theNotificationsPlayButtonTogglesPauseAndEndsTheServiceWithoutTheLauncher() {
        click(notification(), R.id.btnNotiPlay);
        assertEquals(20, playerState());
        assertEquals("Paused: Neon Rain", status());
        click(notification(), R.id.btnNotiPlay);
        assertEquals(21, playerState());
        assertEquals("Playing: Neon Rain", status());

        launcherController.destroy();
        // With the launcher gone, the play button pauses and also stops the service.
        click(notification(), R.id.btnNotiPlay);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(20, playerState());
    }

    @Test
    public void theLaunchersPlayButtonResumes() {
        click(launcher.getWindow().getDecorView(), R.id.btnPause);
        assertEquals(20, playerState());
        click(launcher.getWindow().getDecorView(), R.id.btnPlay);
        assertEquals(21, playerState());
    }

    @Test
    public void aTappedQueueRowPlays() {
        tap(launcher, R.id.listQueue, "Atlas");
        runCommands();
        // The tapped row's index becomes posOne.
        assertEquals(0, MediaPlayerService.posOne);
        assertEquals(21, playerState());
        assertEquals("Atlas", text(notification(), R.id.txtNotiTitle));
    }

    @Test
    public void theNotificationsNextButtonPlaysTheFollowingRow() {
        tap(launcher, R.id.listQueue, "Atlas");
        runCommands();
        // From row 0, next moves to row 1.
        click(notification(), R.id.btnNotiNext);
        assertEquals(1, MediaPlayerService.posOne);
        assertEquals(21, playerState());
        assertEquals("Neon Rain", text(notification(), R.id.txtNotiTitle));
        assertEquals("Playing: Neon Rain", status());
    }

    @Test
    public void theLaunchersStopButtonEndsTheService() {
        click(launcher.getWindow().getDecorView(), R.id.btnStop);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(22, playerState());
        assertEquals("Stopped", status());
        // Play after stop starts playing again, state 21.
        click(launcher.getWindow().getDecorView(), R.id.btnPlay);
        assertEquals(21, playerState());
    }

    @Test
    public void theNotificationsCloseButtonEndsTheService() {
        click(notification(), R.id.btnNotiClose);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertEquals(22, playerState());
        assertEquals("Stopped", status());
    }

    @Test(expected = IOException.class)
    public void thePlayerRefusesAFileItCantOpen() throws IOException {
        // The path was never registered with the MediaPlayer shadow, so the player fails to open
        // it and the constructor throws.
        new SoundStreamAudioPlayer(0, "/sdcard/Music/missing.mp3", 1, 0);
    }
}
