/*
 * Shows and extends the comment thread for one iCare member, optionally narrowed to one
 * registration form. On create it deletes the stored notifications for that member, then loads the
 * comments; onRefresh reloads them into the existing adapter. Sending from the button or the
 * keyboard's send action posts a comment for the member and appends the comment the server
 * returns. Network calls subscribe on a new thread and report back on the main thread, where the
 * list and dialogs are updated.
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

public class CommentICareMemberActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ImageView btnAttach;
    private EditText editMessage;
    private ImageView btnSend;

    /**
     * Member and form ids come from the intent and default to 0. A form id of 0 leaves the comment
     * list unfiltered by form.
     */
    private long icareMemberId;
    private String fullName;
    private long registrationFormId;

    /**
     * Null until the first load succeeds; the send callback checks for that.
     */
    private CommentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_icare_member);

        icareMemberId = getIntent().getLongExtra("ICareMemberId", 0);
        fullName = getIntent().getStringExtra("FullName");
        registrationFormId = getIntent().getLongExtra("RegistrationFormId", 0);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(fullName);
        }

        // Clears this member's locally stored notifications before anything is loaded.
        DatabaseService.getInstance().removeNotificationByICareMemberId(icareMemberId);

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

        btnSend.setOnClickListener(this);
        editMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action reuses the send button path; returning true consumes
                // the action.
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
            // Null or zero-length input is ignored; text of only spaces is still posted.
            if (TextUtils.isEmpty(message)) {
                return;
            }

            actionSendComment(message);
        } else {
            super.onClick(v);
        }
    }

    private void actionSendComment(String message) {
        MOVIMemberApp.getInstance().showProgressDialog();
        UserModel userModel = MOVIMemberApp.getInstance().getCurrentUser();
        // Built from the current user's id and full name with the "ICM" tag; the last argument is
        // left null here.
        Comment comment = new Comment(message, userModel.getId(), userModel.getFullName(), "ICM", null);

        ApiService.getB2BApi()
                .comment(icareMemberId, comment)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Comment>() {
                    @Override
                    public void call(Comment comment) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        // A send can finish before the first load has built the adapter. In that
                        // case the comment is not shown, but the input is still cleared.
                        if (adapter != null) {
                            adapter.add(comment);
                            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                        }

                        editMessage.setText("");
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
        loadDataFromServer(LoadingMode.REFRESH);
    }

    private void loadDataFromServer(final LoadingMode mode) {
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                break;

            case REFRESH:
                showRefresh();
                break;
        }

        // A form id of 0 sends null for both filter values; any other id sends type 2 with that
        // id, e.g. form 57 gives (2, 57).
        Integer registrationType = registrationFormId == 0 ? null : 2;
        Long registrationId = registrationFormId == 0 ? null : registrationFormId;

        ApiService.getB2BApi()
                .getListComment(icareMemberId, registrationType, registrationId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentList>() {
                    @Override
                    public void call(CommentList commentList) {
                        // First load shows the content and creates the adapter; refresh hides the
                        // spinner and replaces the items of the existing adapter.
                        switch (mode) {
                            case FIRST_LOAD:
                                showContent();
                                adapter = new CommentAdapter(CommentICareMemberActivity.this, commentList.getItems());
                                recyclerView.setAdapter(adapter);
                                break;

                            case REFRESH:
                                hideRefresh();
                                adapter.refresh(commentList.getItems());
                                break;
                        }

                        // Scrolls to the last comment after either mode.
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A first-load failure offers a retry of the same mode. A refresh failure
                        // only hides the spinner and shows a snackbar, keeping the current list.
                        switch (mode) {
                            case FIRST_LOAD:
                                showError(throwable.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadDataFromServer(mode);
                                    }
                                });
                                break;

                            case REFRESH:
                                hideRefresh();
                                MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                                break;
                        }
                    }
                });
    }

    /**
     * Returns the member id read from the intent, boxed as a Long; 0 when the extra was absent.
     */
    public Long getICareMemberId() {
        return icareMemberId;
    }

    @Override
    public String getScreenName() {
        return "CommentICareMemberScreen";
    }
}
