/*
 * Lists the signed-in user's orders, shows one order's photos and parcel, and starts payment of
 * unpaid orders. The list field is shared with OrderTrackingAdapter and only refilled in place by
 * GetUsersAllOrdersByUserNameLoading, so the adapter always shows the latest load. A failed load
 * goes through base_Handler to Error_Dialog, and any retry simply loads the orders again. Payments
 * and tracking screens get their data through AppGlobalVariable, not intent extras. PayPal is
 * started on the host activity with request code 4, and onActivityResult reloads the list once the
 * host passes the result back.
 */
package com.melmelin.joyphotos.fragement;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.adapter.OrderTrackingAdapter;
import com.melmelin.joyphotos.adapter.OrderTrackingDetialGridViewAdapter;
import com.melmelin.joyphotos.adapter.OrderTrackingDetialPostItemGridViewAdapter;
import com.melmelin.joyphotos.db.datamodel.GetUsersAllOrdersByUserNameData;
import com.melmelin.joyphotos.db.datamodel.HttpPostData;
import com.melmelin.joyphotos.db.datamodel.ImagesData;
import com.melmelin.joyphotos.db.datamodel.ResponseMultiDetail;
import com.melmelin.joyphotos.ordertracking.PostResult;
import com.melmelin.joyphotos.ordertracking.ZtoResult;
import com.melmelin.joyphotos.payment.PaypalMEC;
import com.melmelin.joyphotos.util.AppConstants;
import com.melmelin.joyphotos.util.AppGlobalVariable;
import com.melmelin.joyphotos.util.BaseActionBarActivity;
import com.melmelin.joyphotos.util.Error_Dialog;
import com.melmelin.joyphotos.util.HttpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The signed-in user's orders, with their state and a way to pay the unpaid ones.
 */
public class OrderTrackingFragement extends Fragment implements OrderTrackingAdapter.Payment {

    private View rootView;
    private ListView orderTrackingListView;
    /**
     * One dialog field is reused by every load; each load closes the previous one before showing
     * its own.
     */
    private ProgressDialog progressDlg;
    /**
     * Never replaced, only cleared and refilled, because the adapter keeps this same reference.
     */
    private List<GetUsersAllOrdersByUserNameData> listGetUsersAllOrdersByUserNameData = new ArrayList<GetUsersAllOrdersByUserNameData>();
    private OrderTrackingAdapter orderTrackingAdapter;

