/*
 * Shows a strip of image filters as thumbnails, each one the filter applied to a generated colour
 * chart. A thumbnail is built the first time its position is displayed and is then kept in an
 * array indexed by position. The array is sized from the filter list in the constructor, so the
 * list must not grow afterwards or a later position would fall outside it.
 */
package com.melmelin.joyphotos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import java.util.List;

import haoran.imagefilter.IImageFilter;
import haoran.imagefilter.Image;

/**
 * Strip of filters. Each cell previews its filter on a colour chart (hues across, light to dark
 * down) the size of a cell; getItem gives the filter itself (null: no filter).
 */
public class PhotoEditFilterAdapter extends BaseAdapter {

    private Context mContext;
    private List listFilter;
    /**
     * Holds one entry per filter, null until that position is first shown. Thumbnails are built
     * inside getView, so the cost falls on the UI thread the first time a cell appears.
     */
    private Bitmap[] thumbnails;

    public PhotoEditFilterAdapter(Context context, List listFilter) {
        this.mContext = context;
        this.listFilter = listFilter;
        this.thumbnails = new Bitmap[listFilter.size()];
    }

    @Override
    public int getCount() {
        return listFilter.size();
    }

    @Override
    public Object getItem(int position) {
        return listFilter.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.photo_edit_filter_list_item, null);
            holder = new ViewHolder();
            holder.photoEditFilterPhoto = (ImageView) convertView.findViewById(R.id.photoEditFilterPhoto);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Building the chart and running the filter is costly, so it happens once per position;
        // later binds reuse the bitmap.
        if (thumbnails[position] == null) {
            thumbnails[position] = getThumbnail((IImageFilter) listFilter.get(position));
        }
        holder.photoEditFilterPhoto.setImageBitmap(thumbnails[position]);
        return convertView;
    }

    private Bitmap getThumbnail(IImageFilter filter) {
        // Same size as a cell of the strip: 50 scaled pixels.
        int size = Math.max(1, (int) (AppGlobalVariable.getInstance().getScaledDensity() * 50));
        int[] pixels = new int[size * size];
        float[] hsv = new float[3];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Hue runs from 0 at the left edge up to just under 360 at the right, since x
                // stops at size - 1.
                hsv[0] = 360f * x / size;
                // The top half fades saturation in and the bottom half fades brightness out. For
                // size 100: row 0 is white (s 0, v 1), row 25 is pastel (s 0.5, v 1), row 50 is
                // full colour (s 1, v 1), row 75 is s 1, v 0.5, and row 99 is almost black (v
                // 0.02).
                hsv[1] = y < size / 2 ? 2f * y / size : 1f;
                hsv[2] = y < size / 2 ? 1f : 2f * (size - y) / size;
                pixels[y * size + x] = Color.HSVToColor(hsv);
            }
        }
        Bitmap chart = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the pixel rows are packed end to end.
        chart.setPixels(pixels, 0, size, 0, 0, size, size);
        // A null entry in the list stands for no filter and shows the plain chart.
        if (filter == null) {
            return chart;
        }
        try {
            Image image = filter.process(new Image(chart));
            image.copyPixelsFromBuffer();
            return image.getImage();
        } catch (Exception e) {
            e.printStackTrace();
            return chart;
        }
    }

    static class ViewHolder {
        public ImageView photoEditFilterPhoto;
    }
}
