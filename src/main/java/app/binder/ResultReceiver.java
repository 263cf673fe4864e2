/*
 * Parcelable result holder that, when written to a parcel, sends a lazily created binder stub in
 * place of any fields. onReceiveResult is an empty hook that subclasses override to get results.
 */
package app.binder;

import parcel.ParcelableCreator;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ResultReceiver implements Parcelable {
    public static final Parcelable.Creator<ResultReceiver> CREATOR = new ParcelableCreator(13);
    public ResultStub stub;

    public void onReceiveResult(int resultCode, Bundle resultData) {}

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Locking on this makes concurrent writes create only one stub, so every parcel carries
        // the same binder.
        synchronized (this) {
            if (this.stub == null) {
                this.stub = new ResultStubImpl(this);
            }
            dest.writeStrongBinder(this.stub.asBinder());
        }
    }
}
