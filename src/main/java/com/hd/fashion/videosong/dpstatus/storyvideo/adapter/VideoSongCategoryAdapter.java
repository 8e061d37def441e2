/*
 * Shows video song status categories, each with an HTML-formatted name and an optional image, and
 * passes the tapped row's VideoSongStatusCategoryData to the OnCategoryClickListener. The Activity
 * is used to fetch the title typeface, and the shared ImageLoader fetches the images. setItems or
 * clearItems replace the adapter's own list and rebind every row, then bindCategoryViewHolder
 * fills each row by position. A tap looks up the item in the same list through the row's current
 * adapter position.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.VideoSongStatusCategoryData;
import com.hd.fashion.videosong.dpstatus.storyvideo.R;
import com.hd.fashion.videosong.dpstatus.storyvideo.imageloader.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.hd.fashion.videosong.dpstatus.storyvideo.listener.ImageLoadingListener;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppUtils;

import java.util.ArrayList;

public class VideoSongCategoryAdapter extends RecyclerView.Adapter {

    private OnCategoryClickListener listener;

    /**
     * Used here only as the context for AppUtils.loadTypeface during binding.
     */
    private Activity activity;
    private ImageLoader imageLoader;

    /**
     * Adapter-owned list; the row count, binding and tap lookup all read from it.
     */
    private ArrayList<VideoSongStatusCategoryData> items = new ArrayList<>();

    public VideoSongCategoryAdapter(Activity activity, ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createCategoryViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindCategoryViewHolder((CategoryViewHolder) viewHolder, i);
    }


    class CategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ImageView iconView;
        private ProgressBar progressBar;
        private LinearLayout container;

        private CategoryViewHolder(View itemView) {

            super(itemView);

            titleView = itemView.findViewById(R.id.txt_video_song_status_category);
            iconView = itemView.findViewById(R.id.img_video_song_status_category);
            progressBar = itemView.findViewById(R.id.pg_bar_video_song_status_category);

            container = itemView.findViewById(R.id.lay_video_song_status_category);
            // clickListener comes from a field initializer, which Java runs after super() and
            // before the rest of this constructor, so it is already set when attached here.
            container.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = getAdapterPosition();

                // A row tapped after the list changed and before the next layout has no position, and
                // the tap is dropped.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onVideoStatusCategoryAdapterClick(items.get(position));
                }
            }
        };
    }

    @NonNull
    public CategoryViewHolder createCategoryViewHolder(@NonNull ViewGroup parent, int viewType) {

        // With attachToRoot false the row takes the parent's layout params, but RecyclerView adds
        // it to the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_song_status_category, parent, false);

        return new CategoryViewHolder(view);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<VideoSongStatusCategoryData> items) {

        this.items.clear();
        // Copies the given categories instead of keeping the caller's list; items must not be
        // null.
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindCategoryViewHolder(@NonNull final CategoryViewHolder holder, int position) {

        try {
            // Stores the bound category on the container; the click handler uses the adapter
            // position, not this tag, to find the item.
            holder.container.setTag(items.get(position));

            //Clear the image left over from a recycled row
            holder.iconView.setImageResource(0);
            holder.iconView.setImageBitmap(null);

            // A load starts only when image is non-null and non-empty; for example, image "" goes
            // to the else branch, so no load starts and the bar is hidden.
            if (items.get(position).image != null && items.get(position).image.length() > 0) {

                // Visible while the load runs; each of the failed, complete and cancelled
                // callbacks hides it again.
                holder.progressBar.setVisibility(View.VISIBLE);

                // The anonymous callbacks hold this holder, so they update whichever category the
                // holder shows when they fire.
                imageLoader.displayImage(items.get(position).image, holder.iconView, new ImageLoadingListener() {
                    @Override
                    public void loadingStarted(String imageUri, View view) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void loadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void loadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void loadingCancelled(String imageUri, View view) {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });

            } else {

                // Hidden here too, since a recycled row can still show the bar from a previous
                // item's load.
                holder.progressBar.setVisibility(View.GONE);

                //No image to load, leave the row empty
                holder.iconView.setImageBitmap(null);
                holder.iconView.setImageResource(0);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The category's name field is the title source; API 24 and up use the flags
                // overload, and older versions use the one-argument fromHtml, which behaves like
                // FROM_HTML_MODE_LEGACY.
                holder.titleView.setText(Html.fromHtml(items.get(position).name, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.titleView.setText(Html.fromHtml(items.get(position).name));
            }

            // The typeface is fetched anew for each row bound.
            holder.titleView.setTypeface(AppUtils.loadTypeface(activity));

        } catch (Exception e) {

            // Failures are only printed; the row keeps whatever parts were set before the
            // exception, such as the new tag and an old title.
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so it tracks the slot and shifts whenever setItems
        // replaces the list.
        return i;
    }

    public interface OnCategoryClickListener {
        void onVideoStatusCategoryAdapterClick(VideoSongStatusCategoryData categoryData);
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }
}
