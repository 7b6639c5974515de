package com.zj.adx.sdk.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
        String firstKey = pool.registerView(first, "http://a/1.mp4");
        String secondKey = pool.registerView(second, "http://a/2.mp4");

        pool.resumeEntry(firstKey);
        assertEquals(List.of("prepare http://a/1.mp4 false", "prepare http://a/1.mp4 true"), first.calls);
        assertNull(pool.getPlayingKey());

        pool.entries.get(firstKey).resumeOnly = true;
        pool.entries.get(secondKey).resumeOnly = true;
        pool.resumeEntry(firstKey);
        assertEquals(firstKey, pool.getPlayingKey());
        pool.resumeEntry(secondKey);
        assertEquals(secondKey, pool.getPlayingKey());
        assertEquals("pause", first.calls.get(first.calls.size() - 1));
        assertEquals(List.of("prepare http://a/2.mp4 false", "resume"), second.calls);
    }

    @Test
    public void detachedViewsAreReleasedAndDropped() {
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
        assertEquals(List.of("prepare u2 false", "release"), detached.calls);
        assertEquals(List.of(attachedKey), new ArrayList<>(pool.entries.keySet()));
    }
}
