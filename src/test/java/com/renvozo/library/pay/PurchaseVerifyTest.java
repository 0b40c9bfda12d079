package com.renvozo.library.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvozo.devserver.DevServer;
import com.renvozo.devserver.DevServerRule;
import com.renvozo.library.billing.PurchaseBase;
import com.renvozo.library.pay.verify.GooglePayVerifier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The purchase check that buying rests on: the app's server passes a purchase with code 0 or
 * 40000-40009; any other answer, or none, leaves it unverified.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseVerifyTest {
    @Rule
    public DevServerRule server = new DevServerRule();

    @Test
    public void aPurchaseIsAcceptedOnlyWithTheServersPassCodes() {
        PurchaseBase.setDebugMode(true);
        GooglePayVerifier verifier = new GooglePayVerifier(5);
        PurchaseInfo purchase = new PurchaseInfo("{\"productId\":\"vip_month\"}", "signature");

        answer(DevServer.Response.json("{\"code\":0}"));
        assertTrue(verifier.verify(purchase, "app").isAccepted());
        answer(DevServer.Response.json("{\"code\":40004}"));
        assertTrue(verifier.verify(purchase, "app").isAccepted());
        answer(DevServer.Response.json("{\"code\":40101}"));
        assertFalse(verifier.verify(purchase, "app").isAccepted());
        answer(new DevServer.Response(500, "text/plain", new byte[0]));
        assertFalse(verifier.verify(purchase, "app").isAccepted());
        DevServer.Request posted = server.get().requests("/charge/validPayment").get(0);
        assertEquals("signature", posted.form.get("sign"));
        assertEquals("google", posted.form.get("paymethod"));
    }

    /** The server's answer to the purchase check, ahead of the built-in account service. */
    private void answer(DevServer.Response response) {
        server.get().addHandler("/charge/validPayment", (request, exchange) -> response);
    }
}
