/*
 * Tells DiffUtil how to compare the old and new product lists passed in by
 * MoviPreviewProductAdapter.updateData. Rows are matched by product id. A matched row counts as
 * changed when any of the compared display fields differs.
 */
package vn.velvatec.member.adapters;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import vn.velvatec.core.models.mobilegateway.ProductListItem;

public class MoviPreviewProductDiffCallBack extends DiffUtil.Callback {
    private final List<ProductListItem> oldList;
    private final List<ProductListItem> newList;

    public MoviPreviewProductDiffCallBack(List<ProductListItem> oldList, List<ProductListItem> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity rests on the product id alone, so a product that moves position is reported as
        // a move rather than as a removal and an insert.
        return (oldList.get(oldItemPosition).getId() == newList.get(newItemPosition).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Compared are the new-product flag, SKU and name (both ignoring case), price, minimum
        // installment, average rating and review total. Other fields, such as the image or
        // original price, are not checked. Example: a name that changes only from upper to lower
        // case does not count as a change.
        return oldList.get(oldItemPosition).getIsNewProduct() == newList.get(newItemPosition).getIsNewProduct()
                && oldList.get(oldItemPosition).getSku().equalsIgnoreCase(newList.get(newItemPosition).getSku())
                && oldList.get(oldItemPosition).getName().equalsIgnoreCase(newList.get(newItemPosition).getName())
                && oldList.get(oldItemPosition).getPrice() == newList.get(newItemPosition).getPrice()
                && oldList.get(oldItemPosition).getMinInstallment() == newList.get(newItemPosition).getMinInstallment()
                && oldList.get(oldItemPosition).getAvgRating() == newList.get(newItemPosition).getAvgRating()
                && oldList.get(oldItemPosition).getTotalReview() == newList.get(newItemPosition).getTotalReview();
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // DiffUtil.Callback's default returns null, so a changed row is rebound in full with no
        // partial payload.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
