/*
 * Shows a star-rating dialog for an issue, optionally with a summary of an order's first sale
 * item, and sends the rating and comment to MagentoService. Back presses and outside touches
 * cannot close it. findViews binds the views and wires the rating and send listeners, and setData
 * fills the description and order summary. A send passes input checks and a progress animation and
 * then calls voteSystem. On success a rating below three also files a ticket, and both outcomes
 * dismiss the dialog.
 */
package vn.velvatec.member.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import java.util.regex.Matcher;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.magento.TicketType;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;

public class SystemRatingDialog extends Dialog implements View.OnClickListener {

    private TextView tvRatingStatus;
    private RatingBar ratingBar;
    private TextView tvDescription;
    private EditText editComment;
    private CircularProgressButton btnSend;
    private ImageView ivProduct;
    private TextView tvProductName;
    private TextView tvPrice;
    private ImageView ivStatus;
    private TextView tvStatus;
    private TextView tvTime;

    private Order order;
    private IssueModel issue;

    /**
     * requestWindowFeature must run before any content is set, and it does here because
     * setContentView comes later in onCreate. issue must be non-null because setData reads it
     * unconditionally.
     */
    public SystemRatingDialog(@NonNull Context context, IssueModel issue, Order order) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.issue = issue;
        this.order = order;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_system_rating);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        if (window != null) {
            // Copies the current attributes so that only the width, height and margin change.
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.horizontalMargin = 20;
            window.setAttributes(lp);
        }
        // findViews must run before setData, which writes into the views that findViews binds.
        findViews();
        setData();
    }

    private void setData() {
        String description = null;

        // Only the first sale item is shown. With no order or an empty item list, the raw issue
        // content is used and the product, price and status views keep their layout values.
        if (order != null && Utils.isNotEmpty(order.getSaleItems())) {
            Product item = order.getSaleItems().get(0);

            // If the content or the item name is null, description stays null and the description
            // view keeps its layout text. For example, "Rate [item name]" with the name "Tea"
            // becomes "Rate Tea".
            if (issue.getContent() != null && item.getName() != null) {
                // replaceAll takes a regex, so the brackets are escaped to match the literal
                // "[item name]". The name is quoted, so a '$' or '\' in it is taken literally.
                description = issue.getContent().replaceAll("\\[item name\\]", Matcher.quoteReplacement(item.getName()));
            }

            AppUtils.displayImage(getContext(), ivProduct, item.getImage());
            tvProductName.setText(item.getName());
            tvPrice.setText(AppUtils.formatCurrency(order.getGrandTotal(), getContext()));

            tvStatus.setText(order.getStatus().getName());

            tvTime.setText(Utils.convertToRelativeTimeSpan(order.getUpdatedAt()));

            // Groups the statuses into icon and tint sets, and any status not listed gets the
            // default pair.
            switch (order.getStatus()) {
                case New:
                case pending:
                    ivStatus.setImageResource(R.drawable.ic_m_icon_62);
                    ivStatus.setColorFilter(getContext().getResources().getColor(R.color.colorPrimarySuperLight));
                    break;
                case processing:
                case packed:
                case invoiced:
                case confirmed:
                    ivStatus.setImageResource(R.drawable.ic_m_icon_61);
                    ivStatus.setColorFilter(getContext().getResources().getColor(R.color.colorPrimary));
                    break;
                case delivery_failed:
                case returned:
                case canceled:
                    ivStatus.setImageResource(R.drawable.ic_m_icon_56);
                    ivStatus.setColorFilter(getContext().getResources().getColor(R.color.colorBlackBlueSuperLight));
                    break;
                default:
                    ivStatus.setImageResource(R.drawable.ic_m_icon_59);
                    ivStatus.setColorFilter(getContext().getResources().getColor(R.color.colorBlackBlue));
            }
        } else {
            description = issue.getContent();
        }

        if (description != null) {
            // The text is parsed as HTML, so tags in the issue content are rendered rather than
            // shown.
            tvDescription.setText(Html.fromHtml(description));
        }
    }

    private void findViews() {
        tvRatingStatus = findViewById(R.id.tv_rating_status);
        ratingBar = findViewById(R.id.rating_bar);
        tvDescription = findViewById(R.id.tv_description);
        editComment = findViewById(R.id.edit_comment);
        btnSend = findViewById(R.id.btn_send);
        ivProduct = findViewById(R.id.iv_product);
        tvProductName = findViewById(R.id.tv_product_name);
        tvPrice = findViewById(R.id.tv_price);
        ivStatus = findViewById(R.id.iv_status);
        tvStatus = findViewById(R.id.tv_status);
        tvTime = findViewById(R.id.tv_time);

        findViewById(R.id.iv_arrow).setVisibility(View.GONE);

        // The description area is 120dp tall when an order is given and 100dp otherwise.
        if (order != null) {
            tvDescription.getLayoutParams().height = Utils.dpToPx(getContext(), 120);
        } else {
            tvDescription.getLayoutParams().height = Utils.dpToPx(getContext(), 100);
        }

        // Each label covers a range up to its bound: 1 or less is very bad, up to 2 bad, up to 3
        // average, up to 4 good, above that excellent. A rating of 0 clears the label. The comment
        // box shows only below 3, so 2.5 reads average but still asks for a comment, while 3 hides
        // it.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating == 0) {
                    tvRatingStatus.setText("");
                } else if (rating <= 1) {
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

                if (rating < 3) {
                    editComment.setVisibility(View.VISIBLE);
                } else {
                    editComment.setVisibility(View.GONE);
                }
            }
        });

        btnSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnSend) {
            // A zero rating does nothing. Below 3 a comment is required, the same rule the
            // listener uses to show the comment box.
            if (ratingBar.getRating() == 0) {
                return;
            }
            if (ratingBar.getRating() < 3 && editComment.getText().length() == 0) {
                editComment.setError(getContext().getString(R.string.error_empty_comment_low_rating));
                return;
            }

            // The vote is sent only when the progress animation ends.
            btnSend.startIndeterminateProgress(new CircularProgressButton.IOnStateChangeAnimationEndListener() {
                @Override
                public void onStateChangeAnimationEnd(CircularProgressButton.State lastState) {
                    actionVoteSystem();
                }
            });
        }
    }

    private void actionVoteSystem() {
        long objectId = order.getId();
        String objectType = order != null ? "sales_order" : "ticket";
        // The cast truncates, so 2.5 stars is sent as 2. A float below 3 always truncates below 3,
        // which keeps the ticket check in step with the comment rule.
        int rating = (int) ratingBar.getRating();
        String comment = editComment.getText().toString();

        MagentoService.getInstance().voteSystem(issue.getPageId(), rating, objectId, objectType, comment, new Callback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (order != null) {
                    // No callback is passed, so nothing here handles the refreshed order.
                    MagentoService.getInstance().getOrderById(order.getIncrementId(), null);
                }
                // The same formatted text is both the ticket content and the comment in the JSON
                // parameters.
                if (rating < 3) {
                    String subject = TicketType.LOW_SERVICE_RATING.toString();
                    String content = String.format("*Rating: %s stars\n* Sales Order ID: %s\n* iCM's comment: %s", rating, order.getIncrementId(), comment);
                    JsonObject params = new JsonObject();
                    params.addProperty("rating", rating);
                    params.addProperty("object_id", order.getIncrementId());
                    params.addProperty("object_type", "SO");
                    params.addProperty("comment", content);
                    params.addProperty("customer_id", MOVIMemberApp.getInstance().getCurrentUser().getId());

                    MagentoService.getInstance().createTicket(subject, content, null, order.getId(), params.toString(), TicketType.LOW_SERVICE_RATING, null, null, null);
                }

                dismiss();
            }

            @Override
            public void onFailed(Throwable e) {
                // The order id is stored with addRatingOrder, then the dialog closes and the error
                // message is shown.
                PreferenceService.getInstance(getContext()).addRatingOrder(order.getId());
                dismiss();
                MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
            }
        });
    }
}
