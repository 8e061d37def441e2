/*
 * Shows a list of AppDetails rows, each with an icon and a name, and reports the tapped row's
 * AppDetails to the registered OnAppClickListener. setApps or clearApps replace the adapter's own
 * list and redraw. RecyclerView then creates rows through createAppViewHolder and fills them by
 * position through bindAppViewHolder. The click handler reads the same list when the row is
 * tapped, so a tap maps to the item now at that row's position.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.objects.AppDetails;
import com.hd.fashion.videosong.dpstatus.storyvideo.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter {

    private OnAppClickListener listener;
    /**
     * Adapter-owned copy of the items; row count, binding and taps all index into it.
     */
    private ArrayList<AppDetails> appList = new ArrayList<AppDetails>();


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createAppViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindAppViewHolder((AppViewHolder) viewHolder, i);
    }

    class AppViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private LinearLayout itemLayout;

        AppViewHolder(View itemView) {

            super(itemView);

            // These ids must exist in item_default_share_apps; if app_item is missing,
            // setOnClickListener below throws a NullPointerException.
            iconView = itemView.findViewById(R.id.app_icon);
            nameView = itemView.findViewById(R.id.app_name);
            itemLayout = itemView.findViewById(R.id.app_item);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = getAdapterPosition();
                    // No null check on listener here, so setOnItemClickListener must be called
                    // before any row can be tapped. A row tapped after the list changed and before
                    // the next layout has no position, and the tap is dropped.
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(appList.get(position));
                    }
                }
            });
        }
    }

    @NonNull
    public AppViewHolder createAppViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the row gets the parent's layout params, while
        // RecyclerView, not the inflater, adds it to the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_share_apps, parent, false);

        return new AppViewHolder(view);
    }

    public void clearApps() {

        appList.clear();

        // Full redraw: every visible row is rebound from the now-empty list.
        notifyDataSetChanged();
    }

    public void setApps(List<AppDetails> apps) {

        // Copies the given items, so later edits to the caller's list don't show until setApps
        // runs again; apps must not be null.
        appList.clear();
        appList.addAll(apps);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    public void bindAppViewHolder(@NonNull AppViewHolder holder, int position) {

        // Any failure here is only printed, which can leave a recycled row with the name or icon
        // of its previous item.
        try {
            holder.nameView.setText(appList.get(position).app_name);
            holder.iconView.setImageDrawable(appList.get(position).drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so it belongs to the slot rather than the item and moves
        // when the list is replaced.
        return i;
    }

    public interface OnAppClickListener {
        void onItemClick(AppDetails appDetails);
    }

    public void setOnItemClickListener(OnAppClickListener listener) {
        this.listener = listener;
    }
}
