/*
 * Shows the comment thread attached to one member's loan application form and lets the current
 * user post to it. onCreate reads the member id, display name and form id from the intent and
 * clears stored notifications for that member. It then wires the views and runs the first load.
 * loadDataFromServer fetches the list on a new thread and handles the result on the main thread.
 * The first success creates the adapter, and later refreshes pass new items to it. Sending builds
 * a Comment from the current user and appends the server's returned comment to that adapter. The
 * input bar always stays visible here.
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
import vn.velvatec.member.services.DatabaseService;

public class CommentLoanFormActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private EditText editMessage;
    private ImageView btnSend;
    /**
     * Null until the first successful load; the send callback checks for null before using it.
     */
    private CommentAdapter adapter;

    private String fullName;
    private long icareMemberId;
    /**
     * Zero when the extra is missing, and passed as is to both the list query and new comments.
     */
    private long loanApplicationFormId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_icare_member);

        // Missing extras give 0 for the ids and null for the name, which then becomes the title.
        icareMemberId = getIntent().getLongExtra("ICareMemberId", 0);
        fullName = getIntent().getStringExtra("FullName");
        loanApplicationFormId = getIntent().getLongExtra("LoanApplicationFormId", 0);

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(fullName);

        // Notifications for this member are removed as soon as the thread is opened, before
        // anything loads.
        DatabaseService.getInstance().removeNotificationByICareMemberId(icareMemberId);

        // Views must be found before the first load, because its callbacks use recyclerView and
        // create the adapter.
        findViews();

        loadDataFromServer(LoadingMode.FIRST_LOAD);
    }

    private void findViews() {
        recyclerView = findViewById(R.id.recycler_view);
        editMessage = findViewById(R.id.edit_message);
        btnSend = findViewById(R.id.btn_send);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.d_10));

        btnSend.setOnClickListener(this);

        editMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action goes through onClick like a tap on the button, so the
                // empty-text check covers both; true marks the action handled.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    onClick(btnSend);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btnSend) {
            String message = editMessage.getText().toString();
            // Only zero-length text is skipped; a message of just spaces is still sent.
            if (TextUtils.isEmpty(message))
                return;

            actionSendComment(message);

        } else {
            // Clicks on any other view fall through to BaseActivity.
            super.onClick(v);
        }
    }

    private void actionSendComment(String message) {
        // Shown before the request; both callbacks hide it again.
        MOVIMemberApp.getInstance().showProgressDialog();
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        // The five-argument form carries the loan form id where the information-form screen uses
        // six arguments.
        Comment comment = new Comment(
                message,
                user.getId(),
                user.getFullName(),
                "ICM",
                loanApplicationFormId
        );

        // The request runs on a new thread and is observed on the main thread so views can be
        // updated.
        ApiService.getB2BApi()
                .commentLoanForm(icareMemberId, comment)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Comment>() {
                    @Override
                    public void call(Comment comment) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        // The adapter exists only after a successful first load, which then
                        // fetches this comment from the server.
                        if (adapter != null)
                            adapter.add(comment);
                        // Cleared only on success, so a failed send keeps the typed text.
                        editMessage.setText("");
                        // Scrolls to the appended comment, e.g. 4 items give position 3.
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
        // REFRESH mode passes new items to the existing adapter instead of building a new one.
        loadDataFromServer(LoadingMode.REFRESH);
    }

    private void loadDataFromServer(final LoadingMode mode) {
        // FIRST_LOAD shows the full-screen progress and REFRESH the refresh spinner; each callback
        // undoes its own indicator.
        switch (mode) {
            case FIRST_LOAD: showProgress();
                break;
            case REFRESH: showRefresh();
                break;
            default: break;
        }

        ApiService.getB2BApi()
                .getListCommentLoanForm(icareMemberId, loanApplicationFormId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentList>() {
                    @Override
                    public void call(CommentList commentList) {
                        switch (mode) {
                            case FIRST_LOAD: {
                                showContent();
                                // Every later REFRESH relies on the adapter created here.
                                adapter = new CommentAdapter(CommentLoanFormActivity.this, commentList.getItems());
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
                        // Runs after either mode, so the newest comment is shown, e.g. 10 comments
                        // scroll to position 9.
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A first-load failure shows an error view whose retry repeats the same
                        // mode; a refresh failure stops the spinner and shows a snackbar, keeping
                        // the current list.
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
        // The long field is autoboxed into a Long.
        return icareMemberId;
    }

    public long getLoanApplicationFormId() {
        return loanApplicationFormId;
    }

    @Override
    public String getScreenName() {
        return "CommentLoanFormScreen";
    }
}
