package com.belrebex.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.vending.licensing.ILicensingService;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.Queue;

/**
 * The licence checker: queues licence requests, binds the licensing service when the engine hands
 * the checker back (HostActivity.bindLicenseService) and sends it each request; answers arrive
 * through LicenseResultListener.
 */
public final class LicenseCheckerHelper implements ServiceConnection {
    public static final SecureRandom random = new SecureRandom();

    public final HostActivity host;
    public final LicensePolicy policy;
    public final String packageName;
    public final String versionCode;
    public final Queue<LicenseResponseHandler> pendingRequests = new LinkedList<>();
    public final Handler handler;
    // The application's public licensing key; this repo holds none.
    public PublicKey publicKey;
    private ILicensingService service;

    /**
     * The version code is kept as its decimal string, built from BuildConfig.VERSION_CODE.
     */
    public LicenseCheckerHelper(HostActivity host, LicensePolicy policy) {
        this.host = host;
        this.policy = policy;
        this.packageName = host.getPackageName();
        this.versionCode = String.valueOf(com.belrebex.hitmanbloodmoney_android.BuildConfig.VERSION_CODE);
        this.handler = new Handler(host.getMainLooper());
    }

    /** Binds the licensing service; without one, each pending request fails as a connection error. */
    public synchronized void bind() {
        // Already bound, so the queued requests are sent to the existing service rather than
        // binding again.
        if (service != null) {
            checkPending();
            return;
        }
        Intent intent = new Intent("com.android.vending.licensing.ILicensingService").setPackage("com.android.vending");
        if (!host.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
            // finishRequest removes the head on each pass, so this drains the whole queue; peek is
            // used because finishRequest does the removal.
            while (!pendingRequests.isEmpty()) {
                LicenseResponseHandler request = pendingRequests.peek();
                // With no service to bind, every queued request is answered with code 2584 and no
                // signed data.
                request.handleResponse(2584, null);
                finishRequest(this, request);
            }
        }
    }

    private void checkPending() {
        for (LicenseResponseHandler request : pendingRequests) {
            try {
                service.checkLicense(request.nonce, request.packageName, new LicenseResultListener(this, request, host));
            } catch (RemoteException e) {
                // The listener's timeout answers the request and finishes it.
            }
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        // Requests queued while the bind was in progress are sent as soon as the service connects.
        service = ILicensingService.Stub.asInterface(binder);
        checkPending();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        // With the service cleared, the next bind() binds afresh instead of calling a dead stub.
        service = null;
    }

    /** Drops the answered request; with none left the service is unbound. */
    public static void finishRequest(LicenseCheckerHelper checker, LicenseResponseHandler request) {
        // Locks the checker, the same monitor the synchronized methods use, so the queue and the
        // service change together.
        synchronized (checker) {
            checker.pendingRequests.remove(request);
            if (checker.pendingRequests.isEmpty() && checker.service != null) {
                // Cleared before unbinding, so a later bind() starts a new connection.
                checker.service = null;
                checker.host.unbindService(checker);
            }
        }
    }
}
