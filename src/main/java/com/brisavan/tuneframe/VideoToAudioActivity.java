package com.brisavan.tuneframe;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.transformer.Composition;
import androidx.media3.transformer.EditedMediaItem;
import androidx.media3.transformer.EditedMediaItemSequence;
import androidx.media3.transformer.ExportException;
import androidx.media3.transformer.ExportResult;
import androidx.media3.transformer.TransformationRequest;
import androidx.media3.transformer.Transformer;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Picks a video, exports only its audio track as AAC to a temp .m4a, copies that into
 * Music/TuneFrame/audio through MediaStore, then opens GeneratedAudioListActivity.
 */
public class VideoToAudioActivity extends AppCompatActivity {

    private static final String TAG = "VideoToAudioActivity";

    // Action for local broadcasts
    public static final String ACTION_UPDATE_PROGRESS = "com.brisavan.tuneframe.UPDATE_PROGRESS";
    // Extras for local broadcasts
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Boolean extra. True marks the final update, whether the conversion succeeded or failed.
     */
    public static final String EXTRA_COMPLETE = "complete";
    /**
     * Int extra from 0 to 100. Failures send 0.
     */
    public static final String EXTRA_PROGRESS = "progress";

    private Toolbar toolbar;
    private Button selectVideoButton;
    private Button convertButton;
    private VideoView videoPreview; // Hidden until a video is selected

    // State variables
    private Uri selectedVideoUri;
    // Manages UI state and prevents concurrent conversions
    private AtomicBoolean conversionInProgress = new AtomicBoolean(false);
    /**
     * Written by startConversionLogic just before transformer.start and read later by the listener
     * callbacks. It stays valid only because conversionInProgress allows one conversion at a time.
     */
    private String outputFilePathForTransformer; // Stores the path where 'Transformer' saves its output (temporary)

    // Activity Result Launchers (modern way to handle results)
    private ActivityResultLauncher<Intent> videoPickerLauncher;
    private ActivityResultLauncher<String> requestPermissionsLauncher;

