/*
 * Builds a lookup table once, at class load, from each FIDO2 ErrorCode to an ErrorInfo, and keeps
 * it in ERROR_MAP.
 */
package app.fido;

import com.google.android.gms.fido.fido2.api.common.ErrorCode;

import tuples.ErrorEntry;

import collections.Maps;

import errors.ErrorInfo;

import java.util.LinkedHashMap;

public abstract class FidoErrorMap {
    public static final LinkedHashMap ERROR_MAP;

    static {
        // Each of the twelve codes appears once, so no put in the loop overwrites another.
        ErrorEntry[] entries = new ErrorEntry[12];
        entries[0] = new ErrorEntry(ErrorCode.UNKNOWN_ERR, new ErrorInfo(26));
        entries[1] = new ErrorEntry(ErrorCode.ABORT_ERR, new ErrorInfo(0));
        entries[2] = new ErrorEntry(ErrorCode.ATTESTATION_NOT_PRIVATE_ERR, new ErrorInfo(16));
        entries[3] = new ErrorEntry(ErrorCode.CONSTRAINT_ERR, new ErrorInfo(1));
        entries[4] = new ErrorEntry(ErrorCode.DATA_ERR, new ErrorInfo(3));
        entries[5] = new ErrorEntry(ErrorCode.INVALID_STATE_ERR, new ErrorInfo(10));
        entries[6] = new ErrorEntry(ErrorCode.ENCODING_ERR, new ErrorInfo(4));
        entries[7] = new ErrorEntry(ErrorCode.NETWORK_ERR, new ErrorInfo(12));
        entries[8] = new ErrorEntry(ErrorCode.NOT_ALLOWED_ERR, new ErrorInfo(14));
        entries[9] = new ErrorEntry(ErrorCode.NOT_SUPPORTED_ERR, new ErrorInfo(17));
        entries[10] = new ErrorEntry(ErrorCode.SECURITY_ERR, new ErrorInfo(22));
        entries[11] = new ErrorEntry(ErrorCode.TIMEOUT_ERR, new ErrorInfo(24));
        // A LinkedHashMap iterates in the array order, and the loop bound must match the array
        // length.
        LinkedHashMap map = new LinkedHashMap<>(Maps.mapCapacity(12));
        for (int i = 0; i < 12; i++) {
            ErrorEntry entry = entries[i];
            // first is the ErrorCode and second is the ErrorInfo given to the ErrorEntry
            // constructor.
            map.put(entry.first, entry.second);
        }
        ERROR_MAP = map;
    }
}
