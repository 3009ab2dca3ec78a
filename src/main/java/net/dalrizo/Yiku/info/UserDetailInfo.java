/*
 * Holds the logged-in user's profile, filled by Gson, saved as JSON through toString() and passed
 * to another screen as a Parcelable. The gender is kept as a numeric code and turned into a string
 * resource id by genderText. OtherDetailInfo calls genderText too, so both profiles map codes the
 * same way. Parcel reads and writes follow one fixed order that both methods must keep.
 */
package net.dalrizo.Yiku.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import net.dalrizo.Yiku.R;

/**
 * The logged-in user's profile. Stored as its toString() JSON under "user_detail_info" and handed
 * to SettingActivity as the parcelable "info" extra.
 */
public class UserDetailInfo implements Parcelable {
    private String avatar;
    private String nickName;
    private String shortDesc;
    private String birth;
    private int collegeId;
    private String collegeName;
    private String province;
    private String city;
    private String cert;
    /**
     * Gender code, the index of R.array.sexData that setGender sends: 0 secret, 1 male, 2 female.
     */
    private int gender;

    public UserDetailInfo() {
    }

    /**
     * The order is four strings, the int collegeId, four more strings, and gender last as an int;
     * it must match writeToParcel item for item.
     */
    protected UserDetailInfo(Parcel in) {
        avatar = in.readString();
        nickName = in.readString();
        shortDesc = in.readString();
        birth = in.readString();
        collegeId = in.readInt();
        collegeName = in.readString();
        province = in.readString();
        city = in.readString();
        cert = in.readString();
        gender = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avatar);
        dest.writeString(nickName);
        dest.writeString(shortDesc);
        dest.writeString(birth);
        dest.writeInt(collegeId);
        dest.writeString(collegeName);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(cert);
        dest.writeInt(gender);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserDetailInfo> CREATOR = new Creator<UserDetailInfo>() {
        @Override
        public UserDetailInfo createFromParcel(Parcel in) {
            return new UserDetailInfo(in);
        }

        @Override
        public UserDetailInfo[] newArray(int size) {
            return new UserDetailInfo[size];
        }
    };

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getBirth() {
        return birth;
    }

    public int getCollegeId() {
        return collegeId;
    }

    public String getCollegeName() {
        return collegeName;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCert() {
        return cert;
    }

    /**
     * The gender as a string resource (callers pass it to getString/setText).
     */
    public int getGender() {
        // The stored code itself is never returned here; getGender always yields an R.string id.
        return genderText(gender);
    }

    /**
     * This method is package-private and static so OtherDetailInfo in the same package can share
     * the mapping. For example, 1 gives sex_man, 2 gives sex_woman, and 0 or any other value, such
     * as 5 or -1, gives sex_secret.
     */
    static int genderText(int gender) {
        if (gender == 1) {
            return R.string.sex_man;
        } else if (gender == 2) {
            return R.string.sex_woman;
        }
        return R.string.sex_secret;
    }

    @Override
    public String toString() {
        // Gson reads fields, not getters, so the JSON holds the numeric gender code and not a
        // resource id; reading it back restores the code.
        return new Gson().toJson(this);
    }
}
