/*
 * Lists the device's artists in a ListView loaded from MediaStoreHelper on a background task. It
 * reloads on view creation, on swipe to refresh, and on four update broadcasts. The receiver,
 * registered for the fragment's lifetime, records the action in actionUpdate and starts
 * GetArtists. GetArtists' doInBackground maps that action to the plain, ZA, number-album or
 * number-song query. onPostExecute binds the result and a click handler that opens
 * ArtistDetailsActivity with request code 200. A 201 result is forwarded to the host activity's
 * caller as 151 or 161, and the host is then finished.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import dev.pridalix.djworld.R;
import dev.pridalix.djworld.activities.ArtistDetailsActivity;
import dev.pridalix.djworld.activities.StoreMusicActivity;
import dev.pridalix.djworld.adapters.ArtistsAdapter;
import dev.pridalix.djworld.models.MyArtist;
import dev.pridalix.djworld.utils.MediaStoreHelper;

import java.util.ArrayList;

public class ArtistsFragment extends Fragment {
    private ListView listViewArtist;
    private View view;
    private ArrayList<MyArtist> artistArrayList;
    private MediaStoreHelper mediaStoreHelper;
    private LinearLayout warning;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Starts as the plain update action, so the first load is getArtistList. Swipe refreshes keep
     * whatever sort the last broadcast set.
     */
    private String actionUpdate = "dev.pridalix.djworld.ACTION_UPDATE_TRACKS";
    private SwipeRefreshLayout ref;
    private ArtistsAdapter artistsAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered against the activity here and unregistered in onDestroy.
        // Because it is an inner class, it updates this fragment's actionUpdate directly.
        broadcastReceiver = new StoreMusicReciever();
        IntentFilter intentFilter = new IntentFilter();
        // These four actions are exactly the four handled in onReceive and doInBackground. Unlike
        // the album list, there is no year sort.
        intentFilter.addAction("dev.pridalix.djworld.ACTION_UPDATE_TRACKS");
        intentFilter.addAction("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_NUMBER_SONG");
        intentFilter.addAction("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_NUMBER_ALBUM");
        intentFilter.addAction("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ZA");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null)
            getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_artists, container, false);
        warning = view.findViewById(R.id.warningNotFound);
        listViewArtist = view.findViewById(R.id.listArtist);
        // Starts empty, so an unmatched action in doInBackground has a non-null list to return.
        artistArrayList = new ArrayList<>();
        mediaStoreHelper = new MediaStoreHelper();

        ref = view.findViewById(R.id.swipeRefreshLayout);
        // One repeated color keeps the spinner from cycling colors.
        ref.setColorSchemeColors(
                getResources().getColor(R.color.colorBlack1),
                getResources().getColor(R.color.colorBlack1),
                getResources().getColor(R.color.colorBlack1));
        ref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads with the current actionUpdate, so a swipe keeps the chosen order.
                new GetArtists().execute();
            }
        });
        // Loads on each view creation. onPreExecute and onPostExecute switch the spinner on and
        // off around the query.
        new GetArtists().execute();

        return view;
    }

    /**
     * A new instance is built for every trigger because an AsyncTask runs only once. Only
     * doInBackground runs off the UI thread.
     */
    private class GetArtists extends AsyncTask<Void, Void, ArrayList<MyArtist>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ref.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(ArrayList<MyArtist> artists) {
            super.onPostExecute(artists);
            // A fragment that has left its activity shows nothing.
            if (getActivity() == null) {
                return;
            }
            // The adapter and the field share one list, so a click position indexes the same entry
            // the row shows.
            artistArrayList = artists;
            artistsAdapter = new ArtistsAdapter(getActivity(), artistArrayList);
            listViewArtist.setAdapter(artistsAdapter);

            // The listener is set again on each load and reads artistArrayList when tapped, so it
            // follows the newest list.
            listViewArtist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), ArtistDetailsActivity.class);
                    // Sends the static StoreMusicActivity.type as it stands at click time.
                    intent.putExtra("type", StoreMusicActivity.type);
                    intent.putExtra("id_artist", artistArrayList.get(position).getId());
                    intent.putExtra("name_artist", artistArrayList.get(position).getArtist());
                    Log.d("ARTIST_SEND", (artistArrayList.get(position).getId()) + " - " + (artistArrayList.get(position).getArtist()));
                    // Request code 200 is the one onActivityResult waits for.
                    startActivityForResult(intent, 200);
                }
            });
            // No artists shows the warning and hides the list as INVISIBLE, keeping its space.
            // Otherwise the warning is GONE.
            if (artistArrayList.size() <= 0) {
                warning.setVisibility(View.VISIBLE);
                listViewArtist.setVisibility(View.INVISIBLE);
            } else {
                warning.setVisibility(View.GONE);
                listViewArtist.setVisibility(View.VISIBLE);
            }
            // Ends the refresh started in onPreExecute, after binding is done.
            ref.setRefreshing(false);
        }

        @Override
        protected ArrayList<MyArtist> doInBackground(Void... voids) {
            // An unmatched actionUpdate keeps the previous artistArrayList. A fragment that has
            // left its activity loads nothing.
            Context context = getActivity();
            ArrayList<MyArtist> artists = artistArrayList;
            if (context == null) {
                return null;
            } else if (actionUpdate.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS")) {
                // Example: after a SORT_NUMBER_ALBUM broadcast, the plain and ZA tests fail and
                // getArtistListSortByNumberAlbum runs.
                artists = mediaStoreHelper.getArtistList(context);
            } else if (actionUpdate.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ZA")) {
                artists = mediaStoreHelper.getArtistListSortByZA(context);
            } else if (actionUpdate.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_NUMBER_ALBUM")) {
                artists = mediaStoreHelper.getArtistListSortByNumberAlbum(context);
            } else if (actionUpdate.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_NUMBER_SONG")) {
                artists = mediaStoreHelper.getArtistListSortByNumberSong(context);
            }
            return artists;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on result 201 with data for request 200. Cancels and other codes leave the
        // host activity open.
        if (requestCode == 200 && resultCode == 201 && data != null) {
            // A missing type counts as 1. Type 1 becomes result 151 and anything else 161,
            // carrying the same Intent, and finishing the host hands it to its caller.
            int type = data.getIntExtra("type", 1);
            Log.d("RESULT", "ARTIST: " + type);
            if (type == 1) {
                getActivity().setResult(151, data);
            } else {
                getActivity().setResult(161, data);
            }
            getActivity().finish();
        }
    }

    /**
     * Each matching action overwrites actionUpdate and then starts a fresh GetArtists, so the new
     * sort is read in doInBackground. Since an action string equals at most one constant, a
     * broadcast triggers at most one load.
     */
    public class StoreMusicReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    final String action = intent.getAction();
                    // Empty or null actions are skipped. The catch prints any exception so it does
                    // not escape onReceive.
                    if (!TextUtils.isEmpty(action)) {
                        Log.d("ACTION_RECEIVER", action);
                        if (action.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS")) {
                            actionUpdate = "dev.pridalix.djworld.ACTION_UPDATE_TRACKS";
                            new GetArtists().execute();
                        }
                        if (action.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_NUMBER_SONG")) {
                            actionUpdate = "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_NUMBER_SONG";
                            new GetArtists().execute();
                        }
                        if (action.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_NUMBER_ALBUM")) {
                            actionUpdate = "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_NUMBER_ALBUM";
                            new GetArtists().execute();
                        }
                        if (action.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ZA")) {
                            actionUpdate = "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ZA";
                            new GetArtists().execute();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
