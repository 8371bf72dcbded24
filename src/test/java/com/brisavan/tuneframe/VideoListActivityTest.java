/*
 * Drives VideoListActivity against DeviceMediaProvider: each test inserts MediaStore video rows,
 * opens the list and checks what the rows show, along with rename, delete, playback and the
 * player's resume. setUp installs the provider before any activity is built, so saved rows get a
 * relative path ending in '/'. open builds the activity and waits in showRows until the adapter
 * holds the expected number of rows and they are laid out. row, text and choose then read or act
 * on those laid-out rows. In one test HeldMediaProvider takes the provider's place, to hold the
 * query back and check when the adapter receives its rows.
 */
package com.brisavan.tuneframe;

import static com.brisavan.tuneframe.TestSupport.displayName;
import static com.brisavan.tuneframe.TestSupport.enterName;
import static com.brisavan.tuneframe.TestSupport.insertMedia;
import static com.brisavan.tuneframe.TestSupport.latestDialog;
import static com.brisavan.tuneframe.TestSupport.press;
import static com.brisavan.tuneframe.TestSupport.showRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brisavan.tuneframe.host.DeviceMediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    private static final Uri VIDEOS = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
    /**
     * Rows saved under any other path, such as Movies/Other, are expected to stay out of the list.
     */
    private static final String SAVED_PATH = "Movies/TuneFrame/video";

    private VideoListActivity activity;
    private RecyclerView recycler;

    @Before
    public void setUp() {
        DeviceMediaProvider.install();
    }

    /**
     * Builds and fully sets up the activity, then blocks until the adapter reports exactly rows
     * items; a count that never arrives fails after idleUntil's 30 s limit.
     */
    private void open(Intent intent, int rows) throws InterruptedException {
        activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        recycler = activity.findViewById(R.id.videoRecyclerView);
        showRows(recycler, rows);
    }

    /**
     * Works only for laid-out positions: findViewHolderForAdapterPosition returns null for a row
     * off screen, and itemView then throws a NullPointerException.
     */
    private View row(int position) {
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void assertEmptyTextShown() {
        TextView empty = activity.findViewById(R.id.noVideosTextView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No generated videos found. Convert one first!", empty.getText().toString());
    }

    /** Long press on a row, then the option at the given index: 0 Rename, 1 Delete. */
    private void choose(int position, int option) {
        // The long press is expected to open a list dialog; performItemClick with a null view
        // passes the index as both position and id.
        row(position).performLongClick();
        latestDialog().getListView().performItemClick(null, option, option);
    }

    @Test
    public void listsSavedVideosNewestFirstAndScrollsToTheNewOne() throws Exception {
        // Dates added of 1000 to 1009 make first.mp4 the oldest of the ten saved rows, so
        // newest-first order puts it last, at position 9, and clip9.mp4 at 0.
        Uri oldest = insertMedia(VIDEOS, "first.mp4", SAVED_PATH, 5_000, 1024 * 1024, 1000);
        for (int i = 1; i < 10; i++) {
            insertMedia(VIDEOS, "clip" + i + ".mp4", SAVED_PATH, 5_000, 1024 * 1024, 1000 + i);
        }
        // This row is the newest of all but lies outside SAVED_PATH, so the expected count of 10
        // also shows that it was left out.
        insertMedia(VIDEOS, "elsewhere.mp4", "Movies/Other", 5_000, 1024, 5000);

        // The oldest row's uri given as the new video is expected to make the list scroll to that
        // row at position 9, the end.
        open(new Intent().putExtra(VideoListActivity.EXTRA_NEW_VIDEO_URI, oldest.toString()), 10);
        LinearLayoutManager layout = (LinearLayoutManager) recycler.getLayoutManager();
        assertEquals(9, layout.findLastVisibleItemPosition());
        assertEquals("first.mp4", text(row(9), R.id.videoTitle));
        // 5_000 ms is shown as 0:05 and 1024 * 1024 bytes as 1.0 MB.
        assertEquals("0:05", text(row(9), R.id.videoDuration));
        assertEquals("1.0 MB", text(row(9), R.id.videoSize));

        // Scrolling back and waiting again lays out row 0, which must happen before row(0) can
        // read it.
        recycler.scrollToPosition(0);
        showRows(recycler, 10);
        assertEquals("clip9.mp4", text(row(0), R.id.videoTitle));
    }

    /** The device's media provider, with each query waiting until the test lets it answer. */
    public static class HeldMediaProvider extends DeviceMediaProvider {
        /**
         * Count of one: every query waits for the test's single countDown, and after that all
         * queries pass straight through.
         */
        static final CountDownLatch answer = new CountDownLatch(1);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            try {
                answer.await();
            } catch (InterruptedException e) {
                // query cannot throw InterruptedException, so an interrupt is rethrown as an
                // unchecked exception.
                throw new IllegalStateException(e);
            }
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @Test
    public void theQueryChangesNoRowsBehindTheAdaptersBack() throws Exception {
        insertMedia(VIDEOS, "clip.mp4", SAVED_PATH, 5_000, 1024, 1000);
        // Registered after insertMedia, so the row goes in without waiting and only the activity's
        // query is held.
        Robolectric.setupContentProvider(HeldMediaProvider.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(VideoListActivity.class, new Intent()).setup().get();
        recycler = activity.findViewById(R.id.videoRecyclerView);

        HeldMediaProvider.answer.countDown();
        // The query thread is done once it has posted its UI step, which has not run yet.
        for (int wait = 0; wait < 6000 && shadowOf(Looper.getMainLooper()).isIdle(); wait++) {
            Thread.sleep(5);
        }
        // The query has answered, but the adapter still holds 0 rows, so the rows may only reach
        // it through the posted main-thread step.
        assertEquals(0, recycler.getAdapter().getItemCount());
        showRows(recycler, 1);
    }

    @Test
    public void withNoVideosShowsTheEmptyText() throws Exception {
        // The only row lies outside SAVED_PATH, so the list is empty.
        insertMedia(VIDEOS, "elsewhere.mp4", "Movies/Other", 5_000, 1024, 1000);
        open(new Intent(), 0);
        assertEmptyTextShown();
    }

    @Test
    public void renameFollowsTheNameRules() throws Exception {
        Uri video = insertMedia(VIDEOS, "clip.mp4", SAVED_PATH, 5_000, 1024, 1000);
        open(new Intent(), 1);

        // Blank input, an unknown extension and a trailing dot are each refused and the name stays
        // clip.mp4; the toast left after the loop is the one for "clip.".
        for (String refused : new String[]{"   ", "clip.v2", "clip."}) {
            choose(0, 0);
            enterName(refused);
            assertEquals("clip.mp4", displayName(video));
        }
        assertEquals("Invalid video extension. Please use .mp4 or similar.", ShadowToast.getTextOfLatestToast());

        choose(0, 0);
        // Blank input is tried again on its own, because later toasts in the loop replaced the one
        // it gave.
        enterName("   ");
        assertEquals("New name cannot be empty.", ShadowToast.getTextOfLatestToast());

        choose(0, 0);
        // The surrounding spaces are dropped, and a name typed without an extension is stored as
        // holiday.mp4.
        enterName(" holiday ");
        assertEquals("holiday.mp4", displayName(video));

        choose(0, 0);
        // Another video extension in mixed case is accepted exactly as typed.
        enterName("Clip.MOV");
        assertEquals("Clip.MOV", displayName(video));
        showRows(recycler, 1);
        assertEquals("Clip.MOV", text(row(0), R.id.videoTitle));
    }

    @Test
    public void deleteAsksFirstAndRemovesTheVideo() throws Exception {
        Uri video = insertMedia(VIDEOS, "clip.mp4", SAVED_PATH, 5_000, 1024, 1000);
        open(new Intent(), 1);

        // Option 1 is Delete; the negative button cancels it, so the row stays both in MediaStore
        // and in the adapter.
        choose(0, 1);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(displayName(video));
        assertEquals(1, recycler.getAdapter().getItemCount());

        choose(0, 1);
        // Confirming removes the MediaStore row, which makes displayName give null, and the
        // adapter row, and the empty text comes back.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(displayName(video));
        assertEquals(0, recycler.getAdapter().getItemCount());
        assertEmptyTextShown();
    }

    @Test
    public void tapPlaysTheVideo() throws Exception {
        Uri video = insertMedia(VIDEOS, "clip.mp4", SAVED_PATH, 5_000, 1024, 1000);
        open(new Intent(), 1);

        row(0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.toString(), play.getStringExtra(VideoPlayerActivity.EXTRA_VIDEO_URI));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        assertEquals(video.toString(), shadowOf((android.widget.VideoView) player.findViewById(R.id.videoView)).getVideoURIString());

        // Started without the uri extra, the player shows a toast and finishes.
        VideoPlayerActivity empty = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        assertEquals("No video selected to play.", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void playerResumesWhereTheUserLeftIt() {
        Intent play = new Intent().putExtra(VideoPlayerActivity.EXTRA_VIDEO_URI, "content://media/external/video/media/1");
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup();
        VideoView videoView = controller.get().findViewById(R.id.videoView);
        // The shadowed VideoView plays no media, so its duration is set by hand to let
        // seekTo(7_000) land.
        shadowOf(videoView).setDuration(10_000);
        videoView.start();
        videoView.seekTo(7_000);

        controller.pause().stop();
        // A stopped player opens the video again from its start.
        videoView.seekTo(0);
        controller.restart().resume();

        assertEquals(7_000, videoView.getCurrentPosition());
        assertTrue(videoView.isPlaying());
    }
}