    /**
     * A single instance is reused for every conversion. The listener reads the current
     * outputFilePathForTransformer when each export ends.
     */
    private Transformer transformer;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_to_audio);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Enable the back button
        }

        // Initialize UI elements
        selectVideoButton = findViewById(R.id.selectVideoButton);
        convertButton = findViewById(R.id.convertButton);
        videoPreview = findViewById(R.id.videoPreview);

        // Keep the VideoView hidden until a video has been selected
        videoPreview.setVisibility(View.GONE);

        // Initialize Media3 Transformer
        transformer = new Transformer.Builder(this)
                .setAudioMimeType(MimeTypes.AUDIO_AAC) // Focus on audio output quality
                .addListener(new Transformer.Listener() {
                    // Completion and error handling both finish by clearing conversionInProgress
                    // and refreshing the buttons.
                    @Override
                    public void onCompleted(Composition composition, ExportResult result) {
                        Log.d(TAG, "Media3 Transformer: Conversion completed successfully.");
                        // Completion is broadcast before the MediaStore save. If the save fails, a
                        // second broadcast follows with complete=true and progress 0, so the
                        // progress screen can receive two final messages.
                        sendProgressUpdate("Audio Generated!", true, 100);
                        if (outputFilePathForTransformer != null) {
                            String displayName = new File(outputFilePathForTransformer).getName();
                            // "audio/mpeg" is the MIME type Android's MIME map gives the .m4a name
                            // from getOutputFileName; MediaStore refuses a type without an
                            // extension and appends one to a name that disagrees with the type.
                            // The copy runs inside this callback, before the flag is reset.
                            Uri mediaStoreUri = saveAudioToMediaStore(outputFilePathForTransformer, displayName, "audio/mpeg"); // m4a format
                            if (mediaStoreUri != null) {
                                // Posting to the main looper lets the toast be shown whichever
                                // thread delivers the callback.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    Toast.makeText(VideoToAudioActivity.this, "Audio saved to music library!", Toast.LENGTH_LONG).show();
                                });

                                // Delete the temporary file after copying to MediaStore
                                File tempFile = new File(outputFilePathForTransformer);
                                if (tempFile.exists()) {
                                    boolean deleted = tempFile.delete();
                                    Log.d(TAG, "Deleted Media3 Transformer temp file: " + outputFilePathForTransformer + " - " + (deleted ? "Success" : "Failed"));
                                }

                                Intent intent = new Intent(VideoToAudioActivity.this, GeneratedAudioListActivity.class);
                                // The key is the receiving activity's own. The value is the content
                                // Uri as a string.
                                intent.putExtra(GeneratedAudioListActivity.EXTRA_CONVERTED_AUDIO_URI, mediaStoreUri.toString()); // Pass the Uri to the next activity
                                startActivity(intent);

                            } else {
                                // complete=true with progress 0 marks a finished export whose
                                // result was not saved.
                                sendProgressUpdate("Conversion complete, but failed to save to MediaStore.", true, 0);
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    Toast.makeText(VideoToAudioActivity.this, "Conversion finished, but could not save audio to your music library.", Toast.LENGTH_LONG).show();
                                });
                            }
                        } else {
                            Log.e(TAG, "Media3 Transformer: Output file path was null after conversion.");
                            // Reached when onCompleted runs without outputFilePathForTransformer
                            // having been set.
                            sendProgressUpdate("Conversion complete, but output file path is missing.", true, 0);
                            new Handler(Looper.getMainLooper()).post(() -> {
                                Toast.makeText(VideoToAudioActivity.this, "Conversion finished, but output file path is missing.", Toast.LENGTH_LONG).show();
                            });
                        }
                        // The flag is cleared only after the MediaStore copy, the temp file
                        // deletion and the redirect have run, so no new conversion can overwrite
                        // outputFilePathForTransformer while this callback still reads it.
                        conversionInProgress.set(false);
                        updateConvertButtonState();
                    }

                    @Override
                    public void onError(Composition composition, ExportResult result, ExportException exportException) {
                        Log.e(TAG, "Media3 Transformer: Conversion failed: " + exportException.getMessage(), exportException);
                        // The failure is broadcast before cleanup so the progress screen can
                        // finish even if the temp file deletion fails.
                        sendProgressUpdate("Audio Generation Failed!", true, 0);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            Toast.makeText(VideoToAudioActivity.this, "Audio conversion failed: " + exportException.getMessage(), Toast.LENGTH_LONG).show();
                        });
                        // Clean up temporary file on error
                        if (outputFilePathForTransformer != null) {
                            File tempFile = new File(outputFilePathForTransformer);
                            if (tempFile.exists()) {
                                boolean deleted = tempFile.delete();
                                Log.d(TAG, "Deleted Media3 Transformer temp file on error: " + outputFilePathForTransformer + " - " + (deleted ? "Success" : "Failed"));
                            }
                        }
                        conversionInProgress.set(false);
                        updateConvertButtonState();
                    }

                    /**
                     * Called when the transformer applies fallback settings.
                     * Informs the user that the conversion continues with those settings.
                     *
                     * @param composition The composition being transformed.
                     * @param originalRequest The original request for transformation.
                     * @param fallbackRequest The fallback request that was applied.
                     */
                    @Override
                    public void onFallbackApplied(
                            Composition composition,
                            TransformationRequest originalRequest,
                            TransformationRequest fallbackRequest) {
                        Log.w(TAG, "Media3 Transformer: Fallback applied. Original: " + originalRequest + ", Fallback: " + fallbackRequest);
                        // complete=false keeps the progress screen waiting, since the export is
                        // still running.
                        sendProgressUpdate("Conversion continuing with fallback settings (may be slower)...", false, 0);
                    }
                })
                .build();

        // Setup Activity Result Launcher for video picking
        setupVideoPickerLauncher();

        // Setup Activity Result Launcher for permission requests
        setupPermissionLauncher();

        // Setup listeners
        setupListeners();

        // Initial button state
        updateConvertButtonState();

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "AdMob SDK initialized.");
            }
        });


        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Sets up the ActivityResultLauncher for picking a video from external storage.
     */
    private void setupVideoPickerLauncher() {
        videoPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // With RESULT_OK, getData() can still return null. selectedVideoUri then stays
                    // null and the convert button stays disabled.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        selectedVideoUri = result.getData().getData();
                        Toast.makeText(this, "Video selected", Toast.LENGTH_SHORT).show();

                        // The preview plays straight from the picked Uri.
                        videoPreview.setVideoURI(selectedVideoUri);
                        videoPreview.setVisibility(View.VISIBLE); // Show for preview purposes
                        videoPreview.start(); // Auto-play the video

                        updateConvertButtonState();
                    } else {
                        Toast.makeText(this, "Video selection cancelled", Toast.LENGTH_SHORT).show();
                        // A cancelled pick also clears any earlier selection.
                        selectedVideoUri = null;
                        // Ensure VideoView is hidden if selection is cancelled
                        videoPreview.setVisibility(View.GONE);
                        updateConvertButtonState();
                    }
                }
        );
    }

    /**
     * Sets up the ActivityResultLauncher for requesting storage permissions.
     */
    private void setupPermissionLauncher() {
        requestPermissionsLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    // This path starts ConversionProgressActivity itself because
                    // startConversionLogic does not.
                    if (isGranted) {
                        Log.d(TAG, "Storage permission granted. Proceeding with conversion.");
                        Intent intent = new Intent(VideoToAudioActivity.this, ConversionProgressActivity.class);
                        startActivity(intent); // Start the progress activity
                        startConversionLogic(); // Permissions granted, proceed with logic
                    } else {
                        Log.w(TAG, "Storage permission denied. Cannot save audio to public directory.");
                        Toast.makeText(this, "Storage permission denied. Cannot save converted audio to your music library.", Toast.LENGTH_LONG).show();
                        // A denial never reaches startConversionLogic, so the flag and button are
                        // reset here.
                        conversionInProgress.set(false); // Ensure state is reset if permission denied
                        updateConvertButtonState();
                        // Broadcast failure if progress activity is listening
                        sendProgressUpdate("Conversion failed: Storage permission denied.", true, 0);
                    }
                }
        );
    }

    /**
     * Sets up click listeners for the UI buttons.
     */
    private void setupListeners() {
        selectVideoButton.setOnClickListener(v -> selectVideoFile());
        convertButton.setOnClickListener(v -> startConversion());
    }

    /**
     * Launches an intent to allow the user to pick a video file from storage.
     */
    private void selectVideoFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*"); // Filter for video files
        videoPickerLauncher.launch(intent);
    }

    /**
     * Initiates the video-to-audio conversion process.
     * It starts the ConversionProgressActivity and then the conversion itself.
     */
    private void startConversion() {
        if (selectedVideoUri == null) {
            Toast.makeText(this, "Please select a video file first.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (conversionInProgress.get()) {
            Toast.makeText(this, "Conversion already in progress.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Set before anything else runs, so a second tap is rejected by the check above even
        // before the button is disabled.
        conversionInProgress.set(true);
        updateConvertButtonState();

        // Start the ConversionProgressActivity immediately to give user feedback
        Intent intent = new Intent(VideoToAudioActivity.this, ConversionProgressActivity.class);
        // LocalBroadcastManager keeps no broadcasts. Updates sent before
        // ConversionProgressActivity registers its receiver never reach it.
        startActivity(intent);

        // The conversion starts without a permission request.
        startConversionLogic(); // Proceed directly, no need to wait for permission
    }

    /**
     * Encapsulates the core logic for starting the Media3 Transformer.
     * This method is called after initial checks for a video URI and conversion-in-progress status.
     */
    private void startConversionLogic() {
        String outputPrefix = getOutputFileName(selectedVideoUri);

        // Transformer writes to a temporary file in the app's external files directory;
        // the result is copied to MediaStore after the Transformer finishes.
        File tempOutputDir = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        // getExternalFilesDir returns null when shared storage is not available.
        if (tempOutputDir == null) { // Handle if external files dir is not available
            sendProgressUpdate("Error: Cannot access external files directory for temporary output.", true, 0);
            new Handler(Looper.getMainLooper()).post(() -> {
                Toast.makeText(VideoToAudioActivity.this, "Error: Cannot access external files directory for temporary output.", Toast.LENGTH_LONG).show();
            });
            conversionInProgress.set(false);
            updateConvertButtonState();
            return;
        }
        // outputPrefix is the whole file name, so the temp path is <external
        // files>/Music/TuneFrame/audio/<name>_<yyyyMMdd_HHmmss>.m4a.
        File tempOutputFile = new File(tempOutputDir, "TuneFrame/audio/" + outputPrefix); // Temporary file within app's private directory
        // The path always has directories above the file, so getParentFile is never null here.
        if (!tempOutputFile.getParentFile().exists()) {
            if (!tempOutputFile.getParentFile().mkdirs()) {
                Log.e(TAG, "Failed to create temporary output directory: " + tempOutputFile.getParentFile().getAbsolutePath());
                sendProgressUpdate("Error: Failed to create temporary output directory.", true, 0);
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(VideoToAudioActivity.this, "Error: Failed to create temporary output directory.", Toast.LENGTH_LONG).show();
                });
                conversionInProgress.set(false);
                updateConvertButtonState();
                return;
            }
        }
        // Assigned only once the directory exists. Every early return above leaves the previous
        // value in place.
        outputFilePathForTransformer = tempOutputFile.getAbsolutePath();

        sendProgressUpdate("Generating...", false, 0);

        Log.d(TAG, "Media3 Transformer: Input URI: " + selectedVideoUri.toString());
        Log.d(TAG, "Media3 Transformer: Output File (Temporary): " + outputFilePathForTransformer);

        // Only failures thrown while building or starting the export are caught here. Failures
        // during the export arrive later through onError.
        try {
            // Create MediaItem from the selected video URI
            MediaItem mediaItem = MediaItem.fromUri(selectedVideoUri);

            // Create an EditedMediaItem, specifying that video should be removed
            EditedMediaItem editedMediaItem = new EditedMediaItem.Builder(mediaItem)
                    .setRemoveVideo(true) // This cuts off the video.
                    .setRemoveAudio(false) // Explicitly ensure audio track is kept
                    .setFlattenForSlowMotion(false) // Avoid slow motion effects if not desired
                    .build();

            // Create an EditedMediaItemSequence from the edited media item
            EditedMediaItemSequence sequence = new EditedMediaItemSequence.Builder(Collections.singletonList(editedMediaItem))
                    .build();

            // Create a Composition from the sequence
            Composition composition = new Composition.Builder(sequence).build();

            // Start the transformation with the composition and output path
            transformer.start(composition, outputFilePathForTransformer);
        } catch (Exception e) { // Catch general Exception for robustness during Media3 setup
            Log.e(TAG, "Error starting Media3 Transformer: " + e.getMessage(), e);
            sendProgressUpdate("Conversion error: " + e.getMessage(), true, 0);
            new Handler(Looper.getMainLooper()).post(() -> {
                Toast.makeText(VideoToAudioActivity.this, "An error occurred starting conversion: " + e.getMessage(), Toast.LENGTH_LONG).show();
            });
            conversionInProgress.set(false);
            updateConvertButtonState();
        }
    }

    /**
     * A helper method to send progress updates to the ConversionProgressActivity via a broadcast.
     *
     * @param message  The current status message.
     * @param complete True if the conversion process is finished (either success or failure).
     * @param progress The progress percentage (0-100).
     */
    private void sendProgressUpdate(String message, boolean complete, int progress) {
        Intent intent = new Intent(ACTION_UPDATE_PROGRESS);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_COMPLETE, complete);
        intent.putExtra(EXTRA_PROGRESS, progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Generates a suitable output file name for the converted audio (without directory).
     * Appends timestamp to make it unique and uses the .m4a extension.
     *
     * @param videoUri The URI of the input video.
     * @return The generated file name.
     */
    private String getOutputFileName(Uri videoUri) {
        String fileName = getFileNameFromUri(videoUri);
        if (fileName != null) {
            // Requiring the index to be greater than 0 keeps names that start with a dot whole.
            // "clip.mp4" becomes "clip", while ".mp4" is left unchanged.
            int lastDotIndex = fileName.lastIndexOf('.');
            if (lastDotIndex > 0) {
                fileName = fileName.substring(0, lastDotIndex); // Remove original extension
            }
        } else {
            // This is also used when the Uri has no last path segment.
            fileName = "converted_audio"; // Fallback name if original name is not found
        }
        // Append timestamp to ensure uniqueness
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return fileName + "_" + timestamp + ".m4a";
    }

    /**
     * Saves the generated audio file to the MediaStore, making it discoverable on Android devices.
     *
     * @param filePath     The absolute path of the temporary audio file to be saved.
     * @param displayName  The desired display name for the file in MediaStore.
     * @param mimeType     The MIME type of the audio file (e.g., "audio/mpeg" for M4A).
     * @return The MediaStore URI if successful, null otherwise.
     */
    private Uri saveAudioToMediaStore(String filePath, String displayName, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // MediaStore date columns hold seconds, hence the division of milliseconds by 1000.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.SIZE, new File(filePath).length());

        // Specify the relative path to the public Music directory
        // This places the file into Music/TuneFrame/audio/ by default.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_MUSIC + File.separator + "TuneFrame" + File.separator + "audio");

        // Audio collection on the primary external volume
        Uri externalUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        Uri uri = null;
        try {
            uri = getContentResolver().insert(externalUri, values);

            if (uri != null) {
                // Copy the file from the temporary storage to the MediaStore location
                try (InputStream in = new FileInputStream(filePath);
                     OutputStream out = getContentResolver().openOutputStream(uri)) {
                    // openOutputStream may return null. Throwing here routes that case to the
                    // catch below, which deletes the inserted row.
                    if (out == null) {
                        throw new IOException("Failed to open output stream for MediaStore URI: " + uri);
                    }
                    // The copy uses a 1 KB buffer. read returns -1 at end of file, and the loop
                    // exits then.
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                    out.flush();
                    Log.d(TAG, "File copied to MediaStore URI: " + uri);
                }
                return uri;
            } else {
                Log.e(TAG, "Failed to insert new MediaStore record for: " + filePath);
                return null;
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to copy file to MediaStore or create entry: " + e.getMessage(), e);
            // A non-null uri means the row was inserted, so a row without a complete copy is
            // removed again. Only IOException reaches this cleanup.
            if (uri != null) {
                // If insertion succeeded but copying failed, try to delete the partial entry
                getContentResolver().delete(uri, null, null);
                Log.w(TAG, "Cleaned up partial MediaStore entry due to copy failure: " + uri);
            }
            return null;
        }
    }

    /**
     * Retrieves the public output directory for audio files, creating it if needed.
     *
     * @return The File object for Music/TuneFrame/audio in the public external storage.
     */
    private File getPublicOutputDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "TuneFrame/audio");
        if (!dir.exists()) {
            if (!dir.mkdirs()) { // mkdirs creates parent directories too if needed
                Log.e(TAG, "Failed to create public audio directory: " + dir.getAbsolutePath());
            }
        }
        return dir;
    }

    /**
     * Helper method to get the display name of a file from its URI.
     *
     * @param uri The URI of the file.
     * @return The display name, or the last path segment if no display name is found.
     */
    private String getFileNameFromUri(Uri uri) {
        String result = null;
        // Only content Uris are queried for a display name. Any other scheme falls back to the
        // last path segment.
        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            Context appContext = getApplicationContext(); // Get application context
            Cursor cursor = null;
            try {
                cursor = appContext.getContentResolver().query(uri, new String[]{ OpenableColumns.DISPLAY_NAME }, null, null, null);

                // An empty cursor makes moveToFirst false, and the last-path-segment fallback
                // applies.
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    /**
     * Helper method to update the enabled/disabled state of the convert button.
     * This method is called from various points to ensure the button reflects the current state.
     */
    private void updateConvertButtonState() {
        // Posted to the main looper, so any thread may call this. The state is read when the post
        // runs, not when this method is called.
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean enable = (selectedVideoUri != null && !conversionInProgress.get());
            convertButton.setEnabled(enable);
            // Disable video selection while a conversion is running
            selectVideoButton.setEnabled(!conversionInProgress.get());

            if (conversionInProgress.get()) {
                convertButton.setText("Converting...");
            } else {
                convertButton.setText("Convert to Audio");
            }
        });
    }

    // Overriding onDestroy to clean up resources
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (transformer != null) {
            // This stops an export still running when the activity is destroyed.
            transformer.cancel(); // Cancel ongoing transformation if any
        }

        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    protected void onPause() {
        // Pause the AdView.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }
}
