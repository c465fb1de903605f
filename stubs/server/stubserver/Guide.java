/*
 * A guide's account on the stub server (StubServer): what register, login, the application and its
 * review read and write. Seeded from data/guides.json.
 */
package stubserver;

public final class Guide {
    public long guideId;
    public String mobile = "";
    /** md5 of the password, as the app sends it. */
    public String password = "";
    public String token = "";
    public String countryCode = "";
    public String nickname = "";
    public String avatar = "";
    public String inviteCode = "";
    public String invitedCode = "";
    /** -1 never applied, 0 rejected, 1 approved, 2 waiting for review. */
    public int reviewState = -1;
    /** The reviewer's comment on a rejected application. */
    public String comment = "";
    /** The guide's application (GuideDetail_Info), null until one is sent. */
    public Application application;

    /** What applyAsGuide.do sends and getGuideApplyInfo.do hands back. */
    public static final class Application {
        public String realname, nickname, weixin, email, remainTime, profName, cityCode, cityName, language,
                hometown, countryCode, avatar, idPhoto;
        public long qq, birthday;
        /** 1 male, 0 female. */
        public int sex;
    }
}
