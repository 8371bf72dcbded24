/*
 * Lists the app's generated videos, newest first, by querying MediaStore for rows whose relative
 * path lies under Movies/TuneFrame/video/, and lets the user play, rename or delete them. onCreate
 * builds one videoList that the adapter shares, reads an optional URI of a newly made video, and
 * calls loadVideoFiles, which queries on a single background thread and hands the result to the UI
 * thread. After a successful non-empty load it scrolls once to that new video. A SecurityException
 * during the query asks for the read permission, and a grant reloads the list. Rename and delete
 * change MediaStore on the UI thread and then patch videoList in place at the clicked position.
 */
package com.brisavan.tuneframe;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brisavan.tuneframe.models.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the adapter's click and long-click listener, so taps open the player and long presses
 * open the rename/delete menu.
 */
public class VideoListActivity extends AppCompatActivity implements VideoAdapter.OnVideoClickListener {

    private static final String TAG = "VideoListActivity";
    /**
     * Holds a URI in string form; it only leads to a scroll if it equals one of the item URIs
     * built in loadVideoFiles.
     */
    public static final String EXTRA_NEW_VIDEO_URI = "new_video_uri";

    private RecyclerView recyclerView;
    private VideoAdapter videoAdapter;
    /**
     * The adapter holds this same list instance, so it is only ever changed in place (clear,
     * addAll, remove) and only on the UI thread, each change followed by an adapter notify call.
     */
    private List<VideoItem> videoList;
    private Toolbar toolbar;
    private TextView noVideosTextView;

    /**
     * A single thread runs the loads one at a time, in the order they were requested.
     */
    private ExecutorService executorService;
    /**
     * Kept until a load finishes with at least one video, so a failed or empty first load leaves
     * it set for the reload that follows a permission grant.
     */
    private Uri newVideoUri = null;

