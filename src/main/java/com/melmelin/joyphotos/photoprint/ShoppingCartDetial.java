/*
 * Shows the photos of the shared Drr list from AppGlobalVariable in a portrait-locked list under a
 * custom action bar. onCreate builds it in a fixed order: context and action bar first, then the
 * list view lookup, then the adapter over the shared list, then the item-touch listener. Tapping a
 * row stores its position and this class name globally, opens PhotoEdit and finishes. Back, by key
 * or by the home area, stores this class name and opens the declared parent activity before
 * finishing, while the next area calls expansion() on every SlideView in the global map.
 */
package com.melmelin.joyphotos.photoprint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.adapter.ShoppingCartDetialAdapter;
import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.view.ListViewCompat;
import com.melmelin.joyphotos.view.SlideView;

import java.util.List;
import java.util.Map;

public class ShoppingCartDetial extends AppCompatActivity implements ListViewCompat.OnItemTouchListener
{
    /**
     * Set to this activity in defaultSetting; comeBack casts it to Activity, so it must not be
     * read before defaultSetting has run.
     */
    private Context context;
    private ListViewCompat shoppingCartDetialListViewCompat;
    private ShoppingCartDetialAdapter shoppingCartDetialAdapter;

    private SlideView mLastSlideViewWithStatusOn;
    private List<PhotoData> listPhotoData;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(AppGlobalVariable.getInstance().languageToSelect(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.shopping_cart_detial_layout);

        defaultSetting();

        queryDataBase();

        // Must come before initData and setLinstener, which both use the list view found here.
        findViews();

        initData();

        setSystemServices();

        setLinstener();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setupLollipopOnly();

        setupMessaging();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        AppGlobalVariable.getInstance().setDrr(AppGlobalVariable.getInstance().getDrr());
        AppGlobalVariable.getInstance().setListShoppingCartData(AppGlobalVariable.getInstance().getListShoppingCartData());
    }

    /**
     * Handles only the first back-key event. A held key produces repeats with a count above zero,
     * and those go to the default handling, so comeBack runs once per press; returning true keeps
     * the default back behaviour from also running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            comeBack();

            return true;
        }
        else
            return super.onKeyDown(keyCode, event);
    }

    private void defaultSetting()
    {
        context = ShoppingCartDetial.this;

        ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.action_bar_back_ground_color));

        ActionBar bar = getSupportActionBar();

        bar.setBackgroundDrawable(cd);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        addCustomActionBar(getResources().getString(R.string.shopping_cart_detial_title), getString(R.string.shopping_cart_detial_come_back_text));
    }

    private void queryDataBase()
    {

    }

    private void findViews()
    {
        shoppingCartDetialListViewCompat = (ListViewCompat) findViewById(R.id.shoppingCartDetialListViewCompat);
    }

    private void initData()
    {
        shoppingCartDetialListViewCompat.setDataType(2);
        listPhotoData = AppGlobalVariable.getInstance().getDrr();

        // onDestroy calls recycleBitmap on this adapter, so this field must be set before the
        // activity can be destroyed.
        shoppingCartDetialAdapter = new ShoppingCartDetialAdapter(ShoppingCartDetial.this, listPhotoData);
        shoppingCartDetialListViewCompat.setAdapter(shoppingCartDetialAdapter);
    }

    private void setSystemServices()
    {

    }

    private void setLinstener()
    {
        shoppingCartDetialListViewCompat.setOnItemTouchListener(ShoppingCartDetial.this);
    }

    private void setupLollipopOnly()
    {

    }

    private void setupMessaging()
    {

    }

    private void addCustomActionBar(String titleText, String homeText)
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the layout params of the XML root are not applied;
        // setCustomView at the end attaches the view to the action bar.
        View resultView = inflater.inflate(R.layout.common_action_bar_layout, null);

        TextView titleTextView = (TextView) resultView.findViewById(R.id.commonActionBarTitleTextView);
        titleTextView.setText(titleText);
        // The selected state is what a TextView with marquee ellipsizing needs before it scrolls
        // long titles.
        titleTextView.setSelected(true);

        TextView homeTextView = (TextView) resultView.findViewById(R.id.commonActionBarHomeTextView);
        homeTextView.setText(homeText);

        LinearLayout homeLinearLayout = (LinearLayout) resultView.findViewById(R.id.commonActionBarHomeLinearLayout);
        homeLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                comeBack();
            }
        });

        TextView nextTextView = (TextView) resultView.findViewById(R.id.commonActionBarNextTextView);
        nextTextView.setText(getString(R.string.shopping_cart_next));

        LinearLayout nextLinearLayout = (LinearLayout) resultView.findViewById(R.id.commonActionBarNextLinearLayout);
        nextLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Calls expansion() on each SlideView in the shared map from AppGlobalVariable; an
                // empty map does nothing.
                for(Map.Entry<String, SlideView> entry : AppGlobalVariable.getInstance().getSlideViewList().entrySet())
                    entry.getValue().expansion();
            }
        });

        getSupportActionBar().setCustomView(resultView);
    }

    /**
     * Runs when ListViewCompat reports a touched row. The parent class name and the position are
     * written to AppGlobalVariable before startActivity, so they are already set when PhotoEdit is
     * created, and finish() then closes this screen.
     */
    @Override
    public void onItemTouch(int position)
    {
        AppGlobalVariable.getInstance().setPhotoEditParentClassName(this.getClass().getName());
        AppGlobalVariable.getInstance().setDrrPosition(position);

        Intent intent = new Intent();

        intent.setClass(ShoppingCartDetial.this, PhotoEdit.class);
        startActivity(intent);

        ShoppingCartDetial.this.finish();
    }

    /**
     * Shared by the back key and the action bar home area. It stores this class name as the
     * shopping cart parent, starts the parent activity that NavUtils resolves from this activity's
     * manifest declaration, then finishes.
     */
    private void comeBack()
    {
        AppGlobalVariable.getInstance().setShoppingCartParentClassName(this.getClass().getName());
        startActivity(NavUtils.getParentActivityIntent((Activity) context));
        ShoppingCartDetial.this.finish();
    }

    @Override
    protected void onDestroy()
    {
        // Bitmaps are released before super.onDestroy(), using the adapter created in initData.
        shoppingCartDetialAdapter.recycleBitmap();

        super.onDestroy();
    }
}
