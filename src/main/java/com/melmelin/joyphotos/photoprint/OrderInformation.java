package com.melmelin.joyphotos.photoprint;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.melmelin.joyphotos.NavigationMain;
import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.adapter.ImageConfirmGridAdapter;
import com.melmelin.joyphotos.adapter.PhotoAdapter;
import com.melmelin.joyphotos.db.datamodel.ByteArrayImageData;
import com.melmelin.joyphotos.db.datamodel.CalculatePromoTotalAmtData;
import com.melmelin.joyphotos.db.datamodel.CreateOrderWithUsernameData;
import com.melmelin.joyphotos.db.datamodel.GetUsersAllOrdersByUserNameData;
import com.melmelin.joyphotos.db.datamodel.HttpPostData;
import com.melmelin.joyphotos.db.datamodel.ImagesData;
import com.melmelin.joyphotos.db.datamodel.OrderDetailJsonData;
import com.melmelin.joyphotos.db.datamodel.OrderDetailSummaryJsonData;
import com.melmelin.joyphotos.db.datamodel.PhotoData;
import com.melmelin.joyphotos.db.datamodel.ResponseMultiDetail;
import com.melmelin.joyphotos.db.datamodel.ShoppingCartData;
import com.melmelin.joyphotos.payment.BankTransfer;
import com.melmelin.joyphotos.payment.PaypalMEC;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.BaseActionBarActivity;
import com.melmelin.joyphotos.util.CustomMultiPartEntity;
import com.melmelin.joyphotos.util.HttpUtils;
import com.melmelin.joyphotos.util.MultiFunction;
import com.melmelin.joyphotos.view.PhotoEditImageView;

import haoran.imagefilter.Image;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;

/**
 * Order screen: consignee, phone, address and payment method, prefilled from the account. Next
 * (OrderInformationNextListener) logs in to the gallery, makes an album named after the order
 * number, uploads the cart's photos one by one, shows them, creates the order, reads it back and
 * opens PaypalMEC or BankTransfer to pay it.
 *
 * The order number, album id and the index of the next photo to upload are kept in
 * AppGlobalVariable, so a pass that stopped half way goes on where it stopped.
 */
public class OrderInformation extends BaseActionBarActivity {

	/** AppGlobalVariable.getPayment(): which radio button was chosen. */
	private static final int PAYMENT_PAYPAL_MEC = 1;
	/**
	 * Values stored in AppGlobalVariable; any other value leaves no button checked, and
	 * submitOrder saves every choice but PayPal as bank transfer.
	 */
	private static final int PAYMENT_BANK_TRANSFER = 2;

	// Read by OrderInformationNextListener and OrderInformationAbandonListener.
	EditText orderInformationConsignee;
	EditText orderInformationTel;
	EditText orderInformationAddress;
	RadioGroup orderInformationPaymentRadioGroup;
	LoginLoading loginLoading;
	AlbumAddLoading albumAddLoading;
	PhotoAddLoading photoAddLoading;

	private TextView orderInformationConsumerDetails;
	private TextView orderInformationTotal;
	private GridView orderInformationImageGridView;
	private ImageConfirmGridAdapter imageConfirmGridAdapter;
	private List<ImagesData> listImagesData = new ArrayList<ImagesData>();

