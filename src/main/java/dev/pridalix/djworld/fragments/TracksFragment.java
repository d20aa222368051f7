/*
 * Lists tracks loaded through MediaStoreHelper and returns the one the user taps to the activity
 * that started the host activity. GetTracks loads the list off the main thread. It runs when the
 * view is created, on each swipe refresh, and whenever StoreMusicReciever gets one of the eight
 * registered broadcasts. The receiver stores the broadcast action in actionUpdate, and GetTracks
 * reads that field to choose the loader, so the last requested sort also applies to later
 * refreshes. Tapping a row stores the track through StoreMusicActivity.dbHelper if its id is not
 * stored yet, puts its details into the activity's intent as a result and finishes the activity.
 */
package dev.pridalix.djworld.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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

import com.victor.loading.rotate.RotateLoading;

import dev.pridalix.djworld.R;
import dev.pridalix.djworld.activities.StoreMusicActivity;
import dev.pridalix.djworld.adapters.TracksAdapter;
import dev.pridalix.djworld.models.MyTracks;
import dev.pridalix.djworld.utils.MediaStoreHelper;

import java.util.ArrayList;

public class TracksFragment extends Fragment {

    private MediaStoreHelper mediaStoreHelper;
    /**
     * Registered on the host activity in onCreate and unregistered in onDestroy, so it follows the
     * fragment's lifetime rather than the lifetime of its view.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Shown in place of the list when a load returns no tracks.
     */
    private LinearLayout warning;
    private RotateLoading rotateLoading;
    private SwipeRefreshLayout ref;
    private View view;
    private ListView listViewTracks;
    /**
     * Chooses the loader in GetTracks.doInBackground. It starts as the plain update action, so the
     * first load uses getSongList. It then keeps the last broadcast action, so a swipe refresh
     * repeats the last chosen sort; for example, after a SORT_YEAR broadcast, pulling to refresh
     * reloads with getSongListSortByYear.
     */
    private String actionUpdate = "dev.pridalix.djworld.ACTION_UPDATE_TRACKS";

