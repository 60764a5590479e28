/*
 * Base activity whose handler turns an error message into a blocking Error_Dialog and a retry
 * message into a call to rePost, with the HttpPostData carried in msg.obj both ways. The dialog's
 * yes button sends the retry back to this same handler.
 */
package com.melmelin.joyphotos.util;

import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.melmelin.joyphotos.db.datamodel.HttpPostData;

public class BaseActionBarActivity extends AppCompatActivity
{
	/*************************************************
	 * Handler message
	 *************************************************/
	public final static int Handler_Error = 999;
	public final static int Handler_RePost = 1000;

	protected Handler base_Handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			int msgId = msg.what;

			switch (msgId)
			{
				case Handler_Error:
					// Skipped while the activity is finishing, so no dialog is opened on a window
					// that is going away.
					if(!BaseActionBarActivity.this.isFinishing())
					{
						HttpPostData httpPostData = (HttpPostData) msg.obj;
						Error_Dialog error_Dialog = new Error_Dialog(BaseActionBarActivity.this, base_Handler, httpPostData);

						error_Dialog.show();
					}
				    break;

				case Handler_RePost:
					HttpPostData httpPostData = (HttpPostData) msg.obj;

					rePost(httpPostData);
				    break;

				default:
					super.handleMessage(msg);
					break;
			}
		}
	};

	/**
	 * Does nothing here, so a retry is dropped unless a subclass overrides this to resend.
	 */
	protected void rePost(HttpPostData httpPostData)
	{
		//子類實現
	}

}
