/*
 * Lists text colour choices, each shown as an ImageView set from the drawable resource id that
 * getTextColorPhoto returns. Rows reuse a ViewHolder stored in the view tag, and no bitmap cache
 * is involved because the images come from resources.
 */
package com.melmelin.joyphotos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.TextColorData;

import java.util.List;

public class PhotoEditTextColorAdapter extends BaseAdapter
{
    private Context mContext;
    private List<TextColorData> listTextColorData = null;

    public PhotoEditTextColorAdapter(Context context, List<TextColorData> listTextColorData)
    {
        this.mContext = context;
        this.listTextColorData = listTextColorData;
    }
    @Override
    public int getCount() {
        return listTextColorData.size();
    }

    /**
     * Returns the position itself, not the TextColorData.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            convertView = View.inflate(mContext, R.layout.photo_edit_text_color_list_item, null);

            holder = new ViewHolder();

            holder.photoEditTextColorPhoto = (ImageView) convertView.findViewById(R.id.photoEditTextColorPhoto);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A failure while binding, such as an index outside the list, is swallowed, and a reused
        // row keeps its previous colour image.
        try {

            holder.photoEditTextColorPhoto.setImageResource(listTextColorData.get(position).getTextColorPhoto());

        } catch (Exception e) {

        }
        return convertView;
    }

    static class ViewHolder {
        public ImageView photoEditTextColorPhoto;
    }
}
