/*
 * Tests for VideoAdViewPool, which tracks registered video views under string keys and lets only
 * one of them play at a time. Registering prepares a view without autoplay. resumeEntry starts the
 * chosen entry and pauses whichever other entry is playing, and entries whose views are gone are
 * dropped. releaseDetached releases and removes views that are not attached to a window.
 */
package com.zj.adx.sdk.feature;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoAdViewPoolTest {

    /** A video view as the pool reaches it, by reflection. */
    public static class VideoView extends View {
        /**
         * Each call is logged so the tests can check which calls the pool made and in what order.
         */
        public final List<String> calls = new ArrayList<>();

        public VideoView(Context context) {
            super(context);
        }

        public void prepareVideo(String url, boolean autoStart) {
            calls.add("prepare " + url + " " + autoStart);
        }

        public void pauseVideo() {
            calls.add("pause");
        }

        public void resumeVideo() {
            calls.add("resume");
        }

        public void releaseVideo() {
            calls.add("release");
        }
    }

    @Test
    public void resumingOneViewPausesTheOtherPlayingOne() {
        Context context = RuntimeEnvironment.getApplication();
        VideoAdViewPool pool = new VideoAdViewPool();
        VideoView first = new VideoView(context);
        VideoView second = new VideoView(context);
        // registerView returns the key of the new entry in entries. The test expects it to call
        // prepareVideo(url, false) at once.
        String firstKey = pool.registerView(first, "http://a/1.mp4");
        String secondKey = pool.registerView(second, "http://a/2.mp4");

        pool.resumeEntry(firstKey);
        // An entry that is not resumeOnly is resumed by preparing again with autoStart true, and
        // it becomes the playing key.
        assertEquals(List.of("prepare http://a/1.mp4 false", "prepare http://a/1.mp4 true"), first.calls);
        assertEquals(firstKey, pool.getPlayingKey());

        // With resumeOnly set, a resume calls resumeVideo instead of preparing again.
        pool.entries.get(firstKey).resumeOnly = true;
        pool.entries.get(secondKey).resumeOnly = true;
        pool.resumeEntry(firstKey);
        assertEquals(firstKey, pool.getPlayingKey());
        // Resuming the second entry pauses the first, and the playing key moves to the second.
        pool.resumeEntry(secondKey);
        assertEquals(secondKey, pool.getPlayingKey());
        assertEquals("pause", first.calls.get(first.calls.size() - 1));
        assertEquals(List.of("prepare http://a/2.mp4 false", "resume"), second.calls);
    }

    @Test
    public void aViewStartedByPrepareIsPlayingAndPausedByTheNext() {
        Context context = RuntimeEnvironment.getApplication();
        VideoAdViewPool pool = new VideoAdViewPool();
        VideoView first = new VideoView(context);
        String firstKey = pool.registerView(first, "u1");
        String secondKey = pool.registerView(new VideoView(context), "u2");

        pool.resumeEntry(firstKey);
        pool.resumeEntry(secondKey);
        // A view started through prepare with autoStart true still counts as playing, so resuming
        // the next entry pauses it.
        assertEquals(List.of("prepare u1 false", "prepare u1 true", "pause"), first.calls);
        assertEquals(secondKey, pool.getPlayingKey());
    }

    @Test
    public void playingEntriesWhoseViewsWereCollectedAreDroppedOnAResume() {
        Context context = RuntimeEnvironment.getApplication();
        VideoAdViewPool pool = new VideoAdViewPool();
        String key = pool.registerView(new VideoView(context), "u0");
        for (String url : List.of("u1", "u2")) {
            VideoAdViewPool.Entry gone = pool.entries.get(pool.registerView(new VideoView(context), url));
            gone.playing = true;
            // The view reference is cleared as if the view had been collected, while the entry is
            // still marked playing.
            gone.viewRef.clear();
        }

        pool.resumeEntry(key);
        // Both entries with cleared views are removed during the resume; only the live one stays.
        assertEquals(List.of(key), new ArrayList<>(pool.entries.keySet()));
    }

    @Test
    public void detachedViewsAreReleasedAndDropped() {
        // The view added to the Activity's content is attached to a window; the other view never
        // is.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        VideoAdViewPool pool = new VideoAdViewPool();
        VideoView attached = new VideoView(activity);
        root.addView(attached);
        VideoView detached = new VideoView(activity);
        String attachedKey = pool.registerView(attached, "u1");
        pool.registerView(detached, "u2");

        pool.releaseDetached();
        // The detached view gets only its registration prepare and then a release, and its entry
        // is removed.
        assertEquals(List.of("prepare u2 false", "release"), detached.calls);
        assertEquals(List.of(attachedKey), new ArrayList<>(pool.entries.keySet()));
    }
}
