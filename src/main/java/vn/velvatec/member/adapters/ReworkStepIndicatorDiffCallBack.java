package vn.velvatec.member.adapters;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * Diff rules for the step dots. A dot stands for its step, so dots are matched by position and
 * redrawn when their state changes.
 */
public class ReworkStepIndicatorDiffCallBack extends DiffUtil.Callback {
    private final List<ReworkStepIndicatorAdapter.Type> oldList;
    private final List<ReworkStepIndicatorAdapter.Type> newList;

    public ReworkStepIndicatorDiffCallBack(List<ReworkStepIndicatorAdapter.Type> oldList, List<ReworkStepIndicatorAdapter.Type> newList) {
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
        return oldItemPosition == newItemPosition;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition) == newList.get(newItemPosition);
    }
}
