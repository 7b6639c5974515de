/*
 * Launches the system package installer for an APK on disk, choosing how to pass the file
 * according to the platform level. install() sends Android 8 and later through
 * checkInstallPermissionAndInstall, Android 7 through the FileProvider content URI, and older
 * releases through a plain file URI. The activity and apkPath fields must be set before any
 * install call, and the provider path rebuilds apkFile from apkPath.
 */
package com.zj.adx.sdk.feature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.zj.adx.sdk.text.TextBuilder;

import java.io.File;

public class ApkInstaller {

    public Activity activity;

    public String apkPath;

    public File apkFile;

    public ApkInstaller(Activity activity, String apkPath, File apkFile) {
        this.activity = activity;
        this.apkPath = apkPath;
        this.apkFile = apkFile;
    }

    public static Uri getFileUri(Context context, File file) {
        // The authority is the package name plus ".fileProvider", so the manifest must declare a
        // provider with exactly that authority, or getUriForFile fails.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
    }

    public final void installFromFileUri() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(TextBuilder.create("file://").append(apkPath).toString()), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public final void installFromFileProvider() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setFlags replaces all existing flags, so it has to come before the addFlags call that
        // follows.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without this read grant the installer could not open the content URI that getFileUri
        // returns.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        apkFile = new File(apkPath);
        intent.setDataAndType(getFileUri(activity, apkFile), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    /**
     * 适用于8.0及以上版本
     */
    public final void checkInstallPermissionAndInstall() {
        // 查询结果未被使用，始终继续安装
        activity.getPackageManager().canRequestPackageInstalls();
        installFromFileProvider();
    }

    public void install() {
        // Before Android 7 the system installer takes only file URIs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkInstallPermissionAndInstall();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installFromFileProvider();
        } else {
            installFromFileUri();
        }
    }

}
