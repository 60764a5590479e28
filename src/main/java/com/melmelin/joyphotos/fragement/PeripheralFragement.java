/*
 * Shows peripheral products grouped by type in an expandable list. notifyDataSetChanged rebuilds
 * three parallel lists from AppGlobalVariable's peripheral data. groupList holds type names
 * ordered by title_sort_order. itemList holds one product list per group, at the same index.
 * typeList holds only the distinct types, used while building. onCreateView titles the activity
 * from the "position_number" argument and binds the adapter to groupList and itemList, so groups
 * appear only after notifyDataSetChanged has run.
 */
package com.melmelin.joyphotos.fragement;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.adapter.PeripheralExpandableAdapter;
import com.melmelin.joyphotos.db.datamodel.NavigationDrawerData;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PeripheralFragement extends Fragment {
    private View rootView;
    private PeripheralExpandableAdapter peripheralExpandableAdapter;
    private ExpandableListView peripheralExpandableListView;

    /**
     * Scratch reference reused while building buckets; it carries no state between calls.
     */
    private List<PhotoSizeData> itemGridList;
    /**
     * Used only to detect types already seen, in first-seen order.
     */
    private List<String> typeList = new ArrayList<String>();
    private List<String> groupList = new ArrayList<String>();
    /**
     * Entry i holds the products of the group named at groupList index i.
     */
    private List<List<PhotoSizeData>> itemList = new ArrayList<List<PhotoSizeData>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.peripheral_fragement_layout, container, false);
        defaultSetting();
        queryDataBase();
        findViews();
        initData();
        setSystemServices();
        setLinstener();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sendOpenScreenEvent();
        }
        return rootView;
    }

    private void findViews() {

        peripheralExpandableListView = (ExpandableListView) rootView.findViewById(R.id.peripheralExpandableListView);

    }

    private void initData() {

        Bundle bundle = getArguments();
        // Arguments must be set, or getArguments returns null; a missing key reads as 0, and the
        // index must lie within the drawer list.
        int position = bundle.getInt("position_number");
        NavigationDrawerData navigationDrawerData = AppConstants.getNavigationDrawerList().get(position);
        String title = getResources().getString(navigationDrawerData.getTitle());
        getActivity().setTitle(title);

        if (peripheralExpandableAdapter == null) {
            peripheralExpandableAdapter = new PeripheralExpandableAdapter(getActivity(), groupList, itemList);
        }
        peripheralExpandableListView.setAdapter(peripheralExpandableAdapter);
        // A null indicator removes the default expand arrow from group headers.
        peripheralExpandableListView.setGroupIndicator(null);

    }

    private void setLinstener() {

    }

    private void sendOpenScreenEvent() {
        String EVENT_NAME = "啟動周邊商品選擇頁";
        AppGlobalVariable.getInstance().sendFirbaseEventData(EVENT_NAME, null);
    }

    @Override
    public void onDestroy() {
        // The adapter is created in onCreateView, which a fragment restored detached never ran.
        if (peripheralExpandableAdapter != null) {
            peripheralExpandableAdapter.recycleBitmap();
        }
        super.onDestroy();

    }

    private void defaultSetting() {

    }

    private void queryDataBase() {

    }


    private void setSystemServices() {

    }

    public void notifyDataSetChanged() {
        // All three lists are cleared in place, never reassigned, since the adapter was built with
        // these instances.
        typeList.clear();
        groupList.clear();
        itemList.clear();
        List<PhotoSizeData> titleList = new ArrayList<PhotoSizeData>();
        for(PhotoSizeData temp:AppGlobalVariable.getInstance().getListPeripheralPhotoSizeData()){
            if(!typeList.contains(temp.getType())) {
                typeList.add(temp.getType());
                // One empty bucket is added per distinct type; which bucket belongs to which group
                // is fixed later by groupList position, not by creation order.
                itemGridList = new ArrayList<PhotoSizeData>();
                itemList.add(itemGridList);
                titleList.add(temp);
            }

        }

        // Ascending by title_sort_order, and Collections.sort is stable, so ties keep first-seen
        // order. Types B (order 2) then A (order 1) give groupList [A's name, B's name].
        Collections.sort(titleList, new Comparator<PhotoSizeData>() {
            @Override
            public int compare(PhotoSizeData c1, PhotoSizeData c2) {
                return c1.title_sort_order-c2.title_sort_order;
            }
        });
        for (PhotoSizeData temp : titleList) {
            groupList.add(temp.getType_name());
        }
        for (PhotoSizeData temp:AppGlobalVariable.getInstance().getListPeripheralPhotoSizeData()){
            // Items are placed by type_name, so every item's name must equal the name on its
            // type's first item. If two types share a name, indexOf returns the first, and that
            // group gets both types' items.
            int position = groupList.indexOf(temp.getType_name());
            itemGridList = itemList.get(position);
            itemGridList.add(temp);
        }
        // Null before the view is created; the adapter then reads the filled lists when it is
        // built.
        if(peripheralExpandableAdapter!=null) {
            peripheralExpandableAdapter.notifyDataSetChanged();
        }
    }
}
