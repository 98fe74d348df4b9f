/*
 * Base fragment that inflates its layout once, keeps that root view across view recreation, and
 * offers the same content, progress, error and refresh switching as the activity base, using
 * fragment-specific view ids. Every show/hide step is posted to a Handler instead of running
 * inline, so updates apply on a later turn of its looper and nested hides queue behind the step
 * that posts them. Subclasses supply the layout id and an initViews hook that runs right after the
 * first inflation.
 */
package vn.velvatec.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class CoreFragment extends Fragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Kept from onAttach so getContext can still return a context when the fragment's own is null.
     */
    protected Activity activity;
    /**
     * Bound to the looper of the thread that constructs the fragment; every UI helper posts
     * through it.
     */
    protected final Handler handler = new Handler();
    /**
     * Inflated once and kept for the fragment's lifetime; later onCreateView calls return this
     * same view.
     */
    protected View root;

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override public Context getContext() {
        return super.getContext() == null ? activity : super.getContext();
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        // Reuse the already inflated root view, detaching it from its previous parent
        if (root != null) {
            // A reused root is still attached to its old container, and adding a view that already
            // has a parent throws, so it is detached first.
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        } else {
            // A layout id of 0 or less inflates nothing, skips initViews and returns a null view.
            if (getContentView() > 0) {
                root = inflater.inflate(getContentView(), container, false);
                // findViewById reads from root, so it only works after root has been assigned
                // above.
                SwipeRefreshLayout refreshLayout = findViewById(R.id.layout_refresh);
                if (refreshLayout != null) {
                    refreshLayout.setOnRefreshListener(this);
                }
                // Runs once per fragment instance, not on every view recreation, because later
                // calls take the reuse branch.
                initViews();
            }
        }
        return root;
    }


    @Override public void onClick(View v) {

    }

    protected abstract int getContentView();

    protected abstract void initViews();

    protected <T extends View> T findViewById(int id) {
        if (root != null) {
            return root.findViewById(id);
        }
        // Null before the first inflation, so every helper below does nothing until then.
        return null;
    }

    public View getRootView(){
        return root;
    }

    protected void runOnUiThread(Runnable runnable) {
        // Unlike Activity.runOnUiThread, this always posts, even on the main thread, so its
        // effects are deferred.
        handler.post(runnable);
    }

    protected void showContent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View contentLayout = findViewById(R.id.layout_fragment_content);
                if (contentLayout != null) {
                    // Progress and error are hidden only when R.id.layout_fragment_content exists,
                    // and those hides are posted for a later turn.
                    contentLayout.setVisibility(View.VISIBLE);
                    hideProgress();
                    hideError();
                }
            }
        });
    }

    protected void hideContent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View contentLayout = findViewById(R.id.layout_fragment_content);
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    protected void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View progressBar = findViewById(R.id.progress_bar_fragment);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    hideContent();
                    hideError();
                }
            }
        });
    }

    protected void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View progressBar = findViewById(R.id.progress_bar_fragment);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    protected void showError(String message) {
        showError(message, null, null);
    }

    protected void showError(final String message, final String btnError,
                             final View.OnClickListener btnErrOnClick) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty message changes nothing, and all three error views must exist for the
                // panel to appear.
                if (TextUtils.isEmpty(message)) return;
                View layoutError = findViewById(R.id.layout_fragment_error);
                TextView errorTv = findViewById(R.id.tv_fragment_error);
                TextView btnErr = findViewById(R.id.btn_fragment_error);
                if (layoutError != null && errorTv != null && btnErr != null) {
                    layoutError.setVisibility(View.VISIBLE);
                    hideProgress();
                    hideContent();
                    errorTv.setText(message);
                    // With no button text the button is hidden and its click listener is left as
                    // it was.
                    if (TextUtils.isEmpty(btnError)) {
                        btnErr.setVisibility(View.GONE);
                    } else {
                        btnErr.setVisibility(View.VISIBLE);
                        btnErr.setText(btnError);
                        btnErr.setOnClickListener(btnErrOnClick);
                    }
                }
            }
        });
    }

    protected void hideError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View layoutError = findViewById(R.id.layout_fragment_error);
                if (layoutError != null) {
                    layoutError.setVisibility(View.GONE);
                }
            }
        });
    }

    protected void hideRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SwipeRefreshLayout refreshLayout = findViewById(R.id.layout_refresh);
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    protected void showRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SwipeRefreshLayout refreshLayout = findViewById(R.id.layout_refresh);
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
            }
        });
    }

    @Override public void onRefresh() {
        // Without an override the spinner is stopped on the next handler turn.
        hideRefresh();
    }
}
