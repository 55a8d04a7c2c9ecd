/*
 * Lets the user pick a country dialing code from a fixed table through a search box. shown is the
 * list the adapter draws from; filter rebuilds it in place from COUNTRIES on each edit of the
 * search text and tells the adapter, and a tapped row returns the code of that entry with
 * RESULT_OK.
 */
package com.lorbeno.uluc.enterprise.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pick the country of a phone number; the code goes back as "country_code_result" (digits,
 * e.g. "86").
 */
public class CountryCodeChooseActivity extends BaseActivity {

    /**
     * Each entry is {display name, dialing code without "+"}; codes need not be unique, as two
     * entries share "1".
     */
    private static final String[][] COUNTRIES = {
            {"中国大陆", "86"}, {"中国香港", "852"}, {"中国澳门", "853"}, {"中国台湾", "886"},
            {"美国", "1"}, {"加拿大", "1"}, {"英国", "44"}, {"法国", "33"}, {"德国", "49"},
            {"意大利", "39"}, {"西班牙", "34"}, {"荷兰", "31"}, {"俄罗斯", "7"}, {"日本", "81"},
            {"韩国", "82"}, {"新加坡", "65"}, {"马来西亚", "60"}, {"泰国", "66"}, {"越南", "84"},
            {"菲律宾", "63"}, {"印度尼西亚", "62"}, {"印度", "91"}, {"澳大利亚", "61"},
            {"新西兰", "64"}, {"阿联酋", "971"}, {"沙特阿拉伯", "966"}, {"土耳其", "90"},
            {"巴西", "55"}, {"墨西哥", "52"}, {"南非", "27"}, {"埃及", "20"}, {"尼日利亚", "234"}
    };

    /**
     * Handed to the adapter by reference, so filter must change this list rather than replace it.
     */
    private final List<String[]> shown = new ArrayList<>();
    private ArrayAdapter<String[]> adapter;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_country_code_choose;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusTextColor(true, this);
        // Leaves without setResult, so the caller gets RESULT_CANCELED.
        bind(R.id.country_code_back).setOnClickListener(v -> finish());
        ListView listView = bind(R.id.country_code_list);
        adapter = new ArrayAdapter<String[]>(this, R.layout.country_code_list_item, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.country_code_list_item, parent, false);
                String[] country = getItem(position);
                ((TextView) view.findViewById(R.id.country_code_name)).setText(country[0]);
                ((TextView) view.findViewById(R.id.country_code_value)).setText("+" + country[1]);
                // The catalog header in the row layout is hidden on every row.
                view.findViewById(R.id.countrycode_catalog).setVisibility(View.GONE);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            // position indexes the filtered list, so the result matches the row shown, not the
            // same index in COUNTRIES.
            intent.putExtra("country_code_result", shown.get(position)[1]);
            setResult(RESULT_OK, intent);
            finish();
        });
        EditText search = bind(R.id.country_code_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString().trim());
            }
        });
        // First fill of the list; it must come after adapter is set, since filter calls
        // adapter.notifyDataSetChanged.
        filter("");
    }

    private void filter(String word) {
        shown.clear();
        // A leading "+" is dropped for code matching only: "+8" matches codes 86, 852, 853, 886,
        // 81, 82 and 84, while "+" alone leaves digits empty and matches every entry.
        String digits = word.startsWith("+") ? word.substring(1) : word;
        for (String[] country : COUNTRIES) {
            if (word.isEmpty() || country[0].contains(word) || country[1].startsWith(digits)) {
                shown.add(country);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
