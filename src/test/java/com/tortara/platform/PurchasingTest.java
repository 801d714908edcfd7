/*
 * Drives Purchasing's in-app billing through MainAct. A buy starts the store screen, the test
 * answers it with answer() and a purchase JSON, and results reach the engine as
 * SendToEngineSocialtoLua codes: 130 setup, 131 inventory, 132 purchase and 136 extra reports.
 * getCacheData slot 0 holds a product's buy parameter and slot 1 its server check result.
 * ServerCheckSecurityBack posts to a local server from serve().
 */
package com.tortara.platform;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tortara.AppTest;

import org.junit.Test;

public class PurchasingTest extends AppTest {

    /** The store's purchase screen answering as a paid purchase would: only a test gives this. */
    private static Intent paid(String sku, String orderId) {
        // Gives only INAPP_PURCHASE_DATA, with the token built from the order. For example,
        // paid("gem1", "o1") yields purchaseToken t-o1.
        return new Intent().putExtra("INAPP_PURCHASE_DATA",
                "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"t-" + orderId + "\"}");
    }

    private void buy(String sku, int resultCode, Intent data) {
        // Every buy here passes pid=7, which is what slot 0 and the verify post later show.
        Purchasing.buyByProductId(sku, "pid=7");
        answer(resultCode, data);
    }

    @Test
    public void buyingBeforeSetupReportsNoGoogleAndSetupReports130() throws Exception {
        start();
        // After onDestroy, a buy reports "no google" and starts no store screen; initPurchasing
        // then brings setup back and reports 130.
        Purchasing.onDestroy();
        Purchasing.buyByProductId("gem1", "pid=7");
        awaitEngine("SendToEngineSocialtoLua(132, 0, no google, 1)");
        assertNull(shadowOf(act).getNextStartedActivityForResult());
        engine.clear();
        Purchasing.initPurchasing("gem1^5");
        idle();
        awaitEngine("SendToEngineSocialtoLua(130, 1, succ, 1)");
    }

    @Test
    public void boughtItemIsReportedConsumedAndItsParameterClearedAndACancelIsReported() throws Exception {
        start();
        buy("gem1", RESULT_OK, paid("gem1", "o1"));
        awaitEngine("SendToEngineSocialtoLua(132, 1, succ, 1)");
        awaitEngine("result: IabResult: Successful consume of sku gem1 (0), 1)");
        // A completed purchase is consumed and its slot-0 parameter cleared, while a cancelled one
        // keeps pid=7.
        assertEquals("", Purchasing.getCacheData(act, 0, "gem1"));

        buy("gem2", RESULT_CANCELED, null);
        awaitEngine("SendToEngineSocialtoLua(132, 0, Purchase not completed, result 0, 1)");
        assertEquals("pid=7", Purchasing.getCacheData(act, 0, "gem2"));
    }

    @Test
    public void queryInventoryConsumesWhatTheStoreStillOwns() throws Exception {
        start();
        Purchasing.buyByProductId("gem1", "pid=7");
        // The result is handed in, then the helper is torn down and rebuilt. This leaves gem1
        // still owned for the inventory query to find.
        act.onActivityResult(Purchasing.RC_REQUEST, RESULT_OK, paid("gem1", "o1"));
        Purchasing.onDestroy();
        Purchasing.init(act);
        idle();
        // The query lists products separated by "|". An owned one is reported as aMissingPurchase
        // and consumed, and an empty query reports a size of 0.
        Purchasing.queryInventory("gem1|");
        idle();
        awaitEngine("SendToEngineSocialtoLua(131, 1, , 1)");
        awaitEngine("SendToEngineSocialtoLua(136, 1, aMissingPurchase:gem1, 1)");
        awaitEngine("Successful consume of sku gem1");

        engine.clear();
        Purchasing.queryInventory("");
        idle();
        awaitEngine("SendToEngineSocialtoLua(136, 1, aMissingPurchase.size():0, 1)");
    }

    @Test
    public void serverCheckPostsThePurchaseAndOnlySuccMarksTheProduct() throws Exception {
        start();
        NDKPlatform.PurchasingVerifyUrl = serve("succ") + "verify";
        Purchasing.buyByProductId("gem1", "pid=7");
        assertEquals(1, Purchasing.ServerCheckSecurityBack("gem1", "{\"orderId\":\"o1\"}", "sig"));
        // The body URL-encodes the purchase JSON and adds the signature, gameid=3 and the
        // product's cached pid=7. A product with no cached parameter, like gem9 below, gets
        // nopid=1 instead.
        assertEquals("POST /verify\ndata=%7B%22orderId%22%3A%22o1%22%7D&signature=sig&gameid=3&pid=7", nextRequest());
        assertEquals("succ", Purchasing.getCacheData(act, 1, "gem1"));

        // A "fail" reply or an unreachable server returns 0 and leaves slot 1 empty.
        NDKPlatform.PurchasingVerifyUrl = serve("fail") + "verify";
        assertEquals(0, Purchasing.ServerCheckSecurityBack("gem9", "{}", "sig"));
        assertEquals("POST /verify\ndata=%7B%7D&signature=sig&gameid=3&nopid=1", nextRequest());
        assertEquals("", Purchasing.getCacheData(act, 1, "gem9"));
        NDKPlatform.PurchasingVerifyUrl = "http://127.0.0.1:1/verify";
        assertEquals(0, Purchasing.ServerCheckSecurityBack("gem9", "{}", "sig"));
    }

    @Test
    public void revenueIsTrackedOnlyForAVerifiedListedProductAndANewOrder() throws Exception {
        start();
        NDKPlatform.PurchasingVerifyUrl = serve("succ") + "verify";
        // Entries read sku^price, with an optional third field. gem1 is worth 5 and "odd" has no
        // price.
        Purchasing.initPurchasing("gem1^5|gem2^9^1|odd");
        buy("gem1", RESULT_OK, paid("gem1", "o1"));
        awaitEngine("Successful consume of sku gem1");
        // Without a server check first, a purchase is consumed but no revenue is reported.
        assertFalse(engineGot("trackRevenue:"));

        Purchasing.ServerCheckSecurityBack("gem1", "{}", "sig");
        buy("gem1", RESULT_OK, paid("gem1", "o2"));
        // After a "succ" check, a new order o2 reports trackRevenue:5.0. Repeating order o2
        // reports nothing.
        awaitEngine("SendToEngineSocialtoLua(136, 1, trackRevenue:5.0, 1)");
        engine.clear();
        Purchasing.ServerCheckSecurityBack("gem1", "{}", "sig");
        buy("gem1", RESULT_OK, paid("gem1", "o2"));
        awaitEngine("Successful consume of sku gem1");
        assertFalse(engineGot("trackRevenue:"));

        Purchasing.ServerCheckSecurityBack("gem2", "{}", "sig");
        buy("gem2", RESULT_OK, paid("gem2", "o3"));
        // gem2, listed as gem2^9^1, is still reported as not found.
        awaitEngine("trackRevenue not find:gem2");
    }
}
