/*
 * Starts a service in the foreground with the given notification and service type. It catches the
 * two exceptions the platform throws when this is refused, so the call returns normally and the
 * caller carries on without a foreground service.
 */
package androidx.work.foreground;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.Service;

import androidx.work.impl.foreground.SystemForegroundService;
import androidx.work.p_2;

public abstract class ForegroundHelper {
    public static void startForegroundSafely(Service service, int id, Notification notification, int foregroundServiceType) {
        try {
            service.startForeground(id, notification, foregroundServiceType);
        } catch (ForegroundServiceStartNotAllowedException unused) {
            p_2 logger = p_2.a();
            int serviceTag = SystemForegroundService.f;
            logger.getClass();
        } catch (SecurityException unused2) {
            p_2 logger = p_2.a();
            int serviceTag = SystemForegroundService.f;
            logger.getClass();
        }
    }
}
