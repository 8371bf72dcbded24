/*
 * Shows a list of VideoItem entries as RecyclerView rows with title, duration, size and a
 * Glide-loaded thumbnail, and passes taps and long presses to an OnVideoClickListener. The adapter
 * keeps the caller's list by reference, so any change to that list must be followed by the
 * matching RecyclerView notify call. Each bind starts a thumbnail load into the row's ImageView,
 * and onViewRecycled cancels that load so a reused row does not show an old image.
 */
package com.brisavan.tuneframe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.brisavan.tuneframe.models.VideoItem;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    private static final String TAG = "VideoAdapter";
    private Context context;
    /**
     * May be null; both row handlers check it before calling.
     */
    private OnVideoClickListener listener;
    private List<VideoItem> videoList;

    public interface OnVideoClickListener {
        void onVideoClick(VideoItem video);

        void onVideoLongClick(VideoItem video, int position);
    }

    /**
     * Looks up the row's four child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailImageView;
        TextView videoDurationTextView;
        TextView videoSizeTextView;
        TextView videoTitleTextView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.thumbnailImageView = itemView.findViewById(R.id.videoThumbnail);
            this.videoTitleTextView = itemView.findViewById(R.id.videoTitle);
            this.videoDurationTextView = itemView.findViewById(R.id.videoDuration);
            this.videoSizeTextView = itemView.findViewById(R.id.videoSize);
        }
    }

    public VideoAdapter(Context context, List<VideoItem> videoList, OnVideoClickListener listener) {
        this.context = context;
        this.videoList = videoList;
        this.listener = listener;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.video_list_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, int position) {
        final VideoItem video = this.videoList.get(position);
        holder.videoTitleTextView.setText(video.getName());
        holder.videoDurationTextView.setText(video.getFormattedDuration());
        holder.videoSizeTextView.setText(video.getFormattedSize());
        // Glide loads the thumbnail from the video's URI, and the same placeholder is shown while
        // loading and on error.
        Glide.with(this.context).load(video.getUri()).apply(new RequestOptions().placeholder(R.drawable.ic_video_placeholder).error(R.drawable.ic_video_placeholder).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.thumbnailImageView);
        holder.itemView.setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onVideoClick(video);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (this.listener != null) {
                // The position is read when the long press happens, not when the row was bound,
                // because rows may have moved since then; it can be NO_POSITION during a layout
                // change.
                this.listener.onVideoLongClick(video, holder.getAdapterPosition());
            }
            // Returning true consumes the long press, so the plain click handler does not also
            // run.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return this.videoList.size();
    }

    @Override
    public void onViewRecycled(VideoViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels any pending load for this view before the holder is reused.
        Glide.with(this.context).clear(holder.thumbnailImageView);
        holder.thumbnailImageView.setImageDrawable(null);
    }
}
