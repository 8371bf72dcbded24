package com.brisavan.tuneframe;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays one video whose URI arrives as a string in EXTRA_VIDEO_URI, using VideoView with a
 * MediaController. It finishes at once when no URI is given.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    private static final String TAG = "VideoPlayerActivity";
    public static final String EXTRA_VIDEO_URI = "video_uri";

    private VideoView videoView;
    private Uri videoUri;
    private MediaController mediaController;

    /**
     * Milliseconds. onPause sets it only while a video is playing; it is kept through onStop so
     * that playback resumes there when the screen returns.
     */
    private int currentPosition = 0; // To store the current playback position

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_player);

        videoView = findViewById(R.id.videoView);

        // Get the video URI from the Intent
        if (getIntent() != null && getIntent().hasExtra(EXTRA_VIDEO_URI)) {
            String uriString = getIntent().getStringExtra(EXTRA_VIDEO_URI);
            if (uriString != null) {
                videoUri = Uri.parse(uriString);
                Log.d(TAG, "Received video URI: " + videoUri.toString());
            }
        }

        // Listeners and the controller exist only when a URI was received. Otherwise the activity
        // finishes and videoView has no source.
        if (videoUri != null) {
            // Initialize MediaController
            mediaController = new MediaController(this);

            // Set the anchor view immediately (can still be done here, as the videoView itself exists)
            mediaController.setAnchorView(videoView);

            // Set VideoURI and MediaController immediately
            videoView.setVideoURI(videoUri);
            videoView.setMediaController(mediaController); // Attach MediaController right away

            // Set OnPreparedListener to get notified when the video is ready to play and its duration is known.
            videoView.setOnPreparedListener(mp -> {
                Log.d(TAG, "Video Prepared. Duration: " + videoView.getDuration() + "ms");

                // Resume from last saved position if necessary
                if (currentPosition > 0) {
                    // A position of 0 means start from the beginning, so no seek is needed.
                    videoView.seekTo(currentPosition);
                }

                // Auto-start playback immediately
                videoView.start();

                Log.d(TAG, "Video started playing. Showing controls.");
                // Show controls initially (timeout 0 means it stays until hidden or user interacts)
                // This shows it as soon as playback starts.
                mediaController.show(0);
            });

            videoView.setOnCompletionListener(mp -> {
                Log.d(TAG, "Video playback completed.");
                // Show controls again on completion, allowing user to replay.
                mediaController.show(0);
            });

            videoView.setOnErrorListener((mp, what, extra) -> {
                Log.e(TAG, "Playback error: what=" + what + ", extra=" + extra);
                Toast.makeText(VideoPlayerActivity.this, "Error playing video. Code: " + what, Toast.LENGTH_LONG).show();
                // Returning true keeps VideoView from showing its own error dialog and from
                // calling the completion listener after an error.
                return true; // True to indicate that the error has been handled
            });

        } else {
            Log.e(TAG, "No video URI received. Finishing activity.");
            Toast.makeText(this, "No video selected to play.", Toast.LENGTH_SHORT).show();
            finish(); // Close activity if no URI is provided
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: currentPosition=" + currentPosition);
        // Resume from the saved position if the video is loaded but not playing.
        if (videoView != null) {
            // Playback resumes here only when the player reports a positive duration, is not
            // already playing, and a position was saved.
            if (!videoView.isPlaying() && videoView.getDuration() > 0 && currentPosition > 0) {
                videoView.seekTo(currentPosition);
                videoView.start();
                Log.d(TAG, "Resuming playback from " + currentPosition + "ms.");
            }
            // Reload the video if it has no known duration yet.
            if(videoView.getDuration() == 0 && videoUri != null) { // Handle case where video might not have started loading
                videoView.setVideoURI(videoUri);
                Log.d(TAG, "Video URI re-set on onStart due to 0 duration.");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only while playing, so pausing an already paused video keeps the
        // earlier value.
        if (videoView != null && videoView.isPlaying()) {
            currentPosition = videoView.getCurrentPosition(); // Save current position
            videoView.pause();
            Log.d(TAG, "Video paused at " + currentPosition + "ms.");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null) {
            videoView.stopPlayback(); // Stop playback when the activity is completely hidden
            Log.d(TAG, "Video stopped playback.");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy.");
    }
}
