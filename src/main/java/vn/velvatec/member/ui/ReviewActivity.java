/*
 * Collects a star rating, title and review text for one product and posts them through
 * MagentoService. The submit button first plays its progress animation and sends the request only
 * when that animation ends. The button returns to idle on either outcome, and success closes the
 * screen with RESULT_OK.
 */
package vn.velvatec.member.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatRatingBar;

import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.RatingModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;

public class ReviewActivity extends BaseActivity implements View.OnClickListener {
    private AppCompatRatingBar ratingBar;
    private EditText editTitle;
    private EditText editReview;
    private CircularProgressButton btnSubmit;

    private long productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        setTitle(R.string.reviews);

        // Without a ProductId extra the id is -1, and that value is still sent with the rating.
        productId = getIntent().getLongExtra("ProductId", -1);

        findViews();
    }

    private void findViews() {
        ratingBar = findViewById(R.id.rating_bar);
        editTitle = findViewById(R.id.edit_title);
        editReview = findViewById(R.id.edit_review);

        btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit) {
            // The request starts only after the button's state-change animation has finished.
            btnSubmit.startIndeterminateProgress(new CircularProgressButton.IOnStateChangeAnimationEndListener() {
                @Override
                public void onStateChangeAnimationEnd(CircularProgressButton.State state) {
                    actionSubmit();
                }
            });
        }
    }

    private void actionSubmit() {
        // The float rating is truncated, so 3.5 stars is sent as 3.
        int rating = (int) ratingBar.getRating();
        String title = editTitle.getText().toString();
        String review = editReview.getText().toString();
        RatingModel ratingModel = new RatingModel(productId, title, review, rating);

        MagentoService.getInstance().postRating(ratingModel, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                btnSubmit.idle();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(Throwable exception) {
                btnSubmit.idle();
                // On failure the screen stays open with the user's input intact and shows the
                // error message.
                MOVIMemberApp.getInstance().showSnackBarMessage(exception.getMessage());
            }
        });
    }

    @Override
    public String getScreenName() {
        return "ReviewScreen";
    }
}
