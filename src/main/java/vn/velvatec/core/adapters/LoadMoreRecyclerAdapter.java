/*
 * Adds to a RecyclerView adapter one placeholder row when the subclass reports no items, and an
 * optional footer row for paging. Subclasses supply getCount and item holders, while this class
 * maps positions to item, footer and empty view types. Once attached, a scroll listener asks the
 * OnLoadMoreListener for more data near the end and stays quiet until the loading flag is cleared,
 * as stopLoadMore does; loadMoreError turns the footer into a tappable retry. Under
 * GridLayoutManager the footer and empty rows span gridColumn cells.
 */
package vn.velvatec.core.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.R;

public abstract class LoadMoreRecyclerAdapter<VH extends CoreViewHolder> extends CoreRecyclerAdapter {

	/**
	 * When false, notifyDataChanged skips notifyDataSetChanged, so a batch of edits can run
	 * without redraws until the caller notifies.
	 */
	private boolean isNotifyDataChange = true;

	private boolean isLoadMore = false;
	private boolean isLoading = false;
	private boolean isLoadMoreError;
	private ArrayRecyclerAdapter.OnLoadMoreListener listener;

	private int lastVisibleItem;
	/**
	 * How many rows from the end the last visible row must be for the next page to be requested.
	 */
	private int visibleThreshold = 3;
	private int totalItemCount;
	private RecyclerView.OnScrollListener scrollListener;

	private static final int TYPE_ITEM = 0;
	/**
	 * Negative ids keep the footer and empty types distinct from TYPE_ITEM.
	 */
	private static final int TYPE_LOAD_MORE = -2;
	private static final int TYPE_EMPTY = -1;

	private int gridColumn = 2;

	private String emptyText;
	private int emptyIcon;

	public LoadMoreRecyclerAdapter(Context context) {
		super(context);
	}

	public void setNotifyDataChange(boolean notifyDataChange) {
		isNotifyDataChange = notifyDataChange;
	}

	public void setGridColumn(int gridColumn) {
		this.gridColumn = gridColumn;
	}

	public void setEmptyText(String emptyText) {
		this.emptyText = emptyText;
	}

	public void setEmptyIcon(int emptyIcon) {
		this.emptyIcon = emptyIcon;
	}

	public void setEmpty(String emptyText, int emptyIcon) {
		this.emptyText = emptyText;
		this.emptyIcon = emptyIcon;
	}

