/*
 * Checks the shake detector by feeding readings through Robolectric's sensor shadow. A reading
 * whose filtered strength passes the threshold counts as strong, and three strong readings inside
 * one 200 ms window report a shake to the listener. Each further strong reading in the same window
 * reports another shake. Moving the clock 250 ms ends the window, so counting starts afresh. A
 * fake accelerometer is added before init so the manager finds a sensor to listen to.
 */
package com.velralio.velralio.EventListener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Instrumented so that the manager reads the clock that the test moves. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.velralio.velralio.EventListener")
public class ShakeEventManagerTest {

    /**
     * Set by the test before read is called, since read sends through both.
     */
    private SensorManager sensors;
    private Sensor accelerometer;

    /**
     * Sends one reading with y fixed at zero, so only x and z carry the force.
     */
    private void read(float x, float z) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, z}).build());
    }

    @Test
    public void threeStrongReadingsWithin200msMakeAShake() {
        Context context = RuntimeEnvironment.getApplication();
        sensors = context.getSystemService(SensorManager.class);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // An array so the lambda can increment the count.
        int[] shakes = {0};
        ShakeEventManager manager = new ShakeEventManager();
        manager.setListener(() -> shakes[0]++);
        manager.init(context);

        read(0, 9.81f); // at rest: 7.85 past the filter, under the 8.25 threshold
        read(12, 0);
        read(-12, 0);
        // Only two strong readings so far, because the at-rest reading does not count.
        assertEquals(0, shakes[0]);
        read(12, 0);
        assertEquals(1, shakes[0]);
        read(-12, 0);
        assertEquals("a further strong reading in the same window", 2, shakes[0]);

        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        read(12, 0); // too late: starts a new window as its first reading
        read(-12, 0);
        // Only two strong readings in the new window.
        assertEquals(2, shakes[0]);
        read(12, 0);
        assertEquals(3, shakes[0]);
    }
}
