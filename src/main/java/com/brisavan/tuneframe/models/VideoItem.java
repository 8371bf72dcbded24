package com.brisavan.tuneframe.models;

import android.net.Uri;

import java.util.Locale;

/**
 * One generated video as read from MediaStore: duration in milliseconds, size in bytes and the
 * date added in seconds since the epoch.
 */
public class VideoItem {
    private final Uri uri;
    private String name;
    private final long duration;
    private final long size;
    private final long dateAdded;

    public VideoItem(Uri uri, String name, long duration, long size, long dateAdded) {
        this.uri = uri;
        this.name = name;
        this.duration = duration;
        this.size = size;
        this.dateAdded = dateAdded;
    }

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * m:ss below one hour, h:mm:ss from one hour on. 65000 ms gives "1:05", 3725000 ms "1:02:05".
     */
    public String getFormattedDuration() {
        long totalSeconds = duration / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Bytes below 1 KB, then KB, MB and GB with one decimal, in steps of 1024.
     */
    public String getFormattedSize() {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
