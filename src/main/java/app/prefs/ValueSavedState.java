/*
 * Saved state for a preference that stores one float after its parent state and passes both
 * through a Parcel.
 */
package app.prefs;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

public final class ValueSavedState extends Preference.BaseSavedState
{
    /**
     * Rebuilds the state through the Parcel constructor.
     */
    public static final Creator<ValueSavedState> CREATOR = new Creator<ValueSavedState>()
    {
        public ValueSavedState createFromParcel(Parcel source)
        {
            return new ValueSavedState(source);
        }

        public ValueSavedState[] newArray(int size)
        {
            return new ValueSavedState[size];
        }
    };
    public float value;
    
    public ValueSavedState(Parcelable superState)
    {
        // value starts at 0 until the caller sets it.
        super(superState);
    }
    
    public ValueSavedState(Parcel source)
    {
        super(source);
        // Read after the parent state, which is the order writeToParcel uses.
        value = source.readFloat();
    }
    
    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // Written after the parent fields. Changing this order would break the read in the Parcel
        // constructor.
        dest.writeFloat(value);
    }
}
