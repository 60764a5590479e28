/*
 * Shows the bank-transfer payment screen for the order held in AppGlobalVariable. The amount,
 * currency label and message are chosen by the selected city id, and the remittance-account field
 * may be pre-filled. The action bar's next button checks the typed digits and then starts a chain
 * of network tasks. When not in order-track mode it first posts user info; both modes then fetch
 * the user's orders, and a create-order request is posted only if the held order is still NEW on
 * the server. A successful create stores the digits and finishes with RESULT_OK. Each failed task
 * passes its HttpPostData to the base handler, and rePost starts a new task for the matching URL.
 */
package com.melmelin.joyphotos.payment;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.CreateOrderWithUsernameData;
import com.melmelin.joyphotos.db.datamodel.GetUsersAllOrdersByUserNameData;
import com.melmelin.joyphotos.db.datamodel.HttpPostData;
import com.melmelin.joyphotos.db.datamodel.OrderDetailJsonData;
import com.melmelin.joyphotos.db.datamodel.ResponseMultiDetail;
import com.melmelin.joyphotos.db.datamodel.UserInfoAddData;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.BaseActionBarActivity;
import com.melmelin.joyphotos.util.HttpUtils;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BankTransfer extends BaseActionBarActivity {

	/**
	 * View fields are bound in findViews; the next-button listener reads
	 * bankTransferRemittanceAccount only on click, so it is non-null by then even though
	 * addCustomActionBar runs earlier.
	 */
	private TextView bankTransferMessage;
	private TextView remittance;
	private TextView remittanceDollar;
	private TextView fillRemittanceAccountTextView;
	private EditText bankTransferRemittanceAccount;
	
	/**
	 * Shared by UserInfoAddLoading and CreateOrderLoading: each dismisses any showing dialog here
	 * before replacing it. GetUsersAllOrdersByUserNameLoading declares its own field of the same
	 * name, which hides this one, so its dialog is a separate object.
	 */
	private ProgressDialog progressDlg;
	/**
	 * The order this screen pays for, copied from the global in queryDataBase. initData and the
	 * order tasks call methods on it with no null check, so it must be set before the screen
	 * opens.
	 */
	private GetUsersAllOrdersByUserNameData getUsersAllOrdersByUserNameData;
	/**
	 * May be null. A null value takes the same paths as true: the next button skips the user-info
	 * post, and initData does not pre-fill the remembered account.
	 */
	private Boolean isOrderTrack;
	
	/**
	 * Filled from the orders response and scanned for the held order's id and status.
	 */
	private List<GetUsersAllOrdersByUserNameData> listGetUsersAllOrdersByUserName;

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is replaced by whatever languageToSelect returns for it, so resource
		// lookups in this activity go through that returned context.
		super.attachBaseContext(AppGlobalVariable.getInstance().languageToSelect(newBase));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// defaultSetting must run before findViews because it sets the content view, and
		// queryDataBase must run before initData because initData reads the held order and the
		// order-track flag.
		defaultSetting();
		queryDataBase();
		findViews();
		initData();
		setSystemServices();
		setLinstener();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			setupLollipopFeatures();
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event finishes the screen, with no result set; repeated key
        // events fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	BankTransfer.this.finish();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setupLollipopFeatures(){
	}
	
	private void setSystemServices() {
	}

	private void defaultSetting() {
		setContentView(R.layout.bank_transfer_layout);
		ColorDrawable colorDrawable = new ColorDrawable(this.getResources().getColor(R.color.action_bar_back_ground_color));
		this.getSupportActionBar().setBackgroundDrawable(colorDrawable);
		// With only DISPLAY_SHOW_CUSTOM set, the bar shows only the custom view attached at the
		// end of addCustomActionBar.
		this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		addCustomActionBar(getString(R.string.bank_transfer_title), getString(R.string.bank_transfer_come_back_text));
	}
	
	private void queryDataBase(){
		isOrderTrack = AppGlobalVariable.getInstance().getIsOrderTrack();
		getUsersAllOrdersByUserNameData = AppGlobalVariable.getInstance().getGetUsersAllOrdersByUserNameData();
	}

	private void findViews() {
		bankTransferMessage = (TextView)this.findViewById(R.id.bankTransferMessage);
		remittance = (TextView)this.findViewById(R.id.remittance);
		remittanceDollar = (TextView)this.findViewById(R.id.remittanceDollar);
		fillRemittanceAccountTextView = (TextView)this.findViewById(R.id.fillRemittanceAccountTextView);
		bankTransferRemittanceAccount = (EditText)this.findViewById(R.id.bankTransferRemittanceAccount);
	}

	private void initData() {
		// City ids 3 and 4 each get their own message; every other id, including unknown ones,
		// gets the first message.
		switch(AppGlobalVariable.getInstance().getSelectCityDataId()){
		case 3:
			bankTransferMessage.setText(R.string.bank_transfer_message_2);
			break;
		case 4:
			bankTransferMessage.setText(R.string.bank_transfer_message_3);
			break;
		default:
			bankTransferMessage.setText(R.string.bank_transfer_message_1);
			break;
		}
		switch(AppGlobalVariable.getInstance().getSelectCityDataId()){
		case 3:
			// For city 3 the total string must parse as a double. It is printed in the default
			// locale with at least two decimals, so "12.5" becomes "12.50"; with an English
			// locale, "1234.5" becomes "1,234.50".
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMinimumFractionDigits(2);
			remittance.setText(formatter.format(Double.valueOf(getUsersAllOrdersByUserNameData.getTotalAmt())));
			remittanceDollar.setText(getString(R.string.dollar_sg));
			break;
		case 4:
			// Cities other than 3 show the total string exactly as stored.
			remittance.setText(getUsersAllOrdersByUserNameData.getTotalAmt());
			remittanceDollar.setText(getString(R.string.dollar_cn));
			break;
		default:
			remittance.setText(getUsersAllOrdersByUserNameData.getTotalAmt());
			remittanceDollar.setText(getString(R.string.dollar_tw));
			break;
		}
		
		// Html.fromHtml lets markup inside the string resource render as styled text.
		fillRemittanceAccountTextView.setText(Html.fromHtml(getResources().getString(R.string.fill_remittance_account)));
		
		// Pre-fill priority: the order's own last-4 digits win if they are non-null, non-empty and
		// not "0". Otherwise, outside order-track mode, the account remembered in the global is
		// used under the same rules. "0" is treated like no value in both cases.
		if(getUsersAllOrdersByUserNameData.getLast4CardNo()!=null && !getUsersAllOrdersByUserNameData.getLast4CardNo().equals("") && !getUsersAllOrdersByUserNameData.getLast4CardNo().equals("0")){
			bankTransferRemittanceAccount.setText(getUsersAllOrdersByUserNameData.getLast4CardNo());
		}else{
			if(isOrderTrack!=null && !isOrderTrack && AppGlobalVariable.getInstance().getRemittanceAccount()!=null && !AppGlobalVariable.getInstance().getRemittanceAccount().equals("0") && !AppGlobalVariable.getInstance().getRemittanceAccount().equals("")){
				bankTransferRemittanceAccount.setText(AppGlobalVariable.getInstance().getRemittanceAccount());
			}
		}
	}

	private void addCustomActionBar(String actionBarTitleTxt, String actionBarHomeTxt) {
		View customView = LayoutInflater.from(this).inflate(R.layout.common_action_bar_layout, null);
        TextView actionBarTitleTextView = (TextView) customView.findViewById(R.id.commonActionBarTitleTextView);
        actionBarTitleTextView.setText(actionBarTitleTxt);
        actionBarTitleTextView.setSelected(true);
        TextView actionBarHomeTextView = (TextView) customView.findViewById(R.id.commonActionBarHomeTextView);
        actionBarHomeTextView.setText(actionBarHomeTxt);
        ImageView imageView = (ImageView) customView.findViewById(R.id.commonActionBarHomeImageView);
        imageView.setVisibility(View.GONE);
        LinearLayout commonActionBarHomeLinearLayout = (LinearLayout) customView.findViewById(R.id.commonActionBarHomeLinearLayout);
        commonActionBarHomeLinearLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				BankTransfer.this.finish();
			}
        });
        TextView actionBarNextTextView = (TextView) customView.findViewById(R.id.commonActionBarNextTextView);
        actionBarNextTextView.setText(getString(R.string.bank_transfer_next_text));
        LinearLayout commonActionBarNextLinearLayout = (LinearLayout) customView.findViewById(R.id.commonActionBarNextLinearLayout);
        commonActionBarNextLinearLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// An empty field is accepted and later gives payment type "ATM". A field of 1 to 3
				// characters, for example "12", shows the dialog and stops. A field of 4 or more
				// characters continues.
				if(bankTransferRemittanceAccount.getText().toString().length()>0 && bankTransferRemittanceAccount.getText().toString().length()<4){
					AlertDialog.Builder builder = new AlertDialog.Builder(BankTransfer.this);
					builder
					.setMessage(R.string.bank_transfer_dialog_enter_remittance_account)
					.setNegativeButton(R.string.bank_transfer_dialog_enter_remittance_account_fire, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					return;
				}
				// Outside order-track mode the user profile is posted first, and its success
				// handler then starts the orders fetch. In order-track mode, or when the flag is
				// null, the orders fetch starts directly.
				if(isOrderTrack!=null && !isOrderTrack){
					List<NameValuePair> paramsUser = new ArrayList<NameValuePair>();
					String userLocaleId = String.valueOf(AppGlobalVariable.getInstance().getUserLocaleId());
					paramsUser.add(new BasicNameValuePair(
							"user_id",
							userLocaleId));
					paramsUser.add(new BasicNameValuePair(
							"first_name",
							AppGlobalVariable.getInstance().getUserFirstName()));
					paramsUser.add(new BasicNameValuePair(
							"last_name",
							AppGlobalVariable.getInstance().getUserFirstName()));
					// If any of the three login-type flags is set, tel and mobile both take the
					// stored mobile number; otherwise both take the username.
					if (AppGlobalVariable.getInstance().getIsWxLogin()
							|| AppGlobalVariable.getInstance().getIsQQLogin()
							|| AppGlobalVariable.getInstance().getIsFBLogin()) {
						paramsUser.add(new BasicNameValuePair(
								"tel", AppGlobalVariable.getInstance().getUserMobile()));
						paramsUser.add(new BasicNameValuePair(
								"mobile",
								AppGlobalVariable.getInstance().getUserMobile()));
					} else {
						paramsUser.add(new BasicNameValuePair(
								"tel", AppGlobalVariable.getInstance().getUserName()));
						paramsUser.add(new BasicNameValuePair(
								"mobile",
								AppGlobalVariable.getInstance().getUserName()));
					}
					paramsUser.add(new BasicNameValuePair(
							"email", AppGlobalVariable.getInstance().getUserEmail()));
					paramsUser.add(new BasicNameValuePair(
							"country", AppGlobalVariable.getInstance().getCountry()));
					paramsUser.add(new BasicNameValuePair(
							"city", AppGlobalVariable.getInstance().getCity()));
					paramsUser.add(new BasicNameValuePair(
							"county", AppGlobalVariable.getInstance().getCounty()));
					paramsUser.add(new BasicNameValuePair(
							"address", AppGlobalVariable.getInstance().getAddress()));
					paramsUser.add(new BasicNameValuePair(
							"zipcode", AppGlobalVariable.getInstance().getZipCode()));
					// City-dependent extras: ids 1 and 2 add nothing, id 4 adds dist1 to dist3
					// from city, county and areas, and every other id, including 3, adds address2.
					switch (AppGlobalVariable.getInstance()
							.getSelectCityDataId()) {
					case 1:
					case 2:
						break;
					case 4: {
						paramsUser.add(new BasicNameValuePair(
								"dist1", AppGlobalVariable.getInstance().getCity()));
						paramsUser.add(new BasicNameValuePair(
								"dist2", AppGlobalVariable.getInstance().getCounty()));
						paramsUser.add(new BasicNameValuePair(
								"dist3", AppGlobalVariable.getInstance().getAreas()));
					}
						break;
					default: {
						paramsUser.add(new BasicNameValuePair(
								"address2",
								AppGlobalVariable.getInstance().getSecondAddress()));
					}
						break;
					}
					paramsUser.add(new BasicNameValuePair(
							"birthday", ""));
					paramsUser.add(new BasicNameValuePair(
							"type", "Default"));
					String deviceId = AppGlobalVariable.getInstance()
							.getDeviceId_2();
					paramsUser.add(new BasicNameValuePair(
							"device_id", deviceId));
					// The typed text is sent as is and may be empty.
					String last4CardNo = bankTransferRemittanceAccount.getText().toString();
					paramsUser.add(new BasicNameValuePair(
							"last_4_card_no", last4CardNo));
					new UserInfoAddLoading(	BankTransfer.this, paramsUser).execute(AppConstants.getURL_URL_USER_INFO_ADD());
				}else{
					// In order-track mode no profile is posted; only the username is sent to fetch
					// the orders.
					List<NameValuePair> paramsUserName = new ArrayList<NameValuePair>();
					String username = AppGlobalVariable.getInstance().getUserName();
					paramsUserName.add(new BasicNameValuePair(
							"username",
							username));
					new GetUsersAllOrdersByUserNameLoading(BankTransfer.this, paramsUserName).execute(AppConstants.getURL_GET_USERS_ALL_ORDERS_BY_USERNAME());
				}
			}
        });

		// The custom view is attached after both listeners are wired, so the bar never shows
		// buttons without handlers.
		this.getSupportActionBar().setCustomView(customView);
	}
	
	/**
	 * First step of the non-order-track chain: posts the user profile and, on success, starts the
	 * orders fetch.
	 */
	private class UserInfoAddLoading extends AsyncTask<String, Integer, ResponseMultiDetail> {

		private Context context;
		private HttpPostData httpPostData = null;
		private List<NameValuePair> params;

		public UserInfoAddLoading(Context context,
				List<NameValuePair> paramsIn) {
			this.context = context;
			this.params = paramsIn;
		}

		@Override
		protected void onPreExecute() {
			if (progressDlg != null && progressDlg.isShowing()) {
				progressDlg.dismiss();
			}
			// Uses the activity's shared progressDlg field, so CreateOrderLoading can dismiss this
			// dialog later.
			progressDlg = new ProgressDialog(context);
			progressDlg.setMessage(getString(R.string.dialog_dataLoading_pleaseWait));
			progressDlg.setCancelable(false);
			progressDlg.setIndeterminate(true);
			progressDlg.show();
		}

		@Override
		protected ResponseMultiDetail doInBackground(String... urls) {
			// urls comes from the execute() call: urls[0] is the url.
			httpPostData = new HttpPostData(urls[0], params);

			// httpPostData is built before the request, so even when the request throws,
			// onPostExecute still has the URL and params to put into the error message.
			try {
				String response = HttpUtils.doHttpsResponse(urls[0], params);
				Gson gson = new Gson();
				Type type = new TypeToken<ResponseMultiDetail<UserInfoAddData>>() {}.getType();
				// Any network or parse exception becomes a null result, which onPostExecute routes
				// to the error handler.
				return gson.fromJson(response, type);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ResponseMultiDetail result) {
			try {
				if (result == null) {
					throw new Exception();
				}

				// Only stat "200" counts as success. Any other stat sends no error message: the
				// dialog is dismissed and the screen stays open. On success the typed digits are
				// saved in the global so initData can pre-fill them next time.
				if (result.stat.equals("200")) {
					AppGlobalVariable.getInstance().setRemittanceAccount(bankTransferRemittanceAccount.getText().toString());
					List<NameValuePair> paramsUserName = new ArrayList<NameValuePair>();
					String userName = AppGlobalVariable.getInstance().getUserName();
					paramsUserName.add(new BasicNameValuePair(
							"username",
							userName));
					new GetUsersAllOrdersByUserNameLoading(BankTransfer.this, paramsUserName).execute(AppConstants.getURL_GET_USERS_ALL_ORDERS_BY_USERNAME());
				}
			} catch (Exception e) {
				// A null result, from a network or parse failure, and any exception here go to the
				// base handler as Handler_Error with the request, so rePost can send it again.
				Message msg = new Message();
				msg.what = Handler_Error;
				msg.obj = httpPostData;
				base_Handler.sendMessage(msg);
			} finally {
				if (progressDlg != null && progressDlg.isShowing()) {
					progressDlg.dismiss();
				}
			}
		}
	}
	
	/**
	 * Checks on the server that the held order is still NEW before creating it, and rebuilds the
	 * create-order request from the held order.
	 */
	private class GetUsersAllOrdersByUserNameLoading extends AsyncTask<String, Integer, ResponseMultiDetail> {

		private Context context;
		private HttpPostData httpPostData = null;
		private List<NameValuePair> params;
		/**
		 * This field hides the activity's progressDlg, so the dialog shown here is dismissed only
		 * by this task's own onPostExecute.
		 */
		private ProgressDialog progressDlg;

		public GetUsersAllOrdersByUserNameLoading(Context context, List<NameValuePair> paramsIn) {
			this.context = context;
			this.params = paramsIn;
		}

		@Override
		protected void onPreExecute() {
			if (progressDlg != null && progressDlg.isShowing()) {
				progressDlg.dismiss();
			}
			progressDlg = new ProgressDialog(context);
			progressDlg.setMessage(getString(R.string.dialog_dataLoading_pleaseWait));
			progressDlg.setCancelable(false);
			progressDlg.setIndeterminate(true);
			progressDlg.show();
		}

		@Override
		protected ResponseMultiDetail doInBackground(String... urls) {
			// urls comes from the execute() call: urls[0] is the url.
			httpPostData = new HttpPostData(urls[0], params);

			try {
				// Unlike the other two tasks, this one sends its params through doGetResponse.
				String response = HttpUtils.doGetResponse(urls[0], params);
				Gson gson = new Gson();
				// The type token makes Gson parse the result as a list of order records. The cast
				// in onPostExecute depends on this.
				Type type = new TypeToken<ResponseMultiDetail<List<GetUsersAllOrdersByUserNameData>>>() {}.getType();
				return gson.fromJson(response, type);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ResponseMultiDetail result) {
			try {
				if (result == null) {
					throw new Exception();
				}

				if (result.stat.equals("200")) {
					listGetUsersAllOrdersByUserName = (List<GetUsersAllOrdersByUserNameData>) result.getResult();
					
					boolean isNew = false;
					// Looks for the entry whose id equals the held order's id and whose status is
					// exactly "NEW", and stops at the first match. If the order is missing or has
					// another status, the finishing dialog is shown instead.
					for(int i = 0; i < listGetUsersAllOrdersByUserName.size(); i++){
						if(listGetUsersAllOrdersByUserName.get(i).getId().equals(getUsersAllOrdersByUserNameData.getId()) && listGetUsersAllOrdersByUserName.get(i).getStatus().equals("NEW")){
							isNew = true;
							break;
						}
					}
					
					if(isNew){
						// Order lines are copied from the held order, and gson.toJson turns them
						// into the JSON array sent as order_detail_json.
						List<OrderDetailJsonData> list = new ArrayList<OrderDetailJsonData>();
						for (int j = 0; j < getUsersAllOrdersByUserNameData.getOrderDetails().size(); j++) {
							String productId = getUsersAllOrdersByUserNameData.getOrderDetails().get(j).getProductId();
							String optionId = getUsersAllOrdersByUserNameData.getOrderDetails().get(j).getOptionId();
							String imageId = getUsersAllOrdersByUserNameData.getOrderDetails().get(j).getImageId();
							String qty = getUsersAllOrdersByUserNameData.getOrderDetails().get(j).getQty();
							String unitPrice = getUsersAllOrdersByUserNameData.getOrderDetails().get(j).getUnitPrice();
							String imagePath = getUsersAllOrdersByUserNameData.getOrderDetails().get(j).getImagePath();
							list.add(new OrderDetailJsonData(productId, optionId, imageId, qty, unitPrice, imagePath));
						}
						Gson gson = new Gson();
						
						List<NameValuePair> paramsCreateOrder = new ArrayList<NameValuePair>();
						paramsCreateOrder.add(new BasicNameValuePair("order_number", getUsersAllOrdersByUserNameData.getOrderNumber()));
						paramsCreateOrder.add(new BasicNameValuePair("username", AppGlobalVariable.getInstance().getUserName()));
						paramsCreateOrder.add(new BasicNameValuePair("creation_date", getUsersAllOrdersByUserNameData.getCreationDate()));
						paramsCreateOrder.add(new BasicNameValuePair("discount_amt", getUsersAllOrdersByUserNameData.getDiscount_amt()));
						paramsCreateOrder.add(new BasicNameValuePair("shipment_amt", getUsersAllOrdersByUserNameData.getShipment_amt()));
						paramsCreateOrder.add(new BasicNameValuePair("total_amt", getUsersAllOrdersByUserNameData.getTotalAmt()));
						paramsCreateOrder.add(new BasicNameValuePair("consignee", getUsersAllOrdersByUserNameData.getConsignee()));
						paramsCreateOrder.add(new BasicNameValuePair("consignee_tel", getUsersAllOrdersByUserNameData.getConsigneeTel()));
						paramsCreateOrder.add(new BasicNameValuePair("delivery_address", getUsersAllOrdersByUserNameData.getDeliveryAddress()));
						paramsCreateOrder.add(new BasicNameValuePair("order_detail_json", gson.toJson(list)));
						paramsCreateOrder.add(new BasicNameValuePair("name", getUsersAllOrdersByUserNameData.getName()));
						paramsCreateOrder.add(new BasicNameValuePair("tel", getUsersAllOrdersByUserNameData.getTel()));
						paramsCreateOrder.add(new BasicNameValuePair("note2", getUsersAllOrdersByUserNameData.getNote2()));
						paramsCreateOrder.add(new BasicNameValuePair("note", getUsersAllOrdersByUserNameData.getNote()));
						// An empty field sends payment_type "ATM" and a null last_4_card_no.
						// Otherwise the digits are appended to the type, so "5678" gives
						// "ATM-5678" and last_4_card_no "5678".
						if(bankTransferRemittanceAccount.getText().toString().equals("")){
							paramsCreateOrder.add(new BasicNameValuePair("payment_type", "ATM"));
							paramsCreateOrder.add(new BasicNameValuePair("last_4_card_no", null));
						}else{
							paramsCreateOrder.add(new BasicNameValuePair("payment_type", "ATM-" + bankTransferRemittanceAccount.getText().toString()));
							paramsCreateOrder.add(new BasicNameValuePair("last_4_card_no", bankTransferRemittanceAccount.getText().toString()));
						}
						paramsCreateOrder.add(new BasicNameValuePair("discount_code", getUsersAllOrdersByUserNameData.getDiscount_code()));
		
						new CreateOrderLoading(BankTransfer.this, paramsCreateOrder).execute(AppConstants.getURL_CREATE_ORDER());
					}else{
						// Its button finishes the screen without setting a result.
						AlertDialog.Builder builder = new AlertDialog.Builder(BankTransfer.this);
						builder
						.setMessage(R.string.bank_transfer_dialog_is_not_new)
						.setNegativeButton(R.string.bank_transfer_dialog_is_not_new_fire, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								BankTransfer.this.finish();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			} catch (Exception e) {
				// A null result, an exception while reading the list, or a failure while building
				// the order request all end here. The request posted to the base handler is the
				// orders fetch, not the create-order request.
				Message msg = new Message();
				msg.what = Handler_Error;
				msg.obj = httpPostData;
				base_Handler.sendMessage(msg);
			} finally {
				if (progressDlg != null && progressDlg.isShowing()) {
					progressDlg.dismiss();
				}
			}
		}
	}
	
	/**
	 * Last step of the chain: posts the rebuilt order and, on success, closes the screen with
	 * RESULT_OK.
	 */
	private class CreateOrderLoading extends AsyncTask<String, Integer, ResponseMultiDetail> {

		private Context context;
		private HttpPostData httpPostData = null;
		private List<NameValuePair> params;

		public CreateOrderLoading(Context context,
				List<NameValuePair> paramsIn) {
			this.context = context;
			this.params = paramsIn;
		}

		@Override
		protected void onPreExecute() {
			if (progressDlg != null && progressDlg.isShowing()) {
				progressDlg.dismiss();
			}
			progressDlg = new ProgressDialog(context);
			progressDlg.setMessage(getString(R.string.dialog_dataLoading_pleaseWait));
			progressDlg.setCancelable(false);
			progressDlg.setIndeterminate(true);
			progressDlg.show();
		}

		@Override
		protected ResponseMultiDetail doInBackground(String... urls) {
			// urls comes from the execute() call: urls[0] is the url.
			httpPostData = new HttpPostData(urls[0], params);

			try {
				// Posted through doHttpsResponse, like the user-info request.
				String response = HttpUtils.doHttpsResponse(urls[0], params);
				Gson gson = new Gson();
				Type type = new TypeToken<ResponseMultiDetail<CreateOrderWithUsernameData>>() {}.getType();
				return gson.fromJson(response, type);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ResponseMultiDetail result) {
			try {
				if (result == null) {
					throw new Exception();
				}

				// On success the typed digits are stored as last_4_card_no in the global, and the
				// caller gets RESULT_OK. A non-200 stat leaves the screen open with no error
				// message.
				if (result.stat.equals("200")) {
					AppGlobalVariable.getInstance().setLast_4_card_no(bankTransferRemittanceAccount.getText().toString());
					setResult(RESULT_OK);
					BankTransfer.this.finish();
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = Handler_Error;
				msg.obj = httpPostData;
				base_Handler.sendMessage(msg);
			} finally {
				if (progressDlg != null && progressDlg.isShowing()) {
					progressDlg.dismiss();
				}
			}
		}
	}

	/**
	 * Starts a new task of the type whose URL matches the failed request, with the same params.
	 * The three checks are independent ifs, so a URL that matches none does nothing. A restarted
	 * task continues the chain as usual on success.
	 */
	@Override
	protected void rePost(HttpPostData httpPostData) {
		if (httpPostData.getUrl().equals(AppConstants.getURL_URL_USER_INFO_ADD())) {
			new UserInfoAddLoading(this, httpPostData.getParams()).execute(AppConstants.getURL_URL_USER_INFO_ADD());
		}
		if (httpPostData.getUrl().equals(AppConstants.getURL_CREATE_ORDER())) {
			new CreateOrderLoading(this, httpPostData.getParams()).execute(AppConstants.getURL_CREATE_ORDER());
		}
		if (httpPostData.getUrl().equals(AppConstants.getURL_GET_USERS_ALL_ORDERS_BY_USERNAME())) {
			new GetUsersAllOrdersByUserNameLoading(this, httpPostData.getParams()).execute(AppConstants.getURL_GET_USERS_ALL_ORDERS_BY_USERNAME());
		}
	}
	
	private void setLinstener() {
	}
}
