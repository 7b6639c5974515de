/*
 * Hosts an ad screen whose real behaviour lives in a delegate obtained from AdSdkManager during
 * onCreate, and forwards each lifecycle, window, configuration and back-press callback to it. Each
 * forwarded call is wrapped so that any Throwable from the delegate is swallowed and the
 * activity's own lifecycle keeps running. Until onCreate has run, or if no delegate was returned,
 * every forwarding step is skipped. Failures during creation are reported with codes 100 and 101
 * and end the activity.
 */
package cn.jy.ad.sdk.jyact;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.jy.ad.sdk.AdSdkManager;

public class BaseAdActivity extends Activity {

    /**
     * Receives every forwarded callback. It is null until onCreate asks AdSdkManager for one, and
     * stays null if that call returns null.
     */
    private JYTD mJYTD = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The framework handles the result first, and only then is it passed to the delegate.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (mJYTD != null) {
                mJYTD.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (mJYTD != null) {
                mJYTD.onAttachedToWindow();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onBackPressed() {
        // The framework's default back handling runs unless the delegate returns true. If the
        // delegate throws, doBack stays true, so the default back still happens.
        boolean doBack = true;
        try {
            if (mJYTD != null && mJYTD.onBackPressed()) {
                doBack = false;
            }
        } catch (Throwable throwable) {
        }

        if (doBack) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (mJYTD != null) {
                mJYTD.onConfigurationChanged(newConfig);
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Delegate setup is split around super.onCreate. onBeforeCreate runs before the framework
     * creates the activity and onAfterCreate runs after it, and both receive the same intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean hasCatch = false;
        Intent intent = null;
        try {
            intent = this.getIntent();
            // A new delegate is requested only when none is held.
            if (mJYTD == null) {
                mJYTD = AdSdkManager.getInstance().createDelegate(this);
            }
            if (mJYTD != null) {
                mJYTD.setActivity(this);
                mJYTD.onBeforeCreate(savedInstanceState, intent);
            }
        } catch (Throwable throwable) {
            hasCatch = true;
            // Code 100 marks a failure before super.onCreate and code 101 a failure after it, so a
            // report shows which phase broke.
            AdSdkManager.getInstance().reportError(100, throwable);
        }

        // Android requires super.onCreate even when setup failed, so it is called unconditionally
        // and before any finish.
        super.onCreate(savedInstanceState);

        try {
            if (mJYTD != null) {
                // This still runs after an onBeforeCreate failure if a delegate was created.
                mJYTD.onAfterCreate(savedInstanceState, intent);
            }
        } catch (Throwable throwable) {
            hasCatch = true;
            AdSdkManager.getInstance().reportError(101, throwable);
        }

        // Without a delegate, or after a failure, the activity has nothing to show
        if(hasCatch || mJYTD == null){
            finish();
        }

    }

    @Override
    public void onDestroy() {
        // Teardown callbacks call the framework first and then the delegate, the reverse of
        // onCreate's before-and-after split.
        super.onDestroy();
        try {
            if (mJYTD != null) {
                mJYTD.onDestroy();
            }
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (mJYTD != null) {
                mJYTD.onDetachedFromWindow();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mJYTD != null) {
                mJYTD.onPause();
            }
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        try {
            if (mJYTD != null) {
                mJYTD.onRestart();
            }
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            if (mJYTD != null) {
                mJYTD.onRestoreInstanceState(savedInstanceState);
            }
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mJYTD != null) {
                mJYTD.onResume();
            }
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (mJYTD != null) {
                mJYTD.onSaveInstanceState(outState);
            }
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (mJYTD != null) {
                mJYTD.onStart();
            }
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (mJYTD != null) {
                mJYTD.onStop();
            }
        } catch (Throwable throwable) {
        }
    }

}
