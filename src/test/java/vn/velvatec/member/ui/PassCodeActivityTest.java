/*
 * Tests passcode registration on PassCodeActivity opened with TYPE_REGISTER and an old member.
 * tapKeys lays out the keypad and clicks one key per digit, and other tests reuse it. Registering
 * needs the same four digits typed twice: matching digits open MainActivity and make verifyPinCode
 * succeed, a rotation between the two entries does not lose the first, and a mismatch starts
 * nothing and stores no passcode.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;

@RunWith(RobolectricTestRunner.class)
public class PassCodeActivityTest {

    /** Taps the digits on the passcode keypad (R.id.rv_number: 1-9, blank, 0, backspace). */
    static void tapKeys(Activity activity, String digits) {
        RecyclerView keypad = activity.findViewById(R.id.rv_number);
        // RecyclerView binds view holders only after measure and layout; a screen-sized area lets
        // every key be bound so findViewHolderForAdapterPosition finds it.
        keypad.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        keypad.layout(0, 0, 1080, 2400);
        for (char digit : digits.toCharArray()) {
            // Digits '1' to '9' map to positions 0 to 8 and '0' to 10; for example '4' - '1' gives
            // 3.
            int position = digit == '0' ? 10 : digit - '1';
            keypad.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
    }

    private static PassCodeActivity open(UserModel user) {
        return Robolectric.buildActivity(PassCodeActivity.class,
                new Intent().putExtra("Type", PassCodeActivity.TYPE_REGISTER).putExtra("User", user)).setup().get();
    }

    @Test
    public void memberRegistersAPasscodeAndEntersTheApp() {
        PassCodeActivity activity = open(SetUpPasswordActivityTest.oldMember(null));
        // The first four digits set the passcode and the second four retype it.
        tapKeys(activity, "2468" + "2468");
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);

        // No iCare member record is on file, so the app opens without one.
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // A successful verifyPinCode for "2468" shows the server stored the passcode that was
        // typed.
        LocalBackend.<Void>awaitSuccess(cb -> MagentoService.getInstance().verifyPinCode("2468", cb));
    }

    @Test
    public void passcodeTypedBeforeARotationIsRegisteredByTheRetype() {
        ActivityController<PassCodeActivity> controller = Robolectric.buildActivity(PassCodeActivity.class,
                new Intent().putExtra("Type", PassCodeActivity.TYPE_REGISTER).putExtra("User", SetUpPasswordActivityTest.oldMember(null))).setup();
        tapKeys(controller.get(), "2468");
        // recreate() rebuilds the activity as on a rotation; the four digits typed before must
        // count as the first entry.
        PassCodeActivity rotated = controller.recreate().get();
        tapKeys(rotated, "2468");
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(rotated)) != null);

        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void mismatchedRetypeRegistersNothing() {
        PassCodeActivity activity = open(SetUpPasswordActivityTest.oldMember(null));
        // The retype differs in its last digit, so the two entries do not match.
        tapKeys(activity, "2468" + "2469");
        LocalBackend.idleFor(500);

        assertEquals(null, Screens.nextStarted(activity));
        // The failure message containing "No passcode" shows nothing was stored for the member.
        assertTrue(LocalBackend.<Void>awaitFailure(cb -> MagentoService.getInstance().verifyPinCode("2468", cb)).getMessage().contains("No passcode"));
    }
}
