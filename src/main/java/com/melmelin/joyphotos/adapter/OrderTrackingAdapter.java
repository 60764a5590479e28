/*
 * Lists a user's orders, one row each with order number, creation date, an order-status text and a
 * payment text, and starts a payment flow when a row's payment area is tapped. getView binds each
 * recycled row and attaches a position-bound ClickListener to its payment area and to its tracking
 * view. The listener either opens ZtoResult with the tracking string kept in the tracking view's
 * tag, or calls payment. payment skips orders whose respCode is "00", "XX" or "XY". Otherwise it
 * picks a flow by payment_type: a Payment callback on the hosting fragment, an alert showing
 * already-issued transfer details, BarCodeActivity, or BankTransfer/PaypalMEC started for a
 * result. Before BankTransfer, PaypalMEC and ZtoResult start, the order or tracking number is put
 * into the AppGlobalVariable singleton, since those intents carry no extras.
 */
package com.melmelin.joyphotos.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.suntech.api.BarCodeActivity;
import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.GetUsersAllOrdersByUserNameData;
import com.melmelin.joyphotos.ordertracking.ZtoResult;
import com.melmelin.joyphotos.payment.BankTransfer;
import com.melmelin.joyphotos.payment.PaypalMEC;
import com.melmelin.joyphotos.util.AppGlobalVariable;

import java.util.ArrayList;
import java.util.List;

