/*
 * Represents one product in a seller's own list, with the category id, status, city and media
 * needed to prefill an edit screen. Gson fills it by field name. Between screens it travels as a
 * Parcelable whose constructor reads the same eleven fields in the order writeToParcel writes
 * them.
 */
package net.dalrizo.Yiku.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A product of a seller's list (product/listmy, product/listonsale), with what the edit screen
 * needs to republish it; travels there as the parcelable "info" extra.
 */
public class GoodsListInfo implements Parcelable {
    private long id;
    private long cid;
    private String name;
    private String content;
    private String pic;
    private List<String> pics;
    private String video;
    private String credprice;
    private int status;
    /**
     * cityId is a String, not a number, and is parceled with writeString; changing its type means
     * changing both the read and the write.
     */
    private String cityId;
    private String cityName;

    public GoodsListInfo() {
    }

    /**
     * The order is two longs (id, cid), then strings, the picture list, more strings, the int
     * status, and the two city strings. A new field must go in at the same position in both this
     * constructor and writeToParcel.
     */
    protected GoodsListInfo(Parcel in) {
        id = in.readLong();
        cid = in.readLong();
        name = in.readString();
        content = in.readString();
        pic = in.readString();
        // Pairs with writeStringList: a null list survives the round trip as null and a non-null
        // one comes back as an ArrayList.
        pics = in.createStringArrayList();
        video = in.readString();
        credprice = in.readString();
        status = in.readInt();
        cityId = in.readString();
        cityName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(cid);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeString(pic);
        dest.writeStringList(pics);
        dest.writeString(video);
        dest.writeString(credprice);
        dest.writeInt(status);
        dest.writeString(cityId);
        dest.writeString(cityName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up CREATOR by name to rebuild a GoodsListInfo from the parcel.
     */
    public static final Creator<GoodsListInfo> CREATOR = new Creator<GoodsListInfo>() {
        @Override
        public GoodsListInfo createFromParcel(Parcel in) {
            return new GoodsListInfo(in);
        }

        @Override
        public GoodsListInfo[] newArray(int size) {
            return new GoodsListInfo[size];
        }
    };

    public long getId() {
        return id;
    }

    public long getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getPic() {
        return pic;
    }

    public List<String> getPics() {
        return pics;
    }

    public String getVideo() {
        return video;
    }

    public String getCredprice() {
        return credprice;
    }

    public int getStatus() {
        return status;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }
}
