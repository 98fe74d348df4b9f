package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.icaremembernew.GeneralInformationFragment;

/** icaremember-3, -6: the newer registration wizard and the draft it leaves in Firestore. */
@RunWith(RobolectricTestRunner.class)
public class NewICareMemberNewActivityTest {

    @Before
    public void setUp() {
        ICareMemberPickersTest.loadClientParams();
        ICareMemberPickersTest.signIn();
    }

    private static List<DocumentSnapshot> drafts(String fullName) {
        return FirebaseFirestore.getInstance().collection("iCareMemberDraft").whereEqualTo("full_name", fullName)
                .get().getResult().getDocuments();
    }

    private static ActivityController<NewICareMemberNewActivity> open(Intent intent) {
        ActivityController<NewICareMemberNewActivity> controller = Robolectric.buildActivity(NewICareMemberNewActivity.class, intent).setup();
        LocalBackend.waitUntil(() -> controller.get().getCurrentFragment() != null);
        return controller;
    }

    private static void typeName(NewICareMemberNewActivity activity, String name) {
        ((EditText) activity.getCurrentFragment().getView().findViewById(R.id.edit_name)).setText(name);
    }

    @Test
    public void startRegistrationTypeNameAndLeaveKeepsDraft() {
        ActivityController<NewICareMemberNewActivity> wizard = open(new Intent(MOVIMemberApp.getInstance(), NewICareMemberNewActivity.class));
        assertTrue(wizard.get().getCurrentFragment() instanceof GeneralInformationFragment);
        typeName(wizard.get(), "Nguyen Van Draft");
        wizard.pause().stop().destroy();
        LocalBackend.idleFor(100);

        List<DocumentSnapshot> saved = drafts("Nguyen Van Draft");
        assertEquals(1, saved.size());
        assertEquals("pending", saved.get(0).getData().get("status"));
        assertEquals("ICM", saved.get(0).getData().get("created_by_user_role"));
        assertEquals(2L, ((Number) saved.get(0).getData().get("store_id")).longValue());
    }

    @Test
    public void reopeningDraftUpdatesItInsteadOfAddingAnother() {
        ActivityController<NewICareMemberNewActivity> first = open(new Intent(MOVIMemberApp.getInstance(), NewICareMemberNewActivity.class));
        typeName(first.get(), "Le Thi Nhap");
        first.pause().stop().destroy();
        LocalBackend.idleFor(100);
        String draftId = drafts("Le Thi Nhap").get(0).getId();

        Intent again = new Intent(MOVIMemberApp.getInstance(), NewICareMemberNewActivity.class).putExtra("DraftId", draftId);
        ActivityController<NewICareMemberNewActivity> second = open(again);
        typeName(second.get(), "Le Thi Nhap Hai");
        second.pause().stop().destroy();
        LocalBackend.idleFor(100);

        assertEquals(0, drafts("Le Thi Nhap").size());
        List<DocumentSnapshot> updated = drafts("Le Thi Nhap Hai");
        assertEquals(1, updated.size());
        assertEquals(draftId, updated.get(0).getId());
    }
}
