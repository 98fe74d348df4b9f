/*
 * Robolectric tests of the comment thread for a signed-in iCare member whose registration form has
 * been sent. Each test goes through open. It signs in and stores a registration form on the local
 * backend. It may then post a back-office comment. Finally it reaches the thread from the
 * dashboard banner's dialog. comments reads the thread from the adapter's data, and tests check
 * what the screen shows and, through the same B2B API, what the server keeps.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vn.velvatec.core.models.b2b.Comment;
import vn.velvatec.core.models.b2b.ContactTime;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.b2b.http.RegistrationFormBody;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.CommentAdapter;

/** icaremember-10: the comment thread of an iCare member whose registration form is under review. */
@RunWith(RobolectricTestRunner.class)
public class CommentICareMemberActivityTest {

    /**
     * Reads the adapter's backing list instead of the drawn rows, so the count holds before any
     * layout; the casts fail if the adapter is not yet set, which is why open waits for a non-null
     * adapter before returning.
     */
    private static List<Comment> comments(CommentICareMemberActivity activity) {
        return ((CommentAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter()).getData();
    }

    /**
     * The member, signed in, has sent a registration form (the back office reviews it): the
     * dashboard's banner offers the form and its messages; "View messages" opens the thread.
     */
    private static CommentICareMemberActivity open(String comment) {
        Intent main = ICareMemberPickersTest.signInMember("{\"full_name\": \"Tran Thi Mai\", \"social_id\": \"079190000501\"}");
        // The form body below is built from this member object, so the name and social id are set
        // on it first.
        ICareMember member = MOVIMemberApp.getInstance().getICareMember();
        member.setFullName("Tran Thi Mai");
        member.setSocialId("079190000501");
        ICareMemberBody form = new ICareMemberBody(member);
        // The list is wrapped in a new ArrayList, which, unlike the result of List.of, can be
        // changed later.
        form.setConvenientContactTime(new ContactTime("08:00", "12:00", new ArrayList<>(List.of(2))));
        // The form is stored before the shell opens, so the dashboard finds it and shows its
        // banner button.
        LocalBackend.awaitValue(ApiService.getB2BApi().createRegistrationForm(new RegistrationFormBody(form, true)));
        // Null leaves the thread empty; a text adds one back-office comment before the member ever
        // opens the screen.
        if (comment != null) {
            // The back office writes on the member's thread through the same B2B call.
            LocalBackend.awaitValue(ApiService.getB2BApi().comment(member.getId(), new Comment(comment, 9L, "Back office", "SALE", null)));
        }
        MainActivity shell = ICareMemberPickersTest.openShell(main);
        View view = shell.findViewById(R.id.btn_registration_form);
        // The button is ready only once it is shown and reads the "view" string, meaning the
        // dashboard has loaded the sent form.
        LocalBackend.waitUntil(() -> view.isShown() && shell.getString(R.string.view).contentEquals(((TextView) view).getText()));
        view.performClick();
        // The tap opens an AlertDialog; picking from it before it is the latest showing dialog
        // would tap the wrong window or nothing.
        LocalBackend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // Entry 1 leads to the thread; the intent the shell started is then run as its own
        // activity.
        ICareMemberPickersTest.pickFromDialog(1);
        CommentICareMemberActivity activity = ICareMemberPickersTest.start(CommentICareMemberActivity.class,
                ICareMemberPickersTest.opened(shell, CommentICareMemberActivity.class));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The adapter is set only after the screen has its data, and comments() needs it.
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        return activity;
    }

    @Test
    public void writeCommentOnMembership() {
        CommentICareMemberActivity activity = open(null);
        // No back-office comment was posted, so the thread starts with no rows.
        assertEquals(0, comments(activity).size());
        EditText message = activity.findViewById(R.id.edit_message);
        message.setText("My salary slip is attached at the office");
        activity.findViewById(R.id.btn_send).performClick();
        // The sent comment appears as the single row once the send finishes.
        LocalBackend.waitUntil(() -> comments(activity).size() == 1);
        // The message box is cleared after a successful send.
        assertEquals("", message.getText().toString());

        // The thread the server keeps holds the comment, as the member's.
        List<Comment> kept = LocalBackend.awaitValue(ApiService.getB2BApi().getListComment(MOVIMemberApp.getInstance().getICareMember().getId(), null, null)).getItems();
        // The member's comment is the only one on this thread, so it is the first item the server
        // returns.
        assertEquals("My salary slip is attached at the office", kept.get(0).getMessage());
    }

    @Test
    public void backOfficeCommentsAreShown() {
        CommentICareMemberActivity activity = open("ID card photo is blurred, please upload it again");
        // The comment posted in open is the only row.
        assertEquals(1, comments(activity).size());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TextView text = ICareMemberPickersTest.row(list, 0).findViewById(R.id.tv_message);
        assertTrue(text.getText().toString().contains("blurred"));
    }

    @Test
    public void emptyCommentIsNotSent() {
        CommentICareMemberActivity activity = open(null);
        activity.findViewById(R.id.btn_send).performClick();
        // Gives a send that might have started time to reach the server before checking that the
        // server's total is still 0.
        LocalBackend.idleFor(300);
        assertEquals(0, LocalBackend.awaitValue(ApiService.getB2BApi().getListComment(MOVIMemberApp.getInstance().getICareMember().getId(), null, null)).getTotal());
    }
}
