/*
 * Portrait activity showing a white description panel under a custom action bar. Its Home area and
 * the Back key both return to the parent activity given by NavUtils. Its Next area compares the
 * amount of the shared AppGlobalVariable selection with the photo size's minimum order quantity,
 * and either appends a new ShoppingCartData to the shared cart list and opens ShoppingCart, or
 * shows a dialog naming the minimum. onCreate runs its setup steps in a fixed order, so the layout
 * exists before findViews looks up its views and initData uses them. The nested dialog listeners
 * send the user on to UserRegistration or OrderInformation.
 */
package com.melmelin.joyphotos.photoprint;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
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

public class PhotoCropDescription extends BaseActionBarActivity
{
  /**
   * Set to this activity in defaultSetting and used as the context of the minimum-amount dialog
   * built inside the anonymous listener.
   */
  private Context context;
  private ImageView photoCropDescriptionImageView;
  private LinearLayout photoCropDescriptionLinearLayout;

  /**
   * Inflates the shared action bar layout, fills in the title and back text, wires the Home and
   * Next areas and installs the result as the bar's custom view.
   */
  private void addCustomActionBar(String title, String comeBackText)
  {
    View view = LayoutInflater.from(this).inflate(R.layout.common_action_bar_layout, null);
    TextView titleTextView = (TextView)view.findViewById(R.id.commonActionBarTitleTextView);
    titleTextView.setText(title);
    titleTextView.setSelected(true);
    ((TextView)view.findViewById(R.id.commonActionBarHomeTextView)).setText(comeBackText);
    ((LinearLayout)view.findViewById(R.id.commonActionBarHomeLinearLayout)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        PhotoCropDescription.this.comeBack();
      }
    });
    ((LinearLayout)view.findViewById(R.id.commonActionBarNextLinearLayout)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Only move on to the cart once the minimum order quantity is reached
        if (MultiFunction.getAmout(AppGlobalVariable.getInstance().getDrr()) >= AppGlobalVariable.getInstance().getPhotoSizeData().getMoq())
        {
          // Example: if getAmout returns 15 for the shared selection and getMoq is 20, this block
          // is skipped and the dialog below names 20.
          ShoppingCartData shoppingCartData = new ShoppingCartData();
          shoppingCartData.setPhotoSizeData(AppGlobalVariable.getInstance().getPhotoSizeData());
          shoppingCartData.setDrr(AppGlobalVariable.getInstance().getDrr());
          // The entry is added to the shared list and the same list is then set back on
          // AppGlobalVariable.
          AppGlobalVariable.getInstance().getListShoppingCartData().add(shoppingCartData);
          AppGlobalVariable.getInstance().setListShoppingCartData(AppGlobalVariable.getInstance().getListShoppingCartData());
          // Stores this activity's class name in the shared state before the cart screen opens.
          AppGlobalVariable.getInstance().setShoppingCartParentClassName(PhotoCropDescription.this.getClass().getName());
          Intent intent = new Intent();
          intent.setClass(PhotoCropDescription.this, ShoppingCart.class);
          PhotoCropDescription.this.startActivity(intent);
          // Finishing removes this screen from the back stack, so Back from the cart does not
          // return here.
          PhotoCropDescription.this.finish();
          // The return keeps the minimum-amount dialog below from also showing after a successful
          // add.
          return;
        }
        // The message is the two string resources around the quantity, for example front text,
        // then 20, then back text; the button's listener is empty, so tapping it only closes the
        // dialog.
        new AlertDialog.Builder(PhotoCropDescription.this.context).setMessage(PhotoCropDescription.this.getString(R.string.dialog_minimum_amount_front) + AppGlobalVariable.getInstance().getPhotoSizeData().getMoq() + PhotoCropDescription.this.getString(R.string.dialog_minimum_amount_back)).setPositiveButton(R.string.dialog_minimum_amount_fire, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
          }
        }).show();
      }
    });
    getSupportActionBar().setCustomView(view);
  }

  /**
   * Shared by the Home area and the Back key: starts the declared parent activity, then finishes
   * this one so it is not left below.
   */
  private void comeBack()
  {
    startActivity(NavUtils.getParentActivityIntent(this));
    finish();
  }

  /**
   * Must run first in onCreate: setContentView creates the views that findViews looks up
   * afterwards.
   */
  private void defaultSetting()
  {
    this.context = this;
    setContentView(R.layout.photo_crop_description_layout);
    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_back_ground_color)));
    // The custom bar set below shows only with the custom view display option.
    getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    addCustomActionBar(getString(R.string.photo_crop_description_title), getString(R.string.photo_crop_description_come_back_text));
  }

  /**
   * Valid only after setContentView in defaultSetting; findViewById returns null for views of a
   * layout that is not yet set.
   */
  private void findViews()
  {
    this.photoCropDescriptionImageView = (ImageView)findViewById(R.id.photoCropDescriptionImageView);
    this.photoCropDescriptionLinearLayout = (LinearLayout)findViewById(R.id.photoCropDescriptionLinearLayout);
  }

  private void initData()
  {
    // Relies on findViews having set the layout field first; otherwise this call would throw.
    this.photoCropDescriptionLinearLayout.setBackgroundColor(Color.WHITE);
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

  /**
   * The base context is replaced by the one languageToSelect returns before onCreate runs, so
   * every resource and string lookup in this activity goes through it.
   */
  protected void attachBaseContext(Context newBase)
  {
    super.attachBaseContext(AppGlobalVariable.getInstance().languageToSelect(newBase));
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // A held key repeats with a count above 0, so only the first press of Back navigates.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
    {
      comeBack();
      // Returning true consumes Back, so the default handling, which would finish the activity
      // without starting the parent, does not run.
      return true;
    }
    // All other keys, and repeated Back events, get the superclass handling.
    return super.onKeyDown(keyCode, event);
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Portrait is requested before the layout is set, so the screen is built in that orientation.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // defaultSetting must precede findViews and initData, because those steps read views from the
    // layout it sets.
    defaultSetting();
    queryDataBase();
    findViews();
    initData();
    setSystemServices();
    setLinstener();
    // Before Lollipop that setup is skipped.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      setupLollipopFeatures();
  }

  /**
   * The Next listener that ProceedClickListener and DismissClickListener belong to; they read its
   * photoCropDescription. The screen itself inlines its Next listener, so this one does nothing on
   * its own.
   */
  static class NextClickListener
    implements View.OnClickListener
  {
    final PhotoCropDescription photoCropDescription;

    NextClickListener(PhotoCropDescription photoCropDescription)
    {
      this.photoCropDescription = photoCropDescription;
    }

    public void onClick(View v)
    {
    }
  }

  /**
   * Chooses the next screen from the stored user name and password, then finishes the host
   * activity held by the outer Next listener, so Back does not return to it.
   */
  static class ProceedClickListener
    implements DialogInterface.OnClickListener
  {
    final NextClickListener listener;

    ProceedClickListener(NextClickListener listener)
    {
      this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int which)
    {
      // Guests and users without a stored password have to register first
      if ((AppGlobalVariable.getInstance().getUserName().equals("guest")) || (AppGlobalVariable.getInstance().getUserPassword().length() <= 0))
      {
        // For example, user name "guest" with any password, or any user with an empty password,
        // lands here.
        Intent intent = new Intent();
        intent.setClass(this.listener.photoCropDescription, UserRegistration.class);
        this.listener.photoCropDescription.startActivity(intent);
        this.listener.photoCropDescription.finish();
        return;
      }
      // Reached only by a user name other than "guest" with a password of at least one character.
      Intent intent = new Intent();
      intent.setClass(this.listener.photoCropDescription, OrderInformation.class);
      this.listener.photoCropDescription.startActivity(intent);
      this.listener.photoCropDescription.finish();
    }
  }

  /**
   * Listener for the other button of the same dialog as ProceedClickListener; choosing it takes no
   * action, so the user stays on this screen.
   */
  static class DismissClickListener
    implements DialogInterface.OnClickListener
  {
    final NextClickListener listener;

    DismissClickListener(NextClickListener listener)
    {
      this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    }
  }
}
