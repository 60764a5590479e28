// Stand-in for the SunTech payment SDK's BarCodeActivity (not served): shows the convenience-store
// payment slip it is given (extras "martImg" store image, "MN" amount, "DueDate", "barcodeA/B/C")
// inside the container "Paypage" of the layout "MainLayout". The barcodes are shown as text, with
// labels in the "Language" passed (1 traditional Chinese, 2 English, 3 simplified Chinese, else
// traditional Chinese).
package com.suntech.api;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BarCodeActivity extends Activity {

    private static final String[][] LABELS = {
            {"繳費金額", "繳費期限", "條碼一", "條碼二", "條碼三"},
            {"Amount", "Due date", "Barcode 1", "Barcode 2", "Barcode 3"},
            {"缴费金额", "缴费期限", "条码一", "条码二", "条码三"},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        setContentView(extras.getInt("MainLayout"));
        ViewGroup paypage = (ViewGroup) findViewById(extras.getInt("Paypage"));

        String[] labels;
        switch (extras.getInt("Language")) {
            case 2:
                labels = LABELS[1];
                break;
            case 3:
                labels = LABELS[2];
                break;
            default:
                labels = LABELS[0];
                break;
        }

        LinearLayout slip = new LinearLayout(this);
        slip.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        slip.setPadding(padding, padding, padding, padding);

        ImageView martImageView = new ImageView(this);
        martImageView.setImageResource(extras.getInt("martImg"));
        martImageView.setAdjustViewBounds(true);
        slip.addView(martImageView);

        slip.addView(line(labels[0] + ": " + extras.getString("MN"), false));
        slip.addView(line(labels[1] + ": " + extras.getString("DueDate"), false));
        slip.addView(line(labels[2], false));
        slip.addView(line(extras.getString("barcodeA"), true));
        slip.addView(line(labels[3], false));
        slip.addView(line(extras.getString("barcodeB"), true));
        slip.addView(line(labels[4], false));
        slip.addView(line(extras.getString("barcodeC"), true));

        paypage.addView(slip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView line(String text, boolean barcode) {
        TextView textView = new TextView(this);
        textView.setText(text);
        if (barcode) {
            textView.setTypeface(Typeface.MONOSPACE);
            textView.setTextSize(20);
        } else {
            textView.setTextSize(16);
        }
        return textView;
    }
}
