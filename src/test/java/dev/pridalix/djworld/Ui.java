package dev.pridalix.djworld;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import dev.pridalix.djworld.activities.DjSoundActivity;
import dev.pridalix.djworld.activities.StoreMusicActivity;
import dev.pridalix.djworld.services.MediaPlayerService;
import dev.pridalix.djworld.stubs.MediaProviderStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Drives the app's screens as a user would. */
final class Ui {

    /** The media database with the sample songs; the app's statics as at a process start. */
    static void start() throws IOException {
        // Runs AsyncTask loads inline, so lists are filled once the looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        MediaProviderStandIn.registerWithSongs("stubs/songs.csv");
        DjSoundActivity.dbHelper = null;
        MediaPlayerService.mMediaPlayerOne = null;
        MediaPlayerService.posOne = 0;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs everything posted to the main looper, including results that tasks deliver back to
        // it.
        shadowOf(getMainLooper()).idle();
    }

    /** The first line of each row of a list, as the list shows it. */
    static List<String> names(Activity activity, int listId) {
        AdapterView<?> list = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            names.add(text(list.getAdapter().getView(i, null, list), android.R.id.text1));
        }
        return names;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void tap(Activity activity, int listId, String name) {
        AdapterView<?> list = activity.findViewById(listId);
        // The clicked position is the name's index in the shown rows.
        list.performItemClick(null, names(activity, listId).indexOf(name), 0);
        idle();
    }

    /** Opens the library from the launcher, picks a track in the Tracks tab and returns to the launcher. */
    static void pick(DjSoundActivity launcher, String title) {
        launcher.findViewById(R.id.btnLibrary).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        StoreMusicActivity library = open(StoreMusicActivity.class, intent);
        tap(library, R.id.listTracks, title);
        // Passes the library's code and Intent back to the launcher, as the system does when a
        // started-for-result activity finishes.
        shadowOf(launcher).receiveResult(intent, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
        idle();
    }
}
