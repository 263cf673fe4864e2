/*
 * License policy that keeps the last server response and its limits in the app's settings
 * SharedPreferences, through a preferences wrapper. The constructor loads the stored code,
 * retryUntil, validUntil, retryCount and errorCount. processServerResponse updates these per
 * response and commits them, and allowAccess decides from the fields and the clock.
 * lastResponseTime lives only in memory.
 */
package com.belrebex.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.PreferenceObfuscator;
import com.google.android.vending.licensing.ResponseData;
import com.google.android.vending.licensing.util.URIQueryDecoder;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

public final class LicensePolicy implements Policy {
    public int lastResponseCode;
    public long lastResponseTime = 0;
    public long errorCount = 0;
    public long retryCount = 0;
    public long retryUntil = 0;
    public long validUntil = 0;

    public final PreferenceObfuscator preferences;

    public LicensePolicy(Context context, AESObfuscator aesObfuscator) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.belrebex.settings", 0);
        this.preferences = new PreferenceObfuscator(sharedPreferences, aesObfuscator);
        // Each value is stored as a string and parsed back here; with nothing stored, the code
        // defaults to 2584 and the other four to 0.
        this.lastResponseCode = Integer.parseInt(this.preferences.getString("a26", Integer.toString(2584)));
        this.retryUntil = Long.parseLong(this.preferences.getString("a27", "0"));
        this.validUntil = Long.parseLong(this.preferences.getString("a25", "0"));
        this.retryCount = Long.parseLong(this.preferences.getString("a24", "0"));
        this.errorCount = Long.parseLong(this.preferences.getString("a23", "0"));
    }

    @Override
    public final boolean allowAccess() {
        long currentTimeMillis = System.currentTimeMillis();
        // Code 21047 grants access only until retryUntil, without looking at response age or the
        // counters.
        if (this.lastResponseCode == 21047) {
            return currentTimeMillis <= this.retryUntil;
        }
        // Any other code needs to be 2584, with a response less than 60000 ms old and a clock no
        // more than 1209600000 ms (14 days) past validUntil. Because lastResponseTime starts at 0,
        // this path denies access until processServerResponse has run in this instance.
        if (this.lastResponseCode != 2584 || currentTimeMillis >= this.lastResponseTime + 60000 || currentTimeMillis > this.validUntil + 1209600000) {
            return false;
        }
        // Within those limits, access holds before validUntil, and after it only while errorCount
        // stays at or below retryCount. Example: with a response 30 s ago, validUntil 3 days past
        // and retryCount 30, errorCount 5 allows access and 31 denies it.
        return currentTimeMillis <= this.validUntil || this.errorCount <= this.retryCount;
    }

    @Override
    public final void processServerResponse(int responseCode, ResponseData responseData) {
        String storedValue;
        long value;
        // errorCount counts consecutive 2584 responses: any other code resets it to 0, and each
        // 2584 response adds one.
        if (responseCode != 2584) {
            this.errorCount = 0L;
            this.preferences.putString("a23", Long.toString(this.errorCount));
        } else {
            PreferenceObfuscator preferenceObfuscator = this.preferences;
            this.errorCount++;
            preferenceObfuscator.putString("a23", Long.toString(this.errorCount));
        }
        if (responseCode == 21047) {
            HashMap hashMap = new HashMap();
            try {
                // The extra field is parsed as a URI query string. On URISyntaxException the
                // exception is swallowed and the map stays empty, so VT below is null.
                URIQueryDecoder.DecodeQuery(new URI("?" + responseData.extra), hashMap);
            } catch (URISyntaxException e) {
            }
            this.lastResponseCode = responseCode;
            String validity = (String) hashMap.get("VT");
            try {
                // A missing or non-numeric VT makes parseLong throw NumberFormatException, so
                // retryUntil falls back to now plus 60000 ms, and that computed value is what gets
                // stored.
                value = Long.parseLong(validity);
                storedValue = validity;
            } catch (NumberFormatException e) {
                value = System.currentTimeMillis() + 60000;
                storedValue = Long.toString(value);
            }
            this.retryUntil = value;
            this.preferences.putString("a27", storedValue);
            // validUntil becomes now plus 2419200000 ms (28 days) and retryCount becomes 30, each
            // parsed back from its string so that the field matches the stored text.
            String validUntilValue = Long.toString(System.currentTimeMillis() + 2419200000L);
            try {
                value = Long.parseLong(validUntilValue);
            } catch (NumberFormatException e) {
                value = 0;
                validUntilValue = "0";
            }
            this.validUntil = value;
            this.preferences.putString("a25", validUntilValue);
            String retryCountValue = Integer.toString(30);
            try {
                value = Long.parseLong(retryCountValue);
            } catch (NumberFormatException e) {
                value = 0;
                retryCountValue = "0";
            }
            this.retryCount = value;
            this.preferences.putString("a24", retryCountValue);
        } else if (responseCode == 8119) {
            // Code 8119 zeros retryUntil, validUntil and retryCount. With validUntil at 0, a later
            // 2584 response fails the 14-day check in allowAccess until a 21047 response sets new
            // limits.
            String retryUntilValue = Integer.toString(0);
            try {
                value = Long.parseLong(retryUntilValue);
            } catch (NumberFormatException e) {
                value = System.currentTimeMillis() + 60000;
                retryUntilValue = Long.toString(value);
            }
            this.retryUntil = value;
            this.preferences.putString("a27", retryUntilValue);
            String validUntilValue = Integer.toString(0);
            try {
                value = Long.parseLong(validUntilValue);
            } catch (NumberFormatException e) {
                value = 0;
                validUntilValue = "0";
            }
            this.validUntil = value;
            this.preferences.putString("a25", validUntilValue);
            String retryCountValue = Integer.toString(0);
            try {
                value = Long.parseLong(retryCountValue);
            } catch (NumberFormatException e) {
                value = 0;
                retryCountValue = "0";
            }
            this.retryCount = value;
            this.preferences.putString("a24", retryCountValue);
        }
        // Every response, whatever its code, records the time and code in memory, stores the code
        // under a26 and commits all pending preference writes together.
        this.lastResponseTime = System.currentTimeMillis();
        this.lastResponseCode = responseCode;
        this.preferences.putString("a26", Integer.toString(responseCode));
        this.preferences.commit();
    }
}
