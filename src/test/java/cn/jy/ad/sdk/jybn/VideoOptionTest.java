/*
 * Checks VideoOption's getters against its Builder. Every setter's value must come back unchanged,
 * and the no-argument constructor and an empty builder must give the same defaults. An object
 * already built must not follow later builder changes.
 */
package cn.jy.ad.sdk.jybn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

@SuppressWarnings("deprecation")
public class VideoOptionTest {

    @Test
    public void builderCarriesEverySetting() {
        // Each value differs from its default, so a setter that is ignored fails an assertion.
        VideoOption option = new VideoOption.Builder()
            .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.NEVER)
            .setAutoPlayMuted(false)
            .setDetailPageMuted(false)
            .setNeedCoverImage(false)
            .setNeedProgressBar(false)
            .setEnableDetailPage(false)
            .setEnableUserControl(true)
            .build();
        assertEquals(VideoOption.AutoPlayPolicy.NEVER, option.getAutoPlayPolicy());
        assertFalse(option.isAutoPlayMuted());
        assertFalse(option.isDetailPageMuted());
        assertFalse(option.isNeedCoverImage());
        assertFalse(option.isNeedProgressBar());
        assertFalse(option.isEnableDetailPage());
        assertTrue(option.isEnableUserControl());
    }

    @Test
    public void bothPathsGiveTheSameDefaultsAndLaterBuilderChangesStayOut() {
        VideoOption plain = new VideoOption();
        VideoOption.Builder builder = new VideoOption.Builder();
        // Built before the changes on the next line, which must not reach it.
        VideoOption built = builder.build();
        builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS).setEnableUserControl(true);

        for (VideoOption option : new VideoOption[] {plain, built}) {
            // Defaults: WIFI auto-play, both mute flags on, cover image, progress bar and detail
            // page on, user control off.
            assertEquals(VideoOption.AutoPlayPolicy.WIFI, option.getAutoPlayPolicy());
            assertTrue(option.isAutoPlayMuted());
            assertTrue(option.isDetailPageMuted());
            assertTrue(option.isNeedCoverImage());
            assertTrue(option.isNeedProgressBar());
            assertTrue(option.isEnableDetailPage());
            assertFalse(option.isEnableUserControl());
        }
    }
}
