/*
 * Shows a list of small-print sizes with the same layout and view ids as the general print-size
 * screen, keeping its grid view hidden. onCreateView inflates the layout, finds the views, sets
 * the activity title from the navigation drawer entry chosen by the "position_number" argument,
 * and binds a PhotoSizeAdapter over this fragment's own list. The list is filled only by
 * notifyDataSetChanged, which copies the small-print sizes held by AppGlobalVariable and restarts
 * the adapter's cache thread pool before redrawing. No row click handling is set up here.
 */
package com.melmelin.joyphotos.fragement;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.adapter.PhotoSizeAdapter;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import java.util.ArrayList;
import java.util.List;

public class SmallPrintsFragement extends Fragment {
    private View rootView; // fragement上的view
    private ListView printSizeListView;
    private GridView printSizeGridView;

    /**
     * Rows shown by the adapter; it starts empty and is refilled in place by notifyDataSetChanged.
     */
    List<PhotoSizeData> listOnlinePhotoSize = new ArrayList<>();

    private PhotoSizeAdapter photoSizeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The general print-size layout is reused, so the view ids below are the same ones the
        // other size screen uses.
        rootView = inflater.inflate(R.layout.print_size_fragement_layout,
                container, false);

        // 初始化預設的設定值
        defaultSetting();
        // 從資料庫讀取資料
        queryDataBase();
        // 取得fragement上的view id
        findViews();
        // 針對view id取得的view做初始設定
        initData();
        // 啟動Android系統服務
        setSystemServices();
        // 設定view的listener
        setLinstener();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            sendPageEvent();
        }

        return rootView;
    }

    private void findViews() {
        printSizeListView = (ListView) rootView
                .findViewById(R.id.printSizeListView);
        printSizeGridView = (GridView) rootView
                .findViewById(R.id.printSizeGridView);

        // Only the list is used; the grid is hidden with GONE so it takes no space.
        printSizeListView.setVisibility(View.VISIBLE);
        printSizeGridView.setVisibility(View.GONE);
    }

    private void initData() {
        // Needs an arguments Bundle; a missing key reads as 0 and selects the first drawer entry's
        // title.
        int position = getArguments().getInt("position_number");

        String title = getResources().getString(
                AppConstants.getNavigationDrawerList().get(position).getTitle());

        // 設定fragement的標題
        getActivity().setTitle(title);

        // The adapter is built once per fragment instance and rebound when the view is recreated.
        if (photoSizeAdapter == null)
        {
            photoSizeAdapter = new PhotoSizeAdapter(getActivity(), listOnlinePhotoSize);
        }
        printSizeListView.setAdapter(photoSizeAdapter);
    }

    private void setLinstener() {

    }

    private void defaultSetting() {

    }

    private void queryDataBase() {

    }

    private void setSystemServices() {

    }

    private void sendPageEvent() {
        // 紀錄啟動小尺寸沖印頁面
        AppGlobalVariable.getInstance().sendFirbaseEventData("\u555f\u52d5\u5c0f\u5c3a\u5bf8\u6c96\u5370\u5c3a\u5bf8\u9078\u64c7\u9801", null);
    }

    @Override
    public void onDestroy() {
        // 清除所有影像
        if (photoSizeAdapter != null) {
            // Bitmaps are released before the fragment itself is destroyed.
            photoSizeAdapter.recycleBitmap();
        }
        super.onDestroy();
    }

    public void notifyDataSetChanged()
    {
        // Copies the small-print sizes, not the general print sizes, into the list the adapter was
        // given.
        listOnlinePhotoSize.clear();
        listOnlinePhotoSize.addAll(AppGlobalVariable.getInstance().getListSmallPrintsPhotoSizeData());

        // Before the view exists the adapter is null and only the list is filled; otherwise the
        // old pool is shut down, a new one created, and the rows redrawn, in that order.
        if (photoSizeAdapter != null)
        {
            photoSizeAdapter.cache.shutdownNowFixedThreadPool();
            photoSizeAdapter.cache.newFixedThreadPool();
            photoSizeAdapter.notifyDataSetChanged();
        }
    }
}
