package com.melmelin.joyphotos.photoprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.ShoppingCartData;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.BaseActionBarActivity;
import com.melmelin.joyphotos.util.MultiFunction;

/**
 * Screen that explains photo cropping and, from its action bar, either goes back or adds the
 * current selection to the shopping cart.
 */
public class PhotoCropDescription extends BaseActionBarActivity
{
  private Context context;
  private ImageView photoCropDescriptionImageView;
  private LinearLayout photoCropDescriptionLinearLayout;

  /**
   * Builds the custom action bar: the first string is the title and the second is the back label.
   */
  private void addCustomActionBar(String paramString1, String paramString2)
  {
    View localView = LayoutInflater.from(this).inflate(R.layout.common_action_bar_layout, null);
    TextView localTextView1 = (TextView)localView.findViewById(R.id.commonActionBarTitleTextView);
    localTextView1.setText(paramString1);
    // Selecting the title lets a long title marquee instead of being cut off.
    localTextView1.setSelected(true);
    ((TextView)localView.findViewById(R.id.commonActionBarHomeTextView)).setText(paramString2);
    ((LinearLayout)localView.findViewById(R.id.commonActionBarHomeLinearLayout)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        PhotoCropDescription.this.comeBack();
      }
    });
    ((LinearLayout)localView.findViewById(R.id.commonActionBarNextLinearLayout)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        // Only move on to the cart once the minimum order quantity is reached
        if (MultiFunction.getAmout(AppGlobalVariable.getInstance().getDrr()) >= AppGlobalVariable.getInstance().getPhotoSizeData().getMoq())
        {
          // The cart entry shares the global photo size and selection objects rather than copies
          // of them.
          ShoppingCartData localShoppingCartData = new ShoppingCartData();
          localShoppingCartData.setPhotoSizeData(AppGlobalVariable.getInstance().getPhotoSizeData());
          localShoppingCartData.setDrr(AppGlobalVariable.getInstance().getDrr());
          AppGlobalVariable.getInstance().getListShoppingCartData().add(localShoppingCartData);
          // Stores the list again after adding so the global state holds the grown list.
          AppGlobalVariable.getInstance().setListShoppingCartData(AppGlobalVariable.getInstance().getListShoppingCartData());
          // Records this class as the cart's parent screen so the cart knows where it was opened
          // from.
          AppGlobalVariable.getInstance().setShoppingCartParentClassName(PhotoCropDescription.this.getClass().getName());
          Intent localIntent = new Intent();
          localIntent.setClass(PhotoCropDescription.this, ShoppingCart.class);
          PhotoCropDescription.this.startActivity(localIntent);
          PhotoCropDescription.this.finish();
          return;
        }
        // Below the minimum the cart is left unchanged and the message states the minimum
        // quantity, for example 20 when the minimum is 20.
        new AlertDialog.Builder((Activity)PhotoCropDescription.this.context).setMessage(PhotoCropDescription.this.getString(R.string.dialog_minimum_amount_front) + AppGlobalVariable.getInstance().getPhotoSizeData().getMoq() + PhotoCropDescription.this.getString(R.string.dialog_minimum_amount_back)).setPositiveButton(R.string.dialog_minimum_amount_fire, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int)
          {
          }
        }).show();
      }
    });
    getSupportActionBar().setCustomView(localView);
  }

  /**
   * Returns to the parent activity declared for this screen and finishes this one, so back never
   * stacks copies of the screens.
   */
  private void comeBack()
  {
    Intent localIntent = NavUtils.getParentActivityIntent(this);
    startActivity(localIntent);
    finish();
  }

  private void defaultSetting()
  {
    this.context = this;
    setContentView(R.layout.photo_crop_description_layout);
    ColorDrawable localColorDrawable = new ColorDrawable(getResources().getColor(R.color.action_bar_back_ground_color));
    getSupportActionBar().setBackgroundDrawable(localColorDrawable);
    // Value 16 is the ActionBar display option for a custom view, which the custom bar set below
    // needs in order to show.
    getSupportActionBar().setDisplayOptions(16);
    addCustomActionBar(getString(R.string.photo_crop_description_title), getString(R.string.photo_crop_description_come_back_text));
  }

  private void findViews()
  {
    this.photoCropDescriptionImageView = ((ImageView)findViewById(R.id.photoCropDescriptionImageView));
    this.photoCropDescriptionLinearLayout = ((LinearLayout)findViewById(R.id.photoCropDescriptionLinearLayout));
  }

  private void initData()
  {
    // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
    this.photoCropDescriptionLinearLayout.setBackgroundColor(-1);
  }

  private void queryDataBase()
  {
  }

  private void setLinstener()
  {
  }

  private void setSystemServices()
  {
  }

  private void setupLollipopFeatures()
  {
  }

  protected void attachBaseContext(Context paramContext)
  {
    // Wraps the context in the language chosen in the app, so resources on this screen load in
    // that language.
    super.attachBaseContext(AppGlobalVariable.getInstance().languageToSelect(paramContext));
  }

  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    // Key code 4 is the Back key; a held key repeats with a count above 0, so only the first press
    // navigates.
    if ((paramInt == 4) && (paramKeyEvent.getRepeatCount() == 0))
    {
      comeBack();
      return true;
    }
    return super.onKeyDown(paramInt, paramKeyEvent);
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // 1 locks this screen to portrait.
    setRequestedOrientation(1);
    defaultSetting();
    queryDataBase();
    // Views are looked up after setContentView in defaultSetting; initData needs them to be set
    // first.
    findViews();
    initData();
    setSystemServices();
    setLinstener();
    // API 21 is Lollipop; on older versions that setup is skipped.
    if (Build.VERSION.SDK_INT >= 21)
      setupLollipopFeatures();
  }
}
