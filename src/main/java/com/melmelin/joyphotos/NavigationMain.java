/*
 * Main screen with a left drawer: selectItem picks by row id between the product pager with
 * action-bar tabs, fragments in the content frame, a share chooser and logout. On resume, while
 * row 0 is selected, AsyncTasks request the catalogue as JSON, parse it with Gson and store it in
 * the AppGlobalVariable singleton. Each task raises its own busy flag before showing the shared
 * progress dialog and clears it in finally, and dissmissProgressDlg hides the dialog only when all
 * flags are clear. rePost restarts a failed task by its URL. The anniversary screen adds dates by
 * hand, from contacts or from Facebook.
 */
package com.melmelin.joyphotos;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.Tencent;
import com.melmelin.joyphotos.adapter.NavigationLeftDrawerAdapter;
import com.melmelin.joyphotos.adapter.ProductPagerAdapter;
import com.melmelin.joyphotos.db.datamodel.AnniversayData;
import com.melmelin.joyphotos.db.datamodel.FrameData;
import com.melmelin.joyphotos.db.datamodel.GetNewestVersionData;
import com.melmelin.joyphotos.db.datamodel.HttpPostData;
import com.melmelin.joyphotos.db.datamodel.NavigationDrawerData;
import com.melmelin.joyphotos.db.datamodel.PhotoSizeData;
import com.melmelin.joyphotos.db.datamodel.ProductPicPath;
import com.melmelin.joyphotos.db.datamodel.ProductType;
import com.melmelin.joyphotos.db.datamodel.ResponseMultiDetail;
import com.melmelin.joyphotos.db.datamodel.TypeData;
import com.melmelin.joyphotos.fragement.AnniversaryFragement;
import com.melmelin.joyphotos.fragement.LoginFragement;
import com.melmelin.joyphotos.fragement.OrderTrackingFragement;
import com.melmelin.joyphotos.fragement.PrintSizeFragement;
import com.melmelin.joyphotos.fragement.SelectCityLanguageFragement;
import com.melmelin.joyphotos.fragement.WebViewFragement;
import com.melmelin.joyphotos.library.photopicker.AlbumHelper;
import com.melmelin.joyphotos.photoprint.SelectPhotoFolder;
import com.melmelin.joyphotos.photoprint.ShoppingCart;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.BaseActionBarActivity;
import com.melmelin.joyphotos.util.HttpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LoginFragement and SelectCityLanguageFragement report back through the two listener interfaces;
 * base_Handler, Handler_Error and the rePost hook overridden near the end come from
 * BaseActionBarActivity.
 */
