/*
 * Static-only holder whose nested Files class creates zips by passing every argument unchanged to
 * ZipUtils.createZip, including the password and the MessageDigest.
 */
package com.belrebex.nativeframework;

import com.belrebex.billing.ZipUtils;

import java.io.File;
import java.security.MessageDigest;

public final class UtilitiesInterface {

    public static final class Files {
        /**
         * Forwards all arguments unchanged to ZipUtils.createZip and returns its result.
         */
        public static boolean zipFiles(File source, String[] targets, File destination, String password, MessageDigest digest) {
            return ZipUtils.createZip(source, targets, destination, password, digest);
        }
    }

}
