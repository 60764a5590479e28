/*
 * Signs a user in to the gallery in two chained requests that share one progress dialog and the
 * fields mUsername, mPassword and mCookieStore. A button click checks the two fields and starts
 * LoginLoading. A reply of "ok" saves the account in AppGlobalVariable and starts
 * GetUserInfoByNameLoading, which copies the profile and then calls the host activity. A null or
 * unreadable login reply goes through base_Handler to Error_Dialog, whose yes sends the same login
 * again. The profile request runs only after a successful login, and the host is told only at its
 * end.
 */
package com.melmelin.joyphotos.fragement;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.GetUserInfoByNameData;
import com.melmelin.joyphotos.db.datamodel.HttpPostData;
import com.melmelin.joyphotos.db.datamodel.ResponseMultiDetail;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.BaseActionBarActivity;
import com.melmelin.joyphotos.util.Error_Dialog;
import com.melmelin.joyphotos.util.HttpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sign-in form of the main screen: logs in to the gallery with user name and password, stores the
 * account and its profile, then tells the host activity.
 */
public class LoginFragement extends Fragment {

    /**
     * Implemented by the host activity; called once the user is signed in.
     */
    public interface OnLoginSuccessListener {
        /**
         * Called from GetUserInfoByNameLoading.onPostExecute through a cast of getActivity(), so a
         * host that does not implement it throws ClassCastException there.
         */
        void onLoginSuccess();
    }

    private View rootView;
    private EditText loginUserNameEditText;
    private EditText loginPasswordEditText;
    private Button loginButton;
    private ProgressDialog progressDlg;
    /**
     * Every LoginLoading run of this fragment, retries included, hands this one store to
     * doHttpsCookieResponse and to its HttpPostData.
     */
    private CookieStore mCookieStore = new BasicCookieStore();
    /**
     * Set on each click and read back in LoginLoading.onPostExecute, not from the task's params,
     * so a retried login saves the values typed at the last click.
     */
    private String mUsername;
    private String mPassword;

