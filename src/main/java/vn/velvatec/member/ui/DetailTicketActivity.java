/*
 * Shows one support ticket with its message thread, lets the user reply with text or an image, and
 * for a closed, unrated ticket offers to reopen it or rate the support. onCreate reads the
 * "TicketId" and "New" extras and calls getDataFromServer, which stores the fetched ticket. For a
 * closed ticket without rating info it first calls loadSystemRating to pick the rating issue;
 * setData then decides which bottom panel to show. The fields ticket and issue are shared by the
 * click handlers, the vote and goToHome, so those handlers rely on a fetch having succeeded. Every
 * exit path goes through goToHome.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.magento.TicketType;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.MessageAdapter;
import vn.velvatec.member.events.TicketChangeEvent;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.MessageModel;
import vn.velvatec.member.models.TicketModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;

public class DetailTicketActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "TicketId" extra, -1 when absent; used for fetching, reopening and matching
     * change events.
     */
    private long ticketId;
    /**
     * Null until the first fetch succeeds, then replaced by every later successful fetch,
     * including the one after a vote.
     */
    private TicketModel ticket;
    /**
     * Chooses how goToHome leaves: restart the main screen, or return the ticket to the caller.
     */
    private boolean isNew;
    /**
     * From the "Rating" extra; when true the up arrow starts hidden and the back key does nothing
     * unless the keyboard is open.
     */
    private boolean rating;

    private NestedScrollView scrollView;
    private EditText editReason;
    private EditText editDescription;
    private LinearLayout layoutComment;
    private RecyclerView recyclerView;
    private ImageView btnAttach;
    private EditText editMessage;
    private ImageView btnSend;
    private TextView tvId;
    private View layoutActionBottom;
    private View layoutRating;
    private TextView tvRatingDescription;
    private TextView tvRatingStatus;
    private RatingBar ratingBar;
    private CircularProgressButton btnSendRating;
    private EditText editComment;
    private MessageAdapter messageAdapter;
    private View layoutReopen;
    private View btnYes;
    private View btnNo;
    /**
     * Set only by loadSystemRating; supplies the rating form text and the page id for the vote.
     * While it is null, sending a rating skips the vote and just leaves.
     */
    private IssueModel issue;
    private TextView tvTicketNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_detail);
        setTitle(R.string.detail_ticket);
        this.ticketId = getIntent().getLongExtra("TicketId", -1);
        isNew = getIntent().getBooleanExtra("New", false);
        findViews();
        getDataFromServer(LoadingMode.FIRST_LOAD);
    }

    @Override
    protected void setupActionBar(ActionBar actionBar) {
        rating = getIntent().getBooleanExtra("Rating", false);
        // setData can later turn the up arrow back on for an open ticket, or off for a closed one
        // awaiting rating.
        if (rating) actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onKeyboardShow() {
        // Scrolls to the bottom so the reply box stays visible above the keyboard, then focuses
        // it.
        scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
        editMessage.requestFocus();
    }

    @Override
    public void onRefresh() {
        getDataFromServer(LoadingMode.REFRESH);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTicketChangeEvent(TicketChangeEvent event) {
        // Events for other tickets are ignored; a matching one reloads through the refresh path,
        // not the full-screen progress.
        if (event.getTicketId() == this.ticketId) onRefresh();
    }

    /**
     * The mode picks the loading indicator to show here and which one to clear when the callback
     * runs: full-screen progress for FIRST_LOAD, the refresh spinner for REFRESH.
     */
    private void getDataFromServer(final LoadingMode mode) {
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                break;
            case REFRESH:
                showRefresh();
                break;
            default:
                break;
        }
        MagentoService.getInstance().getTicketDetail(ticketId, new Callback<TicketModel>() {
            @Override
            public void onSuccess(TicketModel result) {
                switch (mode) {
                    case FIRST_LOAD:
                        showContent();
                        break;
                    case REFRESH:
                        hideRefresh();
                        break;
                    default:
                        break;
                }
                DetailTicketActivity.this.ticket = result;
                // A closed, unrated ticket needs the rating issue before rendering;
                // loadSystemRating calls setData whether or not its own request succeeds.
                if (DetailTicketActivity.this.ticket.getStatus().equalsIgnoreCase("closed") && DetailTicketActivity.this.ticket.getRatingInfo() == null) {
                    loadSystemRating();
                } else {
                    setData();
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                switch (mode) {
                    case FIRST_LOAD:
                        // A failed first load replaces the content with an error view whose button
                        // retries the full first load.
                        showError(getString(R.string.empty), getString(R.string.refresh), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getDataFromServer(LoadingMode.FIRST_LOAD);
                            }
                        });
                        break;
                    case REFRESH:
                        // A failed refresh keeps the content already shown and only reports the
                        // error.
                        hideRefresh();
                        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void setData() {
        editReason.setText(ticket.getTitle());
        editDescription.setText(Utils.parseHtml(ticket.getDescription()));
        tvId.setText(ticket.getMaskId());
        // The adapter is rebuilt on every render, so messages appended locally are replaced by the
        // server's list.
        messageAdapter = new MessageAdapter(this, ticket.getMessage());
        recyclerView.setAdapter(messageAdapter);
        if (ticket.getStatus().equalsIgnoreCase("closed")) {
            layoutActionBottom.setVisibility(View.GONE);
            // Update time is in seconds, as the multiplication by 1000 below shows. Only unrated
            // tickets updated at or after this cutoff get the reopen or rating panel; rated or
            // older closed tickets show neither.
            if (ticket.getUpdateTime() >= 1496233279L && ticket.getRatingInfo() == null) {
                Calendar todayCal = Calendar.getInstance();
                Calendar closeCal = Calendar.getInstance();
                closeCal.setTimeInMillis(ticket.getUpdateTime() * 1000L);
                // When the helper's range from close time to today is 3 or less, the reopen offer
                // comes first and "No" switches to the rating form; past that, the rating form
                // shows directly.
                if (Utils.calculateDateRange(todayCal, closeCal) <= 3) {
                    layoutRating.setVisibility(View.GONE);
                    layoutReopen.setVisibility(View.VISIBLE);
                } else {
                    layoutRating.setVisibility(View.VISIBLE);
                    layoutReopen.setVisibility(View.GONE);
                }
                if (getSupportActionBar() != null)
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                // issue stays null when the issue list failed or was empty, and then the
                // description text is left unchanged.
                if (issue != null)
                    tvRatingDescription.setText(Html.fromHtml(issue.getContent()));
            } else {
                layoutRating.setVisibility(View.GONE);
                layoutReopen.setVisibility(View.GONE);
            }
        } else {
            // An open ticket gets the reply bar back and both closed-ticket panels hidden.
            layoutActionBottom.setVisibility(View.VISIBLE);
            layoutRating.setVisibility(View.GONE);
            layoutReopen.setVisibility(View.GONE);
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void findViews() {
        scrollView = findViewById(R.id.scroll_view);
        editReason = findViewById(R.id.edit_reason);
        editDescription = findViewById(R.id.edit_description);
        layoutComment = findViewById(R.id.layout_comment);
        recyclerView = findViewById(R.id.recycler_view);
        btnAttach = findViewById(R.id.btn_attach);
        editMessage = findViewById(R.id.edit_message);
        btnSend = findViewById(R.id.btn_send);
        tvId=findViewById(R.id.tv_id);
        layoutActionBottom = findViewById(R.id.layout_action_bottom);
        layoutRating = findViewById(R.id.layout_rating);
        tvRatingDescription = findViewById(R.id.tv_rating_description);
        tvRatingStatus = findViewById(R.id.tv_rating_status);
        ratingBar = findViewById(R.id.rating_bar);
        btnSendRating = findViewById(R.id.btn_send_rating);
        editComment = findViewById(R.id.edit_comment);
        layoutReopen = findViewById(R.id.layout_reopen);
        btnYes = findViewById(R.id.btn_yes);
        btnNo = findViewById(R.id.btn_no);
        tvTicketNotification = findViewById(R.id.tv_ticket_notification);
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);
        // Maps stars to a label: 0 clears it, 1 very bad, 2 bad, 3 average, 4 good, 5 excellent. A
        // fractional 2.5 falls into average, yet still shows the comment box because it is below
        // 3.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating == 0) {
                    tvRatingStatus.setText("");
                } else {
                    if (rating <= 1) {
                        tvRatingStatus.setText(R.string.very_bad);
                    } else if (rating <= 2) {
                        tvRatingStatus.setText(R.string.bad);
                    } else if (rating <= 3) {
                        tvRatingStatus.setText(R.string.average);
                    } else if (rating <= 4) {
                        tvRatingStatus.setText(R.string.good);
                    } else {
                        tvRatingStatus.setText(R.string.excellent);
                    }
                }
                // The comment box appears below 3 stars, the same threshold at which sending a
                // rating demands a comment.
                if (rating < 3) {
                    editComment.setVisibility(View.VISIBLE);
                } else {
                    editComment.setVisibility(View.GONE);
                }
            }
        });
        btnSend.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        editMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action takes the same path as tapping the send button.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    onClick(btnSend);
                    return true;
                }
                return false;
            }
        });
        btnAttach.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnSendRating.setOnClickListener(this);

        // Inter-word justification exists only from API 26, so older devices keep the default
        // alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tvTicketNotification.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker results are dropped before the media helper is consulted.
        if (resultCode != RESULT_OK) return;
        String path = AppUtils.onReceiveMediaResult(this, requestCode, data);
        if (Utils.isNotEmpty(path)) {
            // A picked image is sent with a single-space text as the message body.
            actionSendMessage(" ", path);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnAttach) {
            AppUtils.showDialogMedia(this);
        } else if (v == btnSend) {
            String message = editMessage.getText().toString();
            // An empty reply is ignored without any message.
            if (TextUtils.isEmpty(message))
                return;
            actionSendMessage(message, null);
        } else if (v == btnSendRating) {
            // Zero stars is ignored silently; below 3 stars with an empty comment, the comment
            // field shows an error instead.
            if (ratingBar.getRating() == 0) return;
            if (ratingBar.getRating() < 3 && editComment.getText().length() == 0) {
                editComment.setError(getString(R.string.error_empty_comment_low_rating));
                return;
            }
            // The vote request starts only after the button's progress animation finishes.
            btnSendRating.startIndeterminateProgress(new CircularProgressButton.IOnStateChangeAnimationEndListener() {
                @Override
                public void onStateChangeAnimationEnd(CircularProgressButton.State state) {
                    actionVoteSystem();
                }
            });
        } else if (v == btnYes) {
            actionReopenTicket();
        } else if (v == btnNo) {
            // Declining to reopen swaps the reopen offer for the rating form.
            layoutRating.setVisibility(View.VISIBLE);
            layoutReopen.setVisibility(View.GONE);
        }
    }

    private void actionReopenTicket() {
        MOVIMemberApp.getInstance().showProgressDialog();
        MagentoService.getInstance().changeTicketStatus(ticketId, "reopen", new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                // A successful reopen refreshes, and setData then shows the reply bar for the
                // now-open ticket.
                onRefresh();
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
            }
        });
    }

    private void actionSendMessage(String message, String imagePath) {
        // The image file is base64-encoded only when a path is given; text replies send null.
        String base64Image = Utils.isNotEmpty(imagePath) ? Utils.base64Image(imagePath) : null;
        MOVIMemberApp.getInstance().showProgressDialog();
        MagentoService.getInstance().replyMessage(ticket.getTicketId(), message, base64Image, new Callback<MessageModel>() {
            @Override
            public void onSuccess(MessageModel result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                // The server's returned message is appended locally instead of refetching the
                // whole ticket.
                messageAdapter.add(result);
                messageAdapter.notifyDataSetChanged();
                editMessage.setText("");
                // The scroll is posted 300 ms later rather than run at once, so it happens after
                // the list has taken the new row.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                    }
                }, 300);
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
            }
        });
    }

    /**
     * Same delayed scroll to the bottom as after sending a reply.
     */
    private void scrollBottom() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
            }
        }, 300);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goToHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With the keyboard open, back keeps its default handling; otherwise it leaves through
        // goToHome, and in rating mode it does nothing.
        if (isShowKeyboard()) super.onBackPressed();
        else if (!rating) {
            goToHome();
        }
    }

    private void goToHome() {
        // A new ticket reopens MainActivity with CLEAR_TOP and SINGLE_TOP. Otherwise the latest
        // fetched ticket goes back under "Ticket" with RESULT_OK and the screen finishes.
        if (isNew) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("Ticket", ticket);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void loadSystemRating() {
        // Takes the first issue in the list that matches the ticket type: type 1 takes
        // "system_rate03", types 2 and 9 take "system_rate01", and types 3 and 10 take
        // "system_rate02". Types 12 and 15 take the first issue whatever its type string, because
        // those terms have no type check.
        MagentoService.getInstance().getListIssue(7, new Callback<List<IssueModel>>() {
            @Override
            public void onSuccess(List<IssueModel> result) {
                for (IssueModel obj : result) {
                    if (ticket.getTicketType() == 1 && obj.getType().equalsIgnoreCase("system_rate03")) {
                        issue = obj;
                        break;
                    } else if (ticket.getTicketType() == 2 && obj.getType().equalsIgnoreCase("system_rate01")
                            || ticket.getTicketType() == 9 && obj.getType().equalsIgnoreCase("system_rate01")
                            || ticket.getTicketType() == 12 || ticket.getTicketType() == 15) {
                        issue = obj;
                        break;
                    } else if (ticket.getTicketType() == 3 && obj.getType().equalsIgnoreCase("system_rate02")
                            || ticket.getTicketType() == 10 && obj.getType().equalsIgnoreCase("system_rate02")) {
                        issue = obj;
                        break;
                    }
                }
                // With no match, the first issue is used; an empty list leaves issue null.
                if (issue == null && Utils.isNotEmpty(result))
                    issue = result.get(0);
                setData();
            }

            @Override
            public void onFailed(Throwable e) {
                setData();
            }
        });
    }

    private void actionVoteSystem() {
        // Without an issue there is nothing to vote on, so the screen just leaves.
        if (issue == null){
            goToHome();
            return;
        }

        MOVIMemberApp.getInstance().showProgressDialog();
        final long ticketID = ticket.getTicketId();
        // The cast drops fractions, so 2.5 stars is sent as 2.
        final int rating = (int) ratingBar.getRating();
        final String comment = editComment.getText().toString();
        MagentoService.getInstance().voteSystem(issue.getPageId(), rating, ticketID, "ticket", comment, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Refetches the ticket so goToHome hands back the version carrying the new rating.
                MagentoService.getInstance().getTicketDetail(ticket.getTicketId(), new Callback<TicketModel>() {
                    @Override
                    public void onSuccess(TicketModel result) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        DetailTicketActivity.this.ticket = result;
                        // Below 3 stars a LOW_SERVICE_RATING ticket is also created with no
                        // callback, and goToHome runs without waiting for it. For rating 2 the
                        // description begins "*Rating: 2 stars" followed by the ticket mask id and
                        // the comment.
                        if(rating < 3){
                            String subject = TicketType.LOW_SERVICE_RATING.toString();
                            String description = String.format("*Rating: %s stars\n" +
                                "* Sales Order ID: %s\n" +
                                "* iCM's comment: %s",rating,ticket.getMaskId(),comment);

                            JsonObject orders = new JsonObject();
                            orders.addProperty("rating",rating);
                            orders.addProperty("object_id",ticket.getMaskId());
                            orders.addProperty("object_type","TICKET");
                            orders.addProperty("comment",description);
                            orders.addProperty("customer_id", MOVIMemberApp.getInstance().getCurrentUser().getId());
                            MagentoService.getInstance().createTicket(subject,description,null,null,orders.toString(), TicketType.LOW_SERVICE_RATING,null,null,null);
                        }
                        goToHome();
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        // If the refetch fails the vote has already been accepted, so the screen
                        // still leaves, handing back the older ticket.
                        goToHome();
                    }
                });

            }

            @Override
            public void onFailed(Throwable e) {
                // A failed vote keeps the user on the rating form with the error shown, and the
                // button idle so the rating can be sent again.
                MOVIMemberApp.getInstance().hideProgressDialog();
                btnSendRating.idle();
                MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
            }
        });
    }

    @Override
    public String getScreenName() {
        return "DetailTicketScreen";
    }
}
