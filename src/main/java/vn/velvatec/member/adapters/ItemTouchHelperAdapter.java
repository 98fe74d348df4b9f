/*
 * Declares callbacks for moving an item between positions and dismissing one.
 */
package vn.velvatec.member.adapters;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
