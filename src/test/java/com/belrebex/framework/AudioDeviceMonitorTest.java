/*
 * Tests MainActivity's audio device detector against Robolectric's ShadowAudioManager. Audio focus
 * requests and later focus changes are reported through nativeAudiofocusChanges. Added output and
 * input devices are reported as an initial state and then as changes, each after a few seconds of
 * real time.
 */
package com.belrebex.framework;

import static com.belrebex.library.sdl.SDLAudioDevicesTest.device;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.belrebex.hitmanbloodmoney_android.MainActivity;

import engine.EngineStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AudioDeviceMonitorTest {
    private MainActivity activity;
    private ShadowAudioManager audio;

    @Before
    public void start() {
        EngineStandIn.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
    }

    @Test
    public void focusIsRequestedAndItsChangesReported() {
        activity.getAudioDeviceDetector().requestAudioFocus();
        assertArrayEquals(new Object[] {true}, EngineStandIn.last("nativeAudiofocusChanges"));

        // Calls the listener from the last focus request directly to simulate losing focus; the
        // engine is told false.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertArrayEquals(new Object[] {false}, EngineStandIn.last("nativeAudiofocusChanges"));
    }

    @Test
    public void focusIsNotTakenFromPlayingMusic() {
        // Marks other music as playing before the request.
        audio.setIsMusicActive(true);
        activity.getAudioDeviceDetector().requestAudioFocus();
        // While music plays, no focus request is made, and the engine is told it lacks focus.
        assertNull(audio.getLastAudioFocusRequest());
        assertArrayEquals(new Object[] {false}, EngineStandIn.last("nativeAudiofocusChanges"));
    }

    @Test
    public void externalAudioIsReportedAfterTheDevicesSettle() throws Exception {
        // A Bluetooth sink, then a headset microphone: the first report is the initial state, the next a change.
        audio.addOutputDevice(device(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, 11, 2, "00:11:22:33:44:55"), true);
        ShadowLooper.idleMainLooper();
        // The device reports come only after a real-time delay, so the looper alone is not enough;
        // the 3 second sleep waits them out.
        Thread.sleep(3000);
        assertArrayEquals(new Object[] {true, true, false}, EngineStandIn.last("nativeExternalAudioInitial"));

        audio.addInputDevice(device(AudioDeviceInfo.TYPE_WIRED_HEADSET, 12, 1, ""), true);
        ShadowLooper.idleMainLooper();
        Thread.sleep(3000);
        // The third flag turns true only once the headset microphone is added.
        assertArrayEquals(new Object[] {true, true, true}, EngineStandIn.last("nativeExternalAudioChanges"));
    }
}
