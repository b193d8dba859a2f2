/*
 * Checks the Kotlin posting helpers, MessengerHandler's init message and Env's path rebuild under
 * Robolectric. The posting test records the names of the blocks that ran in a shared set and polls
 * it through TestSupport.await, which idles the main looper between checks.
 */
package com.lorvera.free.puzzle.multiplayer;

import static com.lorvera.free.puzzle.multiplayer.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorvera.free.puzzle.multiplayer.base.unity.MessengerHandler;
import com.lorvera.free.puzzle.multiplayer.base.util.Env;
import com.lorvera.free.puzzle.multiplayer.base.util.KotUtilKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * A concurrent set, because the blocks add to it from the main thread, a background thread, a
     * pool and a new thread, possibly at the same time.
     */
    private final Set<String> ran = ConcurrentHashMap.newKeySet();

    /**
     * Kotlin's zero-argument lambdas seen from Java are Function0 and must return Unit.INSTANCE.
     */
    private Function0<Unit> mark(String name) {
        return () -> {
            ran.add(name);
            return Unit.INSTANCE;
        };
    }

    @Test
    public void postingFunctionsRunTheirBlocksAfterTheirDelays() {
        KotUtilKt.uiPost(mark("ui"));
        KotUtilKt.backgroundPost(mark("background"));
        KotUtilKt.multiThreadPost(mark("pool"));
        KotUtilKt.newThreadNow(mark("thread"));
        KotUtilKt.uiDelayed(1000, mark("ui later"));
        KotUtilKt.backgroundDelayed(1000, mark("background later"));
        KotUtilKt.multiThreadDelayed(1000, mark("pool later"));
        // Only the four undelayed blocks are awaited; the set equality below then shows that none
        // of the 1000 ms posts has run yet.
        await(() -> ran.size() == 4);
        assertEquals(Set.of("ui", "background", "pool", "thread"), ran);
        // Advances the simulated clock by the 1000 ms delay, which the test relies on to make all
        // three delayed posts due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> ran.size() == 7);
    }

    @Test
    public void messengerIsInitedOnlyByItsInitMessage() {
        // The main looper is paused under Robolectric, so a sent message is handled only when
        // idle() runs; what=1 must leave the messenger uninitialised and only what=0 sets it.
        MessengerHandler handler = new MessengerHandler(Looper.getMainLooper());
        handler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(handler.isMessengerInited());
        handler.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(handler.isMessengerInited());
    }

    @Test
    public void envRebuildsEveryDirUnderTheNewRoot() {
        Env.INSTANCE.updateFilePathConfig("/data/game");
        assertEquals("/data/game/palmreader/", Env.INSTANCE.getAPP_FILE());
        // The doubled slash is expected: APP_FILE already ends with "/" and each subdirectory is
        // appended starting with "/".
        assertEquals("/data/game/palmreader//cache/image/", Env.INSTANCE.getIMAGES_DIR());
        assertEquals("/data/game/palmreader//DCIM/futureMe/", Env.INSTANCE.getIMAGES_SAVE_DIR());
        assertEquals("/data/game/palmreader//cache/pdf/", Env.INSTANCE.getPDF_DIR());
    }
}
