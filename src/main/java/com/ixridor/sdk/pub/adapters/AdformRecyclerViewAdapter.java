/*
 * Wraps another RecyclerView adapter and inserts an ad row at every Nth adapter position, with N
 * taken from showAdEveryNTime(). Every position query goes through isAdAt: ad positions get the
 * AD_ITEM view type and a holder built here. Every other position is mapped to a source index by
 * getOriginalPosition and handed to the wrapped adapter, along with the lifecycle callbacks for
 * the holders that adapter created. An observer registered on the wrapped adapter in the
 * constructor forwards its change events. It translates range changes with getRealPosition and
 * falls back to a full refresh for inserts, moves and removals.
 */
package com.ixridor.sdk.pub.adapters;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixridor.sdk.pub.views.AdInlineLW;
import com.ixridor.sdk.pub.views.AdRecyclerViewItemBuilder;
import com.ixridor.sdk.utils.AdSize;

/**
 * This class is used to show ads in {@link RecyclerView}.
 */
public class AdformRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type reserved for ad rows; onCreateViewHolder treats this value as an ad, so the
     * wrapped adapter's own view types must not use it.
     */
    public static final int AD_ITEM = -145;
    private final AdformRecyclerViewAdParams mShowAdParams;
    private final RecyclerView.Adapter mOriginalAdapter;
    private final AdSize mAdSize;
    private final int mMasterTag;

    /**
     * Kept as a field so setHasStableIds can unregister and re-register this same observer
     * instance.
     */
    private final RecyclerView.AdapterDataObserver mAdapterDataObserver;

    /**
     * Wraps original {@link RecyclerView.Adapter} to show ads between its items in a {@link RecyclerView}.
     *
     * @param adapter      original adapter to wrap
     * @param masterTag    master tag of ad
     * @param adSize       size of ad
     * @param showAdParams parameters how to show ads
     */
    public AdformRecyclerViewAdapter(RecyclerView.Adapter adapter, int masterTag, AdSize adSize, AdformRecyclerViewAdParams showAdParams) {
        // The position calculations below divide by showAdEveryNTime() and by one less, so a value
        // of one or less is rejected here rather than failing later with a division by zero.
        if (adapter == null) {
            throw new IllegalArgumentException("adapter can not be null");
        }
        if (showAdParams == null) {
            throw new IllegalArgumentException("showAdParams can not be null");
        }
        if (showAdParams.showAdEveryNTime() <= 1) {
            throw new IllegalStateException("show ad every value should be bigger than 1");
        }
        mOriginalAdapter = adapter;
        mMasterTag = masterTag;
        mAdSize = adSize;
        mShowAdParams = showAdParams;

        this.mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Both ends of the source range are mapped, so any ad rows between them are
                // notified too. With N = 3 and a change to source items 1 and 2, the range runs
                // from position 1 to getRealPosition(2) = 3, covering positions 1 to 3 including
                // the ad at 2.
                final int realPositionEnd = getRealPosition(positionStart + itemCount - 1);
                final int realPositionStart = getRealPosition(positionStart);
                notifyItemRangeChanged(realPositionStart, realPositionEnd - realPositionStart + 1);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // An insert shifts which source items sit before each later ad, so every row after
                // it may move; a full refresh stands in for computing the shifted ranges, as for
                // moves and removals below.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        };
        adapter.registerAdapterDataObserver(mAdapterDataObserver);
    }

    @Override
    public int getItemCount() {
        // One ad after every N - 1 source items, none after the last. With 6 items and N = 3 this
        // gives 6 + 2 = 8 rows.
        final int numberOfAds = Math.max(0, mOriginalAdapter.getItemCount() - 1) / (mShowAdParams.showAdEveryNTime() - 1);
        return mOriginalAdapter.getItemCount() + numberOfAds;
    }

    @Override
    public long getItemId(int position) {
        // Without stable IDs in the source every row reports NO_ID; with them, ad rows still do,
        // since they have no source item to take an ID from.
        if (!mOriginalAdapter.hasStableIds()) {
            return androidx.recyclerview.widget.RecyclerView.NO_ID;
        }

        return isAdAt(position) ? androidx.recyclerview.widget.RecyclerView.NO_ID : mOriginalAdapter.getItemId(getOriginalPosition(position));
    }

    /*
     * @see androidx.recyclerview.widget.RecyclerView.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        if (isAdAt(position)) {
            return AD_ITEM;
        }

        final int originalPosition = getOriginalPosition(position);
        return mOriginalAdapter.getItemViewType(originalPosition);
    }

    public boolean isAdAt(int position) {
        // Positions N - 1, 2N - 1 and so on are ads; with N = 3 these are 2, 5, 8.
        return (position + 1) % mShowAdParams.showAdEveryNTime() == 0;
    }

    public int getRealPosition(int position) {
        // Converts a source index to its adapter position. With N = 3, index 2 maps to 2 + 2 / 2
        // = 3, and index 4 maps to 4 + 4 / 2 = 6.
        return position + position / (mShowAdParams.showAdEveryNTime() - 1);
    }

    /**
     * Subtracts the ads at or before this position. With N = 3, position 4 has one ad before it
     * (at 2), so it maps to 4 - 4 / 3 = 3. Only meaningful for non-ad positions, which is how
     * getItemViewType, getItemId and onBindViewHolder call it.
     */
    public int getOriginalPosition(int position) {
        return position - position / mShowAdParams.showAdEveryNTime();
    }

    /*
     * @see androidx.recyclerview.widget.RecyclerView.Adapter#onBindViewHolder(androidx.recyclerview.widget.
     * RecyclerView.ViewHolder, int)
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isAdAt(position)) {
            final AdformViewHolder adformViewHolder = (AdformViewHolder)holder;
        } else {
            mOriginalAdapter.onBindViewHolder(holder, getOriginalPosition(position));
        }
    }

    /*
     * @see androidx.recyclerview.widget.RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An ad row is a full-width RelativeLayout holding the AdInlineLW built for the configured
        // master tag and size. It is placed with the params from showAdParams, or with
        // wrap-content params when those are null.
        if (viewType == AD_ITEM) {
            final RelativeLayout layout = new RelativeLayout(parent.getContext());
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            final AdInlineLW row = AdRecyclerViewItemBuilder.init(parent.getContext(), mMasterTag, mAdSize, false);
            final RelativeLayout.LayoutParams relativeLayoutParams = mShowAdParams.createAdRelativeLayoutParams();
            layout.addView(row, relativeLayoutParams != null ? relativeLayoutParams : createAdLayoutParams());
            return new AdformViewHolder(layout);
        }
        return mOriginalAdapter.onCreateViewHolder(parent, viewType);
    }

    private RelativeLayout.LayoutParams createAdLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // Ad holders go to the base implementation and all others to the wrapped adapter, so that
        // adapter only receives holders it created itself.
        if (holder instanceof AdformViewHolder) {
            return super.onFailedToRecycleView(holder);
        }
        return mOriginalAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof AdformViewHolder) {
            super.onViewAttachedToWindow(holder);
        } else {
            mOriginalAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof AdformViewHolder) {
            super.onViewDetachedFromWindow(holder);
        } else {
            mOriginalAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof AdformViewHolder) {
            super.onViewRecycled(holder);
        } else {
            mOriginalAdapter.onViewRecycled(holder);
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // RecyclerView.Adapter refuses to change stable IDs while observers are registered, so
        // this wrapper's observer is removed from the source around the call. The wrapper itself
        // must likewise be changed before it gains observers, for example before being set on a
        // RecyclerView.
        super.setHasStableIds(hasStableIds);

        mOriginalAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
        mOriginalAdapter.setHasStableIds(hasStableIds);
        mOriginalAdapter.registerAdapterDataObserver(mAdapterDataObserver);
    }

    /**
     * Holder for ad rows; the instanceof checks in the lifecycle callbacks use this type to tell
     * ad holders from the wrapped adapter's holders.
     */
    public class AdformViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mAdContainer;

        public AdformViewHolder(RelativeLayout adContainer) {
            super(adContainer);
            mAdContainer = adContainer;
        }
    }

}
