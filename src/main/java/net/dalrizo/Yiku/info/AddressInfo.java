/*
 * Holds a shipping address and moves it between screens in two forms. One is a Parcelable written
 * and read field by field in a fixed order; the other is Gson JSON from toString(). Most fields
 * have setters so an edit screen can fill them in. id and isdefault have no setters and get their
 * values only from JSON or a parcel.
 */
package net.dalrizo.Yiku.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A shipping address. Travels as the parcelable "info" extra to the edit screen and comes back
 * as its toString() JSON in the result's "info" string extra.
 */
public class AddressInfo implements Parcelable {
    private int id;
    /**
     * 1 for the user's default address.
     */
    private int isdefault;
    private String username;
    private String mobile;
    private String provincename;
    private String cityname;
    private String distinctname;
    private String detail;

    public AddressInfo() {
    }

    /**
     * Reads must mirror writeToParcel exactly: the two ints id and isdefault, then the six
     * strings. A Parcel carries no field names, so two swapped strings would land silently in the
     * wrong fields.
     */
    protected AddressInfo(Parcel in) {
        id = in.readInt();
        isdefault = in.readInt();
        username = in.readString();
        mobile = in.readString();
        provincename = in.readString();
        cityname = in.readString();
        distinctname = in.readString();
        detail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(isdefault);
        dest.writeString(username);
        dest.writeString(mobile);
        dest.writeString(provincename);
        dest.writeString(cityname);
        dest.writeString(distinctname);
        dest.writeString(detail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name to rebuild the object from a parcel, so it must stay
     * public, static and final under this name.
     */
    public static final Creator<AddressInfo> CREATOR = new Creator<AddressInfo>() {
        @Override
        public AddressInfo createFromParcel(Parcel in) {
            return new AddressInfo(in);
        }

        @Override
        public AddressInfo[] newArray(int size) {
            return new AddressInfo[size];
        }
    };

    public int getId() {
        return id;
    }

    public int getIsdefault() {
        return isdefault;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvincename() {
        return provincename;
    }

    public void setProvincename(String provincename) {
        this.provincename = provincename;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getDistinctname() {
        return distinctname;
    }

    public void setDistinctname(String distinctname) {
        this.distinctname = distinctname;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        // Gson serializes every non-transient field, including id and isdefault, so the same JSON
        // can be read back into an AddressInfo with Gson.
        return new Gson().toJson(this);
    }
}
