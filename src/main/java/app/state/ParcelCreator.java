/*
 * Parcelable creator shared by several saved-state classes, where kind chooses the type to build:
 * 0 for the empty SavedState, 1 for A_2, 2 for LoaderState, and 3 or any other value for
 * ResultState. Both createFromParcel forms take the same branches, and the form without a loader
 * passes null as the class loader. newArray sizes arrays of the matching type.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.A_2;

import h0.LoaderState;

import k.ResultState;

public final class ParcelCreator implements Parcelable.ClassLoaderCreator
{
    public final int kind;
    
    public ParcelCreator(int _kind)
    {
        kind = _kind;
    }
	
    @Override
    public final Object createFromParcel(Parcel source, ClassLoader loader)
    {
        switch(kind)
        {
            case 2:
            {
                return(new LoaderState(source, loader));
            }
            case 1:
            {
                return(new A_2(source, loader));
            }
            // Kind 0 backs SavedState.CREATOR. It returns the shared EMPTY_STATE instead of a new
            // object.
            case 0:
            {
                final Parcelable superState = source.readParcelable(loader);
                if(superState != null)
                {
                    // Kind 0 accepts only a parcel whose parent is null. Anything else is rejected
                    // rather than dropped.
                    throw new IllegalStateException("superState must be null");
                }
                return(SavedState.EMPTY_STATE);
            }
            // Kind 3 and any unknown kind build a ResultState.
            case 3: default:
            {
                return(new ResultState(source, loader));
            }
        }
    }
    
    @Override
    public final Object createFromParcel(Parcel source)
    {
        switch(kind)
        {
            case 2:
            {
                return(new LoaderState(source, null));
            }
            case 1:
            {
                return(new A_2(source, null));
            }
            case 0:
            {
                // A null loader makes the parcel use its default class loader.
                final Parcelable superState = source.readParcelable(null);
                if(superState != null)
                {
                    throw new IllegalStateException("superState must be null");
                }
                return(SavedState.EMPTY_STATE);
            }
            case 3: default:
            {
                return(new ResultState(source, null));
            }
        }
    }
    
    @Override
    public final Object[] newArray(int size)
    {
        switch(kind)
        {
            case 2:
            {
                return(new LoaderState[size]);
            }
            case 1:
            {
                return(new A_2[size]);
            }
            case 0:
            {
                // Typed as the abstract SavedState, so the array can hold EMPTY_STATE.
                return(new SavedState[size]);
            }
            case 3: default:
            {
                return(new ResultState[size]);
            }
        }
    }
}
