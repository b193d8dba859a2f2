/*
 * Drives the rate dialog through UnityTool and RateDialogHelper on a Robolectric activity and
 * checks each outcome through a finish callback, the started intent, the toast, preferences and
 * the stat server's received lines. The show path needs a resolvable Play Store listing, so
 * showDialog installs one first. The gate test sets the preference keys one at a time to make each
 * refusal the only remaining reason.
 */
package com.lorvera.free.puzzle.multiplayer;

import static com.lorvera.free.puzzle.multiplayer.TestSupport.awaitReceived;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.lorvera.free.puzzle.multiplayer.base.unity.UnityTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.boot.core.prefs.PreferenceHelper;
import app.stats.rate.RateDialogHelper;
import app.ui.dialog.RateDialog;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each Boolean that a call hands to the finish callback, in call order, across every call of
     * one test.
     */
    private final List<Boolean> finishes = new ArrayList<>();
    private Activity activity;

    @Before
    public void openActivity() {
        // A resumed activity, which the dialog needs as its window owner.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void installStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        ResolveInfo listing = new ResolveInfo();
        listing.activityInfo = new ActivityInfo();
        listing.activityInfo.packageName = store.packageName;
        listing.activityInfo.name = "Listing";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.lorvera.free.puzzle.multiplayer")).setPackage(store.packageName), listing);
    }

    private RateDialog showDialog() {
        installStore();
        UnityTool.showRateDialog(activity, finishes::add);
        // The cast fails if any other dialog type was shown last, so it also checks that the
        // helper opened a RateDialog.
        RateDialog dialog = (RateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * A star counts as filled when its drawable was created from ic_star_full.
     */
    private static boolean full(ImageView star) {
        return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_star_full;
    }

    @Test
    public void highRatingFillsStarsThenOpensStoreWithThanks() {
        RateDialog dialog = showDialog();
        for (ImageView star : new ImageView[]{dialog.star1, dialog.star2, dialog.star3, dialog.star4, dialog.star5}) {
            assertFalse(full(star));
        }
        // Waits until the stat server has logged the dialog's show event, sent asynchronously.
        awaitReceived("v_class=rate_dialog_show");
        // Four stars fill star1 to star4 and leave star5 empty.
        dialog.star4.performClick();
        assertTrue(full(dialog.star1) && full(dialog.star2) && full(dialog.star3) && full(dialog.star4));
        assertFalse(full(dialog.star5));

        // The high-rating path closes after a delay; once 500 ms have passed it has reported true,
        // dismissed the dialog, opened the store, shown the thanks toast and cleared
        // key_rate_should_show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of(true), finishes);
        assertFalse(dialog.isShowing());
        assertEquals("com.android.vending", shadowOf(app).getNextStartedActivity().getPackage());
        assertEquals(app.getString(R.string.rate_dialog_thanks_please_come_back), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceHelper.getInstance().getBoolean("key_rate_should_show", true));
    }

    @Test
    public void lowRatingClosesAtOnce() {
        RateDialog dialog = showDialog();
        // Two stars close the dialog at once, with no looper idling, still reporting true but
        // starting no activity.
        dialog.star2.performClick();
        assertEquals(List.of(true), finishes);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void gatesRefuseWithFinishFalse() {
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        // No store is installed yet, so even the lenient form refuses and reports false.
        assertFalse(RateDialogHelper.showRateDialogLenient(activity, finishes::add));
        installStore();
        // Shown twice already: the strict form refuses, the lenient one still shows.
        prefs.putInt("key_rate_show_times", 2);
        assertFalse(RateDialogHelper.showRateDialog(activity, finishes::add));
        // A successful show reports nothing to the callback until the dialog closes, so this call
        // adds no entry.
        assertTrue(RateDialogHelper.showRateDialogLenient(activity, finishes::add));
        // Shown within the hour.
        prefs.putInt("key_rate_show_times", 0);
        assertFalse(RateDialogHelper.showRateDialog(activity, finishes::add));
        // A show time of 0 puts the last show far in the past, so the should-show flag is the only
        // thing that blocks the next call.
        prefs.putLong("key_rate_pre_show_time", 0L);
        prefs.putBoolean("key_rate_should_show", false);
        assertFalse(RateDialogHelper.showRateDialogLenient(activity, finishes::add));
        prefs.putBoolean("key_rate_should_show", true);
        // No active network: the strict form refuses offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(RateDialogHelper.showRateDialog(activity, finishes::add));
        // Five refusals, one each from the calls above that returned false; the successful lenient
        // show added nothing.
        assertEquals(List.of(false, false, false, false, false), finishes);

        // The game's form without a resumed activity.
        Robolectric.buildActivity(Activity.class).setup().pause();
        finishes.clear();
        UnityTool.showRateDialog(finishes::add);
        // The game's form posts its work to the main looper, so the refusal arrives only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false), finishes);
    }
}
