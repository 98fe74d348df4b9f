package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.services.PreferenceService;

/** icaremember-1: the old registration wizard offers the draft kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class NewICareMemberActivityTest {

    @Before
    public void setUp() {
        ICareMemberPickersTest.loadClientParams();
        ICareMemberPickersTest.signIn();
        ICareMemberBody draft = new ICareMemberBody();
        draft.setFullName("Pham Van Luu");
        PreferenceService.getInstance(MOVIMemberApp.getInstance()).setNewICareMember(draft);
    }

    private static void tap(int text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : new int[] {android.R.id.button1, android.R.id.button2}) {
            Button button = dialog.findViewById(id);
            if (button != null && button.getText().toString().equals(MOVIMemberApp.getInstance().getString(text))) {
                button.performClick();
                LocalBackend.idleFor(50);
                return;
            }
        }
        throw new AssertionError("no button " + MOVIMemberApp.getInstance().getString(text));
    }

    @Test
    public void continueRegistrationFromKeptDraft() {
        NewICareMemberActivity wizard = Robolectric.buildActivity(NewICareMemberActivity.class).setup().get();
        assertTrue(Screens.dialogText(), Screens.dialogText().contains("Pham Van Luu"));
        tap(R.string.yes);
        assertEquals("Pham Van Luu", wizard.getICareMemberBody().getFullName());
    }

    @Test
    public void declinedDraftIsDiscarded() {
        NewICareMemberActivity wizard = Robolectric.buildActivity(NewICareMemberActivity.class).setup().get();
        tap(R.string.no);
        assertNull(PreferenceService.getInstance(wizard).getNewICareMember());
        assertNull(wizard.getICareMemberBody().getFullName());
    }
}
