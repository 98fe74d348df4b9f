package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.LocalDate;

import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.Message;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.BankModel;
import vn.velvatec.member.models.FlexibleCashAdvanceProduct;
import vn.velvatec.member.models.OrderSummary;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.EkycCalls;
import vn.velvatec.stubs.backend.FinanceCalls;

@RunWith(RobolectricTestRunner.class)
public class LoanAgreementActivityTest {
    static final long CUSTOMER_ID = 63;
    public static final long CLIENT_ID = 4401;

    /** A signed-in, approved iCare member with a core-banking client of 20,000,000 credit. */
    static void member() {
        LocalBackend.loadClientParams("vn");
        UserModel user = Constants.GSON.fromJson("{\"id\":" + CUSTOMER_ID + ",\"organization_id\":1,\"client_id\":" + CLIENT_ID
                + ",\"country_code\":\"vn\",\"is_active\":1,\"full_name\":\"Nguyen Van A\",\"telephone\":\"0901234567\"}", UserModel.class);
        MOVIMemberApp.getInstance().setCurrentUser(user);
        FinanceCalls.current().openClient(CLIENT_ID, 20000000);
        FinanceCalls.current().approveMember(1, CUSTOMER_ID, 7003, CLIENT_ID, 12000000);
    }

    /**
     * A member signed in for real (registered, then signed in through the app's Magento login),
     * whom the back office approved as iCare member 7003 with a core-banking client of 20,000,000
     * credit and this profile (fields of the B2B member record, as JSON).
     */
    public static UserModel signedIn(String profile) {
        UserModel user = SetUpPasswordActivityTest.oldMember(null);
        FinanceCalls.current().openClient(CLIENT_ID, 20000000);
        FinanceCalls.current().approveMember(user.getOrganizationId(), user.getId(), 7003, CLIENT_ID, 12000000);
        JsonObject member = EkycCalls.current().iCareMember(user.getOrganizationId(), user.getId());
        JsonParser.parseString(profile).getAsJsonObject().entrySet().forEach(field -> member.add(field.getKey(), field.getValue()));
        EkycCalls.current().saveICareMember(user.getOrganizationId(), user.getId(), member);
        return user;
    }

    /** What BeneficiaryInfoActivity passes on: 3,000,000 over 6 months to the member's bank account. */
    static Intent cashAdvance(Class<?> screen) {
        FlexibleCashAdvanceProduct product = Constants.GSON.fromJson("{\"sku\":\"CASH-ADVANCE-FLEX\",\"min_amount\":1000000,"
                + "\"max_amount\":10000000,\"amount_step\":500000,\"min_tenor\":1,\"max_tenor\":12,\"rates\":[2,2,2,2,2,2,2,2,2],"
                + "\"insurance_rate\":0.5,\"min_insurance_tenor\":3,\"ca_funding_source\":\"hds\",\"is_allowed_insurance\":true}",
                FlexibleCashAdvanceProduct.class);
        product.setSelectedAmount(3000000);
        product.setSelectedTenure(6);
        Intent intent = new Intent(MOVIMemberApp.getInstance(), screen);
        intent.putExtra("IsFlexibleCashAdvance", true);
        intent.putExtra("FlexibleCashAdvanceValue", product);
        intent.putExtra("Bank", new BankModel("Vietcombank", "0011002233", "NGUYEN VAN A", "Ha Noi"));
        intent.putExtra("Remember", true);
        intent.putExtra("ICareMember", Constants.GSON.fromJson("{\"id\":7003,\"is_i_care_form_approved\":2,\"is_active\":1,"
                + "\"document_status\":{\"socialIdStatus\":1}}", ICareMember.class));
        intent.putExtra("PendingOrderCount", 0);
        intent.putExtra("PaymentDate", "25/01/2027");
        intent.putExtra("Validate", Constants.GSON.fromJson("{\"fundingSourceId\":1,\"fundingSourceCode\":\"hds\",\"allowed\":true,"
                + "\"allowedInsurance\":1}", Message.class));
        return intent;
    }

    @Test
    public void acceptingTheFilledInContractOpensTheSummary() {
        member();
        LoanAgreementActivity activity = Robolectric.buildActivity(LoanAgreementActivity.class, cashAdvance(LoanAgreementActivity.class)).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web_view));
        LocalBackend.waitUntil(() -> web.getLastLoadDataWithBaseURL() != null);

        String contract = web.getLastLoadDataWithBaseURL().data;
        assertTrue(contract, contract.contains("Lender: HDS") && contract.contains("Borrower: Nguyen Van A, 0901234567"));
        assertTrue(contract, contract.contains("fee: " + AppUtils.formatCurrency(360000.0, activity) + "; due on 25/01/2027"));
        assertTrue(contract, contract.contains("<tr class=\"tr-optional\"><td>Insurance fee</td><td>" + AppUtils.formatCurrency(15000.0, activity)));

        activity.findViewById(R.id.chb_accept).performClick();
        activity.findViewById(R.id.btn_continue).performClick();

        Intent next = Screens.nextStarted(activity);
        assertEquals(CashAdvanceSummaryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("AcceptInsuranceFee", false));
        assertEquals(3375000, ((OrderSummary) next.getSerializableExtra("OrderSummary")).getGrandTotal(), 0.5);
    }

    @Test
    public void aMemberWithAnOverdueInstallmentGetsNoContract() {
        member();
        FinanceCalls.current().disburseLoan(CLIENT_ID, "200000071", 1000000, 2, LocalDate.now().minusDays(3));
        LoanAgreementActivity activity = Robolectric.buildActivity(LoanAgreementActivity.class, cashAdvance(LoanAgreementActivity.class)).setup().get();
        TextView error = activity.findViewById(R.id.tv_error);
        LocalBackend.waitUntil(() -> error.getText().length() > 0);

        assertEquals("An installment is overdue", error.getText().toString());
        assertEquals(null, shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL());
    }
}
