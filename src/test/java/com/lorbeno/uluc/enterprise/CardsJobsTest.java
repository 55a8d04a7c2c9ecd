/*
 * Drives the card screens under Robolectric and checks both what they show (toasts, fields, the
 * default switch, the clipboard, the gallery) and what the backend then holds, read back through
 * ApiManager. Each test signs in as one account and builds the activity it needs with the extras
 * the app would pass. It then types into and taps its views. When a screen starts a picker for a
 * result, the test captures the request, builds the picker and relays the picker's result intent
 * back with receiveResult. The private helpers share no state; card turns backend JSON into the
 * CardEntity the screens take as an extra.
 */
package com.lorbeno.uluc.enterprise;

import static com.lorbeno.uluc.enterprise.BackendTest.shown;
import static com.lorbeno.uluc.enterprise.BackendTest.signIn;
import static com.lorbeno.uluc.enterprise.BackendTest.waitFor;
import static com.lorbeno.uluc.enterprise.ContactsJobsTest.next;
import static com.lorbeno.uluc.enterprise.ContactsJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.home.CardCreateActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Business cards and their QR codes through the app's own screens against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsJobsTest extends OnBackendServer {

    /**
     * Sets the text straight on the view with this id, so no key events are involved; the cast
     * fails if the id belongs to a view that is not a TextView.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void cardIsCreatedWithAPickedCompany() {
        signIn("bob");
        Activity create = Robolectric.buildActivity(CardCreateActivity.class).setup().get();
        // An empty name comes first: saving must be refused with the name prompt toast before any
        // other field is looked at.
        type(create, R.id.edit_name, "");
        tap(create, R.id.titleRight);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(create, R.id.edit_name, "Bob Example");
        type(create, R.id.edit_mail, "bob@example.test");
        type(create, R.id.edit_phone, "10000000003");
        type(create, R.id.edit_job, "Engineer");
        type(create, R.id.edit_address, "2 Example Road");
        // The company field opens a company search for a result; its request intent is kept so the
        // search's answer can be handed back to the create screen below.
        tap(create, R.id.edit_company);
        Intent started = shadowOf(create).getNextStartedActivityForResult().intent;
        Activity search = next(create);
        type(search, R.id.edit_search, "Example Makers");
        androidx.recyclerview.widget.RecyclerView companies = search.findViewById(R.id.recycler_company);
        // The row is looked up by the full association name although only part of it was typed, so
        // the search must return the full match.
        ContactsJobsTest.rowWith(companies, "Example Makers Association").performClick();
        // Hands the picker's result to the create screen as an OK return; without this the company
        // field would stay empty.
        shadowOf(create).receiveResult(started, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("Example Makers Association", ((TextView) create.findViewById(R.id.edit_company)).getText().toString());
        tap(create, R.id.titleRight);
        // Saving finishes the screen once the backend answers, so the toast is read only after
        // that.
        waitFor(create::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // The card list from getUsers must now hold the new card by name, tied to organisation o2,
        // the id the test expects for the picked association.
        String cards = BackendTest.answer(cb -> ApiManager.getInstance().getUsers(null, cb)).data.toString();
        assertTrue(cards, cards.contains("\"organizationId\":\"o2\"") && cards.contains("Bob Example"));
    }

    /** The card of this JSON as the card screens get it. */
    private static com.lorbeno.uluc.enterprise.home.CardEntity card(String json) {
        // Parses with the app's own JsonUtil, so the entity carries exactly the fields the card
        // screens would read from the same JSON.
        return com.lorbeno.uluc.enterprise.home.JsonUtil.parseObject(json, com.lorbeno.uluc.enterprise.home.CardEntity.class);
    }

    /**
     * Presses the positive button of the most recent dialog, which must be an AlertDialog, or the
     * cast fails.
     */
    private static void confirmDialog() {
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the work queued by the click is done before the caller checks
        // anything.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void cardWithoutOrganisationLeadsToCreatingIt() throws Exception {
        signIn("bob");
        // Creates a card directly through the API with one detail entry that holds only a company
        // name, so the card has no organisation and the auth screen should offer to create one.
        String created = ApiManager.getInstance().createCard(java.util.Collections.singletonMap("hfCardDetails",
                java.util.Collections.singletonList(java.util.Collections.singletonMap("companyName", "Gear Works Ltd."))))
                .blockingFirst().string();
        // The created card is the object under data in the answer; only that object becomes the
        // entity.
        String json = new org.json.JSONObject(created).getJSONObject("data").toString();
        Activity auth = Robolectric.buildActivity(com.lorbeno.uluc.enterprise.home.cardauth.CardAuthActivity.class,
                new Intent().putExtra("cardEntity", card(json))).setup().get();
        // Organisation authentication asks for confirmation first; once confirmed it opens the
        // organisation form, prefilled with the card's company name.
        tap(auth, R.id.layout_org_auth);
        confirmDialog();
        Activity org = next(auth);
        assertEquals("Gear Works Ltd.", ((TextView) org.findViewById(R.id.text_name)).getText().toString());
        // Saving with no industry chosen is refused with the industry prompt.
        tap(org, R.id.titleRight);
        assertEquals("请选择行业", ShadowToast.getTextOfLatestToast());

        // The industry and member-count pickers follow the same pattern: capture the request,
        // build the picker, wait for its list to fill, pick the first entry, relay the result.
        tap(org, R.id.text_industry);
        Intent industryAsked = shadowOf(org).getNextStartedActivityForResult().intent;
        Activity industry = next(org);
        android.widget.ListView industries = industry.findViewById(R.id.county_code_list_view);
        waitFor(() -> industries.getChildCount() > 0);
        // Position 0 and id 0 select the first industry that was loaded.
        industries.performItemClick(industries.getChildAt(0), 0, 0);
        shadowOf(org).receiveResult(industryAsked, Activity.RESULT_OK, shadowOf(industry).getResultIntent());
        tap(org, R.id.text_member_count);
        Intent scaleAsked = shadowOf(org).getNextStartedActivityForResult().intent;
        Activity scale = next(org);
        androidx.recyclerview.widget.RecyclerView scales = scale.findViewById(R.id.recycler);
        waitFor(() -> scales.getChildCount() > 0);
        scales.getChildAt(0).performClick();
        shadowOf(org).receiveResult(scaleAsked, Activity.RESULT_OK, shadowOf(scale).getResultIntent());
        type(org, R.id.text_area, "Example Province");
        type(org, R.id.edit_mail, "gears@example.test");
        type(org, R.id.edit_password, "secret");
        tap(org, R.id.titleRight);
        waitFor(org::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        // The new organisation must be found by searching with a prefix of its name.
        String found = ApiManager.getInstance().searchCompany("Gear Works").blockingFirst().string();
        assertTrue(found, found.contains("Gear Works Ltd."));
    }

    @Test
    public void cardAuthenticationIsAskedOnce() throws Exception {
        signIn("demo");
        String cards = BackendTest.answer(cb -> ApiManager.getInstance().getUsers(null, cb)).data.toString();
        // Uses the first card the backend lists for the demo account.
        String c1 = new org.json.JSONObject(cards).getJSONArray("list").getJSONObject(0).toString();
        Activity auth = Robolectric.buildActivity(com.lorbeno.uluc.enterprise.home.cardauth.CardAuthActivity.class,
                new Intent().putExtra("cardEntity", card(c1))).setup().get();
        // The first person-authentication request on this card must succeed; the second, on the
        // same card, must show the backend's message for a repeated request as the toast.
        tap(auth, R.id.layout_person_auth);
        confirmDialog();
        waitFor(() -> "申请认证成功".equals(ShadowToast.getTextOfLatestToast()));
        tap(auth, R.id.layout_person_auth);
        confirmDialog();
        waitFor(() -> "authentication already requested".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void defaultCardShowsItsSwitchOn() throws Exception {
        signIn("demo");
        String cards = BackendTest.answer(cb -> ApiManager.getInstance().getUsers(null, cb)).data.toString();
        String c1 = new org.json.JSONObject(cards).getJSONArray("list").getJSONObject(0).toString();
        // Opens the edit screen with demo's first card, whose default switch must show as on; the
        // card JSON is the failure message, so a failure shows its fields.
        Activity shown = Robolectric.buildActivity(CardCreateActivity.class,
                new Intent().putExtra("cardMessage", card(c1))).setup().get();
        assertTrue(c1, ((com.lorbeno.uluc.enterprise.baseui.widget.SwitchView) shown.findViewById(R.id.switch_view)).isOpened());
    }

    @Test
    public void cardIsSentWithTheChosenFiles() {
        signIn("demo");
        // File choosing for card c1 of organisation o1.
        Activity choose = Robolectric.buildActivity(com.lorbeno.uluc.enterprise.home.FileChooseActivity.class,
                new Intent().putExtra("cardId", "c1").putExtra("orgId", "o1")).setup().get();
        androidx.recyclerview.widget.RecyclerView files = choose.findViewById(R.id.recycler_file);
        // Selecting the catalogue row and confirming opens a share popup; Robolectric tracks the
        // latest popup window on the application shadow, so it is looked up there.
        ContactsJobsTest.rowWith(files, "Product catalogue").performClick();
        tap(choose, R.id.titleRight);
        waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // The copy-link entry puts the share link on the clipboard, and the link must carry the
        // card id and the ebook id e1 of the chosen file.
        ContactsJobsTest.withText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "复制链接")
                .performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) choose
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.contains("id=c1") && link.contains("ebookIds=e1"));
    }

    @Test
    public void companyChosenOnThePickerMayFindMyCard() throws Exception {
        signIn("demo");
        Activity privacy = Robolectric.buildActivity(com.lorbeno.uluc.enterprise.more.CardPrivacySetActivity.class,
                new Intent().putExtra("cardId", "c1")).setup().get();
        // The org-searchable privacy option opens the company picker page for a result.
        tap(privacy, R.id.privacy_USER_ORG_SEARCHABLE);
        Intent asked = shadowOf(privacy).getNextStartedActivityForResult().intent;
        com.lorbeno.uluc.enterprise.business.ChooseCompanyH5Activity picker = next(privacy);
        // what the picker page calls when a company is tapped
        picker.onClickCompany("{\"id\":\"o2\",\"organizationName\":\"Example Makers Association\",\"logoPath\":\"\"}");
        // Choosing a company finishes the picker at once, with its result already set.
        assertTrue(picker.isFinishing());
        shadowOf(privacy).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        android.view.ViewGroup chosen = privacy.findViewById(R.id.choose_company_list);
        // The chosen-company list fills only after the privacy screen gets the result; the stored
        // privacy setting must then hold o2 as its USER_ORG_SEARCHABLE value.
        waitFor(() -> BackendTest.texts(chosen).contains("Example Makers Association"));
        String stored = BackendTest.answer(cb -> ApiManager.getInstance().getCardPrivacy(null, "c1", cb)).data.toString();
        assertTrue(stored, stored.contains("{\"type\":\"USER_ORG_SEARCHABLE\",\"value\":\"o2\""));
    }

    @Test
    public void secondCardIsEditedMadeDefaultAndDeleted() throws Exception {
        signIn("alice");
        // A second card for alice, front side only, with a name and a company; the backend's
        // answer under data becomes the entity edited below.
        java.util.Map<String, String> front = new java.util.HashMap<>();
        front.put("name", "Alice Sample");
        front.put("companyName", "Sample Trading Co.");
        front.put("cardSide", "FRONT");
        String created = ApiManager.getInstance().createCard(java.util.Collections.singletonMap("hfCardDetails",
                java.util.Collections.singletonList(front))).blockingFirst().string();
        com.lorbeno.uluc.enterprise.home.CardEntity second = card(new org.json.JSONObject(created).getJSONObject("data").toString());
        // With cardMessage the screen edits the given card, and the expected save toast differs
        // from the one for a new card.
        Activity edit = Robolectric.buildActivity(CardCreateActivity.class,
                new Intent().putExtra("cardMessage", second)).setup().get();
        type(edit, R.id.edit_mail, "alice@example.test");
        type(edit, R.id.edit_phone, "10000000002");
        type(edit, R.id.edit_job, "Buyer");
        type(edit, R.id.edit_address, "1 Sample Street");
        tap(edit, R.id.titleRight);
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // A fresh edit screen for the same card: the switch makes it the default card, then
        // btn_save, whose id comes from the flutterapp R class, opens a confirmation dialog that
        // deletes the card.
        Activity again = Robolectric.buildActivity(CardCreateActivity.class,
                new Intent().putExtra("cardMessage", second)).setup().get();
        tap(again, R.id.switch_view);
        waitFor(() -> "设置默认名片成功".equals(ShadowToast.getTextOfLatestToast()));
        tap(again, com.holdingfuture.flutterapp.R.id.btn_save);
        confirmDialog();
        waitFor(again::isFinishing);
        assertEquals("删除名片成功", ShadowToast.getTextOfLatestToast());
        String cards = BackendTest.answer(cb -> ApiManager.getInstance().getUsers(null, cb)).data.toString();
        // The deleted card's id must be gone from the list while some remaining card is still
        // flagged default.
        assertTrue(cards, !cards.contains(second.id) && cards.contains("\"isDefault\":true"));
    }

    @Test
    public void cardHandedToAnotherScreenKeepsItsIdAndName() {
        // a card goes to the card authentication screen as a parcel, as FragmentMine hands it on
        com.lorbeno.uluc.enterprise.home.CardEntity card = card("{\"cardId\":\"c1\",\"name\":\"Demo User\"}");
        android.os.Parcel parcel = android.os.Parcel.obtain();
        card.writeToParcel(parcel, 0);
        // Rewinds before reading; otherwise createFromParcel would start reading after the written
        // data.
        parcel.setDataPosition(0);
        com.lorbeno.uluc.enterprise.home.CardEntity handed =
                com.lorbeno.uluc.enterprise.home.CardEntity.CREATOR.createFromParcel(parcel);
        // Recycled only once the copy exists; the assertions use the new entity.
        parcel.recycle();
        assertEquals("c1", handed.cardId);
        assertEquals("Demo User", handed.name);
    }

    @Test
    public void myCardQrCodeIsSavedToTheGallery() {
        // Registers the test's media provider under the MediaStore authority, so the image the
        // screen saves goes to a provider the test can query.
        Robolectric.setupContentProvider(host.media.DeviceMediaProvider.class, android.provider.MediaStore.AUTHORITY);
        signIn("demo");
        Activity qr = Robolectric.buildActivity(com.lorbeno.uluc.enterprise.more.MyQRCodeActivity.class,
                new Intent().putExtra("cardId", "c1")).setup().get();
        tap(qr, R.id.my_qr_save);
        // The toast is checked straight after the tap, so the save must complete within the click.
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        try (android.database.Cursor saved = qr.getContentResolver().query(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // At least one image row must exist, and column 1 of the provider's default projection
            // must start with card_qrcode_.
            assertTrue(saved.moveToFirst());
            assertTrue(saved.getString(1).startsWith("card_qrcode_"));
        }
    }
}
