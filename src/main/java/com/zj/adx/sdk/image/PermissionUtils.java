/*
 * Checks a single runtime permission against this app's grants.
 */
package com.zj.adx.sdk.image;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * True when this app holds the permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        // Any answer other than PERMISSION_GRANTED, such as PERMISSION_DENIED, gives false.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
