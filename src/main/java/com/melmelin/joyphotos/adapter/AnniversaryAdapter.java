/*
 * Feeds a ListView of saved anniversaries by binding each AnniversayData to a recycled row view.
 * Each row's views are looked up once and kept in a ViewHolder stored as the view's tag. getMDDate
 * gives the next occurrence as text with a year, and getView reparses it to show it without the
 * year. The list is held by reference, so the caller's later changes appear after
 * notifyDataSetChanged.
 */
package com.melmelin.joyphotos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.AnniversayData;
import com.melmelin.joyphotos.fragement.AnniversaryFragement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Anniversary rows: the coming date ("EEE - MMM d", as in the edit dialog), the message, and an
 * alarm icon while the reminder is on.
 */
public class AnniversaryAdapter extends BaseAdapter {

    private Context mContext;
    private List<AnniversayData> listAnniversayData;
    private AnniversaryFragement mFragment;

    public AnniversaryAdapter(Context context, List<AnniversayData> listAnniversayData, AnniversaryFragement fragment) {
        this.mContext = context;
        this.listAnniversayData = listAnniversayData;
        this.mFragment = fragment;
    }

    @Override
    public int getCount() {
        return listAnniversayData.size();
    }

    @Override
    public AnniversayData getItem(int position) {
        return listAnniversayData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflate and look up the child views only when there is no view to reuse; reused rows get
        // their holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.anniversary_list_item, null);
            holder = new ViewHolder();
            holder.anniversaryDateTextView = (TextView) convertView.findViewById(R.id.anniversaryDateTextView);
            holder.anniversaryMsgTextView = (TextView) convertView.findViewById(R.id.anniversaryMsgTextView);
            holder.anniversaryNotifyImageView = (ImageView) convertView.findViewById(R.id.anniversaryNotifyImageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AnniversayData anniversayData = listAnniversayData.get(position);
        // A null date becomes "", which fails to parse below, so the row shows an empty date
        // instead of crashing.
        String date = anniversayData.getMDDate() == null ? "" : anniversayData.getMDDate();
        try {
            // Drops the year from the next-occurrence text: "Mon - Jan 5 2015" parses and comes
            // back as "Mon - Jan 5". Both formats use the default locale, as getMDDate does, so
            // the day and month words round-trip.
            date = new SimpleDateFormat("EEE - MMM d").format(new SimpleDateFormat("EEE - MMM d yyyy").parse(date));
        } catch (ParseException e) {
            // an unreadable date is shown as stored
        }
        holder.anniversaryDateTextView.setText(date);
        holder.anniversaryMsgTextView.setText(anniversayData.getMsg());
        // INVISIBLE rather than GONE keeps the icon's space, so the text lines up whether or not
        // the reminder is on.
        holder.anniversaryNotifyImageView.setVisibility(anniversayData.isNotify() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    static class ViewHolder {
        public TextView anniversaryDateTextView;
        public TextView anniversaryMsgTextView;
        public ImageView anniversaryNotifyImageView;
    }
}
