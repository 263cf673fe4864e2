/*
 * Tests FeralVibrationInterface against Robolectric's ShadowVibrator for vibrator 0. Before each
 * test the period is set to 100 ms and amplitude control is forced off, so a strength plays as an
 * on/off pattern. Each test sleeps before it reads the shadow, because vibration does not run on
 * the test thread. The tests cover one-shots and stopping them, duty-cycle patterns, merging calls
 * within one period, patterns split into chunks of one period, and a one-shot amplitude added to a
 * waveform. The last test builds a controller and tasks directly and runs them on the test thread.
 */
package com.belrebex.nativeframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.belrebex.framework.OneShotVibrationTask;
import com.belrebex.framework.VibrationManager;
import com.belrebex.framework.VibratorController;
import com.belrebex.framework.WaveformVibrationTask;
import com.belrebex.hitmanbloodmoney_android.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VibrationTest {
    private Vibrator vibrator;

    @Before
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // These settings are static, so they are set again before each test rather than carried
        // over from the one before.
        FeralVibrationInterface.staticSetVibrationPeriod(100);
        FeralVibrationInterface.staticSetForceNoAmplitude(true);
    }

    @Test
    public void vibrateAndStopTheBuiltInVibrator() throws Exception {
        assertTrue(FeralVibrationInterface.staticIsSupported(0));
        assertFalse(FeralVibrationInterface.staticIsAmplitudeSupported(0));

        FeralVibrationInterface.staticVibrate(255, 0);
        Thread.sleep(500);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Full strength with no amplitude control fills the whole 100 ms period: 0 ms off, then
        // 100 ms on.
        assertArrayEquals(new long[] {0, 100}, shadowOf(vibrator).getPattern());

        FeralVibrationInterface.staticStopVibrate(0);
        Thread.sleep(500);
        assertTrue(shadowOf(vibrator).isCancelled());

        FeralVibrationInterface.staticVibrate(255, 0);
        Thread.sleep(500);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Stopping all vibration also stops vibrator 0, just as stopping it by index does.
        FeralVibrationInterface.staticStopAllVibration();
        Thread.sleep(500);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void withoutAmplitudeControlAStrengthIsAPulseOfThatDutyCycle() throws Exception {
        FeralVibrationInterface.staticVibrate(102, 0);
        Thread.sleep(500);
        long[] pattern = shadowOf(vibrator).getPattern();
        // 102 / 255 = 0.4, so 40 ms of the 100 ms period are on, and the whole pattern still sums
        // to one period.
        assertEquals(40, pattern[2]);
        assertEquals(100, Arrays.stream(pattern).sum());
        FeralVibrationInterface.staticStopAllVibration();
    }

    @Test
    public void repeatedCallsWithinAPeriodKeepTheStrongest() throws Exception {
        // A 10 second period keeps the later calls inside the first one's period, so they update
        // the pending task instead of starting new ones.
        FeralVibrationInterface.staticSetVibrationPeriod(10000);
        FeralVibrationInterface.staticVibrate(100, 0);
        Thread.sleep(500);
        FeralVibrationInterface.staticVibrate(200, 0);
        FeralVibrationInterface.staticVibrate(150, 0);
        OneShotVibrationTask task = VibrationManager.instance.getVibratorFor(0).pendingTask;
        // Of 200 and 150, which come after the playing 100, the pending amplitude keeps the larger
        // one, 200.
        assertEquals(200, task.pendingAmplitude);
        FeralVibrationInterface.staticStopAllVibration();
    }

    @Test
    public void aPatternPlaysInChunksOfOnePeriod() throws Exception {
        // No one-shot is running, so the whole pattern starts at once: 2000 entries now, the last 1000 a period later.
        FeralVibrationInterface.staticSetVibrationPeriod(2000);
        int[] amplitudes = new int[3000];
        long[] timings = new long[3000];
        Arrays.fill(amplitudes, 255);
        Arrays.fill(timings, 1);
        FeralVibrationInterface.staticVibratePattern(amplitudes, timings, 0);
        Thread.sleep(1000);
        // At 1 s the first chunk, 2000 entries of 1 ms, is playing.
        assertEquals(2000, shadowOf(vibrator).getPattern().length);
        Thread.sleep(1500);
        // At 2.5 s the next period has begun and plays the remaining 1000 entries.
        assertEquals(1000, shadowOf(vibrator).getPattern().length);
    }

    @Test
    public void aPatternIsSplitByItsTimingsNotByItsEntries() throws Exception {
        // 10 ms entries while a one-shot has about 800 ms of its 1000 ms period left: about 80 entries play now,
        // the other 120 from the next period on, 1000 ms (100 entries) a period.
        FeralVibrationInterface.staticSetVibrationPeriod(1000);
        FeralVibrationInterface.staticVibrate(255, 0);
        Thread.sleep(200);
        int[] amplitudes = new int[200];
        long[] timings = new long[200];
        Arrays.fill(amplitudes, 255);
        Arrays.fill(timings, 10);
        FeralVibrationInterface.staticVibratePattern(amplitudes, timings, 0);
        Thread.sleep(300);
        int first = shadowOf(vibrator).getPattern().length;
        // The first chunk holds fewer than one full period's 100 entries, because it only fills
        // what the one-shot left of its period.
        assertTrue(first > 0 && first < 100);
        Thread.sleep(700);
        // At about 1.2 s the next period plays a full 1000 ms, that is 100 entries of 10 ms.
        assertEquals(100, shadowOf(vibrator).getPattern().length);
        FeralVibrationInterface.staticStopAllVibration();
    }

    @Test
    public void theOneShotAmplitudeIsAddedToThePlayedChunk() {
        // Amplitude control is turned on both in the interface and in the shadow, so waveforms
        // keep their amplitudes instead of becoming pulses.
        FeralVibrationInterface.staticSetForceNoAmplitude(false);
        shadowOf(vibrator).setHasAmplitudeControl(true);
        VibratorController controller = new VibratorController(0, vibrator);
        OneShotVibrationTask oneShot = new OneShotVibrationTask(controller, null);
        oneShot.lastAmplitude = 50;
        // A one-shot with a last amplitude of 50 is made the controller's pending task, which is
        // the amplitude the waveform adds to each entry.
        controller.pendingTask = oneShot;
        int[] amplitudes = new int[150];
        Arrays.fill(amplitudes, 10);
        amplitudes[0] = 220;
        long[] timings = new long[150];
        Arrays.fill(timings, 1);
        WaveformVibrationTask task = new WaveformVibrationTask(controller, null, amplitudes, timings);

        // With the 100 ms period set in start, the first run plays 100 of the 150 entries of 1 ms,
        // and the second run plays the remaining 50.
        task.run();
        assertEquals(100, segments().size());
        assertEquals(1f, amplitude(0), 0.001f); // 220 + 50, capped at 255
        // 10 + 50 = 60 is under the cap, so the segment amplitude is 60 / 255.
        assertEquals(60 / 255f, amplitude(1), 0.001f);
        task.run();
        assertEquals(50, segments().size());
        assertEquals(60 / 255f, amplitude(49), 0.001f);
    }

    private static List<?> segments() {
        // The segments recorded by the shadow's last vibration, kept in a static field on
        // ShadowVibrator.
        return ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments");
    }

    private static float amplitude(int index) {
        // The segment amplitude is a float on a 0 to 1 scale, so 255 reads as 1.
        return ReflectionHelpers.callInstanceMethod(segments().get(index), "getAmplitude");
    }
}
