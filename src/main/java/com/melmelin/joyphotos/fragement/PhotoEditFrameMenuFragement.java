/*
 * Drives the frame-selection menu of the photo editor. It shows a one-row grid of the frames held
 * in the shared AppGlobalVariable singleton, plus a back button and a type button. The host calls
 * setmPosition to choose which getDrr entry is edited. Picking a frame or cycling the type writes
 * a new frame and type into that entry, sets its image status to 3 and reports the click to the
 * host through OnFrameMenuClickListener. When the first frame's image has downloaded, the grid is
 * resized so each frame gets one column of that image's width.
 */
package com.melmelin.joyphotos.fragement;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.adapter.PhotoEditFrameAdapter;
import com.melmelin.joyphotos.db.datamodel.FrameData;
import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.db.datamodel.TypeData;
import com.melmelin.joyphotos.library.photopicker.BitmapCache;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import java.util.ArrayList;
import java.util.List;

public class PhotoEditFrameMenuFragement extends Fragment{
    final String TAG = this.getClass().getSimpleName();

    //Widget Data
    private ImageView photoEditFrameBack,photoEditFrameType;
    private GridView photoEditFrameGridView;

    //Variable Data
    OnFrameMenuClickListener  mCallback;
    private View rootView;
    /**
     * Index into the shared getDrr list. It stays 0 until setmPosition is called, and every
     * handler below reads and writes that one entry.
     */
    private int mPosition;
    /**
     * Types whose photo size and frame match the current entry. setmPosition and each frame pick
     * rebuild it, and the type button cycles through it in list order.
     */
    List<TypeData> seleteTypeList= new ArrayList<>();
    /** Adapter **/
    private PhotoEditFrameAdapter photoEditFrameAdapter;
    /** Interface **/
    // Container Activity must implement this interface
    public interface OnFrameMenuClickListener {
        public void onFrameMenuClick(View view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of these calls matters: findViews must run before setLinstener, because the
        // listeners are attached to the views it looks up.
        rootView = inflater.inflate(R.layout.photo_edit_frame_menu_layout, container, false);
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
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The host activity must implement the interface; otherwise the cast fails and is
            // rethrown with a message naming the activity.
            mCallback = (OnFrameMenuClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFrameMenuClickListener");
        }
    }

    @Override
    public void onDestroy() {
        // Releases the bitmaps held by the adapter that findViews created before the fragment goes
        // away.
        photoEditFrameAdapter.recycleBitmap();
        super.onDestroy();
    }

    private void findViews(){
        photoEditFrameBack=(ImageView)rootView.findViewById(R.id.photoEditFrameBack);
        photoEditFrameType=(ImageView)rootView.findViewById(R.id.photoEditFrameType);
        photoEditFrameGridView = (GridView)rootView.findViewById(R.id.photoEditFrameGridView);
        photoEditFrameAdapter = new PhotoEditFrameAdapter(getActivity(), AppGlobalVariable.getInstance().getListFrameData());
        // Starts loading the first frame's edit image, and the callback sizes the grid's columns
        // once it arrives. The frame list must not be empty, or get(0) throws.
        photoEditFrameAdapter.cache.downLoadImage(null, AppGlobalVariable.getInstance().getListFrameData().get(0).getEditFramePhoto(), callback);
        photoEditFrameGridView.setHorizontalSpacing(0);
        photoEditFrameGridView.setStretchMode(GridView.NO_STRETCH);
        // One column per frame, together with zero spacing and no stretching, keeps every frame on
        // a single horizontal row.
        photoEditFrameGridView.setNumColumns(AppGlobalVariable.getInstance().getListFrameData().size());
        photoEditFrameGridView.setAdapter(photoEditFrameAdapter);
    }

    private void defaultSetting(){
    }

