/*
 * Shows the device's albums in a grid filled from MediaStoreHelper on a background task. It
 * reloads when the view is created, on swipe to refresh, and when one of five update broadcasts
 * arrives. The receiver registered in onCreate stores the broadcast action in actionUpdate and
 * starts GetAlbums. doInBackground reads actionUpdate to choose which MediaStoreHelper query, and
 * so which sort order, runs, and onPostExecute binds the result to the grid. Tapping an album
 * opens AlbumDetailsActivity with request code 190, and a 191 result is passed up to the host
 * activity, which is then finished.
 */
package dev.pridalix.djworld.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import dev.pridalix.djworld.R;
import dev.pridalix.djworld.activities.AlbumDetailsActivity;
import dev.pridalix.djworld.activities.StoreMusicActivity;
import dev.pridalix.djworld.adapters.AlbumsAdapter;
import dev.pridalix.djworld.models.MyAlbum;
import dev.pridalix.djworld.utils.MediaStoreHelper;

import java.util.ArrayList;

public class AlbumsFragment extends Fragment {
    private GridView listViewAlbums;
    private View view;
    private ArrayList<MyAlbum> albumArrayList;
    private MediaStoreHelper mediaStoreHelper;
    private LinearLayout warning;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Holds the action behind the most recent reload. It starts as the plain update action, so the
     * first load uses getAlbumsList. Swipe refreshes never change it, so a refresh repeats
     * whatever sort the last broadcast chose.
     */
    private String actionUpdate = "dev.pridalix.djworld.ACTION_UPDATE_TRACKS";
    private SwipeRefreshLayout ref;
    private AlbumsAdapter albumsAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is an inner class, so it writes this fragment's actionUpdate and starts
        // GetAlbums on this fragment's fields. It is registered against the activity here and
        // unregistered in onDestroy, so it hears these actions for the whole fragment lifetime,
        // not only while the view exists.
        broadcastReceiver = new StoreMusicReciever();
        IntentFilter intentFilter = new IntentFilter();
        // Each action added here has a matching branch in both onReceive and doInBackground. An
        // action added only here would reach onReceive but match no branch, so it would start no
        // reload.
        intentFilter.addAction("dev.pridalix.djworld.ACTION_UPDATE_TRACKS");
        intentFilter.addAction("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ARTIST");
        intentFilter.addAction("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_YEAR");
        intentFilter.addAction("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ZA");
        intentFilter.addAction("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_NUMBER_SONG");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, which sets broadcastReceiver before registering
        // it, so the same object is unregistered.
        if (broadcastReceiver != null)
            getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_albums, container, false);
        warning = view.findViewById(R.id.warningNotFound);
        listViewAlbums = view.findViewById(R.id.gridView_album);
        // Starts empty, so doInBackground has a non-null list to fall back on before the first
        // load returns.
        albumArrayList = new ArrayList<>();
        mediaStoreHelper = new MediaStoreHelper();

        ref = view.findViewById(R.id.swipeRefreshLayout);
        // Passing the same color three times keeps the refresh spinner a single color instead of
        // cycling.
        ref.setColorSchemeColors(
                getResources().getColor(R.color.colorBlack1),
                getResources().getColor(R.color.colorBlack1),
                getResources().getColor(R.color.colorBlack1));
        ref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads with the current actionUpdate, so the last chosen sort order is
                // kept.
                new GetAlbums().execute();
            }
        });
        // Loads on every view creation. The spinner is switched on in onPreExecute and off at the
        // end of onPostExecute.
        new GetAlbums().execute();

        return view;
    }

    /**
     * Runs one load. The spinner starts on the UI thread, the MediaStoreHelper query runs off it,
     * and the result replaces the list and adapter back on the UI thread. Each trigger creates a
     * new instance because an AsyncTask can be executed only once.
     */
    private class GetAlbums extends AsyncTask<Void, Void, ArrayList<MyAlbum>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ref.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(ArrayList<MyAlbum> albums) {
            super.onPostExecute(albums);
            // A fragment that has left its activity shows nothing. Otherwise the list, its adapter
            // and the click handler all take the list that doInBackground just returned.
            if (getActivity() == null) {
                return;
            }
            // The field and the adapter hold the same list, so the click handler reads the entry
            // the grid shows at that position.
            albumArrayList = albums;
            albumsAdapter = new AlbumsAdapter(getActivity(), albumArrayList);
            listViewAlbums.setAdapter(albumsAdapter);

            // The listener is set again on every load. It reads the albumArrayList field at click
            // time, so it always uses the latest list.
            listViewAlbums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), AlbumDetailsActivity.class);
                    // Passes on the static StoreMusicActivity.type, as read at the moment of the
                    // click.
                    intent.putExtra("type", StoreMusicActivity.type);
                    intent.putExtra("id_album", albumArrayList.get(position).getId());
                    intent.putExtra("name_album", albumArrayList.get(position).getAlbumName());
                    intent.putExtra("art_album", albumArrayList.get(position).getAlbumImg());
                    Log.d("ALBUM_SEND", (albumArrayList.get(position).getId()) + " - " + (albumArrayList.get(position).getAlbumImg()));
                    // onActivityResult checks for 190 before forwarding the details screen's
                    // result.
                    startActivityForResult(intent, 190);
                }
            });
            // An empty result shows the not-found warning. The grid becomes INVISIBLE and keeps
            // its layout space, while a non-empty result makes the warning GONE so it takes no
            // space.
            if (albumArrayList.size() <= 0) {
                warning.setVisibility(View.VISIBLE);
                listViewAlbums.setVisibility(View.INVISIBLE);
            } else {
                warning.setVisibility(View.GONE);
                listViewAlbums.setVisibility(View.VISIBLE);
            }
            // Stops the spinner only after the list is bound, matching the setRefreshing(true) in
            // onPreExecute.
            ref.setRefreshing(false);
        }

        @Override
        protected ArrayList<MyAlbum> doInBackground(Void... voids) {
            // Any actionUpdate value not listed here keeps the list of the previous load. A
            // fragment that has left its activity loads nothing.
            Context context = getActivity();
            ArrayList<MyAlbum> albums = albumArrayList;
            if (context == null) {
                return null;
            } else if (actionUpdate.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS")) {
                // Example: after a SORT_YEAR broadcast, actionUpdate holds that string, the plain
                // and ZA tests fail, and getAlbumsListSortByYear supplies the list.
                albums = mediaStoreHelper.getAlbumsList(context);
            } else if (actionUpdate.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ZA")) {
                albums = mediaStoreHelper.getAlbumsListSortByZA(context);
            } else if (actionUpdate.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_YEAR")) {
                albums = mediaStoreHelper.getAlbumsListSortByYear(context);
            } else if (actionUpdate.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ARTIST")) {
                albums = mediaStoreHelper.getAlbumsListSortByArtist(context);
            } else if (actionUpdate.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_NUMBER_SONG")) {
                albums = mediaStoreHelper.getAlbumsListSortByNumberSong(context);
            }
            return albums;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 191 result with data for the album request is handled. Any other result,
        // including a cancel, leaves the host activity running.
        if (requestCode == 190 && resultCode == 191 && data != null) {
            // A missing type extra counts as 1. Type 1 is reported as result 151 and any other
            // value as 161, with the same Intent forwarded. Finishing the host then delivers that
            // result to whichever activity started it for a result.
            int type = data.getIntExtra("type", 1);
            Log.d("RESULT", "ALBUM: " + type);
            if (type == 1) {
                getActivity().setResult(151, data);
            } else {
                getActivity().setResult(161, data);
            }
            getActivity().finish();
        }
    }

    /**
     * Each action sets actionUpdate to its own value before starting a new GetAlbums, so
     * doInBackground sees the new sort. The checks are separate ifs, but one action string can
     * equal only one of them, so each broadcast starts at most one load.
     */
    public class StoreMusicReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    final String action = intent.getAction();
                    // Broadcasts with a null or empty action are ignored. The surrounding try
                    // prints any exception instead of letting it leave onReceive.
                    if (!TextUtils.isEmpty(action)) {
                        Log.d("ACTION_RECEIVER", action);
                        if (action.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS")) {
                            actionUpdate = "dev.pridalix.djworld.ACTION_UPDATE_TRACKS";
                            new GetAlbums().execute();
                        }
                        if (action.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ARTIST")) {
                            actionUpdate = "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ARTIST";
                            new GetAlbums().execute();
                        }
                        if (action.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_NUMBER_SONG")) {
                            actionUpdate = "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_NUMBER_SONG";
                            new GetAlbums().execute();
                        }
                        if (action.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_YEAR")) {
                            actionUpdate = "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_YEAR";
                            new GetAlbums().execute();
                        }
                        if (action.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ZA")) {
                            actionUpdate = "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ZA";
                            new GetAlbums().execute();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
