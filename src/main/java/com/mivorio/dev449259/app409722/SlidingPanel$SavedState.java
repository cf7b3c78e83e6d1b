/*
 * Saved view state for the sliding panel: the superclass state plus one int, written and read back
 * in the same order.
 */
package com.mivorio.dev449259.app409722;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState
{

    public static final Parcelable.Creator CREATOR = new SavedStateCreator();
    int state;

    SlidingPanel$SavedState(Parcel parcel)
    {
        super(parcel);
        // Must be read in the same order that writeToParcel writes it, after the superclass state.
        state = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(state);
    }
}
