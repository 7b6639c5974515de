/*
 * Runs BaseAdActivity under Robolectric three times: with a printing delegate through a full life
 * cycle, with the plain delegate from a null factory, and with a factory that returns no delegate.
 * The output shows the order in which the activity calls its delegate and what each setup leaves
 * on screen. The factory on AdSdkManager is shared global state, so it is reset at the end.
 */
package cn.jy.ad.sdk.jyact;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.jy.ad.sdk.AdSdkManager;

/**
 * Plays the ad SDK: opens BaseAdActivity through an Intent, with a delegate that prints each call
 * it receives, then walks the screen through back, pause and close.
 */
@RunWith(RobolectricTestRunner.class)
public class AdActivityExample {

    /**
     * Each callback prints one indented line under the SDK line that caused it.
     */
    static class PrintingDelegate extends JYTD {
        @Override
        public void onBeforeCreate(Bundle savedInstanceState, Intent intent) {
            System.out.println("  delegate: onBeforeCreate, intent extra adId=" + intent.getStringExtra("adId"));
        }

        @Override
        public void onAfterCreate(Bundle savedInstanceState, Intent intent) {
            // mActivity is already set when onAfterCreate runs, so the activity's class name can
            // be read here.
            System.out.println("  delegate: onAfterCreate, activity=" + mActivity.getClass().getSimpleName());
        }

        @Override public void onStart() { System.out.println("  delegate: onStart"); }
        @Override public void onResume() { System.out.println("  delegate: onResume"); }
        @Override public void onConfigurationChanged(Configuration c) { System.out.println("  delegate: onConfigurationChanged"); }
        @Override public void onSaveInstanceState(Bundle b) { System.out.println("  delegate: onSaveInstanceState"); }
        @Override public void onPause() { System.out.println("  delegate: onPause"); }
        @Override public void onStop() { System.out.println("  delegate: onStop"); }
        @Override public void onDestroy() { System.out.println("  delegate: onDestroy"); }

        /**
         * Returning true consumes back, so BaseAdActivity does not finish and the next print shows
         * it still open.
         */
        @Override
        public boolean onBackPressed() {
            System.out.println("  delegate: onBackPressed -> consumed");
            return true;
        }
    }

    @Test
    public void openTheAdActivity() {
        AdSdkManager.getInstance().setDelegateFactory(activity -> new PrintingDelegate());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseAdActivity.class)
                .putExtra("adId", "ad-42");
        System.out.println("SDK: startActivity(" + intent.getComponent().getClassName() + ")");
        // setup runs create, start and resume, so onBeforeCreate, onAfterCreate, onStart and
        // onResume print here.
        ActivityController<BaseAdActivity> controller = Robolectric.buildActivity(BaseAdActivity.class, intent).setup();
        System.out.println("SDK: user presses back");
        controller.get().onBackPressed();
        System.out.println("SDK: still open: " + !controller.get().isFinishing());
        System.out.println("SDK: screen closes");
        // Drives the rest of the life cycle in order: pause, save state, stop and destroy.
        controller.pause().saveInstanceState(new Bundle()).stop().destroy();

        // A null factory makes the activity use its plain delegate; the print shows the first view
        // under android.R.id.content.
        AdSdkManager.getInstance().setDelegateFactory(null);
        BaseAdActivity plain = Robolectric.buildActivity(BaseAdActivity.class, intent).setup().get();
        System.out.println("SDK: plain delegate shows " + ((ViewGroup) plain.findViewById(android.R.id.content)).getChildAt(0));
        // A factory that returns null leaves no delegate, and the activity finishes during setup.
        AdSdkManager.getInstance().setDelegateFactory(activity -> null);
        System.out.println("SDK: no delegate -> finishing: "
                + Robolectric.buildActivity(BaseAdActivity.class, intent).setup().get().isFinishing());
        // Restores the null factory so later tests start from the plain delegate.
        AdSdkManager.getInstance().setDelegateFactory(null);
    }
}
