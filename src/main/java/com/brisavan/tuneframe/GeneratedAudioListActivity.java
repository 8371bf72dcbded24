/*
 * onCreate sets up the toolbar, the list and a one-thread executor, reads the optional converted
 * URI and starts loadAudioFiles. The worker fills a local list and hands it to the main thread, so
 * audioList, which the adapter reads, is changed only on the main thread. A tap on a row's options
 * icon goes through showOptions to renameAudio or deleteAudio. Each of those changes MediaStore
 * first, then patches audioList and the adapter in place without a new query.
 */
package com.brisavan.tuneframe;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lists the audio files under Music/TuneFrame/audio/ from MediaStore, newest first, and scrolls to
 * the one named by "convertedAudioUri". Each row's options rename or delete it. The query runs on
 * one background thread, and view changes are posted back with runOnUiThread.
 */
public class GeneratedAudioListActivity extends AppCompatActivity {

    private static final String TAG = "GeneratedAudioList";
    /**
     * Key of the intent extra that holds the converted file's URI as a string; the tests pass the
     * same literal.
     */
    public static final String EXTRA_CONVERTED_AUDIO_URI = "convertedAudioUri";
    private static final String EMPTY_TEXT = "No generated audio found. Convert one first!";

    private RecyclerView recyclerView;
    private TextView emptyTextView;
    private final List<AudioItem> audioList = new ArrayList<>();
    private AudioAdapter audioAdapter;
    private ExecutorService executorService;
    /**
     * Null when the screen was opened without the extra, and then no scrolling happens.
     */
    private Uri convertedAudioUri;

    /**
     * uri identifies the row in MediaStore and is matched against convertedAudioUri; name is
     * mutable so a rename can update the row without reloading.
     */
    private static class AudioItem {
        final Uri uri;
        String name;

        AudioItem(Uri uri, String name) {
            this.uri = uri;
            this.name = name;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generated_audio_list);

        Toolbar toolbar = findViewById(R.id.toolbarAudioList);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Generated Audio");
        }

        recyclerView = findViewById(R.id.recyclerViewAudioList);
        emptyTextView = findViewById(R.id.emptyTextView);
        audioAdapter = new AudioAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(audioAdapter);

        executorService = Executors.newSingleThreadExecutor();

        // The string form is parsed back to a Uri so it can be compared with equals against the
        // row URIs.
        String uriString = getIntent().getStringExtra(EXTRA_CONVERTED_AUDIO_URI);
        if (uriString != null) {
            convertedAudioUri = Uri.parse(uriString);
        }

