/*
 * Shows a list of timestamped search names in a RecyclerView owned by a search activity. Stored
 * entries become tappable recent-search rows, and a click replays that query through the
 * activity's search view. Any non-stored entry becomes a clear row that asks the activity to drop
 * its recent searches. The view type from getItemViewType chooses which holder onCreateViewHolder
 * builds, and onBindViewHolder fills text only for stored rows.
 */
package com.dalnotix.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.utils.LogUtils;

import java.util.ArrayList;

public class RecentSearchAdapter extends RecyclerView.Adapter {
    MyLibrarySearchResultActivity mActivity;
    /**
     * Raw list whose elements are cast to TimestampedName on every access.
     */
    ArrayList mItems;

    static final String TAG = "y7";


    public RecentSearchAdapter(MyLibrarySearchResultActivity activity, ArrayList items) {
        this.mActivity = activity;
        this.mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        boolean stored = ((TimestampedName) mItems.get(position)).isStored();
        // Type 0 is a stored recent search and type 1 is the clear row; onCreateViewHolder
        // switches on these same two values.
        return stored ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Clear rows have no text to bind, so only stored entries are filled in.
        if (((TimestampedName) mItems.get(position)).isStored()) {

            RecentSearchViewHolder recentSearchViewHolder = (RecentSearchViewHolder) holder;
            recentSearchViewHolder.mTextView.setText(((TimestampedName) mItems.get(position)).getName());

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.recent_search_list_item, parent, false);
                viewHolder = new RecentSearchViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.clear_recent_search_list_item, parent, false);
                viewHolder = new ClearSearchViewHolder(view);
                break;
        }
        // getItemViewType yields only 0 or 1, so one of the two cases always sets the holder.
        return viewHolder;
    }

    public class RecentSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mTextView;

        public RecentSearchViewHolder(View itemView) {
            super(itemView);

            mTextView = itemView.findViewById(R.id.recent_search_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position can be stale or NO_POSITION (-1) after the list changes; a get
            // outside the list throws and is caught and logged below.
            final int position = getBindingAdapterPosition();

            try {
                final String query = ((TimestampedName) mItems.get(position)).getName();
                mActivity.saveRecentSearch(query);
                mActivity.setSearchMode("recent");
                mActivity.refreshSearchId();
                // Posting defers the query update until after the current click dispatch has
                // finished.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.saveRecentSearch(query);
                        mActivity.getSearchView().setQuery(query, true);
                    }
                });
            } catch (IndexOutOfBoundsException e) {
                LogUtils.logError(TAG, e.getMessage());
            }
        }
    }

    public class ClearSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ClearSearchViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
         mActivity.clearRecentSearches();
        }
    }
}
