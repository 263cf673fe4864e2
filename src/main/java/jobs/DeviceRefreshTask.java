package jobs;

import com.belrebex.framework.AudioDeviceMonitor;
import com.belrebex.nativeframework.FeralGameActivityInterface;

/**
 * Mode 12 is AudioDeviceMonitor's debounced refresh: it reports the external audio state
 * {sink found, sink address active, source found} to native code, the first time as the initial
 * state and afterwards as a change.
 */
public final class DeviceRefreshTask implements Runnable {
    public final Object target;
    public final int mode;

    public DeviceRefreshTask(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 12:
            // Every mode takes this path, so the target must always be an AudioDeviceMonitor.
            default:
                AudioDeviceMonitor monitor = (AudioDeviceMonitor) target;
                // Index 0 is the sink found and index 1 is the sink address active, as the native
                // calls take them.
                boolean[] sinkState = monitor.getSinkState();
                boolean source = monitor.hasSourceDevice();
                // The flag is set before the initial call, so only the first run reports the
                // initial state and every later run reports a change.
                if (monitor.initialReported) {
                    FeralGameActivityInterface.nativeExternalAudioChanges(sinkState[0], sinkState[1], source);
                } else {
                    monitor.initialReported = true;
                    FeralGameActivityInterface.nativeExternalAudioInitial(sinkState[0], sinkState[1], source);
                }
                break;
        }
    }
}
