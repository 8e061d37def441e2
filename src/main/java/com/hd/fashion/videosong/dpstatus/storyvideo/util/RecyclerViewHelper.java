/*
 * Wraps a RecyclerView's LinearLayoutManager for position queries. create casts the manager once,
 * so it throws unless the manager is a LinearLayoutManager or a subclass. A manager set later on
 * the view is not seen.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Reads the positions of a RecyclerView that is laid out by a LinearLayoutManager.
 */
public class RecyclerViewHelper {

    private final LinearLayoutManager layoutManager;

    private RecyclerViewHelper(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public static RecyclerViewHelper create(RecyclerView recyclerView) {
        return new RecyclerViewHelper((LinearLayoutManager) recyclerView.getLayoutManager());
    }

    public int getItemCount() {
        return layoutManager.getItemCount();
    }

    public int findFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }
}
