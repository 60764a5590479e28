/*
 * Binds CityData entries to rows made of a name and a radio button, reusing rows through a
 * ViewHolder kept in the view's tag. The checked state is read from each CityData on every bind.
 * To change the selection, the caller updates isSelect in the shared list and refreshes the
 * adapter.
 */
package com.melmelin.joyphotos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.CityData;

import java.util.List;

/**
 * City rows for the city dialog: the city name and whether it is the selected one. Clicks are
 * handled by the caller's list.
 */
public class CityAdapter extends BaseAdapter {

    private List<CityData> listCityData;
    private Context mContext;

    public CityAdapter(Context context, List<CityData> listCityData) {
        this.mContext = context;
        this.listCityData = listCityData;
    }

    public int getCount() {
        return listCityData.size();
    }

    public Object getItem(int position) {
        // getItem returns the position as an Integer, not the CityData, so callers index their own
        // list to reach the city.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.city_list_item, null);
            holder = new ViewHolder();
            holder.cityNameTextView = (TextView) convertView.findViewById(R.id.cityNameTextView);
            holder.isSelectedCityRadioButton = (RadioButton) convertView.findViewById(R.id.isSelectedCityRadioButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getName is a string resource id, so setText(int) resolves it against the current
        // resources and language.
        holder.cityNameTextView.setText(listCityData.get(position).getName());
        // Set on every bind because a reused row would otherwise keep the previous city's checked
        // state.
        holder.isSelectedCityRadioButton.setChecked(listCityData.get(position).getIsSelect());
        return convertView;
    }

    static class ViewHolder {
        public TextView cityNameTextView;
        public RadioButton isSelectedCityRadioButton;
    }
}