    /**
     * Both request codes are handled alike in onRequestPermissionsResult; only the permission
     * being asked for differs by API level.
     */
    private static final int READ_MEDIA_VIDEO_PERMISSION_REQUEST_CODE = 101;
    // For API levels lower than 33, we still need READ_EXTERNAL_STORAGE
    private static final int READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 102;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        toolbar = findViewById(R.id.toolbarVideoList);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Generated Videos");
        }

        recyclerView = findViewById(R.id.videoRecyclerView);
        noVideosTextView = findViewById(R.id.noVideosTextView);

        videoList = new ArrayList<>();
        // The adapter gets this activity as its listener and shares videoList instead of a copy.
        videoAdapter = new VideoAdapter(this, videoList, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(videoAdapter);

        // Must exist before loadVideoFiles is called below, since that method submits its query
        // here.
        executorService = Executors.newSingleThreadExecutor();

        // Retrieves the URI of a freshly generated video from the intent
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_NEW_VIDEO_URI)) {
            String uriString = intent.getStringExtra(EXTRA_NEW_VIDEO_URI);
            if (uriString != null) {
                newVideoUri = Uri.parse(uriString);
                Log.d(TAG, "Received new video URI: " + newVideoUri.toString());
            }
            // Clear the extra from the intent to prevent re-processing it if the activity is recreated.
            intent.removeExtra(EXTRA_NEW_VIDEO_URI);
        }

        loadVideoFiles();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only one permission is requested at a time, so grantResults[0] is its result; an empty
        // array, as when the request is cancelled, counts as a denial.
        if (requestCode == READ_MEDIA_VIDEO_PERMISSION_REQUEST_CODE || requestCode == READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Storage permission granted by user. Reloading videos.");
                loadVideoFiles();
            } else {
                Log.w(TAG, "Storage permission denied by user. Cannot display local videos.");
                Toast.makeText(this, "Permission denied. Cannot display generated videos.", Toast.LENGTH_LONG).show();
                noVideosTextView.setText("Storage permission is required to list your generated videos. Please enable it in app settings.");
                noVideosTextView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The list is cleared and the adapter notified on the UI thread before the query starts. The
     * query fills a list of its own, which replaces the adapter's list on the UI thread. The
     * empty-state text stays hidden until the result is known.
     */
    private void loadVideoFiles() {
        // Clearing first means stale rows are not shown while the query runs; the empty-state text
        // stays hidden until the result is known.
        videoList.clear();
        videoAdapter.notifyDataSetChanged();
        noVideosTextView.setVisibility(View.GONE);

        executorService.execute(() -> {
            List<VideoItem> loadedVideos = new ArrayList<>();
            // VOLUME_EXTERNAL_PRIMARY and RELATIVE_PATH are MediaStore names that exist from API
            // level 29.
            Uri collectionUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            String[] projection = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DATE_ADDED
            };

            // LIKE with a trailing % matches the folder itself and any subfolder under it, so a
            // path such as Movies/TuneFrame/video/ or Movies/TuneFrame/video/old/ is included.
            String selection = MediaStore.Video.Media.RELATIVE_PATH + " LIKE ?";
            String[] selectionArgs = new String[]{
                    Environment.DIRECTORY_MOVIES + File.separator + "TuneFrame" + File.separator + "video" + File.separator + "%"
            };
            // Newest first, so index 0 is the most recently added video.
            String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";

            try (Cursor cursor = getContentResolver().query(
                    collectionUri,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder)) {

                // A null cursor or zero rows leaves loadedVideos empty, which later shows the "No
                // generated videos" text.
                if (cursor != null && cursor.moveToFirst()) {
                    // A missing column throws IllegalArgumentException, which the general catch
                    // below handles.
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                    int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                    int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                    int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                    int dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);

                    do {
                        long id = cursor.getLong(idColumn);
                        String name = cursor.getString(nameColumn);
                        long duration = cursor.getLong(durationColumn);
                        long size = cursor.getLong(sizeColumn);
                        long date = cursor.getLong(dateColumn);

                        // The item URI is the collection URI with the row id appended, for example
                        // id 42 gives .../42; this one URI is later used to play, rename, delete
                        // and to match newVideoUri.
                        Uri videoUri = ContentUris.withAppendedId(collectionUri, id);
                        loadedVideos.add(new VideoItem(videoUri, name, duration, size, date));
                    } while (cursor.moveToNext());
                }
            } catch (SecurityException e) {
                Log.e(TAG, "SecurityException: Permission denied to load videos from MediaStore: " + e.getMessage(), e);
                runOnUiThread(() -> {
                    Toast.makeText(this, "Permission required to view generated videos.", Toast.LENGTH_LONG).show();
                    noVideosTextView.setText("Storage permission is needed to display your generated videos. Please tap here to grant it or enable it in app settings.");
                    noVideosTextView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    // API 33 and up ask for READ_MEDIA_VIDEO, older levels READ_EXTERNAL_STORAGE;
                    // the answer arrives in onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ActivityCompat.requestPermissions(VideoListActivity.this,
                                new String[]{Manifest.permission.READ_MEDIA_VIDEO},
                                READ_MEDIA_VIDEO_PERMISSION_REQUEST_CODE);
                    } else {
                        ActivityCompat.requestPermissions(VideoListActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                    }
                });
                // Returning skips the final UI update, so the list stays cleared and the message
                // set above stays on screen.
                return; // Exit as we cannot load videos
            } catch (Exception e) {
                Log.e(TAG, "General error loading videos: " + e.getMessage(), e);
                runOnUiThread(() -> {
                    Toast.makeText(this, "An error occurred while loading videos: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    noVideosTextView.setText("An error occurred while loading videos. Please try again later.");
                    noVideosTextView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                });
                return; // Exit as an error occurred
            }

            // The result is applied on the UI thread because videoList is shared with the adapter;
            // clearing again drops anything added since the load began.
            runOnUiThread(() -> {
                videoList.clear();
                videoList.addAll(loadedVideos);
                videoAdapter.notifyDataSetChanged();
                if (videoList.isEmpty()) {
                    noVideosTextView.setText("No generated videos found. Convert one first!");
                    noVideosTextView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noVideosTextView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // This block will execute after the list is loaded and UI is updated
                    if (newVideoUri != null) {
                        scrollToNewVideo(newVideoUri);
                        newVideoUri = null; // Reset it so we don't scroll again on later reloads
                    }
                }
            });
        });
    }

    /**
     * Helper to find and scroll to a specific video URI.
     * @param targetUri The URI of the video to scroll to.
     */
    private void scrollToNewVideo(Uri targetUri) {
        // Linear search by Uri.equals; the first match wins, and -1 means no item matched.
        int newPosition = -1;
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getUri().equals(targetUri)) {
                newPosition = i;
                break;
            }
        }

        // A miss is only logged; the list keeps its current scroll position.
        if (newPosition != -1) {
            // Scroll to the position of the newly found video
            recyclerView.scrollToPosition(newPosition);
            Log.d(TAG, "Scrolled to new video at position: " + newPosition);
        } else {
            Log.w(TAG, "New video URI not found in the list after loading: " + targetUri);
        }
    }


    @Override
    public void onVideoClick(VideoItem videoItem) {
        // The URI travels as a string under the player's extra key, and the player parses it back.
        Intent intent = new Intent(VideoListActivity.this, VideoPlayerActivity.class);
        intent.putExtra(VideoPlayerActivity.EXTRA_VIDEO_URI, videoItem.getUri().toString());
        try {
            // A failure to launch is caught so the list stays open and shows a toast instead.
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error launching VideoPlayerActivity: " + e.getMessage(), e);
            Toast.makeText(this, "Cannot play video. Error launching player.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onVideoLongClick(VideoItem videoItem, int position) {
        // The chosen index is mapped back to its label and compared as text, so a label changed
        // here must also be changed in the comparisons below.
        final CharSequence[] options = {"Rename", "Delete"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose an option");
        // videoItem and position are captured at the long press; the rename or delete relies on
        // position still pointing at that item when the dialog action runs.
        builder.setItems(options, (dialog, item) -> {
            if (options[item].equals("Rename")) {
                renameVideo(videoItem, position);
            } else if (options[item].equals("Delete")) {
                new AlertDialog.Builder(VideoListActivity.this)
                        .setTitle("Delete Video")
                        .setMessage("Are you sure you want to delete this video?")
                        .setPositiveButton("Delete", (confirmDialog, confirmWhich) -> {
                            deleteVideo(videoItem, position);
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });
        builder.show();
    }

    /**
     * Changes only the DISPLAY_NAME column of the row; the list is not re-queried, so the item
     * keeps its place.
     */
    private void renameVideo(VideoItem videoItem, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Rename Video");

        final EditText input = new EditText(this);
        input.setText(videoItem.getName());
        builder.setView(input);

        // AlertDialog closes on either button, so an early return here just abandons the rename
        // without reopening the dialog.
        builder.setPositiveButton("Rename", (dialog, which) -> {
            String newName = input.getText().toString().trim();
            if (newName.isEmpty()) {
                Toast.makeText(VideoListActivity.this, "New name cannot be empty.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Examples: "clip" becomes "clip.mp4"; "clip.MOV" keeps its name because ".mov"
            // passes; "clip.txt", "my.video" and "clip." are rejected because the text after the
            // last dot is not in the allowed list.
            if (!newName.contains(".")) {
                newName += ".mp4";
            } else {
                String fileExtension = newName.substring(newName.lastIndexOf(".")).toLowerCase();
                if (!fileExtension.matches("\\.(mp4|avi|mov|mkv|wmv)$")) {
                    Toast.makeText(VideoListActivity.this, "Invalid video extension. Please use .mp4 or similar.", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            Uri videoUri = videoItem.getUri();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, newName);

            try {
                // The item URI names a single row, so no selection is passed; 0 updated rows is
                // treated as a failure.
                int rowsUpdated = getContentResolver().update(videoUri, values, null, null);
                if (rowsUpdated > 0) {
                    Toast.makeText(VideoListActivity.this, "Video renamed successfully.", Toast.LENGTH_SHORT).show();
                    // The in-memory item is updated only after the provider reports success,
                    // keeping screen and MediaStore in step.
                    videoList.get(position).setName(newName);
                    videoAdapter.notifyItemChanged(position);
                } else {
                    Toast.makeText(VideoListActivity.this, "Failed to rename video.", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Failed to rename video for URI: " + videoUri);
                }
            } catch (SecurityException e) {
                Log.e(TAG, "SecurityException when renaming video: " + e.getMessage(), e);
                Toast.makeText(VideoListActivity.this, "Permission denied to rename video. Please ensure app has storage permissions.", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.e(TAG, "Error renaming video: " + e.getMessage(), e);
                Toast.makeText(VideoListActivity.this, "An error occurred while renaming video.", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        builder.show();
    }

    /**
     * Deletes the MediaStore row through the item URI on the UI thread, then removes the row at
     * position from the shared list.
     */
    private void deleteVideo(VideoItem videoItem, int position) {
        Uri videoUri = videoItem.getUri();
        ContentResolver contentResolver = getContentResolver();

        try {
            int rowsDeleted = contentResolver.delete(videoUri, null, null);
            if (rowsDeleted > 0) {
                Toast.makeText(VideoListActivity.this, "Video deleted successfully.", Toast.LENGTH_SHORT).show();
                // position is an int, so List.remove(int) removes by index rather than by object.
                videoList.remove(position);
                videoAdapter.notifyItemRemoved(position);

                // Deleting the last item switches to the same empty state that loadVideoFiles
                // shows.
                if (videoList.isEmpty()) {
                    noVideosTextView.setText("No generated videos found. Convert one first!");
                    noVideosTextView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(VideoListActivity.this, "Failed to delete video.", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Failed to delete video for URI: " + videoUri);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException when deleting video: " + e.getMessage(), e);
            Toast.makeText(VideoListActivity.this, "Permission denied to delete video. Please check app settings.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(TAG, "Error deleting video: " + e.getMessage(), e);
            Toast.makeText(VideoListActivity.this, "An error occurred while deleting video.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executorService != null) {
            // Drops loads still queued and interrupts one that is running.
            executorService.shutdownNow();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate closes this screen and returns to the previous one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
