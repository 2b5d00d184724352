// Stand-in for the Nokia maps layer with the Google Maps v2 API on HERE maps (com.nokia.android.gms.maps.GoogleMapOptions): no registry serves the SDK.
package com.nokia.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

/** Map settings handed to a map fragment in its arguments; each setter returns this. */
public final class GoogleMapOptions implements Parcelable {

    private boolean mCompassEnabled = true;
    private boolean mRotateGesturesEnabled = true;
    private boolean mTiltGesturesEnabled = true;

    public GoogleMapOptions() {
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        mTiltGesturesEnabled = enabled;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCompassEnabled ? 1 : 0);
        dest.writeInt(mRotateGesturesEnabled ? 1 : 0);
        dest.writeInt(mTiltGesturesEnabled ? 1 : 0);
    }

    public static final Parcelable.Creator<GoogleMapOptions> CREATOR = new Parcelable.Creator<GoogleMapOptions>() {
        @Override
        public GoogleMapOptions createFromParcel(Parcel source) {
            return new GoogleMapOptions().compassEnabled(source.readInt() == 1)
                    .rotateGesturesEnabled(source.readInt() == 1).tiltGesturesEnabled(source.readInt() == 1);
        }

        @Override
        public GoogleMapOptions[] newArray(int size) {
            return new GoogleMapOptions[size];
        }
    };
}
