/* Stand-in for the licensing library's (LVL) Policy interface: only the members this project calls. */
package com.google.android.vending.licensing;

public interface Policy {
    boolean allowAccess();

    void processServerResponse(int response, ResponseData rawData);
}
