package vn.velvatec.member.views;

import android.content.Context;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;

/**
 * The member screens' name for the core decoration: the same space on every side of each item.
 */
public class ItemOffsetDecoration extends vn.velvatec.core.views.ItemOffsetDecoration {

    /**
     * @param itemOffset the space in pixels
     */
    public ItemOffsetDecoration(int itemOffset) {
        super(itemOffset);
    }

    public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
        super(context, itemOffsetId);
    }
}
