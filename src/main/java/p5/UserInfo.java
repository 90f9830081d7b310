/*
 * A mutable holder of a room user's profile, filled and read through plain getters and setters.
 * Every field starts at its Java default except headUrl. loadAvatarFrame is the one setter that
 * changes its input before storing it.
 */
package p5;

/** A room user's base info as the backend sends it. */
public class UserInfo {
    private String userId;
    private String nickname;
    /**
     * Starts empty rather than null, so getHeadUrl gives a non-null string until something sets it
     * to null.
     */
    private String headUrl = "";
    private int gender;
    private int level;
    private String avatarFrameUrl;
    private int avatarFrameType;
    private String signature;
    private String city;
    private String medalId;
    private String medalUrl;
    /**
     * Held apart from medalId and medalUrl; setting one of them does not change the others.
     */
    private UserBadge badge;
    private String honorName;
    private int infoVersion;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getHeadUrl() { return headUrl; }
    public void setHeadUrl(String headUrl) { this.headUrl = headUrl; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public String getAvatarFrameUrl() { return avatarFrameUrl; }
    public void setAvatarFrameUrl(String avatarFrameUrl) { this.avatarFrameUrl = avatarFrameUrl; }
    public int getAvatarFrameType() { return avatarFrameType; }
    public void setAvatarFrameType(int avatarFrameType) { this.avatarFrameType = avatarFrameType; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getMedalId() { return medalId; }
    public void setMedalId(String medalId) { this.medalId = medalId; }
    public String getMedalUrl() { return medalUrl; }
    public void setMedalUrl(String medalUrl) { this.medalUrl = medalUrl; }
    public UserBadge getBadge() { return badge; }
    public void setBadge(UserBadge badge) { this.badge = badge; }
    public String getHonorName() { return honorName; }
    public void setHonorName(String honorName) { this.honorName = honorName; }
    public int getInfoVersion() { return infoVersion; }
    public void setInfoVersion(int infoVersion) { this.infoVersion = infoVersion; }

    /** The avatar frame to show: the url given, or none when it is empty. */
    public void loadAvatarFrame(String url) {
        // url must not be null. Example: "" stores null, so getAvatarFrameUrl gives null, while
        // "a.png" is stored as is.
        avatarFrameUrl = url.isEmpty() ? null : url;
    }
}
