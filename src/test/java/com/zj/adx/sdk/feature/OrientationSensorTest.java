/*
 * Tests for the OrientationSensor enum. It listens to accelerometer and magnetic-field events and
 * reports whole-degree roll angles to a listener. Because the enum holds state for the whole
 * process, each test resets sensorManager and lastAngle, then init is called with a mode value.
 * tilt builds the gravity vector for a given roll and pitch.
 */
package com.zj.adx.sdk.feature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrientationSensorTest {

    final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    final Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    /**
     * Every angle the listener receives, in order.
     */
    final List<Integer> angles = new ArrayList<>();
    ShadowSensorManager sensors;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetic);
        // The enum keeps its sensor state for the process; each test starts it afresh.
        OrientationSensor.INSTANCE.sensorManager = null;
        OrientationSensor.INSTANCE.lastAngle = 0;
        OrientationSensor.INSTANCE.setOrientationListener(angles::add);
    }

    /** Sends a magnetic reading, then gravity for a device rolled by rollDegrees and pitched by pitchDegrees. */
    void tilt(double rollDegrees, double pitchDegrees) {
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(magnetic, new float[] {0f, 30f, -20f}).build());
        double roll = Math.toRadians(rollDegrees);
        double pitch = Math.toRadians(pitchDegrees);
        float g = 9.81f;
        // The gravity vector for roll r and pitch p is (-sin r·cos p, -sin p, cos r·cos p) times
        // g. With p = 0 it is a plain roll about the y axis.
        float[] gravity = {
                (float) (-Math.sin(roll) * Math.cos(pitch) * g),
                (float) (-Math.sin(pitch) * g),
                (float) (Math.cos(roll) * Math.cos(pitch) * g)};
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build());
    }

    @Test
    public void sensorEventsBecomeRollAngles() {
        // Angles arrive as whole degrees: 30.5 gives 30 and -45.5 gives -45. The repeated -45.5
        // tilt reports nothing new.
        OrientationSensor.INSTANCE.init(RuntimeEnvironment.getApplication(), 0);
        tilt(30.5, -10);
        tilt(-45.5, -10);
        tilt(-45.5, -10);
        assertEquals(List.of(30, -45), angles);
    }

    @Test
    public void smallChangesBuildUpAndOutOfRangePitchIsNotReported() {
        // With mode 1, 12.5 is too close to the reported 10 and is dropped. 13.5 differs by 3 from
        // that last report and is sent. The assertion expects neither the pitch-30 reading nor the
        // 22.5 reading after it to be reported.
        OrientationSensor.INSTANCE.init(RuntimeEnvironment.getApplication(), 1);
        tilt(10.5, -10);
        tilt(12.5, -10);
        tilt(13.5, -10);
        tilt(20.5, 30);
        tilt(22.5, -10);
        assertEquals(List.of(10, 13), angles);
    }
}