	protected void notifyDataChanged() {
		if (isNotifyDataChange) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (getCount() == 0) {
			return TYPE_EMPTY;
		}
		// Positions 0 to getCount()-1 are items and position getCount() is the footer; with 10
		// items the footer sits at position 10.
		return position == getCount() ? TYPE_LOAD_MORE : TYPE_ITEM;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		RecyclerView.ViewHolder holder = null;

		View view;
		switch (viewType) {
			case TYPE_LOAD_MORE:
				view = inflater.inflate(R.layout.layout_load_more, parent, false);
				holder = new LoadMoreViewHolder(view);
				break;
			case TYPE_EMPTY:
				view = inflater.inflate(R.layout.layout_list_empty, parent, false);
				holder = new EmptyViewHolder(view);
				break;
			default:
				holder = onCreateItemViewHolder(parent, viewType);
				break;
		}

		return holder;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof LoadMoreViewHolder) {
			LoadMoreViewHolder viewHolder = ((LoadMoreViewHolder) holder);
			if (isLoadMoreError) {
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.layoutError.setVisibility(View.VISIBLE);
				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startLoadMore();
					}
				});
			} else {
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.layoutError.setVisibility(View.GONE);
				viewHolder.itemView.setOnClickListener(null);
			}
		} else if (holder instanceof EmptyViewHolder) {
			EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
			// An empty emptyText leaves the layout's own text; an emptyIcon of 0 hides the image.
			if(!TextUtils.isEmpty(emptyText))
				emptyViewHolder.tvEmpty.setText(emptyText);

			if(emptyIcon != 0) {
				emptyViewHolder.ivEmpty.setVisibility(View.VISIBLE);
				emptyViewHolder.ivEmpty.setImageResource(emptyIcon);
			} else {
				emptyViewHolder.ivEmpty.setVisibility(View.GONE);
			}
		} else {
			// Only item rows reach here, so the holder is one the subclass created in
			// onCreateItemViewHolder.
			onBindItemViewHolder((VH) holder, position);
		}
	}

	@Override
	public final int getItemCount() {
		// No items still yields one row so the empty placeholder shows; otherwise the footer adds
		// a row while load-more is on, so 10 items give 11 rows.
		if (getCount() == 0) {
			return 1;
		}
		return getCount() + (isLoadMore ? 1 : 0);
	}

	public abstract int getCount();

	public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

	public abstract void onBindItemViewHolder(VH holder, int position);

	public void setOnLoadMoreListener(ArrayRecyclerAdapter.OnLoadMoreListener listener) {
		isLoadMore = true;
		this.listener = listener;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		setUpLoadMore(recyclerView);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		if (scrollListener != null) {
			recyclerView.removeOnScrollListener(scrollListener);
		}
	}

	private void setUpLoadMore(RecyclerView recyclerView) {
		// The layout manager is read at attach time, so it must already be set and be a
		// LinearLayoutManager or subclass, or the cast fails.
		final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		scrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				totalItemCount = layoutManager.getItemCount();
				lastVisibleItem = layoutManager.findLastVisibleItemPosition();
				// Fires once the last visible row is within visibleThreshold of the end: with 20
				// rows and row 17 visible, 20 <= 17+3 triggers. isLoading then blocks repeat
				// requests until cleared; setLoadMoreEnable(false) also sets it, which keeps
				// disabled lists from triggering.
				if (!isLoading
						&& totalItemCount <= (lastVisibleItem + visibleThreshold)) {
					// End has been reached
					if (listener != null)
						listener.onLoadMore();
					isLoading = true;
				}
			}
		};
		recyclerView.addOnScrollListener(scrollListener);
		setupGridLayout(recyclerView);
	}

	public void setupGridLayout(RecyclerView recyclerView) {
		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			((GridLayoutManager) layoutManager).setSpanSizeLookup(
					new GridLayoutManager.SpanSizeLookup() {
						@Override
						public int getSpanSize(int position) {
							if (isLoadMore) {
								// With paging on, the last row, the footer, takes gridColumn
								// cells; 5 items and gridColumn 2 give spans 1,1,1,1,1,2. Without
								// paging only the lone empty row is full width.
								return position < getItemCount() - 1 ? 1 : gridColumn;
							} else {
								return getCount() == 0 ? gridColumn : 1;
							}
						}
					}

			);
		}
	}

	/**
	 * Retry path from the error footer: clears the error, requests the next page and redraws so
	 * the footer shows progress again.
	 */
	private void startLoadMore() {
		isLoadMoreError = false;
		if (listener != null)
			listener.onLoadMore();
		isLoading = true;
		notifyDataSetChanged();
	}

	public void stopLoadMore() {
		isLoading = false;
	}

	public void setLoadMoreEnable(boolean enable) {
		isLoadMore = enable;
		// Enabling clears the loading flag so scrolling can request pages; disabling sets it so
		// the scroll listener stays inactive.
		this.isLoading = !enable;
		notifyDataSetChanged();
	}

	public void loadMoreError() {
		isLoadMoreError = true;
		notifyDataSetChanged();
	}

	private static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

		public ProgressBar progressBar;
		public View layoutError;

		public LoadMoreViewHolder(View itemView) {
			super(itemView);

			progressBar = itemView.findViewById(R.id.pb_load_more);
			layoutError = itemView.findViewById(R.id.layout_load_more_error);
		}
	}

	private static class EmptyViewHolder extends RecyclerView.ViewHolder {

		public TextView tvEmpty;
		public ImageView ivEmpty;

		public EmptyViewHolder(View itemView) {
			super(itemView);

			tvEmpty = itemView.findViewById(R.id.tv_list_empty);
			ivEmpty = itemView.findViewById(R.id.iv_list_empty);
		}
	}
}
