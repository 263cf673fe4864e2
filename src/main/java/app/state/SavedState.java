/*
 * Base saved state that wraps an optional parent Parcelable and uses the shared EMPTY_STATE as a
 * marker for having no parent. The constructors translate between the marker and null: building
 * from a parent stores null for the marker, while reading from a parcel stores the marker for
 * null.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class SavedState implements Parcelable
{
    public static final Creator<SavedState> CREATOR;
    public static final EmptySavedState EMPTY_STATE;
    public final Parcelable superState;
    
    /**
     * EMPTY_STATE is created before CREATOR, and kind 0 of ParcelCreator returns it.
     */
    static
    {
        EMPTY_STATE = new EmptySavedState();
        CREATOR = new ParcelCreator(0);
    }
    
    public SavedState()
    {
        // Leaves the parent null, which is the state EMPTY_STATE holds.
        superState = null;
    }
    
    public SavedState(Parcelable _superState)
    {
        // Callers pass EMPTY_STATE instead of null to mean no parent.
        if(_superState == null)
        {
            throw new IllegalArgumentException("superState must not be null");
        }
        
        superState = (_superState != SavedState.EMPTY_STATE ? _superState : null);
    }
    
    public SavedState(Parcel source, ClassLoader loader)
    {
        Parcelable superState = source.readParcelable(loader);
        // Stores the marker instead of null, so a parcel holding no parent reads back as
        // EMPTY_STATE.
        if(superState == null)
        {
            superState = SavedState.EMPTY_STATE;
        }
        
        this.superState = superState;
    }
    
    @Override
    public final int describeContents()
    {
        return(0);
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes the parent using its own Parcelable form, or a null entry when the parent is
        // null.
        dest.writeParcelable(superState, flags);
    }
}
