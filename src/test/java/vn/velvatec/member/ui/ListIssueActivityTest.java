package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.models.TicketModel;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class ListIssueActivityTest {

    /** A member signed in to the iCare (Magento) flow, as its login answer stores it. */
    public static UserModel signIn() {
        LocalBackend.loadClientParams("vn");
        UserModel user = Constants.GSON.fromJson("{\"id\": 501, \"full_name\": \"Tran Thi Mai\", \"email\": \"mai@example.com\","
                + " \"website_id\": 1, \"store_id\": 2, \"organization_id\": 7001, \"currency_code\": \"VND\", \"country_code\": \"vn\", \"country\": \"VN\", \"store_code\": \"vn\"}", UserModel.class);
        PreferenceService.getInstance(MOVIMemberApp.getInstance()).setUser(user);
        MOVIMemberApp.getInstance().setCurrentUser(user);
        return user;
    }

    @Before
    public void setUp() {
        signIn();
    }

    @Test
    public void pickIssueOfCategoryOpensTicketForm() {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), ListIssueActivity.class).putExtra("CategoryId", 3);
        ListIssueActivity activity = Robolectric.buildActivity(ListIssueActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("I have not received my order", ((TextView) first.findViewById(R.id.tv_issue)).getText().toString());
        first.performClick();
        Intent next = Screens.nextStarted(activity);
        assertEquals(CreateTicketActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hd1", ((IssueModel) next.getSerializableExtra("Issue")).getType());
    }
}