	private ProgressDialog progressDlg;
	private CookieStore mCookieStore;
	private Double totalAmt;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(AppGlobalVariable.getInstance().languageToSelect(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fixed to portrait, so a turn does not recreate the screen while uploads run.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		defaultSetting();
		findViews();
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key asks about leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			comeBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Frees the bitmaps the confirmation grid holds.
		imageConfirmGridAdapter.recycleBitmap();
		super.onDestroy();
	}

	private void defaultSetting() {
		setContentView(R.layout.order_information_layout);
		ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.action_bar_back_ground_color));
		getSupportActionBar().setBackgroundDrawable(cd);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		addCustomActionBar(getString(R.string.order_information_title), getString(R.string.order_information_come_back_text));
	}

	private void findViews() {
		orderInformationConsignee = (EditText) findViewById(R.id.orderInformationConsignee);
		orderInformationTel = (EditText) findViewById(R.id.orderInformationTel);
		orderInformationAddress = (EditText) findViewById(R.id.orderInformationAddress);
		orderInformationPaymentRadioGroup = (RadioGroup) findViewById(R.id.orderInformationPaymentRadioGroup);
		orderInformationConsumerDetails = (TextView) findViewById(R.id.orderInformationConsumerDetails);
		orderInformationTotal = (TextView) findViewById(R.id.orderInformationTotal);
		orderInformationImageGridView = (GridView) findViewById(R.id.orderInformationImageGridView);
	}

	/**
	 * Fills the form from the account and what was typed last time, and asks the shop for the
	 * cart's total.
	 */
	private void initData() {
		mCookieStore = new BasicCookieStore();
		AppGlobalVariable agv = AppGlobalVariable.getInstance();
		// An empty stored consignee falls back to the account's first name.
		orderInformationConsignee.setText(agv.getAddressee().equals("") ? agv.getUserFirstName() : agv.getAddressee());
		// Mobile sign-ups use the phone number as user name; social ones have a made-up name.
		boolean isSocialLogin = agv.getIsWxLogin() || agv.getIsQQLogin() || agv.getIsFBLogin();
		// Stored mobile first; else the user name, except after a social login, which leaves the
		// field empty.
		orderInformationTel.setText(!agv.getUserMobile().equals("") ? agv.getUserMobile() : isSocialLogin ? "" : agv.getUserName());
		orderInformationAddress.setText(agv.getAddress());
		if (agv.getPayment() == PAYMENT_PAYPAL_MEC)
			orderInformationPaymentRadioGroup.check(R.id.orderInformationPaypalMECRadioButton);
		else if (agv.getPayment() == PAYMENT_BANK_TRANSFER)
			orderInformationPaymentRadioGroup.check(R.id.orderInformationBankTransferRadioButton);

		imageConfirmGridAdapter = new ImageConfirmGridAdapter(this, listImagesData);
		orderInformationImageGridView.setAdapter(imageConfirmGridAdapter);

		// Same request as the cart's "calculate" button.
		List<OrderDetailSummaryJsonData> summary = new ArrayList<OrderDetailSummaryJsonData>();
		for (ShoppingCartData item : agv.getListShoppingCartData()) {
			String amount = null;
			// Non-printed items send their own amount; printed ones send MultiFunction.getAmout of
			// their photos times the item amount. Any other flag leaves amount null, which Gson
			// omits by default.
			switch (item.getPhotoSizeData().getIs_printing_product()) {
				case 0:
					amount = String.valueOf(item.getAmount());
					break;
				case 1:
					amount = String.valueOf(MultiFunction.getAmout(item.getDrr()) * item.getAmount());
					break;
			}
			summary.add(new OrderDetailSummaryJsonData(String.valueOf(item.getPhotoSizeData().getId()), amount));
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// No promo code: the total is asked without a promotion.
		params.add(new BasicNameValuePair("promo_code", ""));
		params.add(new BasicNameValuePair("order_detail_summary", new Gson().toJson(summary)));
		new CalculatePromoTotalAmtLoading(this, params).execute(AppConstants.getURL_CALCULATE_PROMO_TOTAL_AMT());
	}

	private void addCustomActionBar(String title, String backText) {
		View view = LayoutInflater.from(this).inflate(R.layout.common_action_bar_layout, null);
		TextView titleTextView = (TextView) view.findViewById(R.id.commonActionBarTitleTextView);
		titleTextView.setText(title);
		titleTextView.setSelected(true);
		((TextView) view.findViewById(R.id.commonActionBarHomeTextView)).setText(backText);
		((ImageView) view.findViewById(R.id.commonActionBarHomeImageView)).setVisibility(View.GONE);
		((LinearLayout) view.findViewById(R.id.commonActionBarHomeLinearLayout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comeBack();
			}
		});
		((TextView) view.findViewById(R.id.commonActionBarNextTextView)).setText(R.string.order_information_next);
		((LinearLayout) view.findViewById(R.id.commonActionBarNextLinearLayout)).setOnClickListener(new OrderInformationNextListener(this));
		getSupportActionBar().setCustomView(view);
	}

	/**
	 * Leaving asks first: giving up drops the order number, album and upload position
	 * (OrderInformationAbandonListener); the other button stays
	 * (OrderInformationAbandonCancelListener).
	 */
	private void comeBack() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.order_information_dialog_abandon)
				.setPositiveButton(R.string.order_information_dialog_abandon_fire, new OrderInformationAbandonListener(this))
				.setNegativeButton(R.string.order_information_dialog_abandon_cancel, new OrderInformationAbandonCancelListener(this))
				.show();
	}

	/**
	 * Called by OrderInformationNextListener once the form is complete: keeps the form for next
	 * time, gives the order its number unless a stopped pass already has one, and logs in to the
	 * gallery.
	 */
	void submitOrder() {
		AppGlobalVariable agv = AppGlobalVariable.getInstance();
		agv.setAddressee(orderInformationConsignee.getText().toString());
		agv.setUserMobile(orderInformationTel.getText().toString());
		agv.setAddress(orderInformationAddress.getText().toString());
		agv.setPayment(orderInformationPaymentRadioGroup.getCheckedRadioButtonId() == R.id.orderInformationPaypalMECRadioButton ? PAYMENT_PAYPAL_MEC : PAYMENT_BANK_TRANSFER);
		if (agv.getOrder_number() == null) {
			// Fourteen digits of local time followed by the locale id. Kept until payment, so a
			// stopped pass reuses it and its album.
			agv.setOrder_number(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + agv.getUserLocaleId());
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", AppConstants.METHOD_LOGIN));
		params.add(new BasicNameValuePair("username", agv.getUserName()));
		params.add(new BasicNameValuePair("password", agv.getUserPassword()));
		loginLoading = new LoginLoading(this, params);
		loginLoading.execute(AppConstants.getURL__LOGIN());
	}

	/**
	 * The photos to upload are those of the printed items in the cart, counted across items; the
	 * stored position is an index into that sequence.
	 */
	private int photoCount() {
		int count = 0;
		for (ShoppingCartData item : AppGlobalVariable.getInstance().getListShoppingCartData()) {
			// Only items with is_printing_product 1 have photos to upload.
			if (item.getPhotoSizeData().getIs_printing_product() == 1)
				count += item.getDrr().size();
		}
		return count;
	}

	/**
	 * Uploads the photo at the stored position, or, when all are up, shows the album.
	 */
	private void uploadNext() {
		AppGlobalVariable agv = AppGlobalVariable.getInstance();
		int position = agv.getPosition();
		List<ShoppingCartData> list = agv.getListShoppingCartData();
		// Walks the items, taking off each one's photo count. With items of 3 and 2 photos and
		// stored position 4, the first is passed over (4 - 3 = 1) and photo 1 of the second is
		// sent, named "<order number>_5".
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getPhotoSizeData().getIs_printing_product() != 1)
				continue;
			if (position < list.get(i).getDrr().size()) {
				startPhotoAddLoading(true, i, position, agv.getOrder_number() + "_" + (agv.getPosition() + 1), mCookieStore);
				return;
			}
			position -= list.get(i).getDrr().size();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", AppConstants.METHOD_CATEGORIES_GET_IMAGES));
		params.add(new BasicNameValuePair("cat_id", String.valueOf(agv.getAlbumId())));
		// per_page is the photo count so one page holds every upload.
		params.add(new BasicNameValuePair("per_page", String.valueOf(photoCount())));
		new ImagesLoading(this, params).execute(AppConstants.getURL_CATEGORIES_GET_IMAGES());
	}

	/**
	 * Uploads one photo: of cart item listShoppingCartDataPosition when isShoppingCart, otherwise
	 * of the current selection. Also the retry button of a failed upload
	 * (OrderInformationUploadRetryListener).
	 */
	void startPhotoAddLoading(boolean isShoppingCart, int listShoppingCartDataPosition, int position, String photoName, CookieStore cookieStore) {
		// Names come from order number and position, so an equal name means the same photo is
		// being sent again.
		PhotoAddLoading last = photoAddLoading;
		photoAddLoading = new PhotoAddLoading(isShoppingCart, listShoppingCartDataPosition, position, photoName, cookieStore);
		// A retry sends the print that was made for the failed upload.
		if (last != null && last.photoName.equals(photoName))
			photoAddLoading.byteArrayImageData = last.byteArrayImageData;
		photoAddLoading.execute(AppConstants.getURL_IMAGES_ADD_SIMPLE());
	}

	/**
	 * The order as the shop stores it: one line per photo of a printed item (its uploaded image),
	 * one line per other product.
	 */
	private void createOrder() {
		AppGlobalVariable agv = AppGlobalVariable.getInstance();
		List<OrderDetailJsonData> list = new ArrayList<OrderDetailJsonData>();
		for (ShoppingCartData item : agv.getListShoppingCartData()) {
			String productId = String.valueOf(item.getPhotoSizeData().getId());
			String unitPrice = String.valueOf(item.getPhotoSizeData().getSpecial_price());
			if (item.getPhotoSizeData().getIs_printing_product() == 1) {
				for (Object o : item.getDrr()) {
					PhotoData photo = (PhotoData) o;
					// "0" is sent as the option when the photo has no frame.
					String optionId = photo.getFrameData() == null ? "0" : String.valueOf(photo.getFrameData().getId());
					list.add(new OrderDetailJsonData(productId, optionId, String.valueOf(photo.getImage_id()),
							String.valueOf(photo.getAmount() * item.getAmount()), unitPrice, photo.getUrl()));
				}
			} else {
				list.add(new OrderDetailJsonData(productId, "0", "0", String.valueOf(item.getAmount()), unitPrice, ""));
			}
		}
		boolean isSocialLogin = agv.getIsWxLogin() || agv.getIsQQLogin() || agv.getIsFBLogin();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("order_number", agv.getOrder_number()));
		params.add(new BasicNameValuePair("username", agv.getUserName()));
		params.add(new BasicNameValuePair("creation_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
		params.add(new BasicNameValuePair("discount_amt", String.valueOf(agv.getDiscounts())));
		params.add(new BasicNameValuePair("shipment_amt", String.valueOf(agv.getPostage())));
		params.add(new BasicNameValuePair("total_amt", String.valueOf(totalAmt)));
		params.add(new BasicNameValuePair("consignee", agv.getAddressee()));
		params.add(new BasicNameValuePair("consignee_tel", agv.getUserMobile()));
		params.add(new BasicNameValuePair("delivery_address", agv.getAddress()));
		params.add(new BasicNameValuePair("order_detail_json", new Gson().toJson(list)));
		params.add(new BasicNameValuePair("name", agv.getUserFirstName()));
		// Social logins send the typed mobile; others their user name, which for them is the phone
		// number.
		params.add(new BasicNameValuePair("tel", isSocialLogin ? agv.getUserMobile() : agv.getUserName()));
		params.add(new BasicNameValuePair("note2", ""));
		params.add(new BasicNameValuePair("note", ""));
		// Bank transfer orders are sent again by BankTransfer with the remittance account.
		params.add(new BasicNameValuePair("payment_type", agv.getPayment() == PAYMENT_PAYPAL_MEC ? "PayPalMEC" : "ATM"));
		params.add(new BasicNameValuePair("last_4_card_no", null));
		params.add(new BasicNameValuePair("discount_code", ""));
		new CreateOrderLoading(this, params).execute(AppConstants.getURL_CREATE_ORDER());
	}

	/**
	 * Back from PaypalMEC (4) or BankTransfer (2): once paid, or sent for transfer, the cart and the
	 * order state are cleared and the app goes home; cancelled, the user stays here and may press
	 * Next again, which sends the same order again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 2 and 4 are those GetOrderLoading starts BankTransfer and PaypalMEC with.
		// Clearing the album id and position makes the next order build a new album from the first
		// photo.
		if ((requestCode == 2 || requestCode == 4) && resultCode == RESULT_OK) {
			AppGlobalVariable.getInstance().setListShoppingCartData(new ArrayList<ShoppingCartData>());
			AppGlobalVariable.getInstance().setOrder_number(null);
			AppGlobalVariable.getInstance().setAlbumId(0);
			AppGlobalVariable.getInstance().setPosition(0);
			Intent intent = new Intent();
			intent.setClass(this, NavigationMain.class);
			startActivity(intent);
			finish();
		}
	}

	private void showProgress(Context context) {
		// Only one shared dialog is kept; an earlier one is closed before the next is shown.
		if (progressDlg != null && progressDlg.isShowing())
			progressDlg.dismiss();
		progressDlg = new ProgressDialog(context);
		progressDlg.setMessage(getString(R.string.dialog_dataLoading_pleaseWait));
		// Not cancelable, so the chain of requests cannot be left half way from the dialog.
		progressDlg.setCancelable(false);
		progressDlg.setIndeterminate(true);
		progressDlg.show();
	}

	private void dismissProgress() {
		if (progressDlg != null && progressDlg.isShowing())
			progressDlg.dismiss();
	}

	private void sendError(HttpPostData httpPostData) {
		Message msg = new Message();
		// The message carries the failed request's address, params and method, which rePost reads
		// to send it again.
		msg.what = Handler_Error;
		msg.obj = httpPostData;
		base_Handler.sendMessage(msg);
	}

	/**
	 * Gallery and shop calls share this shape: post the params, parse the reply as
	 * ResponseMultiDetail of the given type. Null means the request or the parse failed.
	 */
	abstract class Loading extends AsyncTask<String, Integer, ResponseMultiDetail> {

		Context context;
		List<NameValuePair> params;
		HttpPostData httpPostData = null;

		Loading(Context context, List<NameValuePair> params) {
			this.context = context;
			this.params = params;
		}

		abstract Type resultType();

		String request(String url) throws Exception {
			return HttpUtils.doHttpsResponse(url, params);
		}

		@Override
		protected void onPreExecute() {
			showProgress(context);
		}

		@Override
		protected ResponseMultiDetail doInBackground(String... urls) {
			// Filled before the request, so even a failed one can be resent. The method param is
			// copied because the gallery calls share one address.
			httpPostData = new HttpPostData(urls[0], params);
			for (NameValuePair pair : params) {
				if (pair.getName().equals("method"))
					httpPostData.setMethod(pair.getValue());
			}
			httpPostData.setCookieStore(mCookieStore);
			try {
				// Any failure, from network to JSON parse, gives null and goes to the error path.
				return new Gson().fromJson(request(urls[0]), resultType());
			} catch (Exception e) {
				return null;
			}
		}

		abstract void onResult(ResponseMultiDetail result) throws Exception;

		@Override
		protected void onPostExecute(ResponseMultiDetail result) {
			try {
				if (result == null) {
					// Null and any exception from onResult, such as a non-ok stat, end in the same
					// error message.
					throw new Exception();
				}
				onResult(result);
			} catch (Exception e) {
				dismissProgress();
				sendError(httpPostData);
			}
		}
	}

	/**
	 * Asks the shop for the cart's total, shown above the form and sent with the order, with the
	 * discount and shipping in it.
	 */
	private class CalculatePromoTotalAmtLoading extends Loading {

		CalculatePromoTotalAmtLoading(Context context, List<NameValuePair> params) {
			super(context, params);
		}

		Type resultType() {
			return new TypeToken<ResponseMultiDetail<CalculatePromoTotalAmtData>>() {}.getType();
		}

		void onResult(ResponseMultiDetail result) {
			dismissProgress();
			// Any stat but "200" only closes the dialog; no total is shown and no error is sent.
			if (result.stat.equals("200")) {
				CalculatePromoTotalAmtData data = (CalculatePromoTotalAmtData) result.getResult();
				totalAmt = data.getTotal_amt();
				AppGlobalVariable.getInstance().setDiscounts(data.getDiscount_amt());
				AppGlobalVariable.getInstance().setPostage(data.getShipment_amt());
				orderInformationConsumerDetails.setText(Html.fromHtml(data.getDescript_html()));
				String total = String.valueOf(totalAmt) + getString(R.string.dollar_tw);
				// City 3 gets grouping and at least two decimals, so 1234.5 shows as "1,234.50" in
				// an English locale; city 4 the CN sign; all others the TW sign.
				switch (AppGlobalVariable.getInstance().getSelectCityDataId()) {
					case 3:
						NumberFormat formatter = NumberFormat.getInstance();
						formatter.setMinimumFractionDigits(2);
						total = formatter.format(totalAmt) + getString(R.string.dollar_sg);
						break;
					case 4:
						total = String.valueOf(totalAmt) + getString(R.string.dollar_cn);
						break;
				}
				orderInformationTotal.setText(getString(R.string.shopping_cart_total_amount_1) + total);
			}
		}
	}

	/**
	 * pwg.session.login with the stored account; its cookie carries the uploads. Then the album is
	 * made, unless a stopped pass made it already.
	 */
	class LoginLoading extends Loading {

		LoginLoading(Context context, List<NameValuePair> params) {
			super(context, params);
		}

		Type resultType() {
			return new TypeToken<ResponseMultiDetail<Boolean>>() {}.getType();
		}

		String request(String url) throws Exception {
			// Login keeps the session cookie in mCookieStore; the later gallery calls send it
			// back.
			return HttpUtils.doHttpsCookieResponse(url, params, mCookieStore);
		}

		void onResult(ResponseMultiDetail result) {
			dismissProgress();
			if (result.stat.equals("ok")) {
				// Album id 0 means no album was made yet for this order.
				if (AppGlobalVariable.getInstance().getAlbumId() == 0) {
					List<NameValuePair> albumParams = new ArrayList<NameValuePair>();
					albumParams.add(new BasicNameValuePair("method", AppConstants.METHOD_CATEGORIES_ADD));
					albumParams.add(new BasicNameValuePair("name", AppGlobalVariable.getInstance().getOrder_number()));
					albumAddLoading = new AlbumAddLoading(OrderInformation.this, albumParams);
					albumAddLoading.execute(AppConstants.getURL_CATEGORIES_ADD());
				} else {
					uploadNext();
				}
			} else {
				// Any stat but "ok" is shown as a wrong password, with no resend.
				new AlertDialog.Builder(OrderInformation.this).setMessage(R.string.error_password)
						.setPositiveButton(R.string.dialog_password_error_fire, null).show();
			}
		}
	}

	/**
	 * pwg.categories.add: one album per order, named after the order number.
	 */
	class AlbumAddLoading extends Loading {

		AlbumAddLoading(Context context, List<NameValuePair> params) {
			super(context, params);
		}

		Type resultType() {
			return new TypeToken<ResponseMultiDetail<JsonObject>>() {}.getType();
		}

		String request(String url) throws Exception {
			return HttpUtils.doHttpsCookieResponse(url, params, mCookieStore);
		}

		void onResult(ResponseMultiDetail result) throws Exception {
			dismissProgress();
			if (!result.stat.equals("ok"))
				throw new Exception();
			AppGlobalVariable.getInstance().setAlbumId(((JsonObject) result.getResult()).get("id").getAsInt());
			// A new album starts the uploads from the first photo.
			AppGlobalVariable.getInstance().setPosition(0);
			uploadNext();
		}
	}

	/**
	 * pwg.images.addSimple for one photo, sent as a multipart body whose progress fills the bar.
	 * What is sent is the print: the photo as the editor shows its stored edit (crop, turn, zoom,
	 * frame, text and filter), at the photo's own resolution, as a JPEG.
	 * The answer's image id and address are kept on the photo for the order lines.
	 */
	class PhotoAddLoading extends AsyncTask<String, Number, ResponseMultiDetail> {

		private boolean isShoppingCart;
		private int listShoppingCartDataPosition;
		private int position;
		private String photoName;
		private CookieStore cookieStore;
		private ProgressDialog uploadDlg;
		private long totalSize;
		private ByteArrayImageData byteArrayImageData;
		private PhotoAdapter page;

		PhotoAddLoading(boolean isShoppingCart, int listShoppingCartDataPosition, int position, String photoName, CookieStore cookieStore) {
			this.isShoppingCart = isShoppingCart;
			this.listShoppingCartDataPosition = listShoppingCartDataPosition;
			this.position = position;
			this.photoName = photoName;
			this.cookieStore = cookieStore;
		}

		/**
		 * Lets PhotoAddLoadingFullProgress set the bar; AsyncTask's own publishProgress is
		 * protected and final.
		 */
		void publishProgress(Integer[] values) {
			super.publishProgress(values);
		}

		private PhotoData getPhoto() {
			if (isShoppingCart)
				return (PhotoData) AppGlobalVariable.getInstance().getListShoppingCartData().get(listShoppingCartDataPosition).getDrr().get(position);
			return AppGlobalVariable.getInstance().getDrr().get(position);
		}

		@Override
		protected void onPreExecute() {
			// Closes the shared dialog; uploads use their own.
			dismissProgress();
			// Each task has its own dialog, so a late progress message cannot reach the next one.
			uploadDlg = new ProgressDialog(OrderInformation.this);
			uploadDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			uploadDlg.setMax(100);
			// Counter is stored position + 1 of the total, as "3/5".
			uploadDlg.setMessage(getString(R.string.order_information_uploading) + (AppGlobalVariable.getInstance().getPosition() + 1) + "/" + photoCount());
			uploadDlg.setCancelable(false);
			uploadDlg.show();
			// The editor's views read their photo from the selection, as when the cart opens an item.
			if (isShoppingCart)
				AppGlobalVariable.getInstance().setDrr(AppGlobalVariable.getInstance().getListShoppingCartData().get(listShoppingCartDataPosition).getDrr());
			// A photo the editor never laid out gets its page built as the editor builds it; the
			// page's picture, once loaded, sets up its initial state.
			if (getPhoto().getImageStatus() == 0 || getPhoto().getImageStatus() == 3) {
				page = new PhotoAdapter(OrderInformation.this, getPhoto().getPhotoSizeData().getType());
				// A throwaway ViewPager only gives the page a parent.
				page.instantiateItem(new ViewPager(OrderInformation.this), position);
			}
		}

		/**
		 * Decodes the whole photo, filters it and draws it through a view of the editor set up from
		 * the stored edit.
		 */
		private byte[] print() throws Exception {
			PhotoData photo = getPhoto();
			InputStream in = new FileInputStream(photo.getImagePath());
			// Decoded at full size; getInSampleSize lets the print scale the edit to it.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// The filter goes in before the edit, as the editor shows it; copyPixelsFromBuffer
			// moves the result into the bitmap getImage returns.
			if (photo.getIImageFilter() != null) {
				Image image = photo.getIImageFilter().process(new Image(bitmap));
				image.copyPixelsFromBuffer();
				bitmap = image.getImage();
			}
			// Runs in doInBackground, so it waits off the UI thread, polling every 50 ms for the
			// page to set status 1 or 2.
			while (photo.getImageStatus() != 1 && photo.getImageStatus() != 2)
				Thread.sleep(50);
			PhotoEditImageView view = new PhotoEditImageView(OrderInformation.this);
			view.setPosition(position);
			// The paper is the page the stored edit was laid out on, not the size its adapter asked
			// for.
			view.setWidth(photo.getMViewRect().width());
			view.setHeight(photo.getMViewRect().height());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Quality 95 of 100.
			view.getPrintBitmap(bitmap, photo.getInSampleSize()).compress(Bitmap.CompressFormat.JPEG, 95, out);
			return out.toByteArray();
		}

		@Override
		protected ResponseMultiDetail doInBackground(String... urls) {
			try {
				CustomMultiPartEntity entity = new CustomMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, new CustomMultiPartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						// totalSize is 0 until the length is known, so earlier calls are dropped
						// instead of dividing by 0. 250000 of 1000000 bytes shows 25.
						if (totalSize > 0)
							publishProgress((int) (num * 100 / totalSize));
					}
				});
				Charset utf8 = Charset.forName("UTF-8");
				entity.addPart("method", new StringBody(AppConstants.METHOD_IMAGES_ADD_SIMPLE, utf8));
				entity.addPart("category", new StringBody(String.valueOf(AppGlobalVariable.getInstance().getAlbumId()), utf8));
				entity.addPart("name", new StringBody(photoName, utf8));
				// Printed only once per upload; a retry brings the bytes over in
				// startPhotoAddLoading.
				if (byteArrayImageData == null)
					byteArrayImageData = new ByteArrayImageData(print());
				entity.addPart("image", new ByteArrayBody(byteArrayImageData.getData(), ContentType.create("image/jpeg"), photoName + ".jpg"));
				// Read after every part is added so the length covers the image.
				totalSize = entity.getContentLength();
				String response = HttpUtils.doMultipartCookieResponse(urls[0], entity, cookieStore);
				ResponseMultiDetail result = new Gson().fromJson(response, new TypeToken<ResponseMultiDetail<JsonObject>>() {}.getType());
				// The gallery has the whole photo once it answers.
				if (result.stat.equals("ok"))
					runOnUiThread(new PhotoAddLoadingFullProgress(this));
				return result;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Number... values) {
			uploadDlg.setProgress(values[0].intValue());
		}

		@Override
		protected void onPostExecute(ResponseMultiDetail result) {
			// Each task closes only its own dialog.
			uploadDlg.dismiss();
			// The page's picture has loaded or failed; its loader thread would otherwise idle on.
			if (page != null)
				page.cache.shutdownNowFixedThreadPool();
			try {
				if (result == null) {
					throw new Exception();
				}
				if (result.stat.equals("ok")) {
					JsonObject image = (JsonObject) result.getResult();
					PhotoData photo = getPhoto();
					photo.setImage_id(image.get("image_id").getAsInt());
					photo.setUrl(image.get("url").getAsString());
					if (isShoppingCart)
						AppGlobalVariable.getInstance().setListShoppingCartData(AppGlobalVariable.getInstance().getListShoppingCartData());
					else
						AppGlobalVariable.getInstance().setDrr(AppGlobalVariable.getInstance().getDrr());
					// Advanced only after a success, so a failure sends the same photo again.
					AppGlobalVariable.getInstance().setPosition(AppGlobalVariable.getInstance().getPosition() + 1);
					// After the last photo the finish dialog opens, and uploadNext below at once
					// asks for the album's pictures.
					if (AppGlobalVariable.getInstance().getPosition() >= photoCount()) {
						new AlertDialog.Builder(OrderInformation.this).setMessage(R.string.order_information_dialog_upload_finish)
								.setPositiveButton(R.string.order_information_dialog_fire, new PhotoAddLoadingFinishedDialogListener(this)).show();
					}
					uploadNext();
				} else {
					// The gallery refused the photo and says why.
					new AlertDialog.Builder(OrderInformation.this).setMessage(result.message)
							.setPositiveButton(R.string.order_information_dialog_fire, new PhotoAddLoadingRefusedDialogListener(this)).show();
				}
			} catch (Exception e) {
				// Retry gets the same arguments and name, so the same print is reused.
				new AlertDialog.Builder(OrderInformation.this)
						.setMessage(R.string.order_information_dialog_upload_fail)
						.setPositiveButton(R.string.order_information_dialog_upload_fail_fire, new OrderInformationUploadRetryListener(OrderInformation.this, isShoppingCart, listShoppingCartDataPosition, position, photoName, cookieStore))
						.setNegativeButton(R.string.order_information_dialog_upload_fail_cancel, new OrderInformationUploadCancelListener(OrderInformation.this))
						.show();
			}
		}
	}

	/**
	 * pwg.categories.getImages: the album's pictures, shown for the user to see what went up,
	 * before the order is made.
	 */
	private class ImagesLoading extends Loading {

		ImagesLoading(Context context, List<NameValuePair> params) {
			super(context, params);
		}

		Type resultType() {
			return new TypeToken<ResponseMultiDetail<JsonObject>>() {}.getType();
		}

		String request(String url) throws Exception {
			return HttpUtils.doHttpsCookieResponse(url, params, mCookieStore);
		}

		void onResult(ResponseMultiDetail result) throws Exception {
			if (!result.stat.equals("ok"))
				throw new Exception();
			// The grid shows exactly what the gallery now holds under the album.
			List<ImagesData> images = new Gson().fromJson(((JsonObject) result.getResult()).get("images"), new TypeToken<List<ImagesData>>() {}.getType());
			listImagesData.clear();
			listImagesData.addAll(images);
			imageConfirmGridAdapter.notifyDataSetChanged();
			// The dialog from this request stays until createOrder's request replaces it.
			createOrder();
		}
	}

	private class CreateOrderLoading extends Loading {

		CreateOrderLoading(Context context, List<NameValuePair> params) {
			super(context, params);
		}

		Type resultType() {
			return new TypeToken<ResponseMultiDetail<CreateOrderWithUsernameData>>() {}.getType();
		}

		void onResult(ResponseMultiDetail result) {
			dismissProgress();
			// Shop calls answer "200"; gallery calls answer "ok".
			if (result.stat.equals("200")) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", AppGlobalVariable.getInstance().getUserName()));
				new GetOrderLoading(OrderInformation.this, params).execute(AppConstants.getURL_GET_USERS_ALL_ORDERS_BY_USERNAME());
			}
		}
	}

	/**
	 * Reads the new order back from the user's orders and hands it to the payment screen, which
	 * takes it from AppGlobalVariable.
	 */
	private class GetOrderLoading extends Loading {

		GetOrderLoading(Context context, List<NameValuePair> params) {
			super(context, params);
		}

		Type resultType() {
			return new TypeToken<ResponseMultiDetail<List<GetUsersAllOrdersByUserNameData>>>() {}.getType();
		}

		String request(String url) throws Exception {
			// This call is a GET, unlike the others.
			return HttpUtils.doGetResponse(url, params);
		}

		void onResult(ResponseMultiDetail result) throws Exception {
			dismissProgress();
			if (!result.stat.equals("200"))
				return;
			for (GetUsersAllOrdersByUserNameData order : (List<GetUsersAllOrdersByUserNameData>) result.getResult()) {
				// Only the order with this pass's number is paid; finding none throws and the
				// error lets the request be sent again.
				if (order.getOrderNumber().equals(AppGlobalVariable.getInstance().getOrder_number())) {
					AppGlobalVariable.getInstance().setGetUsersAllOrdersByUserNameData(order);
					AppGlobalVariable.getInstance().setIsOrderTrack(false);
					Intent intent = new Intent();
					if (AppGlobalVariable.getInstance().getPayment() == PAYMENT_PAYPAL_MEC) {
						intent.setClass(OrderInformation.this, PaypalMEC.class);
						// 4 and 2 are the codes onActivityResult checks.
						startActivityForResult(intent, 4);
					} else {
						intent.setClass(OrderInformation.this, BankTransfer.class);
						startActivityForResult(intent, 2);
					}
					return;
				}
			}
			throw new Exception();
		}
	}

	/**
	 * Sends a failed request again. The gallery calls share one address and are told apart by
	 * their method; photo uploads retry through their own dialog instead.
	 */
	@Override
	protected void rePost(HttpPostData httpPostData) {
		String url = httpPostData.getUrl();
		String method = httpPostData.getMethod() == null ? "" : httpPostData.getMethod();
		// The shop calls each have their own address and are matched by it; the gallery calls
		// share one, so their method decides.
		if (url.equals(AppConstants.getURL_CALCULATE_PROMO_TOTAL_AMT())) {
			new CalculatePromoTotalAmtLoading(this, httpPostData.getParams()).execute(url);
		} else if (method.equals(AppConstants.METHOD_LOGIN)) {
			loginLoading = new LoginLoading(this, httpPostData.getParams());
			loginLoading.execute(url);
		} else if (method.equals(AppConstants.METHOD_CATEGORIES_ADD)) {
			albumAddLoading = new AlbumAddLoading(this, httpPostData.getParams());
			albumAddLoading.execute(url);
		} else if (method.equals(AppConstants.METHOD_CATEGORIES_GET_IMAGES)) {
			new ImagesLoading(this, httpPostData.getParams()).execute(url);
		} else if (url.equals(AppConstants.getURL_CREATE_ORDER())) {
			new CreateOrderLoading(this, httpPostData.getParams()).execute(url);
		} else if (url.equals(AppConstants.getURL_GET_USERS_ALL_ORDERS_BY_USERNAME())) {
			new GetOrderLoading(this, httpPostData.getParams()).execute(url);
		}
	}
}
