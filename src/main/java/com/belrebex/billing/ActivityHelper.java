package com.belrebex.billing;

import android.content.Context;
import android.database.Cursor;
import android.os.LocaleList;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Window;
import android.view.WindowInsetsController;

import androidx.lifecycle.B;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;
import androidx.work.u_2;

import com.belrebex.framework.HostActivity;
import com.belrebex.framework.fragments.TextInputDialogFragment;
import com.belrebex.framework.fragments.TextInputDialogInterface;
import com.belrebex.framework.fragments.TextInputFragment;
import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.cct.CCTDestination;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.gms.internal.play_billing.zze;
import com.google.android.gms.internal.play_billing.zzjz;
import com.google.android.gms.internal.play_billing.zzkd;
import com.google.android.gms.internal.play_billing.zzku;
import com.google.android.gms.internal.play_billing.zzli;
import com.google.android.gms.internal.play_billing.zzlk;
import com.google.android.gms.internal.play_billing.zzlq;

import common.DaemonThreadFactory;
import futures.ResultFuture;
import logging.BillingListener;
import app.billing.LicenseCallback;
import query.SqlQuery;
import selection.SelectionHost;
import selection.SelectionListener;
import state.OperationState;
import windowinfo.WindowBackend;
import windowinfo.WindowComponent;

import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Shared helper whose delegate and owner fields hold different objects depending on which
 * constructor built it; each method assumes the matching constructor was used.
 */
public class ActivityHelper implements u_2, BillingListener, androidx.emoji2.text.k_2, SelectionListener, WindowBackend {
    public final Object delegate;
    public Object owner;

    public ActivityHelper(WindowComponent windowComponent) {
        ListenerRegistry registry = new ListenerRegistry();
        // The lock guards the listener map, whose linked order keeps registration order.
        registry.lock = new ReentrantLock();
        registry.listeners = new LinkedHashMap<>();
        this.owner = windowComponent;
        this.delegate = registry;
    }

    public ActivityHelper(SelectionHost selectionHost) {
        this.delegate = selectionHost;
        this.owner = selectionHost;
    }

    public ActivityHelper(HostActivity hostActivity, boolean inline, int inputKind, int inputFlags, boolean useLocaleFilter, String message, String text, int maxLength, LocaleList localeList) {
        this.delegate = hostActivity;
        TextInputDialogInterface textInputDialogFragment;
        if (inline) {
            TextInputFragment textInputFragment = new TextInputFragment();
            // Flag bit 2 makes the inline field single-line and bit 16 submits on Enter.
            if ((inputFlags & 2) != 0) {
                textInputFragment.singleLine = true;
            }
            if ((inputFlags & 16) != 0) {
                textInputFragment.submitOnEnter = true;
            }
            textInputDialogFragment = textInputFragment;
        } else {
            // Non-inline input uses a dialog that shows the message.
            TextInputDialogFragment dialogFragment = new TextInputDialogFragment(0);
            dialogFragment.setMessage(message);
            textInputDialogFragment = dialogFragment;
        }
        textInputDialogFragment.setTextInputRequest(this);
        textInputDialogFragment.setInputType(toWindowFlags(inputKind, inputFlags));
        textInputDialogFragment.setUseLocaleFilter(useLocaleFilter);
        textInputDialogFragment.setMaxLength(maxLength);
        textInputDialogFragment.setImeHintLocales(localeList);
        // The input is shown only when initial text is given.
        if (text != null) {
            textInputDialogFragment.showTextInput(text, hostActivity);
        }
        this.owner = textInputDialogFragment;
    }

    public ActivityHelper(Window window, DaemonThreadFactory factory) {
        WindowInsetsController insetsController = window.getInsetsController();
        this.owner = insetsController;
        this.delegate = window;
    }

    public ActivityHelper() {
        this.owner = new B();
        this.delegate = new ResultFuture();
        setCallback(u_2.m);
    }

    public ActivityHelper(WorkDatabase_Impl workDatabase) {
        this.owner = workDatabase;
        this.delegate = new InsertionAdapter(workDatabase, 1);
    }

    public ActivityHelper(androidx.emoji2.text.t_2 spannable, DaemonThreadFactory factory) {
        this.owner = spannable;
        this.delegate = factory;
    }

    public ActivityHelper(Context context, zzku config) {
        LicenseCallback callback = new LicenseCallback();
        // If the transport cannot be set up, the callback is marked allowed instead of failing
        // construction.
        try {
            TransportRuntime.initialize(context);
            callback.target = TransportRuntime.getInstance().newFactory(CCTDestination.INSTANCE).getTransport("PLAY_BILLING_LIBRARY", zzlk.class, Encoding.of("proto"), new DaemonThreadFactory(11));
        } catch (Throwable e) {
            callback.allowed = true;
        }
        this.delegate = callback;
        this.owner = config;
    }

