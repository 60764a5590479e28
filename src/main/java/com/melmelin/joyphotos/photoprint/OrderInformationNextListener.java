package com.melmelin.joyphotos.photoprint;

import android.app.AlertDialog;
import android.view.View;

import com.melmelin.joyphotos.R;

/**
 * Next on the order screen: every field and a payment method are required before the order is
 * sent; otherwise a dialog says so (its button, OrderInformationFillInDialogListener, only closes
 * it).
 */
class OrderInformationNextListener
  implements View.OnClickListener
{
  final OrderInformation orderInformation;

  OrderInformationNextListener(OrderInformation orderInformation)
  {
    this.orderInformation = orderInformation;
  }

  public void onClick(View v)
  {
    // Only an empty field is rejected, so text made only of spaces passes. -1 is RadioGroup's
    // value when no button is checked.
    if (this.orderInformation.orderInformationConsignee.getText().toString().length() <= 0
        || this.orderInformation.orderInformationTel.getText().toString().length() <= 0
        || this.orderInformation.orderInformationAddress.getText().toString().length() <= 0
        || this.orderInformation.orderInformationPaymentRadioGroup.getCheckedRadioButtonId() == -1)
    {
      new AlertDialog.Builder(this.orderInformation)
          .setMessage(R.string.dialog_user_registration_please_fill_information)
          .setPositiveButton(R.string.dialog_user_registration_please_fill_information_fire, new OrderInformationFillInDialogListener(this))
          .show();
      // Returning here means submitOrder runs only when all four checks pass.
      return;
    }
    this.orderInformation.submitOrder();
  }
}
