/*
 * Shows a company name and turns the "detail" Parcelable into rows by serialising it with Gson
 * into a JSON tree and listing each field whose value is a non-empty primitive, the field name as
 * label. The empty view appears when there is no detail, when the tree is not an object, or when
 * every field was skipped.
 */
package com.lorbeno.uluc.enterprise.call;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseFragment;

import java.util.Map;

/**
 * A company's details (arguments "company_name" and "detail"): the name as title, then one
 * row per filled field of the detail.
 */
public class FragmentTools extends BaseFragment {

    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_tools;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Missing arguments act as an empty Bundle, so the name falls back to "" and detail to
        // null instead of failing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ((TextView) bind(R.id.tools_company_name)).setText(args.getString("company_name", ""));
        bind(R.id.tools_back).setOnClickListener(v -> requireActivity().finish());
        LinearLayout rows = bind(R.id.tools_rows);
        Parcelable detail = args.getParcelable("detail");
        if (detail == null) {
            visibleView(bind(R.id.tools_empty));
            return;
        }
        // Gson reads the object's fields by reflection, so the row labels are the serialised field
        // names, not display text.
        JsonElement tree = new Gson().toJsonTree(detail);
        if (!tree.isJsonObject()) {
            visibleView(bind(R.id.tools_empty));
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (Map.Entry<String, JsonElement> field : ((JsonObject) tree).entrySet()) {
            JsonElement value = field.getValue();
            // Nulls, nested objects and arrays are skipped, as are empty strings; numbers and
            // booleans are primitives and show as text, e.g. true becomes "true".
            if (value == null || value.isJsonNull() || !value.isJsonPrimitive() || value.getAsString().isEmpty()) {
                continue;
            }
            View row = inflater.inflate(R.layout.item_tools_row, rows, false);
            ((TextView) row.findViewById(R.id.tools_row_key)).setText(field.getKey());
            ((TextView) row.findViewById(R.id.tools_row_value)).setText(value.getAsString());
            rows.addView(row);
        }
        // Covers a detail object that exists but whose fields were all skipped above.
        if (rows.getChildCount() == 0) {
            visibleView(bind(R.id.tools_empty));
        }
    }

    private static void visibleView(View view) {
        view.setVisibility(View.VISIBLE);
    }
}
