/*
 * Represents one feed post. Gson fills the server fields, and the counters and flags have setters
 * so a list row can be updated after a like, comment or follow without reloading. Three transient
 * fields hold the comment page number, the loaded comments and the thumbs. Gson skips transient
 * fields in both directions, so these keep their Java defaults after parsing.
 */
package net.dalrizo.Yiku.info;

import java.util.ArrayList;
import java.util.List;

/**
 * A moment (post) of the feed. The last three fields are this device's cache of the post's
 * comments and thumbs; they are not part of the server's JSON.
 */
public class WriteFriendsInfo {
    private long id;
    private long uid;
    private String nick_name;
    private String avatar;
    private String collegeName;
    private String city_name;
    private String content;
    private String video;
    private List<String> pics;
    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    private String createtime;
    /**
     * 0 everyone, 1 friends, 2 schoolmates
     */
    private int opentype;
    private int shares;
    private int thumbs;
    private int comments;
    private boolean followed;
    private boolean thumbed;

    /**
     * This is 0 after parsing and afterwards holds whatever the caller last set.
     */
    private transient int commentPage;
    /**
     * Gson builds the object through the implicit no-argument constructor, so this initializer
     * runs and the list starts empty rather than null. It becomes null only if setCommentData
     * passes null.
     */
    private transient List<CommentsListInfo> commentData = new ArrayList<>();
    /**
     * There is no initializer, so this stays null until setThumblist is called; check it before
     * reading.
     */
    private transient List<ThumbsListInfo> thumblist;

    public long getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCollegeName() {
        return collegeName;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getContent() {
        return content;
    }

    public String getVideo() {
        return video;
    }

    public List<String> getPics() {
        return pics;
    }

    public String getCreatetime() {
        return createtime;
    }

    public int getOpentype() {
        return opentype;
    }

    public int getShares() {
        return shares;
    }

    public int getThumbs() {
        return thumbs;
    }

    public void setThumbs(int thumbs) {
        this.thumbs = thumbs;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean isThumbed() {
        return thumbed;
    }

    public void setThumbed(boolean thumbed) {
        this.thumbed = thumbed;
    }

    public int getCommentPage() {
        return commentPage;
    }

    public void setCommentPage(int commentPage) {
        this.commentPage = commentPage;
    }

    public List<CommentsListInfo> getCommentData() {
        return commentData;
    }

    /**
     * The given list is stored itself, not copied, so later changes the caller makes to it show up
     * here.
     */
    public void setCommentData(List<CommentsListInfo> commentData) {
        this.commentData = commentData;
    }

    public List<ThumbsListInfo> getThumblist() {
        return thumblist;
    }

    public void setThumblist(List<ThumbsListInfo> thumblist) {
        this.thumblist = thumblist;
    }
}
