/*
 * Runs Robolectric tests against the local backend. Each test starts from client params loaded in
 * the @Before method, calls an API of ApiService, and blocks on the answer through LocalBackend.
 * One test checks the decision table's salary calculation, one reads a savings balance after a
 * client is opened and funded, and one checks how an unknown client is reported as an error.
 */
package vn.velvatec.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.core.models.b2b.Salary;
import vn.velvatec.core.models.b2b.http.SalaryBody;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.models.magento.DecisionTable;
import vn.velvatec.core.models.mifos.Client;
import vn.velvatec.core.services.mifos.MifosException;
import vn.velvatec.core.services.retrofit.RetrofitException;
import vn.velvatec.core.utils.Constants;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.stubs.backend.FinanceCalls;

/** core-9, core-10: the Gandalf and Mifos clients, set up from the server's client params. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    private ClientParams clientParams;

    @Before
    public void loadClientParams() {
        // The params must be loaded before each test because they name the addresses and accounts
        // the ApiService clients use.
        clientParams = LocalBackend.loadClientParams("vn");
    }

    @Test
    public void gandalfGrantsTwoSalariesOfCreditAfterAYearOfService() {
        DecisionTable table = clientParams.getDecisionTables().get(0);
        JsonElement answer = LocalBackend.awaitValue(ApiService.getGandalfApi()
                .calculatorSalary(table.getValue(), new SalaryBody(18, 8000000)));

        // As TicketMyCreditLimitLowFragment reads it: a JSON string in data.final_decision.
        Salary salary = Constants.GSON.fromJson(answer.getAsJsonObject().getAsJsonObject("data")
                .get("final_decision").getAsString(), Salary.class);
        // With SalaryBody(18, 8000000), the limit expected is two salaries, 16,000,000, and the
        // due limit is half a salary, 4,000,000. A delta of 0 demands exact values.
        assertEquals(16000000, salary.getCreditLimit(), 0);
        assertEquals(4000000, salary.getDueLimit(), 0);
    }

    @Test
    public void mifosClientReadsTheSavingsOfAClient() {
        // Client 77 is created in the backend's data before it is read, and the single deposit of
        // 500,000 is the balance its savings summary must then report.
        FinanceCalls.current().openClient(77, 10000000);
        FinanceCalls.current().deposit(77, 500000);

        // With the Basic account and tenant of the client params.
        Client client = LocalBackend.awaitValue(ApiService.getMifosApi().getClientDetail(77));

        assertEquals(500000, client.getSavingsAccount().getSummary().getAccountBalance(), 0);
    }

    @Test
    public void unknownMifosClientBecomesMifosException() {
        // No client 424242 is opened in this test, so the backend answers with an HTTP error
        // instead of a client.
        Throwable error = LocalBackend.awaitError(ApiService.getMifosApi().getClientDetail(424242));

        assertTrue(error.toString(), error instanceof MifosException);
        // The cast relies on MifosException being a RetrofitException. The checks then require an
        // HTTP-kind failure that carries the 404 response and a message, not another kind of
        // error.
        RetrofitException exception = (RetrofitException) error;
        assertEquals(RetrofitException.Kind.HTTP, exception.getKind());
        assertEquals(404, exception.getResponse().code());
        assertNotNull(exception.getMessage());
    }
}
