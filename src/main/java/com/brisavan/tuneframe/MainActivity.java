/*
 * Sets the launcher layout and makes each of its two cards start one converter activity with an
 * explicit intent; this activity is not finished, so it stays beneath the converter.
 */
package com.brisavan.tuneframe;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher screen: one card opens the audio-to-video converter, the other the video-to-audio
 * converter.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.audioToVideoCard).setOnClickListener(
                v -> startActivity(new Intent(this, AudioToVideoActivity.class)));
        findViewById(R.id.videoToAudioCard).setOnClickListener(
                v -> startActivity(new Intent(this, VideoToAudioActivity.class)));
    }
}
