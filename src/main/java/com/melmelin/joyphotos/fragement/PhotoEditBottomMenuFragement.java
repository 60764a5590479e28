/*
 * Shows a bottom bar for one photo with edit, view and delete buttons, plus an amount label with
 * minus and plus controls, and reports each action to the host activity through
 * OnBottomMenuClickListener. The amount is kept in this fragment. The minus and plus controls and
 * a number-picker dialog change it and refresh the label before the host is told, so the host can
 * read it back with getAmount. The host must call setPhotoSizeDataType before the view is created,
 * because findViews switches on that value. Delete asks for confirmation first.
 */
package com.melmelin.joyphotos.fragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import net.simonvt.numberpicker.NumberPicker;

public class PhotoEditBottomMenuFragement extends Fragment {

    private View rootView;
    private ImageView photoEditBottomEdit;
    private TextView photoEditBottomAmout;
    private ImageView photoEditBottomDelete;
    private LinearLayout photoEditBottomPlus;
    private LinearLayout photoEditBottomMinus;
    private LinearLayout photoEditBottomMinusPlusLinearLayout;
    private ImageView photoEditBottomView;
    private LinearLayout photoEditBottomViewLinearLayout;
    /**
     * Decides whether the minus/plus row is shown. A null value throws NullPointerException in the
     * switch, so it must be set before onCreateView.
     */
    private String photoSizeDataType;

    /**
     * Number shown after the x string. It is 0 until setAmount or a control changes it, and the
     * minus control never leaves it below 1.
     */
    private int amount;

    OnBottomMenuClickListener mCallback;

