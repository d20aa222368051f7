/*
 * Subclasses supply the title extra, the result code and a loadTracks query. onCreate builds the
 * view and starts GetTracks, whose background call to loadTracks fills the list back on the UI
 * thread. A tap runs pick, which reads and writes the queue through StoreMusicActivity.dbHelper,
 * so StoreMusicActivity must have set that field before this screen opens. The incoming Intent is
 * reused as the result, so whatever extras it arrived with travel back as well.
 */
package dev.pridalix.djworld.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import dev.pridalix.djworld.R;
import dev.pridalix.djworld.adapters.TracksAdapter;
import dev.pridalix.djworld.models.MyTracks;
import dev.pridalix.djworld.utils.MediaStoreHelper;

import java.util.ArrayList;

/**
 * The songs of one album, artist or genre. A pick is stored once in the queue and returned with
 * the same extras as a pick in the Tracks tab, under the subclass's result code.
 */
public abstract class DetailsActivity extends Activity {

    /**
     * Key of the Intent extra whose string becomes the screen title.
     */
    private final String nameExtra;
    /**
     * Passed to setResult on a pick, so the caller can tell which kind of list the track came
     * from.
     */
    private final int resultCode;
    private ListView listView;
    /**
     * Starts empty and is replaced when GetTracks finishes.
     */
    private ArrayList<MyTracks> tracksArrayList = new ArrayList<>();

    DetailsActivity(String nameExtra, int resultCode) {
        this.nameExtra = nameExtra;
        this.resultCode = resultCode;
    }

    abstract ArrayList<MyTracks> loadTracks(MediaStoreHelper mediaStoreHelper);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        setTitle(getIntent().getStringExtra(nameExtra));
        // art_album is optional: when present it is parsed as a URI and shown, otherwise the image
        // view keeps the layout's visibility.
        String art = getIntent().getStringExtra("art_album");
        if (art != null) {
            ImageView imageView = findViewById(R.id.imgArt);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageURI(Uri.parse(art));
        }
        listView = findViewById(R.id.listDetails);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions index this list, the same one the adapter was built on.
                pick(tracksArrayList.get(position));
            }
        });
        new GetTracks().execute();
    }

    private void pick(MyTracks tracks) {
        // The queue keeps each track once: a row is inserted only when no row has this track id
        // yet.
        Cursor c = StoreMusicActivity.dbHelper.queryTracksId(String.valueOf(tracks.getId()));
        int count = c.getCount();
        c.close();
        if (count == 0) {
            StoreMusicActivity.dbHelper.doInsertTracks(tracks.getId(), tracks.getTitle(), tracks.getPathSong(),
                    tracks.getTime(), tracks.getArtist(), tracks.getAlbum(), tracks.getCoverArt());
        }
        Intent intent = getIntent();
        // Writes type back, with 1 when the caller sent none.
        intent.putExtra("type", intent.getIntExtra("type", 1));
        intent.putExtra("id", tracks.getId());
        intent.putExtra("art_cover", tracks.getCoverArt());
        intent.putExtra("tracks", tracks.getTitle());
        intent.putExtra("artist", tracks.getArtist());
        intent.putExtra("path", tracks.getPathSong());
        setResult(resultCode, intent);
        finish();
    }

    private class GetTracks extends AsyncTask<Void, Void, ArrayList<MyTracks>> {
        @Override
        protected ArrayList<MyTracks> doInBackground(Void... voids) {
            // Runs off the UI thread because it queries MediaStore.
            return loadTracks(new MediaStoreHelper());
        }

        @Override
        protected void onPostExecute(ArrayList<MyTracks> result) {
            tracksArrayList = result;
            listView.setAdapter(new TracksAdapter(DetailsActivity.this, tracksArrayList));
        }
    }
}
