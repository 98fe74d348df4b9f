/*
 * Builds a vertical LinearLayout that holds one horizontally scrolling RecyclerView, set up once
 * in init from every constructor. No cards appear until setupAdapter is called, and each call
 * swaps in a new adapter over the given list.
 */
package vn.velvatec.member.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vn.velvatec.core.models.mobilegateway.ProductListItem;
import vn.velvatec.member.adapters.MoviPreviewProductAdapter;

/**
 * Horizontal strip of product preview cards with a line indicator drawn under them. The
 * RecyclerView is created in code; setupAdapter replaces its adapter with the given products.
 */
public class RecyclerIndicatorView extends LinearLayout {
    private RecyclerView recyclerView;
    private MoviPreviewProductAdapter adapter;

    public RecyclerIndicatorView(Context context) {
        super(context);
        init(context);
    }

    public RecyclerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecyclerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Without nested scrolling, an enclosing scroll container keeps vertical scrolling to
        // itself while this list scrolls sideways.
        recyclerView.setNestedScrollingEnabled(false);
        // The decoration is added once, in init; adding it again would stack a second indicator.
        recyclerView.addItemDecoration(new MoviLinePagerIndicatorDecoration());
        addView(recyclerView);
    }

    public void setupAdapter(List<ProductListItem> data, MoviPreviewProductAdapter.MoviPreviewProductAdapterListener listener) {
        // Each call builds a fresh adapter and replaces the old one, so only the most recent list
        // and listener are in use.
        adapter = new MoviPreviewProductAdapter(getContext(), data, listener);
        recyclerView.setAdapter(adapter);
    }
}
