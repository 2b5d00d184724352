package com.nokia.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class TileOverlayOptions implements Parcelable {

    private TileProvider m_provider = null;
    /**
     * The defaults are zIndex 0 and visible. The provider starts null and has to be set before an
     * overlay is built from these options.
     */
    private float m_zIndex = 0;
    private boolean m_visible = true;

    public TileOverlayOptions() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets the TileProvider for this tile overlay.
     */
    public TileProvider getTileProvider() {
        return m_provider;
    }

    /**
     * Returns the tile overlay's zIndex value.
     */
    public float getZIndex() {
        return m_zIndex;
    }

    /**
     * Returns the visibility of this tile overlay.
     */
    public boolean isVisible() {
        return m_visible;
    }

    /**
     * Sets the tile provider for this tile overlay.
     * <p>
     * Created tileOverlays must have a tile provider.
     * </p>
     * 
     * @param tileProvider The tile provider.
     */
    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        // Each setter returns this so calls can be chained.
        m_provider = tileProvider;
        return this;
    }

    /**
     * Sets the visibility of this tile overlay.
     * 
     * @param visible Whether the tile overlay should display on the map: true to display false to hide.
     */
    public TileOverlayOptions visible(boolean visible) {
        m_visible = visible;
        return this;
    }

    /**
     * Sets the zIndex for this tile overlay.
     * <p>
     * Overlays with higher zIndices are drawn above those with lower indices.
     * </p>
     * 
     * @param zIndex The zIndex value.
     */
    public TileOverlayOptions zIndex(float zIndex) {
        m_zIndex = zIndex;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only zIndex and visibility are written. The provider is not, so options rebuilt from a
        // parcel have a null provider.
        dest.writeFloat(m_zIndex);
        dest.writeInt(m_visible ? 1 : 0);

    }

    // Creator
    public static final Parcelable.Creator<TileOverlayOptions> CREATOR = new Parcelable.Creator<TileOverlayOptions>() {
        @Override
        public TileOverlayOptions createFromParcel(Parcel source) {
            return new TileOverlayOptions(source);
        }

        @Override
        public TileOverlayOptions[] newArray(int size) {
            return new TileOverlayOptions[size];
        }
    };

    // Private constructor used by Creator to create object from parcel data
    private TileOverlayOptions(Parcel source) {
        // Reads must follow the write order in writeToParcel: the float first, then the int.
        m_zIndex = source.readFloat();
        // Any value other than 1 reads back as not visible.
        m_visible = (source.readInt() == 1) ? true : false;
    }
}
