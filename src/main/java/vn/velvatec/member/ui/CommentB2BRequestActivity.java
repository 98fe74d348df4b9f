/*
 * Shows the comment thread of one B2B request, identified by the ticket id from the intent, and
 * lets the user add to it. loadDataFromServer fetches comments for the ticket. It builds the
 * adapter on first load, or refreshes it when onRefresh runs. Sending starts from the send button
 * or the keyboard's send action and goes through onClick to actionSendComment. That method posts
 * the comment, appends the server's copy and scrolls to the end. Both network calls subscribe on a
 * new thread and deliver results on the main thread, where views are touched.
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

import com.google.gson.JsonObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.models.LoadingMode;
import vn.velvatec.core.models.b2b.CommentB2BRequest;
import vn.velvatec.core.models.b2b.CommentB2BRequestList;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.views.ItemOffsetDecoration;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.CommentB2BRequestAdapter;
import vn.velvatec.member.models.UserModel;

public class CommentB2BRequestActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private EditText editMessage;
    private ImageView btnSend;

    /**
     * Ticket id from the intent; 0 when the extra is absent.
     */
    private long ticketId;
    private String fullName;

    /**
     * Created on the first successful load. Refresh and send then reuse it.
     */
    private CommentB2BRequestAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_b2b_request);

        ticketId = getIntent().getLongExtra("TicketId", 0);
        fullName = getIntent().getStringExtra("FullName");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(fullName);
        }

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
                // The keyboard's send action takes the same path as tapping send; returning true
                // consumes the action.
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
            // Only null or zero-length text is skipped; a message of spaces is still sent.
            if (TextUtils.isEmpty(message)) {
                return;
            }

            actionSendComment(message);
        } else {
            // Other views fall through to BaseActivity's handling.
            super.onClick(v);
        }
    }

    private void actionSendComment(String message) {
        MOVIMemberApp.getInstance().showProgressDialog();
        UserModel userModel = MOVIMemberApp.getInstance().getCurrentUser();
        // The comment carries the current user's id and full name, the "ICM" tag and this ticket's
        // id.
        CommentB2BRequest commentB2BRequest = new CommentB2BRequest(message, userModel.getId(), userModel.getFullName(), "ICM", ticketId);

        ApiService.getB2BApi()
                .createCommentB2BRequest(commentB2BRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<B2BResponse<CommentB2BRequest>>() {
                    @Override
                    public void call(B2BResponse<CommentB2BRequest> response) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        // Appends the comment as returned by the server, clears the input and
                        // scrolls to the new last item.
                        adapter.add(response.getData());

                        editMessage.setText("");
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
        loadDataFromServer(LoadingMode.REFRESH);
    }

    private void loadDataFromServer(final LoadingMode mode) {
        // Chooses the indicator: the full-screen progress view for first load, the refresh spinner
        // for refresh.
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                break;

            case REFRESH:
                showRefresh();
                break;
        }

        JsonObject jsonObject = new JsonObject();
        // Asks for page 1 of size 100, ordered by id ascending and filtered to this ticket, so at
        // most 100 comments are fetched.
        jsonObject.addProperty("pageNumber", 1);
        jsonObject.addProperty("pageSize", 100);
        jsonObject.addProperty("orderBy", "id");
        jsonObject.addProperty("orderDirection", "asc");

        JsonObject filter = new JsonObject();
        filter.addProperty("ticketId", ticketId);
        jsonObject.add("filter", filter);

        ApiService.getB2BApi()
                .searchCommentB2BRequest(jsonObject)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<B2BResponse<CommentB2BRequestList>>() {
                    @Override
                    public void call(B2BResponse<CommentB2BRequestList> reponse) {
                        // First load swaps in the content view with a new adapter. Refresh
                        // replaces the items of the existing adapter.
                        switch (mode) {
                            case FIRST_LOAD:
                                showContent();
                                adapter = new CommentB2BRequestAdapter(CommentB2BRequestActivity.this, reponse.getData().getItems());
                                recyclerView.setAdapter(adapter);
                                break;

                            case REFRESH:
                                hideRefresh();
                                adapter.refresh(reponse.getData().getItems());
                                break;
                        }

                        // Runs after either mode, so the end of the thread is visible.
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A first-load failure shows an error view whose retry reruns the same
                        // mode. A refresh failure hides the spinner, keeps the current list and
                        // shows a snackbar.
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

    @Override
    public String getScreenName() {
        return "CommentLoanFormScreen";
    }
}
