/*
 * The stub server's accounts (StubServer): SMS codes, register, log in, reset the password, the
 * guide application and its review state, and the guideId+token check the other endpoints use.
 * Passwords arrive md5'd. An application waits for review until a test calls review(), as the
 * platform's reviewers would. Seed: data/guides.json (guide 13800000001, password 123456, approved).
 */
package stubserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Account {
    public final List<Guide> guides = StubServer.seed("guides", Guide.class);
    /** The last SMS code sent to each mobile; a code is used up by the request it checks. */
    public final Map<String, String> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Account(StubServer s) {
        s.api("sms/sendGuideRegisterCode.do", r -> {
            if (byMobile(r.param("mobile")) != null) {
                throw new StubServer.Fail("该手机号已注册");
            }
            return sendCode(r.param("mobile"));
        });
        s.api("sms/sendGuideFindPwdCode.do", r -> {
            if (byMobile(r.param("mobile")) == null) {
                throw new StubServer.Fail("该手机号未注册");
            }
            return sendCode(r.param("mobile"));
        });
        s.api("guide/register.do", r -> {
            String mobile = r.param("mobile");
            if (byMobile(mobile) != null) {
                throw new StubServer.Fail("该手机号已注册");
            }
            if (r.param("password").isEmpty()) {
                throw new StubServer.Fail("密码不能为空");
            }
            useCode(mobile, r.param("verifyCode"));
            Guide g = new Guide();
            g.guideId = guides.stream().mapToLong(x -> x.guideId).max().orElse(10000) + 1;
            g.mobile = mobile;
            g.password = r.param("password");
            g.token = newToken();
            g.countryCode = r.param("countryCode");
            g.invitedCode = r.param("invitedCode");
            g.inviteCode = Long.toString(g.guideId, 36).toUpperCase();
            guides.add(g);
            return view(g);
        });
        s.api("guidelogin/login.do", r -> {
            Guide g = byMobile(r.param("mobile"));
            if (g == null) {
                throw new StubServer.Fail("该手机号未注册");
            }
            if (!g.password.equals(r.param("password"))) {
                throw new StubServer.Fail("密码错误");
            }
            return view(g);
        });
        s.api("guide/findPassword.do", r -> {
            Guide g = byMobile(r.param("mobile"));
            if (g == null) {
                throw new StubServer.Fail("该手机号未注册");
            }
            if (r.param("newPwd").isEmpty()) {
                throw new StubServer.Fail("密码不能为空");
            }
            useCode(g.mobile, r.param("verifyCode"));
            g.password = r.param("newPwd");
            return view(g);
        });
        s.api("guidereview/getReviewGuide.do", r -> {
            Guide g = auth(r);
            return StubServer.map("reviewState", g.reviewState, "comment", g.comment);
        });
        s.api("guide/getGuideApplyInfo.do", r -> {
            Guide g = auth(r);
            if (g.application == null) {
                throw new StubServer.Fail("暂未提交认证信息");
            }
            return g.application;
        });
        s.api("guide/applyAsGuide.do", r -> {
            Guide g = auth(r);
            if (g.reviewState == 1) {
                throw new StubServer.Fail("您已通过认证");
            }
            Guide.Application a = new Guide.Application();
            a.realname = r.param("realname");
            a.nickname = r.param("nickname");
            a.avatar = r.param("avatar");
            a.idPhoto = r.param("idPhoto");
            if (a.realname.trim().isEmpty() || a.nickname.trim().isEmpty() || a.avatar.isEmpty() || a.idPhoto.isEmpty()) {
                throw new StubServer.Fail("请填写完整的认证信息");
            }
            a.qq = r.number("qq", 0);
            a.birthday = r.number("birthday", 0);
            a.sex = (int) r.number("sex", 0);
            a.weixin = r.param("weixin");
            a.email = r.param("email");
            a.remainTime = r.param("remainTime");
            a.profName = r.param("profName");
            a.cityCode = r.param("cityCode");
            a.cityName = r.param("cityName");
            a.language = r.param("language");
            a.hometown = r.param("hometown");
            a.countryCode = r.param("countryCode");
            g.application = a;
            g.nickname = a.nickname;
            g.avatar = a.avatar;
            g.reviewState = 2;
            g.comment = "";
            return null;
        });
    }

    /** The platform's reviewer decides on a waiting application: approved, or rejected with a comment. */
    public void review(long guideId, boolean approve, String comment) {
        for (Guide g : guides) {
            if (g.guideId == guideId && g.reviewState == 2) {
                g.reviewState = approve ? 1 : 0;
                g.comment = approve ? "" : comment;
                return;
            }
        }
        throw new IllegalStateException("no application of " + guideId + " waits for review");
    }

    /** The guide that guideId and token name; else the call fails. */
    public Guide auth(Req r) {
        long id = r.number("guideId", 0);
        for (Guide g : guides) {
            if (g.guideId == id && g.token.equals(r.param("token"))) {
                return g;
            }
        }
        throw new StubServer.Fail("登录信息已失效，请重新登录");
    }

    public Guide byMobile(String mobile) {
        for (Guide g : guides) {
            if (g.mobile.equals(mobile)) {
                return g;
            }
        }
        return null;
    }

    Object sendCode(String mobile) {
        if (mobile.isEmpty()) {
            throw new StubServer.Fail("请输入手机号");
        }
        // No SMS is sent here: the code, 0 to 9999 padded to four digits (37 becomes "0037"), is
        // only kept in smsCodes, where a test can read it, and a second request for the same
        // mobile replaces the first code.
        smsCodes.put(mobile, String.format("%04d", random.nextInt(10000)));
        return null;
    }

    void useCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(mobile))) {
            throw new StubServer.Fail("验证码错误");
        }
        smsCodes.remove(mobile);
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** What register, login and findPassword hand back about the guide; the city is its application's. */
    private static Object view(Guide g) {
        Guide.Application a = g.application == null ? new Guide.Application() : g.application;
        return StubServer.map("guideId", g.guideId, "token", g.token, "mobile", g.mobile,
                "avatar", g.avatar, "nickname", g.nickname, "inviteCode", g.inviteCode,
                "reviewState", g.reviewState, "countryCode", a.countryCode == null ? "" : a.countryCode,
                "cityCode", a.cityCode == null ? "" : a.cityCode, "cityName", a.cityName == null ? "" : a.cityName);
    }
}