    /**
     * Same retry pattern as BaseActionBarActivity: a failed request opens Error_Dialog, whose yes
     * comes back here to send it again.
     */
    private Handler base_Handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseActionBarActivity.Handler_Error:
                    // The dialog is skipped once the fragment is detached or the activity is
                    // finishing.
                    if (getActivity() != null && !getActivity().isFinishing())
                        new Error_Dialog(getActivity(), this, (HttpPostData) msg.obj).show();
                    break;
                case BaseActionBarActivity.Handler_RePost:
                    // Whatever request HttpPostData held, a retry reloads the whole order list;
                    // the order load is the only task here that posts errors.
                    loadOrders();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.order_tracking_fragement_layout, container, false);

        orderTrackingListView = (ListView) rootView.findViewById(R.id.orderTrackingListView);
        // The adapter starts activities for result on this context, so it must be the activity.
        orderTrackingAdapter = new OrderTrackingAdapter(getActivity(), listGetUsersAllOrdersByUserNameData, this);
        orderTrackingListView.setAdapter(orderTrackingAdapter);
        orderTrackingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter draws, so it is the order tapped.
                showOrderDetial(listGetUsersAllOrdersByUserNameData.get(position));
            }
        });

        // Runs on each onCreateView, so coming back to this fragment fetches the orders again.
        loadOrders();

        return rootView;
    }

    private void loadOrders() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The user name is the one LoginFragement saves in AppGlobalVariable on sign-in.
        params.add(new BasicNameValuePair("username", AppGlobalVariable.getInstance().getUserName()));
        // The activity is the context because the progress dialog is built on it.
        new GetUsersAllOrdersByUserNameLoading(getActivity(), params).execute(AppConstants.getURL_GET_USERS_ALL_ORDERS_BY_USERNAME());
    }

    /**
     * A tapped order: its photos (the order's album in the gallery) and its parcel; a tap on the
     * parcel opens its tracking page (ZTO when the order has no post items, else Taiwan Post).
     */
    private void showOrderDetial(final GetUsersAllOrdersByUserNameData data) {
        // Inflated with no parent because the AlertDialog below hosts it.
        View view = View.inflate(getActivity(), R.layout.order_tracking_detial_layout, null);
        // Starts empty; ImagesLoading fills it after the dialog is already shown.
        final List<ImagesData> listImagesData = new ArrayList<ImagesData>();
        final OrderTrackingDetialGridViewAdapter gridViewAdapter = new OrderTrackingDetialGridViewAdapter(getActivity(), listImagesData);
        ((GridView) view.findViewById(R.id.orderTrackingDetialGridView)).setAdapter(gridViewAdapter);
        final OrderTrackingDetialPostItemGridViewAdapter postItemAdapter = new OrderTrackingDetialPostItemGridViewAdapter(getActivity(), data.getPostItems(), data.getZto());
        GridView postItemGridView = (GridView) view.findViewById(R.id.orderTrackingDetialPostItemGridView);
        postItemGridView.setAdapter(postItemAdapter);
        postItemGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent();
                // The tapped position is not used: with no post items the ZTO number is taken from
                // the adapter, otherwise the first post item's number is passed, so an order with
                // three post items always opens the first one.
                if (data.getPostItems().size() == 0) {
                    // The tracking screens get their number from AppGlobalVariable, since the
                    // intent carries no extras.
                    AppGlobalVariable.getInstance().setZtoNumber(postItemAdapter.getZtoData().getPrintString());
                    intent.setClass(getActivity(), ZtoResult.class);
                } else {
                    AppGlobalVariable.getInstance().setPostNumber(data.getPostItems().get(0).getPostNumber());
                    intent.setClass(getActivity(), PostResult.class);
                }
                startActivity(intent);
            }
        });
        new AlertDialog.Builder(getActivity()).setTitle(data.getOrderNumber()).setView(view)
                .setPositiveButton(R.string.yes, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Each dialog has its own grid adapter, and its bitmaps are recycled when
                        // that dialog closes.
                        gridViewAdapter.recycleBitmap();
                    }
                }).show();

        // Sent after show(), so the dialog opens with an empty grid that fills when the reply
        // arrives; cat_id is the order's own value.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("method", AppConstants.METHOD_CATEGORIES_GET_IMAGES));
        params.add(new BasicNameValuePair("cat_id", data.getCatId()));
        new ImagesLoading(params, listImagesData, gridViewAdapter).execute(AppConstants.getURL_CATEGORIES_GET_IMAGES());
    }

    /**
     * The photos of one order; a failed request leaves the grid empty.
     */
    private static class ImagesLoading extends AsyncTask<String, Integer, List<ImagesData>> {

        /**
         * Static, so the task keeps no fragment reference and works only on the list and adapter
         * it was given.
         */
        private List<NameValuePair> params;
        private List<ImagesData> listImagesData;
        private OrderTrackingDetialGridViewAdapter adapter;

        ImagesLoading(List<NameValuePair> params, List<ImagesData> listImagesData, OrderTrackingDetialGridViewAdapter adapter) {
            this.params = params;
            this.listImagesData = listImagesData;
            this.adapter = adapter;
        }

        @Override
        protected List<ImagesData> doInBackground(String... urls) {
            try {
                // Sent over HTTPS without a cookie store; the reply's result is read as a raw JSON
                // object.
                ResponseMultiDetail<JsonObject> result = new Gson().fromJson(HttpUtils.doHttpsResponse(urls[0], params),
                        new TypeToken<ResponseMultiDetail<JsonObject>>() {}.getType());
                // Only the "images" array of the result is parsed; a reply without a result throws
                // here and becomes null.
                return new Gson().fromJson(result.getResult().get("images"), new TypeToken<List<ImagesData>>() {}.getType());
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<ImagesData> images) {
            // Added to the list rather than replacing it; each dialog gets a fresh list, so photos
            // are not doubled.
            if (images != null) {
                listImagesData.addAll(images);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * NavigationMain passes on the results of BankTransfer (2) and PaypalMEC (4), both started
     * from the list; the orders are read again to show the new payment state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code leaves the list as it is.
        if (requestCode == 2 || requestCode == 4) {
            loadOrders();
        }
    }

    /**
     * Credit card orders, and ATM account, pay code and barcode orders whose numbers were not
     * issued, are paid by card on the PayPal checkout, which opens on its card-entry page.
     */
    @Override
    public void startPayIntent(GetUsersAllOrdersByUserNameData data) {
        startPayPalIntent(data);
    }

    /**
     * PayPal orders are paid through the app's PayPal Express Checkout screen.
     */
    @Override
    public void startPayPalIntent(GetUsersAllOrdersByUserNameData data) {
        // The intent carries no extras; the order and the isOrderTrack flag are left in
        // AppGlobalVariable before PaypalMEC starts.
        AppGlobalVariable.getInstance().setGetUsersAllOrdersByUserNameData(data);
        AppGlobalVariable.getInstance().setIsOrderTrack(true);
        Intent intent = new Intent();
        intent.setClass(getActivity(), PaypalMEC.class);
        // Started on the activity rather than the fragment, so the request code stays 4 when the
        // result reaches the host, which then has to pass it on here.
        getActivity().startActivityForResult(intent, 4);
    }

    /**
     * WeChat Pay and Alipay have no SDK in this app.
     */
    @Override
    public void startPayWeixinIntent(GetUsersAllOrdersByUserNameData data) {
    }

    @Override
    public void startAliPayIntent(GetUsersAllOrdersByUserNameData data) {
    }

    /**
     * Loads every order of one user name: stat "200" refills the shared list, a null reply or any
     * exception opens the retry dialog, and any other stat changes nothing and shows no message.
     */
    private class GetUsersAllOrdersByUserNameLoading extends AsyncTask<String, Integer, ResponseMultiDetail> {

        private Context context;
        /**
         * Kept only so the error path has something to hand to Error_Dialog; the retry itself
         * ignores it and calls loadOrders.
         */
        private HttpPostData httpPostData = null;
        private List<NameValuePair> params;

        public GetUsersAllOrdersByUserNameLoading(Context context, List<NameValuePair> paramsIn) {
            this.context = context;
            this.params = paramsIn;
        }

        @Override
        protected void onPreExecute() {
            // A retry can start a second load, so a dialog still open from an earlier one is
            // closed before this one replaces it.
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
            httpPostData = new HttpPostData(urls[0], params);
            try {
                // A GET carrying only the user name; any network or parsing failure is turned into
                // null below.
                String response = HttpUtils.doGetResponse(urls[0], params);
                Type type = new TypeToken<ResponseMultiDetail<List<GetUsersAllOrdersByUserNameData>>>() {}.getType();
                return new Gson().fromJson(response, type);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ResponseMultiDetail result) {
            try {
                // Thrown on purpose so a null reply takes the same retry path as any exception.
                if (result == null) {
                    throw new Exception();
                }
                // With any other stat the old list stays on screen and no error is shown.
                if (result.stat.equals("200")) {
                    // The adapter holds this same list, so it is refilled in place.
                    listGetUsersAllOrdersByUserNameData.clear();
                    // Gson built this list from the type token, so the unchecked cast holds; a
                    // null result makes addAll throw and the catch offers a retry.
                    listGetUsersAllOrdersByUserNameData.addAll((List<GetUsersAllOrdersByUserNameData>) result.getResult());
                    orderTrackingAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = BaseActionBarActivity.Handler_Error;
                msg.obj = httpPostData;
                base_Handler.sendMessage(msg);
            } finally {
                // Runs in every outcome, closing the dialog right after an error message has been
                // posted to the handler.
                if (progressDlg != null && progressDlg.isShowing()) {
                    progressDlg.dismiss();
                }
            }
        }
    }
}
