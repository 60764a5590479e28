/*
 * Backs a spinner with FontData. ArrayAdapter inflates the closed view and the dropdown rows, and
 * showFont then replaces each row's text and typeface. Because both paths go through showFont,
 * every visible entry is drawn in its own font.
 */
package com.melmelin.joyphotos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melmelin.joyphotos.db.datamodel.FontData;
import com.melmelin.joyphotos.util.Typefaces;

import java.util.List;

/**
 * Spinner of fonts: each row shows the font's name drawn in that font (the default font when its
 * asset cannot be read).
 */
public class FontAdapter extends ArrayAdapter<FontData> {

    private Context mContext;

    public FontAdapter(Context context, int resource, int dropDownResource, List<FontData> listFontData) {
        // With this constructor ArrayAdapter needs the resource's root to be a TextView, which is
        // also what showFont's cast relies on.
        super(context, resource, listFontData);
        this.mContext = context;
        setDropDownViewResource(dropDownResource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showFont(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showFont(position, super.getDropDownView(position, convertView, parent));
    }

    private View showFont(int position, View view) {
        TextView textView = (TextView) view;
        // Set explicitly because ArrayAdapter would otherwise show toString(), which FontData does
        // not override.
        textView.setText(getItem(position).getFontName());
        textView.setTypeface(Typefaces.get(mContext, getItem(position).getFontAsset()));
        return view;
    }
}
