/*
 * Keeps this adapter's items in two lists: data, which getCount and getItem read and the view
 * shows, and filterData, the full unfiltered set. While filtering is on, each add, remove,
 * replace, clear and refresh updates both lists, and the filter methods rebuild data from
 * filterData using the overridable compareFilter tests. Each change ends in notifyDataChanged from
 * the load-more base, which also drives the empty and footer rows.
 */
package vn.velvatec.core.adapters;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import vn.velvatec.core.CoreViewHolder;

public abstract class ArrayRecyclerAdapter<T, VH extends CoreViewHolder> extends LoadMoreRecyclerAdapter<VH> {

	protected OnItemClickListener<T> listener;
	private List<T> data;
	private List<T> filterData;
	private boolean filter = true;

	public ArrayRecyclerAdapter(Context context) {
		super(context);
		data = new ArrayList<>();
		filterData = new ArrayList<>();
	}

	public ArrayRecyclerAdapter(Context context, List<T> list) {
		super(context);
		// The caller's list itself becomes data, so filtering and edits change that list;
		// filterData starts as a copy.
		data = list;
		filterData = new ArrayList<>(list);
	}

	public void setFilter(boolean filter) {
		this.filter = filter;
	}

	/**
	 * Rebuilds data from filterData: a null or empty query restores every item, otherwise keeps
	 * items for which compareFilter returns true, which by default is all of them.
	 */
	public void filter(String s) {
		if (!filter) {
			return;
		}
		data.clear();
		if (TextUtils.isEmpty(s)) {
			data.addAll(filterData);
		} else {
			for (T item : filterData) {
				if (compareFilter(item, s)) {
					data.add(item);
				}
			}
		}
		notifyDataChanged();
	}

	protected boolean compareFilter(T item, String s) {
		return true;
	}

	protected boolean compareFilter(T item, ArrayList<String> s) {
		return true;
	}

	public void filter(ArrayList<String> s) {
		if (!filter) {
			return;
		}
		data.clear();
		if (s.isEmpty()) {
			data.addAll(filterData);
		} else {
			for (T item : filterData) {
				if (compareFilter(item, s)) {
					data.add(item);
				}
			}
		}
		notifyDataChanged();
	}

	public void setOnItemClickListener(OnItemClickListener<T> listener) {
		this.listener = listener;
	}

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
		if (filter) {
			filterData = new ArrayList<>(data);
		}
		notifyDataChanged();
	}

	public void add(T t) {
		data.add(t);
		if (filter) {
			filterData.add(t);
		}
		notifyDataChanged();
	}

	/**
	 * Puts the item in filterData just before the item that now follows it in data, so both lists
	 * keep the same order. Example: filterData [A,B,C], data [A,C], add(1,X) gives data [A,X,C]; C
	 * is at index 2 in filterData, which becomes [A,B,X,C]. With no follower found, the item is
	 * appended.
	 */
	public void add(int position, T t) {
		data.add(position, t);
		if (filter) {
			int index = filterData.size();
			if (position + 1 < data.size()) {
				int next = filterData.indexOf(data.get(position + 1));
				if (next >= 0) {
					index = next;
				}
			}
			filterData.add(index, t);
		}

		notifyDataChanged();
	}

	public void addAll(Collection<T> ts) {
		data.addAll(ts);
		if (filter) {
			filterData.addAll(ts);
		}
		notifyDataChanged();
	}

	public void addAll(Collection<T> ts, ArrayList<String> list) {
		data.addAll(ts);
		if (filter) {
			filterData.addAll(ts);
			// filter(list) replaces data with the filtered full set, so the new items stay visible
			// only if they pass compareFilter.
			filter(list);
		}
		notifyDataChanged();
	}

	public void remove(T t) {
		data.remove(t);
		if (filter) {
			filterData.remove(t);
		}
		notifyDataChanged();
	}

	public void remove(int position) {
		T removed = data.remove(position);
		if (filter) {
			filterData.remove(removed);
		}
		notifyDataChanged();
	}

	public void clear() {
		data.clear();
		if (filter) {
			filterData.clear();
		}
		notifyDataChanged();
	}


	public void refresh(Collection<T> ts) {
		data.clear();
		data.addAll(ts);
		if (filter) {
			filterData.clear();
			filterData.addAll(ts);
		}
		notifyDataChanged();
	}

	public void refresh(Collection<T> ts, ArrayList<String> list) {
		data.clear();
		data.addAll(ts);
		if (filter) {
			filterData.clear();
			filterData.addAll(ts);
			filter(list);
		}
		notifyDataChanged();
	}

	public void replace(int pos, T item) {
		T old = data.set(pos, item);
		if (filter) {
			// Finds the replaced item in filterData by equality and swaps it there too; if it is
			// absent, only data changes.
			int index = filterData.indexOf(old);
			if (index >= 0) {
				filterData.set(index, item);
			}
		}
		notifyDataChanged();
	}

	public T getItem(int position) {
		return data.get(position);
	}


	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

}
