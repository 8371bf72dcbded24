/*
 * Checks, under Robolectric, that the package's launch intent resolves to MainActivity and that
 * tapping each of its two cards starts the matching converter activity, which then can be built
 * from that intent.
 */
package com.brisavan.tuneframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherCardsOpenTheConverters() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.brisavan.tuneframe");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // The launch intent is passed in so the activity starts as the launcher would start it;
        // setup runs create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        main.findViewById(R.id.audioToVideoCard).performClick();
        // getNextStartedActivity removes the intent it returns, so the read after the second click
        // gets the second card's intent rather than this one again.
        Intent audioToVideo = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioToVideoActivity.class.getName(), audioToVideo.getComponent().getClassName());
        Activity converter = Robolectric.buildActivity(AudioToVideoActivity.class, audioToVideo).setup().get();
        // A non-null glBackground shows that the converter's layout was inflated from the intent
        // it was started with.
        assertNotNull(converter.findViewById(R.id.glBackground));

        main.findViewById(R.id.videoToAudioCard).performClick();
        Intent videoToAudio = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoToAudioActivity.class.getName(), videoToAudio.getComponent().getClassName());
        Robolectric.buildActivity(VideoToAudioActivity.class, videoToAudio).setup();
    }
}
