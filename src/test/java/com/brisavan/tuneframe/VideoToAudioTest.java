/*
 * Runs VideoToAudioActivity end to end: a test video copied from the resources is picked through a
 * shadowed picker result and converted, and the saved audio is then checked in MediaStore and on
 * disk. setUp installs DeviceMediaProvider before building the activity. pick clicks the select
 * button, answers the recorded request with the given result code and uri, and idles the main
 * looper so the activity handles the result. The conversion test follows the recorded intents from
 * the converter to ConversionProgressActivity and then to GeneratedAudioListActivity, building
 * each activity from its intent.
 */
package com.brisavan.tuneframe;

import static com.brisavan.tuneframe.TestSupport.idleUntil;
import static com.brisavan.tuneframe.TestSupport.mediaFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brisavan.tuneframe.host.DeviceMediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class VideoToAudioTest {
    private VideoToAudioActivity activity;
    private ShadowActivity shadow;
    private Button convertButton;

    @Before
    public void setUp() {
        DeviceMediaProvider.install();
        activity = Robolectric.buildActivity(VideoToAudioActivity.class).setup().get();
        shadow = shadowOf(activity);
        convertButton = activity.findViewById(R.id.convertButton);
    }

    private void pick(int resultCode, Uri video) throws InterruptedException {
        activity.findViewById(R.id.selectVideoButton).performClick();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // The picker request must ask for any video type.
        assertEquals("video/*", request.intent.getType());
        // The same request is also recorded as a plain started activity; removing it here keeps it
        // from being read later as the progress or list intent.
        shadow.getNextStartedActivity();
        // A null data intent stands for a picker that returns nothing, as on cancel.
        shadow.receiveResult(request.intent, resultCode, video == null ? null : new Intent().setData(video));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void convertSavesTheAudioTrackAndOpensTheAudioList() throws Exception {
        // The picked file is a copy of clip.mp4 named holiday.mp4, so the saved name is expected
        // to start with holiday_.
        pick(Activity.RESULT_OK, mediaFile("clip.mp4", "holiday.mp4"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoPreview).getVisibility());
        assertTrue(convertButton.isEnabled());

        convertButton.performClick();
        Intent progressIntent = shadow.getNextStartedActivity();
        assertEquals(ConversionProgressActivity.class.getName(), progressIntent.getComponent().getClassName());
        ConversionProgressActivity progress =
                Robolectric.buildActivity(ConversionProgressActivity.class, progressIntent).setup().get();
        // Idling lets the conversion start, and the convert button stays disabled while it runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(convertButton.isEnabled());

        // The conversion runs off the main thread, so the test polls until the converter starts
        // its next activity, the audio list.
        idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent listIntent = shadow.getNextStartedActivity();
        assertEquals(GeneratedAudioListActivity.class.getName(), listIntent.getComponent().getClassName());
        Uri saved = Uri.parse(listIntent.getStringExtra("convertedAudioUri"));

        // The progress screen showed the final update and closed.
        assertEquals("Audio Generated!",
                ((TextView) progress.findViewById(R.id.conversionProgressText)).getText().toString());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.conversionProgressBar)).getProgress());
        assertTrue(progress.isFinishing());

        ContentResolver resolver = activity.getContentResolver();
        try (Cursor cursor = resolver.query(saved, new String[]{MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // Expected name: the source's base name, then 8 and 6 digits each after an underscore,
            // then .m4a; the relative path carries the trailing '/' that DeviceMediaProvider adds.
            assertTrue(cursor.getString(0).matches("holiday_\\d{8}_\\d{6}\\.m4a"));
            assertEquals("Music/TuneFrame/audio/", cursor.getString(1));
        }
        // The copy is a real MP4 audio file; the temporary one is gone.
        try (InputStream in = resolver.openInputStream(saved)) {
            byte[] head = new byte[8];
            assertEquals(8, in.read(head));
            // Bytes 4 to 7 of an MP4 file hold the ftyp box type, so finding them shows the copy
            // is an MP4 container.
            assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
        }
        File tempDir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "TuneFrame/audio");
        // The temporary file under the app's external Music files folder has been deleted once it
        // was copied into MediaStore.
        assertEquals(0, tempDir.list().length);
        idleUntil(() -> convertButton.isEnabled());

        // The list opened by the converter shows the new file.
        GeneratedAudioListActivity list =
                Robolectric.buildActivity(GeneratedAudioListActivity.class, listIntent).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recyclerViewAudioList);
        idleUntil(() -> recycler.getAdapter().getItemCount() == 1);
        // A fixed 320 x 480 layout creates the row views, so getChildAt(0) is not null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 320, 480);
        TextView row = recycler.getChildAt(0).findViewById(R.id.textViewAudioName);
        assertTrue(row.getText().toString().startsWith("holiday_"));
    }

    @Test
    public void cancelledPickClearsTheSelection() throws Exception {
        pick(Activity.RESULT_OK, mediaFile("clip.mp4", "holiday.mp4"));
        assertTrue(convertButton.isEnabled());

        pick(Activity.RESULT_CANCELED, null);
        // A cancelled pick clears the earlier selection: the button is disabled and the preview is
        // hidden.
        assertFalse(convertButton.isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.videoPreview).getVisibility());
    }
}
