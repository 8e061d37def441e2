/*
 * Shows sponsor apps as clickable icons loaded through the shared ImageLoader from each item's
 * app_icon_url, with a per-row progress bar while an icon loads. setItems or clearItems replace
 * the adapter's own list and redraw. bindSponsorViewHolder wipes the recycled image, shows the bar
 * and starts the load, and the load callbacks hide the bar again. A tap on an icon passes that
 * row's MoreAppData to the OnSponsorClickListener, looked up by the row's current adapter
 * position.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.adapter;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.objects.MoreAppData;
import com.hd.fashion.videosong.dpstatus.storyvideo.R;
import com.hd.fashion.videosong.dpstatus.storyvideo.imageloader.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.hd.fashion.videosong.dpstatus.storyvideo.listener.ImageLoadingListener;

import java.util.ArrayList;

public class SponsorAdapter extends RecyclerView.Adapter {


    private OnSponsorClickListener listener;
    /**
     * Loader supplied by the caller; each bind makes one displayImage call on it.
     */
    private ImageLoader imageLoader;

    /**
     * Adapter-owned list that counting, binding and click lookup all read from.
     */
    private ArrayList<MoreAppData> items = new ArrayList<>();

    public SponsorAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createSponsorViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindSponsorViewHolder((SponsorViewHolder) viewHolder, i);
    }


    class SponsorViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private ProgressBar progressBar;

        private SponsorViewHolder(View itemView) {

            super(itemView);

            iconView = itemView.findViewById(R.id.img_sponsor_apps);
            // Only the icon is clickable. clickListener is assigned by a field initializer, which
            // Java runs after super() and before the rest of this constructor, so it is already
            // non-null here.
            iconView.setOnClickListener(clickListener);

            progressBar = itemView.findViewById(R.id.pg_bar_sponsor_apps);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = getAdapterPosition();

                // Taps before a listener is set, or on a row that has no position between a list
                // change and the next layout, are ignored.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(items.get(position));
                }
            }
        };
    }

    @NonNull
    public SponsorViewHolder createSponsorViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false so the parent's layout params apply, but RecyclerView itself adds
        // the row to the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sponsor_apps, parent, false);

        return new SponsorViewHolder(view);
    }

    public void clearItems() {
        items.clear();
        // Full rebind of every visible row against the now-empty list.
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<MoreAppData> items) {

        this.items.clear();
        // Copies the given items rather than keeping the caller's list; items must not be null.
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindSponsorViewHolder(@NonNull final SponsorViewHolder holder, int position) {

        //Clear the image left over from a recycled row
        holder.iconView.setImageResource(0);
        holder.iconView.setImageBitmap(null);

        // Shown before the load begins so the row shows progress straight away; the failed,
        // complete and cancelled callbacks each hide it, and only loadingStarted shows it again.
        holder.progressBar.setVisibility(View.VISIBLE);

        // The callbacks capture this holder, so they change the bar of whichever item the holder
        // shows when they fire; a null app_icon_url is passed to the loader unchanged.
        imageLoader.displayImage(items.get(position).app_icon_url, holder.iconView, new ImageLoadingListener() {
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
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it follows the slot, not the item, and changes when setItems
        // reorders the list.
        return i;
    }

    public interface OnSponsorClickListener {
        void onItemClick(MoreAppData moreApp);
    }

    public void setOnItemClickListener(OnSponsorClickListener listener) {
        this.listener = listener;
    }
}
