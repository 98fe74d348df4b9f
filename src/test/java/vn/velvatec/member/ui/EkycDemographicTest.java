/*
 * Robolectric tests of the demographic survey that follows sign-in. openSurvey writes the given
 * answers onto the stubbed B2B member, signs that member in through the real landing and passcode
 * screens, then starts GraphicActivity with the member the app fetched as its "ICareMember" extra.
 * click taps a view and drains the main looper, so each step's fragment change is applied before
 * the next tap. One test walks every step and expects MainActivity to start with the DemoGraphic
 * flag and the household answers stored. The other expects the household step to stay on screen
 * when no answer is picked.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.demographic.PeopleGraphicFragment;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.EkycCalls;

/** ekyc-21: the demographic survey after sign-in, household answers stored by the B2B API. */
@RunWith(RobolectricTestRunner.class)
public class EkycDemographicTest {
    /**
     * Social id of the approved member whose record is seeded and who signs in before each survey.
     */
    private static final String SOCIAL_ID = "079200008888";

    /**
     * A member whose B2B record holds these survey answers signs in for real (landing, passcode),
     * and the survey opens as LoginFragment opens it after a sign-in: with the member the app
     * fetched. LoginFragment is hosted by no screen of the app, so the survey is started here
     * with its extra.
     */
    private static GraphicActivity openSurvey(String answers) {
        long customerId = WelcomeActivityTest.approvedMember(SOCIAL_ID);
        JsonObject member = EkycCalls.current().iCareMember(1, customerId);
        // Each top-level field of the answers JSON is added onto the stored member, replacing any
        // value under the same key, so the app fetches these answers at sign-in.
        JsonParser.parseString(answers).getAsJsonObject().entrySet().forEach(field -> member.add(field.getKey(), field.getValue()));
        EkycCalls.current().saveICareMember(1, customerId, member);
        EkycIcmKycTest.kycAfterSigningIn(SOCIAL_ID);
        ICareMember fetched = MOVIMemberApp.getInstance().getICareMember();
        // Sign-in must have ended with this customer as the current user, so the fetched member
        // handed to the survey is the seeded one.
        assertEquals(customerId, MOVIMemberApp.getInstance().getCurrentUser().getId());
        Intent intent = new Intent(MOVIMemberApp.getInstance(), GraphicActivity.class).putExtra("ICareMember", fetched);
        GraphicActivity activity = Robolectric.buildActivity(GraphicActivity.class, intent).setup().get();
        // Draining the looper lets the survey's first fragment attach before the first button is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(GraphicActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after every tap runs posted fragment transactions, so the next findViewById sees
        // the next step's views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answeringSurveyStoresHouseholdAndOpensMain() {
        GraphicActivity activity = openSurvey("{\"gender\": 1, \"birth_date\": \"1990-05-12\","
                + " \"marital_status\": 1, \"number_people_in_house\": 3, \"salary\": 12000000}");
        click(activity, R.id.btn_continue);              // welcome
        click(activity, R.id.layout_male);
        click(activity, R.id.btn_continue);              // gender
        click(activity, R.id.btn_continue);              // birthday
        click(activity, R.id.layout_single);
        click(activity, R.id.btn_continue);              // marital status
        ((ViewGroup) activity.findViewById(R.id.layout_people)).getChildAt(3).performClick();
        click(activity, R.id.btn_continue);              // household
        click(activity, R.id.btn_continue);              // salary
        click(activity, R.id.layout_fragment_content);  // done

        AtomicReference<Intent> started = new AtomicReference<>();
        // Screens.nextStarted can return null until the survey has started a screen; updateAndGet
        // keeps the first intent found, so later polls cannot replace it.
        LocalBackend.waitUntil(() -> started.updateAndGet(i -> i != null ? i : Screens.nextStarted(activity)) != null);
        assertEquals(MainActivity.class.getName(), started.get().getComponent().getClassName());
        assertTrue(started.get().getBooleanExtra("DemoGraphic", false));
        JsonObject stored = EkycCalls.current().iCareMember(1, BackendServer.mobileGateway().findBySocialId(SOCIAL_ID).id);
        assertEquals(4, stored.get("number_people_in_house").getAsInt());
        // After tapping layout_single the stored value is 2, replacing the seeded 1.
        assertEquals(2, stored.get("marital_status").getAsInt());
    }

    @Test
    public void householdStepNeedsAnAnswer() {
        GraphicActivity activity = openSurvey("{\"gender\": 1, \"marital_status\": 1}");
        click(activity, R.id.btn_continue);
        click(activity, R.id.btn_continue);
        click(activity, R.id.btn_continue);
        click(activity, R.id.btn_continue);
        // Five taps on continue pass welcome, gender, birthday and marital status, then try to
        // leave household; the seed has no number_people_in_house, so nothing is chosen there.
        click(activity, R.id.btn_continue);              // household, nobody chosen
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof PeopleGraphicFragment);
    }
}
