/*
 * Receives license-check outcomes and forwards them to the host activity. An allowed license
 * continues the license flow under the lock that HostActivity shares. Denials and application
 * errors post a BillingRunnable to the UI thread instead. Every path does nothing once the
 * activity is finishing.
 */
package app.billing;

import com.belrebex.framework.BillingRunnable;
import com.belrebex.framework.HostActivity;
import com.google.android.vending.licensing.LicenseCheckerCallback;

public final class LicenseCallback implements LicenseCheckerCallback {

    // When logging: set if initialization failed. When licensing: set once the license has been allowed.
    public boolean allowed;
    // Either the logging transport or the host activity.
    public Object target;

    public LicenseCallback(boolean allowed, String target) {
        this.allowed = allowed;
        this.target = target;
    }

    @Override
    public void allow(int policyReason) {
        synchronized (HostActivity.licenseLock) {
            // The allowed check and set happen under the lock, so checkLicense_continue runs at
            // most once even if allow is called again or concurrently.
            if (!((HostActivity)target).isFinishing() && !allowed) {
                allowed = true;
                ((HostActivity)target).checkLicense_continue();
            }
        }
    }

    @Override public void dontAllow(int policyReason) {
        if (((HostActivity)target).isFinishing()) return;
        // Reason 2584 posts a runnable whose first argument is 0, and any other reason posts one
        // with 1.
        if (policyReason == 2584)
            ((HostActivity)target).runOnUiThread(new BillingRunnable(0, 1, this));
        else ((HostActivity)target).runOnUiThread(new BillingRunnable(1, 1, this));
    }

    @Override public void applicationError(int errorCode) {
        if (((HostActivity)target).isFinishing()) return;
        // Error code 3 is passed on as reason 8119 and so takes the 1 branch, while every other
        // code becomes 2584 and takes the 0 branch.
        if (errorCode == 3) {
            dontAllow(8119);
            return;
        }
        dontAllow(2584);
    }

    public LicenseCallback() {}

}
