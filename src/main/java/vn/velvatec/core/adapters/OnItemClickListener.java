/*
 * Callback that hands a clicked list item to the caller.
 */
package vn.velvatec.core.adapters;

public interface OnItemClickListener<T> {
    void onItemClicked(T item);
}