public class NavigationMain extends BaseActionBarActivity implements LoginFragement.OnLoginSuccessListener,
		SelectCityLanguageFragement.OnSelectCityLanguageSuccessListener {
	/**
	 * Created once, by the first selectItem call that lands on a row with id 1, and reused
	 * afterwards; the products and types tasks refresh it only once it exists.
	 */
	private ProductPagerAdapter productPagerAdapter;
	private DrawerLayout mNavigationDrawerLayout;
	private ListView mNavigationLeftDrawer;
	private NavigationLeftDrawerAdapter mNavigationLeftDrawerAdapter;
	private ViewPager mNavigationViewPager;
	private FrameLayout mNavigationContentFrame;
	private ActionBarDrawerToggle mDrawerToggle;
	
	/**
	 * Position most recently passed to selectItem, including rows that only open a chooser;
	 * onResume reloads the catalogue only while it is 0, which is also its value before any row is
	 * chosen.
	 */
	private int selectPosition;
	/**
	 * Position whose screen is restored after a login or a logout; set by the product, contact,
	 * web page, city/language and anniversary rows and by unmatched ids, but never by the id 2, 3
	 * or 4 branches.
	 */
	private int lastItem;
	
	/**
	 * One indeterminate dialog shared by every network task and both anniversary syncs; apart from
	 * the Facebook login callbacks, it is dismissed only through dissmissProgressDlg.
	 */
	private ProgressDialog mProgressDlg;

	// Tencent instance variable 
    private Tencent mTencent;
    /**
     * Created only when syncFacebook has to log in, right after the login is started, and
     * registered for its result.
     */
    private CallbackManager mCallbackManager;
    /**
     * Request code matched in onRequestPermissionsResult for the contacts permission asked from
     * the anniversary menu.
     */
    private final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    private PrintSizeFragement printSizeFragement;
    /**
     * Anniversary fragment stored before the contacts permission is checked, so the permission
     * callback knows where to sync; it stays set afterwards.
     */
    private Fragment mChildFragment;
    /**
     * Activity title read once in defaultSetting; shown in the custom title view while the drawer
     * is open.
     */
    private CharSequence mDrawerTitle;
	/**
	 * Title of the screen now shown; setTitle writes only here, and the drawer-close handler and
	 * the login and language callbacks copy it into the custom title view.
	 */
	private CharSequence mTitle;
    
    /**
     * Installed versionCode, or 0 if it could not be read; compared with the server's newest
     * version.
     */
    private int userVersionCode;

    /**
     * Busy flags, one per task, each set in onPreExecute and cleared in finally;
     * dissmissProgressDlg keeps the dialog up while any of them is true.
     */
    private boolean isGetAllProductTypes=false;
    private boolean isGetAllProductsLoading=false;
    private boolean isGetAllOnlineNONPrintingProductsLoading=false;
    
	@Override
	protected void attachBaseContext(Context newBase) {
		// Every resource lookup of this activity goes through the context returned by the
		// singleton's languageToSelect, so strings and layouts are resolved through it.
		super.attachBaseContext(AppGlobalVariable.getInstance().languageToSelect(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The order of the calls below matters: defaultSetting sets the content view that
		// findViews searches, and findViews creates the drawer toggle that setLinstener attaches.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		defaultSetting();
		queryDataBase();
		findViews();
		initData();
		setSystemServices();
		setLinstener();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            sendHomeOpenedEvent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hands the cart list back to its own setter on each pause, with the same object the
		// getter returned.
		AppGlobalVariable.getInstance().setListShoppingCartData(AppGlobalVariable.getInstance().getListShoppingCartData());
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Syncs the drawer indicator with the drawer's open or closed state once the activity's
		// state has been restored.
		mDrawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The drawer toggle has to be told about configuration changes to keep its indicator
		// right.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// Does not call super, so the window title is left alone; the title appears only in the
		// custom action bar view, which other methods fill from mTitle.
		mTitle = title;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press is handled, so a held key's repeats fall through to
		// super instead of opening more exit dialogs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			comeBack();
			
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
        // Passes every result on to the fragment that currently fills the content frame, after the
        // activity's own handling.
        getSupportFragmentManager().findFragmentById(R.id.navigation_content_frame).onActivityResult(
                requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("yoghurt", "onResume start");
		Log.d("yoghurt", "selectPosition=" + selectPosition);
        // Runs on every resume, including the first one after onCreate, while the last selected
        // row is position 0; it refreshes the catalogue held in the singleton.
        if(selectPosition == 0){
        	// One empty parameter list is shared by all six requests; none of them change it.
        	List<NameValuePair> params = new ArrayList<NameValuePair>();
        	Log.d("yoghurt", "連線");
        	// All six tasks raise their flags and show the dialog at once; from Android 3.0,
        	// execute runs their background work one at a time, in this order, and the dialog
        	// closes after the last flag clears.
        	new GetAllProductTypes(NavigationMain.this, params).execute(AppConstants.getURL_GET_PRODUCT_TYPE());
        	new GetAllOnlineNONPrintingProductsLoading(NavigationMain.this, params).execute(AppConstants.getURL_GET_ALL_ONLINE_NON_PRINTING_PRODUCTS());
        	new GetAllFramesLoading(NavigationMain.this, params).execute(AppConstants.getURL_GET_ALL_FRAMES());
        	new GetTypesLoading(NavigationMain.this, params).execute(AppConstants.getURL_GET_TYPES());
        	// Products are requested only here on resume; the selectItem(0, false) that
        	// GetAllProductTypes makes later does not request them again.
        	new GetAllProductsLoading(NavigationMain.this, params).execute(AppConstants.getURL_GET_ALL_PRODUCTS());
        	// Checked on each resume, so the update prompt can appear again whenever the user
        	// comes back here while a newer version exists.
        	new GetNewestVersionLoading(NavigationMain.this, params).execute(AppConstants.getURL_GET_NEWEST_VERSION());
        }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		if(requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
			// Only the first grant result is read, because exactly one permission is requested
			// under this code; an empty result, as when the request is cancelled, counts as refused.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Null only if the grant arrives without a fragment having been stored from the
				// anniversary menu; then nothing is synced.
				if(mChildFragment != null) {
					syncContacts(mChildFragment);
				}
			} else {
				// On refusal the user only sees a toast and the contacts are not read.
				Toast.makeText(this, getString(R.string.contacts_sync_disable), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void defaultSetting() {
		// The Facebook SDK is initialised before the layout is set.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.navigation_main_layout);
		// Since the overridden setTitle never calls super, the activity title read here is not
		// changed later by row selection.
		mDrawerTitle = getTitle();
	}

	/**
	 * Reads the installed package's versionCode into userVersionCode.
	 */
	private void queryDataBase() {
		try {
			// Holds the numeric versionCode; it is compared with the server's newest version number.
			PackageInfo pInfo= getPackageManager().getPackageInfo(getPackageName(), 0);
			userVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// With 0, any newest version the server reports above 0 prompts an update.
			userVersionCode = 0;
		}
	}
	
	/**
	 * Looks up the drawer, pager and content frame, fills the drawer from the constant list,
	 * installs the custom action bar, and builds the progress dialog and the drawer toggle.
	 */
	private void findViews() {
		ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.action_bar_back_ground_color));
		getSupportActionBar().setBackgroundDrawable(colorDrawable);

		mNavigationDrawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer_layout);
		mNavigationLeftDrawer = (ListView) findViewById(R.id.navigation_left_drawer);
		// An alpha of 216 out of 255 leaves the drawer background about 85 percent opaque.
		mNavigationLeftDrawer.getBackground().setAlpha(216);
		mNavigationViewPager = (ViewPager) findViewById(R.id.navigation_view_pager);
		mNavigationContentFrame = (FrameLayout) findViewById(R.id.navigation_content_frame);
		
		mNavigationDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		// The drawer rows come from AppConstants' fixed list; selectItem reads them back through
		// the adapter by position.
		mNavigationLeftDrawerAdapter = new NavigationLeftDrawerAdapter(this, AppConstants.getNavigationDrawerList());
		mNavigationLeftDrawer.setAdapter(mNavigationLeftDrawerAdapter);

		// we need remove the default title
		// no need to show title or icon
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// Until a task selects a row, the title is that of the first drawer entry.
		mTitle = getString(AppConstants.getNavigationDrawerList().get(0).getTitle());
		addCustomActionBar(mTitle.toString());
		mProgressDlg = new ProgressDialog(this);
    	mProgressDlg.setMessage(getString(R.string.dialog_dataLoading_pleaseWait));
        // Not cancelable, so back does not close it; it stays until dissmissProgressDlg or a
        // Facebook login callback dismisses it.
        mProgressDlg.setCancelable(false);
        mProgressDlg.setIndeterminate(true);
		
		// The toggle shows the current screen's title when the drawer closes and the activity
		// title while it is open; supportInvalidateOptionsMenu then asks for the options menu to
		// be rebuilt.
		mDrawerToggle = new ActionBarDrawerToggle(this, mNavigationDrawerLayout, R.drawable.more_menu, R.string.drawer_open, R.string.drawer_close) {
			public void onDrawerClosed(View view) {
				TextView commonActionBarTitleTextView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarTitleTextView);
				commonActionBarTitleTextView.setText(mTitle.toString());
				
				supportInvalidateOptionsMenu();
			}
			
			public void onDrawerOpened(View drawerView) {
				TextView commonActionBarTitleTextView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarTitleTextView);
				commonActionBarTitleTextView.setText(mDrawerTitle.toString());
				
				
				supportInvalidateOptionsMenu();
			}
		};
	}

	
	private void initData() {
		// Kept for the logout branch of selectItem, which calls its logout when the user signed in
		// with QQ.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		
		// Clears any order in progress each time this activity is created.
		resetData();
	}
	
	private void setLinstener() {
		// Drawer taps go to DrawerItemClickListener; the toggle is the drawer listener, so its
		// open and close callbacks switch the title.
		mNavigationLeftDrawer.setOnItemClickListener(new DrawerItemClickListener());
		mNavigationDrawerLayout.setDrawerListener(mDrawerToggle);
	}
	
	private void setSystemServices() {
	}
	
	private void sendHomeOpenedEvent() {
        AppGlobalVariable.getInstance().sendFirbaseEventData(
                        "啟動主頁面", null);
	}
		
	/**
	 * Puts the order state kept in the AppGlobalVariable singleton back to null, 0 or false, and
	 * empties the photo picker's bucket list.
	 */
	private void resetData() {
		AppGlobalVariable.getInstance().setPhotoSizeData(null);
		// The single false value used for every boolean setting below.
		boolean b = false;
		// Flips the selected flag of each image item in the list before the list itself is set to
		// null; an item that was selected ends up unselected.
		for (int i = 0 ; i < AppGlobalVariable.getInstance().getDrr().size() ; i++) {
			AppGlobalVariable
			.getInstance()
			.getDrr()
			.get(i)
			.getImageItem()
			.isSelected =
					!AppGlobalVariable.getInstance()
							.getDrr().get(i)
							.getImageItem()
							.isSelected;
		}
		AppGlobalVariable.getInstance().setDrr(null);
		// Each print and head frame is returned to its own default check state, not simply
		// unchecked.
		for (int i = 0; i < AppConstants.getPrintFrameList().size(); i++) {
			AppConstants.getPrintFrameList().get(i).setFrameIsCheck(AppConstants.getPrintFrameList().get(i).getDefaultFrameIsCheck());
		}
		for (int i = 0; i < AppConstants.getHeadFrameList().size(); i++) {
			AppConstants.getHeadFrameList().get(i).setFrameIsCheck(AppConstants.getHeadFrameList().get(i).getDefaultFrameIsCheck());
		}
		AppGlobalVariable.getInstance().setFrameData(null);
		AppGlobalVariable.getInstance().setIsPrintText(b);
		AppGlobalVariable.getInstance().setPrintType(0);
		AppGlobalVariable.getInstance().setBibleVerseType1(null);
		AppGlobalVariable.getInstance().setBibleVerseType2(null);
		AppGlobalVariable.getInstance().setBibleVerseType3(null);
		AppGlobalVariable.getInstance().setFontData(null);
		AppGlobalVariable.getInstance().setOrder_number(null);
		AppGlobalVariable.getInstance().setAlbumId(0);
		AppGlobalVariable.getInstance().setPosition(0);
		AppGlobalVariable.getInstance().setPayment(0);
		AppGlobalVariable.getInstance().setDiscountsWay(0);
		AppGlobalVariable.getInstance().setIsFacebookShare(b);
		AppGlobalVariable.getInstance().setIsWechatShare(b);
		AppGlobalVariable.getInstance().setIsQQShare(b);
		AppGlobalVariable.getInstance().setIsPromoCodeVerification(b);
        AppGlobalVariable.getInstance().setOrder_id(0);
		AppGlobalVariable.getInstance().setLast_4_card_no(null);
		AppGlobalVariable.getInstance().setIsOrderTrack(b);
		AppGlobalVariable.getInstance().setIsPayment(b);
		AppGlobalVariable.getInstance().setIsTransferWait(b);
		// The photo picker's album bucket list is emptied as well.
		AlbumHelper.getHelper().clearImagesBucketList();
		
		AppGlobalVariable.getInstance().setPhotoEditParentClassName(null);
	}
	
	/**
	 * Ignores a tap on the last row; for a drawer of 8 rows getCount() - 1 is 7, so positions 0 to
	 * 6 reach selectItem and position 7 does nothing.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The last row only shows the version.
			if (position < mNavigationLeftDrawerAdapter.getCount() - 1)
				selectItem(position, true);
		}
	}
	
	/**
	 * Shows the screen for a drawer row, chosen by the row's id rather than its position, then
	 * checks the row and closes the drawer; reloadProducts asks the id 1 branch to fetch products
	 * again.
	 */
	private void selectItem(int position, boolean reloadProducts) {
		// Recorded for every row, even one that only opens the share chooser, so onResume reloads
		// data only after a tap on position 0.
		selectPosition = position;
		NavigationDrawerData navigationDrawerData = mNavigationLeftDrawerAdapter.getNavigationDrawerData(position);
		// Product screen: the pager replaces the content frame and action bar tabs mirror the
		// pager's pages.
		if (navigationDrawerData.getId() == 1) {
			final ActionBar actionBar = getSupportActionBar();
			mNavigationContentFrame.setVisibility(View.GONE);
			mNavigationViewPager.setVisibility(View.VISIBLE);
			
			// Indexes the print product type list by drawer position, so at least position + 1
			// types must be stored; the value is used only when the adapter is first created.
			String headTitle = AppGlobalVariable.getInstance().getListPrintProductTypeData().get(position).getType();
			// Built once; later calls keep the existing adapter, so the headTitle of the first
			// call stays.
			if(productPagerAdapter==null)
			{
				productPagerAdapter = new ProductPagerAdapter(getSupportFragmentManager(), headTitle, this);
			}
			
			// Tabs need the tab navigation mode; the other screen branches switch back to standard
			// mode.
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			
			mNavigationViewPager.setAdapter(productPagerAdapter);
			// Page swipes select the matching tab, and tabListener moves the pager when a tab is
			// tapped, keeping the two in step.
			mNavigationViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
				@Override
				public void onPageSelected(int position) {
					actionBar.setSelectedNavigationItem(position);
				}
			});
			// Tabs are removed and added again on every visit, one per adapter page, so repeat
			// visits do not pile up duplicates.
			actionBar.removeAllTabs();
			for (int i = 0; i < productPagerAdapter.getCount(); i++) {
				actionBar.addTab(
						actionBar.newTab()
						.setText(productPagerAdapter.getPageTitle(i))
						.setTabListener(tabListener));
			}	
			
			// False when GetAllProductTypes selects row 0, since onResume has already started the
			// products request.
			if(reloadProducts) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				new GetAllProductsLoading(NavigationMain.this, params).execute(AppConstants.getURL_GET_ALL_PRODUCTS());
			}
			// Remembered so login and logout return to this screen.
			lastItem = position;
			
			setTitle(getString(navigationDrawerData.getTitle()));
			
			// On the product screen the right slot of the action bar shows the next image and
			// hides the more image.
			TextView commonActionBarNextTextView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarNextTextView);
			commonActionBarNextTextView.setVisibility(View.GONE);
			ImageView commonActionBarNextImageView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarNextImageView);
			commonActionBarNextImageView.setVisibility(View.VISIBLE);
			ImageView commonActionBarMoreImageView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarMoreImageView);
			commonActionBarMoreImageView.setVisibility(View.GONE);
			LinearLayout commonActionBarNextLinearLayout = (LinearLayout) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarNextLinearLayout);
			commonActionBarNextLinearLayout.setVisibility(View.VISIBLE);
			// Before opening the cart, the singleton records this activity's class name as the
			// cart's parent; this activity then finishes.
			commonActionBarNextLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppGlobalVariable.getInstance().setShoppingCartParentClassName(NavigationMain.this.getClass().getName());
					Intent intent = new Intent();
					intent.setClass(NavigationMain.this, ShoppingCart.class);
					startActivity(intent);
					finish();
				}
			});
		}
		else if (navigationDrawerData.getId() == 2){			
			// Orders row: guests get the login fragment instead of order tracking; the row
			// position travels in the fragment arguments under position_number.
			mNavigationContentFrame.setVisibility(View.VISIBLE);
			mNavigationViewPager.setVisibility(View.GONE);
			getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			Fragment fragment;
			// A user name of guest means nobody is logged in; the logout branch below sets it back
			// to that value.
			if(AppGlobalVariable.getInstance().getUserName().equals("guest"))
			{	
				fragment = new LoginFragement();
			}
			else
			{		
				fragment = new OrderTrackingFragement();
			}
			Bundle args = new Bundle();
			args.putInt("position_number", position);
			fragment.setArguments(args);
			
			// replace drops whatever fragment was in the frame before.
			getSupportFragmentManager().beginTransaction().replace(R.id.navigation_content_frame, fragment).commit();
			
			setTitle(getString(navigationDrawerData.getTitle()));
			
			LinearLayout commonActionBarNextLinearLayout = (LinearLayout) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarNextLinearLayout);
			commonActionBarNextLinearLayout.setVisibility(View.INVISIBLE);
		}
		else if (navigationDrawerData.getId() == 3){	
			// The same row logs in a guest and logs out a signed-in user.
			if(AppGlobalVariable.getInstance().getUserName().equals("guest"))
			{	
				mNavigationContentFrame.setVisibility(View.VISIBLE);
				mNavigationViewPager.setVisibility(View.GONE);
				getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				Fragment fragment;
				fragment = new LoginFragement();
				Bundle args = new Bundle();
				args.putInt("position_number", position);
				fragment.setArguments(args);
				
				getSupportFragmentManager().beginTransaction().replace(R.id.navigation_content_frame, fragment).commit();
				
				setTitle(getString(navigationDrawerData.getTitle()));
				
				LinearLayout commonActionBarNextLinearLayout = (LinearLayout) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarNextLinearLayout);
				commonActionBarNextLinearLayout.setVisibility(View.INVISIBLE);
			}
			else
			{	
				
				
				// Logging out clears the stored profile and address fields and sets the user name
				// back to guest.
				AppGlobalVariable.getInstance().setUserLocaleId(0);
				AppGlobalVariable.getInstance().setUserName("guest");
				AppGlobalVariable.getInstance().setUserPassword(null);
	            AppGlobalVariable.getInstance().setUserFirstName(null);
	            AppGlobalVariable.getInstance().setUserEmail(null);
	            AppGlobalVariable.getInstance().setAddressee(null);
	            AppGlobalVariable.getInstance().setZipCode(null);
	            AppGlobalVariable.getInstance().setCountry(null);
	            AppGlobalVariable.getInstance().setCity(null);
	            AppGlobalVariable.getInstance().setCounty(null);
	            AppGlobalVariable.getInstance().setAreas(null);
	            AppGlobalVariable.getInstance().setStreets(null);
	            AppGlobalVariable.getInstance().setAddress(null);
	            AppGlobalVariable.getInstance().setSecondAddress(null);
	            AppGlobalVariable.getInstance().setRemittanceAccount(null);
	            
				
				// The title is taken from the row remembered in lastItem, which is the screen
				// shown next.
				setTitle(getString(AppConstants.getNavigationDrawerList().get(lastItem).getTitle()));
				
				LinearLayout commonActionBarNextLinearLayout = (LinearLayout) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarNextLinearLayout);
				commonActionBarNextLinearLayout.setVisibility(View.INVISIBLE);
				
				// The QQ and Facebook sessions are ended only when the matching login flag is set.
				if(AppGlobalVariable.getInstance().getIsQQLogin()) {
					mTencent.logout(this);
					AppGlobalVariable.getInstance().setQQLogin(false);
				}
				
				if(AppGlobalVariable.getInstance().getIsFBLogin()) {
					// The tracker is only created and never kept; logging out changes the current
					// access token, which clears the flag and stops the tracker.
					@SuppressWarnings("unused")
					AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
						@Override
						protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
							AppGlobalVariable.getInstance().setFBLogin(false);
							stopTracking();
						}
					};
					LoginManager.getInstance().logOut();
				}
				
				// Rebuilds the remembered screen with a product reload; lastItem is set only in
				// branches for other ids, or left at its starting value 0.
				selectItem(lastItem, true);
				
				// Copies the title the restored screen just stored in mTitle into the custom title
				// view, since setTitle does not show it.
				TextView commonActionBarTitleTextView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarTitleTextView);
				commonActionBarTitleTextView.setText(mTitle.toString());
			}			
		}
		else if (navigationDrawerData.getId() == 4)
		{
			// Share row: opens a chooser for a plain-text subject and link, leaving the current
			// screen and lastItem as they are.
			Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_url));
            startActivity(Intent.createChooser(intent, getTitle()));
		}
		else if (navigationDrawerData.getId() == 5)
		{
			// Contact row: a WebViewFragement in the content frame loads a fixed contact page
			// address passed under web_url.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_us_subject));
            AppGlobalVariable.getInstance().getUserFirstName();
            AppGlobalVariable.getInstance().getUserName().equals("guest");
            
            mNavigationContentFrame.setVisibility(View.VISIBLE);
			mNavigationViewPager.setVisibility(View.GONE);
			getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			Fragment fragment;
			fragment = new WebViewFragement();
			Bundle extras = new Bundle();
			extras.putString("web_url", "http://www.photo-shop.example/index.php?/page/contact");
			fragment.setArguments(extras);
			
			getSupportFragmentManager().beginTransaction().replace(R.id.navigation_content_frame, fragment).commit();
			
			lastItem = position;
			
			setTitle(getString(mNavigationLeftDrawerAdapter.getNavigationDrawerData(position).getTitle()));
			
			LinearLayout commonActionBarNextLinearLayout = (LinearLayout) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarNextLinearLayout);
			commonActionBarNextLinearLayout.setVisibility(View.INVISIBLE);
		}
		else if (navigationDrawerData.getId() == 6)
		{
			// Statement row: the same web view setup, with its URL taken from a string resource.
			mNavigationContentFrame.setVisibility(View.VISIBLE);
			mNavigationViewPager.setVisibility(View.GONE);
			getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			Fragment fragment;
			fragment = new WebViewFragement();
			Bundle extras = new Bundle();
			extras.putString("web_url", getString(R.string.statement_url));
			fragment.setArguments(extras);
			
			getSupportFragmentManager().beginTransaction().replace(R.id.navigation_content_frame, fragment).commit();
			
			lastItem = position;
			
			setTitle(getString(mNavigationLeftDrawerAdapter.getNavigationDrawerData(position).getTitle()));
			
			LinearLayout commonActionBarNextLinearLayout = (LinearLayout) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarNextLinearLayout);
			commonActionBarNextLinearLayout.setVisibility(View.INVISIBLE);
		}
		else if (navigationDrawerData.getId() == 9)
		{
			// Policy row: the web view again, with the policy URL resource.
			mNavigationContentFrame.setVisibility(View.VISIBLE);
			mNavigationViewPager.setVisibility(View.GONE);
			getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			Fragment fragment;
			fragment = new WebViewFragement();
			Bundle extras = new Bundle();
			extras.putString("web_url", getString(R.string.policy_new_url));
			fragment.setArguments(extras);
			
			getSupportFragmentManager().beginTransaction().replace(R.id.navigation_content_frame, fragment).commit();
			
			lastItem = position;
			
			setTitle(getString(mNavigationLeftDrawerAdapter.getNavigationDrawerData(position).getTitle()));
			
			LinearLayout commonActionBarNextLinearLayout = (LinearLayout) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarNextLinearLayout);
			commonActionBarNextLinearLayout.setVisibility(View.INVISIBLE);
		}
		else if (navigationDrawerData.getId() == 7){			
			// City and language row: the fragment reports back through onSelectCityLanguageSuccess
			// or onLanguageItemClick.
			mNavigationContentFrame.setVisibility(View.VISIBLE);
			mNavigationViewPager.setVisibility(View.GONE);
			getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			Fragment fragment;
			fragment = new SelectCityLanguageFragement();
			Bundle args = new Bundle();
			args.putInt("position_number", position);
			fragment.setArguments(args);
			
			getSupportFragmentManager().beginTransaction().replace(R.id.navigation_content_frame, fragment).commit();
			
			lastItem = position;
			
			setTitle(getString(navigationDrawerData.getTitle()));
			
			LinearLayout commonActionBarNextLinearLayout = (LinearLayout) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarNextLinearLayout);
			commonActionBarNextLinearLayout.setVisibility(View.INVISIBLE);
		}
		else if (navigationDrawerData.getId() == 8){
			// Anniversary row: the right action bar slot shows the more image, and tapping it
			// opens a popup with contact sync and manual add.
			mNavigationContentFrame.setVisibility(View.VISIBLE);
			mNavigationViewPager.setVisibility(View.GONE);

			getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

			final Fragment fragment;
			fragment = new AnniversaryFragement();

			getSupportFragmentManager().beginTransaction().replace(R.id.navigation_content_frame, fragment).commit();

			lastItem = position;

			setTitle(getString(mNavigationLeftDrawerAdapter.getNavigationDrawerData(position).getTitle()));

			LinearLayout commonActionBarNextLinearLayout = (LinearLayout) getSupportActionBar().getCustomView()
											  .findViewById(R.id.commonActionBarNextLinearLayout);

			commonActionBarNextLinearLayout.setVisibility(View.VISIBLE);
			ImageView commonActionBarNextImageView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarNextImageView);
			commonActionBarNextImageView.setVisibility(View.GONE);
			ImageView commonActionBarMoreImageView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarMoreImageView);
			commonActionBarMoreImageView.setVisibility(View.VISIBLE);

			// The same view as commonActionBarNextLinearLayout, fetched again into a final local
			// so the click listener can anchor the popup to it.
			final LinearLayout commonActionBarNextLinearLayout1 = (LinearLayout) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarNextLinearLayout);

			commonActionBarNextLinearLayout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new popup is built on each tap from the anniversary_sync menu.
					final PopupMenu popup = new PopupMenu(NavigationMain.this, commonActionBarNextLinearLayout1);

					MenuInflater inflater = popup.getMenuInflater();
					inflater.inflate(R.menu.anniversary_sync, popup.getMenu());

					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){

						public boolean onMenuItemClick(MenuItem item) {
							switch(item.getItemId()) {
								case R.id.contacts_sync : {
									// From Android 6.0 the contacts permission is checked at run
									// time; earlier versions read the contacts straight away.
									if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
										mChildFragment = fragment;
										if(checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
											requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, PERMISSIONS_REQUEST_READ_CONTACTS);
										} else {
											syncContacts(fragment);
										}
									} else {
										syncContacts(fragment);
									}

									// Analytics events are sent only on Lollipop and above, the same
									// as the home-opened event.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
										AppGlobalVariable
												.getInstance()
												.sendFirbaseEventData(
														"啟動紀念日管理列表",
														"同步通訊錄");
									}

									break;
								}
								case R.id.add_anniversary : {
									addAnniversary(fragment);

									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
										AppGlobalVariable
												.getInstance()
												.sendFirbaseEventData(
														"啟動紀念日管理列表",
														"手動新增紀念日");
									}

									break;
								}
							}

							// Every menu item is reported as handled, including ids not matched
							// above.
							return true;
						}

					});

					popup.show();
				}
			});

		}
		else
		{
			// Rows with ids not matched above only update the title and hide the right slot; the
			// view already showing stays.
			lastItem = position;
			
			setTitle(getString(navigationDrawerData.getTitle()));
			
			LinearLayout commonActionBarNextLinearLayout = (LinearLayout) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarNextLinearLayout);
			commonActionBarNextLinearLayout.setVisibility(View.INVISIBLE);
		}
        
        // Runs for every branch, including the share row.
        mNavigationLeftDrawer.setItemChecked(position, true);
        mNavigationDrawerLayout.closeDrawer(mNavigationLeftDrawer);
	}


	/**
	 * Loads product types, keeps the first entry for each type name, splits them into printing and
	 * non-printing lists, sorts the non-printing ones, and then opens row 0 to build the product
	 * tabs.
	 */
	private class GetAllProductTypes extends AsyncTask<String, Integer, ResponseMultiDetail<List<ProductType>>> {
		private HttpPostData httpPostData = null;
        private List<NameValuePair> params;
        private Context context;
		public GetAllProductTypes(Context context, List<NameValuePair> params) {
			this.context = context;
			this.params = params;
		}

        protected void onPreExecute() {
           Log.d("yoghurt", "GetAllProductTypes onPreExecute");
        	 // The flag is raised before the dialog is shown, so a task that finishes earlier does
        	 // not close the dialog while this one runs.
        	 isGetAllProductTypes = true;
		    if (mProgressDlg != null && !mProgressDlg.isShowing())
		    	mProgressDlg.show();
        }

        protected ResponseMultiDetail<List<ProductType>> doInBackground(String... urls) {
        	// Built before the request so the failure path in onPostExecute has the URL and
        	// parameters to retry with, whatever goes wrong.
        	httpPostData = new HttpPostData(urls[0], params);
            try {
                String result = HttpUtils.doGetResponse(urls[0], params);
                Log.d("yoghurt", "GetAllProductTypes doInBackground result=" + result);
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                // ProductType objects inside the list instead of generic maps.
                return gson.fromJson(result, new TypeToken<ResponseMultiDetail<List<ProductType>>>(){}.getType());
            } catch (Exception e) {
                // Network and parse errors both end as null, which onPostExecute treats as a
                // failure.
                return null;
            }
        }

        protected void onPostExecute(ResponseMultiDetail<List<ProductType>> responseData) {
        	Log.d("yoghurt", "GetAllProductTypes onPostExecute");
			try {
				if(responseData==null){
					// Turning null into an exception sends it down the same catch as any error in
					// the success path; a stat other than 200 is neither stored nor retried.
					throw  new Exception();
				}
				
				String responseCode = responseData.stat;
				if(responseCode.equals("200"))
				{					
					List<ProductType> listGetAllProductTypes = responseData.getResult();

					List<ProductType> listPrintProductTypeData = new ArrayList<ProductType>();
					List<ProductType> listNonPrintProductTypeData = new ArrayList<ProductType>();
					// Tracks type names already taken; the first entry for each name wins whatever
					// its printing flag, so A printing, A non-printing, B gives A printing and B.
					Set<String> uniqueProductTypes = new TreeSet<String>();

					for(ProductType productType : listGetAllProductTypes)
					{
						if (!uniqueProductTypes.contains(productType.getType())) {
							uniqueProductTypes.add(productType.getType());

							if (productType.is_printing_product()) {
								listPrintProductTypeData.add(productType);
							} else {
								listNonPrintProductTypeData.add(productType);
							}
						}
					}

					// Non-printing types are ordered by ascending sort_order; the printing ones
					// keep the server's order.
					Collections.sort(listNonPrintProductTypeData, new Comparator<ProductType>() {
						@Override
						public int compare(ProductType p1, ProductType p2) {
							return p1.sort_order - p2.sort_order;
						}
					});
					AppGlobalVariable.getInstance().setListNonPrintProductTypeData(listNonPrintProductTypeData);

					// add peripheral tab
					if (AppGlobalVariable.getInstance().getListNonPrintProductTypeData().size() > 0) {
						// Appended last, and only if at least one non-printing type exists, so the
						// peripheral page follows the printing pages.
						listPrintProductTypeData.add(new ProductType("0", getString(R.string.page_titles_peripheral), 1, 99));
					}


					AppGlobalVariable.getInstance().setListPrintProductTypeData(listPrintProductTypeData);

					// Selects row 0 without another product request; this also sets selectPosition
					// and lastItem to 0.
					selectItem(0, false);

				}
			} catch (Exception e) {
				Log.e("yoghurt", "GetAllProductTypes Exception e=" + e.toString());
				
    			Message msg = new Message();
   			 	// Handler_Error is the message code handed to base_Handler with the request, which is
   			 	// how failed requests reach rePost.
   			 	msg.what = Handler_Error;
   			 	msg.obj = httpPostData;
     		   	base_Handler.sendMessage(msg);
			} finally {
				//取消畫面等待
				isGetAllProductTypes = false;
				// Runs on success, on a non-200 stat and on failure alike, so the flag never stays
				// raised.
				dissmissProgressDlg();
			}
        }
  	}

    /**
     * Package-private, unlike the other tasks. Loads all photo sizes, swaps each one's width and
     * height, and sorts them by type into five lists held by the singleton.
     */
    class GetAllProductsLoading extends AsyncTask<String, Integer, ResponseMultiDetail<List<PhotoSizeData<ProductPicPath>>>> {
    	private HttpPostData httpPostData = null;
        private List<NameValuePair> params;
        private Context context;
		public GetAllProductsLoading(Context context, List<NameValuePair> params) {
			this.context = context;
			this.params = params;
		}

        protected void onPreExecute() {
            Log.d("yoghurt", "GetAllProductsLoading onPreExecute");
        	 isGetAllProductsLoading = true;
		    if (mProgressDlg != null && !mProgressDlg.isShowing())
		    	mProgressDlg.show();
        }

        protected ResponseMultiDetail<List<PhotoSizeData<ProductPicPath>>> doInBackground(String... urls) {
        	String result = null;
        	// Kept for a retry, as in the other tasks.
        	httpPostData = new HttpPostData(urls[0], params);
        	try {
        		result = HttpUtils.doGetResponse(urls[0], params);
        		Log.d("yoghurt", "GetAllProductsLoading doInBackground result=" + result);
				Gson gson = new Gson();
				AppGlobalVariable.getInstance().getSelectCityDataId();
				// Parsed with ProductPicPath as the type argument of PhotoSizeData.
				return gson.fromJson(result, new TypeToken<ResponseMultiDetail<List<PhotoSizeData<ProductPicPath>>>>(){}.getType());
			} catch (Exception e) {
        		Log.e("yoghurt", "GetAllProductsLoading e=" + e.toString());
        		return null;
			}
        }

        protected void onPostExecute(ResponseMultiDetail<List<PhotoSizeData<ProductPicPath>>> responseData) {
			Log.d("yoghurt", "GetAllProductsLoading onPostExecute");
			Log.d("yoghurt", "GetAllProductsLoading responseData=" + responseData);
			try {
				// A null from doInBackground becomes an exception here and so reaches the retry
				// path.
				if(responseData==null){
					throw  new Exception();
				}
				String responseCode = responseData.stat;
				Log.d("yoghurt", "GetAllProductsLoading responseCode=" + responseCode);
				if(responseCode.equals("200"))
				{					
					AppConstants.getPhotoSizeList();
					// Raw list, so each element is cast to PhotoSizeData below.
					List listGetAllPhotoSizes = responseData.getResult();
					
					Log.d("yoghurt", "GetAllProductsLoading listGetAllProducts.size()=" + listGetAllPhotoSizes.size());
					// The five lists are emptied in place before the refill, so a reload replaces
					// their entries instead of adding to them.
					AppGlobalVariable.getInstance().getListPhotoSizeData().clear();
					AppGlobalVariable.getInstance().getListLaminatingPrintsPhotoSizeData().clear();
					AppGlobalVariable.getInstance().getListSmallPrintsPhotoSizeData().clear();
					AppGlobalVariable.getInstance().getListMugsPhotoSizeData().clear();
					AppGlobalVariable.getInstance().getListCoasterPhotoSizeData().clear();
					for(int i=0; i<listGetAllPhotoSizes.size(); i++)
					{
						PhotoSizeData photoSizeData = (PhotoSizeData) listGetAllPhotoSizes.get(i);
						// Width and height are swapped for each entry: a size sent as width 4 and
						// height 6 is stored with width 6 and height 4.
						float tmpWidth = photoSizeData.getHeight();
						float tmpHeight = photoSizeData.getWidth();
						photoSizeData.setWidth(tmpWidth);
						photoSizeData.setHeight(tmpHeight);
						// Types other than PRINTING, LAMINATE, HEAD, MUGS and COASTER are dropped.
						if(photoSizeData.getType().equals("PRINTING"))
					       	AppGlobalVariable.getInstance().getListPhotoSizeData().add(photoSizeData);
						else if(photoSizeData.getType().equals("LAMINATE"))
					    	AppGlobalVariable.getInstance().getListLaminatingPrintsPhotoSizeData().add(photoSizeData);
						else if(photoSizeData.getType().equals("HEAD"))
					    	AppGlobalVariable.getInstance().getListSmallPrintsPhotoSizeData().add(photoSizeData);
						else if(photoSizeData.getType().equals("MUGS"))
					       	AppGlobalVariable.getInstance().getListMugsPhotoSizeData().add(photoSizeData);
						else if(photoSizeData.getType().equals("COASTER"))
					       	AppGlobalVariable.getInstance().getListCoasterPhotoSizeData().add(photoSizeData);
					}
					// The filled lists are handed back to their setters, which receive the same
					// objects the getters returned.
					AppGlobalVariable.getInstance().setListPhotoSizeData(AppGlobalVariable.getInstance().getListPhotoSizeData());
					AppGlobalVariable.getInstance().setListLaminatingPrintsPhotoSizeData(AppGlobalVariable.getInstance().getListLaminatingPrintsPhotoSizeData());
					AppGlobalVariable.getInstance().setListSmallPrintsPhotoSizeData(AppGlobalVariable.getInstance().getListSmallPrintsPhotoSizeData());
					AppGlobalVariable.getInstance().setListMugsPhotoSizeData(AppGlobalVariable.getInstance().getListMugsPhotoSizeData());
					AppGlobalVariable.getInstance().setListCoasterPhotoSizeData(AppGlobalVariable.getInstance().getListCoasterPhotoSizeData());
					
					Log.d("yoghurt", "GetAllProductsLoading AppGlobalVariable.getInstance().getListPhotoSizeData().size()=" + AppGlobalVariable.getInstance().getListPhotoSizeData().size());
					
					// Pages are refreshed only if the pager adapter already exists.
					if(productPagerAdapter!=null)
						productPagerAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				Log.e("yoghurt", "GetAllProductsLoading Exception e=" + e.toString());
				
				Message msg = new Message();
				msg.what = Handler_Error;
				msg.obj = httpPostData;
				base_Handler.sendMessage(msg);
			} finally {
        		//取消畫面等待
        		isGetAllProductsLoading = false;
        		dissmissProgressDlg();
			}
        }
	}
    
    /**
     * Loads the non-printing products, orders them by ascending sort_order, and stores them as the
     * peripheral size list.
     */
    private class GetAllOnlineNONPrintingProductsLoading extends AsyncTask<String, Integer, ResponseMultiDetail<List<PhotoSizeData<ProductPicPath>>>> {
    	private HttpPostData httpPostData = null;
        private List<NameValuePair> params;
        private Context context;
		public GetAllOnlineNONPrintingProductsLoading(Context context, List<NameValuePair> params) {
			this.context = context;
			this.params = params;
		}

        protected void onPreExecute() {
           Log.d("yoghurt", "GetAllOnlineNONPrintingProductsLoading onPreExecute");
        	 isGetAllOnlineNONPrintingProductsLoading = true;
		    if (mProgressDlg != null && !mProgressDlg.isShowing())
		    	mProgressDlg.show();
        }

        protected ResponseMultiDetail<List<PhotoSizeData<ProductPicPath>>> doInBackground(String... urls) {
        	httpPostData = new HttpPostData(urls[0], params);
        	try {
        		String result = HttpUtils.doGetResponse(urls[0], params);

				Gson gson = new Gson();
				// Same type argument as the photo size request.
				return gson.fromJson(result, new TypeToken<ResponseMultiDetail<List<PhotoSizeData<ProductPicPath>>>>(){}.getType());
			} catch (Exception e) {
        		return null;
			}
        }

        protected void onPostExecute(ResponseMultiDetail<List<PhotoSizeData<ProductPicPath>>> responseData) {
			Log.d("yoghurt", "GetAllOnlineNONPrintingProductsLoading onPostExecute");
			try {
				if(responseData==null){
					throw  new Exception();
				}
				String responseCode = responseData.stat;
				if(responseCode.equals("200"))
				{					
					List listGetAllOnlineNONPrintingProducts = responseData.getResult();

					// Raw list and raw comparator; entries are compared by their sort_order field.
					Collections.sort(listGetAllOnlineNONPrintingProducts, new Comparator<PhotoSizeData>() {
						@Override
						public int compare(PhotoSizeData p1, PhotoSizeData p2) {
							return p1.sort_order - p2.sort_order;
						}
					});
					AppGlobalVariable.getInstance().setlistPeripheralPhotoSizeData(listGetAllOnlineNONPrintingProducts);
				}
			} catch (Exception e) {
				Log.e("yoghurt", "GetAllOnlineNONPrintingProductsLoading Exception e=" + e.toString());
				
    			Message msg = new Message();
    			msg.what = Handler_Error;
    			msg.obj = httpPostData;
     		   	base_Handler.sendMessage(msg);
			} finally {
        		//取消畫面等待
        		isGetAllOnlineNONPrintingProductsLoading = false;
        		dissmissProgressDlg();
			}
        }
	}
    
    /**
     * Each of the remaining tasks has its flag declared just above its class; all of them are read
     * by dissmissProgressDlg.
     */
    private boolean isGetNewestVersionLoading=false;
	/**
	 * Fetches the newest version and, when it is above the installed versionCode, shows a forced
	 * or an optional update dialog.
	 */
	private class GetNewestVersionLoading extends AsyncTask<String, Integer, ResponseMultiDetail<GetNewestVersionData>> {
		private HttpPostData httpPostData = null;
        private List<NameValuePair> params;
        private Context context;
		public GetNewestVersionLoading(Context context, List<NameValuePair> params) {
			this.context = context;
			this.params = params;
		}

        protected void onPreExecute() {
        	isGetNewestVersionLoading = true;
		    if (mProgressDlg != null && !mProgressDlg.isShowing())
		    	mProgressDlg.show();
        }

        protected ResponseMultiDetail<GetNewestVersionData> doInBackground(String... urls) {
        	httpPostData = new HttpPostData(urls[0], params);
            try {
            	String result = HttpUtils.doGetResponse(urls[0], params);
            	Gson gson = new Gson();
        		return gson.fromJson(result, new TypeToken<ResponseMultiDetail<GetNewestVersionData>>(){}.getType());
            } catch (Exception e) {
                return null;
            }
        }

        protected void onPostExecute(final ResponseMultiDetail<GetNewestVersionData> responseData) {
			try {
				if(responseData==null){
					throw  new Exception();
				}
				String responseCode = responseData.stat;
				if(responseCode.equals("200"))
				{					
					// final so the button listeners can read the install URL.
					final GetNewestVersionData getNewestVersionData = responseData.getResult();

					// The server sends the version as a string; a non-numeric value throws here
					// and is handled like a failed request. With 12 installed, "13" prompts and
					// "12" does nothing.
					if(userVersionCode<Integer.valueOf(getNewestVersionData.getVersion())){ 
						// Only "1" forces the update; any other value gives the optional dialog.
						if(getNewestVersionData.getEnforce_update().equals("1")){
							AlertDialog.Builder builder = new AlertDialog.Builder(NavigationMain.this);
				    		builder.setTitle(getResources().getString(R.string.dialog_update_now_title));
				    		builder.setMessage(getResources().getString(R.string.dialog_update_now_message));
				    		// Not cancelable and with no negative button, so the forced dialog can
				    		// be left only through the update button, which opens the install URL
				    		// and finishes this activity.
				    		builder.setCancelable(false);
				    		builder.setPositiveButton(getResources().getString(R.string.dialog_update_now_fire), new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) {
				                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getNewestVersionData.getInstall_URL()));
						            startActivity(intent);
						            finish();
						        }});
				    		builder.show();
						}else{
							AlertDialog.Builder builder = new AlertDialog.Builder(NavigationMain.this);
				    		builder.setTitle(getResources().getString(R.string.dialog_is_update_title));
				    		builder.setMessage(getResources().getString(R.string.dialog_is_update_message));
				    		builder.setCancelable(false);
				    		builder.setPositiveButton(getResources().getString(R.string.dialog_is_update_fire), new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) {
						    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getNewestVersionData.getInstall_URL()));
						            startActivity(intent);
						            finish();
						        }});
				    		// The cancel button only closes the dialog.
				    		builder.setNegativeButton(getResources().getString(R.string.dialog_is_update_cancel), new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) {
						        }});
				    		builder.show();
						}
					}
				}
			} catch (Exception e) {
				Log.e("yoghurt", "GetNewestVersionLoading Exception e=" + e.toString());
				
    			Message msg = new Message();
   			 	msg.what = Handler_Error;
   			 	msg.obj = httpPostData;
     		   	base_Handler.sendMessage(msg);
			} finally {
        		//取消畫面等待
        		isGetNewestVersionLoading = false;
        		dissmissProgressDlg();
			}
        }
  	}
	
	private boolean isGetPrintFramesLoading=false;
	/**
	 * Stores the print frames and, only on success, starts the head frames request, which in turn
	 * starts the types request.
	 */
	private class GetPrintFramesLoading extends AsyncTask<String, Integer, ResponseMultiDetail<List<FrameData>>> {
		private HttpPostData httpPostData = null;
        private List<NameValuePair> params;
        private Context context;
		public GetPrintFramesLoading(Context context, List<NameValuePair> params) {
			this.context = context;
			this.params = params;
		}

        protected void onPreExecute() {
        	isGetPrintFramesLoading = true;
		    if (mProgressDlg != null && !mProgressDlg.isShowing())
		    	mProgressDlg.show();
        }

        protected ResponseMultiDetail<List<FrameData>> doInBackground(String... urls) {
        	httpPostData = new HttpPostData(urls[0], params);
            try {
            	String result = HttpUtils.doGetResponse(urls[0], params);
            	Gson gson = new Gson();
        		return gson.fromJson(result, new TypeToken<ResponseMultiDetail<List<FrameData>>>(){}.getType());
            } catch (Exception e) {
                return null;
            }
        }

        protected void onPostExecute(ResponseMultiDetail<List<FrameData>> responseData) {
			try {
				if(responseData==null){
					throw  new Exception();
				}
				String responseCode = responseData.stat;
				if(responseCode.equals("200"))
				{					
					List<FrameData> listGetPrintFrames = responseData.getResult();
					AppGlobalVariable.getInstance().setListPrintFrameData(listGetPrintFrames);
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The next request in the chain gets a new empty parameter list.
					new GetHeadFramesLoading(NavigationMain.this, params).execute(AppConstants.getURL_GET_HEAD_FRAMES());
				}
			} catch (Exception e) {
				Log.e("yoghurt", "GetPrintFramesLoading Exception e=" + e.toString());

    			Message msg = new Message();
   			 	msg.what = Handler_Error;
   			 	msg.obj = httpPostData;
     		   	base_Handler.sendMessage(msg);
			} finally {
        		//取消畫面等待
        		isGetPrintFramesLoading = false;
        		dissmissProgressDlg();
			}
        }
	}
	
	private boolean isGetHeadFramesLoading=false;
	/**
	 * Stores the head frames and then starts GetTypesLoading.
	 */
	private class GetHeadFramesLoading extends AsyncTask<String, Integer, ResponseMultiDetail<List<FrameData>>> {
		private HttpPostData httpPostData = null;
        private List<NameValuePair> params;
        private Context context;
		public GetHeadFramesLoading(Context context, List<NameValuePair> params) {
			this.context = context;
			this.params = params;
		}

        protected void onPreExecute() {
        	isGetHeadFramesLoading = true;
		    if (mProgressDlg != null && !mProgressDlg.isShowing())
		    	mProgressDlg.show();
        }

        protected ResponseMultiDetail<List<FrameData>> doInBackground(String... urls) {
        	httpPostData = new HttpPostData(urls[0], params);
            try {
            	String result = HttpUtils.doGetResponse(urls[0], params);
            	Gson gson = new Gson();
        		return gson.fromJson(result, new TypeToken<ResponseMultiDetail<List<FrameData>>>(){}.getType());
            } catch (Exception e) {
                return null;
            }
        }

        protected void onPostExecute(ResponseMultiDetail<List<FrameData>> responseData) {
			try {
				if(responseData==null){
					throw  new Exception();
				}
				String responseCode = responseData.stat;
				if(responseCode.equals("200"))
				{					
					List<FrameData> listGetHeadFrames = responseData.getResult();
					AppGlobalVariable.getInstance().setListHeadFrameData(listGetHeadFrames);
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					new GetTypesLoading(NavigationMain.this, params).execute(AppConstants.getURL_GET_TYPES());
				}
			} catch (Exception e) {
				Log.e("yoghurt", "GetHeadFramesLoading Exception e=" + e.toString());

    			Message msg = new Message();
   			 	msg.what = Handler_Error;
   			 	msg.obj = httpPostData;
     		   	base_Handler.sendMessage(msg);
			} finally {
        		//取消畫面等待
        		isGetHeadFramesLoading = false;
        		dissmissProgressDlg();
			}
        }
	}
	
	private boolean isGetAllFramesLoading=false;
	/**
	 * Loads every frame and splits it by type into four lists held by the singleton.
	 */
	private class GetAllFramesLoading extends AsyncTask<String, Integer, ResponseMultiDetail<List<FrameData>>> {
		private HttpPostData httpPostData = null;
        private List<NameValuePair> params;
        private Context context;
		public GetAllFramesLoading(Context context, List<NameValuePair> params) {
			this.context = context;
			this.params = params;
		}

        protected void onPreExecute() {
        	isGetAllFramesLoading = true;
		    if (mProgressDlg != null && !mProgressDlg.isShowing())
		    	mProgressDlg.show();
        }

        protected ResponseMultiDetail<List<FrameData>> doInBackground(String... urls) {
        	httpPostData = new HttpPostData(urls[0], params);
            try {
            	String result = HttpUtils.doGetResponse(urls[0], params);
            	Gson gson = new Gson();
        		return gson.fromJson(result, new TypeToken<ResponseMultiDetail<List<FrameData>>>(){}.getType());
            } catch (Exception e) {
                return null;
            }
        }

        protected void onPostExecute(ResponseMultiDetail<List<FrameData>> responseData) {
			try {
				if(responseData==null){
					throw  new Exception();
				}
				String responseCode = responseData.stat;
				if(responseCode.equals("200"))
				{					
					List<FrameData> listGetAllFrames = responseData.getResult();
					
					// Emptied in place before the refill, as with the photo size lists.
					AppGlobalVariable.getInstance().getListPrintFrameData().clear();
					AppGlobalVariable.getInstance().getListHeadFrameData().clear();
					AppGlobalVariable.getInstance().getListMugsFrameData().clear();
					AppGlobalVariable.getInstance().getListCoasterFrameData().clear();
					for(int i=0; i<listGetAllFrames.size(); i++)
					{
						FrameData frameData = listGetAllFrames.get(i);
						// Only PRINTING, HEAD, MUGS and COASTER frames are kept; LAMINATE, which
						// the size lists accept, has no frame list here.
						if(frameData.getType().equals("PRINTING"))
					       	AppGlobalVariable.getInstance().getListPrintFrameData().add(frameData);
						else if(frameData.getType().equals("HEAD"))
					       	AppGlobalVariable.getInstance().getListHeadFrameData().add(frameData);
						else if(frameData.getType().equals("MUGS"))
					       	AppGlobalVariable.getInstance().getListMugsFrameData().add(frameData);
						else if(frameData.getType().equals("COASTER"))
					       	AppGlobalVariable.getInstance().getListCoasterFrameData().add(frameData);
					}
					AppGlobalVariable.getInstance().setListPrintFrameData(AppGlobalVariable.getInstance().getListPrintFrameData());
					AppGlobalVariable.getInstance().setListHeadFrameData(AppGlobalVariable.getInstance().getListHeadFrameData());
					AppGlobalVariable.getInstance().setListMugsFrameData(AppGlobalVariable.getInstance().getListMugsFrameData());
					AppGlobalVariable.getInstance().setListCoasterFrameData(AppGlobalVariable.getInstance().getListCoasterFrameData());
					
				}
			} catch (Exception e) {
				Log.e("yoghurt", "GetAllFramesLoading Exception e=" + e.toString());

    			Message msg = new Message();
   			 	msg.what = Handler_Error;
   			 	msg.obj = httpPostData;
     		   	base_Handler.sendMessage(msg);
			} finally {
        		//取消畫面等待
        		isGetAllFramesLoading = false;
        		dissmissProgressDlg();
			}
        }
	}

	private boolean isGetTypesLoading=false;
	/**
	 * Stores the type list and refreshes the pager adapter if it exists.
	 */
	private class GetTypesLoading extends AsyncTask<String, Integer, ResponseMultiDetail<List<TypeData>>> {
		private HttpPostData httpPostData = null;
        private List<NameValuePair> params;
        private Context context;
		public GetTypesLoading(Context context, List<NameValuePair> params) {
			this.context = context;
			this.params = params;
		}

        protected void onPreExecute() {
        	isGetTypesLoading = true;
		    if (mProgressDlg != null && !mProgressDlg.isShowing())
		    	mProgressDlg.show();
        }

        protected ResponseMultiDetail<List<TypeData>> doInBackground(String... urls) {
        	httpPostData = new HttpPostData(urls[0], params);
            try {
            	String result = HttpUtils.doGetResponse(urls[0], params);
            	Gson gson = new Gson();
        		return gson.fromJson(result, new TypeToken<ResponseMultiDetail<List<TypeData>>>(){}.getType());
            } catch (Exception e) {
                return null;
            }
        }

        protected void onPostExecute(ResponseMultiDetail<List<TypeData>> responseData) {
			try {
				if(responseData==null){
					throw  new Exception();
				}
				String responseCode = responseData.stat;
				if(responseCode.equals("200"))
				{					
					List<TypeData> listGetTypes = responseData.getResult();
					AppGlobalVariable.getInstance().setListTypeData(listGetTypes);
					if(productPagerAdapter!=null)
						productPagerAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				Log.e("yoghurt", "GetTypesLoading Exception e=" + e.toString());

    			Message msg = new Message();
   			 	msg.what = Handler_Error;
   			 	msg.obj = httpPostData;
     		   	base_Handler.sendMessage(msg);
			} finally {
        		//取消畫面等待
        		isGetTypesLoading = false;
        		dissmissProgressDlg();
			}
        }
	}

	/**
	 * Inflates the custom action bar: the home area toggles the drawer, the home text is hidden,
	 * and the right slot starts invisible until a row's branch shows it.
	 */
	private void addCustomActionBar(String title) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View homeView = inflater.inflate(R.layout.common_action_bar_layout, null);
		
		TextView commonActionBarTitleTextView = (TextView) homeView.findViewById(R.id.commonActionBarTitleTextView);
		commonActionBarTitleTextView.setText(title);
		commonActionBarTitleTextView.setSelected(true);
		ImageView commonActionBarHomeImageView = (ImageView) homeView.findViewById(R.id.commonActionBarHomeImageView);
		commonActionBarHomeImageView.setImageResource(R.drawable.more_menu);
		TextView commonActionBarHomeTextView = (TextView) homeView.findViewById(R.id.commonActionBarHomeTextView);
		commonActionBarHomeTextView.setVisibility(View.GONE);
		LinearLayout commonActionBarHomeLinearLayout = (LinearLayout) homeView.findViewById(R.id.commonActionBarHomeLinearLayout);
		commonActionBarHomeLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenuDrawer();
			}
		});
		LinearLayout commonActionBarNextLinearLayout = (LinearLayout) homeView.findViewById(R.id.commonActionBarNextLinearLayout);
		commonActionBarNextLinearLayout.setVisibility(View.INVISIBLE);

		// Installed as the action bar's custom view; selectItem and the callbacks later find their
		// views inside it.
		getSupportActionBar().setCustomView(homeView);
	}

	/**
	 * Closes all drawers if the left one is open, otherwise opens it.
	 */
	private void toggleMenuDrawer() {
		if (isMenuDrawerOpened()) {
			mNavigationDrawerLayout.closeDrawers();
		} else {
			mNavigationDrawerLayout.openDrawer(mNavigationLeftDrawer);
		}
	}

	private boolean isMenuDrawerOpened() {
	    return mNavigationDrawerLayout.isDrawerOpen(mNavigationLeftDrawer);
	}
	

   	/**
   	 * Tab taps move the pager to the same position; reselecting or leaving a tab does nothing.
   	 */
   	ActionBar.TabListener tabListener = new ActionBar.TabListener() {
 
       @Override
       public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
       }
       @Override
       public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    	   mNavigationViewPager.setCurrentItem(tab.getPosition());
       }
       @Override
       public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
       }
       
   	};

   	/**
   	 * Dismisses the shared dialog only when none of the eight busy flags is set; if products
   	 * finish while the version check still runs, the dialog stays until the version check ends.
   	 * The contact and Facebook syncs also end here, so their dialog waits for any running task
   	 * too.
   	 */
   	private void dissmissProgressDlg(){
		if(isGetNewestVersionLoading)
			return;
		if(isGetAllProductTypes)
			return;
		if(isGetAllProductsLoading)
			return;
		if(isGetAllOnlineNONPrintingProductsLoading)
			return;
		if(isGetPrintFramesLoading)
			return;
		if(isGetAllFramesLoading)
			return;
		if(isGetHeadFramesLoading)
			return;
		if(isGetTypesLoading)
			return;
		if (mProgressDlg != null && mProgressDlg.isShowing())
	    	mProgressDlg.dismiss();
   	}

   	/**
   	 * Back closes an open drawer first; otherwise it asks whether to leave.
   	 */
   	private void comeBack(){
        if (isMenuDrawerOpened()) {
        	mNavigationDrawerLayout.closeDrawers();
		} else {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);

        	// The positive button carries the cancel text and only closes the dialog; the negative
        	// button carries the confirm text and finishes the activity.
        	builder.setMessage(R.string.dialog_exit_confirm)
        	.setPositiveButton(R.string.dialog_exit_confirm_cancel,	new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        		}
        	})
        	.setNegativeButton(R.string.dialog_exit_confirm_fire, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			finish();
        		}
        	});
        	builder.create().show();
        }
   	}

   	/**
   	 * Shows a size's minimum order quantity between two text parts, and continues to the photo
   	 * folder when the user accepts.
   	 */
   	public void alertMoq(final PhotoSizeData photoSizeData){
   		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

    	builder.setMessage(getString(R.string.dialog_minimum_amount_front) + String.valueOf(photoSizeData.getMoq()) + getString(R.string.dialog_minimum_amount_back))
    	.setPositiveButton(R.string.dialog_minimum_amount_fire,	new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			goToSelectPhotoFolder(photoSizeData);
    		}
    	});
    	builder.create().show();
		
   	}
   	
   	/**
   	 * The chosen size is stored in the singleton before the photo folder screen starts; this
   	 * activity finishes, and resetData clears the size when it is created again.
   	 */
   	public void goToSelectPhotoFolder(PhotoSizeData photoSizeData){
   		Intent intent = new Intent();
		intent.setClass(this, SelectPhotoFolder.class);
		AppGlobalVariable.getInstance().setPhotoSizeData(photoSizeData);

		startActivity(intent);
    	finish();
   	}

	/**
	 * Uses the current Facebook access token if there is one; otherwise starts a login asking for
	 * email, birthday and friends, and reads the data once it succeeds.
	 */
	private void syncFacebook(Fragment fragment) {
		if(mProgressDlg != null && !mProgressDlg.isShowing()) mProgressDlg.show();

		final Fragment childFragment = fragment;

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		Log.d("Facebook", "accessToken=" + accessToken);
		if(accessToken == null) {
			Collection<String> permissions = new ArrayList<String>();
			permissions.add("email");
			permissions.add("user_birthday");
			permissions.add("user_friends");

			LoginManager.getInstance().logInWithReadPermissions(this, permissions);
			// The manager and callback are set up after the login call returns.
			mCallbackManager = CallbackManager.Factory.create();
			LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult result) {
					AccessToken accessToken = result.getAccessToken();
					Log.i("Facebook", "permissions accessToken=" + accessToken);

					getFBData(accessToken, childFragment);
				}

				@Override
				public void onCancel() {
					// Cancel and error dismiss the dialog directly, even while a network task is
					// still running.
					if(mProgressDlg != null && mProgressDlg.isShowing()) {
						mProgressDlg.dismiss();
					}
				}

				@Override
				public void onError(FacebookException exception) {
					if(mProgressDlg != null && mProgressDlg.isShowing()) {
						mProgressDlg.dismiss();
					}
				}
			});
		} else {
			getFBData(accessToken, childFragment);
		}
	}

	/**
	 * Requests the user's id, name, email, birthday and friends, turns the user and each friend
	 * that has both a name and a birthday into an anniversary, and stores them.
	 */
	private void getFBData(AccessToken accessToken, final Fragment childFragment) {
		GraphRequest graphRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject data, GraphResponse graphResponse) {
				// Keyed by the message text, so two people whose messages match are stored once,
				// the later one replacing the earlier.
				TreeMap<String, AnniversayData> treeMap = new TreeMap<String, AnniversayData>();

				// A null data object still leads to the finish toast, with nothing stored.
				if(data != null) {
					Log.d("Facebook", "object=" + data);

					AnniversayData userData = parseFbUserData(data);
					if(userData != null) {
						treeMap.put(userData.getMsg(), userData);
					}

					// friends is read as an object whose data field holds the friend array.
					String fbFriendString = data.optString("friends");
					
					if(fbFriendString.length() > 0) {
						try {
							JSONObject jsonObject = new JSONObject(fbFriendString);
							String dataString = jsonObject.optString("data");

							if(dataString.length() > 0) {
								JSONArray jsonArray = new JSONArray(dataString);

								if(jsonArray.length() > 0) {
									for(int i = 0; i < jsonArray.length(); i++) {
										String friendString = jsonArray.optString(i);

										Log.d("Facebook", "friendStr=" + friendString);
										if(friendString.length() > 0) {
											JSONObject fbFriendDataObj = new JSONObject(friendString);
											AnniversayData friendData = parseFbUserData(fbFriendDataObj);
											if(friendData != null) {
												treeMap.put(friendData.getMsg(), friendData);
											}
										}
									}
								}
							}
						} catch (JSONException e) {
							// Entries parsed before the error are still stored below.
							e.printStackTrace();

							dissmissProgressDlg();
						}
					}
				}

				// Inserted in the TreeMap's key order.
				for (Map.Entry<String, AnniversayData> entry : treeMap.entrySet()) {
					AnniversayData.insert(AnniversayData.getDao(NavigationMain.this), entry.getValue());
				}

				// The fragment is told to refresh only if it is an AnniversaryFragement.
				if(childFragment instanceof AnniversaryFragement) {
					((AnniversaryFragement) childFragment).notifyDataChange();
				}

				Toast.makeText(NavigationMain.this, getString(R.string.sync_finish), Toast.LENGTH_SHORT).show();

				dissmissProgressDlg();
			}
		});

		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email,birthday,friends");
		graphRequest.setParameters(parameters);
		graphRequest.executeAsync();
	}

	/**
	 * Returns null unless both name and birthday are non-empty; the birthday string is stored as
	 * received, without the conversion contact dates get.
	 */
	private AnniversayData parseFbUserData(JSONObject userObj) {
		String name = userObj.optString("name");
		String birthday = userObj.optString("birthday");
		if(name.length() <= 0 || birthday.length() <= 0) {
			return null;
		}

		String desc = name + getString(R.string.happy_birth);

		// The last argument is 2 for Facebook entries, 1 for contacts and 0 for manual ones in
		// this class.
		return new AnniversayData(birthday, desc, 2);
	}

	/**
	 * Lets the user pick a date, starting from today, then asks for a message in a custom dialog
	 * and inserts the anniversary.
	 */
	private void addAnniversary(Fragment fragment) {
		Calendar calendar = Calendar.getInstance();
		final Fragment childFragment = fragment;

		DatePickerDialog datePickerDialog = new DatePickerDialog(NavigationMain.this, R.style.DialogTheme,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						try {
							// DatePicker months start at 0, hence month + 1; the fields are not
							// zero-padded, so month 2 and day 7 end in "/3/7".
							final String dateStr = year + "/" + (month + 1) + "/" + day;
							// Parsed back only to build the title; numeric parsing accepts the
							// unpadded fields.
							Date selectDate = new SimpleDateFormat("yyyy/MM/dd").parse(dateStr);
							if(selectDate != null) {
								// Weekday and month abbreviations follow the default locale.
								final SimpleDateFormat sdf2 = new SimpleDateFormat("EEE - MMM d");
								String dateTitle = sdf2.format(selectDate);

								LayoutInflater layoutInflater = LayoutInflater.from(NavigationMain.this);
								View dialogView = layoutInflater.inflate(R.layout.cust_anniversary_dialog_layout, null);
								TextView dateTitleTv = (TextView) dialogView.findViewById(R.id.date_title_tv);
								dateTitleTv.setText(dateTitle);

								final EditText msgEdit = (EditText)dialogView.findViewById(R.id.msg_edit);
								msgEdit.setHint(NavigationMain.this.getString(R.string.app_name)
										+ NavigationMain.this.getString(R.string.somebody_birth));
								final AlertDialog alertDialog = new AlertDialog.Builder(NavigationMain.this)
										.setView(dialogView)
										.create();

								LinearLayout addLinear = (LinearLayout) dialogView.findViewById(R.id.add_Linear);
								addLinear.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// An empty message keeps the dialog open and shows a
										// toast.
										if(msgEdit.getText().toString().length() <= 0) {
											Toast.makeText(NavigationMain.this, NavigationMain.this.getString(R.string.enter_anniversary_desc), Toast.LENGTH_SHORT).show();
											return;
										}

										// Stored with the unpadded date string from the picker and
										// source value 0.
										AnniversayData data = new AnniversayData(dateStr, msgEdit.getText().toString(), 0);
										AnniversayData.insert(AnniversayData.getDao(NavigationMain.this), data);
										((AnniversaryFragement)childFragment).notifyDataChange();

										alertDialog.dismiss();
									}
								});
								LinearLayout cancelLinear = (LinearLayout) dialogView.findViewById(R.id.cancel_Linear);
								cancelLinear.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
									}
								});

								alertDialog.show();
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		datePickerDialog.show();
	}

	/**
	 * Reads every contact on the calling thread, looks up each one's birthday event, stores a
	 * birthday anniversary for each date that parses, then refreshes the fragment.
	 */
	private void syncContacts(Fragment fragment) {
		if(mProgressDlg != null && !mProgressDlg.isShowing()) mProgressDlg.show();
		Cursor phones = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,null,null,null, null);

		// Keyed by message, so contacts sharing a display name produce one entry, the last one
		// read.
		TreeMap<String, AnniversayData> treeMap = new TreeMap<String, AnniversayData>();

		while (phones.moveToNext())
		{
			String name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			int id = phones.getInt(phones.getColumnIndex(ContactsContract.Contacts._ID));

			/* This is our select query or condition on the basis of which we're gonna get required record from db.*/
			String col_Event = ContactsContract.CommonDataKinds.Event.TYPE;
			// Matches only birthday event rows of this contact; the id comes from the contacts
			// cursor as an int.
			final String SELECTION = ContactsContract.Data.MIMETYPE + "='"
					+ ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
					+ "' and " + col_Event + "='" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + "' and " + ContactsContract.Data.CONTACT_ID + " = "
					+ id;

			/*Use this Projection to get birthdate from DB*/
			String[] projection = new String[]{ContactsContract.CommonDataKinds.Event.START_DATE};

			/* Cursor which is having required data*/
			Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, SELECTION, null, null );
			String cdate = null;
			// Only the first birthday row of a contact is used.
			if (cursor.moveToFirst()) {
				cdate = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
			}

			if(cdate != null) {
				try {
					// Dates not in yyyy-MM-dd form throw and that contact is skipped; the rest are
					// stored with slashes instead of dashes and two-digit month and day.
					Date birthDate = new SimpleDateFormat("yyyy-MM-dd").parse(cdate);
					String dateStr = new SimpleDateFormat("yyyy/MM/dd").format(birthDate);

					AnniversayData contactData = new AnniversayData(dateStr,
							name + getString(R.string.somebody_birth),
							1);

					treeMap.put(contactData.getMsg(), contactData);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			// Each per-contact cursor is closed before the next contact is read.
			cursor.close();
		}
		phones.close();

		for (Map.Entry<String, AnniversayData> entry : treeMap.entrySet()) {
			AnniversayData.insert(AnniversayData.getDao(this), entry.getValue());
		}

		if(fragment instanceof AnniversaryFragement) {
			((AnniversaryFragement)fragment).notifyDataChange();
		}

		Toast.makeText(this, getString(R.string.sync_finish), Toast.LENGTH_SHORT).show();

		// If a network task is still running, the dialog stays until that task ends.
		dissmissProgressDlg();

	}

	@Override
	protected void rePost(HttpPostData httpPostData){
		// Restarts the task whose URL equals the failed request's URL, with the same parameters;
		// every endpoint is checked, not just up to the first match.
		if(httpPostData.getUrl().equals(AppConstants.getURL_GET_PRODUCT_TYPE())){
			new GetAllProductTypes(NavigationMain.this, httpPostData.getParams()).execute(AppConstants.getURL_GET_PRODUCT_TYPE());
		}
		if(httpPostData.getUrl().equals(AppConstants.getURL_GET_ALL_PRODUCTS())){
			new GetAllProductsLoading(NavigationMain.this, httpPostData.getParams()).execute(AppConstants.getURL_GET_ALL_PRODUCTS());
		}
		if(httpPostData.getUrl().equals(AppConstants.getURL_GET_NEWEST_VERSION())){
			new GetNewestVersionLoading(NavigationMain.this, httpPostData.getParams()).execute(AppConstants.getURL_GET_NEWEST_VERSION());
		}
		if(httpPostData.getUrl().equals(AppConstants.getURL_GET_PRINT_FRAMES())){
			new GetPrintFramesLoading(NavigationMain.this, httpPostData.getParams()).execute(AppConstants.getURL_GET_PRINT_FRAMES());
		}
		if(httpPostData.getUrl().equals(AppConstants.getURL_GET_HEAD_FRAMES())){
			new GetHeadFramesLoading(NavigationMain.this, httpPostData.getParams()).execute(AppConstants.getURL_GET_HEAD_FRAMES());
		}
		if(httpPostData.getUrl().equals(AppConstants.getURL_GET_ALL_FRAMES())){
			new GetAllFramesLoading(NavigationMain.this, httpPostData.getParams()).execute(AppConstants.getURL_GET_ALL_FRAMES());
		}
		if(httpPostData.getUrl().equals(AppConstants.getURL_GET_TYPES())){
			new GetTypesLoading(NavigationMain.this, httpPostData.getParams()).execute(AppConstants.getURL_GET_TYPES());
		}
		if(httpPostData.getUrl().equals(AppConstants.getURL_GET_ALL_ONLINE_NON_PRINTING_PRODUCTS())){
			new GetAllOnlineNONPrintingProductsLoading(NavigationMain.this, httpPostData.getParams()).execute(AppConstants.getURL_GET_ALL_ONLINE_NON_PRINTING_PRODUCTS());
		}
	}

	/**
	 * Rebuilds the remembered screen with a product reload and puts its title into the custom
	 * title view.
	 */
	@Override
	public void onLoginSuccess() {
		selectItem(lastItem, true);
		TextView commonActionBarTitleTextView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarTitleTextView);
		commonActionBarTitleTextView.setText(mTitle.toString());
	}

	@Override
	public void onSelectCityLanguageSuccess() {
		TextView commonActionBarTitleTextView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarTitleTextView);
		commonActionBarTitleTextView.setText(mTitle.toString());
		// Refreshes the drawer rows after a city or language change.
		mNavigationLeftDrawerAdapter.notifyDataSetChanged();
	}

	/**
	 * Only refreshes the title text.
	 */
	@Override
	public void onLanguageItemClick() {
		TextView commonActionBarTitleTextView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.commonActionBarTitleTextView);
		commonActionBarTitleTextView.setText(mTitle.toString());
	}
}
