/*
 * The stub server's part for the app's "mine" tab (StubServer): each guide's wallet (pay password,
 * bound withdrawal accounts, bills, balance), its status, withdrawals (at least 1 yuan, at most the
 * balance and three a month, WITHDRAW_RATE fee) and the pay password reset by SMS code; profile and
 * greeting, the Alipay orders that bind an account, nickname, avatar and login password changes,
 * and the app's update check.
 * Seed: data/wallets.json, data/profiles.json. A guide without a seed entry gets an empty one.
 */
package stubserver;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Mine {
    /** 0 Alipay, 1 bank card (AccountList_Info.bindType). */
    public static final int ALIPAY = 0;
    public static final int BANK_CARD = 1;
    /** What an Alipay binding charges; the payment goes to the wallet. */
    public static final double ALIPAY_BIND_AMOUNT = 0.01;
    /** The share of a withdrawal the bank or Alipay charges (shown by the app; the wallet pays the amount). */
    public static final double WITHDRAW_RATE = 0.008;
    public static final int WITHDRAWALS_A_MONTH = 3;

    public static final class Wallet {
        public long guideId;
        /** md5 of the pay password, "" while none is set. */
        public String payPassword = "";
        public double balance;
        public List<Bound> accounts = new ArrayList<>();
        /** Newest first. */
        public List<Bill> bills = new ArrayList<>();
    }

    /** A bound withdrawal account (AccountList_Info). */
    public static final class Bound {
        public int bindId;
        public int bindType;
        public String account;
    }

    /** A bill (Transaction_Info): billType 0 enrolment, 1 refund, 2 withdrawal, 3 top-up. */
    public static final class Bill {
        public long createDate;
        public int billType;
        public double fee;
    }

    /** The guide's basic profile (GuideBasicInfo) and greeting. */
    public static final class Profile {
        public long guideId;
        public String realname = "";
        public int age;
        /** 1 male, 0 female (as ApplyGuide_Activity sends it). */
        public int sex;
        public String profName = "";
        public String cityName = "";
        public String remainTime = "";
        public String language = "";
        public String hometown = "";
        public String greeting = "";
    }

    /** An Alipay order made to bind an account; nothing pays it here. */
    public static final class Order {
        public String orderCode;
        public long guideId;
        public double amount;
    }

    public final List<Wallet> wallets = StubServer.seed("wallets", Wallet.class);
    public final List<Profile> profiles = StubServer.seed("profiles", Profile.class);
    public final Map<String, Order> orders = new HashMap<>();
    /** The update check: the newest version and the oldest one still allowed (older ones must update). */
    public String latestVersion = "1.2.1";
    public String oldestVersion = "1.0.0";
    public String downloadUrl = "https://h5.guideapp.example/download/guide.apk";

    Mine(StubServer s) {
        s.api("autoupdate/checkGuideAutoUpdate.do", r -> {
            String version = r.param("version");
            boolean should = compare(version, latestVersion) < 0;
            return StubServer.map("shouldUpdate", should, "mustUpdate", compare(version, oldestVersion) < 0,
                    "downloadUrl", should ? downloadUrl : "");
        });
        s.api("guide/getGuideBaseInfo.do", r -> baseInfo(s.account, r.number("guideId", 0)));
        s.api("guide/modifyGuideInfo.do", r -> {
            Guide g = s.account.auth(r);
            if (r.param("nickname").trim().isEmpty()) {
                throw new StubServer.Fail("昵称不能为空");
            }
            g.nickname = r.param("nickname");
            if (!r.param("avatar").isEmpty()) {
                g.avatar = r.param("avatar");
            }
            return null;
        });
        s.api("guide/modifyPassword.do", r -> {
            Guide g = s.account.auth(r);
            if (!g.password.equals(r.param("oldPwd"))) {
                throw new StubServer.Fail("原密码错误");
            }
            g.password = r.param("newPwd");
            return null;
        });
        s.api("guidereception/getGuideReception.do", r ->
                StubServer.map("content", profile(s.account.auth(r).guideId).greeting));
        s.api("guidereception/guideReception.do", r -> {
            Profile p = profile(s.account.auth(r).guideId);
            if (r.param("content").trim().isEmpty()) {
                throw new StubServer.Fail("请输入问候语");
            }
            p.greeting = r.param("content");
            return null;
        });
        s.api("accountCash/resetPassword.do", r -> {
            Wallet w = wallet(s.account.auth(r).guideId);
            if (r.param("passwd").isEmpty()) {
                throw new StubServer.Fail("请输入支付密码");
            }
            w.payPassword = r.param("passwd");
            return null;
        });
        s.api("accountBind/bindAlipay.do", r -> {
            Order o = new Order();
            o.guideId = s.account.auth(r).guideId;
            o.orderCode = "BA" + o.guideId + "-" + (orders.size() + 1);
            o.amount = ALIPAY_BIND_AMOUNT;
            orders.put(o.orderCode, o);
            return StubServer.map("orderCode", o.orderCode, "amount", o.amount);
        });
        s.api("alipay/mobileOrder.do", r -> {
            Order o = orders.get(r.param("orderCode"));
            if (o == null || o.guideId != s.account.auth(r).guideId) {
                throw new StubServer.Fail("订单不存在");
            }
            String info = "out_trade_no=\"" + o.orderCode + "\"&subject=\"绑定支付宝\"&total_fee=\"" + o.amount + "\"";
            // The sign is an MD5 hex digest of the order string alone, padded to 32 digits, with
            // no merchant key mixed in, and no Alipay service is called.
            byte[] sign = MessageDigest.getInstance("MD5").digest(info.getBytes(StandardCharsets.UTF_8));
            return info + "&sign=\"" + String.format("%032x", new BigInteger(1, sign)) + "\"&sign_type=\"MD5\"";
        });
        s.api("sms/sendBindUnionCode.do", r -> {
            s.account.auth(r);
            return s.account.sendCode(r.param("mobile"));
        });
        s.api("accountBind/bindBank.do", r -> {
            Wallet w = wallet(s.account.auth(r).guideId);
            if (!r.param("account").matches("\\d{12,19}")) {
                throw new StubServer.Fail("请输入正确的银行卡号");
            }
            s.account.useCode(r.param("mobile"), r.param("verifyCode"));
            Bound b = new Bound();
            b.bindId = w.accounts.stream().mapToInt(x -> x.bindId).max().orElse(0) + 1;
            b.bindType = BANK_CARD;
            b.account = r.param("account");
            w.accounts.add(b);
            return StubServer.map("bindId", b.bindId);
        });
        s.api("accountCash/getAccountCashStatus.do", r -> {
            Wallet w = wallet(s.account.auth(r).guideId);
            return StubServer.map("accountStatus", w.payPassword.isEmpty() ? 0 : 1, "isBind", w.accounts.isEmpty() ? 0 : 1);
        });
        s.api("accountCash/getAccountUserCash.do", r ->
                StubServer.map("banlance", wallet(s.account.auth(r).guideId).balance));
        s.api("accountBind/getAccountBindList.do", r -> {
            long type = r.number("bindType", -1);
            List<Bound> list = new ArrayList<>();
            for (Bound b : wallet(s.account.auth(r).guideId).accounts) {
                if (type < 0 || b.bindType == type) {
                    list.add(b);
                }
            }
            return StubServer.map("withdrawRate", WITHDRAW_RATE, "accountBindList", list);
        });
        s.api("accountCash/withdraw.do", r -> {
            Wallet w = wallet(s.account.auth(r).guideId);
            if (w.payPassword.isEmpty() || !w.payPassword.equals(r.param("passwd"))) {
                throw new StubServer.Fail("支付密码错误");
            }
            long bindId = r.number("bindId", 0);
            if (w.accounts.stream().noneMatch(b -> b.bindId == bindId)) {
                throw new StubServer.Fail("请选择提现账户");
            }
            double amount;
            try {
                amount = Double.parseDouble(r.param("amount"));
            } catch (NumberFormatException e) {
                throw new StubServer.Fail("请输入提现金额");
            }
            if (amount < 1) {
                throw new StubServer.Fail("提现金额须为一元以上");
            }
            if (amount > w.balance) {
                throw new StubServer.Fail("输入金额超出现金余额");
            }
            Calendar now = Calendar.getInstance();
            Calendar at = Calendar.getInstance();
            int thisMonth = 0;
            for (Bill b : w.bills) {
                at.setTimeInMillis(b.createDate);
                if (b.billType == 2 && at.get(Calendar.YEAR) == now.get(Calendar.YEAR) && at.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                    thisMonth++;
                }
            }
            if (thisMonth >= WITHDRAWALS_A_MONTH) {
                throw new StubServer.Fail("本月提款次数已超过3次");
            }
            w.balance = BigDecimal.valueOf(w.balance).subtract(BigDecimal.valueOf(amount)).doubleValue();
            Bill bill = new Bill();
            bill.createDate = now.getTimeInMillis();
            bill.billType = 2;
            bill.fee = amount;
            w.bills.add(0, bill);
            return null;
        });
        s.api("sms/sendFindPwdCodeOfCash.do", r -> s.account.sendCode(s.account.auth(r).mobile));
        s.api("accountCash/findPassword.do", r -> {
            Guide g = s.account.auth(r);
            if (r.param("newPwd").isEmpty()) {
                throw new StubServer.Fail("请输入支付密码");
            }
            s.account.useCode(g.mobile, r.param("verifyCode"));
            wallet(g.guideId).payPassword = r.param("newPwd");
            return null;
        });
        s.api("accountBill/getAccountBillDetailList.do", r -> {
            List<Bill> bills = wallet(s.account.auth(r).guideId).bills;
            int size = (int) r.number("pageSize", 10);
            int from = (int) Math.min(bills.size(), Math.max(0, (r.number("page", 1) - 1) * size));
            return bills.subList(from, Math.min(bills.size(), from + size));
        });
    }

    public Wallet wallet(long guideId) {
        for (Wallet w : wallets) {
            if (w.guideId == guideId) {
                return w;
            }
        }
        Wallet w = new Wallet();
        w.guideId = guideId;
        wallets.add(w);
        return w;
    }

    /** The guide's basic info as the screens read it (GuideBasicInfo); the shop preview shows it too. */
    public Map<String, Object> baseInfo(Account account, long id) {
        Guide g = account.guides.stream().filter(x -> x.guideId == id).findFirst()
                .orElseThrow(() -> new StubServer.Fail("暂未查询到当地人信息"));
        Profile p = profile(id);
        return StubServer.map("guideId", g.guideId, "nickname", g.nickname, "realname", p.realname,
                "age", p.age, "sex", p.sex, "profName", p.profName, "cityName", p.cityName,
                "remainTime", p.remainTime, "language", p.language, "hometown", p.hometown);
    }

    public Profile profile(long guideId) {
        for (Profile p : profiles) {
            if (p.guideId == guideId) {
                return p;
            }
        }
        Profile p = new Profile();
        p.guideId = guideId;
        profiles.add(p);
        return p;
    }

    /** Compares dotted version names by their numbers ("1.10" is newer than "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
