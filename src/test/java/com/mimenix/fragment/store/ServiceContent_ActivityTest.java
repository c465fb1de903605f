/*
 * Tests the service list editor of a shop, opened with decorId 1 against a stub server. The seeded
 * list has five rows, one of them already marked deleted. The helpers drive the add form and the
 * edit screen, each built from the intent the page started. `addService` hands the form's result
 * back by hand, while `edit` and `delete` wait for the list to change on its own. Saving sends the
 * live services and the chosen hours to the server and finishes the page with result 6. Saving
 * with no live service is refused with a toast.
 */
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

import java.util.ArrayList;
import java.util.List;

import stubserver.Shop;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /** PublishShop_Activity opens it for a result with the shop's decorId. */
    private static ServiceContent_Activity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceContent_Activity.class);
        // PublishShop_Activity passes the shop's decorId; here it is 1.
        intent.putExtra("decorId", 1);
        ServiceContent_Activity page = Robolectric.buildActivity(ServiceContent_Activity.class, intent).setup().get();
        // The loading view is hidden once the services have arrived.
        Waits.until("the services loaded", () -> page.findViewById(R.id.linAnim_guidehome).getVisibility() == View.GONE);
        return page;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps 添加服务, fills the form the caller opened and hands its result back. */
    private static void addService(ServiceContent_Activity page, int typeButton, String fee, int field, String text) {
        page.findViewById(R.id.tvService_service_add).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // The target is checked, then the form is built from that same intent so it sees what the
        // page passed.
        assertEquals(AddService_Activity.class.getName(), started.intent.getComponent().getClassName());
        AddService_Activity form = Robolectric.buildActivity(AddService_Activity.class, started.intent).setup().get();
        ((RadioButton) form.findViewById(typeButton)).performClick();
        type(form, R.id.et_addService_fee, fee);
        type(form, field, text);
        form.findViewById(R.id.tvSure_addService).performClick();
        // The form's result code and intent are handed back as the system would on finish.
        shadowOf(page).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    /** Taps 编辑 on a row and returns the edit screen it opens. */
    private static EditService_Activity edit(ServiceContent_Activity page, int row) throws InterruptedException {
        RecyclerView list = page.findViewById(R.id.listService_provide);
        // A row's view holder is null until the list has bound it, so the tap waits for it.
        Waits.until("row " + row + " shown", () -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tvItem_service_edit).performClick();
        // The edit screen is started with plain startActivity, not for a result. The callers
        // therefore wait on the list itself rather than pass a result back.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(EditService_Activity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(EditService_Activity.class, started).setup().get();
    }

    /** Deletes a row through its edit screen and waits for the list to take it. */
    private static void delete(ServiceContent_Activity page, int row) throws InterruptedException {
        edit(page, row).findViewById(R.id.tvDel_addService).performClick();
        RecyclerView list = page.findViewById(R.id.listService_provide);
        // A deleted row stays in the list with view type 2 instead of being removed, so row
        // numbers do not shift.
        Waits.until("row " + row + " deleted", () -> list.getAdapter().getItemViewType(row) == 2);
    }

    private static String fee(ServiceContent_Activity page, int row) {
        RecyclerView list = page.findViewById(R.id.listService_provide);
        // The fee is shown as a double string, e.g. "350.0" after typing 350.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tvItem_service_fee)).getText().toString();
    }

    @Test
    public void addTwoEditOneDeleteOneAndSave() throws Exception {
        // the seeded shop: airport car (row 0), a deleted airport walk (1), day car (2), day walk (3), cooking class (4)
        ServiceContent_Activity page = open();
        // Both added services go after the seeded rows, in this order.
        addService(page, R.id.rb_addService_type2, "150", R.id.et_addService_pickPlace, "素万那普机场");
        addService(page, R.id.rb_addService_type5, "800", R.id.et_addService_otherPlay, "潜水");

        EditService_Activity form = edit(page, 0);
        assertEquals("300", ((EditText) form.findViewById(R.id.et_addService_fee)).getText().toString());
        type(form, R.id.et_addService_fee, "350");
        form.findViewById(R.id.tvSure_addService).performClick();
        Waits.until("the edit shown", () -> "350.0".equals(fee(page, 0)));
        // Row 2, the day car, is deleted; row 1 was already deleted in the seed.
        delete(page, 2);

        // The ten-hour option is saved as itemHours 10.
        page.findViewById(R.id.tvService_service_10hour).performClick();
        page.findViewById(R.id.tv_serviceContent_save).performClick();
        Waits.until("saved", page::isFinishing);
        assertEquals(6, shadowOf(page).getResultCode());

        // 10001 is the seeded guide's id, the key of its shop.
        Shop.Decor shop = server.shop.shops.get(10001L);
        assertEquals(10, shop.itemHours);
        List<String> saved = new ArrayList<>();
        for (JsonObject item : shop.items) {
            // Each saved item is written as "itemType:itemFee", e.g. "1:350.0" for the edited
            // airport car.
            saved.add(item.get("itemType").getAsInt() + ":" + item.get("itemFee").getAsDouble());
        }
        // Rows 0, 3 and 4 are kept, row 0 with its edited fee. The deleted rows 1 and 2 are left
        // out, and the two added services follow in the order added.
        assertEquals(List.of("1:350.0", "4:300.0", "5:200.0", "2:150.0", "5:800.0"), saved);
        // Indexes 3 and 4 are the added services; each keeps its type-specific field.
        assertEquals("素万那普机场", shop.items.get(3).get("pickPlace").getAsString());
        assertEquals("潜水", shop.items.get(4).get("otherPlay").getAsString());

        // opened again, the list holds what was saved
        ServiceContent_Activity again = open();
        RecyclerView list = again.findViewById(R.id.listService_provide);
        Waits.until("the saved services listed", () -> list.findViewHolderForAdapterPosition(4) != null);
        // The reopened list has exactly the five saved rows, none deleted.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("350.0", fee(again, 0));
        assertEquals("潜水", ((TextView) list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tvItem_service_content)).getText().toString());
    }

    @Test
    public void savingNeedsOneServiceThatIsNotDeleted() throws Exception {
        ServiceContent_Activity page = open();
        // These are the four live rows; row 1 is already deleted in the seed.
        for (int row : new int[]{0, 2, 3, 4}) {
            delete(page, row);
        }
        page.findViewById(R.id.tv_serviceContent_save).performClick();
        assertEquals("需至少增加一项服务", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        // The server still has the five seeded items, the deleted one included, so nothing was
        // sent.
        assertEquals(5, server.shop.shops.get(10001L).items.size());
    }
}