    /**
     * Same retry pattern as BaseActionBarActivity: a failed request opens Error_Dialog, whose yes
     * comes back here to send it again.
     */
    private Handler base_Handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseActionBarActivity.Handler_Error:
                    // The dialog is skipped once the fragment is detached (getActivity() is null)
                    // or the activity is finishing.
                    if (getActivity() != null && !getActivity().isFinishing())
                        new Error_Dialog(getActivity(), this, (HttpPostData) msg.obj).show();
                    break;
                case BaseActionBarActivity.Handler_RePost:
                    HttpPostData data = (HttpPostData) msg.obj;
                    // Only the login URL is sent again, with the params kept in HttpPostData; a
                    // retry for any other URL is dropped.
                    if (data.getUrl().equals(AppConstants.getURL__LOGIN()))
                        new LoginLoading(getActivity(), data.getParams()).execute(AppConstants.getURL__LOGIN());
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.login_fragement_layout, container, false);

        loginUserNameEditText = (EditText) rootView.findViewById(R.id.loginUserNameEditText);
        loginPasswordEditText = (EditText) rootView.findViewById(R.id.loginPasswordEditText);
        loginButton = (Button) rootView.findViewById(R.id.loginButton);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUsername = loginUserNameEditText.getText().toString();
                mPassword = loginPasswordEditText.getText().toString();
                // Only exactly empty fields are refused, so a name of only spaces is still sent.
                if (mUsername.equals("") || mPassword.equals("")) {
                    showAlert(getString(R.string.dialog_user_registration_please_fill_information));
                    return;
                }
                // Piwigo picks the API call from the "method" value; user name and password go in
                // as typed.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("method", "pwg.session.login"));
                params.add(new BasicNameValuePair("username", mUsername));
                params.add(new BasicNameValuePair("password", mPassword));
                // The activity is passed as context because the progress dialog is built on it.
                new LoginLoading(getActivity(), params).execute(AppConstants.getURL__LOGIN());
            }
        });

        return rootView;
    }

    private void showAlert(String message) {
        new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton(R.string.dialog_password_error_fire, null).show();
    }

    private void showProgress(Context context) {
        // A dialog left open by an earlier run is closed first, so the field tracks only the
        // newest one.
        if (progressDlg != null && progressDlg.isShowing())
            progressDlg.dismiss();
        progressDlg = new ProgressDialog(context);
        progressDlg.setMessage(getString(R.string.dialog_dataLoading_pleaseWait));
        // Not cancelable, and on a successful login it stays open until the profile request has
        // finished.
        progressDlg.setCancelable(false);
        progressDlg.setIndeterminate(true);
        progressDlg.show();
    }

    /**
     * Safe to call when nothing is shown, so each end path can call it without checking.
     */
    private void dismissProgress() {
        if (progressDlg != null && progressDlg.isShowing())
            progressDlg.dismiss();
    }

    /**
     * pwg.session.login with the typed account; "ok" stores it and goes on to the profile.
     */
    private class LoginLoading extends AsyncTask<String, Integer, ResponseMultiDetail> {

        private Context mContext;
        private List<NameValuePair> mParams;
        /**
         * Stays null until doInBackground runs; it is what the error path hands to Error_Dialog
         * for a retry.
         */
        private HttpPostData mHttpPostData = null;

        public LoginLoading(Context context, List<NameValuePair> params) {
            mContext = context;
            mParams = params;
        }

        @Override
        protected void onPreExecute() {
            showProgress(mContext);
        }

        @Override
        protected ResponseMultiDetail doInBackground(String... params) {
            // Url, params, cookie store and method are recorded before the request so a retry can
            // send the same call.
            mHttpPostData = new HttpPostData(params[0], mParams);
            mHttpPostData.setCookieStore(mCookieStore);
            mHttpPostData.setMethod(AppConstants.METHOD_LOGIN);
            try {
                // Any failure, network or parsing, becomes null, which onPostExecute treats as an
                // error.
                String httpResponse = HttpUtils.doHttpsCookieResponse(params[0], mParams, mCookieStore);
                // Only stat is read from the login reply; the Boolean result is never used.
                Type type = new TypeToken<ResponseMultiDetail<Boolean>>() {}.getType();
                return new Gson().fromJson(httpResponse, type);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ResponseMultiDetail result) {
            try {
                // A null reply, and a reply without stat (equals then throws
                // NullPointerException), both end in the catch and offer a retry.
                if (result == null) throw new Exception();
                // Any other stat, such as "fail", counts as a wrong name or password and is shown
                // without a retry.
                if (result.stat.equals("ok")) {
                    AppGlobalVariable.getInstance().setUserName(mUsername);
                    AppGlobalVariable.getInstance().setUserPassword(mPassword);
                    // All three other login flags are cleared, so this sign-in counts as a gallery
                    // account only.
                    AppGlobalVariable.getInstance().setQQLogin(false);
                    AppGlobalVariable.getInstance().setFBLogin(false);
                    AppGlobalVariable.getInstance().setWxLogin(false);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("username", mUsername));
                    // The progress dialog is left open on purpose; GetUserInfoByNameLoading closes
                    // it when it ends.
                    new GetUserInfoByNameLoading(mContext, params).execute(AppConstants.getURL_GET_USER_INFO_BY_NAME());
                } else {
                    dismissProgress();
                    showAlert(getString(R.string.error_password));
                }
            } catch (Exception e) {
                dismissProgress();
                // The failed login's HttpPostData travels in the message so Error_Dialog can post
                // it back as Handler_RePost.
                Message message = new Message();
                message.what = BaseActionBarActivity.Handler_Error;
                message.obj = mHttpPostData;
                base_Handler.sendMessage(message);
            }
        }
    }

    /**
     * Reads the user's profile and address into the app, as UserRegistration does. The user is
     * signed in either way; without a profile the order form simply starts empty.
     */
    private class GetUserInfoByNameLoading extends AsyncTask<String, Integer, ResponseMultiDetail> {

        private Context mContext;
        private List<NameValuePair> mParams;

        public GetUserInfoByNameLoading(Context context, List<NameValuePair> params) {
            mContext = context;
            mParams = params;
        }

        @Override
        protected ResponseMultiDetail doInBackground(String... params) {
            try {
                // A plain GET with only the user name; no cookie store is passed.
                String s = HttpUtils.doGetResponse(params[0], mParams);
                Type type = new TypeToken<ResponseMultiDetail<List<GetUserInfoByNameData>>>() {}.getType();
                return new Gson().fromJson(s, type);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ResponseMultiDetail result) {
            try {
                // Only the shop API's "200" applies the profile; any other reply leaves the stored
                // values untouched and the sign-in still goes on.
                if (result != null && result.stat.equals("200")) {
                    List<GetUserInfoByNameData> list = (List<GetUserInfoByNameData>) result.getResult();
                    // Each row is applied in turn, so with several rows the last one wins and an
                    // empty list changes nothing.
                    for (int i = 0; i < list.size(); i++) {
                        GetUserInfoByNameData data = list.get(i);
                        // Integer.valueOf("12") gives 12; a non-numeric id throws
                        // NumberFormatException, the empty catch swallows it and none of that
                        // row's fields are set.
                        AppGlobalVariable.getInstance().setUserLocaleId(Integer.valueOf(data.getUser_id()));
                        AppGlobalVariable.getInstance().setUserFirstName(data.getFirst_name());
                        AppGlobalVariable.getInstance().setUserEmail(data.getMail_address());
                        AppGlobalVariable.getInstance().setZipCode(data.getZipcode());
                        AppGlobalVariable.getInstance().setCountry(data.getCountry());
                        AppGlobalVariable.getInstance().setCity(data.getCity());
                        AppGlobalVariable.getInstance().setCounty(data.getCounty());
                        AppGlobalVariable.getInstance().setAddress(data.getAddress());
                        // The city id chosen in the app decides which address parts are kept: with
                        // 4, dist3 becomes the area and the second line is dropped; with 1 or 2
                        // both are null; with 3 the area is null and address2 is kept. Streets are
                        // always cleared.
                        int selectCityId = AppGlobalVariable.getInstance().getSelectCityDataId();
                        AppGlobalVariable.getInstance().setAreas(selectCityId == 4 ? data.getDist3() : null);
                        AppGlobalVariable.getInstance().setStreets(null);
                        AppGlobalVariable.getInstance().setSecondAddress(selectCityId == 1 || selectCityId == 2 || selectCityId == 4 ? null : data.getAddress2());
                        AppGlobalVariable.getInstance().setRemittanceAccount(data.getLast_4_card_no());
                    }
                }
            } catch (Exception e) {
            } finally {
                // Closed before the host is called, whatever the outcome.
                dismissProgress();
            }
            // Skipped once the fragment is detached, since getActivity() is then null.
            if (getActivity() != null)
                ((OnLoginSuccessListener) getActivity()).onLoginSuccess();
        }
    }
}
