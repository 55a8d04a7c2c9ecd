/*
 * Starts MainActivity signed in as demo, switches tabs by tapping their labels, and checks which
 * activity a tap starts. Views are found by their visible text. A match inside a list yields the
 * whole list item, so the click reaches the row's own listener. Each tap is followed by idling the
 * main looper, so work it posted has run before the next step.
 */
package com.lorbeno.uluc.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbeno.uluc.enterprise.business.FragmentBusiness;
import com.lorbeno.uluc.enterprise.business.search.SearchBussinessActivity;
import com.lorbeno.uluc.enterprise.more.CardPrivacySetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pages MainActivity adds beside the app market: the business square and the More page, whose
 * rows start the screens no other page starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MorePageTest extends OnBackendServer {

    private static MainActivity signedInMain() {
        BackendTest.signIn("demo");
        // granted, so that MainActivity's location request starts no permission screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Built through its full lifecycle only after sign-in, so it starts with the signed-in
        // state.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the view showing text under root (a tab, a row). */
    private static void tap(View root, String text) {
        View view = find(root, text);
        // The text doubles as the failure message when no visible view shows it.
        assertTrue(text, view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only a shown TextView counts; a hidden match returns null and the search goes on with the
     * next child.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown() ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    // At the RecyclerView level the match is replaced by the RecyclerView's direct
                    // child, so callers get the list item rather than the label inside it.
                    return view instanceof RecyclerView ? ((ViewGroup) view).getChildAt(i) : found;
                }
            }
        }
        return null;
    }

    @Test
    public void moreRowOpensCardPrivacyOfMyOwnCard() {
        MainActivity main = signedInMain();
        tap(main.findViewById(R.id.main_tabs), "More");
        RecyclerView rows = main.findViewById(R.id.more_list);
        String label = main.getString(R.string.more_card_privacy);
        // The list binds views only for rows on screen, so it scrolls one position at a time until
        // the row shows or every position has been tried.
        for (int i = 0; find(rows, label) == null && i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        tap(rows, label);
        // the row asks the backend for the cards and hands on the signed-in user's own one
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it pops, since each getNextStartedActivity
        // call consumes one.
        BackendTest.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(CardPrivacySetActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("c1", started[0].getStringExtra("cardId"));
    }

    @Test
    public void businessPageSearchOpensBusinessSearch() {
        MainActivity main = signedInMain();
        tap(main.findViewById(R.id.main_tabs), "Business");
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            // Only the visible FragmentBusiness gets the click; hidden instances are skipped.
            if (page instanceof FragmentBusiness && !page.isHidden()) {
                page.requireView().findViewById(R.id.searchParent).performClick();
            }
        }
        assertEquals(SearchBussinessActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
