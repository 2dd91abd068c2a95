/*
 * Robolectric tests that drive the saved-address screens against the test server. They check both
 * the list on screen and the records the server keeps. Each test opens the address manager, works
 * the edit form and the place search, then waits for the list or the server record to settle
 * before asserting.
 */
package com.alsavex.yaoyaoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.business.my.address.EditOrNewAddressActivity;
import com.alsavex.yaoyaoclient.business.my.address.LocationAndPoiSearchActivity;
import com.alsavex.yaoyaoclient.business.my.address.ManageAddressActivity;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The user's saved addresses ("常用地址"): add, edit, make default, delete. */
public class AddressTest extends UserScreenTestBase {

    /**
     * Depth-first search, starting with view itself, for the first TextView whose text equals text
     * exactly. Returns null when none matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Idles briefly before reaching into the row, then clicks the view with the given id inside
     * row number row.
     */
    private static void rowButton(ListView rows, int row, int id) {
        idleFor(100);
        rows.getChildAt(row).findViewById(id).performClick();
    }

    @Test
    public void addressesAreAddedEditedMadeDefaultAndDeleted() {
        JsonObject saved = address("李四", "前门大街2号", 39.8990, 116.3980);
        ManageAddressActivity screen = open(LKIntentFactory.geneManageAddressBuilder().setType("my").build());
        ListView rows = screen.findViewById(R.id.address_list);
        // Opened with type my, the manager lists the one saved address and keeps the add view
        // hidden.
        waitFor(() -> rows.getCount() == 1);
        assertFalse(screen.findViewById(R.id.addview).isShown());

        // The add entry is found by its label, not by an id.
        withText(screen.getWindow().getDecorView(), "添加").performClick();
        EditOrNewAddressActivity add = next(screen);
        type(add, R.id.edit_name, "张三");
        type(add, R.id.edit_tel, "13900139000");
        type(add, R.id.edit_add, "1号楼101");
        pickPlace(add);
        click(add, R.id.edit_commit);
        // A second row appears only once the server has accepted the new record.
        waitFor(() -> rows.getCount() == 2);
        JsonObject added = server.find("addresses", "consignee", "张三");
        assertEquals(userId, added.get("user_id").getAsString());
        // The saved address is the picked place's name followed by the typed detail, and the
        // position is the picked place's position.
        assertEquals("天安门1号楼101", added.get("address").getAsString());
        assertEquals("39.9087", added.get("lat").getAsString());

        // Row 1 is the address just added, so the edit form must open with its detail already
        // filled in.
        rowButton(rows, 1, R.id.item_address_edit);
        EditOrNewAddressActivity edit = next(screen);
        assertEquals("1号楼101", ((EditText) edit.findViewById(R.id.edit_add)).getText().toString());
        type(edit, R.id.edit_name, "张三丰");
        click(edit, R.id.edit_commit);
        // Both the server record and the row on screen must show the new name before the test goes
        // on.
        waitFor(() -> "张三丰".equals(added.get("consignee").getAsString()));
        waitFor(() -> withText(rows, "张三丰") != null);
        // Changing only the name must leave the earlier position in place.
        assertEquals("39.9087", added.get("lat").getAsString());

        // Tapping row 0 makes the first address the default. The server marks it with defaults 1,
        // and only that row shows the default mark.
        tapRow(rows, 0);
        waitFor(() -> "1".equals(saved.get("defaults").getAsString()));
        idleFor(100);
        waitFor(() -> rows.getChildAt(0).findViewById(R.id.item_address_default).isShown());
        assertFalse(rows.getChildAt(1).findViewById(R.id.item_address_default).isShown());

        // Deleting goes through the confirm dialog's right button. Afterwards one address remains,
        // both on screen and on the server, and it is the first one.
        rowButton(rows, 1, R.id.item_address_del);
        ShadowDialog.getLatestDialog().findViewById(R.id.noticebtn_right).performClick();
        waitFor(() -> rows.getCount() == 1);
        assertEquals(1, server.list("addresses").size());
        assertTrue(withText(rows, "李四") != null);
    }

    /**
     * Characters that split form fields, a space, & and =, must reach the server intact in both
     * the joined address and the detail field.
     */
    @Test
    public void anEditedAddressWithSeparatorsIsSavedWhole() {
        JsonObject saved = address("李四", "前门大街2号", 39.8990, 116.3980);
        ManageAddressActivity screen = open(LKIntentFactory.geneManageAddressBuilder().setType("my").build());
        ListView rows = screen.findViewById(R.id.address_list);
        waitFor(() -> rows.getCount() == 1);
        rowButton(rows, 0, R.id.item_address_edit);
        EditOrNewAddressActivity edit = next(screen);
        pickPlace(edit);
        type(edit, R.id.edit_add, "3号楼 A&B=1室");
        click(edit, R.id.edit_commit);
        waitFor(edit::isFinishing);
        assertEquals("天安门3号楼 A&B=1室", saved.get("address").getAsString());
        assertEquals("3号楼 A&B=1室", saved.get("address_detail").getAsString());
    }

    @Test
    public void anAddressAddedAfterASearchedAndASuggestedPlaceKeepsTheLastPlacesPosition() {
        // Opened with type qu, the manager itself is the input form, so the fields are typed
        // straight into it.
        ManageAddressActivity form = open(LKIntentFactory.geneManageAddressBuilder().setType("qu").build());
        type(form, R.id.edit_name, "张三");
        type(form, R.id.edit_tel, "13900139000");
        type(form, R.id.edit_add, "1号楼101");
        // A place is first chosen by search and then replaced by pickPlace. The saved latitude
        // must come from the last choice.
        click(form, R.id.address_detail_view);
        LocationAndPoiSearchActivity search = nextForResult(form);
        type(search, R.id.edit_search_poi, "天安门");
        ((EditText) search.findViewById(R.id.edit_search_poi)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tapRow(search.findViewById(R.id.edit_search_poi_list), 0);
        giveResult(form, search);
        pickPlace(form);
        click(form, R.id.edit_commit);
        waitFor(form::isFinishing);

        assertEquals("39.9087", server.find("addresses", "consignee", "张三").get("lat").getAsString());
    }
}
