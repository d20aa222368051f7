/*
 * Sets the shared type and dbHelper statics, then shows four tab fragments in a ViewPager, with
 * titles from tab_titles. The options menu is built from sort_titles, with each item's id set to
 * its index. Selecting an item broadcasts SORT_ACTIONS at that index for the tabs to act on.
 * dbHelper is the launcher's helper when one exists, otherwise a new one opened on the same
 * database file, so the details screens can use it either way.
 */
package dev.pridalix.djworld.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import dev.pridalix.djworld.R;
import dev.pridalix.djworld.fragments.AlbumsFragment;
import dev.pridalix.djworld.fragments.ArtistsFragment;
import dev.pridalix.djworld.fragments.GenresFragment;
import dev.pridalix.djworld.fragments.TracksFragment;
import dev.pridalix.djworld.utils.DBHelper;

/**
 * The library: four tabs, and a sort menu whose items broadcast the actions the tabs listen for.
 */
public class StoreMusicActivity extends FragmentActivity {

    /**
     * The type extra of the Intent that opened this screen, 1 when absent; each onCreate
     * overwrites it.
     */
    public static int type = 1;
    public static DBHelper dbHelper;

    // One action per item of the sort_titles array, in the same order.
    private static final String[] SORT_ACTIONS = {
            "dev.pridalix.djworld.ACTION_UPDATE_TRACKS",
            "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ZA",
            "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_YEAR",
            "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_DURATION",
            "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ARTIST",
            "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ALBUM",
            "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_DATE_ADD",
            "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_FILE",
            "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_NUMBER_SONG",
            "dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_NUMBER_ALBUM"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 1);
        // Without the launcher's helper, a new one opens the same database and creates the table
        // if needed.
        dbHelper = DjSoundActivity.dbHelper;
        if (dbHelper == null) {
            dbHelper = new DBHelper();
            dbHelper.doCreateDB(getApplicationContext());
            dbHelper.doCreateTableTracks();
        }

        setContentView(R.layout.activity_store_music);
        // getItem returns these same four instances for the life of this activity.
        final Fragment[] tabs = {new TracksFragment(), new AlbumsFragment(), new ArtistsFragment(), new GenresFragment()};
        final String[] titles = getResources().getStringArray(R.array.tab_titles);
        ViewPager viewPager = findViewById(R.id.viewPager);
        // All four tabs stay loaded, so each one hears the sort broadcasts.
        viewPager.setOffscreenPageLimit(tabs.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // tab_titles must hold at least four entries, one per tab in this order.
                return titles[position];
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String[] titles = getResources().getStringArray(R.array.sort_titles);
        for (int i = 0; i < titles.length; i++) {
            // Item id and order are both i, and onOptionsItemSelected uses the id as the
            // SORT_ACTIONS index, so sort_titles must not hold more than ten entries.
            menu.add(Menu.NONE, i, i, titles[i]);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is handled here; for example, item 1 broadcasts the Z to A action.
        sendBroadcast(new Intent(SORT_ACTIONS[item.getItemId()]));
        return true;
    }
}
