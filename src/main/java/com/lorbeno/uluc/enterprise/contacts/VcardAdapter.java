/*
 * Extends FriendAdapter's list rows for contacts with a check box, a divider, an avatar, and
 * company and position lines read from the card_info JSON. The superclass fills the row first, and
 * setHolder then sets the extra views. The JSON keys and the position format depend on
 * ApiManager.isNewFunction(), and empty, "null" or unparsable values hide the matching line.
 */
package com.lorbeno.uluc.enterprise.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.baseadapter.MyBaseAdapter;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class VcardAdapter extends FriendAdapter {
    protected String TAG = "VcardAdapter";
    /**
     * When true, rows show a check box that mirrors PeopleEntity.isSelected. Only the
     * three-argument constructor sets it.
     */
    boolean check = false;
    /**
     * Every constructor starts with an empty list, and rows use item_vcard unless another layout
     * id is passed.
     */
    public VcardAdapter(Context context) {
        super(context, R.layout.item_vcard, new ArrayList<>());
    }
    public VcardAdapter(Context context, int layoutId) {
        super(context, layoutId, new ArrayList<>());
    }

    public VcardAdapter(Context context, boolean check) {
        super(context, R.layout.item_vcard, new ArrayList<>());
         this.check = check;
    }

    @Override
    public void setHolder(MyBaseAdapter.MyHolder holder, PeopleEntity peopleEntity) {
        // super.setHolder runs first, so the catalog header's visibility read below is the one it
        // has just set for this row.
        super.setHolder(holder, peopleEntity);
        TextView catalog = (TextView) holder.getView(R.id.contactitem_catalog);

        CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);
        // The check box is only shown and set in check mode. Otherwise its visibility is left as
        // the layout or recycled view has it.
        if(check){
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(peopleEntity.isSelected);
        }
        // The divider is hidden on rows that start a catalog section, so a header and a line never
        // appear together.
        if(catalog.getVisibility() == View.VISIBLE){
            holder.getView(R.id.line).setVisibility(View.GONE);
        }else{
            holder.getView(R.id.line).setVisibility(View.VISIBLE);
        }
        ImageView avatar_iv = (ImageView) holder.getView(R.id.contactitem_avatar_iv);

        TextView position_tv = (TextView) holder.getView(R.id.contactitem_position);
        TextView company_tv = (TextView) holder.getView(R.id.contactitem_company);

        ImageUtils.loadThumbnail(getContext(), avatar_iv, peopleEntity.icon_url, ImageUtils.getDefaultContactImageResource(peopleEntity.subuser_id));
        // INVISIBLE, not GONE, keeps the row's height the same whether or not a company is shown.
        if (TextUtils.isEmpty(peopleEntity.card_info)) {
            company_tv.setVisibility(View.INVISIBLE);
        } else {
            if (ApiManager.isNewFunction()){
                try {
                    JSONObject jsonObject = new JSONObject(peopleEntity.card_info);
                    // The new schema stores the company under "companyName", the old one under
                    // "organizationName". A JSON null comes back from optString as the text "null"
                    // and is treated as empty.
                    String organization = jsonObject.optString("companyName");
                    if (TextUtils.isEmpty(organization) || "null".equals(organization)) {
                        company_tv.setVisibility(View.INVISIBLE);
                    } else {
                        company_tv.setText(organization);
                        company_tv.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    company_tv.setVisibility(View.INVISIBLE);
                }
            }else{
                try {
                    JSONObject jsonObject = new JSONObject(peopleEntity.card_info);
                    String organization = jsonObject.optString("organizationName");
                    if (TextUtils.isEmpty(organization) || "null".equals(organization)) {
                        company_tv.setVisibility(View.INVISIBLE);
                    } else {
                        company_tv.setText(organization);
                        company_tv.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    company_tv.setVisibility(View.INVISIBLE);
                }
            }
        }
        if (TextUtils.isEmpty(peopleEntity.card_info)) {
            position_tv.setVisibility(View.INVISIBLE);
        } else {
            if (ApiManager.isNewFunction()){
                try {
                    JSONObject jsonObject = new JSONObject(peopleEntity.card_info);
                    String jobPosition = jsonObject.optString("jobPosition");
                    if (TextUtils.isEmpty(jobPosition) || "null".equals(jobPosition)) {
                        position_tv.setVisibility(View.INVISIBLE);
                    } else {
                        String department = jsonObject.optString("department");
                        if (TextUtils.isEmpty(department) || "null".equals(department)) {
                            position_tv.setText(jobPosition);
                        } else {
                            // In the new schema the department is put before the job title, e.g.
                            // department "R&D" and job "Engineer" give "R&D-Engineer". Without a
                            // department, only "Engineer" shows.
                            position_tv.setText(department+"-"+jobPosition);
                        }
                        position_tv.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    position_tv.setVisibility(View.INVISIBLE);
                }

            }else{
                try {
                    JSONObject jsonObject = new JSONObject(peopleEntity.card_info);
                    // The old schema shows the job title alone and ignores any department.
                    String jobPosition = jsonObject.optString("jobPosition");
                    if (TextUtils.isEmpty(jobPosition) || "null".equals(jobPosition)) {
                        position_tv.setVisibility(View.INVISIBLE);
                    } else {
                        position_tv.setText(jobPosition);
                        position_tv.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    position_tv.setVisibility(View.INVISIBLE);
                }

            }
        }
    }
}
