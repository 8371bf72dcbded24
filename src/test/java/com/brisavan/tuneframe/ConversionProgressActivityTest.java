/*
 * Sends two progress broadcasts to a live ConversionProgressActivity. The first must update the
 * text and bar and keep the screen open, and the last must apply its values and then finish it.
 */
package com.brisavan.tuneframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversionProgressActivityTest {

    /**
     * sendBroadcastSync delivers to the receiver on this thread before it returns, so the
     * assertions can follow directly.
     */
    private static void send(ConversionProgressActivity activity, String message, int progress, boolean complete) {
        Intent update = new Intent(VideoToAudioActivity.ACTION_UPDATE_PROGRESS)
                .putExtra(VideoToAudioActivity.EXTRA_MESSAGE, message)
                .putExtra(VideoToAudioActivity.EXTRA_PROGRESS, progress)
                .putExtra(VideoToAudioActivity.EXTRA_COMPLETE, complete);
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(update);
    }

    @Test
    public void showsUpdatesAndClosesOnTheFinalOne() {
        ConversionProgressActivity activity =
                Robolectric.buildActivity(ConversionProgressActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.conversionProgressText);
        ProgressBar bar = activity.findViewById(R.id.conversionProgressBar);

        send(activity, "Generating...", 40, false);
        assertEquals("Generating...", text.getText().toString());
        assertEquals(40, bar.getProgress());
        assertFalse(activity.isFinishing());

        // Complete is true here, so the receiver calls finish after updating the views.
        send(activity, "Video Generated!", 100, true);
        assertEquals("Video Generated!", text.getText().toString());
        assertEquals(100, bar.getProgress());
        assertTrue(activity.isFinishing());
    }
}
