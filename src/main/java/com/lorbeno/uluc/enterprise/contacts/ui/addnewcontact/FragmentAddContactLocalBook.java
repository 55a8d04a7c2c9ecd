/*
 * Shows the phone's contacts in a searchable list. initView wires the list, the adapter and the
 * search box, then loads at once if READ_CONTACTS is granted; otherwise it asks for the permission
 * and loads from onRequestPermissionsResult. load reads every phone row off the main thread with
 * RxJava and keeps the result in all. filter narrows all into the adapter on each search edit. A
 * tap reports the contact's content URI and number to the activity when it implements
 * OnContactsInteractionListener, and emptying the search box reports onSelectionCleared.
 */
package com.lorbeno.uluc.enterprise.contacts.ui.addnewcontact;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseFragment;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.ui.newfriend.FromContactAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The phone's address book (needs READ_CONTACTS), searchable by name or number; a tapped entry
 * goes to the hosting activity's OnContactsInteractionListener.
 */
public class FragmentAddContactLocalBook extends BaseFragment {

    /**
     * Request code checked in onRequestPermissionsResult, so only this fragment's own request is
     * handled there.
     */
    private static final int REQUEST_READ_CONTACTS = 0x31;

    /**
     * Implemented by the hosting activity.
     */
    public interface OnContactsInteractionListener {
        /** uri: the contact's content URI; data: its phone number. */
        void onContactSelected(String uri, String data);

        void onSelectionCleared();
    }

    private FromContactAdapter adapter;
    private TextView emptyView;
    /**
     * The full result of the last load; filter builds each filtered list from here, so a search
     * does not shrink the source.
     */
    private final List<PeopleEntity> all = new ArrayList<>();

    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_add_contact_local_book;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ListView listView = bind(R.id.local_book_list);
        emptyView = bind(R.id.local_book_empty);
        listView.setEmptyView(emptyView);
        // Only item taps are used here; the adapter's friend-request callbacks do nothing.
        adapter = new FromContactAdapter(getActivity(), new FromContactAdapter.OnFriendClickListener() {
            @Override
            public void onItemClickListener(PeopleEntity entity) {
                // card_info carries the contact URI built in readContacts and is passed as uri;
                // mobile is the number with spaces and dashes removed.
                if (getActivity() instanceof OnContactsInteractionListener) {
                    ((OnContactsInteractionListener) getActivity()).onContactSelected(entity.card_info, entity.mobile);
                }
            }

            @Override
            public void callFriendRequest(String action, PeopleEntity peopleEntity) {
            }

            @Override
            public void onFriendStatusChanged(PeopleEntity peopleEntity) {
            }
        });
        listView.setAdapter(adapter);
        EditText search = bind(R.id.local_book_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs on every edit with the trimmed text; only a truly empty box, not
                // one holding spaces, calls onSelectionCleared.
                filter(s.toString().trim());
                if (s.length() == 0 && getActivity() instanceof OnContactsInteractionListener) {
                    ((OnContactsInteractionListener) getActivity()).onSelectionCleared();
                }
            }
        });
        // With the permission the contacts load right away; otherwise the fragment's own request
        // leads back through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            load();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_CONTACTS) {
            // An empty grantResults, as for a cancelled request, counts as denied, and the
            // permission message shows in the empty view.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                load();
            } else {
                emptyView.setText("没有读取通讯录的权限");
            }
        }
    }

    private void load() {
        // Only the application context is captured for the background read, not the activity.
        final Context context = getActivity().getApplicationContext();
        // The query runs on the io scheduler and results land on the main thread; the subscription
        // is registered through addDisposable, and an error's message shows in the empty view.
        addDisposable(Observable.fromCallable(() -> readContacts(context.getContentResolver()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // all is replaced rather than appended to, so a reload leaves no duplicates.
                    all.clear();
                    all.addAll(list);
                    adapter.setData(all);
                }, throwable -> emptyView.setText(throwable.getMessage())));
    }

    private void filter(String word) {
        // An empty word restores the full list.
        if (TextUtils.isEmpty(word)) {
            adapter.setData(all);
            return;
        }
        List<PeopleEntity> list = new ArrayList<>();
        for (PeopleEntity people : all) {
            // A name match is a case-sensitive substring; a number match compares the word against
            // the mobile with spaces removed, e.g. "138" matches "13800001111".
            if ((people.name != null && people.name.contains(word))
                    || (people.mobile != null && people.mobile.replace(" ", "").contains(word))) {
                list.add(people);
            }
        }
        adapter.setData(list);
    }

    /**
     * One entry per phone number, sorted by section letter then name; card_info holds the
     * contact's content URI.
     */
    private static List<PeopleEntity> readContacts(ContentResolver resolver) {
        List<PeopleEntity> list = new ArrayList<>();
        // The projection order fixes the column indexes used below: 0 is the contact id, 1 the
        // display name, 2 the number and 3 the thumbnail URI.
        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI};
        // try-with-resources closes the cursor, and a null cursor yields an empty list.
        try (Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, null, null, null)) {
            if (cursor == null) {
                return list;
            }
            // Rows are phone numbers, so a contact with two numbers gives two entries with the
            // same name and card_info.
            while (cursor.moveToNext()) {
                PeopleEntity people = new PeopleEntity();
                long contactId = cursor.getLong(0);
                people.name = cursor.getString(1);
                // Spaces and dashes are removed, e.g. "138-0000 1111" becomes "13800001111"; a
                // null number becomes "".
                people.mobile = cursor.getString(2) == null ? "" : cursor.getString(2).replace(" ", "").replace("-", "");
                people.icon_url = cursor.getString(3);
                people.card_info = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                        String.valueOf(contactId)).toString();
                // A nameless row shows its number, so name is non-null for the sort below.
                if (TextUtils.isEmpty(people.name)) {
                    people.name = people.mobile;
                }
                list.add(people);
            }
        }
        // Letters order by char code with '#' after all others, then names compare ignoring case;
        // e.g. '#' entries follow 'Z'.
        Collections.sort(list, (a, b) -> {
            char la = a.getLetter();
            char lb = b.getLetter();
            if (la != lb) {
                if (la == '#') return 1;
                if (lb == '#') return -1;
                return la - lb;
            }
            return a.name.compareToIgnoreCase(b.name);
        });
        return list;
    }
}