    private TracksAdapter tracksAdapter;
    /**
     * Backs both the adapter and the click handler, which index it by row position; it is replaced
     * after each load and is also the fallback result when actionUpdate matches no loader.
     */
    private ArrayList<MyTracks> tracksArrayList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastReceiver = new StoreMusicReciever();
        // Every action added here must also have a branch in StoreMusicReciever and a loader in
        // doInBackground; an action added only here is received but starts no load.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("dev.pridalix.djworld.ACTION_UPDATE_TRACKS");
        intentFilter.addAction("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ALBUM");
        intentFilter.addAction("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ARTIST");
        intentFilter.addAction("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_DURATION");
        intentFilter.addAction("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_YEAR");
        intentFilter.addAction("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ZA");
        intentFilter.addAction("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_FILE");
        intentFilter.addAction("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_DATE_ADD");
        // Registered on the activity rather than the fragment, so getActivity() must be non-null
        // here, and onDestroy must unregister from the same activity.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tracks, container, false);
        rotateLoading = view.findViewById(R.id.rotateloading);
        ref = view.findViewById(R.id.swipeRefreshLayout);
        ref.setColorSchemeColors(getResources().getColor(R.color.colorBlack1), getResources().getColor(R.color.colorBlack1), getResources().getColor(R.color.colorBlack1));
        warning = view.findViewById(R.id.warningNotFound);
        listViewTracks = view.findViewById(R.id.listTracks);
        tracksArrayList = new ArrayList<>();
        mediaStoreHelper = new MediaStoreHelper();
        // Each swipe builds a new GetTracks because an AsyncTask instance can be executed only
        // once.
        ref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new GetTracks().execute();
            }
        });
        // Initial load; the view fields above must be assigned first because onPreExecute uses ref
        // and rotateLoading on the main thread.
        new GetTracks().execute();
        return view;
    }

    /**
     * Each branch sets actionUpdate before starting the task because doInBackground reads the
     * field, not the broadcast. A null or empty action, or one with no branch, starts nothing, and
     * any exception is printed and swallowed so that a bad broadcast does not reach the caller.
     */
    public class StoreMusicReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data != null) {
                try {
                    String action = data.getAction();
                    if (!TextUtils.isEmpty(action)) {
                        Log.d("ACTION_RECEIVER", action);
                        if (action.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS")) {
                            actionUpdate = "dev.pridalix.djworld.ACTION_UPDATE_TRACKS";
                            new GetTracks().execute();
                        }
                        if (action.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ALBUM")) {
                            actionUpdate = "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ALBUM";
                            new GetTracks().execute();
                        }
                        if (action.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ARTIST")) {
                            actionUpdate = "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ARTIST";
                            new GetTracks().execute();
                        }
                        if (action.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_DURATION")) {
                            actionUpdate = "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_DURATION";
                            new GetTracks().execute();
                        }
                        if (action.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_YEAR")) {
                            actionUpdate = "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_YEAR";
                            new GetTracks().execute();
                        }
                        if (action.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ZA")) {
                            actionUpdate = "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ZA";
                            new GetTracks().execute();
                        }
                        if (action.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_DATE_ADD")) {
                            actionUpdate = "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_DATE_ADD";
                            new GetTracks().execute();
                        }
                        if (action.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_FILE")) {
                            actionUpdate = "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_FILE";
                            new GetTracks().execute();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /*AsyncTask for job*/
    private class GetTracks extends AsyncTask<Void, Void, ArrayList<MyTracks>> {

        /**
         * Runs on the main thread before doInBackground and turns on both the swipe indicator and
         * the rotating loader, which onPostExecute turns off again.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ref.setRefreshing(true);
            rotateLoading.setVisibility(View.VISIBLE);
            rotateLoading.start();
        }

        @Override
        protected void onPostExecute(ArrayList<MyTracks> tracks) {
            super.onPostExecute(tracks);
            // A fragment that has left its activity shows nothing. Otherwise a new adapter is
            // built on every load, so the list and the click handler both use the list returned
            // by the latest query.
            if (getActivity() == null) {
                return;
            }
            tracksArrayList = tracks;
            tracksAdapter = new TracksAdapter(getActivity(), tracksArrayList);
            listViewTracks.setAdapter(tracksAdapter);
            // The handler reads the field tracksArrayList when a row is tapped; every load
            // replaces that field and the adapter together, so position matches the row the user
            // sees.
            listViewTracks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Counts the stored rows for this track id by walking the cursor. For
                        // example, one stored row gives count 1 and the insert below is skipped,
                        // so picking the same song again does not store it twice.
                        int count = 0;
                        Cursor c = StoreMusicActivity.dbHelper.queryTracksId(String.valueOf(tracksArrayList.get(position).getId()));
                        if (c != null) {
                            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                                count++;
                            }
                            c.close();
                        }
                        if (count == 0) {
                            StoreMusicActivity.dbHelper.doInsertTracks(tracksArrayList.get(position).getId(),
                                    tracksArrayList.get(position).getTitle(),
                                    tracksArrayList.get(position).getPathSong(),
                                    tracksArrayList.get(position).getTime(),
                                    tracksArrayList.get(position).getArtist(),
                                    tracksArrayList.get(position).getAlbum(),
                                    tracksArrayList.get(position).getCoverArt());
                        }

                        // The result reuses the intent that started the activity and adds the
                        // picked track's id, cover, title, artist and path to it.
                        Intent intent = getActivity().getIntent();
                        // type defaults to 1 when the extra is absent. Type 1 returns result code
                        // 151 and any other value returns 161; for example, type 2 gives 161. The
                        // value is written back so that the caller can see which one it was.
                        int type = 1;
                        if (intent != null) {
                            type = intent.getIntExtra("type", 1);
                        }
                        intent.putExtra("type", type);
                        intent.putExtra("id", tracksArrayList.get(position).getId());
                        intent.putExtra("art_cover", tracksArrayList.get(position).getCoverArt());
                        intent.putExtra("tracks", tracksArrayList.get(position).getTitle());
                        intent.putExtra("artist", tracksArrayList.get(position).getArtist());
                        intent.putExtra("path", tracksArrayList.get(position).getPathSong());

                        if (type == 1) {
                            getActivity().setResult(151, intent);
                            Log.e("ONE_FRAGMENT", "Go Back Dj One Fragment");
                        } else {
                            getActivity().setResult(161, intent);
                        }
                        // Finishing delivers the result set above to the activity that started
                        // this one.
                        getActivity().finish();

                    } catch (Exception ex) {
                        Log.e("PLAY_TRACKS", "Couldn't pick the track", ex);
                    }

                }
            });

            // The warning is shown only when the loaded list is empty, and hidden again once songs load.
            if (tracksArrayList.size() <= 0) {
                warning.setVisibility(View.VISIBLE);
                listViewTracks.setVisibility(View.INVISIBLE);
            } else {
                warning.setVisibility(View.GONE);
                listViewTracks.setVisibility(View.VISIBLE);
            }

            // The indicators are reset only on this path; the early return for a detached fragment
            // leaves them as they are.
            ref.setRefreshing(false);
            rotateLoading.stop();
            rotateLoading.setVisibility(View.INVISIBLE);
        }

        @Override
        protected ArrayList<MyTracks> doInBackground(Void... params) {
            // Each action selects one MediaStoreHelper loader. If actionUpdate matches none of
            // them, the previous tracksArrayList is kept. A fragment that has left its activity
            // loads nothing.
            Context context = getActivity();
            ArrayList<MyTracks> tracks = tracksArrayList;
            if (context == null) {
                return null;
            } else if (actionUpdate.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS")) {
                tracks = mediaStoreHelper.getSongList(context);
            } else if (actionUpdate.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ZA")) {
                tracks = mediaStoreHelper.getSongListSortByZA(context);
            } else if (actionUpdate.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_YEAR")) {
                tracks = mediaStoreHelper.getSongListSortByYear(context);
            } else if (actionUpdate.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_DURATION")) {
                tracks = mediaStoreHelper.getSongListSortByDuration(context);
            } else if (actionUpdate.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ARTIST")) {
                tracks = mediaStoreHelper.getSongListSortByArtist(context);
            } else if (actionUpdate.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ALBUM")) {
                tracks = mediaStoreHelper.getSongListSortByAlbum(context);
            } else if (actionUpdate.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_DATE_ADD")) {
                tracks = mediaStoreHelper.getSongListSortByDate(context);
            } else if (actionUpdate.equals("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_FILE")) {
                tracks = mediaStoreHelper.getSongListSortByFile(context);
            }
            return tracks;
        }
    }

}
