package vn.velvatec.member.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.models.b2b.Announcement;
import vn.velvatec.core.models.b2b.http.AnnouncementBody;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.events.AnnouncementUpdateEvent;
import vn.velvatec.member.models.UserModel;

/**
 * Shows one announcement's HTML content and lets the member confirm having read it.
 */
public class AnnouncementDetailActivity extends BaseActivity {

    private TextView tvAnnouncementHello;
    private WebView wvAnnouncementContent;
    private CheckBox chbRead;
    private CircularProgressButton btnDone;

    private Announcement announcement;
    private boolean notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_detail);

        announcement = (Announcement) getIntent().getSerializableExtra("Announcement");
        notification = getIntent().getBooleanExtra("Notification", false);
        // Without the extra the screen stops before findViews, so no click listener is ever
        // attached and the views stay unset.
        if (announcement == null) {
            showError("Announcement is empty!");
            return;
        }

        // When opened from a notification there is no up button, and a greeting naming the member
        // and the announcement type is shown.
        if (notification) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }

        findViews();
        setData();
    }

    private void setData() {
        if (notification) {
            tvAnnouncementHello.setVisibility(View.VISIBLE);

            UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
            int announcement_type = this.announcement.getType();
            String type = "";

            // Only types 1 and 2 have a label; any other type leaves the label empty in the
            // greeting.
            switch (announcement_type) {
                case 1:
                    type = getString(R.string.public_holiday);
                    break;
                case 2:
                    type = getString(R.string.policy);
                    break;
            }

            tvAnnouncementHello.setText(getString(R.string.format_announcement_hello, user.getFullName(), type));
        } else {
            tvAnnouncementHello.setVisibility(View.GONE);
        }

        // The content is loaded as UTF-8 HTML with no base URL.
        wvAnnouncementContent.loadDataWithBaseURL(null, announcement.getContent(), "text/html", "UTF-8", null);

        // The listener is attached in findViews before this point, so a change to checked enables
        // btnDone. If the state does not change, no callback fires and btnDone keeps its layout
        // state.
        chbRead.setChecked(announcement.isHasReadByThisMember());
    }

    private void findViews() {
        tvAnnouncementHello = findViewById(R.id.tv_announcement_hello);
        wvAnnouncementContent = findViewById(R.id.wv_announcement_content);
        chbRead = findViewById(R.id.chb_read);
        btnDone = findViewById(R.id.btn_done);

        chbRead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                btnDone.setEnabled(b);
            }
        });

        btnDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnDone) {
            // An announcement already marked read just closes, even if the box was unchecked, and
            // no request is sent.
            if (!announcement.isHasReadByThisMember()) {
                markReadAnnouncement();
            } else {
                finish();
            }
        }
    }

    private void markReadAnnouncement() {
        final UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        if (user == null || announcement == null) {
            return;
        }

        MOVIMemberApp.getInstance().showProgressDialog();

        final AnnouncementBody body = new AnnouncementBody(Long.valueOf(user.getOrganizationId()), Long.valueOf(user.getId()));
        // The request runs on a new thread. Results come back on the main thread, because they
        // touch the progress dialog and finish the activity.
        ApiService.getB2BApi().markReadAnnouncement(announcement.getId(), body)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        // Tells other screens this announcement is now read, before this one
                        // closes.
                        EventBus.getDefault().post(new AnnouncementUpdateEvent(announcement.getId(), true));
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        // On failure the screen stays open so the member can press done again.
                        MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                    }
                });
    }

    private void markUnreadAnnouncement() {
        final UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        if (user == null || announcement == null) {
            return;
        }

        MOVIMemberApp.getInstance().showProgressDialog();

        final AnnouncementBody body = new AnnouncementBody(Long.valueOf(user.getOrganizationId()), Long.valueOf(user.getId()));
        ApiService.getB2BApi().markUnreadAnnouncement(announcement.getId(), body)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        // Posts the unread state (false) for this announcement id before closing.
                        EventBus.getDefault().post(new AnnouncementUpdateEvent(announcement.getId(), false));
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                    }
                });
    }

    @Override
    public String getScreenName() {
        return "AnnouncementDetailScreen";
    }
}
