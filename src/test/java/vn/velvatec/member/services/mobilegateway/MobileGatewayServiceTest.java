/*
 * Fetches the mobile params through MobileGatewayService and checks that they are kept in
 * PreferenceService for the next start. The kept values include the raw params, the carousel
 * interval converted to milliseconds and a list of three screens.
 */
package vn.velvatec.member.services.mobilegateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.services.PreferenceService;

/** core-13: the mobile gateway's core service. */
@RunWith(RobolectricTestRunner.class)
public class MobileGatewayServiceTest {

    @Test
    public void mobileParamsAreKeptForTheNextStart() {
        // The result is read back from preferences, not from the callback, to show it was stored.
        LocalBackend.<MoviClientParams>awaitSuccess(callback -> MobileGatewayService.getInstance().getMobileParams(callback));

        PreferenceService preferences = PreferenceService.getInstance(MOVIMemberApp.getInstance());
        assertNotNull(preferences.getMoviClientParams());
        // The server sends seconds; the carousel waits milliseconds.
        assertEquals(5000, preferences.getCyclingInterval());
        // The stored screen list has exactly three entries.
        assertEquals(3, preferences.getScreenList().size());
    }
}
