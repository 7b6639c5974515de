/*
 * Tests for ResourceUtils, which looks up resource ids by type and name.
 */
package com.zj.adx.sdk.feature;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

    @Test
    public void findsTheAppsStringByName() {
        Context context = RuntimeEnvironment.getApplication();
        // Looks up the id of the app_name string by name and reads that string back through the
        // context.
        assertEquals("girigiri", context.getString(ResourceUtils.getStringId(context, "app_name")));
    }

    @Test
    public void missingResourcesGiveZeroAndBadArgumentsMinusOne() {
        Context context = RuntimeEnvironment.getApplication();
        // A name that is not found gives 0, including a styleable view/attribute pair. A null
        // context or an empty name gives -1 instead.
        assertEquals(0, ResourceUtils.getLayoutId(context, "no_such_layout"));
        assertEquals(0, ResourceUtils.getStyleableId(context, "MyView", "color"));
        assertEquals(-1, ResourceUtils.getDrawableId(null, "icon"));
        assertEquals(-1, ResourceUtils.getColorId(context, ""));
    }
}
