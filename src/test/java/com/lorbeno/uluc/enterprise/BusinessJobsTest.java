/*
 * Robolectric tests that walk the business screens, from the tile grids of FragmentBusiness
 * through forms, pickers and lists, and check toasts and shown text against the backend stub.
 * Screens are chained by hand: after a tap the next intent Robolectric recorded is read and that
 * activity is built. For screens started for a result, pick or receiveResult delivers the result
 * back to the caller. Data a test does not enter through the UI is posted directly with
 * ApiManager, blocking until stored. BackendTest's helpers provide sign-in, waiting and text
 * lookup, and permissions are granted before every test.
 */
package com.lorbeno.uluc.enterprise;

import static com.lorbeno.uluc.enterprise.BackendTest.shown;
import static com.lorbeno.uluc.enterprise.BackendTest.signIn;
import static com.lorbeno.uluc.enterprise.BackendTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.lorbeno.uluc.enterprise.business.FragmentBusiness;
import com.lorbeno.uluc.enterprise.business.HelpPoorActivity;
import com.lorbeno.uluc.enterprise.business.exhibition.ChooseExhWayActivity;
import com.lorbeno.uluc.enterprise.business.logisticsmanage.MyLogisticsActivity;
import com.lorbeno.uluc.enterprise.chat.chatim.SingleChatImActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.more.mysub.MySubActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The business jobs (应用广场 tiles and the screens they lead to) against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BusinessJobsTest extends OnBackendServer {

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WelcomeActivityTest.PERMISSIONS);
    }

    /** The 应用广场 page, hosted alone in a plain screen. */
    private static Activity business() {
        // HelpPoorActivity serves only as a host: its own views are removed and FragmentBusiness
        // is added in their place. commitNow makes the fragment's views exist when this returns,
        // so tests can look up its lists at once.
        FragmentActivity host = Robolectric.buildActivity(HelpPoorActivity.class).setup().get();
        ((ViewGroup) host.findViewById(android.R.id.content)).removeAllViews();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentBusiness()).commitNow();
        return host;
    }

    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // a list's own rows, not the empty view it shows until its answer arrives
        waitFor(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() > position
                && list.getChildCount() > position);
        // Waits until the adapter holds more than position items and more than position rows are
        // laid out, then returns the child at that index. Child indexes count laid-out rows from
        // the top, so this matches the adapter position only while the list is not scrolled.
        return list.getChildAt(position);
    }

    /** Taps a tile or row of a list and opens the screen that the tap starts. */
    private static Activity tapRow(Activity activity, int listId, int position) {
        row(activity, listId, position).performClick();
        return started(activity);
    }

    /**
     * The click's posted work runs while the main looper idles, before this returns. Returning the
     * same activity lets calls chain, as in started(tap(...)).
     */
    private static Activity tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static Activity started(Activity from) {
        // Each call takes one recorded start, so a second call sees the following start, or fails
        // the assertion if there is none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) {
        try {
            // The intent must name its component, because the class is loaded by that name. The
            // intent is passed on to the built screen, and setup runs create, start and resume.
            return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps opener, lets choose act on the picker screen it starts, then hands the picker's result back. */
    private static void pick(Activity caller, int opener, Consumer<Activity> choose) {
        tap(caller, opener);
        // The opener must start its screen for a result; a plain start leaves nothing here.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        Activity picker = open(request.intent);
        choose.accept(picker);
        // Waiting until the picker finishes means it has set its result before the code and data
        // are read. receiveResult then hands them to the caller's onActivityResult.
        waitFor(picker::isFinishing);
        shadowOf(caller).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitForText(Activity activity, String text) {
        waitFor(() -> shown(activity).contains(text));
    }

    private static String answer(io.reactivex.Observable<okhttp3.ResponseBody> call) throws Exception {
        // Blocks for the first emission and returns the raw body, so checks match the backend's
        // JSON text as written.
        return call.blockingFirst().string();
    }

    /** Picks an image file through the form's add-image entry and the gallery. */
    private static void pickImage(Activity form) throws Exception {
        // The temp file holds only the first bytes of a PNG signature, not a whole image.
        File png = File.createTempFile("goods", ".png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        tap(form, R.id.layout_add_image);
        // The add-image tap opens a dialog of sources whose custom view has their list as its
        // first child. Item 1 is the entry whose tap starts the gallery screen opened next.
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = (ListView) ((ViewGroup) sources.findViewById(android.R.id.custom)).getChildAt(0);
        items.performItemClick(items.getChildAt(1), 1, 1);
        Activity gallery = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The gallery in turn starts a screen for a result. Replying RESULT_OK with the temp
        // file's Uri plays the user's pick.
        ShadowActivity.IntentForResult chooser = shadowOf(gallery).getNextStartedActivityForResult();
        shadowOf(gallery).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        RecyclerView grid = form.findViewById(R.id.recycler_image);
        // The form's image grid holding more than one item is the sign here that the picked file
        // reached the form.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
    }

    private static void chooseIndustry(Activity form, String name) {
        pick(form, R.id.text_choose_industry, industries -> {
            ListView list = industries.findViewById(R.id.county_code_list_view);
            waitForText(industries, name);
            // Only rows the ListView has laid out are searched, and every one whose texts include
            // name is clicked. waitForText first makes sure the list has loaded.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (BackendTest.texts(list.getChildAt(i)).contains(name)) {
                    list.performItemClick(list.getChildAt(i), i, i);
                }
            }
        });
    }

    private static void chooseFirstSort(Activity form, String name) {
        pick(form, R.id.text_sort, sorts -> {
            waitForText(sorts, name);
            // The name only confirms the list has loaded. The first row is chosen whatever it
            // holds, so a test must create its sort before opening the form.
            row(sorts, R.id.recycler, 0).findViewById(R.id.layout_content).performClick();
        });
    }

    /**
     * Creates a sort through the API first, because the form refuses to send without one. It then
     * fills and sends a purchase with an image and finds it matched in the purchaser's own list.
     */
    @Test
    public void purchaseWithImageIsPublishedAndMatchedToSuppliers() throws Exception {
        signIn("demo");
        ApiManager.getInstance().addSort(Collections.singletonMap("name", "Widgets")).blockingFirst();
        Activity business = business();
        // Tile 0 of the second grid leads to the purchase screens. There, row 0 opens the
        // new-purchase form, and row 1 (used below) opens the purchaser's own list.
        Activity form = tapRow(tapRow(business, R.id.recycler2, 0), R.id.recycler, 0);

        // Sending before anything is chosen checks that the sort is the first thing the form asks
        // for.
        tap(form, R.id.text_visible_send);
        assertEquals("请先选择分类", toast());
        chooseFirstSort(form, "Widgets");
        chooseIndustry(form, "Trade");
        type(form, R.id.edit_name, "Widget order");
        type(form, R.id.edit_model, "W-1");
        type(form, R.id.edit_count, "500");
        type(form, R.id.edit_org, "pcs");
        type(form, R.id.edit_contact_person, "Demo");
        type(form, R.id.edit_contact_number, "10000000001");
        pickImage(form);
        tap(form, R.id.text_visible_send);
        waitFor(form::isFinishing);
        assertEquals("新增成功", toast());
        // the image went up through the upload token and form post, and the purchase names its address
        assertTrue(answer(ApiManager.getInstance().getProductSell(1, 100)).contains("/files/"));

        Activity mine = tapRow(tapRow(business, R.id.recycler2, 0), R.id.recycler, 1);
        waitForText(mine, "Widget order");
        // A visible text_match on the row marks a purchase with matching goods;
        // purchaseIsNotMatchedToUnpublishedGoods expects it GONE.
        assertEquals(View.VISIBLE, row(mine, R.id.recycler_product, 0).findViewById(R.id.text_match).getVisibility());
        row(mine, R.id.recycler_product, 0).findViewById(R.id.layout_content).performClick();
        // Opening the matched row leads to a screen that names the supplier organisation.
        waitForText(started(mine), "Sample Trading Co.");
    }

    @Test
    public void purchaseIsTakenDownAndDeleted() throws Exception {
        signIn("bob");
        Map<String, Object> lamp = new HashMap<>();
        lamp.put("name", "Desk lamp");
        lamp.put("typeName", "Lamps");
        lamp.put("industryId", "i3");
        lamp.put("state", 1);
        ApiManager.getInstance().addProductSell(lamp).blockingFirst();
        Activity mine = tapRow(tapRow(business(), R.id.recycler2, 0), R.id.recycler, 1);
        waitForText(mine, "Desk lamp");

        row(mine, R.id.recycler_product, 0).findViewById(R.id.layout_content).performClick();
        // Rows of this list open the editor for a result. The intent is kept so the editor can be
        // opened a second time below.
        Intent editing = shadowOf(mine).getNextStartedActivityForResult().intent;
        Activity edit = open(editing);
        // For an item stored with state 1 the send button reads 下架, and sending it leaves the item
        // at state 0.
        assertEquals("下架", ((TextView) edit.findViewById(R.id.text_visible_send)).getText().toString());
        type(edit, R.id.edit_model, "L-2");
        type(edit, R.id.edit_count, "3");
        type(edit, R.id.edit_org, "pcs");
        type(edit, R.id.edit_contact_person, "Bob");
        type(edit, R.id.edit_contact_number, "10000000003");
        tap(edit, R.id.text_visible_send);
        waitFor(edit::isFinishing);
        assertEquals("更新成功", toast());
        // The check matches the backend's JSON text, including the space after the colon, so it
        // depends on how the stub formats its output.
        assertTrue(answer(ApiManager.getInstance().getProductSell(1, 100)).contains("\"state\": 0"));

        // Reopens the editor with the same intent instead of going back through the list.
        Activity again = open(editing);
        tap(again, R.id.text_invisible_send);
        waitFor(again::isFinishing);
        assertEquals("删除成功", toast());
        assertFalse(answer(ApiManager.getInstance().getProductSell(1, 100)).contains("Desk lamp"));
    }

    @Test
    public void saleIsPublishedListedAndDeleted() throws Exception {
        signIn("alice");
        // Sale sorts are created through addSaleSort, a different call from the purchase test's
        // addSort.
        ApiManager.getInstance().addSaleSort(Collections.singletonMap("name", "Bolts")).blockingFirst();
        Activity business = business();
        // Tile 1 of the second grid leads to the sale screens. Row 0 opens the new-sale form and
        // row 1 the seller's own list.
        Activity form = tapRow(tapRow(business, R.id.recycler2, 1), R.id.recycler, 0);

        tap(form, R.id.text_visible_send);
        assertEquals("请先选择分类", toast());
        chooseFirstSort(form, "Bolts");
        chooseIndustry(form, "Manufacturing");
        // The organisation picker hands back its first row.
        pick(form, R.id.text_choose_org, orgs -> row(orgs, R.id.recycler, 0).performClick());
        type(form, R.id.edit_name, "Steel bolt");
        type(form, R.id.edit_model, "M8");
        type(form, R.id.edit_num, "100");
        type(form, R.id.edit_price, "2");
        ((Spinner) form.findViewById(R.id.spinner_arrays)).setSelection(1);
        tap(form, R.id.text_visible_send);
        waitFor(form::isFinishing);
        assertEquals("新增成功", toast());

        Activity mine = tapRow(tapRow(business, R.id.recycler2, 1), R.id.recycler, 1);
        waitForText(mine, "Steel bolt");
        row(mine, R.id.recycler_product, 0).findViewById(R.id.layout_content).performClick();
        Activity edit = open(shadowOf(mine).getNextStartedActivityForResult().intent);
        // The currency selected by index 1 just before sending must come back when the saved sale
        // is edited.
        assertEquals("美元", ((Spinner) edit.findViewById(R.id.spinner_arrays)).getSelectedItem());
        // Deleting a sale asks for confirmation first; that dialog's positive button is clicked
        // next.
        tap(edit, R.id.text_invisible_send);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(edit::isFinishing);
        assertEquals("删除成功", toast());
    }

    /**
     * Goods saved with state "0" show in their owner's list, but must appear neither in another
     * user's search results nor in the organisation's product list.
     */
    @Test
    public void unpublishedGoodsStayWithTheirOwner() {
        signIn("bob");
        Map<String, Object> chain = new HashMap<>();
        chain.put("name", "Roller chain");
        chain.put("orgId", "o1");
        chain.put("orgName", "Sample Trading Co.");
        chain.put("state", "0");
        ApiManager.getInstance().addProductSale(chain).blockingFirst();
        waitForText(tapRow(tapRow(business(), R.id.recycler2, 1), R.id.recycler, 1), "Roller chain");

        signIn("alice");
        // The search entry on the business page opens a search screen, and tapping ensure there
        // opens the result list.
        Activity search = started(tap(business(), R.id.searchParent));
        type(search, R.id.edit_search, "Sample");
        Activity goods = started(tap(search, R.id.text_ensure));
        // Waiting for a published item first means the results have loaded, so the absence check
        // below cannot pass just because the screen is empty.
        waitForText(goods, "Sample widget");
        assertFalse(shown(goods).contains("Roller chain"));
        // The same check through the API, for organisation o1, under which the goods were saved.
        assertFalse(BackendTest.answer(callback -> ApiManager.getInstance().orgProductList("o1", null, callback))
                .data.toString().contains("Roller chain"));
    }

    @Test
    public void goodsPutOnSaleFromTheEditFormKeepTheirCompany() {
        signIn("bob");
        // Map.of gives an immutable map, so the HashMap copy hands the call a mutable one.
        ApiManager.getInstance().addProductSale(new HashMap<>(Map.of("name", "Titanium hinge T7", "orgId", "o1",
                "state", "0", "model", "T7", "hfcode", "10", "price", "5", "typeName", "Hinges"))).blockingFirst();
        Activity mine = tapRow(tapRow(business(), R.id.recycler2, 1), R.id.recycler, 1);
        waitForText(mine, "Titanium hinge T7");
        row(mine, R.id.recycler_product, 0).findViewById(R.id.layout_content).performClick();
        Activity edit = open(shadowOf(mine).getNextStartedActivityForResult().intent);
        // Putting the goods on sale from the edit form must keep them under o1, which is what the
        // check below looks for.
        tap(edit, R.id.text_visible_send); // 上架
        waitFor(edit::isFinishing);
        assertTrue(BackendTest.answer(callback -> ApiManager.getInstance().orgProductList("o1", null, callback))
                .data.toString().contains("Titanium hinge T7"));
    }

    @Test
    public void goodsDescriptionIsKeptWhenItsEditorSavesUntouched() {
        signIn("bob");
        ApiManager.getInstance().addProductSale(new HashMap<>(Map.of("name", "Brass hinge B2", "orgId", "o1",
                "state", "0", "describtion", "<p>Polished brass</p>"))).blockingFirst();
        Activity mine = tapRow(tapRow(business(), R.id.recycler2, 1), R.id.recycler, 1);
        waitForText(mine, "Brass hinge B2");
        row(mine, R.id.recycler_product, 0).findViewById(R.id.layout_content).performClick();
        Activity edit = open(shadowOf(mine).getNextStartedActivityForResult().intent);
        // The description editor is opened from the edit form, again as a screen started for a
        // result.
        Activity editor = open(shadowOf(tap(edit, R.id.text_detail_editor)).getNextStartedActivityForResult().intent);
        tap(editor, R.id.titleRight);
        // Saved without changes, the editor must hand back the stored HTML unchanged in its html
        // extra.
        assertEquals("<p>Polished brass</p>", shadowOf(editor).getResultIntent().getStringExtra("html"));
    }

    @Test
    public void purchaseIsNotMatchedToUnpublishedGoods() throws Exception {
        signIn("bob");
        ApiManager.getInstance().addProductSale(new HashMap<>(Map.of("name", "Roller chain 08B", "orgId", "o2", "state", "0")))
                .blockingFirst();

        signIn("alice");
        ApiManager.getInstance().addProductSell(Collections.singletonMap("name", "Roller chain")).blockingFirst();
        Activity mine = tapRow(tapRow(business(), R.id.recycler2, 0), R.id.recycler, 1);
        waitForText(mine, "Roller chain");
        // bob's chain is unpublished and sits in another organisation, so alice's purchase with a
        // similar name must not get the match marker.
        assertEquals(View.GONE, row(mine, R.id.recycler_product, 0).findViewById(R.id.text_match).getVisibility());
    }

    @Test
    public void customerTagsAndCustomersAreAddedAndDeleted() {
        signIn("bob");
        // Tile 1 of the second grid, row 2, opens the customers screen.
        Activity customers = tapRow(tapRow(business(), R.id.recycler2, 1), R.id.recycler, 2);
        Activity tags = started(tap(customers, R.id.text_customer_type));
        // The add-tag screen refuses an empty name, then saves VIP, and pick hands its result back
        // to the tag list.
        pick(tags, R.id.titleRight, add -> {
            tap(add, R.id.titleRight);
            assertEquals("请输入标签名", toast());
            type(add, R.id.edit_tag, "VIP");
            tap(add, R.id.titleRight);
        });
        assertEquals("添加成功", toast());

        // The add-customer screen is opened for a result from the customers screen's title button,
        // and its create entry is found by view tag.
        Activity adding = open(shadowOf(tap(customers, R.id.titleRight)).getNextStartedActivityForResult().intent);
        adding.getWindow().getDecorView().findViewWithTag("rightCreate").performClick();
        Activity search = started(adding);
        tap(search, R.id.text_ensure);
        // An empty search is refused with a toast.
        assertEquals("请输入搜索内容", toast());
        type(search, R.id.edit_search, "Sample");
        tap(search, R.id.text_ensure);
        // Waits for the organisation results to become visible before taking their first row.
        waitFor(() -> search.findViewById(R.id.recycler_organ).isShown());
        Activity choose = tapRow(search, R.id.recycler_organ, 0);
        waitForText(choose, "VIP");
        tap(choose, R.id.titleRight);
        // Saving without a tag is refused. Tapping the first tag row then selects VIP before
        // saving again.
        assertEquals("请先选择标签", toast());
        row(choose, R.id.recycler_customer, 0).performClick();
        tap(choose, R.id.titleRight);
        waitFor(choose::isFinishing);
        assertEquals("添加成功", toast());

        Activity again = tapRow(tapRow(business(), R.id.recycler2, 1), R.id.recycler, 2);
        // On a fresh customers screen, the first row opens (for a result) a list that must show
        // the customer just added.
        row(again, R.id.recycler, 0).performClick();
        Activity list = open(shadowOf(again).getNextStartedActivityForResult().intent);
        waitForText(list, "Sample Trading Co.");
        row(list, R.id.recycler, 0).findViewById(R.id.text_delete).performClick();
        // Deleting removes the row without leaving the screen; the wait ends once the name is
        // gone.
        waitFor(() -> !shown(list).contains("Sample Trading Co."));

        Activity tags2 = started(tap(again, R.id.text_customer_type));
        waitForText(tags2, "VIP");
        // The VIP tag is deleted last, after the customer filed under it.
        row(tags2, R.id.recycler, 0).findViewById(R.id.text_delete).performClick();
        waitFor(() -> !shown(tags2).contains("VIP"));
    }

    @Test
    public void newlyTypedTagFilesTheCustomer() {
        signIn("alice");
        Activity customers = tapRow(tapRow(business(), R.id.recycler2, 1), R.id.recycler, 2);
        Activity adding = open(shadowOf(tap(customers, R.id.titleRight)).getNextStartedActivityForResult().intent);
        adding.getWindow().getDecorView().findViewWithTag("rightCreate").performClick();
        Activity search = started(adding);
        type(search, R.id.edit_search, "Sample");
        Activity choose = tapRow(tap(search, R.id.text_ensure), R.id.recycler_organ, 0);
        // No existing tag is picked here. Typing a new name and saving both creates the tag and
        // files the customer, as the later list shows.
        type(choose, R.id.edit_tag, "Partner");
        tap(choose, R.id.titleRight);
        waitFor(choose::isFinishing);

        Activity again = tapRow(tapRow(business(), R.id.recycler2, 1), R.id.recycler, 2);
        row(again, R.id.recycler, 0).performClick();
        waitForText(open(shadowOf(again).getNextStartedActivityForResult().intent), "Sample Trading Co.");
    }

    @Test
    public void logisticsUnitIsCollectedContactedAndUncollected() {
        signIn("alice");
        Activity units = Robolectric.buildActivity(MyLogisticsActivity.class).setup().get();
        waitForText(units, "Sample Trading Co.");
        row(units, R.id.recycler, 0).findViewById(R.id.layout_content).performClick();
        Activity detail = started(units);
        // shown compares whole texts, so waiting for 收藏 does not match 取消收藏. The button flips
        // between the two as the unit is collected and uncollected.
        waitForText(detail, "收藏");
        tap(detail, R.id.btn_collect);
        waitForText(detail, "取消收藏");
        assertEquals("收藏成功", toast());
        tap(detail, R.id.btn_contact);
        // The contact button must start the single chat screen, which is checked by class name
        // without opening it.
        assertEquals(SingleChatImActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        Activity collected = started(tap(units, R.id.titleRight));
        waitForText(collected, "Example Makers Association");
        row(collected, R.id.recycler, 0).findViewById(R.id.layout_content).performClick();
        // Rows of the collected list open the detail for a result, unlike the units list above.
        Activity again = open(shadowOf(collected).getNextStartedActivityForResult().intent);
        waitForText(again, "取消收藏");
        tap(again, R.id.btn_collect);
        waitForText(again, "收藏");
        assertEquals("取消收藏成功", toast());
    }

    /**
     * Collects, depth-first, every TextView whose whole text equals text. contentEquals compares
     * against the CharSequence, so styled text matches too. found is filled in place and returned
     * so calls can chain.
     */
    private static List<View> withText(View view, String text, List<View> found) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                withText(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
        return found;
    }

    /**
     * Climbs to the ancestor that is a direct child of a RecyclerView, which is the row to click.
     * The view must lie inside a RecyclerView; otherwise the climb reaches a parent that is not a
     * View and the cast fails.
     */
    private static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void exhibitionIsFollowedSharedAndSignedUpFor() {
        signIn("demo");
        // Row 2 of the business page's first list opens the exhibitions screen. Its rows are found
        // through their title text rather than by position.
        Activity exhibitions = tapRow(business(), R.id.recycler, 2);
        waitForText(exhibitions, "Sample Trade Fair");
        rowOf(withText(exhibitions.getWindow().getDecorView(), "Sample Trade Fair", new ArrayList<>()).get(0)).performClick();
        Activity detail = started(exhibitions);
        tap(detail, R.id.text_follow);
        // Follow and share answer asynchronously, so the test waits first for the toast and then
        // for a popup window.
        waitFor(() -> "收藏成功".equals(toast()));
        tap(detail, R.id.text_share);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);

        Activity apply = started(tap(detail, R.id.titleRight));
        tap(apply, R.id.btn_ensure);
        // Signing up without a company is refused.
        assertEquals("信息不完整，请先选择公司", toast());
        pick(apply, R.id.text_org, orgs -> row(orgs, R.id.recycler, 0).performClick());
        // Waits until Manager shows on the form after the company is chosen.
        waitForText(apply, "Manager");
        tap(apply, R.id.btn_ensure);
        waitFor(apply::isFinishing);
        assertEquals("报名成功", toast());

        // A new instance of the exhibitions screen reloads its lists, now with the sign-up in 待审核
        // state.
        Activity again = Robolectric.buildActivity(exhibitions.getClass()).setup().get();
        waitForText(again, "待审核");
        // 我的展会: the applied list comes before the followed one
        rowOf(withText(again.getWindow().getDecorView(), "待审核", new ArrayList<>()).get(0)).performClick();
        Activity mine = started(again);
        waitForText(mine, "Sample Trade Fair");
        // The fans screen of the applied exhibition must list the signed-in user demo.
        waitForText(started(tap(mine, R.id.layout_fans)), "demo");
    }

    @Test
    public void oldExhibitionSignUpIsHandedOverFromItsPage() {
        signIn("bob");
        Activity ways = Robolectric.buildActivity(ChooseExhWayActivity.class).setup().get();
        Activity fairs = started(tap(ways, R.id.image_org));
        waitForText(fairs, "Example Makers Expo");
        Activity page = tapRow(fairs, R.id.recycler, 0);
        Activity apply = started(tap(page, R.id.titleRight));
        tap(apply, R.id.btn_ensure);
        // Without a count the form stays open.
        assertFalse(apply.isFinishing());
        type(apply, R.id.edit_count, "3");
        tap(apply, R.id.btn_ensure);
        waitFor(apply::isFinishing);
        assertEquals("报名成功", toast());

        Activity visitors = started(tap(ways, R.id.image_people));
        // Resetting the toasts keeps the earlier 报名成功 from satisfying the wait below.
        ShadowToast.reset();
        // The visitor sign-up is a single tap on the page's title button, with no form.
        tap(tapRow(visitors, R.id.recycler, 0), R.id.titleRight);
        waitFor(() -> "报名成功".equals(toast()));
    }

    @Test
    public void trainingMeetingIsSignedUpForAndReserved() {
        signIn("alice");
        Activity meetings = tapRow(business(), R.id.recycler, 3);
        waitForText(meetings, "Widget basics training");
        // Only the training meeting may be listed; the other meeting must be absent.
        assertFalse(shown(meetings).contains("Quarterly partner meeting"));
        Activity page = tapRow(meetings, R.id.recycler, 0);
        tap(page, R.id.titleRight);
        waitFor(() -> "报名会议成功".equals(toast()));
        tap(page, R.id.titleRight);
        // A second sign-up fails, and the toast shows the backend's message after the app's own
        // prefix.
        waitFor(() -> "报名失败，already registered".equals(toast()));

        Activity reservations = Robolectric.buildActivity(MySubActivity.class).setup().get();
        // The reservations screen must then list the meeting signed up for.
        waitForText(reservations, "Widget basics training");
    }

    @Test
    public void meetingCheckInIsStoredAndAnUnknownOneRefused() {
        signIn("alice");
        // Opens the web page for meeting mt2 at the stub's address, taken from the inherited
        // server field.
        Activity page = open(new Intent(RuntimeEnvironment.getApplication(),
                com.lorbeno.uluc.enterprise.ui.common.view.WebViewActivity.class).putExtra("url", server.url + "h5/meeting/mt2"));
        android.webkit.WebView web = page.findViewById(R.id.webView);
        // the page's scan button, then the check-in code the scanner read
        for (String[] scan : new String[][]{{"nosuch", "no meeting or activity nosuch to check in to"}, {"mt2", "签到成功"}}) {
            ((com.lorbeno.uluc.enterprise.ui.common.view.WebViewFragment.JS) shadowOf(web).getJavascriptInterface("android"))
                    .onOpenScan(null);
            // Each round calls the page's JavaScript bridge to open the scanner, then returns the
            // scanned content as its result. The unknown code comes first and must show the
            // backend's refusal; mt2 follows and must succeed.
            shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("content", server.url + "app/signIn/" + scan[0]));
            waitFor(() -> scan[1].equals(toast()));
        }
        // The check-in must now be stored on the meeting, read back through the meeting list.
        assertTrue(BackendTest.answer(cb -> ApiManager.getInstance().getMeetingList(
                Collections.singletonMap("meetingType", "TRAIN_MEETING"), page, cb)).data.toString().contains("\"signedIn\":[\"u2\"]"));
    }

    @Test
    public void businessSearchFindsGoodsAndSuppliersFromHotWords() {
        signIn("demo");
        Activity search = started(tap(business(), R.id.searchParent));
        // Hot words show on the search screen before anything is typed.
        waitForText(search, "widget");
        tap(search, R.id.text_ensure);
        // Searching with no keyword is refused.
        assertEquals("请先输入关键字", toast());
        // Tapping the first hot word supplies the keyword, so the next search finds goods.
        row(search, R.id.recycler, 0).performClick();
        waitForText(started(tap(search, R.id.text_ensure)), "Sample widget");

        // The tab strip is the indicator's first child; its child 1 is the second tab, which
        // switches the search to suppliers.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) search.findViewById(R.id.id_stickynavlayout_indicator)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        waitForText(started(tap(search, R.id.text_ensure)), "Sample Trading Co.");
    }

    @Test
    public void hotWordsAndSuppliersPageOn() {
        signIn("bob");
        // Eleven organisations named Pager org 1 to 11, one more than a page of ten, so a second
        // page has to load.
        for (int i = 1; i <= 11; i++) {
            Map<String, Object> org = Collections.singletonMap("name", "Pager org " + i);
            BackendTest.answer(callback -> ApiManager.getInstance().orgCreated(org, null, callback));
        }
        Activity search = started(tap(business(), R.id.searchParent));
        waitForText(search, "widget");
        // Reloading swaps the hot words, so the wait ends once widget is gone.
        tap(search, R.id.text_reload);
        waitFor(() -> !shown(search).contains("widget"));

        ViewGroup tabs = (ViewGroup) ((ViewGroup) search.findViewById(R.id.id_stickynavlayout_indicator)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        type(search, R.id.edit_search, "Pager");
        Activity suppliers = started(tap(search, R.id.text_ensure));
        RecyclerView list = suppliers.findViewById(R.id.recycler);
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The first page holds ten rows. Scrolling to the last of them loads the next page, which
        // adds the eleventh.
        waitFor(() -> rows.getData().size() == 10);
        list.scrollToPosition(9);
        waitFor(() -> rows.getData().size() > 10);
        assertEquals(11, rows.getData().size());
    }

    @Test
    public void placeholderTilesBehaveAsCoded() {
        signIn("demo");
        Activity business = business();
        // The second tile of the third grid only shows a toast, while the first opens a screen
        // whose title is checked.
        row(business, R.id.recycler3, 1).performClick();
        assertEquals("正在加紧建设...", toast());
        assertEquals("精准扶贫", ((TextView) tapRow(business, R.id.recycler3, 0).findViewById(R.id.titleCenter)).getText());
    }
}
