/*
 * Robolectric tests for GeneratedAudioListActivity against DeviceMediaProvider. Rows are inserted
 * with insertMedia, and the screen is opened with the converted URI extra. The tests then act on
 * the rows through the options icon and the dialogs, checking both the visible names and the names
 * stored in MediaStore.
 */
package com.brisavan.tuneframe;

import static com.brisavan.tuneframe.TestSupport.displayName;
import static com.brisavan.tuneframe.TestSupport.enterName;
import static com.brisavan.tuneframe.TestSupport.insertMedia;
import static com.brisavan.tuneframe.TestSupport.press;
import static com.brisavan.tuneframe.TestSupport.showRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brisavan.tuneframe.host.DeviceMediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GeneratedAudioListActivityTest {
    private static final Uri AUDIO = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
    /**
     * Matches the folder the activity queries, so rows saved here are listed.
     */
    private static final String SAVED_PATH = "Music/TuneFrame/audio";

    private GeneratedAudioListActivity activity;
    private RecyclerView recycler;

    @Before
    public void setUp() {
        DeviceMediaProvider.install();
    }

    private void open(Uri converted, int rows) throws InterruptedException {
        // The extra key is spelled out as the literal that EXTRA_CONVERTED_AUDIO_URI holds.
        Intent intent = new Intent().putExtra("convertedAudioUri", converted.toString());
        activity = Robolectric.buildActivity(GeneratedAudioListActivity.class, intent).setup().get();
        recycler = activity.findViewById(R.id.recyclerViewAudioList);
        showRows(recycler, rows);
    }

    private String name(int position) {
        View row = recycler.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.textViewAudioName)).getText().toString();
    }

    private void choose(int position, int menuItemId) {
        recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageViewOptions).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the listener the activity set in showOptions, as a menu tap would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItemId));
    }

    @Test
    public void listsSavedAudioNewestFirstAndScrollsToTheConvertedOne() throws Exception {
        // converted is the oldest of the twelve TuneFrame rows, so newest-first puts it last, at
        // position 11.
        Uri converted = insertMedia(AUDIO, "first.m4a", SAVED_PATH, 1000, 1024, 1000);
        for (int i = 1; i < 12; i++) {
            insertMedia(AUDIO, "take" + i + ".m4a", SAVED_PATH, 1000, 1024, 1000 + i);
        }
        // Outside the TuneFrame folder and the newest of all, yet it must not appear: the list
        // still has 12 rows.
        insertMedia(AUDIO, "elsewhere.m4a", "Music/Other", 1000, 1024, 5000);

        open(converted, 12);
        // Without the scroll the first rows would be the visible ones; a last visible position of
        // 11 shows the list jumped to the converted file.
        assertEquals(11, ((LinearLayoutManager) recycler.getLayoutManager()).findLastVisibleItemPosition());
        assertEquals("first.m4a", name(11));
        recycler.scrollToPosition(0);
        showRows(recycler, 12);
        // take11 carries the largest last value among the listed rows, so it comes first.
        assertEquals("take11.m4a", name(0));
    }

    @Test
    public void optionsRenameAndDelete() throws Exception {
        Uri audio = insertMedia(AUDIO, "take.m4a", SAVED_PATH, 1000, 1024, 1000);
        open(audio, 1);

        choose(0, R.id.action_rename);
        // Spaces alone trim to an empty name, which is refused and leaves MediaStore unchanged.
        enterName("  ");
        assertEquals("New name cannot be empty.", ShadowToast.getTextOfLatestToast());
        assertEquals("take.m4a", displayName(audio));

        choose(0, R.id.action_rename);
        // Trimmed to podcast and given .m4a because it has no dot.
        enterName(" podcast ");
        assertEquals("podcast.m4a", displayName(audio));
        showRows(recycler, 1);
        assertEquals("podcast.m4a", name(0));

        choose(0, R.id.action_delete);
        // Cancelling the confirmation leaves the file in place.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("podcast.m4a", displayName(audio));

        choose(0, R.id.action_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        // The confirmed deletion removes the MediaStore row, and since it was the only one, the
        // screen switches to the empty text.
        assertNull(displayName(audio));
        TextView empty = activity.findViewById(R.id.emptyTextView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No generated audio found. Convert one first!", empty.getText().toString());
    }
}
