/*
 * Shows the photo edit menu and forwards taps on its crop, frame, text, filter and mask buttons to
 * the host activity through OnEditMenuClickListener, passing the tapped view. Which rows appear
 * depends on the size type. findViews applies it when the view is built and setPhotoSizeDataType
 * reapplies it later, so the type must be set before onCreateView. The rotate row is hidden in
 * every case.
 */
package com.melmelin.joyphotos.fragement;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.util.AppGlobalVariable;

public class PhotoEditEditMenuFragement extends Fragment {

    private View rootView;
    private LinearLayout photoEditEditTextLinearLayout;
    private LinearLayout photoEditEditFrameLinearLayout;
    private LinearLayout photoEditEditRotateLinearLayout;
    private LinearLayout photoEditEditFilterLinearLayout;
    private LinearLayout photoEditEditMaskLinearLayout;
    private ImageView photoEditEditCrop;
    private ImageView photoEditEditFrame;
    private ImageView photoEditEditText;
    private ImageView photoEditEditFilter;
    /**
     * Public so the host can change the mask label. In the COASTER case findViews sets it to the
     * hide_mask string.
     */
    public TextView photoEditEditMask;


    /**
     * Chooses which rows appear. A null value throws NullPointerException in the switch, so
     * setPhotoSizeDataType must run before the view is created.
     */
    private String photoSizeDataType;

    /**
     * Assigned in onAttach. The click handler forwards every button through it.
     */
    OnEditMenuClickListener mCallback;

