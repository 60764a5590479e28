/*
 * Lists the stored anniversaries sorted by date, or shows a no-data message when there are none.
 * Tapping a row opens a dialog with the date minus its year, the message, and a notify switch that
 * writes to the database at once. The dialog also has delete and close actions. Delete calls
 * notifyDataChange, which re-queries, re-sorts and rebuilds the adapter. onCreateView runs a fixed
 * sequence: findViews must run before initData and setLinstener, since both use the looked-up
 * views.
 */
package com.melmelin.joyphotos.fragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.adapter.AnniversaryAdapter;
import com.melmelin.joyphotos.db.datamodel.AnniversayData;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AnniversaryFragement extends Fragment {

    private View rootView;
    private ListView mAnniversaryLv;
    private TextView mNoDataTv;
    /**
     * Replaced wholesale on every reload rather than edited in place; each new adapter is built
     * around the current list.
     */
    private List<AnniversayData> mAnniversayDataList;
    /**
     * Stays null when the first load finds no rows; the list is hidden then, so no row click can
     * reach it.
     */
    private AnniversaryAdapter mAnniversaryAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.anniversary_fragement_layout, container, false);
        defaultSetting();
        queryDataBase();
        findViews();
        initData();
        setSystemServices();
        setLinstener();

        // The screen-open analytics event is sent only on API 21 and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sendOpenScreenEvent();
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void defaultSetting() {

    }

    private void queryDataBase() {

    }

    private void findViews() {
        mNoDataTv = rootView.findViewById(R.id.no_data_tv);
        mAnniversaryLv = rootView.findViewById(R.id.anniversary_lv);
    }

    // 資料排序
    private void sortAnniversayDataList() {
        // Skips sorting for a null or empty result; one element needs no sort.
        if (mAnniversayDataList != null && mAnniversayDataList.size() > 0) {
            Collections.sort(mAnniversayDataList, new Comparator<AnniversayData>() {
                @Override
                public int compare(AnniversayData o1, AnniversayData o2) {
                    try {
                        String t1 = o1.getMDDate();
                        // Stored dates look like "Tue - Mar 3 2020" and are parsed in the device's
                        // default locale, so day and month names must match it. "Tue - Mar 3 2020"
                        // then sorts before "Wed - Mar 4 2020".
                        Date d1 = new SimpleDateFormat("EEE - MMM d yyyy").parse(t1);
                        String t2 = o2.getMDDate();
                        Date d2 = new SimpleDateFormat("EEE - MMM d yyyy").parse(t2);
                        // Equal dates fall through to 0, as does a pair with a string that fails to
                        // parse.
                        boolean isGreater = d1.after(d2);
                        if (isGreater) {
                            return 1;
                        } else if (d1.before(d2)) {
                            return -1;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
        }
    }

    private void initData() {
        mAnniversayDataList = AnniversayData.queryAll(AnniversayData.getDao(getActivity()), false);
        sortAnniversayDataList();
        // queryAll may return null here, which is treated like an empty result.
        if (mAnniversayDataList != null && mAnniversayDataList.size() > 0) {
            mAnniversaryAdapter = new AnniversaryAdapter(getActivity(), mAnniversayDataList, this);
            mAnniversaryLv.setAdapter(mAnniversaryAdapter);
        } else {
            mAnniversaryLv.setVisibility(View.GONE);
            mNoDataTv.setVisibility(View.VISIBLE);
        }
    }

    private void setLinstener() {
        mAnniversaryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read from the adapter, so it matches the data the list is actually
                // showing.
                final AnniversayData anniversayData = mAnniversaryAdapter.getItem(position);
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.upd_anniversary_dialog_layout, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setView(dialogView)
                        .create();
                // A null date becomes an empty string, which fails to parse and so shows an empty
                // title.
                String msg = anniversayData.getMDDate() == null ? "" : anniversayData.getMDDate();
                Date d1 = null;
                try {
                    // If parsing fails, d1 stays null and the title shows the stored text.
                    d1 = new SimpleDateFormat("EEE - MMM d yyyy").parse(msg);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Re-formatting drops the year: "Mon - Jan 5 2015" is shown as "Mon - Jan 5".
                String dateStr = d1 == null ? msg : new SimpleDateFormat("EEE - MMM d").format(d1);
                TextView tv = (TextView) dialogView.findViewById(R.id.date_title_tv);
                tv.setText(dateStr);
                tv = (TextView) dialogView.findViewById(R.id.msg_tv);
                tv.setText(anniversayData.getMsg());
                Switch mSwitch = (Switch) dialogView.findViewById(R.id.notify_switch);
                mSwitch.setChecked(anniversayData.isNotify());
                mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Updates the in-memory row, then the database, then redraws, so the list
                        // reflects the switch without a re-query.
                        anniversayData.setNotify(isChecked);
                        AnniversayData.updateNotify(AnniversayData.getDao(getActivity()), anniversayData.getId(), isChecked);
                        mAnniversaryAdapter.notifyDataSetChanged();
                    }
                });
                LinearLayout delLayout = (LinearLayout) dialogView.findViewById(R.id.del_Linear);
                delLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is deleted before notifyDataChange re-queries, so the rebuilt
                        // list no longer contains it; the dialog closes last.
                        AnniversayData.deleteById(AnniversayData.getDao(getActivity()), anniversayData.getId());
                        notifyDataChange();
                        alertDialog.dismiss();
                    }
                });
                LinearLayout closeLayout = (LinearLayout) dialogView.findViewById(R.id.close_Linear);
                closeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    private void setSystemServices() {

    }

    private void sendOpenScreenEvent() {
        // This literal is the analytics event name and is sent with no parameters.
        String EVENT_NAME = "啟動紀念日管理列表";
        AppGlobalVariable.getInstance().sendFirbaseEventData(EVENT_NAME, null);
    }

    /**
     * A fresh adapter is built on every call, which also covers a first load that found no rows
     * and left the adapter null.
     */
    public void notifyDataChange() {
        Log.d("Anniversary", "notifyDataChange start");
        mAnniversayDataList = AnniversayData.queryAll(AnniversayData.getDao(getActivity()), false);
        sortAnniversayDataList();
        mAnniversaryAdapter = new AnniversaryAdapter(getActivity(), mAnniversayDataList, this);
        mAnniversaryLv.setAdapter(mAnniversaryAdapter);
        // Both views are reset each time, because an earlier empty load may have hidden the list
        // and shown the no-data text.
        if (mAnniversayDataList.size() > 0) {
            mAnniversaryLv.setVisibility(View.VISIBLE);
            mNoDataTv.setVisibility(View.GONE);
        } else {
            mAnniversaryLv.setVisibility(View.GONE);
            mNoDataTv.setVisibility(View.VISIBLE);
        }
    }
}
