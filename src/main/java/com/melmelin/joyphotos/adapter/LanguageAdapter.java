/*
 * Lists the selectable languages, binding each row's name and a radio button checked from its
 * isSelect flag. Every getView call first scans the global AppConstants language list and, for
 * each entry marked selected, applies a language through AppGlobalVariable chosen by the entry's
 * id. After binding the row it calls languageToSelect as well. The language settings are therefore
 * reapplied each time any row is drawn, not only when the selection changes.
 */
package com.melmelin.joyphotos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.LanguageData;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import java.util.List;

public class LanguageAdapter extends BaseAdapter {

    private List<LanguageData> listLanguageData;
    private Context mContext;

    /**
     * init do initial job
     *
     * @param context
     * @param listLanguageData
     */

    public LanguageAdapter(Context context, List<LanguageData> listLanguageData) {
        this.mContext = context;
        this.listLanguageData = listLanguageData;
    }

    public int getCount() {
        return listLanguageData.size();
    }

    /**
     * Returns the position rather than the LanguageData item.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // Uses the global AppConstants list, not this adapter's list, to decide which language to
        // apply.
        for(int i=0; i<AppConstants.getLanguageList().size(); ++i){
            if(AppConstants.getLanguageList().get(i).getIsSelect()){
                // Ids 1 to 6 each call a different AppGlobalVariable method; any other id matches
                // no case and applies nothing.
                switch (AppConstants.getLanguageList().get(i).getId()){
                    case 1:
                        AppGlobalVariable.getInstance().languageToZhTW(mContext);
                        break;
                    case 2:
                        AppGlobalVariable.getInstance().languageToEn(mContext);
                        break;
                    case 3:
                        AppGlobalVariable.getInstance().languageToTh(mContext);
                        break;
                    case 4:
                        AppGlobalVariable.getInstance().languageToKo(mContext);
                        break;
                    case 5:
                        AppGlobalVariable.getInstance().languageToJa(mContext);
                        break;
                    case 6:
                        AppGlobalVariable.getInstance().languageToZhCN(mContext);
                        break;
                }
            }
        }


        ViewHolder holder = null;
        // Inflates once per new row and caches both child views in a ViewHolder; recycled rows
        // read the holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.language_list_item, null);
            holder = new ViewHolder();
            holder.languageNameTextView         = (TextView) convertView.findViewById(R.id.languageNameTextView);
            holder.isSelectedLanguageRadioButton = (RadioButton) convertView.findViewById(R.id.isSelectedLanguageRadioButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception while binding is swallowed, leaving a recycled row with its previous text
        // and check state.
        try {
            holder.languageNameTextView.setText(listLanguageData.get(position).getName());
            holder.isSelectedLanguageRadioButton.setChecked(listLanguageData.get(position).getIsSelect());
        } catch (Exception exception) {

        }

        // Runs after binding on every getView call, for every row.
        AppGlobalVariable.getInstance().languageToSelect(mContext);

        return convertView;
    }

    /**
     * ViewHolder
     */
    static class ViewHolder {
        public TextView languageNameTextView;
        public RadioButton isSelectedLanguageRadioButton;
    }


}
