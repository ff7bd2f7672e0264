/*
 * Holds the effect tool's two choices as plain indices and moves them between instances. set and
 * the copy constructor copy both fields, reset returns them to 0, and isParameterReallyChanged
 * compares them. writeToParcel and the Parcel constructor carry them through a Parcel.
 */
package com.photo.frame.collageFunction.helper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The effect tool's choices: the selected texture and light overlay (0 = none for each).
 */
public class Parameter implements Parcelable {

    public int selectedTextureIndex;
    public int selectedOverlayIndex;

    public Parameter() {
    }

    public Parameter(Parameter other) {
        set(other);
    }

    protected Parameter(Parcel in) {
        // Fields are read in the order writeToParcel writes them, texture then overlay; changing
        // one order without the other swaps the values.
        selectedTextureIndex = in.readInt();
        selectedOverlayIndex = in.readInt();
    }

    public void set(Parameter other) {
        selectedTextureIndex = other.selectedTextureIndex;
        selectedOverlayIndex = other.selectedOverlayIndex;
    }

    public void reset() {
        selectedTextureIndex = 0;
        selectedOverlayIndex = 0;
    }

    /** True when other holds a different choice. */
    public boolean isParameterReallyChanged(Parameter other) {
        // For example, texture 2 with overlay 0 against texture 2 with overlay 1 returns true; it
        // is false only when both indices match.
        return selectedTextureIndex != other.selectedTextureIndex || selectedOverlayIndex != other.selectedOverlayIndex;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(selectedTextureIndex);
        dest.writeInt(selectedOverlayIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            return new Parameter(in);
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };
}