    private void queryDataBase(){
    }
    private void initData(){
    }
    private void setSystemServices(){
    }
    private void setLinstener(){
        photoEditFrameBack.setOnClickListener(new ClickListener());
        photoEditFrameType.setOnClickListener(new ClickListener());
        photoEditFrameGridView.setOnItemClickListener(new GridView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is a reference comparison. Tapping the frame already applied returns early,
                // leaving the type untouched and not notifying the host.
                if(AppGlobalVariable.getInstance().getDrr().get(mPosition).getFrameData() == AppGlobalVariable.getInstance().getListFrameData().get(position)){
                    return;
                }
                AppGlobalVariable.getInstance().getDrr().get(mPosition).setFrameData(AppGlobalVariable.getInstance().getListFrameData().get(position));
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // Both analytics events are sent only on Lollipop and later, and the second
                    // one carries the chosen frame's description.
                    AppGlobalVariable.getInstance().sendFirbaseEventData("啟動相片編輯器", null);
                    AppGlobalVariable.getInstance().sendFirbaseEventData("啟動相片編輯器", "樣板選擇:"+AppGlobalVariable.getInstance().getListFrameData().get(position).getFrameDescription());
                }
                // Rebuilds the cycling list for the newly chosen frame, so the type button then
                // steps through the types of that frame.
                seleteTypeList.clear();
                for(int i=0;i<AppGlobalVariable.getInstance().getListTypeData().size();i++){
                    TypeData type =AppGlobalVariable.getInstance().getListTypeData().get(i);
                    if(type.getPhotoSizeId() == AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getId()
                            && type.getFrameId() == AppGlobalVariable.getInstance().getDrr().get(mPosition).getFrameData().getId()){
                        seleteTypeList.add(type);
                    }
                }
                // The size and frame checks repeat the filter above, so in effect this keeps only
                // the entries whose isDefault equals 1.
                List<TypeData> defaultTypeList=new ArrayList<>();
                for(int i=0;i<seleteTypeList.size();i++){
                    TypeData type =seleteTypeList.get(i);
                    if(type.getPhotoSizeId() == AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getId()
                            && type.getFrameId() == AppGlobalVariable.getInstance().getDrr().get(mPosition).getFrameData().getId()
                            && type.getIsDefault()==1){
                        defaultTypeList.add(type);
                    }
                }
                // Prefers a default type whose orientation matches the entry's image orientation.
                // If none matches, it falls back to the first default. If there are no defaults at
                // all, get(0) throws IndexOutOfBoundsException.
                TypeData typeData=null;
                for(int i=0;i<defaultTypeList.size();i++){
                    TypeData type =defaultTypeList.get(i);
                    if(type.getPhotoSizeId() == AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getId()
                            && type.getFrameId() == AppGlobalVariable.getInstance().getDrr().get(mPosition).getFrameData().getId()
                            && type.getOrientation() == AppGlobalVariable.getInstance().getDrr().get(mPosition).getImageOrientation()
                            && type.getIsDefault()==1){
                        typeData=type;
                        break;
                    }
                }
                if(typeData==null){
                    typeData=defaultTypeList.get(0);
                }
                AppGlobalVariable.getInstance().getDrr().get(mPosition).setTypeData(typeData);
                // Sets the same status value that the type button sets before the host is
                // notified.
                AppGlobalVariable.getInstance().getDrr().get(mPosition).setImageStatus(3);

                //Send the event to the host activity
                mCallback.onFrameMenuClick(photoEditFrameGridView);
            }
        });
    }

    BitmapCache.DownLoadImageCallback callback=new BitmapCache.DownLoadImageCallback() {
        @Override
        public void imageLoad(ImageView iv, Bitmap bmp, Object... objs) {
            if(bmp!=null){
                // The first extra argument is cast to String as the image link. A null link is
                // logged and changes no layout.
                String link =(String)objs[0];
                if(link!=null){
                    Log.e(TAG,link+"-HEIGHT-"+bmp.getHeight()+"-WIDTH-"+bmp.getWidth());
                    // Changing the density affects only how the bitmap scales when drawn, so
                    // getWidth below still returns the raw pixel width.
                    bmp.setDensity(DisplayMetrics.DENSITY_XHIGH);
                    int width = bmp.getWidth();
                    int p = AppGlobalVariable.getInstance().getListFrameData().size();
                    // For example, a 200-pixel-wide image and 5 frames give a 1000-pixel-wide grid
                    // with five 200-pixel columns. The grid can then scroll sideways inside its
                    // parent instead of squeezing the columns.
                    int extent = width*p;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(extent, LinearLayout.LayoutParams.MATCH_PARENT);
                    photoEditFrameGridView.setLayoutParams(params);
                    photoEditFrameGridView.setColumnWidth(width);
                }else{
                    Log.e(TAG,"callback, bmp not match");
                }
            }else{
                Log.e(TAG,"callback, bmp null");
            }
        }
    };

    /**
     * The host must call this before the user taps, so that the handlers act on the intended
     * entry. It also rebuilds the cycling list for that entry's current size and frame.
     */
    public void setmPosition(int position){
        this.mPosition=position;
        seleteTypeList.clear();
        for(int i=0;i<AppGlobalVariable.getInstance().getListTypeData().size();i++){
            TypeData type =AppGlobalVariable.getInstance().getListTypeData().get(i);
            if(type.getPhotoSizeId() == AppGlobalVariable.getInstance().getDrr().get(mPosition).getPhotoSizeData().getId()
                    && type.getFrameId() == AppGlobalVariable.getInstance().getDrr().get(mPosition).getFrameData().getId()){
                seleteTypeList.add(type);
            }
        }
    }
    //OnClick Listener
    private class ClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.photoEditFrameBack:
                    // The back button changes no state and only forwards the view to the host.
                    mCallback.onFrameMenuClick(view);
                    break;
                case R.id.photoEditFrameType:
                    // Cycle to the next type after the currently selected one
                    TypeData typeData=null;
                    for(int i=0;i<seleteTypeList.size();i++){
                      // This is a reference match against the entry's current type, and the modulo
                      // wraps around the list. With 3 types and the current one at index 2, it
                      // picks index 0. If the current type is not in the list, typeData stays null
                      // and null is stored.
                      if(seleteTypeList.get(i) == AppGlobalVariable.getInstance().getDrr().get(mPosition).getTypeData()){
                          typeData=seleteTypeList.get((i+1)%seleteTypeList.size());
                      }
                    }
                    AppGlobalVariable.getInstance().getDrr().get(mPosition).setTypeData(typeData);
                    AppGlobalVariable.getInstance().getDrr().get(mPosition).setImageStatus(3);
                    mCallback.onFrameMenuClick(view);
                    break;
            }
        }
    }
}
