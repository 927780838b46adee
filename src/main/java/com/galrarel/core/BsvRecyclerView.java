package com.galrarel.core;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.StationListAdapter;
import unnamed.StationList;
import unnamed.TideHolderFactory;

/**
 * A vertical list of stations: each row of layoutId shows one entry of a StationList.
 */
public class BsvRecyclerView extends RecyclerView {

    public BsvRecyclerView(Context context) {
        super(context);
    }

    public BsvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows list, replacing the list shown before; a tapped row goes to rowListener.
     */
    public void setBsvAdapterList(Context context, StationList list, TideHolderFactory rowListener, int layoutId) {
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
        setAdapter(new StationListAdapter(list, rowListener, layoutId));
    }
}
