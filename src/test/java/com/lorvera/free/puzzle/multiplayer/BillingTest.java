package com.lorvera.free.puzzle.multiplayer;

import static com.lorvera.free.puzzle.multiplayer.TestSupport.await;
import static com.lorvera.free.puzzle.multiplayer.TestSupport.awaitReceived;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.billing.BillingManager;
import app.billing.BillingRepository;
import app.boot.core.base.common.module.billing.db.PurchaseRecord;
import app.boot.core.prefs.PreferenceHelper;
import stubs.server.StatServer;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private static final String SKU = "com.lorvera.adremove";
    private Activity activity;

    @Before
    public void connect() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        await(BillingManager.INSTANCE::isConnected);
    }

    private static String staged() {
        return PreferenceHelper.getInstance().getString("key_staging_order", "[]");
    }

    @Test
    public void purchaseEndsUnpaidUntilCompletedThenIsOwnedUploadedAndUnstaged() throws Exception {
        UnityTool.launchBillingFlow(SKU);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UnityTool.isSkuOwn(SKU));

        com.android.billingclient.api.BillingClient.completePurchaseForTest(new Purchase("{\"productId\":\"" + SKU
                + "\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"tok1\",\"purchaseTime\":5,\"purchaseState\":1}", "sig"));
        await(() -> UnityTool.isSkuOwn(SKU));
        awaitReceived("POST /rest/v1/order", "\"orderId\":\"GPA.1\"", "\"type\":2");
        await(() -> staged().equals("[]"));
    }

    @Test
    public void restoreShowsLoadingForThreeSecondsThenReportsTheConnection() {
        List<Boolean> results = new ArrayList<>();
        UnityTool.restorePurchaseAsync(results::add);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing() && loading.findViewById(R.id.progressBar).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of(true), results);
        assertFalse(loading.isShowing());
    }

    @Test
    public void failedUploadStaysStagedUntilResent() throws Exception {
        int port = TestLorveRaApp.server.port();
        TestLorveRaApp.server.stop();
        BillingRepository.getSharedInstance().uploadOrder(new PurchaseRecord(SKU, "GPA.2", "tok2", 2, 7L), false);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(staged().contains("GPA.2"));

        TestLorveRaApp.server = StatServer.start(port, new File("stubs/data"));
        BillingRepository.getSharedInstance().uploadStagingOrders();
        awaitReceived("POST /rest/v1/order", "GPA.2");
        await(() -> staged().equals("[]"));
    }

    @Test
    public void localDatabaseIsOneWithThePurchaseTable() {
        LocalBillingDb db = LocalBillingDb.Companion.getDatabase(activity);
        assertSame(db, LocalBillingDb.Companion.getDatabase(activity.getApplicationContext()));
        try (Cursor tables = db.getOpenHelper().getWritableDatabase()
                .query("SELECT name FROM sqlite_master WHERE name = 'purchase_table'")) {
            assertEquals(1, tables.getCount());
        }
    }
}
