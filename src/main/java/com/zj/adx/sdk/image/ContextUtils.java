/*
 * Resolves the Application for a context or view: an Application is returned as itself, any other
 * context goes through its application context, and a null context gives null.
 */
package com.zj.adx.sdk.image;

import android.app.Application;
import android.content.Context;
import android.view.View;

public class ContextUtils {

    public ContextUtils() {
        throw new RuntimeException("No support");
    }

    public static Application getApplication(Context context) {
        if (context instanceof Application) {

            return (Application) context;
        }
        if (context != null) {

            // Assumes getApplicationContext returns an Application; the cast fails otherwise.
            return (Application) context.getApplicationContext();
        }
        return null;
    }

    public static Application getApplicationFromView(View view) {
        Context context = view.getContext();

        return getApplication(context);
    }

}
