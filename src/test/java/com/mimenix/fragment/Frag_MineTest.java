/*
 * Exercises the mine tab and the screens it opens against the stub server: the header and balance,
 * withdrawal through Cash_Activity, the settings screen's ring switch and sign-out, and the
 * support chat. setUp gives guide 10001's stub wallet a pay password and one bound account but
 * signs no one in; each test logs in itself, one of them through the login screen. Screens are
 * reached by clicking and then building the next activity from the started intent. Background
 * replies are awaited with Waits.until.
 */
package com.mimenix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.mimenix.GuideMainActivity;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.Waits;
import com.mimenix.fragment.mine.Cash_Activity;
import com.mimenix.fragment.mine.ContactService_Activity;
import com.mimenix.fragment.mine.Setting_Activity;
import com.mimenix.login_regist.LoginMain_Activity;
import com.mimenix.login_regist.RegisterOrForget_Activity;
import com.mimenix.testutil.Jobs;
import com.mimenix.tools.MyTools;
import com.netease.nim.uikit.session.ChatActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Mine;
import stubserver.StubServer;

/** The mine tab: profile header, balance, withdrawal, settings and contacting support. */
@RunWith(RobolectricTestRunner.class)
public class Frag_MineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app writes; tests seed values into it and read settings back
     * from it.
     */
    private final SharedPreferences shared = app.getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE);
    private StubServer server;
    /**
     * The stub server's own wallet object, so after a request the tests read the balance and bills
     * the server now holds.
     */
    private Mine.Wallet wallet;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        wallet = server.mine.wallet(10001);
        // Stored as the MD5 of the digits, while the tests type the plain digits into the pay
        // dialog.
        wallet.payPassword = MyTools.md5("135790");
        // One bound account, so the withdrawal screen has somewhere to pay out to; cashScreen
        // waits for this list.
        Mine.Bound alipay = new Mine.Bound();
        alipay.bindId = 1;
        alipay.account = "lin@example.com";
        wallet.accounts.add(alipay);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theHeaderShowsTheGuideAndAWithdrawalGoesToTheBoundAccount() throws Exception {
        Jobs.login(server.account.byMobile("13800000001"));
        GuideMainActivity main = mineTab();
        assertEquals("小林", text(main, R.id.tvMine_login));
        // The balance arrives in a later reply, so the header is polled until it shows the
        // wallet's 86.5.
        Waits.until("the balance", () -> text(main, R.id.tvMine_money).equals("￥86.5"));

        main.findViewById(R.id.tvMine_tixian).performClick();
        Cash_Activity cash = cashScreen(Jobs.nextIntent(main));
        type(cash, R.id.et_cash_price, "50");
        // The fee is charged on top of the amount: 0.4 on 50 here and 0.04 on 5 in the next test,
        // both matching a rate of 0.8%.
        assertEquals("额外扣除￥0.4服务费", text(cash, R.id.tv_cash_balance));
        cash.findViewById(R.id.btnSure_cash).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        // The pay dialog shows what reaches the account: 50 minus the 0.4 fee gives 49.6.
        assertEquals("49.6元", ((TextView) pay.findViewById(R.id.tvDialog_cash_fee)).getText().toString());
        ((EditText) pay.findViewById(R.id.etInput_paypwd_set)).setText("135790");

        // No button is pressed after the password: filling in the field sends the withdrawal, and
        // the wait ends when the done popup appears.
        Waits.until("the withdrawal done", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tvSure_cash_ok) != null);
        // 86.5 minus the 50 withdrawn leaves 36.5, and the bill records the full 50.
        assertEquals(36.5, wallet.balance, 0.001);
        assertEquals(50, wallet.bills.get(0).fee, 0.001);
        assertEquals("当前零钱余额36.5元", text(cash, R.id.tv_cash_balance));
    }

    @Test
    public void withdrawalAmountFeeAndPayPasswordRules() throws Exception {
        Jobs.login(server.account.byMobile("13800000001"));
        // Opens the withdrawal screen directly, with the balance both in its intent and in
        // preferences, skipping the mine tab.
        shared.edit().putString("balance", "86.5").commit();
        Cash_Activity cash = cashScreen(new Intent(app, Cash_Activity.class).putExtra("balance", 86.5));
        TextView warning = (TextView) cash.findViewById(R.id.tv_cash_outToast);

        type(cash, R.id.et_cash_price, "0.5");
        // Below the minimum of 1 the warning shows and confirm cannot be pressed; 100 fails the
        // other way, since it is over the 86.5 balance.
        assertEquals("提现金额不能少于1元", warning.getText().toString());
        assertFalse(cash.findViewById(R.id.btnSure_cash).isClickable());
        type(cash, R.id.et_cash_price, "100");
        assertEquals("输入金额超出现金余额", warning.getText().toString());
        assertFalse(cash.findViewById(R.id.btnSure_cash).isClickable());
        type(cash, R.id.et_cash_price, "5");
        assertEquals(View.GONE, warning.getVisibility());
        assertEquals("额外扣除￥0.1服务费", text(cash, R.id.tv_cash_balance)); // 0.04, raised to the least fee

        // A wrong password brings up the error popup and leaves the wallet untouched; that popup's
        // second button opens the reset screen for the pay password.
        Dialog failed = withdraw(cash, "111111");
        assertEquals("支付密码错误", ((TextView) failed.findViewById(R.id.tvTip_dialog_orderDetail)).getText().toString());
        assertEquals(86.5, wallet.balance, 0.001);
        failed.findViewById(R.id.tvSure_del_pic).performClick(); // 忘记密码
        Intent reset = Jobs.nextIntent(cash);
        assertEquals(RegisterOrForget_Activity.class.getName(), reset.getComponent().getClassName());
        assertEquals("cash_pwd", reset.getStringExtra("type"));

        // Three withdrawals (bill type 2) dated now put the guide at the monthly limit, so the
        // next attempt is refused even with the right password, and its popup hides the reset
        // button.
        for (int i = 0; i < 3; i++) {
            Mine.Bill bill = new Mine.Bill();
            bill.createDate = System.currentTimeMillis();
            bill.billType = 2;
            wallet.bills.add(0, bill);
        }
        Dialog limit = withdraw(cash, "135790");
        assertEquals("本月提款次数已超过3次", ((TextView) limit.findViewById(R.id.tvTip_dialog_orderDetail)).getText().toString());
        assertEquals(View.GONE, limit.findViewById(R.id.tvSure_del_pic).getVisibility());
        assertEquals(86.5, wallet.balance, 0.001);
    }

    @Test
    public void theRingSwitchAndSignOut() throws Exception {
        // Signs in through the login screen rather than Jobs.login, so sign-out has a real login
        // to undo, including the push alias checked at the end.
        LoginMain_Activity login = Robolectric.buildActivity(LoginMain_Activity.class,
                new Intent(app, LoginMain_Activity.class).putExtra("type", "mine")).setup().get();
        type(login, R.id.etLogin_mobile, "13800000001");
        type(login, R.id.etLogin_pwd, "123456");
        login.findViewById(R.id.btnLogin_sure).performClick();
        // The login screen finishes itself once the login reply is handled.
        Waits.until("logged in", login::isFinishing);
        // An empty row in the store table, so a count of zero after sign-out shows the table was
        // cleared.
        MyApplication.getSqlite().insert("iqdod_store_info", null, new ContentValues());
        GuideMainActivity main = mineTab();
        ((GridView) main.findViewById(R.id.grid_mine_grid)).performItemClick(null, 4, 4);
        // Grid position 4 is the settings entry.
        Activity setting = Jobs.nextScreen(main);
        assertEquals(Setting_Activity.class, setting.getClass());

        ((Switch) setting.findViewById(R.id.switch_setting_ring)).setChecked(false);
        // Switching the ring off is saved at once under setting_ring.
        assertFalse(shared.getBoolean("setting_ring", true));
        // While signed in, a push to the guide's alias reaches this device; the notification it
        // raises, looked up as id 11, must then lack the default sound bit.
        assertTrue(PushManager.getInstance().pushToAlias(app, "10001", "{\"reviewState\":1}"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Waits.until("the notification", () -> shadowOf(notifications).getNotification(11) != null);
        assertEquals(0, shadowOf(notifications).getNotification(11).defaults & Notification.DEFAULT_SOUND);

        setting.findViewById(R.id.btnSetting_signout).performClick();
        // Confirms sign-out in the dialog that the button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSure_del_pic).performClick();
        Intent next = Jobs.nextIntent(setting);
        assertEquals(LoginMain_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("signout", next.getStringExtra("type"));
        // Sign-out resets the stored guide id to 0 and empties the store table, and pushes to the
        // alias are refused afterwards.
        assertEquals(0, MyTools.getGuideId(app));
        assertEquals(0, MyApplication.getSqlite().query("iqdod_store_info", null, null, null, null, null, null).getCount());
        assertFalse("the device no longer gets the guide's pushes",
                PushManager.getInstance().pushToAlias(app, "10001", "{\"reviewState\":1}"));
    }

    @Test
    public void contactSupportOpensTheChat() throws Exception {
        Jobs.login(server.account.byMobile("13800000001"));
        // The IM client is signed out before the tab opens, so the support entry must still lead
        // to the chat.
        NIMClient.getService(AuthService.class).logout();
        GuideMainActivity main = mineTab();
        ((GridView) main.findViewById(R.id.grid_mine_grid)).performItemClick(null, 3, 3);
        // Grid position 3 opens the support screen.
        Activity contact = Jobs.nextScreen(main);
        assertEquals(ContactService_Activity.class, contact.getClass());
        contact.findViewById(R.id.lin_kefu_msg).performClick();
        Intent chat = Jobs.nextIntent(contact);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("kf10000", chat.getStringExtra(ChatActivity.EXTRA_ACCOUNT));
    }

    private static GuideMainActivity mineTab() throws InterruptedException {
        GuideMainActivity main = Robolectric.buildActivity(GuideMainActivity.class).setup().get();
        // The main screen opens on the messages tab; waiting for its list makes sure that tab is
        // in place before switching.
        Waits.until("the messages tab", () -> main.findViewById(R.id.recycler_recentMsg) != null);
        main.findViewById(R.id.main_bottom_mine).performClick();
        // Runs the fragment switch now, so the mine tab's views exist when this returns.
        main.getFragmentManager().executePendingTransactions();
        return main;
    }

    private static Cash_Activity cashScreen(Intent intent) throws InterruptedException {
        Cash_Activity cash = Robolectric.buildActivity(Cash_Activity.class, intent).setup().get();
        RecyclerView accounts = (RecyclerView) cash.findViewById(R.id.recycler_cash);
        // The adapter is set once the bound accounts have arrived, so the screen is ready for an
        // amount to be typed.
        Waits.until("the accounts", () -> accounts.getAdapter() != null);
        return cash;
    }

    /** Confirms the amount typed, enters the pay password and waits for the failure popup. */
    private static Dialog withdraw(Cash_Activity cash, String password) throws InterruptedException {
        cash.findViewById(R.id.btnSure_cash).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etInput_paypwd_set)).setText(password);
        // Both checks apply to the newest dialog: the pay dialog opened by the click lacks this
        // view, so the wait passes only once the answer popup is up and showing.
        Waits.until("the answer", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tvTip_dialog_orderDetail) != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
