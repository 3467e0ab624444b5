/*
 * Carries one location between processes as a Parcelable: two coordinates and seven text fields.
 * writeToParcel writes them in a fixed order, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same order. Adding, removing or moving a field therefore means changing
 * both together.
 */
package com.branoro.plugin.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A location or place that {@link IMapCallback} hands to a native module; the field names are
 * those of GaodeMapBean's place JSON, which Gson reads into it (a place has its name too).
 */
public class LocationInfo implements Parcelable {

    /**
     * Coordinates that are never set stay 0.0, and after parceling they cannot be told apart from
     * a real zero.
     */
    double longitude;
    double latitude;
    String address;
    String province;
    String city;
    String citycode;
    String district;
    String street;
    String name;

    public LocationInfo() {
    }

    protected LocationInfo(Parcel in) {
        longitude = in.readDouble();
        latitude = in.readDouble();
        // Null strings survive the round trip, because writeString(null) is read back as null.
        address = in.readString();
        province = in.readString();
        city = in.readString();
        citycode = in.readString();
        district = in.readString();
        street = in.readString();
        name = in.readString();
    }

    /**
     * The Parcelable framework looks this static field up by name to rebuild instances, so
     * renaming it or making it non-public breaks unmarshalling.
     */
    public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel in) {
            return new LocationInfo(in);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(address);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(citycode);
        dest.writeString(district);
        dest.writeString(street);
        dest.writeString(name);
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
