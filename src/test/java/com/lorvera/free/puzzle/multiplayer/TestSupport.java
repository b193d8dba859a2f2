package com.lorvera.free.puzzle.multiplayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.boot.core.prefs.PreferenceHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Waits for the app's asynchronous work and reads what the stand-in server received.
 */
public final class TestSupport {

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** The server's lines that contain every fragment given. */
    public static ArrayList<String> received(String... fragments) {
        ArrayList<String> lines = new ArrayList<>();
        synchronized (TestLorveRaApp.server.received()) {
            for (String line : TestLorveRaApp.server.received()) {
                boolean all = true;
                for (String fragment : fragments) {
                    all &= line.contains(fragment);
                }
                if (all) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    /** Waits until the server has received a line with every fragment given. */
    public static void awaitReceived(String... fragments) {
        await(() -> !received(fragments).isEmpty());
    }

    /** Waits until the start's attribution (deeplink and server poll) has stored what it found. */
    public static void awaitAttribution() {
        await(() -> PreferenceHelper.getInstance().getBoolean("is_get_server_campaign", false)
                && PreferenceHelper.getInstance().getBoolean("is_get_tenjin_callback", false));
    }

    /** Reads a field that the app keeps to itself (static when owner is null). */
    public static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Sets a static field that a test must start without. */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
