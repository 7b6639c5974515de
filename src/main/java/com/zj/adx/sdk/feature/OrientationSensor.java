/*
 * A singleton enum that listens to the accelerometer and magnetic field sensors and reports the
 * device roll, in whole degrees, to a single OrientationListener. init must run first: it stores
 * the context and sample rate, and on its first call it registers the inner SensorEventHandler for
 * both sensors and allocates the matrix and angle buffers. Each accelerometer event then runs
 * onRotationChanged with the latest gravity and magnetic readings, which drops unchanged angles
 * and, with sampleRate 1, small changes before it notifies the listener. The same context also
 * serves the foreground and main-process checks.
 */
package com.zj.adx.sdk.feature;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.Toast;

import com.zj.adx.sdk.permission.PermissionCallback;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * @Description : 监听加速度与磁场传感器，回调设备倾斜角度
 */
public enum OrientationSensor implements PermissionCallback {
    INSTANCE;

    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public float[] gravityValues;// 加速度传感器
    public float[] geomagneticValues;// 地磁场传感器

    public float[] rotationMatrix;// 旋转矩阵
    public float[] orientationAngles;// 方向角

    public static int angleThreshold = 5;

    /**
     * Starts at 0, so a first roll reading of 0 is treated as unchanged and is not reported.
     */
    public int lastAngle;// 最后一次记录的角度
    public SensorManager sensorManager;
    public Sensor orientationSensor;
    public Sensor magneticSensor;
    public OrientationListener orientationListener;
    public Vibrator vibrator;
    public Context context;

    public SensorEventHandler sensorEventHandler;
    /**
     * Only the value 1 changes behavior: it turns on the 3° dead band in onRotationChanged.
     */
    public int sampleRate;

    private OrientationSensor() {
    }

    /**
     * @param context 上下文
     * @Description 初始化整个 OrientationSensor，传感器及监听器只会初始化一次
     */
    public void init(Context context, int sampleRate) {
        // context and sampleRate are replaced on every call, but the sensors are registered only
        // once, through the SensorManager taken from the first context.
        this.context = context;
        this.sampleRate = sampleRate;
        // 需要拿到系统服务的实例，才能设置监听器。
        // 只初始化一次，防止不必要的初始化
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);// 获取感应器服务
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);// 获取震动服务
            magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);// 获取磁场感应器实例 . 但是不代表一定会打开
            sensorEventHandler = new SensorEventHandler();// 实例化
            // Both sensors are registered at SENSOR_DELAY_GAME whatever sampleRate is.
            sensorManager.registerListener(sensorEventHandler, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(sensorEventHandler, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);

            gravityValues = new float[3];
            rotationMatrix = new float[9];
            geomagneticValues = new float[3];
            orientationAngles = new float[3];
        }
    }

    @Override
    public void onReady() {

    }

    @Override
    public void showPermissionError() {
        // Uses the context stored by init, so init must have run first.
        Toast.makeText(context, "权限申请失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * @Description 方向发生变更的回调函数
     */
    public void onRotationChanged() {
        // The inclination argument is null because only the rotation matrix is needed.
        // getOrientation then fills azimuth, pitch and roll in radians at indices 0, 1 and 2.
        SensorManager.getRotationMatrix(rotationMatrix, null, gravityValues, geomagneticValues);
        SensorManager.getOrientation(rotationMatrix, orientationAngles);
        float pitchRadians = orientationAngles[1];    // 俯仰角（弧度制）
        float rollRadians = orientationAngles[2];     // 横滚角（弧度制）
        double pitchDegrees = Math.toDegrees(pitchRadians);
        // The cast truncates toward zero, so 12.9° becomes 12 and -0.5° becomes 0.
        int rollDegrees = (int) Math.toDegrees(rollRadians);
        if (rollDegrees == lastAngle) {// 新角度和旧角度相等时，舍去不处理
            ;
        } else {// 角度有变化时，设置新角度为上次记录角度
            // With sampleRate 1, changes under 3° are dropped without updating lastAngle, so
            // slow drift builds up until it reaches 3°. From a last value of 10, a new 12 is
            // ignored and 13 is accepted.
            if (sampleRate == 1 && (Math.abs(lastAngle - rollDegrees) < 3)) {
                return;
            }
            lastAngle = rollDegrees;
            if (orientationListener != null) {
                // lastAngle has already been updated at this point, so a roll that fails this
                // pitch and roll range check is still remembered. It is not reported later unless
                // the roll changes again.
                if (-90.0 <= pitchDegrees & pitchDegrees <= 0.0 & Math.abs(rollDegrees) < 90) {
                    orientationListener.onAngleChanged(rollDegrees);
                }

            }
        }
    }

    public final boolean isAppInForeground() {
        // 判断是否在前台
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName(); //获取手机中正在工作的进程
        List<ActivityManager.RunningAppProcessInfo> appProcessesList = am.getRunningAppProcesses();
        if (appProcessesList == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessesList) { // 如果该进程是当前应用的进程
            if (appProcess.processName.equals(packageName)) { // 如果该进程是前台运行的进程
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true; // 该进程就是该应用，且在前台运行
                }
            }
        }
        return false;
    }

    public final boolean isMainProcess() {
        String thisPackageName = context.getPackageName();
        // The process counts as the main one when its /proc name equals the package name.
        String thisProcessName = OrientationSensor.readProcessName(android.os.Process.myPid());
        if (thisProcessName.equals(thisPackageName)) {
            return true;
        }
        return false;
    }

    public void setOrientationListener(OrientationListener listener) {
        this.orientationListener = listener;
    }

    public interface OrientationListener {
        void onAngleChanged(int angle);
    }

    public void stop() {
    }

    public final void release() {
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline. trim also strips the trailing NUL characters
     * that the file holds, because NUL sorts below space. Any error gives null.
     */
    public static String readProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
            }
        }
        return null;
    }

    /**
     * An inner class, so it writes the enum's gravityValues and geomagneticValues directly.
     */
    public class SensorEventHandler implements SensorEventListener {
        public static final int MAX_SAMPLE_INTERVAL = 100;
        public int sampleIntervalMs = 1000;
        public float filterX = 0;
        public float filterY = 0;
        public float filterZ = 0;

        public long lastSampleTime;
        public long lastUpdateTime;

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            lastUpdateTime = System.currentTimeMillis();
            // Only accelerometer events trigger a recompute. Magnetic events just refresh the
            // readings that the next accelerometer event uses.
            switch (sensorEvent.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    gravityValues = sensorEvent.values; //加速度
                    onRotationChanged();
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    geomagneticValues = sensorEvent.values;// 磁场
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }
}
