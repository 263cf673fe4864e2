/*
 * Handler whose behavior is picked by the integer kind each constructor fixes: getAttributeName
 * maps a kind to a cookie attribute name, getSummary renders a preference summary, and toString
 * names kind 12 best-match. The kind-only and date-pattern constructors also build PolicyChain and
 * PolicyBuilder objects from arrays of options that include more handlers of other kinds. Those
 * nested handlers come from the (int, boolean) constructor, which only stores the kind, so
 * building them starts no further policy construction.
 */
package app.net2;

import android.text.TextUtils;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.callback.CallbackListener;
import app.check.Preconditions;
import app.cookie.CookieSpecOption;
import app.holder.ObjectHolder;
import app.marker.CookieMarker;
import app.marker.InitMarker;
import app.net.ConnectionManager;
import app.net.hook.HookListener;
import app.policy.PolicyBase;
import app.policy.PolicyBuilder;
import app.policy.PolicyChain;
import app.policy.PolicyOption;

public class CookieAttributeHandler implements InitMarker, CookieMarker, HookListener, CallbackListener, ConnectionManager, CookieSpecOption {
    public static CookieAttributeHandler secondaryInstance;
    public static CookieAttributeHandler sharedInstance;
    /**
     * Read by every switch below; set once per constructor and never changed.
     */
    public final int kind;

    /**
     * Stores the kind and nothing else, which is why the option arrays use this form for their
     * nested handlers.
     */
    public CookieAttributeHandler(int kind, boolean flag) {
        super();
        this.kind = kind;
    }

    /**
     * Always kind 12. Builds, in order, a PolicyChain of nine options, a PolicyBuilder of six, and
     * a PolicyBuilder of five whose last option carries the date patterns.
     */
    public CookieAttributeHandler(boolean useEmptyArray, String[] datePatterns) {
        super();
        this.kind = 12;
        new PolicyChain(new CookieSpecOption[]{new CookieAttributeHandler(24, false), new CookieAttributeHandler(11, false), new CookieAttributeHandler(21, false), new CookieAttributeHandler(22, false), new PolicyOption(2), new PolicyOption(3), new PolicyOption(0), new CookieAttributeHandler(19, false), new CookieAttributeHandler(20, false)}, 1);
        new PolicyBuilder(new CookieSpecOption[]{new PolicyOption(5), new CookieAttributeHandler(11, false), new CookieAttributeHandler(17, false), new PolicyOption(2), new PolicyOption(3), new PolicyOption(0)}, 1);
        CookieSpecOption[] policyOptionArray = new CookieSpecOption[5];
        policyOptionArray[0] = new CookieAttributeHandler(10, false);
        policyOptionArray[1] = new CookieAttributeHandler(11, false);
        policyOptionArray[2] = new PolicyOption(3);
        policyOptionArray[3] = new PolicyOption(0);
        // The caller's array is cloned, so later writes to it do not reach the option; null
        // selects one default pattern with a two-digit year.
        policyOptionArray[4] = new PolicyOption((datePatterns != null ? ((String[]) datePatterns.clone()) : new String[]{"EEE, dd-MMM-yy HH:mm:ss z"}));
        new PolicyBuilder(policyOptionArray, 2);
    }

    public CookieAttributeHandler(Object owner, int kind) {
        super();
        this.kind = kind;
    }

    /**
     * Kind 4; the registry goes to Preconditions.checkNotNull under the label Scheme registry.
     */
    public CookieAttributeHandler(ObjectHolder schemeRegistry) {
        super();
        this.kind = 4;
        Preconditions.checkNotNull(schemeRegistry, "Scheme registry");
    }

    /**
     * Kinds 14, 16, 18 and 23 build their own policy objects; any other kind, such as 10, runs the
     * date-pattern constructor with null and so gets the default pattern.
     */
    public CookieAttributeHandler(int kind) {
        super();
        this.kind = kind;
        switch(kind) {
            case 14:
                new PolicyBuilder(((String[])null), 0);
                break;
            case 16:
                new PolicyBuilder(((String[])null), 2);
                break;
            case 18:
                new PolicyBuilder(false, null);
                break;
            case 23:
                // Same as the first chain in the date-pattern constructor, except that a
                // PolicyBase takes the second slot and a PolicyOption built from
                // PolicyBuilder.DEFAULT comes before the last two handlers.
                new PolicyChain(new CookieSpecOption[]{new CookieAttributeHandler(24, false), new PolicyBase(11, false), new CookieAttributeHandler(21, false), new CookieAttributeHandler(22, false), new PolicyOption(2), new PolicyOption(3), new PolicyOption(0), new PolicyOption(PolicyBuilder.DEFAULT), new CookieAttributeHandler(19, false), new CookieAttributeHandler(20, false)}, 1);
                break;
            default:
                new CookieAttributeHandler(false, null);
                break;
        }
    }

    private final void handleError(int attribute, Exception response) {
    }

    private final void handleFailure(int attribute, Exception response) {
    }

    @Override
    public ObjectHolder getConnection() {
        return null;
    }

    /**
     * Names are not unique per kind: 10, 17 and 21 all give domain, and any kind not listed, such
     * as 12 or 24, gives version.
     */
    @Override
    public String getAttributeName() {
        switch (this.kind) {
            case 10:
                return "domain";
            case 11:
                return "path";
            case 17:
                return "domain";
            case 19:
                return "commenturl";
            case 20:
                return "discard";
            case 21:
                return "domain";
            case 22:
                return "port";
            default:
                return "version";
        }
    }

    @Override
    public void onFailure(int position, Exception response) {
    }

    /**
     * Kind 2 casts the preference to EditTextPreference and shows its text; every other kind casts
     * to ListPreference and shows the selected entry, so passing the other type throws
     * ClassCastException.
     */
    public CharSequence getSummary(Preference preference) {
        switch (this.kind) {
            case 2: {
                EditTextPreference editTextPreference = (EditTextPreference) preference;
                String summary;
                // An empty text shows the string resource in its place.
                if (TextUtils.isEmpty(editTextPreference.getText())) {
                    summary = editTextPreference.getContext().getString(2131757774);
                } else {
                    summary = editTextPreference.getText();
                }

                return summary;
            }
            default: {
                ListPreference listPreference = (ListPreference) preference;
                CharSequence summary;
                // Same fallback as the text case when no entry is selected.
                if (TextUtils.isEmpty(listPreference.getEntry())) {
                    summary = listPreference.getContext().getString(2131757774);
                } else {
                    summary = listPreference.getEntry();
                }

                return summary;
            }
        }
    }

    @Override
    public void finalize() {
        try {
            switch (this.kind) {
                case 9:
                    try {
                        throw null;
                    } finally {
                        super.finalize();
                    }
                default:
                    super.finalize();
                    return;
            }
        } catch (Throwable thrown) {
            // Checked throwables from super.finalize leave through sneakyThrow unchanged, since
            // this override declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void shutdown() {
        throw null;
    }

    @Override
    public String toString() {
        // Only kind 12, the kind the date-pattern constructor sets, has its own name.
        switch (this.kind) {
            case 12:
                return "best-match";
            default:
                return super.toString();
        }
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates as is; the
        // RuntimeException return type only lets callers write throw at the call site.
        throw (T) thrown;
    }
}
