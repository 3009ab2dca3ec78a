/*
 * Holds one product's full details, filled by Gson from JSON field names and passed between
 * screens as a Parcelable. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, with the picture list sent as a string list. Only getters are shown,
 * so once built, the values are read through this type and not changed.
 */
package net.dalrizo.Yiku.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One product in full (product/info). Handed on to the chat screen as the parcelable "info"
 * extra; uid is the seller.
 */
public class GoodsDetailInfo implements Parcelable {
    private long id;
    private long uid;
    private String name;
    private String pic;
    private List<String> pics;
    private String video;
    private String credprice;
    private String content;
    private String cityName;
    private String createtime;

    public GoodsDetailInfo() {
    }

    /**
     * id and uid are longs, so each readLong must pair with a writeLong. A readInt here would
     * shift every later field by four bytes.
     */
    protected GoodsDetailInfo(Parcel in) {
        id = in.readLong();
        uid = in.readLong();
        name = in.readString();
        pic = in.readString();
        // Pairs with writeStringList; a list written as null comes back as null rather than as an
        // empty list.
        pics = in.createStringArrayList();
        video = in.readString();
        credprice = in.readString();
        content = in.readString();
        cityName = in.readString();
        createtime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(uid);
        dest.writeString(name);
        dest.writeString(pic);
        dest.writeStringList(pics);
        dest.writeString(video);
        dest.writeString(credprice);
        dest.writeString(content);
        dest.writeString(cityName);
        dest.writeString(createtime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name when unparceling, so it must stay public static final and
     * called CREATOR.
     */
    public static final Creator<GoodsDetailInfo> CREATOR = new Creator<GoodsDetailInfo>() {
        @Override
        public GoodsDetailInfo createFromParcel(Parcel in) {
            return new GoodsDetailInfo(in);
        }

        @Override
        public GoodsDetailInfo[] newArray(int size) {
            return new GoodsDetailInfo[size];
        }
    };

    public long getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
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

    public String getContent() {
        return content;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCreatetime() {
        return createtime;
    }
}
