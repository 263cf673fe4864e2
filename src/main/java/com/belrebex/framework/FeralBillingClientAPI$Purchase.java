package com.belrebex.framework;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

/**
 * Rebuilds a Purchase from the original JSON and signature. It throws JSONException if that JSON
 * cannot be parsed.
 */
public final class FeralBillingClientAPI$Purchase extends Purchase {
    public FeralBillingClientAPI$Purchase(@NonNull Purchase purchase) throws JSONException
    {
        super(purchase.getOriginalJson(), purchase.getSignature());
    }
}