        loadAudioFiles();
    }

    private void loadAudioFiles() {
        // Clears old rows and hides the empty text before the query, so nothing stale shows while
        // the worker runs.
        audioList.clear();
        audioAdapter.notifyDataSetChanged();
        emptyTextView.setVisibility(View.GONE);

        executorService.execute(() -> {
            Uri collectionUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME};
            // LIKE with the trailing % wildcard matches any RELATIVE_PATH that starts with
            // Music/TuneFrame/audio/, so subfolders below it are included too, while Music/Other/
            // is not.
            String selection = MediaStore.Audio.Media.RELATIVE_PATH + " LIKE ?";
            String[] selectionArgs = {
                    Environment.DIRECTORY_MUSIC + File.separator + "TuneFrame" + File.separator + "audio" + File.separator + "%"
            };
            // Largest DATE_ADDED first: a file added at 1011 comes before one added at 1000.
            String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";
            List<AudioItem> loaded = new ArrayList<>();

            // try-with-resources closes the cursor on every path; a null cursor leaves loaded
            // empty, which ends in the empty text.
            try (Cursor cursor = getContentResolver().query(collectionUri, projection, selection, selectionArgs, sortOrder)) {
                if (cursor != null) {
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                    int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                    while (cursor.moveToNext()) {
                        // Each row's content URI is the collection URI with its _ID appended: _ID
                        // 42 gives the collection URI followed by /42.
                        Uri audioUri = ContentUris.withAppendedId(collectionUri, cursor.getLong(idColumn));
                        loaded.add(new AudioItem(audioUri, cursor.getString(nameColumn)));
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error loading audio files: " + e.getMessage(), e);
                runOnUiThread(() -> {
                    Toast.makeText(this, "An error occurred while loading audio files: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    emptyTextView.setText("An error occurred while loading audio files. Please try again later.");
                    emptyTextView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                });
                // Returns so that the success block is never posted after an error.
                return;
            }

            runOnUiThread(() -> {
                // Adding and notifying run together on the main thread, so the adapter never sees
                // a half-filled list.
                audioList.addAll(loaded);
                audioAdapter.notifyDataSetChanged();
                if (audioList.isEmpty()) {
                    showEmptyText();
                    return;
                }
                recyclerView.setVisibility(View.VISIBLE);
                // Linear search by Uri equality; if the URI is not in the list, no scroll happens.
                // When the converted file is the oldest of 12 rows, i ends at 11.
                if (convertedAudioUri != null) {
                    for (int i = 0; i < audioList.size(); i++) {
                        if (audioList.get(i).uri.equals(convertedAudioUri)) {
                            recyclerView.scrollToPosition(i);
                            break;
                        }
                    }
                    // Cleared whether or not a match was found, so the jump is tried only once.
                    convertedAudioUri = null;
                }
            });
        });
    }

    private void showEmptyText() {
        emptyTextView.setText(EMPTY_TEXT);
        emptyTextView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * position is the adapter position when the options were opened; it is used only to redraw the
     * row after a successful update.
     */
    private void renameAudio(AudioItem audioItem, int position) {
        final EditText input = new EditText(this);
        input.setText(audioItem.name);
        new AlertDialog.Builder(this)
                .setTitle("Rename Audio")
                .setView(input)
                .setPositiveButton("Rename", (dialog, which) -> {
                    // Trimmed first, so "  " is refused as empty and " podcast " becomes
                    // "podcast".
                    String newName = input.getText().toString().trim();
                    if (newName.isEmpty()) {
                        Toast.makeText(this, "New name cannot be empty.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A name with no dot gets .m4a: "podcast" becomes "podcast.m4a", while
                    // "mix.aac" is kept as it is.
                    if (!newName.contains(".")) {
                        newName += ".m4a";
                    }
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.DISPLAY_NAME, newName);
                    try {
                        // update returns the number of changed rows; only a count above zero
                        // changes the in-memory name, so a failed rename leaves the row as it was.
                        if (getContentResolver().update(audioItem.uri, values, null, null) > 0) {
                            Toast.makeText(this, "Audio renamed successfully.", Toast.LENGTH_SHORT).show();
                            audioItem.name = newName;
                            audioAdapter.notifyItemChanged(position);
                        } else {
                            Toast.makeText(this, "Failed to rename audio.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error renaming audio: " + e.getMessage(), e);
                        Toast.makeText(this, "An error occurred while renaming audio.", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                .show();
    }

    /**
     * MediaStore is changed first, and the list row is removed only when at least one row was
     * deleted. A zero count or an exception therefore keeps the list in step with storage.
     */
    private void deleteAudio(AudioItem audioItem, int position) {
        try {
            if (getContentResolver().delete(audioItem.uri, null, null) > 0) {
                Toast.makeText(this, "Audio deleted successfully.", Toast.LENGTH_SHORT).show();
                audioList.remove(position);
                // notifyItemRemoved shifts later rows up by one; their click handlers read the new
                // position through getAdapterPosition.
                audioAdapter.notifyItemRemoved(position);
                if (audioList.isEmpty()) {
                    showEmptyText();
                }
            } else {
                Toast.makeText(this, "Failed to delete audio.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error deleting audio: " + e.getMessage(), e);
            Toast.makeText(this, "An error occurred while deleting audio.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rename opens its own dialog at once, while delete asks for confirmation before deleteAudio
     * runs, and its Cancel does nothing. Returning true marks the click as handled, and false
     * leaves any other item to default handling.
     */
    private void showOptions(View anchor, AudioItem audioItem, int position) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.inflate(R.menu.audio_options_menu);
        popup.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.action_rename) {
                renameAudio(audioItem, position);
                return true;
            } else if (menuItem.getItemId() == R.id.action_delete) {
                new AlertDialog.Builder(this)
                        .setTitle("Delete Audio")
                        .setMessage("Are you sure you want to delete this audio file?")
                        .setPositiveButton("Delete", (dialog, which) -> deleteAudio(audioItem, position))
                        .setNegativeButton("Cancel", null)
                        .show();
                return true;
            }
            return false;
        });
        popup.show();
    }

    /**
     * Holds no data of its own; every call reads the outer audioList.
     */
    private class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {

        class AudioViewHolder extends RecyclerView.ViewHolder {
            final TextView nameTextView;
            final View optionsView;

            AudioViewHolder(View itemView) {
                super(itemView);
                nameTextView = itemView.findViewById(R.id.textViewAudioName);
                optionsView = itemView.findViewById(R.id.imageViewOptions);
            }
        }

        @Override
        public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_file, parent, false);
            return new AudioViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AudioViewHolder holder, int position) {
            AudioItem audioItem = audioList.get(position);
            holder.nameTextView.setText(audioItem.name);
            // audioItem is captured at bind time, but the position is read at click time, since
            // deletions move rows without rebinding them. NO_POSITION means the holder is no
            // longer in the adapter, and the click is ignored.
            holder.optionsView.setOnClickListener(v -> {
                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION) {
                    showOptions(v, audioItem, current);
                }
            });
        }

        @Override
        public int getItemCount() {
            return audioList.size();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the loading thread if a query is still running when the screen
        // closes.
        executorService.shutdownNow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; it simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
