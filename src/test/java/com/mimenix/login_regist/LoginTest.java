/*
 * Robolectric tests cover login, a refused password, resetting a forgotten password and resetting
 * the wallet password, each against a freshly started StubServer. The seeded account 13800000001
 * is fetched in setUp and shared by every test. Results are read from three places: the app's
 * shared preferences, the activities started by the tested screen, and the server's records.
 */
package com.mimenix.login_regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import com.mimenix.GuideMainActivity;
import com.mimenix.R;
import com.mimenix.Waits;
import com.mimenix.fragment.mine.Setting_Activity;
import com.mimenix.fragment.store.SelectCity_Activity;
import com.mimenix.testutil.Jobs;
import com.mimenix.tools.MyTools;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Guide;
import stubserver.StubServer;

/** Log in (with the guide's city), a refused password, "forgot password", and the wallet password reset by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StubServer server;
    private Guide guide;
    /**
     * The preferences the app saves the login into; the tests read the guide id, token and city
     * back from here.
     */
    private final SharedPreferences shared = RuntimeEnvironment.getApplication()
            .getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Its stored password accepts "123456", as the first test shows.
        guide = server.account.byMobile("13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logInAndTheMainScreenOpens() throws Exception {
        LoginMain_Activity login = loginScreen();
        logIn(login, "123456");
        Waits.until("the main screen", login::isFinishing);
        Intent main = Jobs.nextIntent(login);
        assertEquals(GuideMainActivity.class.getName(), main.getComponent().getClassName());
        // The defaults 0, "" and -1 can never match the expected values, so a missing key fails
        // the check.
        assertEquals(10001, shared.getLong("guideId", 0));
        assertEquals(guide.token, shared.getString("token", ""));
        assertEquals(1, shared.getInt("reviewState", -1));
        assertEquals("LIN001", shared.getString("invitation_code", ""));
        // Login also signs the IM client in.
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());

        // the city of the guide's application: a custom spot's city picker lists its country's cities
        assertEquals("510100", shared.getString("cityCode", ""));
        Activity picker = Robolectric.buildActivity(SelectCity_Activity.class,
                new Intent(login, SelectCity_Activity.class).putExtra("type", "custom")).setup().get();
        ListView cities = (ListView) picker.findViewById(R.id.lvSel_country);
        Waits.until("the cities", () -> cities.getAdapter() != null);
        // The picker must list as many rows as the server holds cities for "86", the country of
        // the saved city code.
        assertEquals(server.places.citiesOf("86").size(), cities.getAdapter().getCount());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        LoginMain_Activity login = loginScreen();
        logIn(login, "654321");
        Waits.until("the answer", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // guideId is still at its default, so nothing was saved.
        assertEquals(0, shared.getLong("guideId", 0));
        // No activity was started, so the login screen stays.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSetsANewOneAndLogsIn() throws Exception {
        LoginMain_Activity login = loginScreen();
        login.findViewById(R.id.tvLogin_forget).performClick();
        Activity forget = Jobs.nextScreen(login);
        type(forget, R.id.etRegister_mobile, "13800000001");
        forget.findViewById(R.id.btnRegister_getcode).performClick();
        type(forget, R.id.etRegister_code, Jobs.smsCode(server, "13800000001"));
        type(forget, R.id.etRegister_pwd, "abc12345");
        forget.findViewById(R.id.btnRegister_send).performClick();

        Waits.until("the main screen", forget::isFinishing);
        // The server stores the MD5 of the new password, not the plain text.
        assertEquals(MyTools.md5("abc12345"), guide.password);
        assertEquals(GuideMainActivity.class.getName(), Jobs.nextIntent(forget).getComponent().getClassName());
        assertEquals(10001, shared.getLong("guideId", 0));
    }

    @Test
    public void aCodeRequestAnsweredWithAnotherCodeClosesTheWaitAndSaysWhy() throws Exception {
        // Replaces the code endpoint with a 500 failure carrying a message. The test expects that
        // message as the toast and the code fragment removed.
        server.api("sms/sendGuideFindPwdCode.do", r -> {
            throw new StubServer.Fail(500, "系统繁忙，请稍后再试");
        });
        LoginMain_Activity login = loginScreen();
        login.findViewById(R.id.tvLogin_forget).performClick();
        Activity forget = Jobs.nextScreen(login);
        type(forget, R.id.etRegister_mobile, "13800000001");
        forget.findViewById(R.id.btnRegister_getcode).performClick();
        Waits.until("the answer", () -> "系统繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // Applies pending fragment removals so the lookup below sees the current state.
        forget.getFragmentManager().executePendingTransactions();
        assertNull(forget.getFragmentManager().findFragmentByTag("ver_code"));
    }

    @Test
    public void walletPasswordIsResetBySmsCode() throws Exception {
        // Logs the guide in first, since changing the wallet password needs a logged-in account.
        Jobs.login(guide);
        Activity setting = Robolectric.buildActivity(Setting_Activity.class).setup().get();
        setting.findViewById(R.id.linSetting_change_payPwd).performClick();
        Activity reset = Jobs.nextScreen(setting);
        assertEquals("cash_pwd", reset.getIntent().getStringExtra("type"));
        reset.findViewById(R.id.tvCash_getcode).performClick();
        // The code is read only after tvCash_getcode was clicked.
        String code = Jobs.smsCode(server, guide.mobile);
        type(reset, R.id.etCash_pwd, "246810");
        type(reset, R.id.etRegister_code, code);
        reset.findViewById(R.id.btnRegister_send).performClick();

        Waits.until("the reset", reset::isFinishing);
        assertEquals("新密码设置成功!", ShadowToast.getTextOfLatestToast());
        // The wallet record holds the MD5 of the new payment password.
        assertEquals(MyTools.md5("246810"), server.mine.wallet(10001).payPassword);
    }

    /** As the main screen opens it for a logged-out user. */
    private static LoginMain_Activity loginScreen() {
        // The "mine" type is the one used when the main screen opens login for a logged-out user.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LoginMain_Activity.class).putExtra("type", "mine");
        return Robolectric.buildActivity(LoginMain_Activity.class, open).setup().get();
    }

    private static void logIn(LoginMain_Activity login, String password) {
        type(login, R.id.etLogin_mobile, "13800000001");
        type(login, R.id.etLogin_pwd, password);
        login.findViewById(R.id.btnLogin_sure).performClick();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
