/*
 * Checks that MainActivity reports output audio devices to the engine as they come and go, and
 * that activity setup calls nativeSetupJNI once. device builds an AudioDeviceInfo with
 * Robolectric's builder, which sets only the type. It then sets the role, the id handle and the
 * address on the device's port by reflection. The test adds headphones to the shadow AudioManager,
 * then removes them, and after each step idles the looper and checks the arguments last recorded
 * for addAudioDevice and removeAudioDevice.
 */
package com.belrebex.library.sdl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.belrebex.hitmanbloodmoney_android.MainActivity;

import engine.EngineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SDLAudioDevicesTest {

    /** A device with the given type, id, role (1 source, 2 sink) and address, which the builder leaves unset. */
    public static AudioDeviceInfo device(int type, int id, int role, String address) throws Exception {
        AudioDeviceInfo info = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        // The builder leaves the port's fields unset, so they are written directly on the mPort
        // object.
        Object port = ReflectionHelpers.getField(info, "mPort");
        ReflectionHelpers.setField(port, "mRole", role);
        // The id is wrapped in an android.media.AudioHandle built by reflection, so the id given
        // here is the one the engine receives at 431.
        ReflectionHelpers.setField(port, "mHandle", ReflectionHelpers.callConstructor(Class.forName("android.media.AudioHandle"), ClassParameter.from(int.class, id)));
        ReflectionHelpers.setField(port, "mAddress", address);
        return info;
    }

    @Test
    public void addedAndRemovedDevicesReachTheEngine() throws Exception {
        // The reset comes before the activity is built, so the calls made during setup are
        // counted.
        EngineStandIn.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, EngineStandIn.count("FeralSDLAudioManager.nativeSetupJNI"));

        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo headphones = device(AudioDeviceInfo.TYPE_WIRED_HEADPHONES, 5, 2, "");
        // Passing true makes the shadow notify registered device callbacks, and the idle lets
        // their work run.
        shadowOf(audioManager).addOutputDevice(headphones, true);
        ShadowLooper.idleMainLooper();
        // The engine receives true and the id 5 given at 428.
        assertArrayEquals(new Object[] {true, 5}, EngineStandIn.last("addAudioDevice"));

        shadowOf(audioManager).removeOutputDevice(headphones, true);
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new Object[] {true, 5}, EngineStandIn.last("removeAudioDevice"));
    }
}
