/*
 * Holds process-wide state in one lazily created instance: the application context, a weak
 * reference to the current activity, and a content app id. getInstance uses double-checked locking
 * on a volatile field, so concurrent first calls get the same instance.
 */
package com.evvirio.apex_adx_plugin;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * 顶部（最外层） 单例模式：创建唯一实例
 */
public class ApexAdxApp {
    static final String DEFAULT_CONTENT_APP_ID = "";
    static  final Long DEFAULT_CONTENT_PLACEMENT_ID = 0L;

    private volatile static ApexAdxApp mInstance = null;


    //全局上下文
    private Context context = null;
    // 当前 Activity
    private WeakReference<Activity> curActivity;
    private String contentAppId;


    /**
     * 构造方法私有化，外部不能通过这个类来 new 对象
     */
    private ApexAdxApp() {

    }

    public static  ApexAdxApp getInstance() {
        if (mInstance == null) {
            synchronized (ApexAdxApp.class) {
                if (mInstance == null) {
                    mInstance = new ApexAdxApp();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the stored id only when it is non-null and non-empty; otherwise it returns
     * DEFAULT_CONTENT_APP_ID.
     */
    public String getContentAppId() {
        if (contentAppId != null && !"".equals(contentAppId)) {
            return contentAppId;
        }
        return DEFAULT_CONTENT_APP_ID;
    }

    public WeakReference<Activity> getCurActivity() {
        return curActivity;
    }

    public Context getContext() {
        return context;
    }

    public void setContentAppId(String contentAppId) {
        this.contentAppId = contentAppId;
    }

    /**
     * The caller builds the WeakReference, so this holder never keeps the activity alive by
     * itself.
     */
    public void setCurActivity(WeakReference<Activity> curActivity) {
        this.curActivity = curActivity;
    }

    public void setContext(Context ctx) {
        context = ctx;
    }

}
