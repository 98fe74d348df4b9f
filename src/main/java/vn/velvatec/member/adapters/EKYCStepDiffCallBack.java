/*
 * Tells DiffUtil how two lists of eKYC steps differ, reading each step by index from the lists
 * given at construction.
 */
package vn.velvatec.member.adapters;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

import vn.velvatec.member.models.EKYCStep;

/**
 * Diff rules for the eKYC step rows. A step is known by its label, and its row changes when the
 * icon or the status changes.
 */
public class EKYCStepDiffCallBack extends DiffUtil.Callback {
    private final List<EKYCStep> oldList;
    private final List<EKYCStep> newList;

    public EKYCStepDiffCallBack(List<EKYCStep> oldList, List<EKYCStep> newList) {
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
        // Objects.equals counts two null labels as the same step. Steps with equal labels are
        // matched as one, so repeated labels can be paired with each other.
        return Objects.equals(oldList.get(oldItemPosition).getContent(), newList.get(newItemPosition).getContent());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil calls this only for pairs that areItemsTheSame matched; when it returns false
        // the row is rebound with the new step.
        EKYCStep oldStep = oldList.get(oldItemPosition);
        EKYCStep newStep = newList.get(newItemPosition);
        return oldStep.getImageUrl() == newStep.getImageUrl()
                && oldStep.getStatus() == newStep.getStatus()
                && Objects.equals(oldStep.getContent(), newStep.getContent());
    }
}
