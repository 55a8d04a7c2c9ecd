/*
 * Shows a searchable, letter-indexed list of industries and returns the one the user taps to the
 * caller. initView wires the search box and calls getIndustry, which fetches the list once, sorts
 * it by the first character of hforder and hands it to setData. setData is the single rebuild
 * point: it copies the shown rows into allCountriesList and rebuilds the side letter strip, the
 * scroll listener and a new CountryCodeListAdapter, whose constructor refills the shared
 * alphaIndexer map from section letter to first row. Search text filters allIndustryList and calls
 * setData again, and a tap sends the chosen IndustryItem back with RESULT_OK.
 */
package com.lorbeno.uluc.enterprise.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.baseui.baseadapter.MyBaseAdapter;
import com.lorbeno.uluc.enterprise.baseui.widget.LetterListView;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.utils.Log;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndustryActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private EditText etSearch;
    private ListView countryCodeListView;
    private LetterListView letterListView;
    private CountryCodeListAdapter adapter;
    private TextView titleRight;
    /**
     * Maps a section letter (A to Z or "#") to the first row of that section in the list currently
     * shown; each new CountryCodeListAdapter rebuilds it, and the letter strip listener reads it.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Index of the top visible row, updated on every scroll; it decides whether a letter tap may
     * jump once the list is at its bottom.
     */
    private int firstVisible;
    public static final int REQUEST_COUNTRY_CODE = 16;
    public static final String COUNTRY_CODE_KEY = "country_code_result";
    public static final String COUNTRY_NAME_KEY = "country_name_result";

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_industry;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        bind(R.id.left_back).setOnClickListener(this);

        titleRight = (TextView) bind(R.id.titleRight);
        titleRight.setVisibility(View.GONE);
        ((TextView) bind(R.id.titleCenter)).setText("选择行业");
        etSearch = (EditText) bind(com.holdingfuture.flutterapp.R.id.search_edittext);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or not, the current text goes to searchFliter, where an empty key restores
                // the full list.
                if (TextUtils.isEmpty(etSearch.getText())) {
                    searchFliter("");
                } else {
                    searchFliter(etSearch.getText().toString());
                }
            }
        });
        initRecyclerView();
    }

    /**
     * Filters by a plain, case-sensitive substring match on name and keeps the fetched order; for
     * example the key "ab" keeps "cab" but not "Ab". An empty key shows allIndustryList unchanged.
     */
    private void searchFliter(String key) {

        if (TextUtils.isEmpty(key)) {
            setData(allIndustryList);
        } else {
            List<IndustryItem> sfNames = new ArrayList<>();
            for (int i = 0; i < allIndustryList.size(); i++) {
                if (allIndustryList.get(i).name.contains(key)) {
                    sfNames.add(allIndustryList.get(i));
                }

            }
            setData(sfNames);
        }

    }

    private void initRecyclerView() {
        countryCodeListView = (ListView) bind(R.id.county_code_list_view);
        letterListView = (LetterListView) bind(R.id.litter_list_view);
        // The list appears only after this request returns and calls setData; until then the
        // ListView has no adapter.
        getIndustry("");
    }

    /**
     * Snapshot of the rows currently shown, possibly filtered, so that a tapped or top-visible
     * position maps to the right item.
     */
    private List<IndustryItem> allCountriesList = new ArrayList<>();
    /**
     * Full sorted list from the server; every search filters from this list, never from the
     * filtered view.
     */
    private List<IndustryItem> allIndustryList = new ArrayList<>();
    List<IndustryItem> itemList = new ArrayList<>();
    private IndustryAdapter industryAdapter;

    /**
     * Rebuilds every list-related piece for the given rows. It runs after loading and again on
     * each search change, so the listeners and the adapter are replaced each time rather than
     * updated.
     */
    private void setData(List<IndustryItem> infoList) {
        countryCodeListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        // A copy is taken so that later changes to infoList cannot shift the positions used by
        // onItemClick and the scroll listener.
        allCountriesList = new ArrayList<>(infoList);
        letterListView.setLetters(getAlphaLetters(infoList));

        countryCodeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                firstVisible = firstVisibleItem;
                // True when the last row is visible, meaning the list cannot scroll further down;
                // the letter listener reads this flag.
                is2Bottom = visibleItemCount + firstVisibleItem == totalItemCount;
                if (allCountriesList.size() > 0) {
                    setLetter(allCountriesList, firstVisibleItem);
                }
            }

            // Highlights the strip letter that matches the top visible row. When that row has a
            // non-empty name, the highlight first resets to index 0, then moves to the first strip
            // entry equal to the row's upper-cased hforder; if no entry matches, index 0 stays
            // highlighted.
            private void setLetter(List<IndustryItem> countries, int position) {
                // Returns when the position is past the end, for example when the list was just
                // replaced by a shorter one.
                if (countries.size() <= position) {
                    return;
                }

                IndustryItem item = countries.get(position);
                String nameCountryCode = item.name;
                String CountryCodeAlpah = item.hforder.toUpperCase();

                if (!TextUtils.isEmpty(nameCountryCode)) {
                    letterListView.refresh(0);
                }
                for (int i = 0; i < letterListView.getLetters().length; i++) {
                    if (letterListView.getLetters()[i].equals(CountryCodeAlpah)) {
                        letterListView.refresh(i);
                        break;
                    }
                }
            }
        });
        // Creating the adapter also rebuilds alphaIndexer and passes it to the letter strip.
        adapter = new CountryCodeListAdapter(this, R.layout.country_code_list_item, infoList);
        countryCodeListView.setAdapter(adapter);
        countryCodeListView.setOnItemClickListener(this);
    }

    /**
     * Loads the industry list on the io scheduler and handles the result on the main thread. The
     * subscription is tied to the activity lifecycle and registered through addDisposable, and
     * throttleFirst keeps only the first emission in any two-second window. Failures are only
     * logged and leave the list as it was.
     */
    private void getIndustry(String param) {
        ApiManager.getInstance().productIndustry(param)
                .subscribeOn(Schedulers.io())
                .compose(this.<ResponseBody>bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ResponseBody o) {

                        Log.i(TAG);
                        try {
                            String strResult = o.string();
                            Log.i(TAG, "获取行业分类:" + strResult);

                            JSONObject jsonObject = new JSONObject(strResult);
                            // Only code 100000 counts as success; any other code leaves the
                            // current list in place.
                            if (100000 == jsonObject.optInt("code")) {
                                allIndustryList.clear();
                                JSONObject dataObject = jsonObject.optJSONObject("data");
                                JSONArray list = dataObject.optJSONArray("list");
                                // data.list is parsed as a JSON array of IndustryItem; a missing
                                // data object or list throws, and the catch below logs it.
                                allIndustryList = JsonUtil.parseArray(list.toString(), IndustryItem.class);
                                // Sorts by the first character of hforder only. The sort is
                                // stable, so items sharing that character keep server order: "b",
                                // "a2", "a1" becomes "a2", "a1", "b".
                                Collections.sort(allIndustryList, new Comparator<IndustryItem>() {
                                    @Override
                                    public int compare(IndustryItem o1, IndustryItem o2) {
                                        return (int) (o1.hforder.charAt(0) - o2.hforder.charAt(0));
                                    }
                                });
                                setData(allIndustryList);


                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String message = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, message);

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * ListView adapter for industry rows. Its constructor scans the rows once to record where each
     * section letter starts, and setHolder shows a section header above the first row of each
     * group of first characters.
     */
    private class CountryCodeListAdapter extends MyBaseAdapter<IndustryItem> {

        /**
         * Holds the section name at each row index that starts a new section, and null at every
         * other index.
         */
        private final String[] sections;
        public LayoutInflater inflater;

        public CountryCodeListAdapter(Context context, int resource,
                                      List<IndustryItem> data) {
            super(context, resource, data);
            inflater = LayoutInflater.from(context);
            alphaIndexer = new HashMap<String, Integer>();
            sections = new String[data.size()];
            // A row starts a section when getAlpha of its hforder differs from the previous row's.
            // The first row compares against a space, which getAlpha never returns. For hforder
            // "a", "a", "b" this gives alphaIndexer {A=0, B=2}.
            for (int i = 0; i < data.size(); i++) {
                String currentStr = getAlpha(data.get(i).hforder);
                String previewStr = (i - 1) >= 0 ? getAlpha(data.get(i - 1).hforder) : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = getAlpha(data.get(i).hforder);
                    alphaIndexer.put(name, i);
                    sections[i] = name;
                }
            }
            letterListView.refreshKeyList(alphaIndexer);
        }


        /**
         * Looks up a raw resource named "flag_" plus the name in the application package.
         * getIdentifier returns 0 when no such resource exists; -1 comes back only if the lookup
         * throws.
         */
        public int getResId(String name) {
            try {
                return getContext().getResources().getIdentifier("flag_" + name, "raw", getApplicationContext().getPackageName());
            } catch (Exception e) {
                Log.e("CountryCodePicker", "Failure to get drawable id." + android.util.Log.getStackTraceString(e));
            }
            return -1;
        }

        @Override
        public void setHolder(MyHolder holder, IndustryItem itemValue) {

            holder.setText(R.id.country_code_name, itemValue.name);
            // Industry rows reuse the country row layout, so the value text is blanked and the
            // icon is hidden.
            holder.setText(R.id.country_code_value, "");
            ImageView imageView = (ImageView) holder.getView(R.id.row_icon);
            imageView.setVisibility(View.GONE);

            TextView tvCatalog = (TextView) holder.getView(R.id.countrycode_catalog);
            // The header uses the first upper-cased character of hforder; a "#" shows the
            // hot_regions string instead of the character.
            char catalog = itemValue.hforder.toUpperCase().charAt(0);
            if (catalog == '#') {
                tvCatalog.setText(R.string.hot_regions);
            } else {
                tvCatalog.setText(String.valueOf(catalog));
            }

            // A header appears on the first row and wherever the first character differs from the
            // row above, so each group gets one heading; rows "a", "a", "b" show headers on rows 0
            // and 2.
            if (holder.getPosition() == 0) {
                tvCatalog.setVisibility(View.VISIBLE);
            } else {
                int prePosition = holder.getPosition() - 1;
                if (prePosition < getList().size() && prePosition >= 0) {
                    char preCatalog = getList().get(prePosition).hforder.toUpperCase().charAt(0);
                    if (catalog != preCatalog) {
                        tvCatalog.setVisibility(View.VISIBLE);
                    } else {
                        tvCatalog.setVisibility(View.GONE);
                    }
                } else {
                    tvCatalog.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Set by the scroll listener when the last row is visible.
     */
    private boolean is2Bottom;

    private class LetterListViewListener implements
            LetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {

            // Letters with no section in the current list are ignored.
            Integer position = alphaIndexer.get(s);
            if (null == position) return;


            // Once the last row is visible the list can only move up, so the jump happens only for
            // a section above the top visible row.
            if (!is2Bottom) {
                countryCodeListView.setSelection(alphaIndexer.get(s));
            } else {
                if (position < firstVisible) {
                    countryCodeListView.setSelection(alphaIndexer.get(s));
                }
            }
        }

    }

    /**
     * Builds the letter strip entries: each distinct upper-cased hforder once, sorted, then padded
     * with empty strings at both ends until there are at least 27. Each round of padding adds two
     * entries, so 3 letters become 27 entries (12 blanks on each side) and 4 letters become 28. It
     * also highlights the first letter at its padded index.
     */
    private String[] getAlphaLetters(List<IndustryItem> countryCodes) {
        if (countryCodes == null) {
            return new String[]{};
        }

        Set<String> alphaLetters = new HashSet<String>();

        List<String> companyNameChars = new ArrayList<String>();
        for (int i = 0; i < countryCodes.size(); i++) {
            String CountryCodeAlpah = countryCodes.get(i).hforder.toUpperCase();
            if (alphaLetters.add(CountryCodeAlpah)) {
                companyNameChars.add(CountryCodeAlpah);
            }
        }

        Collections.sort(companyNameChars);
        String current = "";
        if (companyNameChars.size() > 0) {
            current = companyNameChars.get(0);
        }

        LinkedList<String> countryCodeStr = new LinkedList<String>(companyNameChars);
        while (countryCodeStr.size() < 27) {
            countryCodeStr.addFirst("");
            countryCodeStr.add("");
        }
        int size = countryCodeStr.size();

        int currentPos = countryCodeStr.indexOf(current);
        Log.i(TAG, "get the current pos:" + currentPos);
        if (currentPos > -1) {
            letterListView.refresh(currentPos);
        }

        String[] lastLetters = countryCodeStr.toArray(new String[size]);
        Log.i(TAG, "getAlphaLetters:" + lastLetters.length);
        return lastLetters;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The position indexes allCountriesList, the list currently shown, so a tap in filtered
        // results returns the filtered item under the "industryItem" extra.
        intent.putExtra("industryItem",allCountriesList.get(position));
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    /**
     * Returns the upper-cased first character of the trimmed string when it is an ASCII letter,
     * otherwise "#"; null and blank input also give "#". For example " banking" gives "B" and "3d"
     * gives "#".
     */
    private String getAlpha(String str) {
        if (str == null) {
            return "#";
        }

        if (str.trim().length() == 0) {
            return "#";
        }

        char c = str.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                // The back button reports RESULT_CANCELED, so no item is returned.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
    }
}
