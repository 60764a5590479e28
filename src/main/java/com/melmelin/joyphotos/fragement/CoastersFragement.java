/*
 * Lists coaster product sizes from app-wide data. onCreateView shows the ListView and hides the
 * GridView of a shared size layout. It titles the activity from the navigation drawer entry chosen
 * by the "position_number" argument. It then binds a PhotoSizeAdapter built on
 * listOnlinePhotoSize, which starts empty. Rows appear only after a caller invokes
 * notifyDataSetChanged, which refills that list from AppGlobalVariable's coaster data and restarts
 * the adapter cache's thread pool.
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
import com.melmelin.joyphotos.db.datamodel.NavigationDrawerData;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import java.util.ArrayList;
import java.util.List;

public class CoastersFragement extends Fragment {
    private View rootView;
    private PhotoSizeAdapter photoSizeAdapter;
    private ListView printSizeListView;
    private GridView printSizeGridView;
    /**
     * Never reassigned, only cleared and refilled, so the reference handed to the adapter stays
     * the one being updated.
     */
    List<PhotoSizeData> listOnlinePhotoSize=new ArrayList<PhotoSizeData>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.print_size_fragement_layout, container, false);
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

    private void findViews() {

        printSizeListView = (ListView) rootView.findViewById(R.id.printSizeListView);
        printSizeGridView = (GridView) rootView.findViewById(R.id.printSizeGridView);

        printSizeListView.setVisibility(View.VISIBLE);
        printSizeGridView.setVisibility(View.GONE);

    }

    private void initData() {

        Bundle bundle = getArguments();
        // Arguments must be set, or getArguments returns null; a missing key reads as 0, and the
        // index must lie within the drawer list.
        int position = bundle.getInt("position_number");
        NavigationDrawerData navigationDrawerData = AppConstants.getNavigationDrawerList().get(position);
        String title = getResources().getString(navigationDrawerData.getTitle());
        getActivity().setTitle(title);
        
        // Fields outlive the view, so when onCreateView runs again the existing adapter is
        // reattached to the new ListView.
        if (photoSizeAdapter == null) {
            photoSizeAdapter=new PhotoSizeAdapter(getActivity(),listOnlinePhotoSize);
        }
        printSizeListView.setAdapter(photoSizeAdapter);
    }

    private void setLinstener() {

    }

    private void sendOpenScreenEvent() {
        String EVENT_NAME = "啟動杯墊商品選擇頁";
        AppGlobalVariable.getInstance().sendFirbaseEventData(EVENT_NAME, null);
    }

    @Override
    public void onDestroy() {
        // The adapter is created in onCreateView, which a fragment restored detached never ran.
        if (photoSizeAdapter != null) {
            photoSizeAdapter.recycleBitmap();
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
        // Clearing first keeps repeated calls from duplicating rows.
        listOnlinePhotoSize.clear();
        listOnlinePhotoSize.addAll(AppGlobalVariable.getInstance().getListCoasterPhotoSizeData());
        // May run before any view exists; the filled list is then picked up when the adapter is
        // created.
        if(photoSizeAdapter!=null) {
            // The cache pool is torn down and rebuilt before the adapter is notified, so rows
            // redrawn for the new data start on the fresh pool.
            photoSizeAdapter.cache.shutdownNowFixedThreadPool();
            photoSizeAdapter.cache.newFixedThreadPool();
            photoSizeAdapter.notifyDataSetChanged();
        }
    }
}
