/* Stand-in for the licensing library's (LVL) NullDeviceLimiter: allows every device, with this code's LICENSED value. */
package com.google.android.vending.licensing;

public class NullDeviceLimiter {
    public int isDeviceAllowed(String userId) {
        return 21047;
    }
}
