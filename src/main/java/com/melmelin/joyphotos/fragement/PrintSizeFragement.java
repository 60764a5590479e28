/*
 * Shows a list of print sizes in a ListView and keeps the grid view in the same layout hidden.
 * onCreateView inflates the layout, finds the views, sets the activity title from the navigation
 * drawer entry chosen by the "position_number" argument, and binds a PhotoSizeAdapter over this
 * fragment's own list. That list starts empty and is filled only when notifyDataSetChanged copies
 * the sizes held by the AppGlobalVariable singleton and restarts the adapter's cache thread pool
 * before redrawing. onDestroy asks the adapter to recycle its bitmaps.
 */
package com.melmelin.joyphotos.fragement;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.melmelin.joyphotos.NavigationMain;
import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.adapter.PhotoSizeAdapter;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import java.util.ArrayList;
import java.util.List;

public class PrintSizeFragement extends Fragment {

    private View rootView;              //fragement上的view
    private ListView printSizeListView;
    private GridView printSizeGridView;

    /**
     * Rows shown by the adapter; it is handed to the adapter in initData and refilled in place by
     * notifyDataSetChanged, so it stays empty until that method runs.
     */
    List<PhotoSizeData> listOnlinePhotoSize = new ArrayList<>();

    private PhotoSizeAdapter photoSizeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment framework adds the returned view to the
        // container itself.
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

        // The page event is sent only on Lollipop and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sendPageEvent();
        }

        return rootView;
    }

    private void findViews() {
        printSizeListView = (ListView) rootView
                .findViewById(R.id.printSizeListView);
        printSizeGridView = (GridView) rootView
                .findViewById(R.id.printSizeGridView);

        // Only the list is used here; GONE keeps the grid from taking any layout space.
        printSizeListView.setVisibility(View.VISIBLE);
        printSizeGridView.setVisibility(View.GONE);
    }

    private void initData() {
        // Precondition: the fragment must be created with an arguments Bundle. A missing key reads
        // as 0, which selects the first drawer entry.
        int position = getArguments().getInt("position_number");

        // The drawer entry's title is a string resource id, resolved here into text in the current
        // locale.
        String title = getResources().getString(
                AppConstants.getNavigationDrawerList().get(position).getTitle());

        // 設定fragement的標題
        getActivity().setTitle(title);

        // The adapter survives view recreation while the fragment instance lives, so a second
        // onCreateView rebinds the existing adapter instead of building a new one.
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
        AppGlobalVariable.getInstance().sendFirbaseEventData("\u555f\u52d5\u5c3a\u5bf8\u9078\u64c7\u9801", null);
    }

    /**
     * Click handler for a size row: it logs the chosen size name and hands the PhotoSizeData to
     * the host. The position indexes the list directly because this ListView has no header, and
     * the host must be a NavigationMain or the cast throws ClassCastException.
     */
    private class ItemClickListener implements
            ListView.OnItemClickListener {

        /**
         * 列表項目點擊事件
         *
         * @param parent
         *            a ListView representing where the click happened
         * @param view
         *            the view that was clicked
         * @param position
         *            the position of the view in the list
         * @param id
         *            the row id of the item that was clicked
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // 列表項目下，position是對應listview的position
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AppGlobalVariable.getInstance().sendFirbaseEventData("\u555f\u52d5\u5c3a\u5bf8\u9078\u64c7\u9801",
                        "\u9078\u64c7\u7167\u7247\u5c3a\u5bf8 :" + listOnlinePhotoSize.get(position).getName());
            }

            PhotoSizeData photoSizeData = listOnlinePhotoSize.get(position);

            ((NavigationMain) getActivity()).goToSelectPhotoFolder(photoSizeData);

        }
    }

    @Override
    public void onDestroy() {
        // 清除所有影像
        if (photoSizeAdapter != null) {
            // Bitmaps are released before super.onDestroy so the adapter's images go away together
            // with the fragment.
            photoSizeAdapter.recycleBitmap();
        }
        super.onDestroy();
    }

    public void notifyDataSetChanged()
    {
        // Clearing and refilling the same instance keeps the list object that was handed to the
        // adapter.
        listOnlinePhotoSize.clear();
        listOnlinePhotoSize.addAll(AppGlobalVariable.getInstance().getListPhotoSizeData());

        // If this runs before onCreateView the adapter is still null; the list is filled anyway
        // and initData later builds the adapter over it.
        if (photoSizeAdapter != null)
        {
            // The order matters: the old pool is shut down, a new one is created, and only then
            // are rows redrawn, so rebinding rows find a fresh pool to work with.
            photoSizeAdapter.cache.shutdownNowFixedThreadPool();
            photoSizeAdapter.cache.newFixedThreadPool();
            photoSizeAdapter.notifyDataSetChanged();
        }
    }
}
