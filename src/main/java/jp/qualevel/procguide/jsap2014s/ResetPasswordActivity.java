/*
 * Lets a user request a password reset by email address. The button checks the input on the UI
 * thread, then a ResetPasswordTask sends the request through ConfitAccountManager in the
 * background while a progress dialog is shown. The result is handled only once that dialog is
 * dismissed: an inline error on failure, or a toast followed by closing the screen on success.
 */
package jp.qualevel.procguide.jsap2014s;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import jp.qualevel.procguide.confit.ConfitAccountManager;
import jp.qualevel.procguide.util.DeviceUtils;
import jp.qualevel.procguide.util.StringUtils;

/**
 * パスワード再設定クラス
 */
public class ResetPasswordActivity extends Activity {
	
	/** The dialog of the running ResetPasswordTask; onDestroy closes it with the screen. */
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_password);
		
		findViewById(R.id.reset_password_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPassword();				
			}
		});
	}
	
	
	/**
	 * A request still running when the screen goes away loses its dialog with the window, and its
	 * result, handled when the dialog is dismissed, is not shown on the old screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	
	private void resetPassword() {
		TextView emailInput = (TextView) findViewById(R.id.email_input);
		// validate returns null when the input may be sent, and otherwise returns the message to
		// show in the error view.
		String validateMsg = validate(emailInput.getText().toString());
		TextView errorMsgView = (TextView) findViewById(R.id.error_msg);
		
		if (validateMsg != null) {
			errorMsgView.setVisibility(View.VISIBLE);
			errorMsgView.setText(validateMsg);
		}
		else {
			new ResetPasswordTask().execute(emailInput.getText().toString());
		}
	}
	
	
	private String validate(String email) {
		// The network check runs first, so with no connection the user sees that message even if
		// the email field is also blank.
		if (!DeviceUtils.isNetWorkConnected(this)) return getString(R.string.msg_not_connected);
		if (StringUtils.isBlank(email)) return getString(R.string.msg_email_input);
		
		return null;
	}
	
	
	private void resetPasswordFinish(boolean isSuccess) {
		if (!isSuccess){
			TextView errorMsgView = (TextView) findViewById(R.id.error_msg);
			errorMsgView.setVisibility(View.VISIBLE);
			// Any false result, including the case where the task was given no argument, shows
			// this one message.
			errorMsgView.setText(R.string.msg_address_not_regist);
		}
		else {
			Toast.makeText(this, R.string.msg_resetpw_mail, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	
	private class ResetPasswordTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ResetPasswordActivity.this);
			progressDialog.setMessage(getString(R.string.label_transmitting));
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// With no email argument the task reports failure without calling the account manager.
			if (params.length == 0) return false;
			
			ConfitAccountManager accountManager = new ConfitAccountManager(ResetPasswordActivity.this);
			return accountManager.resetPassword(params[0]);
		}
		
		@Override
		protected void onPostExecute(final Boolean result) {
			// The result is passed on from the dismiss listener, so the dialog is already gone
			// before the error appears or the screen finishes.
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					resetPasswordFinish(result);
				}
			});
			progressDialog.dismiss();
		}
	}
	
	
}// end class ResetPasswordActivity
