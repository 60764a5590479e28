/*
 * Non-cancelable dialog shown after a failed HTTP post, offering two choices. Yes sends a
 * Handler_RePost message carrying the stored HttpPostData to the supplied handler and dismisses;
 * no dismisses and ends the process with System.exit(0). The window is sized from the screen size
 * held in AppGlobalVariable.
 */
package com.melmelin.joyphotos.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmelin.joyphotos.R;
import com.melmelin.joyphotos.db.datamodel.HttpPostData;

public class Error_Dialog extends Dialog implements View.OnClickListener
{
	private Context m_Context = null;
	private LayoutInflater inflate = null;

	private LinearLayout m_body = null;
	private TextView textView_message = null;
	private TextView textView_title = null;
	private TextView textView_yes;
	private TextView textView_no;

	private WindowManager.LayoutParams lp = null;

	private Handler m_Handler = null;
	private HttpPostData m_httPostData = null;

	public Error_Dialog(Context context, Handler m_Handler, HttpPostData httPostData)
	{
		super(context, R.style.dialogNobackground);

		this.m_Context = context;
		this.m_Handler = m_Handler;
		this.m_httPostData = httPostData;

		// The back key and touches outside cannot close it, so one of the two buttons must be
		// pressed.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		this.initLayout();
		lp = getWindow().getAttributes();

		lp.x = 0;
		lp.y = 0;

		this.onWindowAttributesChanged(lp);

		// Width becomes 80% and height 30% of the stored screen size, truncated to int: a 1080 by
		// 1920 screen gives 864 by 576. A dimension of 100 or less leaves that window attribute as
		// it was.
		if(AppGlobalVariable.getInstance().getScreenWidth() > 100)
			lp.width = (int) (AppGlobalVariable.getInstance().getScreenWidth() * 0.8);

		if(AppGlobalVariable.getInstance().getScreenHeight() > 100)
			lp.height = (int) (AppGlobalVariable.getInstance().getScreenHeight() * 0.3);
	}

	private void initLayout()
	{
		inflate = LayoutInflater.from(m_Context);

		m_body = (LinearLayout) inflate.inflate(R.layout.dialog_error, null);
		setContentView(m_body);

		textView_title = (TextView) m_body.findViewById(R.id.textView7);
		textView_title.setText(R.string.internet_errors);

		textView_message = (TextView) m_body.findViewById(R.id.textView6);
		textView_message.setText(R.string.click_yes_or_no);

		textView_yes = (TextView) m_body.findViewById(R.id.textView10);
		textView_yes.setOnClickListener(this);

		textView_no = (TextView) m_body.findViewById(R.id.textView4);
		textView_no.setOnClickListener(this);
	}

	/**
	 * Clicks on any view other than the two buttons fall through the switch and do nothing.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.textView10:
				Message msg = new Message();
				msg.what = BaseActionBarActivity.Handler_RePost;
				msg.obj = m_httPostData;
				m_Handler.sendMessage(msg);

				this.dismiss();
			    break;

			// The whole process ends right after the dismiss, without returning to the activity.
			case R.id.textView4:
				this.dismiss();
				System.exit(0);
				break;
		}
	}
}
