/*
 * Shows the device's genres in a grid loaded by GetGenres from MediaStoreHelper.getGenresList, on
 * view creation and on swipe to refresh. Unlike the album and artist lists, it listens to no
 * broadcasts and always runs one fixed query. Tapping a genre opens GenreDetailsActivity with
 * request code 210. A 211 result is forwarded to the host activity's caller as 151 or 161, and the
 * host is then finished.
 */
package dev.pridalix.djworld.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import dev.pridalix.djworld.R;
import dev.pridalix.djworld.activities.GenreDetailsActivity;
import dev.pridalix.djworld.activities.StoreMusicActivity;
import dev.pridalix.djworld.adapters.GenresAdapter;
import dev.pridalix.djworld.models.MyGenres;
import dev.pridalix.djworld.utils.MediaStoreHelper;

import java.util.ArrayList;

public class GenresFragment extends Fragment {

    private GridView listViewGenres;
    private View view;
    private ArrayList<MyGenres> genresArrayList;
    private MediaStoreHelper mediaStoreHelper;
    private LinearLayout warning;
    private SwipeRefreshLayout ref;
    private GenresAdapter genresAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_genres, container, false);
        warning = view.findViewById(R.id.warningNotFound);
        listViewGenres = view.findViewById(R.id.gridView_genre);
        // Starts empty so the grid has a list before the first load completes.
        genresArrayList = new ArrayList<>();
        mediaStoreHelper = new MediaStoreHelper();

        ref = view.findViewById(R.id.swipeRefreshLayout);
        // The same color three times gives a single-colored spinner.
        ref.setColorSchemeColors(
                getResources().getColor(R.color.colorBlack1),
                getResources().getColor(R.color.colorBlack1),
                getResources().getColor(R.color.colorBlack1));
        ref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe repeats the same getGenresList query, since there is no sort state.
                new GetGenres().execute();
            }
        });
        // Loads on every view creation. The spinner runs from onPreExecute to the end of
        // onPostExecute.
        new GetGenres().execute();

        return view;
    }

    /**
     * Each trigger builds a new task because an AsyncTask can execute only once.
     */
    private class GetGenres extends AsyncTask<Void, Void, ArrayList<MyGenres>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ref.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(ArrayList<MyGenres> genres) {
            super.onPostExecute(genres);
            // A fragment that has left its activity shows nothing.
            if (getActivity() == null) {
                return;
            }
            // The field and the adapter share the list, so a click position maps straight to the
            // genre shown there.
            genresArrayList = genres;
            genresAdapter = new GenresAdapter(getActivity(), genresArrayList);
            listViewGenres.setAdapter(genresAdapter);

            // The listener reads genresArrayList at click time, so it always uses the latest
            // loaded list.
            listViewGenres.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), GenreDetailsActivity.class);
                    intent.putExtra("type", StoreMusicActivity.type);
                    intent.putExtra("id_genre", genresArrayList.get(position).getId());
                    intent.putExtra("name_genre", genresArrayList.get(position).getName());
                    Log.d("GENRES_SEND", (genresArrayList.get(position).getId()) + " - " + (genresArrayList.get(position).getName()));
                    // onActivityResult matches 210 before forwarding the result.
                    startActivityForResult(intent, 210);
                }
            });
            // An empty list shows the warning and makes the grid INVISIBLE, keeping its space.
            // Otherwise the warning is GONE.
            if (genresArrayList.size() <= 0) {
                warning.setVisibility(View.VISIBLE);
                listViewGenres.setVisibility(View.INVISIBLE);
            } else {
                warning.setVisibility(View.GONE);
                listViewGenres.setVisibility(View.VISIBLE);
            }
            // Stops the spinner only after binding is done.
            ref.setRefreshing(false);
        }

        @Override
        protected ArrayList<MyGenres> doInBackground(Void... voids) {
            Context context = getActivity();
            // Returns null when the fragment has no activity, and onPostExecute then returns
            // early.
            return context == null ? null : mediaStoreHelper.getGenresList(context);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 211 with data for request 210 is handled. Anything else leaves the host
        // running.
        if (requestCode == 210 && resultCode == 211 && data != null) {
            // A missing type counts as 1, which maps to 151, and any other value maps to 161.
            // Finishing the host delivers that result to its caller.
            int type = data.getIntExtra("type", 1);
            Log.d("RESULT", "GENRES: " + type);
            if (type == 1) {
                getActivity().setResult(151, data);
            } else {
                getActivity().setResult(161, data);
            }
            getActivity().finish();
        }
    }

}
