/*
 * Shows a web page of the users who scheduled, bookmarked or commented on one subject, chosen by
 * the intent's type extra. For the comment type the user can also post a comment and delete their
 * own. Posting and deleting run as AsyncTasks that call ConfitSocialManager off the main thread,
 * and both reload the page when done so the list shows the change. The comment dialog is kept in a
 * field so a successful post can close it. The WebView client turns confit delete links into a
 * confirm dialog.
 */
package jp.qualevel.procguide.jsap2014s;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jp.qualevel.procguide.confit.ConfitAccountManager;
import jp.qualevel.procguide.confit.ConfitSocialManager;
import jp.qualevel.procguide.confit.ConfitSocialManager.PostCommentResultState;
import jp.qualevel.procguide.util.AppSetting;

/**
 * 演題をスケジュール登録、ブックマーク、コメントしたユーザの一覧画面
 */
public class ConfitSocialActivity extends CommonMenuActivity {

	/** 一覧の種類：スケジュール登録 */
	private static final String TYPE_ENTRIES = "entries";
	/** 一覧の種類：ブックマーク */
	private static final String TYPE_BOOKMARKS = "bookmarks";
	/** 一覧の種類：コメント */
	private static final String TYPE_COMMENT = "comment";

	/**
	 * Chooses the title and is also the path segment after social/ in every URL; an unknown or
	 * missing type leaves the default title and hides the comment button.
	 */
	private String _socialType;
	/**
	 * Subject code from the intent, sent with every page load and every posted comment.
	 */
	private String _subjectCode;
	private WebView _webView;
	/** コメント入力ダイアログ */
	private Dialog _commentDialog;

	/**
	 * コメント投稿Task
	 */
	private class PostCommentTask extends AsyncTask<String, Void, PostCommentResultState> {
		/**
		 * Created in onPreExecute on the main thread and dismissed in onPostExecute;
		 * setCancelable(false) keeps the user from closing it while the post runs.
		 */
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ConfitSocialActivity.this);
			progressDialog.setMessage(getString(R.string.label_posting));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected PostCommentResultState doInBackground(String... params) {
			// Runs off the main thread; params[0] is the comment text from the dialog, and the
			// token and event code are read here at send time.
			return new ConfitSocialManager().postSubjectComment(getToken(), getString(R.string.confit_event_code),
					_subjectCode, params[0]);
		}

		@Override
		protected void onPostExecute(PostCommentResultState result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// The result is switched on directly, so postSubjectComment must not return null, or
			// this line throws.
			switch (result) {
			case SUCCESS:
				// Clearing the field after dismissing leaves no reference to the closed dialog.
				if (_commentDialog != null) {
					_commentDialog.dismiss();
					_commentDialog = null;
				}
				// Reloads so the new comment appears in the list.
				loadSocialPage();
				break;
			// The input dialog stays open on failure, so the text can be sent again.
			case NOT_SHARE:
				Toast.makeText(ConfitSocialActivity.this, getString(R.string.msg_comment_post_setting_error),
						Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(ConfitSocialActivity.this, getString(R.string.msg_comment_post_error),
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	/**
	 * コメント削除Task
	 */
	private class DeleteCommentTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is the comment id taken from the delete link.
			return new ConfitSocialManager().deleteSubjectComment(getToken(), getString(R.string.confit_event_code),
					params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The page reloads whatever the result; no message is shown, and a comment that was
			// not deleted simply remains in the list.
			loadSocialPage();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.confit_social);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.confit_social_window_title);

		// Read once and kept in fields, since loadSocialPage and the tasks reuse them on every
		// reload.
		_socialType = getIntent().getStringExtra("strCONFIT_SOCIAL_TYPE");
		_subjectCode = getIntent().getStringExtra("strSubjectCode");

		TextView title = (TextView) findViewById(R.id.window_title);
		View commentBtn = findViewById(R.id.comment_btn);
		if (TYPE_ENTRIES.equals(_socialType)) {
			title.setText(R.string.label_schedule_user);
		} else if (TYPE_BOOKMARKS.equals(_socialType)) {
			title.setText(R.string.label_bookmark_user);
		} else if (TYPE_COMMENT.equals(_socialType)) {
			title.setText(R.string.label_comment);
		}

		// Only the comment list can be written to.
		if (TYPE_COMMENT.equals(_socialType)) {
			commentBtn.setVisibility(View.VISIBLE);
			commentBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showCommentDialog();
				}
			});
		} else {
			commentBtn.setVisibility(View.GONE);
		}

		_webView = (WebView) findViewById(R.id.social_view);
		_webView.setWebViewClient(new SocialWebViewClient());
		// The client is set before the first load, so progress handling and link routing apply
		// from the first page.
		loadSocialPage();
	}

	private String getToken() {
		// A new ConfitAccountManager is made on each call and its token used; this activity never
		// caches the token.
		return new ConfitAccountManager(this).getToken();
	}

	/**
	 * ユーザ一覧のページを読み込む。
	 */
	private void loadSocialPage() {
		// Example: type comment and subject S1 give CONFIT_URL +
		// social/comment?subjectCode=S1&eventCode=…&token=…; the query values go through
		// Uri.encode, while the type, being a path segment, is used as is.
		String url = AppSetting.CONFIT_URL + "social/" + _socialType
				+ "?subjectCode=" + Uri.encode(_subjectCode)
				+ "&eventCode=" + Uri.encode(getString(R.string.confit_event_code))
				+ "&token=" + Uri.encode(getToken());
		_webView.loadUrl(url);
	}

	/**
	 * コメント入力ダイアログを表示する。
	 */
	private void showCommentDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.label_inputreply));
		dialog.setContentView(R.layout.comment_write);

		final EditText commentText = (EditText) dialog.findViewById(R.id.comment_text);
		dialog.findViewById(R.id.send_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts a new PostCommentTask with the text as typed, empty text
				// included.
				new PostCommentTask().execute(commentText.getText().toString());
			}
		});
		dialog.findViewById(R.id.cancel_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only dismisses; _commentDialog still refers to this dialog until a
				// successful post clears it or the next showCommentDialog replaces it.
				dialog.dismiss();
			}
		});

		// Stored so PostCommentTask can close it after a successful post; opening another dialog
		// replaces the reference.
		_commentDialog = dialog;
		dialog.show();
	}

	/**
	 * 確認の後、自分のコメントを削除する。
	 */
	private void deleteComment(final String commentId) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(getString(R.string.label_confirm));
		ab.setMessage(getString(R.string.msg_confirmdelete));
		ab.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The id comes straight from the link's commentID parameter; when that parameter
				// is absent, getQueryParameter gives null and null is passed on.
				new DeleteCommentTask().execute(commentId);
			}
		});
		// Cancel only closes the dialog.
		ab.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ab.show();
	}

	/**
	 * ユーザ一覧のWebViewClient
	 */
	private class SocialWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// A progress view is shown at each page start and hidden in onPageFinished, as on the
			// exhibitor list.
			findViewById(R.id.progress).setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			findViewById(R.id.progress).setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			// Own comments carry "confit://delete_comment?commentID=<id>"; other confit links are
			// not loaded.
			if ("confit".equals(uri.getScheme())) {
				if ("delete_comment".equals(uri.getHost())) {
					deleteComment(uri.getQueryParameter("commentID"));
				}
				return true;
			}
			// Returning false lets every non-confit link load inside this WebView instead of going
			// to another app.
			return false;
		}
	}
}
