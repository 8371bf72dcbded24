/*
 * Registers one receiver in onCreate and removes it in onDestroy, so updates reach the views only
 * while the activity exists. The finish called from onReceive leads to onDestroy, which
 * unregisters the receiver.
 */
package com.brisavan.tuneframe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Shows the UPDATE_PROGRESS local broadcasts of both converters while it lives. An update with
 * EXTRA_COMPLETE true is the last one and closes this screen.
 */
public class ConversionProgressActivity extends AppCompatActivity {

    private ProgressBar conversionProgressBar;
    private TextView conversionProgressText;

    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra(VideoToAudioActivity.EXTRA_MESSAGE);
            // A missing message keeps the previous text, while a missing progress extra resets the
            // bar to 0.
            if (message != null) {
                conversionProgressText.setText(message);
            }
            conversionProgressBar.setProgress(intent.getIntExtra(VideoToAudioActivity.EXTRA_PROGRESS, 0));
            if (intent.getBooleanExtra(VideoToAudioActivity.EXTRA_COMPLETE, false)) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversion_progress);

        conversionProgressBar = findViewById(R.id.conversionProgressBar);
        conversionProgressText = findViewById(R.id.conversionProgressText);

        // Registered only after both views are found, so onReceive never touches a null field.
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver,
                new IntentFilter(VideoToAudioActivity.ACTION_UPDATE_PROGRESS));
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super means the manager keeps no receiver of this destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        super.onDestroy();
    }
}
