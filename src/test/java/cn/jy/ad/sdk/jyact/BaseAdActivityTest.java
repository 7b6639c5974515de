/*
 * Checks how BaseAdActivity forwards its life cycle to the delegate that AdSdkManager's factory
 * hands out. A Recorder appends each callback to calls and can throw in a chosen phase. The tests
 * install it with handOut, build the activity with open, and read failures from the log under the
 * AdSdkManager tag. The After method resets the factory, since that factory is global.
 */
package cn.jy.ad.sdk.jyact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import cn.jy.ad.sdk.AdSdkManager;

@RunWith(RobolectricTestRunner.class)
public class BaseAdActivityTest {

    /**
     * Shared by every Recorder of one test; JUnit creates a new test object, and so a new list,
     * for each test.
     */
    private final List<String> calls = new ArrayList<>();

    /** Records each call; fails in the phase named by failIn; consumes back when asked. */
    private class Recorder extends JYTD {
        /**
         * "before", "after" or "back" makes that callback throw IllegalStateException with the
         * same text; null makes no callback throw.
         */
        String failIn;
        boolean consumeBack;

        @Override
        public void onBeforeCreate(Bundle savedInstanceState, Intent intent) {
            calls.add("beforeCreate " + intent.getStringExtra("pid"));
            if ("before".equals(failIn)) throw new IllegalStateException("before");
        }

        @Override
        public void onAfterCreate(Bundle savedInstanceState, Intent intent) {
            calls.add("afterCreate");
            if ("after".equals(failIn)) throw new IllegalStateException("after");
        }

        @Override
        public boolean onBackPressed() {
            calls.add("back");
            if ("back".equals(failIn)) throw new IllegalStateException("back");
            return consumeBack;
        }

        @Override public void onStart() { calls.add("start"); }
        @Override public void onResume() { calls.add("resume"); }
        @Override public void onPause() { calls.add("pause"); }
        @Override public void onStop() { calls.add("stop"); }
        @Override public void onDestroy() { calls.add("destroy"); }
    }

    /**
     * Returns an unstarted controller, and each test chooses setup or create to drive it; the pid
     * extra shows up in onBeforeCreate.
     */
    private static ActivityController<BaseAdActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseAdActivity.class)
                .putExtra("pid", "p1");
        return Robolectric.buildActivity(BaseAdActivity.class, intent);
    }

    private Recorder handOut(Recorder recorder) {
        AdSdkManager.getInstance().setDelegateFactory(activity -> recorder);
        return recorder;
    }

    /**
     * Each entry joins the log message and the thrown exception's message with ": ", for example
     * "error 100: before".
     */
    private static List<String> errors() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdSdkManager")) {
            out.add(item.msg + ": " + item.throwable.getMessage());
        }
        return out;
    }

    @After
    public void plainDelegate() {
        AdSdkManager.getInstance().setDelegateFactory(null);
    }

    @Test
    public void lifeCycleGoesToTheDelegate() {
        Recorder recorder = handOut(new Recorder());
        ActivityController<BaseAdActivity> controller = open().setup();
        // The activity sets the delegate's mActivity to itself.
        assertSame(controller.get(), recorder.mActivity);
        controller.pause().stop().destroy();
        // setup yields create, start and resume, and the explicit pause, stop and destroy follow
        // in that order.
        assertEquals(List.of("beforeCreate p1", "afterCreate", "start", "resume", "pause", "stop", "destroy"),
                calls);
        // A normal destroy does not call finish.
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void backIsSkippedOnlyWhenTheDelegateConsumesIt() {
        Recorder consuming = handOut(new Recorder());
        consuming.consumeBack = true;
        BaseAdActivity kept = open().setup().get();
        // A consuming delegate keeps the activity open; a delegate that returns false, or one that
        // throws, lets back finish it.
        kept.onBackPressed();
        assertFalse(kept.isFinishing());

        handOut(new Recorder());
        BaseAdActivity notConsumed = open().setup().get();
        notConsumed.onBackPressed();
        assertTrue(notConsumed.isFinishing());

        Recorder throwing = handOut(new Recorder());
        throwing.failIn = "back";
        BaseAdActivity failed = open().setup().get();
        failed.onBackPressed();
        assertTrue(failed.isFinishing());
    }

    @Test
    public void noDelegateFinishesTheActivity() {
        AdSdkManager.getInstance().setDelegateFactory(activity -> null);
        assertTrue(open().setup().get().isFinishing());
        // A missing delegate is not logged as an error.
        assertEquals(List.of(), errors());
    }

    @Test
    public void aFailingDelegateIsReportedAndTheActivityFinishes() {
        Recorder before = handOut(new Recorder());
        before.failIn = "before";
        // Uses create only, so no start or resume runs; onAfterCreate still runs after
        // onBeforeCreate threw, and the activity finishes.
        assertTrue(open().create().get().isFinishing());
        assertEquals(List.of("beforeCreate p1", "afterCreate"), calls);

        Recorder after = handOut(new Recorder());
        after.failIn = "after";
        assertTrue(open().create().get().isFinishing());

        // A failure in onBeforeCreate is logged as error 100 and one in onAfterCreate as error
        // 101.
        assertEquals(List.of("error 100: before", "error 101: after"), errors());
    }
}
