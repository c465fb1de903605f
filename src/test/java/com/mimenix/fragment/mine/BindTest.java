/*
 * Covers binding an Alipay account or a bank card from Bind_Activity for the logged-in guide, with
 * the stub server's wallet as the record of what was bound. The Alipay path creates an order,
 * opens the payment screen and stops when the payment answer is a cancel. The bank-card path goes
 * through bankCardScreen, which fills the card and mobile number and waits for the server to issue
 * an SMS code, and then either binds with the right code or is refused with a wrong one. A refused
 * token is also checked: the progress dialog of each try must close.
 */
package com.mimenix.fragment.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.Waits;
import com.mimenix.testutil.Jobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Mine;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindTest {
    /**
     * The card number is typed in and then compared with the account stored on the server.
     */
    private static final String CARD = "6222020200112233445";
    private StubServer server;
    private Bind_Activity bind;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Jobs.login(server.account.byMobile("13800000001"));
        // Built after login in setUp, so each test starts on a fresh bind screen.
        bind = Robolectric.buildActivity(Bind_Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void alipayBindEndsOnTheUnpaidAnswer() throws Exception {
        bind.findViewById(R.id.linBind_alipay).performClick();
        // The bind screen closes itself once the order exists and the payment screen has been
        // started.
        Waits.until("the bind order", bind::isFinishing);
        Intent order = shadowOf(bind).getNextStartedActivity();
        assertEquals(AddAlipay_Activity.class.getName(), order.getComponent().getClassName());

        AddAlipay_Activity pay = Robolectric.buildActivity(AddAlipay_Activity.class, order).setup().get();
        // The price label shows the amount the stub server charges for an Alipay bind.
        assertEquals("支付金额" + Mine.ALIPAY_BIND_AMOUNT + "元",
                ((TextView) pay.findViewById(R.id.tv_addAlipay_price)).getText().toString());
        pay.findViewById(R.id.btn_addAlipay_pay).performClick();
        // The payment answer is a cancel, so the screen stays open, starts nothing and binds no
        // account.
        Waits.until("the Alipay answer", () -> "操作已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertTrue(server.mine.wallet(10001).accounts.isEmpty());
    }

    @Test
    public void aSecondTryAfterARefusalClosesItsDialogToo() throws Exception {
        // An expired token makes the server refuse the bind request.
        bind.getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
        // Two rounds are run so that a retry after a refusal is also shown to close its progress
        // dialog.
        for (int i = 0; i < 2; i++) {
            bind.findViewById(R.id.linBind_alipay).performClick();
            // Read just after the click, so this is the dialog of the current try.
            Dialog progress = ShadowDialog.getLatestDialog();
            Waits.until("the refusal", () -> !progress.isShowing());
        }
        assertFalse(bind.isFinishing());
    }

    /**
     * Opens the card screen from the bind screen, fills the card and mobile number, and returns
     * only once the server holds an SMS code for that mobile.
     */
    private AddBankcard_Activity bankCardScreen() throws Exception {
        bind.findViewById(R.id.linBind_bankCard).performClick();
        Intent next = shadowOf(bind).getNextStartedActivity();
        assertEquals(AddBankcard_Activity.class.getName(), next.getComponent().getClassName());
        AddBankcard_Activity card = Robolectric.buildActivity(AddBankcard_Activity.class, next).setup().get();
        ((EditText) card.findViewById(R.id.et_addBankcard_number)).setText(CARD);
        ((EditText) card.findViewById(R.id.et_addBankcard_mobile)).setText("13800000001");
        card.findViewById(R.id.tv_addBankcard_sendCode).performClick();
        Waits.until("the SMS code", () -> server.account.smsCodes.containsKey("13800000001"));
        return card;
    }

    @Test
    public void bankCardIsBoundWithTheSmsCode() throws Exception {
        AddBankcard_Activity card = bankCardScreen();
        ((EditText) card.findViewById(R.id.et_addBankcard_code)).setText(server.account.smsCodes.get("13800000001"));
        card.findViewById(R.id.btn_addBankcard_sure).performClick();
        Waits.until("the binding", card::isFinishing);
        // A successful bind closes the card screen and then the bind screen.
        Waits.until("the bind screen to close", bind::isFinishing);
        // The first bound account must be of the bank-card type with the typed number.
        Mine.Bound bound = server.mine.wallet(10001).accounts.get(0);
        assertEquals(Mine.BANK_CARD, bound.bindType);
        assertEquals(CARD, bound.account);
    }

    @Test
    public void wrongSmsCodeBindsNothing() throws Exception {
        AddBankcard_Activity card = bankCardScreen();
        // Picks a code that surely differs from the one sent: "1111" if the real code is "0000",
        // otherwise "0000".
        String wrong = "0000".equals(server.account.smsCodes.get("13800000001")) ? "1111" : "0000";
        ((EditText) card.findViewById(R.id.et_addBankcard_code)).setText(wrong);
        card.findViewById(R.id.btn_addBankcard_sure).performClick();
        Waits.until("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(card.isFinishing());
        assertFalse(bind.isFinishing());
        assertTrue(server.mine.wallet(10001).accounts.isEmpty());
    }
}
