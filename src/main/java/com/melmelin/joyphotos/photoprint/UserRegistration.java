/*
 * Activity that signs a user in by SMS-verified mobile number or by WeChat, QQ or Facebook login,
 * then creates or updates the matching server account and opens OrderInformation. Each path yields
 * a username in mUsername: the mobile number, or an open id with a wx_, qq_ or fb_ prefix. It then
 * runs a chain of AsyncTasks: look up the profile, log in as appadmin, fetch a pwg_token, add the
 * user or set a random ten-digit password, then log in or add the user info. The tasks share
 * mCookieStore, progressDlg and the login-type flags, and a failed task hands its HttpPostData to
 * base_Handler so rePost can rebuild it.
 */
package com.melmelin.joyphotos.photoprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.connect.common.Constants;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.AnniversayData;
import com.melmelin.joyphotos.db.datamodel.GetStatusData;
import com.melmelin.joyphotos.db.datamodel.GetUserInfoByNameData;
import com.melmelin.joyphotos.db.datamodel.HttpPostData;
import com.melmelin.joyphotos.db.datamodel.ResponseMultiDetail;
import com.melmelin.joyphotos.db.datamodel.UserAddData;
import com.melmelin.joyphotos.db.datamodel.UserInfoAddData;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.BaseActionBarActivity;
import com.melmelin.joyphotos.util.HttpUtils;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistration extends BaseActionBarActivity {

	/**
	 * Source for generated account passwords; each password takes ten draws of nextDouble, each
	 * scaled to one decimal digit.
	 */
	private static final SecureRandom PASSWORD_RANDOM = new SecureRandom();

	/**
	 * One progress dialog shared by every task in the chain. Some tasks reuse it and only create
	 * it when null, while others dismiss and replace it, so a later task may show the dialog an
	 * earlier one created.
	 */
	private ProgressDialog progressDlg;
	private EditText userRegistrationName;
	private EditText userRegistrationMobile;
	private EditText userRegistrationEmail;
	private EditText userRegistrationMobileCode;
	private TextView userRegistrationMobileCodeBt;
	/**
	 * Created in initData and passed to every cookie-based request, so the session opened by the
	 * appadmin login carries over to the status, user-add and set-info calls that follow it.
	 */
	private CookieStore mCookieStore;
	/**
	 * Read from the status call's result and sent with user-add, set-info and password reset
	 * requests; it stays null until a status call succeeds.
	 */
	private String pwg_token;
	/**
	 * Password of the account being signed in. It is either typed in a password dialog or a random
	 * ten-digit value made during registration, and it is stored globally once login or user-info
	 * add succeeds.
	 */
	private String mPassword;
	/**
	 * Username the whole chain works on: the mobile number after the SMS check, or wx_, qq_ or fb_
	 * followed by the open id from a social login.
	 */
	private String mUsername;
	private LinearLayout verifyLinear;
	private ImageView wxLogin;
	private ImageView qqLogin;
	private LinearLayout otherLogin;
	private IntentFilter mIntentFilter;
	private Tencent mTencent;
	private QQIUiListener mQQIUiListener;
	private CallbackManager mCallbackManager;
	private ImageView fbLogin;
	private boolean isRenewPwd=false;
	/**
	 * Each social flag is set when its login starts a lookup. GetStatusLoading reads the flags to
	 * choose between adding a user and setting its info, and they are saved globally when sign-in
	 * finishes.
	 */
	private boolean isFBLogin=false;
	private boolean isQQLogin=false;
	/**
	 * Decides in PushVerify's finally block whether the progress dialog is dismissed: true for
	 * fail and error results, false after an ok result.
	 */
	private boolean isPushFinish;
	/**
	 * Set when the appadmin login succeeds, which makes GetStatusLoading take the user-add branch
	 * even on the mobile path.
	 */
	private boolean isNewRegist=false;
	/**
	 * Set true at the start of each CheckVerify result; the ok branch clears it before continuing,
	 * so only the fail and error branches dismiss the dialog.
	 */
	private boolean isCheckFinish;
	private boolean isWxLogin=false;
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with the language chosen in AppGlobalVariable, so resources load
		// in that language.
		super.attachBaseContext(AppGlobalVariable.getInstance().languageToSelect(newBase));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Locks portrait, then builds the screen in a fixed order. defaultSetting sets the content
		// view that findViews reads, initData needs the found views, and setLinstener registers
		// the WeChat receiver that onDestroy unregisters.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		defaultSetting();
		queryDataBase();
		findViews();
		initData();
		setSystemServices();
		setLinstener();
		// The launch analytics event is only sent on Lollipop (API 21) and later.
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP)
			sendEditorLaunchEvent();
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the first back-key event is handled, so a held key does not start the parent screen
		// several times; repeats fall to the default handling.
		if (keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
			comeBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in setLinstener before the activity goes away.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mWxLoginReceiver);
		super.onDestroy();
	}
	private void defaultSetting() {
		// Sets the layout and an action bar that shows only the custom view built by
		// addCustomActionBar, with its title, back text and Next button.
		setContentView(R.layout.user_registration_layout);
		ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.action_bar_back_ground_color));
        getSupportActionBar().setBackgroundDrawable(cd);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        addCustomActionBar(getString(R.string.user_registration_title),getString(R.string.user_registration_come_back_text));
	}
	private void findViews() {
		userRegistrationName=(EditText) findViewById(R.id.userRegistrationName);
		userRegistrationMobile=(EditText) findViewById(R.id.userRegistrationMobile);
		userRegistrationEmail=(EditText) findViewById(R.id.userRegistrationEmail);
		userRegistrationMobileCode=(EditText) findViewById(R.id.userRegistrationMobileCode);
		userRegistrationMobileCodeBt=(TextView) findViewById(R.id.userRegistrationMobileCodeBt);
		verifyLinear=(LinearLayout) findViewById(R.id.verifyLinear);
		wxLogin=(ImageView) findViewById(R.id.wxLogin);
		qqLogin=(ImageView) findViewById(R.id.qqLogin);
		fbLogin=(ImageView) findViewById(R.id.fbLogin);
		otherLogin=(LinearLayout) findViewById(R.id.otherLogin);
	}
	private void initData() {
		// Makes a new cookie store and QQ SDK instance for this screen. Only the verify section is
		// shown, with the name and email fields hidden, so UserAddLoading falls back to the mobile
		// number for the names.
		mCookieStore=new BasicCookieStore();
		String brand=android.os.Build.MANUFACTURER;
		mTencent=Tencent.createInstance("YOUR_TENCENT_APP_ID", getApplicationContext());
		mQQIUiListener=new QQIUiListener();
		verifyLinear.setVisibility(View.VISIBLE);
		userRegistrationName.setVisibility(View.GONE);
		userRegistrationEmail.setVisibility(View.GONE);
		// Facebook login is hidden when the selected city data id is 4.
		if(AppGlobalVariable.getInstance().getSelectCityDataId()==4){
			fbLogin.setVisibility(View.GONE);
		}
	}
	/**
	 * Wires the send-code button and the three social buttons, then registers the WeChat receiver,
	 * which stays registered until onDestroy.
	 */
	private void setLinstener() {
		userRegistrationMobileCodeBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// An empty mobile field shows an error dialog instead of requesting a code.
				if(userRegistrationMobile.getText().toString().length()>0)
					sendSMSVerify();
				else
					showAlertErrorDialog(getString(R.string.non_mobile));
			}
		});
		fbLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each social button first checks that the matching app is installed and only
				// shows a toast if it is not.
				boolean isFB = AppGlobalVariable.getInstance().isFBAvilible(UserRegistration.this);
				if (!isFB) {
					Toast.makeText(UserRegistration.this, getString(R.string.fb_none), Toast.LENGTH_SHORT).show();
				} else {
					facebookLogin();
				}
			}
		});
		qqLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				boolean isQQ = AppGlobalVariable.getInstance().isQQAvilible(UserRegistration.this);
				if (!isQQ) {
					Toast.makeText(UserRegistration.this, getString(R.string.qq_none), Toast.LENGTH_SHORT).show();
				} else {
					// QQ login only starts when there is no valid session, and with one the click
					// does nothing. The login result comes back through onActivityResult into
					// mQQIUiListener.
					if(!mTencent.isSessionValid()) {
						mTencent.login(UserRegistration.this, "get_user_info", mQQIUiListener);
					}
				}
			}
		});
		wxLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isWeixin = AppGlobalVariable.getInstance().isWeixinAvilible(UserRegistration.this);
				if (!isWeixin) {
					Toast.makeText(UserRegistration.this, getString(R.string.wechat_none), Toast.LENGTH_SHORT).show();
				} else {
					wxLogin();
				}
			}
		});

		// The WeChat entry reports back through a local broadcast with this action, which
		// mWxLoginReceiver handles.
		mIntentFilter=new IntentFilter();
		mIntentFilter.addAction("com.melmelin.joyphotos.weixinentry");
		LocalBroadcastManager.getInstance(this).registerReceiver(mWxLoginReceiver, mIntentFilter);
	}
	/**
	 * Receives the open id from the WeChat entry broadcast. A non-empty id becomes the username
	 * wx_ followed by the id, sets isWxLogin and starts the profile lookup; an empty id does
	 * nothing.
	 */
	private BroadcastReceiver mWxLoginReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String openid=intent.getStringExtra("openid");
			Log.d("yoghurt", "mWxLoginReceiver open_id="+openid);
			if(openid.length()>0){

				String username="wx_"+openid;
				mUsername=username;
				List<NameValuePair> params=new ArrayList<>();
				params.add(new BasicNameValuePair("username", username));
				isWxLogin=true;
				new GetUserInfoByNameLoading(UserRegistration.this, params).execute(AppConstants.getURL_GET_USER_INFO_BY_NAME());
			}
		}
	};
	private void wxLogin(){
		IWXAPI api;
		// Registers the app with WeChat and sends an auth request for the user-info scope. The
		// reply does not come back here but through the broadcast that mWxLoginReceiver handles.
		api=WXAPIFactory.createWXAPI(UserRegistration.this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		final SendAuth.Req req=new SendAuth.Req();
		req.scope="snsapi_userinfo";
		req.state="diandi_wx_login";
		api.sendReq(req);
	}
	private void facebookLogin(){
		// A new CallbackManager is made on each click so onActivityResult can forward the Facebook
		// result. With no current token, login starts with an empty permission list and the
		// callback fetches data on success, while cancel and error only close the progress dialog.
		// With a token already present, the profile is fetched at once.
		AccessToken accessToken=AccessToken.getCurrentAccessToken();
		mCallbackManager=CallbackManager.Factory.create();
		if(accessToken==null){
			List<String> permissionNeeds=new ArrayList<>();
			LoginManager.getInstance().logInWithReadPermissions(UserRegistration.this, permissionNeeds);
			LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {

				@Override
				public void onSuccess(LoginResult loginResult) {
					AccessToken accessToken=loginResult.getAccessToken();
					getFBData(accessToken);
				}

				@Override
				public void onCancel() {
					if (progressDlg != null && progressDlg.isShowing())
						progressDlg.dismiss();
				}

				@Override
				public void onError(FacebookException error) {
					Log.e("facebook", "error="+error);
					if (progressDlg != null && progressDlg.isShowing())
						progressDlg.dismiss();
				}
			});
		}else{
			getFBData(accessToken);
		}
	}

	private void getFBData(AccessToken accessToken) {
		// Requests the id, name, email, birthday and friends fields of the current user
		// asynchronously. The callback sets the global username to fb_ followed by the id and
		// starts the lookup chain.
		GraphRequest request=GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				// Birthday entries are keyed by their message, which is the name followed by the
				// happy-birthday text. Two people with the same name therefore give one entry, and
				// the later one wins.
				TreeMap<String, AnniversayData> anniversayDataTreeMap=new TreeMap<>();
				if(object!=null){
					AnniversayData anniversayData=parseFbUserData(object);
					if(anniversayData!=null){
						anniversayDataTreeMap.put(anniversayData.getMsg(),anniversayData);
					}

					String id=object.optString("id");
					String userName=object.optString("name");
					AppGlobalVariable.getInstance().setUserName("fb_" + id);
					AppGlobalVariable.getInstance().setUserFirstName(userName);
					// The friends field is a JSON object whose data array holds one object per
					// friend, and each friend with both a name and a birthday adds an entry.
					// Malformed JSON stops the loop with only a stack trace, keeping the entries
					// parsed so far.
					String friends=object.optString("friends");
					if(friends.length()>0){
						JSONObject friendsJSONObject= null;
						try {
							friendsJSONObject = new JSONObject(friends);
							String data=friendsJSONObject.optString("data");
							if(data.length()>0){
								JSONArray dataJSONArray=new JSONArray(data);
								if(dataJSONArray.length()>0){
									for (int i = 0; i < dataJSONArray.length(); i++) {
										String dataString = dataJSONArray.optString(i);
										if (dataString.length() > 0) {
											JSONObject userObject = new JSONObject(dataString);
											AnniversayData anniversayData2 = parseFbUserData(userObject);
											if(anniversayData2!=null){
												anniversayDataTreeMap.put(anniversayData2.getMsg(),anniversayData2);
											}
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					List<NameValuePair> params=new ArrayList<>();
					// Reads back the fb_ username just stored globally and sends it as the
					// lookup's username.
					mUsername=AppGlobalVariable.getInstance().getUserName();
					String open_id=mUsername;
					params.add(new BasicNameValuePair("username", open_id));
					Log.d("yoghurt", "getFBData mUsername="+mUsername);
					isFBLogin=true;
					new GetUserInfoByNameLoading(UserRegistration.this, params).execute(AppConstants.getURL_GET_USER_INFO_BY_NAME());
				}

				// Entries are inserted into the local database after the lookup task has started.
				// With a null object the map stays empty, so nothing is inserted and no lookup
				// starts.
				for(Map.Entry<String,AnniversayData> entry:anniversayDataTreeMap.entrySet()){
					AnniversayData.insert(AnniversayData.getDao(UserRegistration.this),entry.getValue());
				}
			}
		});
		Bundle parameters=new Bundle();
		parameters.putString("fields", "id,name,email,birthday,friends");
		request.setParameters(parameters);
		request.executeAsync();
	}
	private AnniversayData parseFbUserData(JSONObject jsonObject) {
		// Returns an entry only when both name and birthday are non-empty, else null; its text is
		// the name followed by the happy_birth string.
		String userName=jsonObject.optString("name");
		String userBirth=jsonObject.optString("birthday");
		if(userName.length()>0&&userBirth.length()>0){
			AnniversayData anniversayData=new AnniversayData(userBirth,userName+getString(R.string.happy_birth),2);
			return anniversayData;
		}
		return null;
	}
	private void sendSMSVerify(){
		// Disables the send button for the request and the 60-second countdown; Timmer's onFinish
		// enables it again.
		userRegistrationMobileCodeBt.setEnabled(false);
		userRegistrationMobileCodeBt.setBackgroundResource(R.drawable.button_dialog_click);
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile",userRegistrationMobile.getText().toString()));
		new PushVerify(UserRegistration.this, params).execute(AppConstants.getURL_PUSH_SMS_VERIFY());
		// Counts 60000 ms down in 1000 ms ticks, showing the remaining seconds on the button.
		Timmer timmer=new Timmer(60000, 1000);
		timmer.start();
	}
	private void showAlertErrorDialog(String string){
		// Shows the message with a single button that only closes the dialog.
		AlertDialog.Builder builder=new AlertDialog.Builder(UserRegistration.this);
		builder.setMessage(string)
				.setPositiveButton(R.string.dialog_password_error_fire, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		AlertDialog alertDialog=builder.create();
		alertDialog.show();
	}
	private void queryDataBase() {
		
	}
	private void setSystemServices() {
		
	}
	private void sendEditorLaunchEvent() {
		AppGlobalVariable.getInstance().sendFirbaseEventData("啟動相片編輯器", null);
	}
	/**
	 * Posts the mobile number and code to the verify-check URL and parses a ResponseMultiDetail.
	 * On ok it starts the profile lookup with the mobile number as username. On fail with err 409
	 * it maps each known server message to a string resource and only logs any other, and a null
	 * result or any exception posts the saved request to base_Handler.
	 */
	private class CheckVerify extends AsyncTask<String, Integer, ResponseMultiDetail> {

		private Context mContext;
		private List<NameValuePair> mParams;
		private HttpPostData mHttpPostData = null;
		public CheckVerify(Context context,List<NameValuePair> params) {
			mContext=context;
			mParams=params;
		}
		@Override
		protected void onPreExecute() {
			// Creates the shared dialog only when none exists yet, then shows it.
			if(progressDlg==null) {
				progressDlg = new ProgressDialog(mContext);
				progressDlg.setMessage(getString(R.string.dialog_dataLoading_pleaseWait));
				progressDlg.setCancelable(false);
				progressDlg.setIndeterminate(true);
			}
			progressDlg.show();
		}
		@Override
		protected ResponseMultiDetail doInBackground(String... params) {
			// The request is kept before sending so the error path can hand it to base_Handler for
			// rePost.
			mHttpPostData = new HttpPostData(params[0], mParams);
			try {
				String httpResponse = HttpUtils.doHttpsResponse(params[0], mParams);
				Type type = new TypeToken<ResponseMultiDetail<Boolean>>() {
				}.getType();
				ResponseMultiDetail responseMultiDetail = new Gson().fromJson(httpResponse, type);
				return responseMultiDetail;
			} catch (Exception e) {
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(ResponseMultiDetail result) {
			// Cleared in the ok branch so the dialog stays up for the lookup that follows; the
			// fail and error branches see it true and dismiss the dialog.
			isCheckFinish=true;
			try {
				if(result==null) throw new Exception();
				String stat=result.stat;
				if(stat.equals("ok")){
					isCheckFinish=false;
					List<NameValuePair> params=new ArrayList<>();
					mUsername=userRegistrationMobile.getText().toString();
					params.add(new BasicNameValuePair("username", mUsername));
					Log.d("yoghurt", "CheckVerify mUsername="+mUsername);
					new GetUserInfoByNameLoading(UserRegistration.this, params).execute(AppConstants.getURL_GET_USER_INFO_BY_NAME());
				}else if(stat.equals("fail")){
					if (progressDlg != null && progressDlg.isShowing() && isCheckFinish)
						progressDlg.dismiss();

					if (result.err.equals("409")) {
						// Compares the exact server message text; a message matching none of these
						// is only logged.
						if (result.message.equals("未填寫手機號碼！參數：mobile")) {
							showAlertErrorDialog(getString(R.string.non_mobile));
						} else if(result.message.equals("未填寫手機驗證碼！參數：verify")){
							showAlertErrorDialog(getString(R.string.non_verify));
						} else if(result.message.equals("驗證碼已過期，請重新傳送驗證碼")){
							showAlertErrorDialog(getString(R.string.old_verify));
						} else if(result.message.equals("驗證碼錯誤")){
							showAlertErrorDialog(getString(R.string.err_verify));
						} else if(result.message.equals("查無手機對應驗證碼")){
							showAlertErrorDialog(getString(R.string.non_mobile_verify));
						} else if(result.message.equals("請填寫正確的手機號碼")){
							showAlertErrorDialog(getString(R.string.check_phone_right));
						} else {
							Log.e("sms_err", result.message);
						}
					}
				}
			} catch(Exception e){
				if (progressDlg != null && progressDlg.isShowing() && isCheckFinish)
					progressDlg.dismiss();

				Message message=new Message();
				message.what=Handler_Error;
				message.obj=mHttpPostData;
				base_Handler.sendMessage(message);
			}
		}
	}
	/**
	 * Posts the mobile number to the SMS push URL. On fail with err 409 it maps two known messages
	 * to dialogs, and a null result or exception goes to base_Handler.
	 */
	private class PushVerify extends AsyncTask<String, Integer, ResponseMultiDetail> {

		private Context mContext;
		private List<NameValuePair> mParams;
		private HttpPostData mHttpPostData = null;
		public PushVerify(Context context,List<NameValuePair> params) {
			mContext=context;
			mParams=params;
		}
		@Override
		protected void onPreExecute() {
			// The dialog is never created here. If none exists yet, no dialog is shown while the
			// code is sent.
			if (progressDlg != null && !progressDlg.isShowing())
				progressDlg.show();
		}
		@Override
		protected ResponseMultiDetail doInBackground(String... params) {
			mHttpPostData = new HttpPostData(params[0], mParams);
			try {
				String httpResponse = HttpUtils.doHttpsResponse(params[0], mParams);
				Type type = new TypeToken<ResponseMultiDetail<Boolean>>() {
				}.getType();
				ResponseMultiDetail responseMultiDetail = new Gson().fromJson(httpResponse, type);
				return responseMultiDetail;
			} catch (Exception e) {
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(ResponseMultiDetail result) {
			isPushFinish=true;
			try {
				if(result==null) throw new Exception();
				String stat=result.stat;
				if(stat.equals("ok")){
					isPushFinish=false;
				}else if(stat.equals("fail")){
					if(result.err.equals("409")){
						if(result.message.equals("未填寫手機號碼！參數：mobile")){
							showAlertErrorDialog(getString(R.string.non_mobile));
						}else if(result.message.equals("請填寫正確的手機號碼")){
							showAlertErrorDialog(getString(R.string.check_phone_right));
						}else {
							Log.e("sms_err",result.message);
						}
					}
				}
			} catch(Exception e){
				isPushFinish=true;
				Message message=new Message();
				message.what=Handler_Error;
				message.obj=mHttpPostData;
				base_Handler.sendMessage(message);
			}finally {
				// Runs for every outcome. isPushFinish is false only after ok, so that case leaves
				// the dialog as it was.
				if(isPushFinish){
					if(progressDlg!=null&&progressDlg.isShowing())
						progressDlg.dismiss();
				}
			}
		}
	}
	private class Timmer extends CountDownTimer {
		public Timmer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// The cast applies before the division: 59000 ms left becomes int 59000, and 59000 /
			// 1000 shows 59.
			userRegistrationMobileCodeBt.setText(String.valueOf((int)millisUntilFinished/1000));
		}
		@Override
		public void onFinish() {
			// Restores the label, enabled state and selector background that sendSMSVerify
			// changed.
			userRegistrationMobileCodeBt.setText(getString(R.string.send_mobile_code));
			userRegistrationMobileCodeBt.setEnabled(true);
			userRegistrationMobileCodeBt.setBackgroundResource(R.drawable.button_dialog_selector);
		}
	}
	/**
	 * Asks for a password and logs in with the mobile number. Its forgot-password link swaps this
	 * dialog for one that posts a reset request carrying the stored pwg_token and the shared
	 * cookie store.
	 */
	private void showPasswordDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(UserRegistration.this);
		View dialogView=getLayoutInflater().inflate(R.layout.password_dialog_layout, null);
		final EditText passwordEditText = (EditText) dialogView.findViewById(R.id.passwordEditText);
		final TextView passwordForgotPassword = (TextView) dialogView.findViewById(R.id.passwordForgotPassword);
		builder.setTitle(R.string.enter_password)
		.setView(dialogView)
		.setNegativeButton(R.string.dialog_text_cancel , null)
		.setPositiveButton(R.string.dialog_text_set, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mPassword = passwordEditText.getText().toString();
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("method", "pwg.session.login"));
				params.add(new BasicNameValuePair("username",userRegistrationMobile.getText().toString()));
				params.add(new BasicNameValuePair("password",mPassword));
				String method=AppConstants.METHOD_LOGIN;
				new LoginLoading(UserRegistration.this, params,method).execute(AppConstants.getURL__LOGIN());
			}
		});
		final AlertDialog alertDialog=builder.show();
		passwordForgotPassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				AlertDialog.Builder builder=new AlertDialog.Builder(UserRegistration.this);
				View dialogView=getLayoutInflater().inflate(R.layout.reset_password_dialog_layout, null);
				final EditText resetPasswordEditText = (EditText) dialogView.findViewById(R.id.resetPasswordEditText);
				builder.setTitle(R.string.forgot_password)
				.setView(dialogView)
				.setNegativeButton(R.string.dialog_text_cancel , null)
				.setPositiveButton(R.string.dialog_text_set, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String resetPasswdUsername = resetPasswordEditText.getText().toString();
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("username_or_email", resetPasswdUsername));
						params.add(new BasicNameValuePair("pwg_token", pwg_token));
						params.add(new BasicNameValuePair("submit", "更改我的密碼"));
						new ResetPasswdLoading(UserRegistration.this, params, mCookieStore).execute(AppConstants.getURL_RESET_PASSWD());
					}
				});
				builder.show();
			}
		});
	}
	/**
	 * Same flow as showPasswordDialog but titled as a wrong password; LoginLoading and
	 * RenewPasswdLoading show it on err 999 with the invalid username/password message.
	 */
	private void showPasswordErrorDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(UserRegistration.this);
		View dialogView=getLayoutInflater().inflate(R.layout.password_dialog_layout, null);
		final TextView passwordForgotPassword = (TextView) dialogView.findViewById(R.id.passwordForgotPassword);
		final EditText password = (EditText) dialogView.findViewById(R.id.passwordEditText);
		builder.setTitle(R.string.error_password)
				.setView(dialogView)
				.setNegativeButton(R.string.dialog_text_cancel , null)
				.setPositiveButton(R.string.dialog_text_set, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mPassword = password.getText().toString();
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("method", "pwg.session.login"));
						params.add(new BasicNameValuePair("username",userRegistrationMobile.getText().toString()));
						params.add(new BasicNameValuePair("password",mPassword));
						String method=AppConstants.METHOD_LOGIN;
						new LoginLoading(UserRegistration.this, params,method).execute(AppConstants.getURL__LOGIN());
					}
				});
		final AlertDialog alertDialog=builder.show();
		passwordForgotPassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				AlertDialog.Builder builder=new AlertDialog.Builder(UserRegistration.this);
				View dialogView=getLayoutInflater().inflate(R.layout.reset_password_dialog_layout, null);
				final EditText resetPasswordEditText = (EditText) dialogView.findViewById(R.id.resetPasswordEditText);
				builder.setTitle(R.string.forgot_password)
						.setView(dialogView)
						.setNegativeButton(R.string.dialog_text_cancel , null)
						.setPositiveButton(R.string.dialog_text_set, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								String resetPasswdUsername = resetPasswordEditText.getText().toString();
								List<NameValuePair> params=new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("username_or_email", resetPasswdUsername));
								params.add(new BasicNameValuePair("pwg_token", pwg_token));
								params.add(new BasicNameValuePair("submit", "更改我的密碼"));
								new ResetPasswdLoading(UserRegistration.this, params, mCookieStore).execute(AppConstants.getURL_RESET_PASSWD());
							}
						});
				builder.show();
			}
		});
	}
	/**
	 * Posts a password reset form with cookies and gets HTML back rather than JSON. The page's
	 * infos or errors element decides which dialog follows.
	 */
	private class ResetPasswdLoading extends AsyncTask<String, Integer, String>{

		private Context mContext;
		private List<NameValuePair> mParams;
		private CookieStore mCookieStore;
		private HttpPostData mHttpPostData = null;
		
		public ResetPasswdLoading(Context context, List<NameValuePair> params, CookieStore cookieStore) {
			mContext = context;
			mParams = params;
			mCookieStore = cookieStore;
		}

		@Override
		protected void onPreExecute() {
			// Replaces any dialog left by an earlier task with a fresh one for this request.
			if (progressDlg != null && progressDlg.isShowing())
				progressDlg.dismiss();
			progressDlg = new ProgressDialog(mContext);

			progressDlg.setMessage(getString(R.string.dialog_dataLoading_pleaseWait));
			progressDlg.setCancelable(false);
			progressDlg.setIndeterminate(true);
			progressDlg.show();
		}

		@Override
		protected String doInBackground(String... params) {
			mHttpPostData = new HttpPostData(params[0], mParams);
			mHttpPostData.setCookieStore(mCookieStore);
			try {
				String httpResponse = HttpUtils.doHttpsCookieResponse(params[0], mParams, mCookieStore);
				return httpResponse;
			} catch (Exception e) {

				return null;
			}
		}
		
		@Override
		protected void onPostExecute(String result) {

			try {
				if(result==null) throw new Exception();
				
				// Parsing errors of the returned page are only printed, not retried
				try {
					HtmlCleaner hc = new HtmlCleaner();
					TagNode tn = hc.clean(result);

					// Takes the text of the first element with class infos and removes all
					// whitespace so it can be compared to a fixed message; for example, "a b\n"
					// becomes "ab".
					TagNode[] notes=tn.getElementsByAttValue("class", "infos", true, false);
					Pattern pattern;
					Matcher matcher;
					String strNo;
					String infosText=null;
					if(notes.length>0){
						pattern=Pattern.compile("\\s*|\t|\r|\n");
						matcher=pattern.matcher(notes[0].getText().toString());
						strNo=matcher.replaceAll("");
						infosText=strNo;
					}

					notes=tn.getElementsByAttValue("class", "errors", true, false);
					String errorsText=null;
					if(notes.length>0){
						pattern=Pattern.compile("\\s*|\t|\r|\n");
						matcher=pattern.matcher(notes[0].getText().toString());
						strNo=matcher.replaceAll("");
						errorsText=strNo;
					}

					// An infos text equal to the known confirmation message shows the check-email
					// dialog, and the known errors text reopens the reset dialog. Any other page
					// shows nothing.
					if(infosText!=null&&infosText.equals("檢查您的電子郵件並前往確認連結")){
						AlertDialog.Builder builder=new AlertDialog.Builder(UserRegistration.this);
						builder.setMessage(R.string.dialog_check_email)
								.setPositiveButton(R.string.dialog_check_email_fire, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								});

						AlertDialog alertDialog=builder.create();
						alertDialog.show();
					}else if(errorsText!=null&&errorsText.equals("無效的用戶名稱或電子郵件")){
						AlertDialog.Builder builder=new AlertDialog.Builder(UserRegistration.this);
						View dialogView=getLayoutInflater().inflate(R.layout.reset_password_dialog_layout, null);
						final EditText resetPasswordEditText = (EditText) dialogView.findViewById(R.id.resetPasswordEditText);
						builder.setTitle(R.string.invalid_user_name)
						.setView(dialogView)
						.setNegativeButton(R.string.dialog_text_cancel , null)
						.setPositiveButton(R.string.dialog_text_set, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								String resetPasswdUsername = resetPasswordEditText.getText().toString();
								List<NameValuePair> params=new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("username_or_email", resetPasswdUsername));
								params.add(new BasicNameValuePair("pwg_token", pwg_token));
								params.add(new BasicNameValuePair("submit", "更改我的密碼"));
								// The retry passes the activity's cookie store, the same one the
								// first reset request used.
								new ResetPasswdLoading(UserRegistration.this, params, UserRegistration.this.mCookieStore).execute(AppConstants.getURL_RESET_PASSWD());
							}
						});
						builder.show();
					}
				} catch(Exception e){
					e.printStackTrace();
				}

			} catch(Exception e){
				Message message=new Message();
				message.what=Handler_Error;
				message.obj=mHttpPostData;
				base_Handler.sendMessage(message);
			}finally {
				// Runs for every outcome, so the dialog is always closed when the page has been
				// handled.
				if (progressDlg != null && progressDlg.isShowing())
					progressDlg.dismiss();
			}
		}
	}
	/**
	 * Logs in with the given params and the shared cookies. An ok result is split on the username
	 * sent: appadmin continues registration through GetStatusLoading. Any other user is a finished
	 * sign-in whose name, password and login flags are stored before OrderInformation opens.
	 */
	private class LoginLoading extends AsyncTask<String, Integer, ResponseMultiDetail>{
		
		private Context mContext;
		private List<NameValuePair> mParams;
		private HttpPostData mHttpPostData = null;
		private String mMethod;
		
		public LoginLoading(Context context, List<NameValuePair> params,String method) {
			mContext = context;
			mParams = params;
			mMethod = method;
		}
		
		@Override
		protected void onPreExecute() {
			Log.d("yoghurt", "LoginLoading start");
			if (progressDlg != null && progressDlg.isShowing())
				progressDlg.dismiss();
			progressDlg = new ProgressDialog(mContext);

			progressDlg.setMessage(getString(R.string.dialog_dataLoading_pleaseWait));
			progressDlg.setCancelable(false);
			progressDlg.setIndeterminate(true);
			progressDlg.show();
		}

		@Override
		protected ResponseMultiDetail doInBackground(String... params) {
			mHttpPostData = new HttpPostData(params[0], mParams);
			mHttpPostData.setCookieStore(mCookieStore);
			mHttpPostData.setMethod(mMethod);
			try {
				String httpResponse = HttpUtils.doHttpsCookieResponse(params[0], mParams, mCookieStore);
				Log.d("yoghurt", "LoginLoading result"+httpResponse);
				Type type = new TypeToken<ResponseMultiDetail<Boolean>>() {}.getType();
				ResponseMultiDetail responseMultiDetail = new Gson().fromJson(httpResponse, type);
				return responseMultiDetail;
			} catch (Exception e) {
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(ResponseMultiDetail result) {

			try {
				if(result==null) throw new Exception();
				String stat=result.stat;
				if(stat.equals("ok")){
					boolean isADmin=false;
					// The account is read from the request params, matching a param named username
					// whose value is appadmin.
					Iterator<NameValuePair> iterator=mParams.iterator();
					while (iterator.hasNext()){
						NameValuePair nameValuePair=iterator.next();
						if(nameValuePair.getName().equals("username")&&nameValuePair.getValue().equals("appadmin")){
							isADmin=true;
						}
					}
					Log.d("yoghurt", "LoginLoading isADmin="+isADmin);
					if(isADmin) {
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("method", "pwg.session.getStatus"));
						// Marks the chain as a registration so GetStatusLoading takes the user-add
						// branch.
						isNewRegist=true;
						Log.d("yoghurt", "LoginLoading isQQLogin="+isQQLogin);
						Log.d("yoghurt", "LoginLoading isFBLogin="+isFBLogin);
						Log.d("yoghurt", "LoginLoading mUsername="+mUsername);
						new GetStatusLoading(UserRegistration.this, params, mCookieStore,AppConstants.METHOD_GET_STATUS).execute(AppConstants.getURL_GET_STATUS());
					}else {
						if (progressDlg != null && progressDlg.isShowing())
							progressDlg.dismiss();
						AppGlobalVariable.getInstance().setUserName(mUsername);
						AppGlobalVariable.getInstance().setUserPassword(mPassword);
						AppGlobalVariable.getInstance().setQQLogin(isQQLogin);
						AppGlobalVariable.getInstance().setFBLogin(isFBLogin);
						AppGlobalVariable.getInstance().setWxLogin(isWxLogin);
						Log.d("check_login", "LoginFragment getUserName=" + AppGlobalVariable.getInstance().getUserName());
						Intent intent = new Intent();
						// Sign-in is done, so this opens OrderInformation and finishes this screen
						// so back does not return to it.
						intent.setClass(UserRegistration.this, OrderInformation.class);
						startActivity(intent);
						UserRegistration.this.finish();
					}
				} else if(stat.equals("fail")){
					if (progressDlg != null && progressDlg.isShowing())
						progressDlg.dismiss();
					
					// Only err 999 with this exact message shows the wrong-password dialog; other
					// failures just close the progress dialog.
					if(result.err.equals("999")){
						if(result.message.equals("Invalid username/password")){
							showPasswordErrorDialog();
						}
					}
				}
			} catch(Exception e){
				if (progressDlg != null && progressDlg.isShowing())
					progressDlg.dismiss();
				Message message=new Message();
				message.what=Handler_Error;
				message.obj=mHttpPostData;
				base_Handler.sendMessage(message);
			}
		}
	}
	private void comeBack() {
		// Starts the parent activity declared for this one and finishes this screen.
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		startActivity(upIntent);
		finish();
	}
	private void addCustomActionBar(String title,String backstring){
		LayoutInflater mInflater=LayoutInflater.from(this);
		
		View mCustomView=mInflater.inflate(R.layout.common_action_bar_layout, null);
		
		TextView mTitleTextView=(TextView) mCustomView.findViewById(R.id.commonActionBarTitleTextView);
		mTitleTextView.setText(title);
		mTitleTextView.setSelected(true);
		TextView backTextView = ((TextView) mCustomView.findViewById(R.id.commonActionBarHomeTextView));
		backTextView.setText(backstring);
		((LinearLayout) mCustomView.findViewById(R.id.commonActionBarHomeLinearLayout)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				comeBack();
			}
		});
		((LinearLayout) mCustomView.findViewById(R.id.commonActionBarNextLinearLayout)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Hides the soft keyboard. With no focused view getCurrentFocus returns null,
					// and the exception that follows is ignored.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
				}
				// Both the mobile number and the SMS code must be non-empty before the code is
				// checked; otherwise a fill-in prompt is shown.
				boolean isFillFull=!userRegistrationMobile.getText().toString().equalsIgnoreCase("")
						&&!userRegistrationMobileCode.getText().toString().equalsIgnoreCase("");
				if(isFillFull) {
					List<NameValuePair> params=new ArrayList<NameValuePair>();
					String mobile = userRegistrationMobile.getText().toString();
					params.add(new BasicNameValuePair("mobile", mobile));
					String verify = userRegistrationMobileCode.getText().toString();
					params.add(new BasicNameValuePair("verify", verify));
					new CheckVerify(UserRegistration.this, params).execute(AppConstants.getURL_VERIFY_CHECK());
				}else {
					AlertDialog.Builder builder=new AlertDialog.Builder(UserRegistration.this);
					builder.setMessage(R.string.dialog_user_registration_please_fill_information)
					       .setPositiveButton(R.string.dialog_user_registration_please_fill_information_fire, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					           }
					       });

					AlertDialog alertDialog=builder.create();
					alertDialog.show();			
				}
			}
		});
		getSupportActionBar().setCustomView(mCustomView);
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// QQ results arrive with REQUEST_LOGIN and reach mQQIUiListener only when the result is
		// RESULT_OK. Facebook results are forwarded whenever a CallbackManager exists, which is
		// after the first Facebook click.
		if (requestCode == Constants.REQUEST_LOGIN) {
			if(resultCode == Activity.RESULT_OK){
				Tencent.handleResultData(data, mQQIUiListener);
			}
		}
		if(mCallbackManager!=null){
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	// Sends a failed request again
	@Override
	protected void rePost(HttpPostData data) {
		// Status, user-add and login requests must match both URL and method, while user-info add,
		// lookup and reset match on the URL alone. A request to any other URL, such as SMS push or
		// check, starts nothing.
		if(data.getUrl().equals(AppConstants.getURL_GET_STATUS())&&data.getMethod().equals(AppConstants.METHOD_GET_STATUS)){
			new GetStatusLoading(UserRegistration.this, data.getParams(), data.getCookieStore(), AppConstants.METHOD_GET_STATUS).execute(AppConstants.getURL_GET_STATUS());
		}
		if(data.getUrl().equals(AppConstants.getURL__USER_ADD())&&data.getMethod().equals(AppConstants.METHOD_USER_ADD)){
			// A user-add retry keeps the cookie store saved in the request, so it runs in the same
			// admin session.
			new UserAddLoading(UserRegistration.this, data.getParams(), data.getCookieStore(), AppConstants.METHOD_USER_ADD).execute(AppConstants.getURL__USER_ADD());
		}
		if(data.getUrl().equals(AppConstants.getURL_URL_USER_INFO_ADD())){
			new UserInfoAddLoading(UserRegistration.this, data.getParams()).execute(AppConstants.getURL_URL_USER_INFO_ADD());
		}
		if(data.getUrl().equals(AppConstants.getURL__LOGIN())&&data.getMethod().equals(AppConstants.METHOD_LOGIN)){
			new LoginLoading(UserRegistration.this, data.getParams(), AppConstants.METHOD_LOGIN).execute(AppConstants.getURL__LOGIN());
		}
		if(data.getUrl().equals(AppConstants.getURL_GET_USER_INFO_BY_NAME())){
			new GetUserInfoByNameLoading(UserRegistration.this, data.getParams()).execute(AppConstants.getURL_GET_USER_INFO_BY_NAME());
		}
		if(data.getUrl().equals(AppConstants.getURL_RESET_PASSWD())){
			new ResetPasswdLoading(UserRegistration.this, data.getParams(), data.getCookieStore()).execute(AppConstants.getURL_RESET_PASSWD());
		}
	}
	/**
	 * Takes the openid from the QQ login response, sets the username to qq_ followed by that id,
	 * marks the QQ login and starts the profile lookup. Errors and cancels are only logged.
	 */
	private class QQIUiListener implements IUiListener{

		@Override
		public void onComplete(Object o) {
			Log.d("qq_login", "onComplete finish");
			if(o!=null){
				JSONObject jsonObject=(JSONObject) o;
				String open_id=jsonObject.optString("openid");
				mUsername="qq_"+open_id;

				AppGlobalVariable.getInstance().setUserName(mUsername);
				List<NameValuePair> params=new ArrayList<>();
				Log.d("yoghurt", "QQIUiListener mUsername="+mUsername);
				params.add(new BasicNameValuePair("username", mUsername));
				isQQLogin=true;
				AppGlobalVariable.getInstance().setUserName(mUsername);
				new GetUserInfoByNameLoading(UserRegistration.this, params).execute(AppConstants.getURL_GET_USER_INFO_BY_NAME());
			}
		}

		@Override
		public void onError(UiError uiError) {
			Log.d("qq_login", "onError finish");
		}

		@Override
		public void onCancel() {
			Log.d("qq_login", "onCancel finish");
		}
	}
	/**
	 * Fetches the session status with the admin cookies and reads the pwg_token that the later
	 * account changes need.
	 */
	private class GetStatusLoading extends AsyncTask<String, Integer, ResponseMultiDetail>{
		private Context mContext;
		private List<NameValuePair> mParams;
		private CookieStore mCookieStore;
		private HttpPostData mHttpPostData = null;
		private String mMethod;
		
		public GetStatusLoading(Context context, List<NameValuePair> params,CookieStore cookieStore,String method) {
			mContext = context;
			mParams = params;
			mCookieStore = cookieStore;
			mMethod =  method;
		}

		@Override
		protected void onPreExecute() {
			Log.d("yoghurt", "GetStatusLoading start");
			Log.d("yoghurt", "GetStatusLoading params="+mParams);
			if (progressDlg == null) {
				progressDlg = new ProgressDialog(mContext);

				progressDlg.setMessage(getString(R.string.dialog_dataLoading_pleaseWait));
				progressDlg.setCancelable(false);
				progressDlg.setIndeterminate(true);
			}
			progressDlg.show();
		}

		@Override
		protected ResponseMultiDetail doInBackground(String... params) {
			mHttpPostData = new HttpPostData(params[0], mParams);
			mHttpPostData.setCookieStore(mCookieStore);
			mHttpPostData.setMethod(mMethod);
			try {
				String httpResponse = HttpUtils.doHttpsCookieResponse(params[0], mParams, mCookieStore);
				Log.d("yoghurt", "GetStatusLoading result="+httpResponse);
				Type type = new TypeToken<ResponseMultiDetail<GetStatusData>>() {}.getType();
				ResponseMultiDetail responseMultiDetail = new Gson().fromJson(httpResponse, type);
				return responseMultiDetail;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ResponseMultiDetail result) {

			try {
				if(result==null) throw new Exception();
				String stat=result.stat;
				if(stat.equals("ok")){
					// Builds the shared params: the token, a fresh ten-digit password, the email
					// field's text and a flag to mail the password.
					pwg_token=((GetStatusData)result.getResult()).getPwg_token();
					List<NameValuePair> params=new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("pwg_token", pwg_token));
					// Starts from an empty string because each loop pass appends one digit.
					mPassword="";
					// Runs ten passes (i from 0 to 9), each adding one digit: a draw of 0.734
					// gives (int)7.34, which is 7. Leading zeros are kept because the password is
					// built as a string.
					for (int i = 0; i <= 9; i++) {
						double randomNumber = PASSWORD_RANDOM.nextDouble();
						mPassword+=String.valueOf((int)(randomNumber*10));
					}
					params.add(new BasicNameValuePair("password",mPassword));
					params.add(new BasicNameValuePair("email",userRegistrationEmail.getText().toString()));
					params.add(new BasicNameValuePair("send_password_by_mail", "true"));
					Log.d("yoghurt", "GetStatusLoading isQQLogin="+isQQLogin);
					Log.d("yoghurt", "GetStatusLoading isFBLogin="+isFBLogin);
					Log.d("yoghurt", "GetStatusLoading isNewRegist="+isNewRegist);
					// A social login or a registration adds the account under mUsername, with the
					// password repeated as password_confirm. Otherwise the mobile number's account
					// gets a new random password through set-info, using the user id stored by the
					// lookup.
					if(isQQLogin||isWxLogin||isFBLogin||isNewRegist){
						Log.d("yoghurt", "GetStatusLoading isQQLogin||isWxLogin||isFBLogin||isNewRegist UserAddLoading");
						params.add(new BasicNameValuePair("username", mUsername));
						params.add(new BasicNameValuePair("password_confirm", mPassword));
						params.add(new BasicNameValuePair("method", "pwg.users.add"));
						// The user-add request reuses mCookieStore, so it runs under the appadmin
						// session.
						new UserAddLoading(UserRegistration.this, params, mCookieStore, AppConstants.METHOD_USER_ADD).execute(AppConstants.getURL__USER_ADD());
					}else {
						mUsername=userRegistrationMobile.getText().toString();
						params.add(new BasicNameValuePair("username", mUsername));
						params.add(new BasicNameValuePair("method", "pwg.users.setInfo"));
						mPassword="";
						for (int i = 0; i <= 9; i++) {
							double randomNumber = PASSWORD_RANDOM.nextDouble();
							mPassword+=String.valueOf((int)(randomNumber*10));
						}
						params.add(new BasicNameValuePair("password",mPassword));
						params.add(new BasicNameValuePair("user_id", String.valueOf(AppGlobalVariable.getInstance().getUserLocaleId())));
						new RenewPasswdLoading(UserRegistration.this, params, UserRegistration.this.mCookieStore, AppConstants.METHOD_USER_SETINFO).execute(AppConstants.getURL_USER_SETINFO());
					}
				}
			} catch(Exception e){
				if (progressDlg != null && progressDlg.isShowing())
					progressDlg.dismiss();
				Message message=new Message();
				message.what=Handler_Error;
				message.obj=mHttpPostData;
				base_Handler.sendMessage(message);
			}
		}
	}
	/**
	 * Sends a set-info request that changes the account's password. On ok it stores the new
	 * password globally and logs in as mUsername with it, which ends the chain in LoginLoading's
	 * non-admin branch.
	 */
	private class RenewPasswdLoading extends AsyncTask<String, Integer, ResponseMultiDetail>{

		private Context mContext;
		private List<NameValuePair> mParams;
		private CookieStore mCookieStore;
		private HttpPostData mHttpPostData = null;
		private String mMethod;

		public RenewPasswdLoading(Context context, List<NameValuePair> params,CookieStore cookieStore,String method) {
			mContext = context;
			mParams = params;
			mCookieStore = cookieStore;
			mMethod = method;
		}

		@Override
		protected void onPreExecute() {
			Log.d("yoghurt", "RenewPasswdLoading start");
			if(progressDlg==null) {
				progressDlg = new ProgressDialog(mContext);

				progressDlg.setMessage(getString(R.string.dialog_dataLoading_pleaseWait));
				progressDlg.setCancelable(false);
				progressDlg.setIndeterminate(true);
			}
			progressDlg.show();
		}

		@Override
		protected ResponseMultiDetail doInBackground(String... params) {
			mHttpPostData = new HttpPostData(params[0], mParams);
			mHttpPostData.setCookieStore(mCookieStore);
			mHttpPostData.setMethod(mMethod);
			try {
				String httpResponse = HttpUtils.doHttpsCookieResponse(params[0], mParams, mCookieStore);
				Log.d("yoghurt", "RenewPasswdLoading result="+httpResponse);
				Type type = new TypeToken<ResponseMultiDetail<GetStatusData>>() {}.getType();
				ResponseMultiDetail responseMultiDetail = new Gson().fromJson(httpResponse, type);
				return responseMultiDetail;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ResponseMultiDetail result) {

			try {
				if(result==null) throw new Exception();
				String stat=result.stat;
				if(stat.equals("ok")){
					// The password is saved before login, and LoginLoading saves it again together
					// with the username once that login succeeds.
					AppGlobalVariable.getInstance().setUserPassword(mPassword);
					List<NameValuePair> params=new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("method", "pwg.session.login"));
					params.add(new BasicNameValuePair("username",mUsername));
					params.add(new BasicNameValuePair("password",mPassword));
					String method=AppConstants.METHOD_LOGIN;
					new LoginLoading(UserRegistration.this, params,method).execute(AppConstants.getURL__LOGIN());
				} else if(stat.equals("fail")){
					 if (progressDlg != null && progressDlg.isShowing())
							progressDlg.dismiss();
					 
					if(result.err.equals("999")){
						if(result.message.equals("Invalid username/password")) {
							showPasswordErrorDialog();
						}
					}
				}
			} catch(Exception e){
				if (progressDlg != null && progressDlg.isShowing())
					progressDlg.dismiss();
				Message message=new Message();
				message.what=Handler_Error;
				message.obj=mHttpPostData;
				base_Handler.sendMessage(message);
			}
		}
	}
	/**
	 * Posts the user's profile without cookies; this endpoint reports success with stat 200 rather
	 * than ok.
	 */
	private class UserInfoAddLoading extends AsyncTask<String, Integer, ResponseMultiDetail> {

		private Context mContext;
		private List<NameValuePair> mParams;
		private HttpPostData mHttpPostData = null;
		public UserInfoAddLoading(Context context,List<NameValuePair> params) {
			mContext=context;
			mParams=params;
		}
		@Override
		protected void onPreExecute() {
			Log.d("yoghurt", "UserInfoAddLoading start");
			Log.d("yoghurt", "UserInfoAddLoading params="+mParams);
			if (progressDlg != null && progressDlg.isShowing())
				progressDlg.dismiss();
			// Closes any dialog from the previous task and shows a new one for this request.
			progressDlg = new ProgressDialog(mContext);

			progressDlg.setMessage(getString(R.string.dialog_dataLoading_pleaseWait));
			progressDlg.setCancelable(false);
			progressDlg.setIndeterminate(true);
			progressDlg.show();
		}
		@Override
		protected ResponseMultiDetail doInBackground(String... params) {
			mHttpPostData = new HttpPostData(params[0], mParams);
			try {
				String httpResponse = HttpUtils.doHttpsResponse(params[0], mParams);
				Log.d("yoghurt", "UserInfoAddLoading result="+httpResponse);
				Type type = new TypeToken<ResponseMultiDetail<UserInfoAddData>>() {
				}.getType();
				ResponseMultiDetail responseMultiDetail = new Gson().fromJson(httpResponse, type);
				return responseMultiDetail;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ResponseMultiDetail result) {
			try {
				if(result==null) throw new Exception();
				String stat=result.stat;
				if(stat.equals("200")){
					if (progressDlg != null && progressDlg.isShowing())
						progressDlg.dismiss();
					// Stores the credentials, login flags and the first name from the result
					// before opening OrderInformation; other stat values start nothing.
					AppGlobalVariable.getInstance().setUserPassword(mPassword);
					AppGlobalVariable.getInstance().setUserName(mUsername);
					AppGlobalVariable.getInstance().setQQLogin(isQQLogin);
					AppGlobalVariable.getInstance().setFBLogin(isFBLogin);
					AppGlobalVariable.getInstance().setWxLogin(isWxLogin);
					AppGlobalVariable.getInstance().setUserFirstName(((UserInfoAddData)result.getResult()).getFirst_name());

					Log.d("yoghurt", "AppGlobalVariable.getInstance().getUserName()="+AppGlobalVariable.getInstance().getUserName());
					Intent intent=new Intent();
					intent.setClass(UserRegistration.this, OrderInformation.class);
					startActivity(intent);
					UserRegistration.this.finish();
				}
			} catch(Exception e){
				if (progressDlg != null && progressDlg.isShowing())
					progressDlg.dismiss();
				Message message=new Message();
				message.what=Handler_Error;
				message.obj=mHttpPostData;
				base_Handler.sendMessage(message);
			}
		}
	}
	/**
	 * Adds the account using the admin session. On ok it stores the new user's id, name and email
	 * from the first entry of the result's users list and sends the profile. On fail with err 1003
	 * it either resets the password of the existing account or shows an email error.
	 */
	private class UserAddLoading extends AsyncTask<String, Integer, ResponseMultiDetail>{

		private Context mContext;
		private List<NameValuePair> mParams;
		private CookieStore mCookieStore;
		private HttpPostData mHttpPostData = null;
		private String mMethod;
		
		public UserAddLoading(Context context, List<NameValuePair> params,CookieStore cookieStore,String method) {
			mContext = context;
			mParams = params;
			mCookieStore = cookieStore;
			mMethod = method;
		}

		@Override
		protected void onPreExecute() {
			Log.d("yoghurt", "UserAddLoading start");
			if(progressDlg==null) {
				progressDlg = new ProgressDialog(mContext);

				progressDlg.setMessage(getString(R.string.dialog_dataLoading_pleaseWait));
				progressDlg.setCancelable(false);
				progressDlg.setIndeterminate(true);
			}
			progressDlg.show();
		}

		@Override
		protected ResponseMultiDetail doInBackground(String... params) {
			mHttpPostData = new HttpPostData(params[0], mParams);
			mHttpPostData.setCookieStore(mCookieStore);
			mHttpPostData.setMethod(mMethod);
			try {
				String httpResponse = HttpUtils.doHttpsCookieResponse(params[0], mParams, mCookieStore);
				Log.d("yoghurt", "UserAddLoading result"+httpResponse);
				Type type = new TypeToken<ResponseMultiDetail<UserAddData>>() {}.getType();
				ResponseMultiDetail responseMultiDetail = new Gson().fromJson(httpResponse, type);
				return responseMultiDetail;
			} catch (Exception e) {
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(ResponseMultiDetail result) {

			try {
				if(result==null) throw new Exception();
				String stat=result.stat;
				if(stat.equals("ok")){
					// All stored values come from index 0 of the users list in the result.
					AppGlobalVariable.getInstance().setUserLocaleId(((UserAddData)result.getResult()).getUsers().get(0).getId());
					AppGlobalVariable.getInstance().setUserName(((UserAddData)result.getResult()).getUsers().get(0).getUsername());
					AppGlobalVariable.getInstance().setUserEmail(((UserAddData)result.getResult()).getUsers().get(0).getEmail());
					
					List<NameValuePair> params=new ArrayList<>();
					
					params.add(new BasicNameValuePair("user_id",String.valueOf(((UserAddData)result.getResult()).getUsers().get(0).getId())));
					// Names come from the name field when it is filled; otherwise the mobile
					// number fills both first and last name. Address fields are sent empty.
					if(userRegistrationName.getText().toString().length()>0){
						params.add(new BasicNameValuePair("first_name", userRegistrationName.getText().toString()));
						params.add(new BasicNameValuePair("last_name", userRegistrationName.getText().toString()));
					}else {
						params.add(new BasicNameValuePair("first_name", userRegistrationMobile.getText().toString()));
						params.add(new BasicNameValuePair("last_name", userRegistrationMobile.getText().toString()));
					}
					params.add(new BasicNameValuePair("tel",userRegistrationMobile.getText().toString()));
					params.add(new BasicNameValuePair("mobile",userRegistrationMobile.getText().toString()));
					params.add(new BasicNameValuePair("email",((UserAddData)result.getResult()).getUsers().get(0).getEmail()));
					params.add(new BasicNameValuePair("country",""));
					params.add(new BasicNameValuePair("city",""));
					params.add(new BasicNameValuePair("county",""));
					params.add(new BasicNameValuePair("address",""));
					int cityId = AppGlobalVariable.getInstance().getSelectCityDataId();
					// City data ids 1 and 2 send only an empty zipcode, while other ids also send
					// an empty address2.
					if(cityId==1||cityId==2){
						params.add(new BasicNameValuePair("zipcode",""));
					}else{
						params.add(new BasicNameValuePair("address2",""));
						params.add(new BasicNameValuePair("zipcode",""));
					}
					params.add(new BasicNameValuePair("birthday",""));
					params.add(new BasicNameValuePair("type","Default"));
					params.add(new BasicNameValuePair("device_id", AppGlobalVariable.getInstance().getDeviceId_2()));
					params.add(new BasicNameValuePair("last_4_card_no", ""));
					new UserInfoAddLoading(UserRegistration.this, params).execute(AppConstants.getURL_URL_USER_INFO_ADD());
				}else if(stat.equals("fail")){
					if(result.err.equals("1003")){
						if (result.message.equals("用戶名已存在")) {
							// When the username already exists, a new random password is set on
							// that account through set-info, using the user id stored by the
							// earlier lookup. Social logins send the global username, while the
							// mobile path sends the mobile field.
							mPassword="";
				    		for (int i = 0; i <= 9; i++) {
								 double randomNumber = PASSWORD_RANDOM.nextDouble();
								 mPassword+=String.valueOf((int)(randomNumber*10));
							}
				    		
				    		// The parameters of the failed add request are reused for the update
	            			mParams.add(new BasicNameValuePair("user_id", String.valueOf(AppGlobalVariable.getInstance().getUserLocaleId())));
	            			mParams.add(new BasicNameValuePair("password", mPassword));

	            			if(isQQLogin||isFBLogin||isWxLogin)
								mParams.add(new BasicNameValuePair("username", AppGlobalVariable.getInstance().getUserName()));
							else
								mParams.add(new BasicNameValuePair("username", userRegistrationMobile.getText().toString()));
	            			mParams.add(new BasicNameValuePair("pwg_token", pwg_token));
	            			mParams.add(new BasicNameValuePair("method", "pwg.users.setInfo"));
	            			new RenewPasswdLoading(UserRegistration.this, mParams, UserRegistration.this.mCookieStore,AppConstants.METHOD_USER_SETINFO).execute(AppConstants.getURL_USER_SETINFO());
						}else if(result.message.equals("郵箱地址已存在")){
							// Each of the two email errors shows a dialog and ends the chain.
							if (progressDlg != null && progressDlg.isShowing())
								progressDlg.dismiss();
							AlertDialog.Builder builder=new AlertDialog.Builder(UserRegistration.this);
							builder.setMessage(R.string.dialog_have_the_same_email)
							.setPositiveButton(R.string.dialog_have_the_same_email_fire, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
							AlertDialog alertDialog=builder.create();
							alertDialog.show();
						}else if(result.message.equals("郵件地址格式必須符合標準郵件地址格式 xxx@yyy.eee (例如 : jack@altern.org)")){
							if (progressDlg != null && progressDlg.isShowing())
								progressDlg.dismiss();
							AlertDialog.Builder builder=new AlertDialog.Builder(UserRegistration.this);
							builder.setMessage(R.string.dialog_email_address_format_error)
								.setPositiveButton(R.string.dialog_email_address_format_error_fire, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								});
							AlertDialog alertDialog=builder.create();
							alertDialog.show();
						}
					}
				}
			} catch(Exception e){
				if (progressDlg != null && progressDlg.isShowing())
					progressDlg.dismiss();
				Message message=new Message();
				message.what=Handler_Error;
				message.obj=mHttpPostData;
				base_Handler.sendMessage(message);
			}
		}
	}
	/**
	 * Looks the username up and copies the profile into AppGlobalVariable. Each entry in the
	 * result list overwrites the global profile and starts an appadmin login, so the values of the
	 * last entry remain.
	 */
	private class GetUserInfoByNameLoading extends AsyncTask<String, Integer ,ResponseMultiDetail >{

		private Context mContext;
		private List<NameValuePair> mParams;
		private HttpPostData mHttpPostData = null;

		public GetUserInfoByNameLoading(Context context, List<NameValuePair> params) {
			mContext = context;
			mParams = params;
		}

		@Override
		protected void onPreExecute() {
			Log.d("yoghurt", "GetUserInfoByNameLoading start");
			Log.d("yoghurt", "GetUserInfoByNameLoading params="+mParams);
			if(progressDlg==null) {
				progressDlg = new ProgressDialog(mContext);

				progressDlg.setMessage(getString(R.string.dialog_dataLoading_pleaseWait));
				progressDlg.setCancelable(false);
				progressDlg.setIndeterminate(true);
			}
			progressDlg.show();
		}

		@Override
		protected ResponseMultiDetail  doInBackground(String... params) {
			mHttpPostData = new HttpPostData(params[0], mParams);
			try {
				// Unlike the other tasks, this one sends a GET request.
				String s = HttpUtils.doGetResponse(params[0], mParams);
				Log.d("yoghurt", "GetUserInfoByNameLoading result="+s);
				Type type = new TypeToken<ResponseMultiDetail<List<GetUserInfoByNameData>>>() {
				}.getType();
				ResponseMultiDetail<List<GetUserInfoByNameData>> responseMultiDetail = new Gson().fromJson(s, type);
				return responseMultiDetail;
			} catch (Exception e) {
				if (progressDlg != null && progressDlg.isShowing())
					progressDlg.dismiss();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ResponseMultiDetail  result) {
			try{
				// A null result or any exception, such as a response that fails to parse, still
				// leads to the appadmin login, so the chain goes on to registration even without
				// profile data.
				if(result==null) throw new Exception();
				String stat=result.stat;
				if(stat.equals("200")){
					List<GetUserInfoByNameData> getUserInfoData=(List<GetUserInfoByNameData>) result.getResult();
					for (int i = 0; i < getUserInfoData.size(); i++) {
						// user_id arrives as text and is converted with Integer.valueOf; a
						// non-numeric value throws and ends in the fallback login.
						AppGlobalVariable.getInstance().setUserLocaleId(Integer.valueOf(getUserInfoData.get(i).getUser_id()));
						AppGlobalVariable.getInstance().setUserName(getUserInfoData.get(i).getUsername());
						AppGlobalVariable.getInstance().setUserFirstName(getUserInfoData.get(i).getFirst_name());
						AppGlobalVariable.getInstance().setUserEmail(getUserInfoData.get(i).getMail_address());
						AppGlobalVariable.getInstance().setZipCode(getUserInfoData.get(i).getZipcode());
						AppGlobalVariable.getInstance().setCountry(getUserInfoData.get(i).getCountry());
						AppGlobalVariable.getInstance().setCity(getUserInfoData.get(i).getCity());
						AppGlobalVariable.getInstance().setCounty(getUserInfoData.get(i).getCounty());
						AppGlobalVariable.getInstance().setAddress(getUserInfoData.get(i).getAddress());

						// Which address parts are kept depends on the selected city data id: 4
						// keeps dist3 as areas, 1 and 2 keep none, and other ids keep address2.
						// Streets are always cleared.
						int selectCityId=AppGlobalVariable.getInstance().getSelectCityDataId();
						if(selectCityId==1||selectCityId==2){
							AppGlobalVariable.getInstance().setAreas(null);
							AppGlobalVariable.getInstance().setStreets(null);
							AppGlobalVariable.getInstance().setSecondAddress(null);
						}else if(selectCityId==4){
							AppGlobalVariable.getInstance().setAreas(getUserInfoData.get(i).getDist3());
							AppGlobalVariable.getInstance().setStreets(null);
							AppGlobalVariable.getInstance().setSecondAddress(null);
						}else {
							AppGlobalVariable.getInstance().setAreas(null);
							AppGlobalVariable.getInstance().setStreets(null);
							AppGlobalVariable.getInstance().setSecondAddress(getUserInfoData.get(i).getAddress2());
						}
						AppGlobalVariable.getInstance().setRemittanceAccount(getUserInfoData.get(i).getLast_4_card_no());
						if (progressDlg != null && progressDlg.isShowing())
							progressDlg.dismiss();
						// Log in with the admin account to register or update the user
						List<NameValuePair> loginParams=new ArrayList<NameValuePair>();
						loginParams.add(new BasicNameValuePair("method", "pwg.session.login"));
						loginParams.add(new BasicNameValuePair("username","appadmin"));
						loginParams.add(new BasicNameValuePair("password","YOUR_ADMIN_PASSWORD"));
						String method=AppConstants.METHOD_LOGIN;
						new LoginLoading(UserRegistration.this, loginParams,method).execute(AppConstants.getURL__LOGIN());
					}
				}
			}catch(Exception e){
				// The fallback login sends the same appadmin params as the success path.
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				Log.d("yoghurt", "GetUserInfoByNameLoading mUsername="+mUsername);
				params.add(new BasicNameValuePair("method", "pwg.session.login"));
				params.add(new BasicNameValuePair("username","appadmin"));
				params.add(new BasicNameValuePair("password","YOUR_ADMIN_PASSWORD"));
				String method=AppConstants.METHOD_LOGIN;
				new LoginLoading(UserRegistration.this, params,method).execute(AppConstants.getURL__LOGIN());
			}
		}
	}
}
