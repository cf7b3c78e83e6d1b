/*
 * Hands each parcel to the SlidingPanel$SavedState constructor that reads it, and makes arrays of
 * that class with the requested size.
 */
package com.mivorio.dev449259.app409722;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SlidingPanel$SavedState from a parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new SlidingPanel$SavedState(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SlidingPanel$SavedState[size];
    }
}
