/*
 * Tests for the old registration wizard: keeping its step across rotation, and the draft it stores
 * on the device via PreferenceService. open builds the wizard from an explicit Intent with no
 * extras. startAndLeave signs up, fills the store, company, name and birth date steps, then
 * destroys the wizard so that it keeps the draft. The next open() then shows a dialog naming the
 * person. tap presses that dialog's Yes or No button, and the tests check whether the draft's name
 * is restored or cleared. Each scenario runs ICareMemberWizardStepsTest.signUp before opening the
 * wizard.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.icaremember.NewMemberFragment;
import vn.velvatec.member.fragments.icaremember.RequiredInfoFragment;
import vn.velvatec.member.services.PreferenceService;

/** icaremember-1: the old registration wizard offers the draft it kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class NewICareMemberActivityTest {

    /** The old wizard as the capture sign-up's register button opens it (no member yet). */
    private static ActivityController<NewICareMemberActivity> open() {
        // An explicit component Intent with no extras: the wizard receives no member.
        return Robolectric.buildActivity(NewICareMemberActivity.class, new Intent(MOVIMemberApp.getInstance(), NewICareMemberActivity.class)).setup();
    }

    /**
     * A visitor who reached the capture sign-up (the landing's sign-in step set the country) starts
     * the old wizard, picks the store and company, types their name and leaves: the wizard keeps
     * the draft.
     */
    private static void startAndLeave() {
        // The capture sign-up runs first, and the wizard is opened on the state it leaves.
        ICareMemberWizardStepsTest.signUp(false);
        ActivityController<NewICareMemberActivity> wizard = open();
        NewICareMemberActivity activity = wizard.get();
        activity.getCurrentFragment().getView().findViewById(R.id.btn_continue).performClick();
        // Waits for both the fragment switch and its view, because the next lines call getView()
        // on it and would get null before the view exists.
        LocalBackend.waitUntil(() -> activity.getCurrentFragment() instanceof RequiredInfoFragment && activity.getCurrentFragment().getView() != null);
        // Picks the item at position 1 of the store list.
        ICareMemberWizardStepsTest.pickFromList(activity.getCurrentFragment().getView().findViewById(R.id.layout_store), 1);
        activity.getCurrentFragment().getView().findViewById(R.id.layout_company).performClick();
        // opened returns the Intent the wizard started for the company search; the picker is then
        // run as its own activity, and returnTo hands its result back to the wizard.
        Intent search = ICareMemberPickersTest.opened(activity, SearchCompanyActivity.class);
        SearchCompanyActivity companies = ICareMemberPickersTest.start(SearchCompanyActivity.class, search);
        EditText name = companies.findViewById(R.id.edit_search_name);
        name.setText("garment");
        // Fires the keyboard's search action; the results set the adapter later, which is why the
        // next step waits for it.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = companies.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> found.getAdapter() != null);
        ICareMemberPickersTest.row(found, 0).performClick();
        ICareMemberPickersTest.returnTo(activity, search, companies);
        activity.getCurrentFragment().getView().findViewById(R.id.btn_continue).performClick();
        LocalBackend.waitUntil(() -> activity.getCurrentFragment() instanceof NewMemberFragment && activity.getCurrentFragment().getView() != null);
        ((EditText) activity.getCurrentFragment().getView().findViewById(R.id.edit_name)).setText("Pham Van Luu");
        ICareMemberWizardStepsTest.pickDate(activity.getCurrentFragment().getView(), R.id.layout_date_of_birth, 1985, 2, 3);
        activity.getCurrentFragment().getView().findViewById(R.id.btn_continue).performClick();
        // A short idle lets the continue click's work run before the lifecycle is torn down.
        LocalBackend.idleFor(50);
        // Leaving the screen this way is what keeps the draft that the next open() offers.
        wizard.pause().stop().destroy();
    }

    /**
     * Looks in the latest dialog for the positive (button1) and then the negative (button2) button
     * whose label equals the string resource text, clicks it and idles briefly. If neither
     * matches, for example because the dialog has only one of them, it throws an AssertionError
     * naming the missing label.
     */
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

    /** The screen turns on the second step: the wizard stays on it, its dot selected. */
    @Test
    public void turningTheScreenKeepsTheWizardOnItsStep() {
        ICareMemberWizardStepsTest.signUp(false);
        ActivityController<NewICareMemberActivity> wizard = open();
        wizard.get().getCurrentFragment().getView().findViewById(R.id.btn_continue).performClick();
        LocalBackend.waitUntil(() -> wizard.get().getCurrentFragment() instanceof RequiredInfoFragment && wizard.get().getCurrentFragment().getView() != null);
        // recreate destroys and rebuilds the activity the way a rotation does; the assertions use
        // the new instance from get(), not the old one.
        NewICareMemberActivity turned = wizard.recreate().get();
        LocalBackend.idleFor(50);
        assertTrue(turned.getCurrentFragment() instanceof RequiredInfoFragment);
        // Child 1 of the indicator is the second dot, which belongs to the RequiredInfoFragment
        // step.
        assertTrue(((ViewGroup) turned.findViewById(R.id.layout_indicator)).getChildAt(1).isSelected());
    }

    @Test
    public void continueRegistrationFromKeptDraft() {
        startAndLeave();
        NewICareMemberActivity wizard = open().get();
        // The dialog text is the failure message, so a mismatch shows what was offered.
        assertTrue(Screens.dialogText(), Screens.dialogText().contains("Pham Van Luu"));
        tap(R.string.yes);
        assertEquals("Pham Van Luu", wizard.getICareMemberBody().getFullName());
    }

    @Test
    public void declinedDraftIsDiscarded() {
        startAndLeave();
        NewICareMemberActivity wizard = open().get();
        tap(R.string.no);
        // Declining clears both the stored draft and the name in the wizard's body.
        assertNull(PreferenceService.getInstance(wizard).getNewICareMember());
        assertNull(wizard.getICareMemberBody().getFullName());
    }
}
