package net.dalrizo.Yiku.info;

/**
 * Another user's profile (user/odetail): whether the current user follows them, and the profile
 * in data.
 */
public class OtherDetailInfo extends ReponseInfo {
    /**
     * This flag sits at the top level of the answer, not inside data.
     */
    private boolean followed;
    /**
     * This is null when the answer has no "data" object.
     */
    private OtherDetailItem data;

    public boolean isFollowed() {
        return followed;
    }

    public OtherDetailItem getData() {
        return data;
    }

    /**
     * The profile; c_name is the remark name the current user gave them.
     */
    public static class OtherDetailItem {
        private int following;
        private int followers;
        private String c_name;
        private String nick_name;
        private String short_desc;
        private String college_name;
        private String city;
        private String avatar;
        /**
         * Gender code as in UserDetailInfo: 0 secret, 1 male, 2 female.
         */
        private int gender;

        public int getFollowing() {
            return following;
        }

        public int getFollowers() {
            return followers;
        }

        public String getC_name() {
            return c_name;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getShort_desc() {
            return short_desc;
        }

        public String getCollege_name() {
            return college_name;
        }

        public String getCity() {
            return city;
        }

        public String getAvatar() {
            return avatar;
        }

        /**
         * The gender as a string resource (the caller passes it to setText).
         */
        public int getGender() {
            // Returns a resource id, not the code. 1 gives sex_man, 2 gives sex_woman, and any
            // other value gives sex_secret.
            return UserDetailInfo.genderText(gender);
        }
    }
}
