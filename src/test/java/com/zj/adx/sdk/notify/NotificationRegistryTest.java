/*
 * Tests for NotificationRegistry, which keeps NotificationItems by id, passes state and progress
 * updates to them and cancels their system notifications. AppContext.context is set to the
 * application before each test. Real notifications are posted through NotificationManager so the
 * tests can see cancels remove them.
 */
package com.zj.adx.sdk.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.zj.adx.sdk.app.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationRegistryTest {

    static class Item extends NotificationItem {
        /**
         * Each onStateChanged call is logged as "changed state show progress/total".
         */
        final List<String> calls = new ArrayList<>();

        Item(int id) {
            super(id, "title", "content");
        }

        @Override
        public void onStateChanged(boolean changed, int state, boolean show) {
            calls.add(changed + " " + state + " " + show + " " + progress + "/" + total);
        }
    }

    NotificationManager manager;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void statesAndProgressReachTheItemAndCancelRemovesTheNotification() {
        NotificationRegistry<Item> registry = new NotificationRegistry<>();
        Item item = new Item(5);
        registry.put(item);
        // A notification is posted under the item's id so the later cancel can be seen removing
        // it.
        manager.notify(5, new Notification());

        registry.updateState(5, 2);
        registry.updateState(5, 2);
        registry.updateAndRefresh(5, 40, 100);
        registry.updateState(6, 1);
        // Trace: the first state 2 reports changed true. Repeating state 2 reports changed false.
        // updateAndRefresh sets 40/100 and reports state 3 with show true. Id 6 is not registered
        // and reaches nobody.
        assertEquals(List.of("true 2 false 0/0", "false 2 false 0/0", "true 3 true 40/100"), item.calls);

        // cancel removes the item from the registry and its notification from the manager.
        registry.cancel(5);
        assertFalse(registry.contains(5));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void putReplacesTheSameIdAndCancelAllEmptiesTheRegistry() {
        NotificationRegistry<Item> registry = new NotificationRegistry<>();
        registry.put(new Item(1));
        Item second = new Item(1);
        // A second item with the same id replaces the first, so get(1) returns the later one.
        registry.put(second);
        registry.put(new Item(2));
        assertSame(second, registry.get(1));
        manager.notify(1, new Notification());
        manager.notify(2, new Notification());

        // cancelAll empties the registry and cancels the notification of every id it held.
        registry.cancelAll();
        assertFalse(registry.contains(1));
        assertFalse(registry.contains(2));
        assertEquals(0, shadowOf(manager).size());
    }
}
