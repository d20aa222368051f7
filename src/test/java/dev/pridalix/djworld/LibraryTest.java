package dev.pridalix.djworld;

import static dev.pridalix.djworld.Ui.idle;
import static dev.pridalix.djworld.Ui.names;
import static dev.pridalix.djworld.Ui.open;
import static dev.pridalix.djworld.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;

import dev.pridalix.djworld.activities.AlbumDetailsActivity;
import dev.pridalix.djworld.activities.ArtistDetailsActivity;
import dev.pridalix.djworld.activities.GenreDetailsActivity;
import dev.pridalix.djworld.activities.StoreMusicActivity;
import dev.pridalix.djworld.stubs.MediaProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Before
    public void setUp() throws Exception {
        // Reinstalls the seeded provider and clears the app's statics, so queue counts and list
        // contents never carry over from an earlier test.
        Ui.start();
    }

    private StoreMusicActivity library(int type) {
        return open(StoreMusicActivity.class, new Intent().putExtra("type", type));
    }

    /** The Z-A reloads that the tracks, albums and artists tabs start, held before they run. */
    private List<Runnable> heldReloads(Activity library) {
        List<Runnable> reloads = new ArrayList<>();
        // From here on, AsyncTasks are only appended to the list, so no reload started by the
        // broadcast has run when this method returns.
        ShadowPausedAsyncTask.overrideExecutor(reloads::add);
        library.sendBroadcast(new Intent("dev.pridalix.djworld.ACTION_UPDATE_TRACKS_SORT_ZA"));
        // Delivers the broadcast on the main looper, which is when the tabs start their reloads.
        idle();
        // Puts back the inline executor that Ui.start set, so later reloads in the same test run
        // at once; without this, every later list refresh would sit unrun in a list nobody holds.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        return reloads;
    }

    @Test
    public void libraryOpensWithFourTitledTabsListingTheMediaDatabase() {
        StoreMusicActivity library = library(1);
        ViewPager pager = library.findViewById(R.id.viewPager);
        // Tab 3 is the fourth page, so the titles are indexed from 0.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Genres", pager.getAdapter().getPageTitle(3));
        // Each tab opens sorted A to Z by its name.
        assertEquals(Arrays.asList("Atlas", "Dust and Gold", "Midnight Drive", "Neon Rain", "Quiet Morning", "Streetlights"),
                names(library, R.id.listTracks));
        assertEquals(Arrays.asList("Bay Sessions", "City Lights", "Open Road", "Still Water"), names(library, R.id.gridView_album));
        assertEquals(Arrays.asList("Elsa Moreau", "Nova Lane", "The Wanderers"), names(library, R.id.listArtist));
        assertEquals(Arrays.asList("Electronic", "Jazz", "Rock"), names(library, R.id.gridView_genre));

        // A second library is left while its reload runs; the first still shows its own.
        ActivityController<StoreMusicActivity> leaving = Robolectric.buildActivity(StoreMusicActivity.class).setup();
        // The broadcast reaches every registered library, so the held list also holds the first
        // library's reloads, not only the leaving one's.
        List<Runnable> reloads = heldReloads(leaving.get());
        leaving.destroy();
        // The leaving library's reloads finish after its destroy, and must not disturb the library
        // that is still open.
        reloads.forEach(Runnable::run);
        idle();
        // Streetlights is the last title A to Z, so seeing it first shows the first library took
        // its own Z-A reload.
        assertEquals("Streetlights", names(library, R.id.listTracks).get(0));
    }

    @Test
    public void emptyLibraryShowsTheWarningUntilARefreshFindsSongs() {
        Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
        StoreMusicActivity library = library(1);
        View list = library.findViewById(R.id.listTracks);
        // Found through the list's parent, so this is the warning beside the tracks list, not one
        // from another tab.
        View warning = ((View) list.getParent()).findViewById(R.id.warningNotFound);
        assertEquals(View.VISIBLE, warning.getVisibility());
        // While empty, the list is INVISIBLE and keeps its space; after the refresh the warning
        // becomes GONE instead.
        assertEquals(View.INVISIBLE, list.getVisibility());

        ContentValues song = new ContentValues();
        song.put("title", "First Light");
        song.put("_data", "/sdcard/Music/first_light.mp3");
        song.put("duration", 1000);
        // insertPlayable reads "duration" as an integer for the MediaPlayer shadow, so the song
        // must carry one.
        MediaProviderStandIn.insertPlayable(song);
        // The library shows the new row only after this broadcast makes it refresh.
        library.sendBroadcast(new Intent("dev.pridalix.djworld.ACTION_UPDATE_TRACKS"));
        idle();
        assertEquals(View.GONE, warning.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("First Light"), names(library, R.id.listTracks));
    }

    @Test
    public void everySortMenuItemReordersTheTabsThatListenForIt() {
        StoreMusicActivity library = library(1);
        Menu menu = shadowOf(library).getOptionsMenu();
        // Ten sort items, one per row of firsts below.
        assertEquals(10, menu.size());
        // The first track, album and artist after each item; a tab that doesn't listen keeps its order.
        String[][] firsts = {
                {"Atlas", "Bay Sessions", "Elsa Moreau"},
                {"Streetlights", "Still Water", "The Wanderers"},
                {"Dust and Gold", "Bay Sessions", "The Wanderers"},
                {"Neon Rain", "Bay Sessions", "The Wanderers"},
                {"Quiet Morning", "Still Water", "The Wanderers"},
                {"Dust and Gold", "Still Water", "The Wanderers"},
                {"Streetlights", "Still Water", "The Wanderers"},
                {"Midnight Drive", "Still Water", "The Wanderers"},
                {"Midnight Drive", "City Lights", "Nova Lane"},
                {"Midnight Drive", "City Lights", "The Wanderers"}};
        for (int i = 1; i <= firsts.length; i++) {
            // i runs from 1 to 10, so item goes 1 to 9 and then 0. Item 0 expects Atlas, Bay
            // Sessions, Elsa Moreau, the opening order, so it is picked last, where it must undo
            // the order item 9 left.
            int item = i % firsts.length;
            library.onOptionsItemSelected(menu.getItem(item));
            // Lets the reloads the item started post their lists before the first rows are read.
            idle();
            String[] shown = {names(library, R.id.listTracks).get(0), names(library, R.id.gridView_album).get(0),
                    names(library, R.id.listArtist).get(0)};
            // The item's title is the failure message, so a failing assertion names the menu item.
            assertEquals(menu.getItem(item).getTitle().toString(), Arrays.asList(firsts[item]), Arrays.asList(shown));
        }
    }

    @Test
    public void aPickedTrackIsQueuedOnceAndReturnedByType() {
        StoreMusicActivity library = library(1);
        tap(library, R.id.listTracks, "Atlas");
        // Type 1 answers with 151, and the result carries the track's artist and path.
        assertEquals(151, shadowOf(library).getResultCode());
        Intent result = shadowOf(library).getResultIntent();
        assertEquals("The Wanderers", result.getStringExtra("artist"));
        assertEquals("/sdcard/Music/song_4.mp3", result.getStringExtra("path"));
        assertTrue(library.isFinishing());

        StoreMusicActivity again = library(2);
        tap(again, R.id.listTracks, "Atlas");
        assertEquals(161, shadowOf(again).getResultCode());
        // Atlas was picked twice, by type 1 and then by type 2, yet the queue holds a single row.
        assertEquals(1, StoreMusicActivity.dbHelper.queryTracksAll().getCount());
    }

    @Test
    public void anAlbumsArtistsOrGenresPickIsQueuedOnceAndRelayed() {
        // Quiet Morning is queued first, so the Jazz case below picks a track that is already
        // queued.
        tap(library(1), R.id.listTracks, "Quiet Morning");
        // Each case holds the list, the name tapped, the details activity expected, its result
        // code and the tracks it must list.
        Object[][] cases = {
                {R.id.gridView_album, "City Lights", AlbumDetailsActivity.class, 191, Arrays.asList("Midnight Drive", "Neon Rain", "Streetlights")},
                {R.id.listArtist, "The Wanderers", ArtistDetailsActivity.class, 201, Arrays.asList("Atlas", "Dust and Gold")},
                {R.id.gridView_genre, "Jazz", GenreDetailsActivity.class, 211, Arrays.asList("Quiet Morning")}};
        for (Object[] c : cases) {
            StoreMusicActivity library = library(2);
            // The tap lands while a reload's list is loaded but not yet shown.
            heldReloads(library).forEach(Runnable::run);
            tap(library, (int) c[0], (String) c[1]);
            // Robolectric records the started activity but does not run it, so the test opens it
            // with the same Intent.
            ShadowActivity.IntentForResult started = shadowOf(library).getNextStartedActivityForResult();
            Activity details = open(((Class<?>) c[2]).asSubclass(Activity.class), started.intent);
            assertEquals(c[1], details.getTitle());
            List<?> tracks = (List<?>) c[4];
            assertEquals(tracks, names(details, R.id.listDetails));

            tap(details, R.id.listDetails, (String) tracks.get(0));
            assertEquals(c[3], shadowOf(details).getResultCode());
            // Returns the details' result to the library as the system would; the library then
            // answers its own caller with 161, the chosen title in "tracks".
            shadowOf(library).receiveResult(started.intent, (int) c[3], shadowOf(details).getResultIntent());
            assertEquals(161, shadowOf(library).getResultCode());
            assertEquals(tracks.get(0), shadowOf(library).getResultIntent().getStringExtra("tracks"));
            assertTrue(library.isFinishing());
        }
        // Three rows: Quiet Morning, Midnight Drive from City Lights, and Atlas from The
        // Wanderers. Jazz's Quiet Morning was already queued and is not added again.
        assertEquals(3, StoreMusicActivity.dbHelper.queryTracksAll().getCount());
    }
}
