/*
 * Drives the two entry screens for outside links. The dynamic-link handler unwraps the target from
 * the link's encoded parameter, and the custom-scheme handler opens shared products. Each test
 * checks that the handler finishes and which screen it starts next. That choice depends on whether
 * a member was signed in beforehand with SetUpPasswordActivityTest.oldMember. When signed out, the
 * unwrapped link is kept on the application instance rather than passed in the next intent.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.Screens;

/** start-25, start-26: links opened from outside the app. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /**
     * The link parameter is percent-encoded; both dynamic-link tests expect the handler to pass on
     * its decoded form.
     */
    private static final Uri DYNAMIC_LINK = Uri.parse("https://movi.page.link/?link=https%3A%2F%2Fmovi.vn%2Fproduct%3Fid%3D1001");

    private static Intent view(Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    @Test
    public void dynamicLinkWhileSignedOutOpensWelcomeAndKeepsTheLink() {
        DynamicLinkHandlerActivity activity = Robolectric.buildActivity(DynamicLinkHandlerActivity.class, view(DYNAMIC_LINK)).setup().get();
        // This handler finishes on its own after its work completes, so the test polls isFinishing
        // rather than waiting a fixed time.
        LocalBackend.waitUntil(activity::isFinishing);
        assertEquals(WelcomeActivity.class.getName(), Screens.nextStartedClass(activity));
        assertEquals("https://movi.vn/product?id=1001", MOVIMemberApp.getInstance().getLoginForDynamicLink().toString());
    }

    @Test
    public void dynamicLinkWhileSignedInOpensMainWithTheLink() {
        SetUpPasswordActivityTest.oldMember("1357");
        DynamicLinkHandlerActivity activity = Robolectric.buildActivity(DynamicLinkHandlerActivity.class, view(DYNAMIC_LINK)).setup().get();
        LocalBackend.waitUntil(activity::isFinishing);
        Intent next = Screens.nextStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://movi.vn/product?id=1001", next.getData().toString());
    }

    @Test
    public void sharedProductLinkOpensTheProduct() {
        SetUpPasswordActivityTest.oldMember("1357");
        SchemaHandlerActivity activity = Robolectric.buildActivity(SchemaHandlerActivity.class,
                view(Uri.parse("icmember://icare?action=share_product&product_id=10"))).setup().get();
        // Unlike the dynamic-link handler, this one must already have finished when setup returns,
        // with no waiting.
        assertTrue(activity.isFinishing());
        Intent next = Screens.nextStarted(activity);
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        // The query's product_id=10 must arrive as the long extra ProductId. The default 0 would
        // show that the extra was missing.
        assertEquals(10L, next.getLongExtra("ProductId", 0));
    }

    @Test
    public void sharedProductLinkIsIgnoredWhenSignedOutOrMalformed() {
        SchemaHandlerActivity signedOut = Robolectric.buildActivity(SchemaHandlerActivity.class,
                view(Uri.parse("icmember://icare?action=share_product&product_id=10"))).setup().get();
        assertTrue(signedOut.isFinishing());
        // When signed out, the handler finishes without starting anything, so there is no next
        // intent.
        assertNull(Screens.nextStarted(signedOut));

        SetUpPasswordActivityTest.oldMember("1357");
        SchemaHandlerActivity malformed = Robolectric.buildActivity(SchemaHandlerActivity.class,
                view(Uri.parse("icmember://icare?action=share_product&product_id=abc"))).setup().get();
        assertTrue(malformed.isFinishing());
        // A non-numeric product_id is also dropped instead of opening a product.
        assertNull(Screens.nextStarted(malformed));
    }
}
