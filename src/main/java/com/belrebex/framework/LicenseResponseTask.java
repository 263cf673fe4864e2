/*
 * Runnable built by one of two constructors, which fix its mode. Mode 0 updates an open dialog
 * found by id, changing only the parts whose new text is non-null. Mode 1 handles a license server
 * response for a request that is still pending. It cancels that request's timeout, verifies the
 * signed data against the helper's public key and checks it against the request, then routes the
 * response code to handleResponse, denyAccess or an application error. In every case except a
 * thrown RuntimeException, it then calls finishRequest.
 */
package com.belrebex.framework;

import android.text.TextUtils;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.CommonDialogFragmentBase;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ResponseData;
import com.google.android.vending.licensing.util.Base64;
import com.google.android.vending.licensing.util.Base64DecoderException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Runnable whose fields are read according to mode: 0 updates a dialog, 1 checks a license
 * response.
 */
public final class LicenseResponseTask implements Runnable {

    public final int mode;

    /**
     * Holds the dialog id in mode 0 and the server response code in mode 1.
     */
    public final int code;

    /**
     * The three Object fields hold title, message and explanation strings in mode 0. In mode 1
     * they hold the signed data, the signature and the LicenseResultListener, and run casts them
     * back by mode.
     */
    public final Object first;

    public final Object second;

    public final Object third;

    public LicenseResponseTask(int dialogId, String title, String message, String explanation) {
        this.mode = 0;
        this.code = dialogId;
        this.first = title;
        this.second = message;
        this.third = explanation;
    }

    public LicenseResponseTask(LicenseResultListener licenseResultListener, int responseCode, String signedData, String signature) {
        this.mode = 1;
        this.third = licenseResultListener;
        this.code = responseCode;
        this.first = signedData;
        this.second = signature;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                CommonDialogFragmentBase commonDialogFragment2 = (CommonDialogFragment) CommonDialogFragmentBase.getDialogByID(this.code);
                // If no dialog has this id, the update is dropped.
                if (commonDialogFragment2 != null) {
                    String title = (String) this.first;
                    if (title != null) {
                        commonDialogFragment2.setTitle(title);
                    }
                    String message = (String) this.second;
                    if (message != null) {
                        commonDialogFragment2.setMessage(message);
                    }
                    String explanation = (String) this.third;
                    if (explanation != null) {
                        commonDialogFragment2.setExplanation(explanation);
                    }
                }
                return;
            }
            case 1: {
                String signedData = (String) this.first;
                String signature = (String) this.second;
                LicenseResultListener licenseResultListener = (LicenseResultListener) this.third;
                LicenseCheckerHelper licenseCheckerHelper = licenseResultListener.owner;
                LicenseResponseHandler licenseCheckRequest = licenseResultListener.responseHandler;
                // A request that is no longer in pendingRequests is ignored completely. For a live
                // one, the timeout callback is removed first so it cannot fire while this response
                // is being handled.
                if (licenseCheckerHelper.pendingRequests.contains(licenseCheckRequest)) {
                    licenseCheckerHelper.handler.removeCallbacks(licenseResultListener.timeoutTask);
                    PublicKey publicKey = licenseCheckerHelper.publicKey;
                    LicenseCheckerCallback licenseCheckerCallback = licenseCheckRequest.callback;
                    int responseCode = this.code;
                    // Every rejection breaks out of this block after reporting, so finishRequest
                    // below runs once for each outcome. The only exception is the RuntimeException
                    // thrown for a missing algorithm or a signature error.
                    handled:
                    {
                        ResponseData responseData;
                        String userId;
                        // Only codes 0, 1 and 2 carry signed data to verify. Every other code goes
                        // straight to the switch with null response data and a null user id.
                        if (responseCode != 0 && responseCode != 1 && responseCode != 2) {
                            responseData = null;
                            userId = null;
                        } else {
                            // Only signed responses are checked against the request before use
                            try {
                                if (TextUtils.isEmpty(signedData)) {
                                    licenseCheckRequest.denyAccess();
                                    break handled;
                                }
                                // The check is SHA1withRSA over the bytes of signedData, against
                                // the Base64-decoded signature. Empty data, a bad signature or
                                // malformed Base64 each deny access.
                                Signature instance = Signature.getInstance("SHA1withRSA");
                                instance.initVerify(publicKey);
                                instance.update(signedData.getBytes());
                                if (!instance.verify(Base64.decode(signature))) {
                                    licenseCheckRequest.denyAccess();
                                    break handled;
                                }
                            } catch (NoSuchAlgorithmException | SignatureException e) {
                                throw new RuntimeException(e);
                            } catch (InvalidKeyException e) {
                                // An unusable public key is reported as application error 5,
                                // without calling denyAccess.
                                licenseCheckerCallback.applicationError(5);
                                break handled;
                            } catch (Base64DecoderException e) {
                                licenseCheckRequest.denyAccess();
                                break handled;
                            }
                            try {
                                responseData = ResponseData.parse(signedData);
                            } catch (IllegalArgumentException e) {
                                licenseCheckRequest.denyAccess();
                                break handled;
                            }
                            // The parsed data must echo the request: the same response code,
                            // nonce, package name and version code, plus a non-empty user id. For
                            // example, a request sent with nonce 42 that comes back with 41 is
                            // denied.
                            if (responseData.responseCode != responseCode) {
                                licenseCheckRequest.denyAccess();
                                break handled;
                            }
                            if (responseData.nonce != licenseCheckRequest.nonce) {
                                licenseCheckRequest.denyAccess();
                                break handled;
                            }
                            if (!responseData.packageName.equals(licenseCheckRequest.packageName)) {
                                licenseCheckRequest.denyAccess();
                                break handled;
                            }
                            if (!responseData.versionCode.equals(licenseCheckRequest.versionCode)) {
                                licenseCheckRequest.denyAccess();
                                break handled;
                            }
                            userId = responseData.userId;
                            if (TextUtils.isEmpty(userId)) {
                                licenseCheckRequest.denyAccess();
                                break handled;
                            }
                        }
                        switch (responseCode) {
                            case 0:
                            case 2:
                                // For 0 and 2, the device limiter decides the result from the
                                // verified user id.
                                licenseCheckRequest.handleResponse(licenseCheckRequest.deviceLimiter.isDeviceAllowed(userId), responseData);
                                break;
                            case 1:
                                // Code 1 passes the fixed value 8119 to handleResponse, together
                                // with the verified data.
                                licenseCheckRequest.handleResponse(8119, responseData);
                                break;
                            case 3:
                                licenseCheckerCallback.applicationError(3);
                                break;
                            case 4:
                            case 5:
                            // Codes 4, 5 and 257 pass 2584 with no data. Codes 3, 258 and 259
                            // become application errors 3, 1 and 2, and any other code denies
                            // access.
                            case 257:
                                licenseCheckRequest.handleResponse(2584, null);
                                break;
                            case 258:
                                licenseCheckerCallback.applicationError(1);
                                break;
                            case 259:
                                licenseCheckerCallback.applicationError(2);
                                break;
                            default:
                                licenseCheckRequest.denyAccess();
                                break;
                        }
                    }
                    LicenseCheckerHelper.finishRequest(licenseCheckerHelper, licenseCheckRequest);
                }
                return;
            }
        }
    }
}
