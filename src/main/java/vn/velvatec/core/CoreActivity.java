/*
 * Base activity that hooks up a toolbar and a pull-to-refresh layout when the content view is set,
 * and switches the screen between content, progress bar and error panels found by fixed view ids.
 * Each show/hide helper looks up its view again and does nothing if the layout lacks that id, so a
 * subclass opts in just by including those views. Showing one panel hides the others, and the
 * helpers go through runOnUiThread so they can be called from any thread. It also owns one shared
 * ProgressDialog, builds alert dialogs with clickable links, shows a top snackbar, and hides the
 * keyboard when a touch lands outside the focused EditText.
 */
package vn.velvatec.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidadvance.topsnackbar.TSnackbar;

public class CoreActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created on the first showProgressDialog call and reused after that; it is only touched on
     * the main thread.
     */
    private ProgressDialog progressDialog;
    /**
     * When true, dispatchTouchEvent hides or shows the soft keyboard on each touch-down; it starts
     * out on.
     */
    private boolean hideKeyboardOnTouchOutSide = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The toolbar and refresh hookup happens here rather than in onCreate, so it runs for
        // whichever layout the subclass sets; a layout without R.id.toolbar or R.id.layout_refresh
        // skips that part.
        super.setContentView(layoutResID);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                // Subclass hook, called only when a toolbar exists and the support action bar is
                // non-null, after up navigation and the title have been enabled.
                setupActionBar(actionBar);
            }
        }
        SwipeRefreshLayout refreshLayout = findViewById(R.id.layout_refresh);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
        }
    }

    @Override
    public void onClick(View v) {

    }

    protected void setupActionBar(@NonNull ActionBar actionBar) {

    }

    @Override
    public void onRefresh() {
        // Without an override the spinner is switched off at once, so a swipe gives no lasting
        // refresh state.
        hideRefresh();
    }

    public void setHideKeyboardOnTouchOutSide(boolean hideKeyboardOnTouchOutSide) {
        this.hideKeyboardOnTouchOutSide = hideKeyboardOnTouchOutSide;
    }

    protected void hideRefresh() {
        // Activity.runOnUiThread runs the block at once when already on the main thread, and posts
        // it otherwise.
        runOnUiThread(() -> {
            SwipeRefreshLayout refreshLayout = findViewById(R.id.layout_refresh);
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    protected void showRefresh() {
        runOnUiThread(() -> {
            SwipeRefreshLayout refreshLayout = findViewById(R.id.layout_refresh);
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    protected void showContent() {
        runOnUiThread(() -> {
            View contentLayout = findViewById(R.id.layout_content);
            // Nothing changes at all, not even the progress dialog, if the layout has no
            // R.id.layout_content.
            if (contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
                hideProgressDialog();
                hideProgress();
                hideError();
            }
        });
    }

    private void hideContent() {
        runOnUiThread(() -> {
            View contentLayout = findViewById(R.id.layout_content);
            if (contentLayout != null) {
                contentLayout.setVisibility(View.GONE);
            }
        });
    }

    protected void showProgress() {
        runOnUiThread(() -> {
            View progressBar = findViewById(R.id.progress_bar);
            // Content and error are hidden only when R.id.progress_bar exists; the progress dialog
            // is left as it is.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                hideContent();
                hideError();
            }
        });
    }

    private void hideProgress() {
        runOnUiThread(() -> {
            View progressBar = findViewById(R.id.progress_bar);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    protected void showError(String message) {
        // Icon 0 and a null button text mean no icon and no button.
        showError(message, 0, null, null);
    }

    protected void showError(String message, String btnErrorText, View.OnClickListener btnErrorClick) {
        showError(message, 0, btnErrorText, btnErrorClick);
    }

    protected void showError(String message, int icon, String btnErrorText, View.OnClickListener btnErrorClick) {
        runOnUiThread(() -> {
            // An empty or null message leaves every panel unchanged.
            if (TextUtils.isEmpty(message)) return;
            View layoutError = findViewById(R.id.layout_error);
            ImageView iconError = findViewById(R.id.iv_error);
            TextView errorTv = findViewById(R.id.tv_error);
            TextView btnError = findViewById(R.id.btn_error);
            // All four error views must be present; if any is missing, the call changes nothing.
            if (layoutError != null && errorTv != null && btnError != null && iconError != null) {
                layoutError.setVisibility(View.VISIBLE);
                hideProgress();
                hideContent();
                hideProgressDialog();
                errorTv.setText(message);
                // Zero means no icon, so the image view is hidden instead of loading a resource.
                if (icon == 0) {
                    iconError.setVisibility(View.GONE);
                } else {
                    iconError.setVisibility(View.VISIBLE);
                    iconError.setImageResource(icon);
                }
                // With no button text the button is hidden and its click listener is not replaced.
                if (TextUtils.isEmpty(btnErrorText)) {
                    btnError.setVisibility(View.GONE);
                } else {
                    btnError.setVisibility(View.VISIBLE);
                    btnError.setText(btnErrorText);
                    btnError.setOnClickListener(btnErrorClick);
                }
            }
        });
    }

    private void hideError() {
        runOnUiThread(() -> {
            View layoutError = findViewById(R.id.layout_error);
            if (layoutError != null) {
                layoutError.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow enabled in setContentView closes this activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showProgressDialog(final String message) {
        // Off the main thread the call re-posts itself, so the dialog is only created and shown on
        // the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            // The message is updated even when the dialog is already showing, so repeated calls
            // replace the text instead of stacking dialogs.
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            runOnUiThread(() -> showProgressDialog(message));
        }
    }

    public void hideProgressDialog() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Dismissing only when the dialog is showing lets this run repeatedly with no effect,
            // as showContent, showError, onPause and onDestroy all call it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else {
            runOnUiThread(this::hideProgressDialog);
        }
    }

    public void showDialog(final String title, final String message, final String negativeLabel, final DialogInterface.OnClickListener negativeCE, final String positiveLabel, final DialogInterface.OnClickListener positiveCE) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Any exception while building or showing the dialog is caught and dropped, so the
            // caller gets neither a dialog nor an error.
            try {
                SpannableString s = new SpannableString(message);
                // Linkify.ALL turns web addresses, email addresses and phone numbers in the
                // message into link spans; the movement method set below makes those spans respond
                // to taps.
                Linkify.addLinks(s, Linkify.ALL);
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(s)
                        .setNegativeButton(negativeLabel, negativeCE)
                        .setPositiveButton(positiveLabel, positiveCE)
                        .show();
                TextView textView = dialog.findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } catch (Exception e) {
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog(title, message, negativeLabel, negativeCE, positiveLabel, positiveCE);
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hide the keyboard when touching outside the focused EditText, show it when touching inside
        if (hideKeyboardOnTouchOutSide) {
            View v = getWindow().getCurrentFocus();
            // Only a focused EditText triggers keyboard handling; any other focused view leaves
            // the keyboard alone.
            if (v instanceof EditText) {
                int scrCoords[] = new int[2];
                v.getLocationOnScreen(scrCoords);
                // The raw screen touch is shifted into the EditText's parent coordinates so it can
                // be compared with getLeft/getRight/getTop/getBottom. Example: a view at screen x
                // 100 with left 20, touched at raw x 150, gives x = 150 + 20 − 100 = 70, which
                // counts as inside if getRight is above 70.
                float x = ev.getRawX() + v.getLeft() - scrCoords[0];
                float y = ev.getRawY() + v.getTop() - scrCoords[1];
                // Only touch-down decides; moves and releases never change the keyboard.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    if (x < v.getLeft() || x >= v.getRight() || y < v.getTop() || y > v.getBottom()) {
                        InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } else {
                        InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(v, 0);
                    }
                }
            }
        }
        // The event is always passed on, so the keyboard handling never consumes a touch.
        return super.dispatchTouchEvent(ev);
    }

    public void showTopSnackBar(String message) {
        runOnUiThread(() -> {
            // The content panel is the preferred snackbar anchor, with the window's root content
            // view as fallback.
            View view = findViewById(R.id.layout_content);
            if (view == null) {
                view = findViewById(android.R.id.content);
            }
            final TSnackbar snackbar = TSnackbar
                    .make(view, message, TSnackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.WHITE);
            View snackbarView = snackbar.getView();
            // Fixed background color, with white message and action text.
            snackbarView.setBackgroundColor(Color.parseColor("#183661"));
            TextView textView = snackbarView.findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing dismisses the progress dialog and hides the progress bar, so neither is still up
        // when the user comes back.
        hideProgressDialog();
        hideProgress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
        hideProgress();
    }
}
