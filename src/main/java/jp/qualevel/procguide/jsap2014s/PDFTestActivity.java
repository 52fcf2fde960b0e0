/*
 * Test screen whose only content is a button that opens test.pdf in an external PDF viewer. The
 * file is addressed as a content URI under AppSetting.AUTHORITY with the application/pdf type, so
 * the system chooses the viewer by type.
 */
package jp.qualevel.procguide.jsap2014s;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.Logger;

/**
 * PDF表示用Activity
 */
public class PDFTestActivity extends Activity
       implements View.OnClickListener{
	
    private static final String ASSET = AppSetting.AUTHORITY;
	private static final String PDF_TYPE = "application/pdf";
	private static final String PDF_PATH = "content://" + ASSET + "/html_files/";

    Button _button;
    
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		_button = new Button(this); 
		_button.setText("PDF表示");
		_button.setOnClickListener(this);
		
		setContentView(_button);
	}
	
	/** OnClickListener */
	@Override
	public void onClick(View v) {
		// The button is matched by identity because it is created in code and has no view id.
		if (v == _button) {
			onGoPDFButtonClick(v);
		}
	}
	
	/**
	 * PDFを呼び出す
	 * @param view
	 */
	public void onGoPDFButtonClick(View view) {
		// test
		String file = "test.pdf";

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(PDF_PATH + file), PDF_TYPE);
		// resolveActivity returns null when no installed app accepts this PDF view intent. In that
		// case a toast explains it instead of starting the activity, and any exception from
		// startActivity is only logged.
		if(intent.resolveActivity(getPackageManager()) != null) {
			try {
				startActivity(intent);
			} catch (Exception e) {
				Logger.debug(e.toString());
			}
    	} else {
			Toast.makeText(PDFTestActivity.this,
						   getString(R.string.msg_pdf_viewer_not_found),
						   Toast.LENGTH_LONG).show();
    	}
	}
}// end class
