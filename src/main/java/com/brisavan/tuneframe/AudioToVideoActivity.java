/*
 * Lets the user pick an audio track and a still image, then uses the Media3 Transformer to export
 * an H.264/AAC MP4 that shows the image for the audio's full length. The picker launchers fill
 * selectedAudioUri and selectedImageUri, and updateConvertButtonState combines them with the
 * conversionInProgress flag to enable or lock the controls. A convert tap sets the flag, opens
 * ConversionProgressActivity and calls startConversionLogic, which exports to a temporary file in
 * app-specific external storage. The Transformer listener then copies that file into MediaStore,
 * deletes the temporary copy and opens VideoListActivity with the new gallery URI. Each failure
 * path in startConversionLogic and both Transformer outcomes send a local progress broadcast and
 * clear the flag.
 */
package com.brisavan.tuneframe;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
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
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The picker callbacks, the convert flow and the Transformer listener all read and write the
 * instance fields below.
 */
public class AudioToVideoActivity extends AppCompatActivity {
    private static final String TAG = "AudioToVideoActivity";

    private Toolbar toolbar;
    /**
     * Its onResume and onPause are called from this activity's own lifecycle methods.
     */
    private NeonGLSurfaceView glBackground;

    private Button selectAudioButton;
    private TextView audioFileNameTextView;
    private Button playAudioButton;
    private Button selectBackgroundButton;
    private ImageView backgroundPreview;
    private Spinner aspectRatioSpinner;
    private Spinner videoQualitySpinner;
    private EditText textOverlayInput;
    private Button convertButton;

    /**
     * Only the picker results set these fields, and null means nothing is chosen. Both must be
     * non-null before startConversion goes ahead, and until then the convert button stays
     * disabled.
     */
    private Uri selectedAudioUri;
    private Uri selectedImageUri;

    private ActivityResultLauncher<Intent> audioPickerLauncher;
    private ActivityResultLauncher<Intent> imagePickerLauncher;
    /**
     * Its callback starts the conversion when the permission is granted and otherwise resets the
     * in-progress state.
     */
    private ActivityResultLauncher<String> requestPermissionsLauncher;

    /**
     * Blocks overlapping exports. startConversion sets it to true before any work starts. Each
     * failure path and the Transformer completion and error handlers set it back to false. The
     * fallback handler leaves it set.
     */
    private AtomicBoolean conversionInProgress = new AtomicBoolean(false);

    /**
     * Absolute path of the temporary MP4 for the current export. It is assigned just before
     * transformer.start and read later by the completion and error handlers to copy or delete the
     * file. Each new export overwrites it, so the handlers always act on the most recent path.
     */
    private String outputFilePathForTransformer;

    /**
     * Built once in onCreate and reused for every export. Its listener sends each outcome to one
     * of the handle methods below.
     */
    private Transformer transformer;

