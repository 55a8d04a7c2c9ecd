/*
 * Loads the kept friend list through a LoaderManager. resetLoader restarts the loader under
 * loaderId with the search word in a Bundle. The shared callbacks build a FriendLoader from that
 * word, and FriendLoader filters and sorts Save2MutliProvider.getFriends() on a worker thread.
 * Each finished list goes to every registered listener, together with its distinct section letters
 * in list order. The loader registers a content observer on FriendContract.CONTENT_URI when it
 * starts, so a change notified there forces a new load until the loader is reset. getLoader hands
 * out the same callbacks object that resetLoader passes to restartLoader.
 */
package com.lorbeno.uluc.enterprise.contacts.tools;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.lorbeno.uluc.enterprise.contacts.contract.FriendContract;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Loads the kept friends (Save2MutliProvider), filtered by a search word and sorted by their
 * section letter, and hands them with the letters in use to the registered listeners. The loader
 * reloads by itself when FriendContract.CONTENT_URI is notified.
 */
public class ReadFriendContactTask {

    /**
     * Bundle key under which resetLoader passes the search word and onCreateLoader reads it back.
     */
    private static final String ARG_FILTER = "filter";

    /**
     * Receives each loaded list and its distinct section letters, in order.
     */
    public interface onContactReadFinishListener {
        void setAdapter(List<PeopleEntity> contactEntities, char[] letters);
    }

    private final Context context;
    private final int loaderId;
    private final List<onContactReadFinishListener> listeners = new ArrayList<>();
    private final LoaderManager.LoaderCallbacks<List<PeopleEntity>> callbacks =
            new LoaderManager.LoaderCallbacks<List<PeopleEntity>>() {
                @Override
                public Loader<List<PeopleEntity>> onCreateLoader(int id, Bundle args) {
                    // Null args give a null filter, which FriendLoader treats as no search, so
                    // every kept friend is loaded.
                    String filter = args == null ? null : args.getString(ARG_FILTER);
                    return new FriendLoader(context, filter);
                }

                @Override
                public void onLoadFinished(Loader<List<PeopleEntity>> loader, List<PeopleEntity> data) {
                    char[] letters = lettersOf(data);
                    // Iterates over a copy, so a listener may register or unregister inside
                    // setAdapter without a ConcurrentModificationException on listeners.
                    for (onContactReadFinishListener listener : new ArrayList<>(listeners)) {
                        listener.setAdapter(data, letters);
                    }
                }

                @Override
                public void onLoaderReset(Loader<List<PeopleEntity>> loader) {
                }
            };

    public ReadFriendContactTask(Context context, int loaderId) {
        this.context = context;
        this.loaderId = loaderId;
    }

    public void registerListener(onContactReadFinishListener listener) {
        // Null is dropped and a listener already in the list is not added again, so each listener
        // gets each result once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(onContactReadFinishListener listener) {
        listeners.remove(listener);
    }

    public LoaderManager.LoaderCallbacks<List<PeopleEntity>> getLoader() {
        return callbacks;
    }

    /**
     * Loads again with this search word (null or "" = everyone).
     */
    public void resetLoader(String filter) {
        // The LoaderManager is taken from the activity, so any other context, such as the
        // application context, makes this a no-op.
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        Bundle args = new Bundle();
        args.putString(ARG_FILTER, filter);
        // restartLoader replaces any loader under loaderId with a new one that onCreateLoader
        // builds from these args.
        LoaderManager.getInstance((FragmentActivity) context).restartLoader(loaderId, args, callbacks);
    }

    /**
     * The list arrives sorted by letter, so appending each letter not yet seen gives the letters
     * in display order; e.g. entries with letters A, A, C, # yield {'A','C','#'}.
     */
    private static char[] lettersOf(List<PeopleEntity> list) {
        StringBuilder sb = new StringBuilder();
        for (PeopleEntity people : list) {
            char letter = people.getLetter();
            if (sb.indexOf(String.valueOf(letter)) < 0) {
                sb.append(letter);
            }
        }
        return sb.toString().toCharArray();
    }

    /**
     * Reads and filters on a worker thread; A..Z first, '#' last, then by display name.
     */
    private static class FriendLoader extends AsyncTaskLoader<List<PeopleEntity>> {
        private final String filter;
        private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
        private boolean observing;
        private List<PeopleEntity> result;

        FriendLoader(Context context, String filter) {
            super(context);
            this.filter = filter;
        }

        @Override
        public List<PeopleEntity> loadInBackground() {
            List<PeopleEntity> list = new ArrayList<>();
            // The word is lower-cased once with Locale.ROOT, and contains() lower-cases each field
            // the same way, so matching ignores case whatever the device locale.
            String word = TextUtils.isEmpty(filter) ? null : filter.toLowerCase(Locale.ROOT);
            for (PeopleEntity people : Save2MutliProvider.getFriends()) {
                if (word == null || matches(people, word)) {
                    list.add(people);
                }
            }
            // Different letters order by char code, except that '#' goes after every other letter;
            // equal letters order by display name, ignoring case. E.g. 'B' against '#' returns -1,
            // and 'C' against 'A' returns 2, so A comes before C.
            Collections.sort(list, (a, b) -> {
                char la = a.getLetter();
                char lb = b.getLetter();
                if (la != lb) {
                    if (la == '#') return 1;
                    if (lb == '#') return -1;
                    return la - lb;
                }
                return PeopleEntityQuery.getDisplayName(a).compareToIgnoreCase(PeopleEntityQuery.getDisplayName(b));
            });
            return list;
        }

        /**
         * A friend matches when the word is a substring of its display name, name, mobile or
         * companyName; null fields never match.
         */
        private static boolean matches(PeopleEntity people, String word) {
            return contains(PeopleEntityQuery.getDisplayName(people), word)
                    || contains(people.name, word)
                    || contains(people.mobile, word)
                    || contains(people.companyName, word);
        }

        private static boolean contains(String text, String word) {
            return text != null && text.toLowerCase(Locale.ROOT).contains(word);
        }

        @Override
        protected void onStartLoading() {
            // The flag stops repeated starts from registering the observer twice; onReset
            // unregisters it and clears the flag.
            if (!observing) {
                getContext().getContentResolver().registerContentObserver(FriendContract.CONTENT_URI, true, observer);
                observing = true;
            }
            // On a restart the cached result is delivered at once. A new load is then forced only
            // if content changed while stopped (takeContentChanged) or nothing has been loaded
            // yet.
            if (result != null) {
                deliverResult(result);
            }
            if (takeContentChanged() || result == null) {
                forceLoad();
            }
        }

        @Override
        public void deliverResult(List<PeopleEntity> data) {
            // The result is cached even while stopped, so onStartLoading can hand it out later; it
            // reaches the callbacks only while started.
            result = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        protected void onStopLoading() {
            // Stopping cancels an in-flight load but keeps the observer registered, so a change
            // while stopped is remembered as a content change and picked up on the next start.
            cancelLoad();
        }

        @Override
        protected void onReset() {
            // Reset stops loading, unregisters the observer, and clears the flag and the cache, so
            // a later start registers again and loads afresh.
            super.onReset();
            onStopLoading();
            getContext().getContentResolver().unregisterContentObserver(observer);
            observing = false;
            result = null;
        }
    }
}
