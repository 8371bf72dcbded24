/*
 * Checks VideoItem's text formats: durations as m:ss, with an hours field from 3_600_000 ms on and
 * leftover milliseconds dropped (999 ms gives 0:00), and sizes in bytes below 1024, then in KB, MB
 * or GB with one decimal (1536 bytes gives 1.5 KB).
 */
package com.brisavan.tuneframe.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VideoItemTest {

    private static VideoItem item(long durationMs, long sizeBytes) {
        return new VideoItem(null, "clip.mp4", durationMs, sizeBytes, 0);
    }

    @Test
    public void formatsDurationAndSize() {
        assertEquals("0:00", item(999, 0).getFormattedDuration());
        assertEquals("1:05", item(65_000, 0).getFormattedDuration());
        assertEquals("59:59", item(3_599_000, 0).getFormattedDuration());
        assertEquals("1:00:00", item(3_600_000, 0).getFormattedDuration());
        assertEquals("1:02:05", item(3_725_000, 0).getFormattedDuration());

        assertEquals("1023 B", item(0, 1023).getFormattedSize());
        assertEquals("1.0 KB", item(0, 1024).getFormattedSize());
        assertEquals("1.5 KB", item(0, 1536).getFormattedSize());
        assertEquals("1.0 MB", item(0, 1024 * 1024).getFormattedSize());
        assertEquals("2.5 GB", item(0, 5L * 512 * 1024 * 1024).getFormattedSize());
    }
}