    private MediaPlayer mediaPlayer;
    /**
     * Becomes true only inside the prepared listener. toggleAudioPlayback ignores taps while it is
     * false, so pause and start are never called on a player that is still preparing.
     */
    private boolean mediaPlayerPrepared = false;
    /**
     * Assigned only inside the ads initialization callback, so it stays null until then. The
     * lifecycle methods check for null before using it.
     */
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_to_video);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Up navigation is handled by onSupportNavigateUp, which finishes this activity.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        glBackground = findViewById(R.id.glBackground);

        selectAudioButton = findViewById(R.id.selectAudioButton);
        audioFileNameTextView = findViewById(R.id.audioFileNameTextView);
        playAudioButton = findViewById(R.id.playAudioButton);
        selectBackgroundButton = findViewById(R.id.selectBackgroundButton);
        backgroundPreview = findViewById(R.id.backgroundPreview);
        aspectRatioSpinner = findViewById(R.id.aspectRatioSpinner);
        videoQualitySpinner = findViewById(R.id.videoQualitySpinner);
        textOverlayInput = findViewById(R.id.textOverlayInput);
        convertButton = findViewById(R.id.convertButton);

        // The spinner entries come from the aspect_ratios and video_qualities array resources.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.aspect_ratios, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        aspectRatioSpinner.setAdapter(adapter);

        ArrayAdapter<CharSequence> qualityAdapter = ArrayAdapter.createFromResource(this,
                R.array.video_qualities, android.R.layout.simple_spinner_item);
        qualityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        videoQualitySpinner.setAdapter(qualityAdapter);


        // The output codecs are fixed to H.264 video and AAC audio. The listener forwards each
        // callback unchanged to a matching handle method.
        transformer = new Transformer.Builder(this)
                .setVideoMimeType(MimeTypes.VIDEO_H264)
                .setAudioMimeType(MimeTypes.AUDIO_AAC)
                .addListener(new Transformer.Listener() {
                    @Override
                    public void onCompleted(Composition composition, ExportResult result) {
                        handleTransformerCompleted(composition, result);
                    }

                    @Override
                    public void onError(Composition composition, ExportResult result, ExportException exportException) {
                        handleTransformerError(composition, result, exportException);
                    }

                    @Override
                    public void onFallbackApplied(Composition composition, TransformationRequest originalTransformationRequest, TransformationRequest fallbackTransformationRequest) {
                        handleTransformerFallbackApplied(composition, originalTransformationRequest, fallbackTransformationRequest);
                    }
                })
                .build();

        // Launchers have to be registered during onCreate, because registerForActivityResult
        // throws once the activity has reached the STARTED state.
        setupAudioPickerLauncher();
        setupImagePickerLauncher();
        setupPermissionLauncher();
        setupListeners();

        // No URI is set yet at this point, so this call leaves convert disabled.
        updateConvertButtonState();

        // The banner is looked up and loaded only after MobileAds initialization reports
        // completion.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                Log.d(TAG, "AdMob SDK initialized in AudioToVideoActivity.");

                mAdView = findViewById(R.id.adView);
                if (mAdView != null) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    Log.d(TAG, "AdMob banner ad loaded.");
                } else {
                    Log.e(TAG, "AdView not found in layout. Make sure it's defined with ID @+id/adView");
                }
            }
        });
    }

    /**
     * Called when the export finishes. It first sends a final broadcast with progress 100, then
     * copies the temporary file into MediaStore. Only when that copy returns a URI is the
     * temporary file deleted and VideoListActivity opened. If the copy returns null, a second
     * final message with progress 0 follows and the temporary file stays where it is.
     */
    private void handleTransformerCompleted(Composition composition, ExportResult exportResult) {
        Log.d(TAG, "Media3 Transformer: Conversion completed successfully.");
        sendProgressUpdate("Video Generated!", true, 100);

        if (outputFilePathForTransformer != null) {
            // The timestamped temporary file name becomes the gallery display name.
            Uri insertedUri = saveVideoToMediaStore(
                    outputFilePathForTransformer,
                    new File(outputFilePathForTransformer).getName(),
                    "video/mp4"
            );

            if (insertedUri != null) {
                // Posting to the main looper makes the toast run on the UI thread, whichever
                // thread calls this handler.
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(this, "Video saved to gallery!", Toast.LENGTH_LONG).show());

                // The temporary copy is deleted only after MediaStore holds its own copy of the
                // bytes.
                File sourceFile = new File(outputFilePathForTransformer);
                if (sourceFile.exists()) {
                    boolean deleted = sourceFile.delete();
                    Log.d(TAG, "Deleted Media3 Transformer temp file: " + outputFilePathForTransformer + " - " + (deleted ? "Success" : "Failed"));
                }

                // The gallery item's URI is passed as a string extra under EXTRA_NEW_VIDEO_URI.
                Intent videoListIntent = new Intent(this, VideoListActivity.class);
                videoListIntent.putExtra(VideoListActivity.EXTRA_NEW_VIDEO_URI, insertedUri.toString());
                startActivity(videoListIntent);
            } else {
                // This final message comes after the earlier progress-100 message, so a receiver
                // sees the failure last.
                sendProgressUpdate("Conversion complete, but failed to save to MediaStore.", true, 0);
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(this, "Conversion finished, but could not save video to your gallery.", Toast.LENGTH_LONG).show());
            }
        } else {
            Log.e(TAG, "Media3 Transformer: Output file path was null after conversion.");
            sendProgressUpdate("Conversion complete, but output file path is missing.", true, 0);
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(this, "Conversion finished, but output file path is missing.", Toast.LENGTH_LONG).show());
        }

        // The flag is cleared only after the save and navigation, so the controls stay locked for
        // the whole copy.
        conversionInProgress.set(false);
        updateConvertButtonState();
    }

    /**
     * Deletes any partly written output, sends a final failure broadcast and clears the
     * in-progress flag so the user can try again.
     */
    private void handleTransformerError(Composition composition, ExportResult exportResult, ExportException exportException) {
        Log.e(TAG, "Media3 Transformer: Conversion failed: " + exportException.getMessage(), exportException);
        sendProgressUpdate("Video Generation Failed!", true, 0);
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(this, "Video conversion failed: " + exportException.getMessage(), Toast.LENGTH_LONG).show());

        if (outputFilePathForTransformer != null) {
            File partialFile = new File(outputFilePathForTransformer);
            if (partialFile.exists()) {
                boolean deleted = partialFile.delete();
                Log.d(TAG, "Deleted Media3 Transformer temp file on error: " + outputFilePathForTransformer + " - " + (deleted ? "Success" : "Failed"));
            }
        }
        conversionInProgress.set(false);
        updateConvertButtonState();
    }

    private void handleTransformerFallbackApplied(Composition composition, TransformationRequest originalTransformationRequest, TransformationRequest fallbackTransformationRequest) {
        // Logs the original and fallback requests that the Transformer chose between.
        Log.w(TAG, "Media3 Transformer: Fallback applied. Original: " + originalTransformationRequest + ", Fallback: " + fallbackTransformationRequest);
        // A fallback does not end the export. EXTRA_COMPLETE stays false and the in-progress flag
        // is left set.
        sendProgressUpdate("Conversion continuing with fallback settings (may be slower)...", false, 0);
    }

    /**
     * On success it reads the document URI from the result and shows its display name and the play
     * button. Any result that is not OK, or that has no data, sets selectedAudioUri to null, so
     * cancelling a second pick also drops the earlier choice.
     */
    private void setupAudioPickerLauncher() {
        audioPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        selectedAudioUri = result.getData().getData();
                        if (selectedAudioUri != null) {
                            String fileName = getFileNameFromUri(selectedAudioUri);
                            audioFileNameTextView.setText(fileName);
                            audioFileNameTextView.setVisibility(View.VISIBLE);
                            playAudioButton.setVisibility(View.VISIBLE);
                            Toast.makeText(this, "Audio selected: " + fileName, Toast.LENGTH_SHORT).show();
                        } else {
                            // The result was OK but had no URI. The view is hidden right away, so
                            // this text is not shown.
                            audioFileNameTextView.setText("No audio selected");
                            audioFileNameTextView.setVisibility(View.GONE);
                            playAudioButton.setVisibility(View.GONE);
                            Toast.makeText(this, "Failed to get audio URI.", Toast.LENGTH_SHORT).show();
                        }
                        updateConvertButtonState();
                    } else {
                        Toast.makeText(this, "Audio selection cancelled", Toast.LENGTH_SHORT).show();
                        selectedAudioUri = null;
                        audioFileNameTextView.setText("No audio selected");
                        audioFileNameTextView.setVisibility(View.GONE);
                        playAudioButton.setVisibility(View.GONE);
                        updateConvertButtonState();
                    }
                }
        );
    }

    /**
     * Follows the same pattern as the audio picker: a picked image is previewed, and a cancel
     * clears any earlier selection.
     */
    private void setupImagePickerLauncher() {
        imagePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        selectedImageUri = result.getData().getData();
                        if (selectedImageUri != null) {
                            backgroundPreview.setImageURI(selectedImageUri);
                            backgroundPreview.setVisibility(View.VISIBLE);
                            Toast.makeText(this, "Image selected", Toast.LENGTH_SHORT).show();
                        } else {
                            backgroundPreview.setVisibility(View.GONE);
                            Toast.makeText(this, "Failed to get image URI.", Toast.LENGTH_SHORT).show();
                        }
                        updateConvertButtonState();
                    } else {
                        Toast.makeText(this, "Image selection cancelled", Toast.LENGTH_SHORT).show();
                        selectedImageUri = null;
                        backgroundPreview.setVisibility(View.GONE);
                        updateConvertButtonState();
                    }
                }
        );
    }

    /**
     * When the permission is granted, it opens the progress screen and starts the export. When it
     * is denied, it clears the flag, unlocks the controls and sends a final failure broadcast.
     */
    private void setupPermissionLauncher() {
        requestPermissionsLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    if (isGranted) {
                        Log.d(TAG, "Storage permission granted. Proceeding with conversion.");
                        Intent progressIntent = new Intent(AudioToVideoActivity.this, ConversionProgressActivity.class);
                        startActivity(progressIntent);
                        startConversionLogic();
                    } else {
                        Log.w(TAG, "Storage permission denied. Cannot save video to public directory.");
                        Toast.makeText(this, "Storage permission denied. Cannot save converted video to your gallery.", Toast.LENGTH_LONG).show();
                        conversionInProgress.set(false);
                        updateConvertButtonState();
                        sendProgressUpdate("Conversion failed: Storage permission denied.", true, 0);
                    }
                }
        );
    }

    /**
     * Each button hands its tap to a single method.
     */
    private void setupListeners() {
        selectAudioButton.setOnClickListener(v -> selectAudioFile());
        selectBackgroundButton.setOnClickListener(v -> selectImageFile());
        convertButton.setOnClickListener(v -> startConversion());
        playAudioButton.setOnClickListener(v -> toggleAudioPlayback());
    }

    /**
     * The first tap creates a player and prepares it asynchronously, and playback begins in the
     * prepared callback. Later taps pause or resume it. Completion or an error releases the
     * player, so the next tap builds a new one and plays from the start.
     */
    private void toggleAudioPlayback() {
        if (selectedAudioUri == null) {
            Toast.makeText(this, "No audio selected to play.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(this, selectedAudioUri);
                // prepareAsync returns at once. Playback starts only in the prepared listener
                // below.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(mp -> {
                    mediaPlayerPrepared = true;
                    mp.start();
                    playAudioButton.setText("Pause Audio");
                    Toast.makeText(this, "Playing audio preview", Toast.LENGTH_SHORT).show();
                });
                mediaPlayer.setOnCompletionListener(mp -> {
                    playAudioButton.setText("Play Audio");
                    Toast.makeText(this, "Audio preview finished", Toast.LENGTH_SHORT).show();
                    releaseMediaPlayer();
                });
                mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                    Log.e(TAG, "MediaPlayer error: " + what + ", " + extra);
                    Toast.makeText(this, "Error playing audio preview.", Toast.LENGTH_SHORT).show();
                    playAudioButton.setText("Play Audio");
                    releaseMediaPlayer();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                });
            } catch (IOException e) {
                Log.e(TAG, "Error setting data source or preparing MediaPlayer: " + e.getMessage(), e);
                Toast.makeText(this, "Error preparing audio preview.", Toast.LENGTH_SHORT).show();
                // Releasing here sets mediaPlayer back to null, so the next tap starts over with a
                // fresh player.
                releaseMediaPlayer();
            }
        } else if (mediaPlayerPrepared) {
            // An existing player toggles between pause and resume once prepared, and the button
            // text follows the current state. A tap while it is still preparing does nothing.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playAudioButton.setText("Play Audio");
                Toast.makeText(this, "Audio paused", Toast.LENGTH_SHORT).show();
            } else {
                mediaPlayer.start();
                playAudioButton.setText("Pause Audio");
                Toast.makeText(this, "Resuming audio preview", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Does nothing when there is no player, which is why onPause, onDestroy and
     * startConversionLogic can call it without a check. Resetting the prepared flag keeps the next
     * player from being treated as ready too early.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            mediaPlayerPrepared = false;
            playAudioButton.setText("Play Audio");
        }
    }

    private void selectAudioFile() {
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE returns URIs that can be opened as streams
        // through the content resolver. MediaPlayer, MediaMetadataRetriever and the Transformer
        // all read the audio that way.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/*");
        audioPickerLauncher.launch(intent);
    }

    private void selectImageFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        imagePickerLauncher.launch(intent);
    }

    /**
     * Checks the audio URI, then the image URI, then the in-progress flag, and stops with a toast
     * at the first one that fails. Otherwise it sets the flag before any work, so a second tap is
     * refused. It then opens the progress screen and starts the export in the same call.
     */
    private void startConversion() {
        if (selectedAudioUri == null) {
            Toast.makeText(this, "Please select an audio file first.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedImageUri == null) {
            Toast.makeText(this, "Please select a background image first.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (conversionInProgress.get()) {
            Toast.makeText(this, "Conversion already in progress.", Toast.LENGTH_SHORT).show();
            return;
        }

        conversionInProgress.set(true);
        // Locks the controls and shows "Converting..." when the posted task runs on the main loop.
        updateConvertButtonState();

        Intent progressIntent = new Intent(AudioToVideoActivity.this, ConversionProgressActivity.class);
        startActivity(progressIntent);

        startConversionLogic();
    }

    /**
     * Builds a timestamped temporary path, reads the audio duration and starts a Composition of
     * two sequences: the still image supplies the video and the audio file supplies the sound.
     * Each failure before transformer.start sends a final broadcast and clears the flag. Once
     * start succeeds, the result arrives through the listener.
     */
    private void startConversionLogic() {
        // Stops and frees any preview player before the export begins.
        releaseMediaPlayer();

        // The name is TuneFrame_Video_, then the local date and time to the second, then .mp4. The
        // same name later becomes the gallery display name.
        String tempOutputFileName = "TuneFrame_Video_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".mp4";

        // getExternalFilesDir can return null when shared storage is unavailable. This
        // app-specific directory needs no storage permission.
        File privateVideoDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (privateVideoDir == null) {
            sendProgressUpdate("Error: Cannot access external files directory for temporary output.", true, 0);
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(this, "Error: Cannot access external files directory for temporary output.", Toast.LENGTH_LONG).show());
            conversionInProgress.set(false);
            updateConvertButtonState();
            return;
        }
        // mkdirs creates both nested folders. It runs only when the folder is missing, so a false
        // result here means the folder could not be created.
        File outputDir = new File(privateVideoDir, "TuneFrame/video");
        if (!outputDir.exists()) {
            if (!outputDir.mkdirs()) {
                Log.e(TAG, "Failed to create temporary output directory: " + outputDir.getAbsolutePath());
                sendProgressUpdate("Error: Failed to create temporary output directory.", true, 0);
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(this, "Error: Failed to create temporary output directory.", Toast.LENGTH_LONG).show());
                conversionInProgress.set(false);
                updateConvertButtonState();
                return;
            }
        }

        File tempOutputFile = new File(outputDir, tempOutputFileName);
        // Kept in a field so that the completion and error handlers, which run later, can find the
        // file.
        outputFilePathForTransformer = tempOutputFile.getAbsolutePath();

        sendProgressUpdate("Generating...", false, 0);
        Log.d(TAG, "Media3 Transformer: Audio URI: " + selectedAudioUri.toString());
        Log.d(TAG, "Media3 Transformer: Image URI: " + selectedImageUri.toString());
        Log.d(TAG, "Media3 Transformer: Output File (Temporary): " + outputFilePathForTransformer);

        try {
            // getAudioDuration returns 0 when it cannot read a duration, so any value of 0 or less
            // counts as an invalid file.
            long audioDurationMs = getAudioDuration(this, selectedAudioUri);
            if (audioDurationMs <= 0) {
                Toast.makeText(this, "Could not determine audio duration. Please select a valid audio file.", Toast.LENGTH_LONG).show();
                sendProgressUpdate("Error: Could not determine audio duration.", true, 0);
                conversionInProgress.set(false);
                updateConvertButtonState();
                return;
            }

            // Media3 takes a still image only as an item with an image duration, in milliseconds;
            // the edited item's duration below is in microseconds, hence milliseconds times 1000. A
            // 185000 ms track gives 185,000,000 µs, and at 30 fps that is about 5550 frames of the
            // same picture.
            MediaItem imageMediaItem = new MediaItem.Builder()
                    .setUri(selectedImageUri)
                    .setImageDurationMs(audioDurationMs)
                    .build();
            MediaItem audioMediaItem = MediaItem.fromUri(selectedAudioUri);

            // The still image is shown for the whole length of the audio track.
            EditedMediaItem editedImageMediaItem = new EditedMediaItem.Builder(imageMediaItem)
                    .setDurationUs(audioDurationMs * 1000L)
                    .setFrameRate(30)
                    .setRemoveAudio(true)
                    .build();

            // Video is removed from the audio item, and audio from the image item, so each
            // sequence adds exactly one kind of track.
            EditedMediaItem editedAudioMediaItem = new EditedMediaItem.Builder(audioMediaItem)
                    .setRemoveVideo(true)
                    .build();

            // Each sequence holds a single item. The Composition plays the image sequence and the
            // audio sequence side by side.
            EditedMediaItemSequence videoSequence = new EditedMediaItemSequence.Builder(editedImageMediaItem).build();
            EditedMediaItemSequence audioSequence = new EditedMediaItemSequence.Builder(editedAudioMediaItem).build();

            Composition composition = new Composition.Builder(videoSequence, audioSequence).build();

            // Returns right away. The export runs in the background and ends in one of the
            // listener callbacks.
            transformer.start(composition, outputFilePathForTransformer);

        } catch (Exception e) {
            // Catches anything thrown while building the items or starting the export, for example
            // the IllegalStateException Transformer.start throws when an export is already
            // running. The flag is cleared so the user can try again.
            Log.e(TAG, "Error starting Media3 Transformer for A-to-V: " + e.getMessage(), e);
            sendProgressUpdate("Conversion error: " + e.getMessage(), true, 0);
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(this, "An error occurred starting conversion: " + e.getMessage(), Toast.LENGTH_LONG).show());
            conversionInProgress.set(false);
            updateConvertButtonState();
        }
    }

    /**
     * Reads METADATA_KEY_DURATION, a decimal string of milliseconds, so "185000" becomes 185000.
     * Missing metadata, an unparsable value or any exception gives 0, which the caller treats as
     * invalid. release declares IOException, which is why it has its own catch inside finally.
     */
    private long getAudioDuration(Context context, Uri audioUri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, audioUri);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return durationStr != null ? Long.parseLong(durationStr) : 0;
        } catch (Exception e) {
            Log.e(TAG, "Error getting audio duration: " + e.getMessage());
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                Log.e(TAG, "Error releasing MediaMetadataRetriever: " + e.getMessage());
            }
        }
    }

    /**
     * The broadcast stays inside the app process. Progress is only ever 0 or 100 here, and
     * EXTRA_COMPLETE true marks a final state, whether success or failure.
     */
    private void sendProgressUpdate(String message, boolean isComplete, int progress) {
        // This screen reuses the action and extra keys defined on VideoToAudioActivity, so a
        // receiver has to listen with those same constants.
        Intent intent = new Intent(VideoToAudioActivity.ACTION_UPDATE_PROGRESS);
        intent.putExtra(VideoToAudioActivity.EXTRA_MESSAGE, message);
        intent.putExtra(VideoToAudioActivity.EXTRA_PROGRESS, progress);
        intent.putExtra(VideoToAudioActivity.EXTRA_COMPLETE, isComplete);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * For content URIs it asks the provider for DISPLAY_NAME. If the scheme is something else, or
     * the name is null or empty, it falls back to the URI's last path segment and then to "Unknown
     * File".
     */
    private String getFileNameFromUri(Uri uri) {
        String result = null;
        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException when the provider
                    // leaves out the column. The finally block still closes the cursor.
                    result = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null || result.isEmpty()) {
            result = uri.getLastPathSegment();
            if (result == null || result.isEmpty()) result = "Unknown File";
        }
        return result;
    }

    /**
     * Inserts a row into the primary external video collection, then copies the file's bytes into
     * it through the content resolver. It returns the new item URI on success. It returns null
     * when the insert fails or the copy throws an IOException, and in that second case it deletes
     * the partly filled row.
     */
    private Uri saveVideoToMediaStore(String sourcePath, String displayName, String mimeType) {
        Uri collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // MediaStore stores these dates in seconds, so the millisecond clock is divided by 1000.
        // For example, 5,250 ms becomes 5.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.SIZE, new File(sourcePath).length());
        // Puts the entry under Movies/TuneFrame/video in shared storage. RELATIVE_PATH and
        // VOLUME_EXTERNAL_PRIMARY are available from API 29.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + "TuneFrame" + File.separator + "video");

        Uri item = null;
        try {
            item = getContentResolver().insert(collection, values);

            if (item != null) {
                try (InputStream in = new FileInputStream(sourcePath);
                     OutputStream out = getContentResolver().openOutputStream(item)) {

                    if (out != null) {
                        // Copies in 1024-byte chunks until read returns -1. A 3,000-byte file
                        // usually takes reads of 1024, 1024 and 952 bytes.
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                        out.flush();
                        Log.d(TAG, "File copied to MediaStore URI: " + item);
                        return item;
                    } else {
                        // A null stream is turned into an IOException so that the catch below
                        // removes the inserted row.
                        throw new IOException("Failed to open output stream for MediaStore URI: " + item);
                    }
                }
            } else {
                Log.e(TAG, "Failed to insert new MediaStore record for: " + sourcePath);
                return null;
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to copy file to MediaStore or create entry: " + e.getMessage(), e);
            if (item != null) {
                getContentResolver().delete(item, null, null);
                Log.w(TAG, "Cleaned up partial MediaStore entry due to copy failure: " + item);
            }
            return null;
        }
    }

    /**
     * Returns Movies/TuneFrame/video in public external storage and creates it if needed. A failed
     * mkdirs is only logged, and the directory is returned anyway.
     */
    private File getPublicOutputDirectory() {
        File publicDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "TuneFrame/video");
        if (!publicDir.exists()) {
            if (!publicDir.mkdirs()) {
                Log.e(TAG, "Failed to create public video directory: " + publicDir.getAbsolutePath());
            }
        }
        return publicDir;
    }

    private void updateConvertButtonState() {
        // Runs on the main looper, so any thread may call it. The URIs and the flag are read when
        // the posted task runs, not when it is posted. Convert needs both URIs and no running
        // export. The pickers, text field and spinners lock only while an export runs, and play
        // also needs an audio URI.
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean canConvert = selectedAudioUri != null && selectedImageUri != null && !conversionInProgress.get();
            convertButton.setEnabled(canConvert);

            selectAudioButton.setEnabled(!conversionInProgress.get());
            selectBackgroundButton.setEnabled(!conversionInProgress.get());
            textOverlayInput.setEnabled(!conversionInProgress.get());
            aspectRatioSpinner.setEnabled(!conversionInProgress.get());
            videoQualitySpinner.setEnabled(!conversionInProgress.get());
            playAudioButton.setEnabled(selectedAudioUri != null && !conversionInProgress.get());

            if (conversionInProgress.get()) {
                convertButton.setText("Converting...");
            } else {
                convertButton.setText("Convert to Video");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the GL view and the banner that onPause paused.
        if (glBackground != null) {
            glBackground.onResume();
        }
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        if (glBackground != null) {
            glBackground.onPause();
        }
        if (mAdView != null) {
            mAdView.pause();
        }
        // Leaving the screen also stops and frees the audio preview, so after returning the user
        // has to tap again to play from the start.
        releaseMediaPlayer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an export that is still running when the activity is destroyed, then frees the
        // ad view and the preview player.
        if (transformer != null) {
            transformer.cancel();
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
        releaseMediaPlayer();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow simply closes this screen.
        finish();
        return true;
    }
}