public class OrderTrackingAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, read strings, build dialogs and start activities. payment casts it to
	 * Activity for BankTransfer and PaypalMEC, so it must be an Activity when those types are
	 * tapped, or the cast throws.
	 */
	private Context mContext;
	/**
	 * The constructor's fragment, cast to Payment; it receives the startPayIntent,
	 * startPayPalIntent, startPayWeixinIntent and startAliPayIntent calls made from payment.
	 */
	private Payment mParent;
	/**
	 * Replaced by the caller's list reference in the constructor. Positions in getView and in each
	 * ClickListener index into it, so changes to that list need a notifyDataSetChanged before rows
	 * or taps match again.
	 */
	private List<GetUsersAllOrdersByUserNameData> listGetUsersAllOrdersByUserNameData = new ArrayList<GetUsersAllOrdersByUserNameData>();

	public OrderTrackingAdapter(Context context, List<GetUsersAllOrdersByUserNameData> list, Fragment fragment) {
		mContext = context;
		listGetUsersAllOrdersByUserNameData = list;
		// Throws ClassCastException unless the fragment implements Payment. A null fragment yields
		// a null mParent, and payment types that use a callback would then throw inside onClick.
		mParent = (Payment)fragment;
	}
	
	/**
	 * Implemented by the hosting fragment for the payment flows this adapter does not start
	 * itself; each call gets the tapped order's data.
	 */
	public interface Payment{
		public void startPayIntent(GetUsersAllOrdersByUserNameData data);
		public void startPayPalIntent(GetUsersAllOrdersByUserNameData data);
		public void startPayWeixinIntent(GetUsersAllOrdersByUserNameData data);
		public void startAliPayIntent(GetUsersAllOrdersByUserNameData data);
	}
	
	@Override
	public int getCount() {
		return listGetUsersAllOrdersByUserNameData.size();
	}

	/**
	 * Returns the position itself, boxed, not the order at that position.
	 */
	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		ViewHolder holder;
		
		// A new row is inflated and its views are looked up once. A recycled row reuses the
		// ViewHolder stored in its tag, so every field below must be set on each bind, or the
		// previous order's values stay.
		if (convertView == null) {
			
			convertView = View.inflate(mContext, R.layout.order_tracking_list_item, null);
			
			holder = new ViewHolder();
			
			holder.orderTrackingOrderNumber = (TextView)convertView.findViewById(R.id.orderTrackingOrderNumber);
			holder.orderTrackingCreationDate = (TextView)convertView.findViewById(R.id.orderTrackingCreationDate);
			holder.orderTrackingOrderStatus = (TextView)convertView.findViewById(R.id.orderTrackingOrderStatus);
			holder.orderTrackingPaymentRelativeLayout = (RelativeLayout)convertView.findViewById(R.id.orderTrackingPaymentRelativeLayout);
			holder.orderTrackingPaymentTextView = (TextView)convertView.findViewById(R.id.orderTrackingPaymentTextView);
			holder.orderViewConsumer = (TextView)convertView.findViewById(R.id.orderViewConsumer);
			
			convertView.setTag(holder);
			
		}else {
			
			holder = (ViewHolder) convertView.getTag();
			
		}
		
		
		// Any exception while binding is swallowed, and the row keeps whatever text the recycled
		// view last held; a null status or payment_type binds like an unknown one.
		try{
			
			// The tracking string is kept as a keyed tag on the tracking view, and ClickListener
			// reads it from there. Clearing it for orders without tracking data stops a recycled
			// row from opening another order's tracking.
			if( listGetUsersAllOrdersByUserNameData.get(position).getZto() == null ) {
				holder.orderViewConsumer.setVisibility( View.GONE );
				holder.orderViewConsumer.setTag( R.string.zto_tag , null );
			} else {
				holder.orderViewConsumer.setVisibility( View.VISIBLE );
				holder.orderViewConsumer.setTag( R.string.zto_tag , listGetUsersAllOrdersByUserNameData.get(position).getZto().getPrintString());
			}
			
			
			// 取得訂單編號
			holder.orderTrackingOrderNumber.setText( listGetUsersAllOrdersByUserNameData.get(position).getOrderNumber());
			
			// 取得訂單建立時間
			holder.orderTrackingCreationDate.setText( listGetUsersAllOrdersByUserNameData.get(position).getCreationDate() );
			
			// 取得訂單狀態
			if( listGetUsersAllOrdersByUserNameData.get(position).getRespCode() != null  && listGetUsersAllOrdersByUserNameData.get(position).getRespCode().equals("00") ) {
				// 待出貨 00 DELIVERY !!
	    	   if( "DELIVERY".equals(listGetUsersAllOrdersByUserNameData.get(position).getStatus()) ) {
	    		   // Reached only with respCode "00". Status "DELIVERY" shows the delivery text;
	    		   // any other status shows the processing text from the next branch, because that
	    		   // branch tests the same respCode.
	    		   holder.orderTrackingOrderStatus.setText( mContext.getResources().getString(R.string.order_status_delivery) );
	    	   }
			else if( listGetUsersAllOrdersByUserNameData.get(position).getRespCode() != null  && listGetUsersAllOrdersByUserNameData.get(position).getRespCode().equals("00") ) {
				// 製作中 00 PROCESS !!
            	holder.orderTrackingOrderStatus.setText( mContext.getResources().getString(R.string.order_status_process) );
	       	}
			
			else if( listGetUsersAllOrdersByUserNameData.get(position).getRespCode() != null  && listGetUsersAllOrdersByUserNameData.get(position).getRespCode().equals("XX") ) {
				holder.orderTrackingOrderStatus.setText( mContext.getResources().getString(R.string.order_status_pending) );
        	}
			else if( listGetUsersAllOrdersByUserNameData.get(position).getRespCode() != null  && listGetUsersAllOrdersByUserNameData.get(position).getRespCode().equals("XY") ) {
				holder.orderTrackingOrderStatus.setText( mContext.getResources().getString(R.string.order_status_pending) );
        	}
			
			// 新訂單 DB status = 'NEW'
	 		  else if( "NEW".equals(listGetUsersAllOrdersByUserNameData.get(position).getStatus()) ) {
				holder.orderTrackingOrderStatus.setText(mContext.getResources().getString(R.string.order_status_new) );
			  }
			} else { 
				// Any respCode other than "00", null included, shows the not-paid text whatever
				// the status. For example, respCode "XX" shows this text here while the payment
				// text below reads pending.
				holder.orderTrackingOrderStatus.setText(mContext.getResources().getString(R.string.order_information_none_pay) );
			}
			
			// 取得付款狀態
			if( listGetUsersAllOrdersByUserNameData.get(position).getRespCode() != null   && listGetUsersAllOrdersByUserNameData.get(position).getRespCode().equals("00") ) {
				// Payment text: "00" shows paid, "XX" and "XY" show pending. Only other codes, or
				// null, fall through to a text chosen by payment_type.
				holder.orderTrackingPaymentTextView.setText(R.string.paid );
			}else if( listGetUsersAllOrdersByUserNameData.get(position).getRespCode() != null  && listGetUsersAllOrdersByUserNameData.get(position).getRespCode().equals("XX") ) {
				holder.orderTrackingPaymentTextView.setText(R.string.pending );
			}else if( listGetUsersAllOrdersByUserNameData.get(position).getRespCode() != null  && listGetUsersAllOrdersByUserNameData.get(position).getRespCode().equals("XY") ) {
				holder.orderTrackingPaymentTextView.setText(R.string.pending );
			}
			
			else
				if( String.valueOf(listGetUsersAllOrdersByUserNameData.get(position).getPayment_type()).startsWith("ATM") ) {
					// Any type beginning with "ATM" matches.
					holder.orderTrackingPaymentTextView.setText(R.string.bank_transfer_payment );
				}else if( "atm_account".equals(listGetUsersAllOrdersByUserNameData.get(position).getPayment_type()) ) {
					holder.orderTrackingPaymentTextView.setText(R.string.atm_account );
				}else if( "paycode".equals(listGetUsersAllOrdersByUserNameData.get(position).getPayment_type()) ) {
					holder.orderTrackingPaymentTextView.setText(R.string.paycode );
				}else if( "barcode".equals(listGetUsersAllOrdersByUserNameData.get(position).getPayment_type()) ) {
					holder.orderTrackingPaymentTextView.setText(R.string.barcode );
				}
				else if("PayPal".equals(listGetUsersAllOrdersByUserNameData.get(position).getPayment_type())){
					holder.orderTrackingPaymentTextView.setText(R.string.paypal );
				}else if( "pay_weixin".equals(listGetUsersAllOrdersByUserNameData.get(position).getPayment_type()) ){
					holder.orderTrackingPaymentTextView.setText(R.string.pay_weixin );
				}
				else if( "alipay".equals(listGetUsersAllOrdersByUserNameData.get(position).getPayment_type()) ){
					holder.orderTrackingPaymentTextView.setText(R.string.alipay );
				}
				else if( "PayPalMEC".equals(listGetUsersAllOrdersByUserNameData.get(position).getPayment_type()) ){
					holder.orderTrackingPaymentTextView.setText(R.string.paypal_mec );
				}
				else { // Credit Card Payment
					// Any payment_type not matched above, null included, shows the credit card
					// text. Among these, payment starts a flow only for "credit_card", so an
					// unmatched type shows this text but a tap starts nothing.
					holder.orderTrackingPaymentTextView.setText(R.string.credit_card_payment );
				}
			
			
			// Fresh listeners are attached on every bind so that a recycled row's clicks use this
			// position. Both listeners share one onClick, which branches on the clicked view's id.
			holder.orderViewConsumer.setOnClickListener( new ClickListener( position ) );
			holder.orderTrackingPaymentRelativeLayout.setOnClickListener( new ClickListener( position ) );
			
		}catch(Exception e){
		}
		 
		
		return convertView;
		
	}
	
	/**
	 * Holds a row's child views in the row's tag, so findViewById runs once per inflated row.
	 */
	static class ViewHolder{
		
		public TextView orderTrackingOrderNumber;
		public TextView orderTrackingCreationDate;
		public TextView orderTrackingOrderStatus;
		public RelativeLayout orderTrackingPaymentRelativeLayout;
		public TextView orderTrackingPaymentTextView;
		public TextView orderViewConsumer;
		
	}

	// 付款提示訊息彈出視窗
	public void showPaymentCheckAlert(String title, String message) {

		// Not cancelable, so back or an outside touch leaves it open. Only the yes button closes
		// it, and it only dismisses; nothing follows once the user has read the details.
		new AlertDialog.Builder(mContext).setTitle(title).setCancelable(false)
				.setMessage(message)
				.setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}
	
	
	/**
	 * Whether all three barcode parts were issued: each is non-null, longer than one character
	 * and not the literal text "null".
	 */
	private static boolean isBarCodeIssued( GetUsersAllOrdersByUserNameData data ) {
		String barcodeA = data.getBarcodeA();
        String barcodeB = data.getBarcodeB();
        String barcodeC = data.getBarcodeC();
		return barcodeA != null && barcodeB != null && barcodeC != null && barcodeA.length() > 1 && barcodeB.length() > 1 && barcodeC.length() > 1 && (!barcodeA.equals("null")) && (!barcodeB.equals("null")) && (!barcodeC.equals("null"));
	}
	
	/**
	 * Opens BarCodeActivity only when all three barcode parts were issued (isBarCodeIssued).
	 * Otherwise it does nothing.
	 */
	public void showBarCode( GetUsersAllOrdersByUserNameData data ) {
		
		// Read here for the extras below; isBarCodeIssued reads the same three values again.
		String barcodeA = data.getBarcodeA();
        String barcodeB = data.getBarcodeB();
        String barcodeC = data.getBarcodeC();
        
		if( isBarCodeIssued( data ) ) {
		
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			
			intent.setClass( mContext , BarCodeActivity.class);
			
			bundle.putInt("MainLayout", R.layout.paypage_layout); // 主要的 Layout Name
			bundle.putInt("Paypage", R.id.Paypage_Layout);
			
			// 取得當下系統語系
			int language = AppGlobalVariable.getInstance().getSelectLanguageDataId();
			
			// Maps the selected language id to the "Language" extra: 1 and 2 pass through, 6
			// becomes 3, and any other id becomes 0. For example, a selected id of 6 sends 3.
			switch (language) {
			
					 case 1:{
						 
						 bundle.putInt("Language", 1);
						 
						 break;
					 }
					 case 2:{
						 
						 bundle.putInt("Language", 2);
						 
						 break;
					 }
					 case 6:
					 {
						 bundle.putInt("Language", 3);
						 break;
					 }
					 default:
					 {
						 bundle.putInt("Language", 0);
						 break;
					 }
			}
			
			
			bundle.putBoolean("isPhone",true);
			// MN carries the total as text through String.valueOf. DueDate is passed as the order
			// holds it, null included.
			bundle.putString("MN", String.valueOf(data.getTotalAmt())) ; // 訂單總金額
			bundle.putString("barcodeA", barcodeA);
			bundle.putString("barcodeB", barcodeB);
			bundle.putString("barcodeC", barcodeC);
			bundle.putString("DueDate", data.getDueDate() );
			bundle.putInt("martImg", R.drawable.mart);
			
			intent.putExtras(bundle);
			
			
			// Started with startActivity on the adapter's context, so no result comes back here,
			// unlike BankTransfer and PaypalMEC.
			mContext.startActivity(intent);
		
		}
		
		
	}
	
	
	// 繳款
	private void payment( int position ) {
		
		// Read from the list at tap time, so the position captured at bind must still be in range.
		// If the list shrank without a refresh, this throws IndexOutOfBoundsException out of
		// onClick.
		GetUsersAllOrdersByUserNameData data = listGetUsersAllOrdersByUserNameData.get( position );
		// 已付款或付款中的訂單不再繳款
		if( data.getRespCode() != null && (data.getRespCode().equals("00") || (data.getRespCode().equals("XX") || data.getRespCode().equals("XY"))) ) { 
		
		} else {
			
			// As in getView, any type beginning with "ATM" is a bank transfer.
			if( String.valueOf(data.getPayment_type()).startsWith("ATM") ) {
				
				// The order and the order-tracking flag go into the singleton before BankTransfer
				// starts. Request code 2 marks this result in the hosting Activity's
				// onActivityResult.
				AppGlobalVariable.getInstance().setGetUsersAllOrdersByUserNameData( listGetUsersAllOrdersByUserNameData.get( position ) );
		    	AppGlobalVariable.getInstance().setIsOrderTrack( true );
				
		    	Intent intent = new Intent();
		    	intent.setClass( mContext, BankTransfer.class);
		    	
		    	((Activity) mContext).startActivityForResult( intent, 2);
				
			} else if( "credit_card".equals(data.getPayment_type()) ) {
				
				mParent.startPayIntent(data);
				
			} else if( "atm_account".equals(data.getPayment_type()) ) {
				
				// Details count as issued only when both are non-null and neither is "0". Issued
				// details are shown for a manual transfer instead of starting payment again; for
				// example, bank id "0" restarts payment through startPayIntent.
				if( data.getAtmBankId() != null  && data.getAtmAccount() != null && (!data.getAtmBankId().equals("0")) && (!data.getAtmAccount().equals("0")) ) {
					
					   String message = mContext.getString(R.string.atm_transfer_message)+"\n\n"+
		                		mContext.getString(R.string.atm_bank_id)+": "+data.getAtmBankId()+"\n"+
		                		mContext.getString(R.string.atm_bank_account)+": "+data.getAtmAccount()+"\n"+
		                		mContext.getString(R.string.order_tracking_detial_total)+" "+data.getTotalAmt()+"\n\n";
		                
		                this.showPaymentCheckAlert(mContext.getString(R.string.atm_account), message);
					
				}else{ // ATM 付款
				
					mParent.startPayIntent(data);
					
				}
				
				
			} else if( "paycode".equals(data.getPayment_type()) ) {
				
				// Same rule for the paycode: non-null and not "0" shows it in an alert; otherwise
				// payment restarts through startPayIntent.
				if( data.getPayCode() != null  && (!data.getPayCode().equals("0")) ) {
					
					String message = mContext.getString(R.string.paycode_transfer_message)+"\n\n"+
	                		mContext.getString(R.string.marcket_paycode)+": "+data.getPayCode()+"\n\n";
					
					showPaymentCheckAlert(mContext.getString(R.string.paycode), message);
					
				}else{ // PayCode 付款
				
					mParent.startPayIntent(data);
				
				}
				
			} else if( "barcode".equals(data.getPayment_type()) ) {
				
				// Parts not issued ("0", "null", one character) start payment again.
				if( isBarCodeIssued( data ) ) {
					
					this.showBarCode( data );
					
				}else{ // 條碼付款
					
					mParent.startPayIntent(data);
					
				}
				
			}
			else if("PayPal".equals(data.getPayment_type())){//paypal付款
				mParent.startPayPalIntent(data);
			}
			
			else if( "pay_weixin".equals(data.getPayment_type()) ) {
				
				mParent.startPayWeixinIntent(data);
				
			}
			else if( "alipay".equals(data.getPayment_type()) ) {
				mParent.startAliPayIntent(data);
				
			}
			else if( "PayPalMEC".equals(data.getPayment_type()) ) {//paypal MEC 付款
				
				// Same hand-off as the bank transfer branch, with request code 4 so the hosting
				// Activity can tell the two results apart. A payment_type that matches no branch
				// here starts nothing.
				AppGlobalVariable.getInstance().setGetUsersAllOrdersByUserNameData( listGetUsersAllOrdersByUserNameData.get( position ) );
		    	AppGlobalVariable.getInstance().setIsOrderTrack( true );
				
		    	Intent intent = new Intent();
		    	intent.setClass( mContext, PaypalMEC.class);
		    	
		    	((Activity) mContext).startActivityForResult( intent, 4);// 等待結果
			} 
			
		}
		
	}
	
	
	
	/**
	 * Bound to one row position at bind time and attached to both the tracking view and the
	 * payment area; onClick tells them apart by view id.
	 */
	private class ClickListener implements View.OnClickListener {
		
		private int mPosition;

		public ClickListener(int position){
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			Log.d("yoghurt", "click v="+v.toString());
			switch (v.getId()) {
			case R.id.orderViewConsumer:
			{
				// The keyed tag set in getView; null means the order has no tracking data, so
				// nothing opens.
				Object obj = v.getTag( R.string.zto_tag );
				if( obj == null ) return;
				Intent i = new Intent();
				i.setClass( mContext , ZtoResult.class );
				// Set in the singleton before the activity starts, because the intent carries no
				// tracking number.
				AppGlobalVariable.getInstance().setZtoNumber(String.valueOf(obj)) ;
				mContext.startActivity( i );
				
			} break;
			case R.id.orderTrackingPaymentRelativeLayout:
				payment( mPosition );
				break;
			default:
				break;
			}
		}//end onClick
		
	}
	
}
