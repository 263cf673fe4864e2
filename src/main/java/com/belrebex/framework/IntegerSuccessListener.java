/*
 * Casts a successful task's result to Integer and does nothing else with it.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.OnSuccessListener;

public final class IntegerSuccessListener implements OnSuccessListener {
    @Override
    public final void onSuccess(Object o) {
        Integer info = (Integer) o;
    }
}
