/*
 * Shows one product read from the shared AppGlobalVariable singleton. The product's detail images
 * sit in a ViewPager that advances every five seconds, with a row of dots marking the current
 * image. Prices show a currency sign picked by the selected city id, and a bottom popup holds the
 * quantity. onCreate must run findViews before initData and setLinstener, because those two use
 * the views and the popup that findViews creates. The confirm button either rewrites the amount of
 * an existing cart entry or appends a new entry, depending on which parent class name was recorded
 * for this screen. Back key, toolbar home and confirm all leave through comeBack.
 */
package com.melmelin.joyphotos.peripheral;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melmelin.joyphotos.NavigationMain;
import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.adapter.PeripheralDetailImageAdapter;
import com.melmelin.joyphotos.db.datamodel.ProductPicPath;
import com.melmelin.joyphotos.db.datamodel.ShoppingCartData;
import com.melmelin.joyphotos.photoprint.ShoppingCart;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import java.text.NumberFormat;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;
import net.simonvt.numberpicker.NumberPicker;

public class PeripheralDetail extends AppCompatActivity {
    private Toolbar           toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private ViewPager         peripheralDetailViewPager;
    private PeripheralDetailImageAdapter
                              peripheralDetailImageAdapter;
    private LinearLayout      peripheralDetailViewpagerPointLinear;
    private TextView          peripheralDetailDescriptionTextView,
                              peripheralDetailPriceTextView,
                              peripheralDetailSpecialPriceSignTextView,
                              peripheralDetailSpecialPriceTextView,
                              peripheralDetailShipmentCostSignTextView,
                              peripheralDetailShipmentCostTextView,
                              peripheralDetailSpecTextView,
                              peripheralDetailBottomAmout,
                              peripheralDetailBottomAddShoppingCartTextView;
    private LinearLayout      peripheralDetailBottomMinus,
                              peripheralDetailBottomPlus,
                              peripheralDetailBottomAddShoppingCartLinearLayout;
    private PopupWindow       mPopupWindow;
    /**
     * Quantity shown in the popup as the "x" string plus the number; the minus button and the
     * number picker keep it at 1 or more, the plus button has no upper limit, and it stays 0 if
     * the recorded parent is neither ShoppingCart nor NavigationMain.
     */
    private int               amount;
    /**
     * Index of the dot currently drawn red; it starts at 0 to match initData, which paints the
     * first dot red, and changePointView uses it to turn the old dot black.
     */
    private int               positon=0;
    //用来放置计时器中运行的代码
    final Handler autoViewPagerHandler =new Handler();
    // 每5秒自动切换到下一页
    final Runnable runnable=new Runnable() {
        // Overwritten from getCurrentItem on every run, so a manual swipe sets where the next
        // automatic step starts from.
        int viewPagerpisition=0;
        @Override
        public void run() {
            viewPagerpisition=peripheralDetailViewPager.getCurrentItem();
            viewPagerpisition=viewPagerpisition+1;
            peripheralDetailViewPager.setCurrentItem(viewPagerpisition);
            // The runnable posts itself again, so one post keeps it running every five seconds
            // until removeCallbacks is called on the handler.
            autoViewPagerHandler.postDelayed(this,5000);
        }
    };
    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity's context is replaced by one built for the language chosen in
        // AppGlobalVariable, so string resources load in that language.
        super.attachBaseContext(AppGlobalVariable.getInstance().languageToSelect(newBase)); // 设置语言后创建的Context
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        setContentView(R.layout.peripheral_detail_layout);
        // defaultSetting, queryDataBase and setSystemServices have empty bodies, so the order that
        // matters is findViews, then initData, then setLinstener.
        defaultSetting();
        queryDataBase();
        findViews();
        initData();
        setSystemServices();
        setLinstener();
        //檢查API版本, 套用不同樣式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            applyLollipopStyle();
    }
    //返回鍵
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a press is handled; repeat events from a held key, and all other
        // keys, fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {//判断是否按下"返回键"
                comeBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        // Starts the first five-second countdown each time the screen comes to the front; onPause
        // removes it again.
        autoViewPagerHandler.postDelayed(runnable,5000);
        super.onResume();
    }
    @Override
    protected void onPause() {
        if (autoViewPagerHandler != null) {
            // Stops the automatic paging while the screen is not in the foreground.
            autoViewPagerHandler.removeCallbacks(runnable);
        }
        super.onPause();
        // Passes the singleton's own cart list back through its setter after pausing.
        AppGlobalVariable.getInstance().setListShoppingCartData(AppGlobalVariable.getInstance().getListShoppingCartData());
    }

    @Override
    protected void onDestroy() {
        // The adapter exists only when the product has a picture path, so it may be null here.
        if (peripheralDetailImageAdapter != null) {
            peripheralDetailImageAdapter.recycleBitmap();// clean image resource
        }
        // The amount popup is shown over this screen's window, so it goes with the screen.
        mPopupWindow.dismiss();
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Sent by the up arrow enabled in findViews, and handled the same way as the back key.
            case android.R.id.home:
                comeBack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /** 初始化Layout相关物件 */
    private void findViews() {
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar = (CollapsingToolbarLayout)this.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(AppGlobalVariable.getInstance().getPhotoSizeData().getName());
        peripheralDetailViewPager=(ViewPager)this.findViewById(R.id.peripheralDetailViewPager);
        // Without a picture path the ViewPager gets no adapter, and initData adds no dots.
        if(AppGlobalVariable.getInstance().getPhotoSizeData().getProduct_pic_path()!=null) {
            peripheralDetailImageAdapter = new PeripheralDetailImageAdapter(((ProductPicPath)AppGlobalVariable.getInstance().getPhotoSizeData().getProduct_pic_path()).getDetail(), PeripheralDetail.this);
            peripheralDetailViewPager.setAdapter(peripheralDetailImageAdapter);
        }
        // set paralax height
        View view = findViewById(R.id.redView);
        // Gives the parallax view a fixed height of 80 dp in pixels; for example, a density of 2.0
        // gives 160 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(80*getResources().getDisplayMetrics().density));
        view.setLayoutParams(params);
        peripheralDetailViewpagerPointLinear=(LinearLayout)findViewById(R.id.peripheralDetailViewpagerPointLinear);
        peripheralDetailDescriptionTextView=(TextView)findViewById(R.id.peripheralDetailDescriptionTextView);
        peripheralDetailPriceTextView=(TextView)findViewById(R.id.peripheralDetailPriceTextView);
        // The normal price is struck through because the special price is shown next to it.
        peripheralDetailPriceTextView.setPaintFlags(peripheralDetailPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        peripheralDetailSpecialPriceSignTextView=(TextView)findViewById(R.id.peripheralDetailSpecialPriceSignTextView);
        peripheralDetailSpecialPriceTextView=(TextView)findViewById(R.id.peripheralDetailSpecialPriceTextView);
        peripheralDetailShipmentCostSignTextView=(TextView)findViewById(R.id.peripheralDetailShipmentCostSignTextView);
        peripheralDetailShipmentCostTextView=(TextView)findViewById(R.id.peripheralDetailShipmentCostTextView);
        peripheralDetailSpecTextView=(TextView)findViewById(R.id.peripheralDetailSpecTextView);
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        // The popup layout is inflated with no parent, so its views are looked up in contentView
        // and not through the activity's findViewById.
        View contentView = mLayoutInflater.inflate(R.layout.peripheral_detail_popup_windows, null);
        peripheralDetailBottomMinus=(LinearLayout)contentView.findViewById(R.id.peripheralDetailBottomMinus);
        peripheralDetailBottomAmout=(TextView)contentView.findViewById(R.id.peripheralDetailBottomAmout);
        peripheralDetailBottomPlus=(LinearLayout)contentView.findViewById(R.id.peripheralDetailBottomPlus);
        peripheralDetailBottomAddShoppingCartLinearLayout=(LinearLayout)contentView.findViewById(R.id.peripheralDetailBottomAddShoppingCartLinearLayout);
        peripheralDetailBottomAddShoppingCartTextView=(TextView)contentView.findViewById(R.id.peripheralDetailBottomAddShoppingCartTextView);

        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // showAtLocation needs the root view attached to a window, which has not happened yet
        // during onCreate, so the popup is shown in a runnable posted to that view.
        findViewById(R.id.main_content).post(new Runnable() {
            public void run() {
                View rootView = findViewById(R.id.main_content);
                mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    /** 初始化显示的资料 */
    private void initData() {
        if(AppGlobalVariable.getInstance().getPhotoSizeData().getProduct_pic_path()!=null) {
            // Adds one dot for each detail image; only the first starts red, matching positon 0.
            for(int i=0;i<((ProductPicPath)AppGlobalVariable.getInstance().getPhotoSizeData().getProduct_pic_path()).getDetail().size();i++){
                ImageView switch_point_images=new ImageView(PeripheralDetail.this);
                if(i==0){
                    switch_point_images.setBackgroundResource(R.drawable.red_point);
                }else {
                    switch_point_images.setBackgroundResource(R.drawable.black_point);
                }
                peripheralDetailViewpagerPointLinear.addView(switch_point_images);
            }
        }
        peripheralDetailDescriptionTextView.setText(AppGlobalVariable.getInstance().getPhotoSizeData().getDescription());
        // City id 3 uses the SG sign with at least two fraction digits in the current locale, for
        // example 12.5 becomes "12.50". Id 4 uses the CN sign and any other id the TW sign, and
        // both print the values as they are.
        switch (AppGlobalVariable.getInstance().getSelectCityDataId()) {
            case 3://SG
                NumberFormat priceFormat = NumberFormat.getInstance();
                priceFormat.setMinimumFractionDigits(2);
                peripheralDetailPriceTextView.setText(getString(R.string.dollar_sign_sg) + priceFormat.format(AppGlobalVariable.getInstance().getPhotoSizeData().getPrice()));
                peripheralDetailSpecialPriceSignTextView.setText(getString(R.string.dollar_sign_sg));
                peripheralDetailShipmentCostSignTextView.setText(getString(R.string.dollar_sign_sg));
                peripheralDetailSpecialPriceTextView.setText(String.valueOf(priceFormat.format(AppGlobalVariable.getInstance().getPhotoSizeData().getSpecial_price())));
                peripheralDetailShipmentCostTextView.setText(String.valueOf(priceFormat.format(AppGlobalVariable.getInstance().getPhotoSizeData().getShipment_cost())));
            break;
            case 4://CN
                peripheralDetailPriceTextView.setText(getString(R.string.dollar_sign_cn)+AppGlobalVariable.getInstance().getPhotoSizeData().getPrice());
                peripheralDetailSpecialPriceSignTextView.setText(getString(R.string.dollar_sign_cn));
                peripheralDetailShipmentCostSignTextView.setText(getString(R.string.dollar_sign_cn));
                peripheralDetailSpecialPriceTextView.setText(String.valueOf(AppGlobalVariable.getInstance().getPhotoSizeData().getSpecial_price()));
                peripheralDetailShipmentCostTextView.setText(String.valueOf(AppGlobalVariable.getInstance().getPhotoSizeData().getShipment_cost()));
                break;
            default:
                peripheralDetailPriceTextView.setText(getString(R.string.dollar_sign_tw)+AppGlobalVariable.getInstance().getPhotoSizeData().getPrice());
                peripheralDetailSpecialPriceSignTextView.setText(getString(R.string.dollar_sign_tw));
                peripheralDetailShipmentCostSignTextView.setText(getString(R.string.dollar_sign_tw));
                peripheralDetailSpecialPriceTextView.setText(String.valueOf(AppGlobalVariable.getInstance().getPhotoSizeData().getSpecial_price()));
                peripheralDetailShipmentCostTextView.setText(String.valueOf(AppGlobalVariable.getInstance().getPhotoSizeData().getShipment_cost()));
            break;
        }
        peripheralDetailSpecTextView.setText(AppGlobalVariable.getInstance().getPhotoSizeData().getSpec());
        //initInt amount
        if(AppGlobalVariable.getInstance().getPeripheralDetailParentClassName().equals(ShoppingCart.class.getName())){
            amount = AppGlobalVariable.getInstance().getListShoppingCartData().get(AppGlobalVariable.getInstance().getListShoppingCartDataPosition()).getAmount();
            peripheralDetailBottomAddShoppingCartTextView.setText(getString(R.string.change_amount));
        }else if(AppGlobalVariable.getInstance().getPeripheralDetailParentClassName().equals(NavigationMain.class.getName())){
            amount = 1;
            peripheralDetailBottomAddShoppingCartTextView.setText(getString(R.string.add_shopping_cart));
        }
        // The same label format is written again by the minus, plus and picker handlers.
        peripheralDetailBottomAmout.setText(getResources().getString(R.string.x)+String.valueOf(amount));
    }

    /** 设置监听事件、重写监听方法 */
    private void setLinstener() {
        peripheralDetailViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }
            @Override
            public void onPageSelected(int i) {
                if(AppGlobalVariable.getInstance().getPhotoSizeData().getProduct_pic_path()!=null) {
                    // The modulo maps the page index onto the dot count; with 3 images, page 4
                    // selects dot 1.
                    changePointView(i%((ProductPicPath)AppGlobalVariable.getInstance().getPhotoSizeData().getProduct_pic_path()).getDetail().size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // A finger down stops the timer and lifting it restarts a full five-second wait. Returning
        // false lets the ViewPager still handle the swipe itself.
        peripheralDetailViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action= event.getAction();
                switch (action){
                    case MotionEvent.ACTION_DOWN:
                        autoViewPagerHandler.removeCallbacks(runnable);
                        break;
                    case MotionEvent.ACTION_UP:
                        autoViewPagerHandler.postDelayed(runnable,5000);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Each view gets its own ClickListener instance, but they all behave the same because
        // onClick dispatches on the view id.
        peripheralDetailBottomMinus.setOnClickListener(new ClickListener());
        peripheralDetailBottomAmout.setOnClickListener(new ClickListener());
        peripheralDetailBottomPlus.setOnClickListener(new ClickListener());
        peripheralDetailBottomAddShoppingCartLinearLayout.setOnClickListener(new ClickListener());
    }
    /** 初始化数据*/
    private void defaultSetting() {

    }
    /** 初始化数据库*/
    private void queryDataBase() {
    }
    /** 初始化系统服务*/
    private void setSystemServices() {

    }
    /**切換viewpager下面的點*/
    public void changePointView(int positon){
        // getChildAt gives null for an index outside the children. If either dot is missing,
        // nothing is changed, positon included.
        View old_view=peripheralDetailViewpagerPointLinear.getChildAt(this.positon);
        View new_view=peripheralDetailViewpagerPointLinear.getChildAt(positon);
        if(old_view!=null&&new_view!=null){
            ImageView old_im=(ImageView)old_view;
            ImageView new_im=(ImageView)new_view;
            old_im.setBackgroundResource(R.drawable.black_point);
            new_im.setBackgroundResource(R.drawable.red_point);

            this.positon=positon;
        }
    }
    private void applyLollipopStyle() {

    }
    /**
     * Handles the four popup controls; all of them read and write the activity's amount field.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.peripheralDetailBottomAddShoppingCartLinearLayout:
                    // From the cart screen the existing entry is changed in place. From the main
                    // screen a new entry is appended, so adding the same product twice gives two
                    // entries.
                    if(AppGlobalVariable.getInstance().getPeripheralDetailParentClassName().equals(ShoppingCart.class.getName())) {
                        AppGlobalVariable.getInstance().getListShoppingCartData().get(AppGlobalVariable.getInstance().getListShoppingCartDataPosition()).setAmount(amount);
                        Toast.makeText(PeripheralDetail.this, AppGlobalVariable.getInstance().getPhotoSizeData().getName() + getString(R.string.changed_amount), Toast.LENGTH_LONG).show();
                    }else if(AppGlobalVariable.getInstance().getPeripheralDetailParentClassName().equals(NavigationMain.class.getName())) {
                        ShoppingCartData shoppingCartData = new ShoppingCartData();
                        shoppingCartData.setPhotoSizeData(AppGlobalVariable.getInstance().getPhotoSizeData());
                        shoppingCartData.setAmount(amount);
                        AppGlobalVariable.getInstance().getListShoppingCartData().add(shoppingCartData);
                        Toast.makeText(PeripheralDetail.this, AppGlobalVariable.getInstance().getPhotoSizeData().getName() + getString(R.string.added_shopping_cart), Toast.LENGTH_LONG).show();
                    }
                    // Runs after either branch, so the screen closes once the cart has been
                    // updated.
                    comeBack();
                    break;
                case R.id.peripheralDetailBottomAmout:
                    showNumberPickerDialog();
                    break;
                case R.id.peripheralDetailBottomMinus:
                    amount--;
                    // The floor of 1 means pressing minus at 1 leaves the amount at 1.
                    if(amount<1)amount=1;
                    peripheralDetailBottomAmout.setText(getResources().getString(R.string.x)+String.valueOf(amount));
                    break;
                case R.id.peripheralDetailBottomPlus:
                    // No upper bound here; the picker allows up to Integer.MAX_VALUE.
                    amount++;
                    peripheralDetailBottomAmout.setText(getResources().getString(R.string.x)+String.valueOf(amount));
                    break;
                default:
                    break;
            }
        }
    }

    private void showNumberPickerDialog(){
        final Dialog dialog = new Dialog(PeripheralDetail.this);
        dialog.setTitle(R.string.please_select_amount);
        dialog.setContentView(R.layout.number_picker_dialog_layout);
        Button cancelButton = (Button)dialog.findViewById(R.id.cancelButton);
        Button setButton = (Button)dialog.findViewById(R.id.setButton);
        final NumberPicker numberPicker = (NumberPicker)dialog.findViewById(R.id.numberPicker);
        //set default
        numberPicker.setMaxValue(Integer.MAX_VALUE);
        // The range is set before setValue, so the current amount is placed into a picker that
        // already allows 1 and up; wrapping is off, so the wheel stops at the ends.
        numberPicker.setMinValue(1);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setValue(amount);

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the set button commits the picked value; cancel closes the dialog and
                // leaves amount unchanged.
                amount = numberPicker.getValue();
                peripheralDetailBottomAmout.setText(getResources().getString(R.string.x)+String.valueOf(amount));
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void comeBack(){
        // Records this class as the cart screen's parent before leaving, so the cart can tell it
        // was reached from here.
        AppGlobalVariable.getInstance().setShoppingCartParentClassName(PeripheralDetail.this.getClass().getName());
        Intent intent = new Intent();
        // The target is the class name that the opening screen recorded, and finish removes this
        // screen, so the user returns to the screen they came from.
        intent.setClassName(this, AppGlobalVariable.getInstance().getPeripheralDetailParentClassName());
        startActivity(intent);
        finish();
    }
}
