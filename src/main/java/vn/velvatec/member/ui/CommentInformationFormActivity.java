/*
 * Shows the comment thread of one member's information form and, unless the screen is opened
 * view-only, lets the current user post to it. onCreate reads the member id, display name,
 * view-only flag and form id from the intent, wires the views, then runs the first load.
 * loadDataFromServer fetches the list on a new thread and handles the result on the main thread.
 * The first successful load creates the adapter, and later refreshes pass new items to it. Sending
 * builds a Comment from the current user and appends the server's returned comment to that same
 * adapter.
 */
package vn.velvatec.member.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.models.LoadingMode;
import vn.velvatec.core.models.b2b.Comment;
import vn.velvatec.core.models.b2b.CommentList;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.views.ItemOffsetDecoration;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.CommentAdapter;
import vn.velvatec.member.models.UserModel;

public class CommentInformationFormActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ImageView btnAttach;
    private EditText editMessage;
    private ImageView btnSend;
    /**
     * Null until the first load succeeds; the send callback checks for null before adding to it.
     */
    private CommentAdapter adapter;

    private String fullName;
    private long icareMemberId;
    /**
     * Zero when the extra is missing; the list query then receives null instead of an id.
     */
    private long informationFormId;

    /**
     * True hides the bottom input bar, so nothing can be typed or sent.
     */
    private boolean isViewOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_icare_member);

        // Each missing extra falls back to its default: 0 for the ids, false for the flag, null
        // for the name.
        icareMemberId = getIntent().getLongExtra("ICareMemberId", 0);
        fullName = getIntent().getStringExtra("FullName");
        isViewOnly = getIntent().getBooleanExtra("View", false);
        informationFormId = getIntent().getLongExtra("InformationFormId", 0);

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(fullName);

        // Must run after isViewOnly is read, since findViews uses it to show or hide the input
        // bar, and before the first load, whose callbacks use recyclerView.
        findViews();

        loadDataFromServer(LoadingMode.FIRST_LOAD);
    }

    private void findViews() {
        recyclerView = findViewById(R.id.recycler_view);
        btnAttach = findViewById(R.id.btn_attach);
        editMessage = findViewById(R.id.edit_message);
        btnSend = findViewById(R.id.btn_send);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.d_10));

        // The activity is the listener; onClick tells the send button apart from the other views
        // by identity.
        btnSend.setOnClickListener(this);

        editMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action goes through the same onClick path as tapping the
                // button, so the empty-text check applies to both; returning true consumes the
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    onClick(btnSend);
                    return true;
                }
                return false;
            }
        });

        View view = findViewById(R.id.layout_action_bottom);
        if (this.isViewOnly) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnSend) {
            String message = editMessage.getText().toString();
            // Only a zero-length message is skipped; text of just spaces is still sent.
            if (TextUtils.isEmpty(message))
                return;

            actionSendComment(message);

        } else {
            // Every other view is left to BaseActivity's handling.
            super.onClick(v);
        }
    }

    private void actionSendComment(String message) {
        // Both callbacks below hide this dialog, on success and on failure alike.
        MOVIMemberApp.getInstance().showProgressDialog();
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        Comment comment = new Comment(
                message,
                user.getId(),
                user.getFullName(),
                "ICM",
                null,
                informationFormId
        );

        // The request runs on a new thread and is observed on the main thread, so the callbacks
        // can touch views.
        ApiService.getB2BApi()
                .commentInformationForm(icareMemberId, comment)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Comment>() {
                    @Override
                    public void call(Comment comment) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        // If the first load has not succeeded yet, there is no adapter to show the
                        // new comment in.
                        if (adapter != null)
                            adapter.add(comment);
                        // The input is cleared only on success, so a failed send leaves the text
                        // in place for another try.
                        editMessage.setText("");
                        // Jumps to the newest entry, e.g. with 6 items it scrolls to position 5.
                        if (adapter != null)
                            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage());
                    }
                });
    }

    @Override
    public void onRefresh() {
        // REFRESH mode passes the new items to the existing adapter instead of creating one.
        loadDataFromServer(LoadingMode.REFRESH);
    }

    private void loadDataFromServer(final LoadingMode mode) {
        // Mode picks the loading indicator here and, in the callbacks, how the result is applied.
        switch (mode) {
            case FIRST_LOAD: showProgress();
                break;
            case REFRESH: showRefresh();
                break;
            default: break;
        }

        Long informationForm = informationFormId == 0 ? null : informationFormId;
        ApiService.getB2BApi()
                .getListCommentInformationForm(icareMemberId, 4, informationForm)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentList>() {
                    @Override
                    public void call(CommentList commentList) {
                        switch (mode) {
                            case FIRST_LOAD: {
                                showContent();
                                // Every later REFRESH relies on the adapter created here.
                                adapter = new CommentAdapter(CommentInformationFormActivity.this, commentList.getItems());
                                recyclerView.setAdapter(adapter);
                                break;
                            }
                            case REFRESH: {
                                hideRefresh();
                                adapter.refresh(commentList.getItems());
                                break;
                            }
                            default: break;
                        }
                        // Runs after either mode, e.g. 12 comments scroll to position 11.
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed first load shows an error view whose retry repeats the same
                        // mode; a failed refresh only stops the spinner and shows a snackbar,
                        // keeping the current list.
                        switch (mode) {
                            case FIRST_LOAD: {
                                showError(throwable.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadDataFromServer(mode);
                                    }
                                });
                                break;
                            }
                            case REFRESH: {
                                hideRefresh();
                                MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                                break;
                            }
                            default: break;
                        }
                    }
                });
    }

    public Long getICareMemberId() {
        // The long field is autoboxed into the Long return value.
        return icareMemberId;
    }

    @Override
    public String getScreenName() {
        return "CommentInformationFormScreen";
    }
}
