/*
 * Tells DiffUtil how two lists of contact-time items differ, reading both lists by index on every
 * call.
 */
package vn.velvatec.member.adapters;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

import vn.velvatec.member.models.onboard.SelectItem;

/**
 * Diff rules for the contact-time chips. A chip is known by its value, and it is redrawn when its
 * text or its selection status changes.
 */
public class SelectContactTimeDiffCallBack extends DiffUtil.Callback {
    private final List<SelectItem> oldList;
    private final List<SelectItem> newList;

    public SelectContactTimeDiffCallBack(List<SelectItem> oldList, List<SelectItem> newList) {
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
        // Objects.equals counts two null values as the same chip. A changed value makes DiffUtil
        // treat the chip as removed and a new one inserted.
        return Objects.equals(oldList.get(oldItemPosition).getValue(), newList.get(newItemPosition).getValue());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // The value is not compared again because only pairs that areItemsTheSame matched by value
        // reach this method.
        SelectItem oldItem = oldList.get(oldItemPosition);
        SelectItem newItem = newList.get(newItemPosition);
        return oldItem.getStatus() == newItem.getStatus()
                && Objects.equals(oldItem.getText(), newItem.getText());
    }
}