    // Combines the requested input kind with the option bits into input type flags.
    public static int toWindowFlags(int inputKind, int inputFlags) {
        int result;
        // Kinds 2 to 5 select fixed input types; any other kind builds a text type from flag bits
        // 4 and 8.
        switch (inputKind) {
            case 2:
                result = 524417;
                break;
            case 3:
                result = 2;
                break;
            case 4:
                result = 17;
                break;
            case 5:
                result = 33;
                break;
            default:
                if ((inputFlags & 4) != 0) {
                    result = 4097;
                } else {
                    result = 1;
                }
                if ((inputFlags & 8) != 0) {
                    result |= 16384;
                }
                break;
        }
        // Either of the two lowest flag bits adds 131072 to the result.
        if ((inputFlags & 3) != 0) {
            result |= 131072;
        }
        // Flag bit 2 also adds 524432, so kind 3 with flags 2 gives 2 | 131072 | 524432.
        return (inputFlags & 2) != 0 ? result | 524432 : result;
    }

    @Override
    public void onSelect(int index) {
        SelectionHost.select((SelectionHost) this.delegate, index);
    }

    @Override
    public boolean b(CharSequence charSequence, int start, int end, androidx.emoji2.text.r_2 metadata) {
        // Metadata with bit 4 set is accepted without adding a span.
        if ((metadata.c & 4) > 0) {
            return true;
        }
        androidx.emoji2.text.t_2 spannable = (androidx.emoji2.text.t_2) this.owner;
        // The spannable is made lazily on first use, wrapping the text unless it is already
        // Spannable.
        if (spannable == null) {
            this.owner = new androidx.emoji2.text.t_2((charSequence instanceof Spannable ? (Spannable) charSequence : new SpannableString(charSequence)));
        }
        ((DaemonThreadFactory) this.delegate).getClass();
        ((androidx.emoji2.text.t_2) this.owner).setSpan(new androidx.emoji2.text.s_2(metadata), start, end, 33);
        return true;
    }

    @Override
    public void onDeselect(int index) {
        SelectionHost.deselect((SelectionHost) this.delegate, index);
    }

    @Override
    public void onProgress(int index, float progress) {
    }

    public Long getLongPreference(String key) {
        // Returns null when no row exists or the stored value is null.
        SqlQuery acquire = SqlQuery.acquire(1, "SELECT long_value FROM Preference where `key`=?");
        acquire.bindString(1, key);
        WorkDatabase workDatabase = (WorkDatabase_Impl) this.owner;
        workDatabase.b();
        Cursor cursor = workDatabase.m(acquire);
        try {
            Long value = null;
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                value = Long.valueOf(cursor.getLong(0));
            }
            return value;
        } finally {
            cursor.close();
            acquire.release();
        }
    }

    public void insertPreference(Preference preference) {
        WorkDatabase workDatabase = (WorkDatabase_Impl) this.owner;
        workDatabase.b();
        // The insert runs inside a transaction; o() marks it for commit and k() always ends it.
        workDatabase.c();
        try {
            ((InsertionAdapter) this.delegate).insert(preference);
            workDatabase.o();
        } finally {
            workDatabase.k();
        }
    }

    @Override
    public Object getResult() {
        return (androidx.emoji2.text.t_2) this.owner;
    }

    /**
     * A success state completes the future with that state, a failure state completes it with its
     * exception; other states only update the owner.
     */
    public void setCallback(OperationState state) {
        ((B) this.owner).j(state);
        if (state instanceof androidx.work.t_2) {
            ((ResultFuture) this.delegate).set(((androidx.work.t_2) state));
        } else {
            if (state instanceof androidx.work.r_2) {
                ((ResultFuture) this.delegate).setException(((androidx.work.r_2) state).a);
            }
        }
    }

    public void hideSystemUi() {
        Window window = (Window) this.delegate;
        // With a window, hides through decor view flags; otherwise uses the insets controller's
        // bar behavior.
        if (window != null) {
            window.getDecorView().setTag(356039078, Integer.valueOf(2));
            ((Window) this.delegate).getDecorView().setSystemUiVisibility(((Window) this.delegate).getDecorView().getSystemUiVisibility() & (-2049));
            ((Window) this.delegate).getDecorView().setSystemUiVisibility(((Window) this.delegate).getDecorView().getSystemUiVisibility() | 4096);
            return;
        }
        ((WindowInsetsController) this.owner).setSystemBarsBehavior(2);
    }

    public void logEvent(zzjz event) {
        try {
            // A null event is skipped; any logging error is caught so logging never throws to the
            // caller.
            if (event == null) {
                return;
            }
            zzli builder = zzlk.zzc();
            builder.zzo((zzku) this.owner);
            builder.zza(event);
            ((LicenseCallback) this.delegate).logEvent((zzlk) builder.zzf());
        } catch (Throwable e) {
            zze.zzm("BillingLogger", "Unable to log.", e);
        }
    }

    public void logEventWithDetails(zzkd details) {
        try {
            if (details == null) {
                return;
            }
            zzli builder = zzlk.zzc();
            builder.zzo((zzku) this.owner);
            builder.zzm(details);
            ((LicenseCallback) this.delegate).logEvent((zzlk) builder.zzf());
        } catch (Throwable e) {
            zze.zzm("BillingLogger", "Unable to log.", e);
        }
    }

    public void logEventWithType(zzlq type) {
        try {
            LicenseCallback licenseCallback = ((LicenseCallback) this.delegate);
            zzli builder = zzlk.zzc();
            builder.zzo((zzku) this.owner);
            builder.zzp(type);
            licenseCallback.logEvent((zzlk) builder.zzf());
        } catch (Throwable e) {
            zze.zzm("BillingLogger", "Unable to log.", e);
        }
    }
}
