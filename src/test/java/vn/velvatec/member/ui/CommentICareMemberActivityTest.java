package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rx.schedulers.Schedulers;
import vn.velvatec.core.models.b2b.Comment;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.CommentAdapter;
import vn.velvatec.member.models.UserModel;

/** icaremember-10: the comment thread of an iCare member and of its registration form. */
@RunWith(RobolectricTestRunner.class)
public class CommentICareMemberActivityTest {
    private static final long ICM_ID = 3301;

    private UserModel user;

    @Before
    public void setUp() {
        ICareMemberPickersTest.loadClientParams();
        user = ICareMemberPickersTest.signIn();
    }

    private static List<Comment> comments(CommentICareMemberActivity activity) {
        return ((CommentAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter()).getData();
    }

    private CommentICareMemberActivity open(long registrationFormId) {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), CommentICareMemberActivity.class)
                .putExtra("ICareMemberId", ICM_ID).putExtra("FullName", user.getFullName())
                .putExtra("RegistrationFormId", registrationFormId);
        CommentICareMemberActivity activity = Robolectric.buildActivity(CommentICareMemberActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        return activity;
    }

    @Test
    public void writeCommentOnMembership() {
        CommentICareMemberActivity activity = open(0);
        assertEquals(0, comments(activity).size());
        EditText message = activity.findViewById(R.id.edit_message);
        message.setText("My salary slip is attached at the office");
        activity.findViewById(R.id.btn_send).performClick();
        LocalBackend.waitUntil(() -> comments(activity).size() == 1);
        assertEquals("", message.getText().toString());

        // The thread opened again shows the comment the server kept.
        RecyclerView reopened = open(0).findViewById(R.id.recycler_view);
        TextView text = ICareMemberPickersTest.row(reopened, 0).findViewById(R.id.tv_message);
        assertEquals("My salary slip is attached at the office", text.getText().toString());
    }

    @Test
    public void rejectedFormShowsTheBackOfficeComments() {
        // The back office rejects the form with a reason, through the same B2B call.
        Comment reason = new Comment("ID card photo is blurred, please upload it again", 9L, "Back office", "SALE", null);
        AtomicReference<Boolean> posted = new AtomicReference<>();
        ApiService.getB2BApi().comment(ICM_ID, reason).subscribeOn(Schedulers.io()).subscribe(comment -> posted.set(true));
        LocalBackend.waitFor(posted);

        CommentICareMemberActivity activity = open(77);
        assertEquals(1, comments(activity).size());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TextView text = ICareMemberPickersTest.row(list, 0).findViewById(R.id.tv_message);
        assertTrue(text.getText().toString().contains("blurred"));
    }

    @Test
    public void emptyCommentIsNotSent() {
        CommentICareMemberActivity activity = open(0);
        activity.findViewById(R.id.btn_send).performClick();
        LocalBackend.idleFor(300);
        assertEquals(0, comments(open(0)).size());
    }
}
