/*
 * Robolectric tests that drive AudioToVideoActivity through its pickers, its audio preview and the
 * start of a conversion, checking the button states and messages it leaves behind. Each test
 * installs DeviceMediaProvider before building the activity and creates the sample audio with
 * mediaFile. pick and convert play the parts of the system picker and the progress screen.
 */
package com.brisavan.tuneframe;

import static com.brisavan.tuneframe.TestSupport.idleUntil;
import static com.brisavan.tuneframe.TestSupport.mediaFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brisavan.tuneframe.host.DeviceMediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioToVideoTest {
    private AudioToVideoActivity activity;
    private ShadowActivity shadow;
    private Button convertButton;
    private Button playButton;
    private Uri audio;

    @Before
    public void setUp() throws Exception {
        DeviceMediaProvider.install();
        activity = Robolectric.buildActivity(AudioToVideoActivity.class).setup().get();
        shadow = shadowOf(activity);
        convertButton = activity.findViewById(R.id.convertButton);
        playButton = activity.findViewById(R.id.playAudioButton);
        audio = mediaFile("tone.m4a", "song.m4a");
    }

    /**
     * Clicks a picker button, checks the MIME type of the for-result request and answers it with
     * RESULT_OK and the given URI. Idling the main looper lets the activity's result handling and
     * any posted work finish before the assertions.
     */
    private void pick(int buttonId, String type, Uri picked) {
        activity.findViewById(buttonId).performClick();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(type, request.intent.getType());
        // The same launch is also queued as a started activity; taking it here means convert()
        // gets the progress screen, not a picker.
        shadow.getNextStartedActivity();
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts a conversion, checks that it opened the progress screen, and builds that screen from
     * the same intent so its receiver gets the converter's broadcasts.
     */
    private ConversionProgressActivity convert() {
        convertButton.performClick();
        Intent progressIntent = shadow.getNextStartedActivity();
        assertEquals(ConversionProgressActivity.class.getName(), progressIntent.getComponent().getClassName());
        return Robolectric.buildActivity(ConversionProgressActivity.class, progressIntent).setup().get();
    }

    @Test
    public void picksAudioAndImageAndPlaysThePreview() throws Exception {
        pick(R.id.selectAudioButton, "audio/*", audio);
        TextView name = activity.findViewById(R.id.audioFileNameTextView);
        assertEquals("song.m4a", name.getText().toString());
        assertEquals(View.VISIBLE, playButton.getVisibility());
        // Audio alone is not enough; the convert button also waits for a background image.
        assertFalse(convertButton.isEnabled());

        // Registers 1000 ms media info for this source so ShadowMediaPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, audio),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        playButton.performClick();
        // Playback starts asynchronously, so the test waits for the label to flip; the second
        // click pauses at once.
        idleUntil(() -> playButton.getText().toString().equals("Pause Audio"));
        playButton.performClick();
        assertEquals("Play Audio", playButton.getText().toString());

        pick(R.id.selectBackgroundButton, "image/*", mediaFile("picture.png", "cover.png"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backgroundPreview).getVisibility());
        assertTrue(convertButton.isEnabled());
    }

    @Test
    public void exportErrorIsReportedAndUnlocksTheControls() throws Exception {
        pick(R.id.selectAudioButton, "audio/*", audio);
        pick(R.id.selectBackgroundButton, "image/*", mediaFile("picture.png", "cover.png"));
        // A 1000 ms duration lets the run get past the duration check, so it reaches the export
        // step.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, audio),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");

        ConversionProgressActivity progress = convert();
        // The progress screen finishes on the final update, and its text then shows the failure
        // message.
        idleUntil(progress::isFinishing);
        assertEquals("Video Generation Failed!",
                ((TextView) progress.findViewById(R.id.conversionProgressText)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(convertButton.isEnabled());
        assertTrue(activity.findViewById(R.id.selectAudioButton).isEnabled());
        File tempDir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "TuneFrame/video");
        // An empty temp folder shows that no partial output was left after the failure.
        assertEquals(0, tempDir.list().length);
    }

    @Test
    public void unknownAudioLengthStopsTheRun() throws Exception {
        pick(R.id.selectAudioButton, "audio/*", audio);
        pick(R.id.selectBackgroundButton, "image/*", mediaFile("picture.png", "cover.png"));

        // No duration metadata is registered here, so the length check fails even though the
        // progress screen was already started.
        convert();
        assertEquals("Could not determine audio duration. Please select a valid audio file.",
                ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(convertButton.isEnabled());
        assertEquals("Convert to Video", convertButton.getText().toString());
    }
}
