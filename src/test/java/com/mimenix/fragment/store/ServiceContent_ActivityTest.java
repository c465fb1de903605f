package com.mimenix.fragment.store;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mimenix.R;
import com.mimenix.Waits;
import com.mimenix.testutil.Jobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Shop;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceContent_ActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Jobs.login(server.account.byMobile("13800000001"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** PublishShop_Activity opens it for a result with the shop's decorId (0 before any save). */
    private static ServiceContent_Activity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceContent_Activity.class);
        intent.putExtra("decorId", 0);
        ServiceContent_Activity page = Robolectric.buildActivity(ServiceContent_Activity.class, intent).setup().get();
        Waits.until("the services loaded", () -> page.findViewById(R.id.linAnim_guidehome).getVisibility() == View.GONE);
        return page;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps 添加服务, fills the form the caller opened and hands its result back. */
    private static void addService(ServiceContent_Activity page, int typeButton, String fee, String pickPlace, String sit) {
        page.findViewById(R.id.tvService_service_add).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(AddService_Activity.class.getName(), started.intent.getComponent().getClassName());
        AddService_Activity form = Robolectric.buildActivity(AddService_Activity.class, started.intent).setup().get();
        ((RadioButton) form.findViewById(typeButton)).performClick();
        type(form, R.id.et_addService_fee, fee);
        type(form, R.id.et_addService_pickPlace, pickPlace);
        type(form, R.id.et_addService_sit, sit);
        type(form, R.id.et_addService_model, "丰田凯美瑞");
        form.findViewById(R.id.tvSure_addService).performClick();
        shadowOf(page).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    /** Taps 编辑 on a row and returns the edit screen it opens. */
    private static EditService_Activity edit(ServiceContent_Activity page, int row) throws InterruptedException {
        RecyclerView list = page.findViewById(R.id.listService_provide);
        Waits.until("row " + row + " shown", () -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tvItem_service_edit).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(EditService_Activity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(EditService_Activity.class, started).setup().get();
    }

    @Test
    public void addTwoEditOneDeleteOneAndSave() throws Exception {
        ServiceContent_Activity page = open();
        addService(page, R.id.rb_addService_type1, "300", "清迈国际机场", "5");
        addService(page, R.id.rb_addService_type4, "400", "", "");

        EditService_Activity form = edit(page, 0);
        assertEquals("300", ((EditText) form.findViewById(R.id.et_addService_fee)).getText().toString());
        type(form, R.id.et_addService_fee, "350");
        form.findViewById(R.id.tvSure_addService).performClick();
        edit(page, 1).findViewById(R.id.tvDel_addService).performClick();
        RecyclerView list = page.findViewById(R.id.listService_provide);
        Waits.until("the edit shown", () -> list.findViewHolderForAdapterPosition(0) != null
                && "350.0".equals(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvItem_service_fee)).getText().toString()));

        page.findViewById(R.id.tvService_service_10hour).performClick();
        page.findViewById(R.id.tv_serviceContent_save).performClick();
        Waits.until("saved", page::isFinishing);
        assertEquals(6, shadowOf(page).getResultCode());

        Shop.Decor shop = server.shop.shops.get(10001L);
        assertEquals(10, shop.itemHours);
        assertEquals(1, shop.items.size());
        JsonObject item = shop.items.get(0);
        assertEquals(1, item.get("itemType").getAsInt());
        assertEquals(350.0, item.get("itemFee").getAsDouble(), 0);
        assertEquals("清迈国际机场", item.get("pickPlace").getAsString());
        assertEquals(5, item.get("itemSit").getAsInt());

        // opened again, the list holds the saved service
        ServiceContent_Activity again = open();
        RecyclerView list2 = again.findViewById(R.id.listService_provide);
        Waits.until("the saved service listed", () -> list2.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list2.getAdapter().getItemCount());
        assertEquals("接送机包车", ((TextView) list2.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvItem_service_content)).getText().toString());
    }

    @Test
    public void savingNeedsOneServiceThatIsNotDeleted() throws Exception {
        ServiceContent_Activity page = open();
        page.findViewById(R.id.tv_serviceContent_save).performClick();
        assertEquals("需至少增加一项服务", ShadowToast.getTextOfLatestToast());

        addService(page, R.id.rb_addService_type2, "150", "素万那普机场", "");
        edit(page, 0).findViewById(R.id.tvDel_addService).performClick();
        RecyclerView list = page.findViewById(R.id.listService_provide);
        Waits.until("the deletion taken", () -> list.getAdapter().getItemViewType(0) == 2);
        page.findViewById(R.id.tv_serviceContent_save).performClick();
        assertEquals("需至少增加一项服务", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertNull(server.shop.shops.get(10001L));
    }
}
