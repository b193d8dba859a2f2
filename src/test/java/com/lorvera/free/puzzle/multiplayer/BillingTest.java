/*
 * Robolectric tests of billing through UnityTool and BillingRepository. Each test first waits for
 * BillingManager to connect, then checks the purchase flow, restore, the staging of order uploads
 * while the server is down, or the local database. Staged orders are kept as a JSON array string
 * in the key_staging_order preference, and an empty array means nothing is waiting to be uploaded.
 * One test stops and restarts the shared test server; another reads MessageHandler's pool by
 * reflection.
 */
package com.lorvera.free.puzzle.multiplayer;

import static com.lorvera.free.puzzle.multiplayer.TestSupport.await;
import static com.lorvera.free.puzzle.multiplayer.TestSupport.awaitReceived;
import static com.lorvera.free.puzzle.multiplayer.TestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.lorvera.free.puzzle.multiplayer.base.billingrepo.localdb.LocalBillingDb;
import com.lorvera.free.puzzle.multiplayer.base.unity.UnityTool;
import com.lorvera.free.puzzle.multiplayer.base.util.MessageHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.billing.BillingManager;
import app.billing.BillingRepository;
import app.boot.core.base.common.module.billing.db.PurchaseRecord;
import app.boot.core.prefs.PreferenceHelper;
import stubs.server.StatServer;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * Product id that the tests buy, complete, upload and stage.
     */
    private static final String SKU = "com.lorvera.adremove";
    private Activity activity;

    @Before
    public void connect() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        await(BillingManager.INSTANCE::isConnected);
    }

    /**
     * Defaults to "[]" so that a missing key reads the same as an empty staging list.
     */
    private static String staged() {
        return PreferenceHelper.getInstance().getString("key_staging_order", "[]");
    }

    @Test
    public void purchaseEndsUnpaidUntilCompletedThenIsOwnedUploadedAndUnstaged() throws Exception {
        // The first launch ends unpaid: the billing client logs onPurchasesUpdated with code 1,
        // and the product stays unowned.
        UnityTool.launchBillingFlow(SKU);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("BillingClient").stream()
                .anyMatch(item -> item.msg.equals("onPurchasesUpdated: 1")));
        assertFalse(UnityTool.isSkuOwn(SKU));

        // completePurchaseForTest delivers a completed purchase with order GPA.1. The app must
        // then mark it owned, POST the order and unstage it.
        com.android.billingclient.api.BillingClient.completePurchaseForTest(new Purchase("{\"productId\":\"" + SKU
                + "\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"tok1\",\"purchaseTime\":5,\"purchaseState\":1}", "sig"));
        await(() -> UnityTool.isSkuOwn(SKU));
        // The upload is matched by body content: order id GPA.1 and type 2.
        awaitReceived("POST /rest/v1/order", "\"orderId\":\"GPA.1\"", "\"type\":2");
        await(() -> staged().equals("[]"));
    }

    @Test
    public void restoreShowsLoadingForThreeSecondsThenReportsTheConnection() throws Exception {
        List<Boolean> results = new ArrayList<>();
        // The result goes into results, and idling the main looper runs the part of
        // restorePurchaseAsync that is posted there.
        UnityTool.restorePurchaseAsync(results::add);
        shadowOf(Looper.getMainLooper()).idle();
        // The connection check runs on MessageHandler's pool: wait until the pool is done.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field(MessageHandler.class, null, "pool");
        await(() -> pool.getActiveCount() == 0 && pool.getCompletedTaskCount() == pool.getTaskCount());
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog's progress bar must be visible while the 3 s delay runs.
        assertTrue(loading.isShowing() && loading.findViewById(R.id.progressBar).isShown());
        // After 3 s the listener gets true exactly once and the dialog is dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of(true), results);
        assertFalse(loading.isShowing());
    }

    @Test
    public void failedUploadsStayStagedUntilResentTogether() throws Exception {
        // The port is kept so that the restarted server answers at the same address the requests
        // go to.
        int port = TestLorveRaApp.server.port();
        TestLorveRaApp.server.stop();
        // Twenty uploads, GPA.2 to GPA.21, are made while the server is stopped, so every one of
        // them fails and is staged.
        for (int i = 2; i < 22; i++) {
            BillingRepository.getSharedInstance().uploadOrder(new PurchaseRecord(SKU, "GPA." + i, "tok" + i, 2, i), false);
        }
        // The sleep lets the failed calls finish, and the idle runs their main-thread callbacks
        // before both ends of the range are checked.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(staged().contains("\"GPA.2\"") && staged().contains("\"GPA.21\""));

        // Re-sent as the start does: replies that unstage at the same time lose none of each other's writes.
        TestLorveRaApp.server = StatServer.start(port, new File("stubs/data"));
        // The wait passes only once all 20 staged entries have been removed.
        BillingRepository.getSharedInstance().uploadStagingOrders();
        await(() -> staged().equals("[]"));
    }

    @Test
    public void localDatabaseIsOneWithThePurchaseTable() {
        // getDatabase must return the same instance for the activity and for the application
        // context.
        LocalBillingDb db = LocalBillingDb.Companion.getDatabase(activity);
        assertSame(db, LocalBillingDb.Companion.getDatabase(activity.getApplicationContext()));
        // sqlite_master lists the schema, so exactly one row named purchase_table shows the table
        // was created.
        try (Cursor tables = db.getOpenHelper().getWritableDatabase()
                .query("SELECT name FROM sqlite_master WHERE name = 'purchase_table'")) {
            assertEquals(1, tables.getCount());
        }
    }
}