    // Container Activity must implement this interface
    public interface OnBottomMenuClickListener {
        void onBottomMenuClick(View view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        this.rootView = inflater.inflate(R.layout.photo_edit_bottom_menu_layout, container, false);
        defaultSetting();
        queryDataBase();
        // findViews must run before setLinstener, which attaches listeners to the views it looks
        // up. It also reads amount and photoSizeDataType, so both should be set beforehand.
        findViews();
        initData();
        setSystemServices();
        setLinstener();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host is checked once at attach time and the exception is rethrown with a message
        // naming the missing interface, instead of failing at the first click.
        try {
            mCallback = (OnBottomMenuClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnBottomMenuClickListener");
        }
    }

    private void defaultSetting() {

    }

    private void queryDataBase() {

    }

    private void findViews() {
        this.photoEditBottomEdit = (ImageView) rootView.findViewById(R.id.photoEditBottomEdit);
        this.photoEditBottomAmout = (TextView) rootView.findViewById(R.id.photoEditBottomAmout);
        // The label is the x string resource followed by the amount, so amount 3 gives that string
        // and then "3". It shows whatever amount was stored before the view existed.
        this.photoEditBottomAmout.setText(getResources().getString(R.string.x) + String.valueOf(amount));
        this.photoEditBottomMinusPlusLinearLayout = (LinearLayout) rootView.findViewById(R.id.photoEditBottomMinusPlusLinearLayout);
        this.photoEditBottomPlus = (LinearLayout) rootView.findViewById(R.id.photoEditBottomPlus);
        this.photoEditBottomMinus = (LinearLayout) rootView.findViewById(R.id.photoEditBottomMinus);
        this.photoEditBottomDelete = (ImageView) rootView.findViewById(R.id.photoEditBottomDelete);
        this.photoEditBottomViewLinearLayout = (LinearLayout) rootView.findViewById(R.id.photoEditBottomViewLinearLayout);
        this.photoEditBottomView = (ImageView) rootView.findViewById(R.id.photoEditBottomView);

        // "HEAD" hides the minus/plus row and any other value shows it. The rule is repeated here
        // because setPhotoSizeDataType skips the view when it is called before inflation.
        switch (photoSizeDataType) {
            case "HEAD":
                this.photoEditBottomMinusPlusLinearLayout.setVisibility(View.GONE);
                break;
            default:
                this.photoEditBottomMinusPlusLinearLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initData() {

    }

    private void setSystemServices() {

    }

    private void setLinstener() {
        this.photoEditBottomEdit.setOnClickListener(new ClickListener());
        this.photoEditBottomPlus.setOnClickListener(new ClickListener());
        this.photoEditBottomMinus.setOnClickListener(new ClickListener());
        this.photoEditBottomAmout.setOnClickListener(new ClickListener());
        this.photoEditBottomDelete.setOnClickListener(new ClickListener());
        this.photoEditBottomView.setOnClickListener(new ClickListener());
    }

    /**
     * Before onCreateView only the field is stored and findViews shows it later. After that the
     * label is refreshed at once. The host is not notified either way.
     */
    public void setAmount(int amount){
        this.amount = amount;

        if (this.photoEditBottomAmout != null)
            this.photoEditBottomAmout.setText(getResources().getString(R.string.x) + String.valueOf(amount));
    }

    public int getAmount(){
       return this.amount;
    }

    public void setPhotoSizeDataType(String photoSizeDataType){
        this.photoSizeDataType = photoSizeDataType;

        switch (photoSizeDataType) {
            case "HEAD":
                if (this.photoEditBottomMinusPlusLinearLayout != null)
                    this.photoEditBottomMinusPlusLinearLayout.setVisibility(View.GONE);
                break;
            default:
                if (this.photoEditBottomMinusPlusLinearLayout != null)
                    this.photoEditBottomMinusPlusLinearLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The picker runs from 1 to Integer.MAX_VALUE without wrapping and starts at the current
     * amount. Confirming stores the picked value, refreshes the label and forwards the dialog's
     * set button to the host, not the amount label, so the host sees the setButton id. Cancel only
     * closes the dialog.
     */
    private void showNumberPickerDialog() {
        final Dialog d = new Dialog(getActivity());
        d.setTitle(R.string.select_amount);
        d.setContentView(R.layout.number_picker_dialog_layout);
        Button b1 = (Button) d.findViewById(R.id.setButton);
        Button b2 = (Button) d.findViewById(R.id.cancelButton);
        final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker);
        np.setMaxValue(Integer.MAX_VALUE);
        np.setMinValue(1);
        np.setWrapSelectorWheel(false);
        np.setValue(amount);
        b1.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The analytics event is only sent on Lollipop and up.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    AppGlobalVariable.getInstance().sendFirbaseEventData("啟動照片張數選擇器","按確定");
                }

                amount = np.getValue();
                photoEditBottomAmout.setText(getResources().getString(R.string.x) + String.valueOf(amount));
                mCallback.onBottomMenuClick(v);
                d.dismiss();
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * The positive button only closes the dialog. Only the negative button forwards the original
     * delete view, so the host receives the photoEditBottomDelete id after confirmation.
     */
    private void showAlertDialog(final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Add the buttons
        builder.setMessage(R.string.dialog_is_delete_photo)
                .setPositiveButton(R.string.dialog_is_delete_photo_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton(R.string.dialog_is_delete_photo_fire, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mCallback.onBottomMenuClick(v);
                    }
                });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Dispatches on the view id. Amount changes update the label before the host is called, so
     * getAmount inside the callback already returns the new value.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.photoEditBottomDelete:
                    showAlertDialog(view);
                    break;
                case R.id.photoEditBottomEdit:

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        AppGlobalVariable.getInstance().sendFirbaseEventData("啟動相片瀏覽頁", "使用編輯功能");
                    }

                    mCallback.onBottomMenuClick(view);
                    break;
                case R.id.photoEditBottomPlus:
                    amount = amount + 1;
                    photoEditBottomAmout.setText(getResources().getString(R.string.x) + String.valueOf(amount));
                    mCallback.onBottomMenuClick(view);
                    break;
                case R.id.photoEditBottomMinus:
                    // From 3 the amount goes to 2. From 1 it goes to 0 and is reset to 1, and the
                    // host is still notified even though nothing changed.
                    amount = amount - 1;
                    if (amount < 1)
                        amount = 1;
                    photoEditBottomAmout.setText(getResources().getString(R.string.x) + String.valueOf(amount));
                    mCallback.onBottomMenuClick(view);
                    break;
                // Tapping the label opens the picker instead of notifying the host. The host hears
                // about it only if the user confirms.
                case R.id.photoEditBottomAmout:
                    showNumberPickerDialog();
                    break;
                case R.id.photoEditBottomView:
                    mCallback.onBottomMenuClick(view);
                    break;
            }
        }
    }

}
