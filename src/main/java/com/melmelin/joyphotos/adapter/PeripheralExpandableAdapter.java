/*
 * Shows products grouped under string headings in an ExpandableListView, where each group has
 * exactly one child: a grid listing all of that group's PhotoSizeData through an inner
 * PeripheralAdapter. All inner adapters share the one BitmapCache owned here. Each inner adapter
 * created is recorded in peripheralAdapterList, so notifyDataSetChanged and recycleBitmap can drop
 * their callbacks. Tapping a grid cell stores the chosen product and the host activity's class
 * name in AppGlobalVariable, opens PeripheralDetail and finishes the host, which requires the
 * context to be an Activity.
 */
package com.melmelin.joyphotos.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.library.photopicker.BitmapCache;
import com.melmelin.joyphotos.peripheral.PeripheralDetail;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.view.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class PeripheralExpandableAdapter extends BaseExpandableListAdapter
{
    private Context mContext;
    private List<String> groupList;
    private List<List<PhotoSizeData>> itemList;
    /**
     * These two fields are overwritten on every child bind, so they refer only to the views of the
     * most recently bound group.
     */
    private ListView peripheralListView;
    private ExpandableHeightGridView peripheralGridView;

    private List<PeripheralAdapter> peripheralAdapterList;
    /**
     * Public and shared with every inner PeripheralAdapter; it is released only by recycleBitmap
     * here.
     */
    public BitmapCache cache;


    public PeripheralExpandableAdapter(Context context, List<String> groupList, List<List<PhotoSizeData>> itemList) {
        this.mContext = context;
        this.groupList = groupList;
        this.itemList = itemList;
        peripheralAdapterList = new ArrayList<PeripheralAdapter>();
        cache = new BitmapCache(3, context);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    /**
     * Always one child per group, because that single child view is a grid holding the whole
     * group.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    /**
     * With one child per group, childPosition is 0, so this returns the group's first product.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return itemList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.peripheral_expandable_list_group, null);
        }

        ImageView iv = (ImageView) convertView.findViewById(R.id.peripheralExpandableImageView);
        TextView tv = (TextView) convertView.findViewById(R.id.peripheralExpandableTextView);

        //判斷isExpanded就可以控制是按下還是關閉，同時更換圖片
        if (isExpanded) {
            iv.setImageResource(R.drawable.expanded_open);
        } else {
            iv.setImageResource(R.drawable.expanded_close);
        }

        tv.setText(groupList.get(groupPosition));

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = View.inflate(mContext, R.layout.peripheral_expandable_list_item, null);
        }

        // The item layout holds both a list and a grid; only the grid is used and the list is
        // hidden.
        peripheralListView = (ListView) convertView.findViewById(R.id.peripheralListView);
        peripheralGridView = (ExpandableHeightGridView) convertView.findViewById(R.id.peripheralGridView);

        peripheralListView.setVisibility(View.GONE);
        peripheralGridView.setVisibility(View.VISIBLE);

        peripheralGridView.setExpanded(true);
        peripheralGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        peripheralGridView.setFocusable(false);
        // A new inner adapter is created on every child bind and recorded in place of the one this
        // grid showed before, so the list holds only the adapters on screen.
        PeripheralAdapter peripheralAdapter = new PeripheralAdapter(mContext, itemList.get(groupPosition), cache);
        /*peripheralAdapterList
        記錄內部Adapter 方便作releaseBitmap*/
        peripheralAdapterList.remove(peripheralGridView.getAdapter());
        peripheralAdapterList.add(peripheralAdapter);
        peripheralGridView.setAdapter(peripheralAdapter);

        peripheralGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Analytics event is sent only on Lollipop and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AppGlobalVariable.getInstance().sendFirbaseEventData("啟動周邊商品選擇頁", "選擇周邊商品 :" + itemList.get(groupPosition).get(position).getName());
                }

                // The selection is handed over through AppGlobalVariable rather than intent
                // extras, and both values are set before the activity starts. The casts need
                // mContext to be an Activity, and the host is finished after the detail screen is
                // started.
                Context context = view.getContext();
                Intent intent = new Intent(context, PeripheralDetail.class);
                AppGlobalVariable.getInstance().setPeripheralDetailParentClassName(((Activity) mContext).getClass().getName());
                AppGlobalVariable.getInstance().setPhotoSizeData(itemList.get(groupPosition).get(position));
                context.startActivity(intent);
                ((Activity) mContext).finish();
            }

        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Before the standard refresh, every recorded inner adapter loses its callback and the list is
     * emptied, so children bound afterwards get fresh adapters that are recorded anew. The shared
     * cache is kept.
     */
    @Override
    public void notifyDataSetChanged()
    {
        // notify release bitmap 的實作
        for(PeripheralAdapter peripheralAdapter : peripheralAdapterList)
        {
            peripheralAdapter.recycleBitmap();
        }
        peripheralAdapterList.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Releases everything: first the inner adapters' callbacks, then the shared cache and its
     * thread pool. A Throwable from the cache is printed and swallowed.
     */
    public void recycleBitmap()
    {
        for(PeripheralAdapter peripheralAdapter : peripheralAdapterList)
        {
            peripheralAdapter.recycleBitmap();
        }
        peripheralAdapterList.clear();
        try {
            cache.recycleBitmap();
            cache.shutdownNowFixedThreadPool();
        }catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

}
