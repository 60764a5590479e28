/*
 * Shows a horizontal strip of image filters and a back button. Picking a filter stores it on one
 * entry of the shared list from AppGlobalVariable and then tells the host activity through
 * OnFilterMenuClickListener. The entry is chosen by mPosition, which the host sets with
 * setmPosition before the user picks. The grid is sized so all filters sit in a single row, with
 * one column per filter.
 */
package com.melmelin.joyphotos.fragement;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.adapter.PhotoEditFilterAdapter;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import haoran.imagefilter.IImageFilter;

public class PhotoEditFilterMenuFragement extends Fragment {

    private View rootView;
    private ImageView photoEditFilterBack;
    private GridView photoEditFilterGridView;
    private PhotoEditFilterAdapter photoEditFilterAdapter;
    /**
     * Index into AppGlobalVariable's getDrr list that receives the picked filter. It is 0 until
     * setmPosition is called.
     */
    private int mPosition;

    OnFilterMenuClickListener mCallback;

    // Container Activity must implement this interface
    public interface OnFilterMenuClickListener {
        void onFilterMenuClick(View view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        this.rootView = inflater.inflate(R.layout.photo_edit_filter_menu_layout, container, false);
        defaultSetting();
        queryDataBase();
        findViews();
        initData();
        setSystemServices();
        setLinstener();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mCallback = (OnFilterMenuClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFilterMenuClickListener");
        }
    }

    private void defaultSetting() {

    }

    private void queryDataBase() {

    }

    private void findViews() {
        this.photoEditFilterBack = (ImageView) rootView.findViewById(R.id.photoEditFilterBack);
        this.photoEditFilterGridView = (GridView) rootView.findViewById(R.id.photoEditFilterGridView);      //設置 GirdView 的 Layout Width

        // The column width is 50 times the scaled density, cast to int, and each item adds a
        // 6-pixel gap to the grid width. For example, with scaled density 3.0 and 10 filters each
        // column is 150 and the grid is (150 + 6) * 10 = 1560 wide.
        int columnWidth = (int) (AppGlobalVariable.getInstance().getScaledDensity() * 50);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                (columnWidth + 6) * AppConstants.getFilterList().size(), LinearLayout.LayoutParams.WRAP_CONTENT);

        photoEditFilterGridView.setLayoutParams(layoutParams);

        photoEditFilterGridView.setColumnWidth(columnWidth);    //每個項目的寛度
        photoEditFilterGridView.setHorizontalSpacing(6);           //每個項目間的 x 距離
        photoEditFilterGridView.setStretchMode(GridView.NO_STRETCH);        //項目寬度的調整(此選項為不調整)
        // One column per filter puts every item on one row, which is why the width above scales
        // with the filter count. Both calls must see the same list size.
        photoEditFilterGridView.setNumColumns(AppConstants.getFilterList().size());     //列數(代表 GridView 有幾行)
        photoEditFilterAdapter = new PhotoEditFilterAdapter(getActivity(), AppConstants.getFilterList());
        photoEditFilterGridView.setAdapter(photoEditFilterAdapter);
        photoEditFilterGridView.setOnItemClickListener(new GridView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    AppGlobalVariable.getInstance().sendFirbaseEventData("啟動相片編輯器","濾鏡選擇第 :" + String.valueOf(position) + "項");
                }

                // The adapter's items must be IImageFilter instances, or this cast throws
                // ClassCastException.
                IImageFilter filter = (IImageFilter) photoEditFilterAdapter.getItem(position);

                // The shared entry is changed directly, so the host already sees the new filter
                // when the callback below runs.
                AppGlobalVariable.getInstance().getDrr().get(mPosition).setIImageFilter(filter);

                // The host receives the grid view, not the tapped cell, so it tells a filter pick
                // from the back button by view id.
                mCallback.onFilterMenuClick(photoEditFilterGridView);
            }
        });
    }

    private void initData() {

    }

    private void setSystemServices() {

    }

    private void setLinstener() {
        this.photoEditFilterBack.setOnClickListener(new ClickListener());
    }

    /**
     * Must be called before a filter is picked so the choice lands on the intended entry. It does
     * not redraw the grid.
     */
    public void setmPosition(int position){
        this.mPosition = position;
    }

    /**
     * Only the back button is registered, and it forwards its own view to the host.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.photoEditFilterBack:
                    mCallback.onFilterMenuClick(view);
                    break;
            }
        }
    }

}