    // Container Activity must implement this interface
    public interface OnEditMenuClickListener {
        void onEditMenuClick(View view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        this.rootView = inflater.inflate(R.layout.photo_edit_edit_menu_layout, container, false);
        defaultSetting();
        queryDataBase();
        // findViews must come before setLinstener, which registers listeners on the buttons that
        // findViews looks up.
        findViews();
        initData();
        setSystemServices();
        setLinstener();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host is checked once at attach and the exception is rethrown with a message naming
        // the missing interface, instead of failing at the first tap.
        try {
            mCallback = (OnEditMenuClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnEditMenuClickListener");
        }
    }

    private void defaultSetting() {

    }

    private void queryDataBase() {

    }

    private void findViews() {
        this.photoEditEditTextLinearLayout = (LinearLayout) rootView.findViewById(R.id.photoEditEditTextLinearLayout);
        this.photoEditEditFrameLinearLayout = (LinearLayout) rootView.findViewById(R.id.photoEditEditFrameLinearLayout);
        this.photoEditEditRotateLinearLayout = (LinearLayout) rootView.findViewById(R.id.photoEditEditRotateLinearLayout);
        this.photoEditEditFilterLinearLayout = (LinearLayout) rootView.findViewById(R.id.photoEditEditFilterLinearLayout);
        this.photoEditEditMaskLinearLayout = (LinearLayout) rootView.findViewById(R.id.photoEditEditMaskLinearLayout);
        this.photoEditEditCrop = (ImageView) rootView.findViewById(R.id.photoEditEditCrop);
        this.photoEditEditFrame = (ImageView) rootView.findViewById(R.id.photoEditEditFrame);
        this.photoEditEditText = (ImageView) rootView.findViewById(R.id.photoEditEditText);
        this.photoEditEditFilter = (ImageView) rootView.findViewById(R.id.photoEditEditFilter);
        this.photoEditEditMask = (TextView) rootView.findViewById(R.id.photoEditEditMask);

        // There are three layouts. HEAD keeps only frame and mask. COASTER shows text, frame,
        // filter and mask and relabels the mask button. Any other value shows text, frame and
        // filter and hides mask. Rotate is hidden in all three.
        switch (photoSizeDataType) {
            case "HEAD":
                this.photoEditEditTextLinearLayout.setVisibility(View.GONE);
                this.photoEditEditFrameLinearLayout.setVisibility(View.VISIBLE);
                this.photoEditEditRotateLinearLayout.setVisibility(View.GONE);
                this.photoEditEditFilterLinearLayout.setVisibility(View.GONE);
                this.photoEditEditMaskLinearLayout.setVisibility(View.VISIBLE);
                break;
            case "COASTER":
                this.photoEditEditTextLinearLayout.setVisibility(View.VISIBLE);
                this.photoEditEditFrameLinearLayout.setVisibility(View.VISIBLE);
                this.photoEditEditRotateLinearLayout.setVisibility(View.GONE);
                this.photoEditEditFilterLinearLayout.setVisibility(View.VISIBLE);
                this.photoEditEditMaskLinearLayout.setVisibility(View.VISIBLE);

                this.photoEditEditMask.setText(getString(R.string.hide_mask));
                break;
            default:
                this.photoEditEditTextLinearLayout.setVisibility(View.VISIBLE);
                this.photoEditEditFrameLinearLayout.setVisibility(View.VISIBLE);
                this.photoEditEditRotateLinearLayout.setVisibility(View.GONE);
                this.photoEditEditFilterLinearLayout.setVisibility(View.VISIBLE);
                this.photoEditEditMaskLinearLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void initData() {

    }

    private void setSystemServices() {

    }

    /**
     * Listeners go on the buttons, not on the LinearLayout rows, so hiding a row also takes its
     * button out of reach. The rotate row gets no listener here.
     */
    private void setLinstener() {
        this.photoEditEditCrop.setOnClickListener(new ClickListener());
        this.photoEditEditFrame.setOnClickListener(new ClickListener());
        this.photoEditEditText.setOnClickListener(new ClickListener());
        this.photoEditEditFilter.setOnClickListener(new ClickListener());
        this.photoEditEditMask.setOnClickListener(new ClickListener());
    }

    /**
     * Updates visibility when the views already exist. COASTER takes the default rows with the
     * mask row shown, as in findViews; the mask label is not reset.
     */
    public void setPhotoSizeDataType(String photoSizeDataType){
        this.photoSizeDataType = photoSizeDataType;

        switch (photoSizeDataType) {
            case "HEAD":
                // Each view is null-checked because this method can run before onCreateView has
                // looked them up. In that case only the field is stored and findViews applies it
                // later.
                if (this.photoEditEditTextLinearLayout != null)
                    this.photoEditEditTextLinearLayout.setVisibility(View.GONE);
                if (this.photoEditEditFrameLinearLayout != null)
                    this.photoEditEditFrameLinearLayout.setVisibility(View.VISIBLE);
                if (this.photoEditEditRotateLinearLayout != null)
                    this.photoEditEditRotateLinearLayout.setVisibility(View.GONE);
                if (this.photoEditEditFilterLinearLayout != null)
                    this.photoEditEditFilterLinearLayout.setVisibility(View.GONE);
                if (this.photoEditEditMaskLinearLayout != null)
                    this.photoEditEditMaskLinearLayout.setVisibility(View.VISIBLE);
                break;
            default:
                if (this.photoEditEditTextLinearLayout != null)
                    this.photoEditEditTextLinearLayout.setVisibility(View.VISIBLE);
                if (this.photoEditEditFrameLinearLayout != null)
                    this.photoEditEditFrameLinearLayout.setVisibility(View.VISIBLE);
                if (this.photoEditEditRotateLinearLayout != null)
                    this.photoEditEditRotateLinearLayout.setVisibility(View.GONE);
                if (this.photoEditEditFilterLinearLayout != null)
                    this.photoEditEditFilterLinearLayout.setVisibility(View.VISIBLE);
                if (this.photoEditEditMaskLinearLayout != null)
                    this.photoEditEditMaskLinearLayout.setVisibility(photoSizeDataType.equals("COASTER") ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * Every button forwards its own view, and the host tells them apart by id. Analytics for crop
     * and text fire only on Lollipop and up.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Ids other than the five buttons fall through with no action.
            switch (view.getId()) {
                case R.id.photoEditEditCrop:

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        AppGlobalVariable.getInstance().sendFirbaseEventData("啟動相片編輯器","選擇縮放與剪裁功能");
                    }

                    mCallback.onEditMenuClick(view);
                    break;
                case R.id.photoEditEditFrame:
                    mCallback.onEditMenuClick(view);
                    break;
                case R.id.photoEditEditText:

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        AppGlobalVariable.getInstance().sendFirbaseEventData("啟動相片編輯器","使用者編輯文字");
                    }

                    mCallback.onEditMenuClick(view);
                    break;
                case R.id.photoEditEditFilter:
                    mCallback.onEditMenuClick(view);
                    break;
                case R.id.photoEditEditMask:
                    mCallback.onEditMenuClick(view);
                    break;
            }
        }
    }

}
