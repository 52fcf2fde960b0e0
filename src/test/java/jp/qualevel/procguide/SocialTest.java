/*
 * Tests the screens that show other users' activity for a subject or an exhibitor: who scheduled a
 * subject, its comment list with posting and deleting, refused posts, and who bookmarked an
 * exhibitor. The pages come from the server run by ConfitStubServer. AccountTest.logIn returns the
 * token, and the tests expect that token at the end of every social page URL. The tests then read
 * the server's pages with AccountTest.page and http to check what a post or a delete changed.
 * setUp loads the content data and tearDown calls Host.stop after each test.
 */
package jp.qualevel.procguide;

import static jp.qualevel.procguide.AccountTest.http;
import static jp.qualevel.procguide.AccountTest.logIn;
import static jp.qualevel.procguide.AccountTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.qualevel.procguide.confit.ConfitAccountManager;
import jp.qualevel.procguide.dao.ExhibitorDao;
import jp.qualevel.procguide.dao.SubjectDao;
import jp.qualevel.procguide.jsap2014s.ConfitExhibitorSocialActivity;
import jp.qualevel.procguide.jsap2014s.ConfitSocialActivity;
import jp.qualevel.procguide.jsap2014s.ExhibitorActivity;
import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.SubjectActivity;
import jp.qualevel.procguide.util.AppSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import confitstub.ConfitStubServer;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	/**
	 * Application returned by Host.startWithData; it is rebuilt for every test.
	 */
	private Application _app;

	@Before
	public void setUp() throws Exception {
		_app = Host.startWithData();
	}

	@After
	public void tearDown() throws Exception {
		Host.stop();
	}

	/** The Intent SubjectActivity builds for its user-list links. */
	private ConfitSocialActivity openSocial(String type, String subjectCode) {
		// The extra keys must match exactly. The type value becomes the page path: "entries" gives
		// social/entries and "comment" gives social/comment, followed by subjectCode, eventCode
		// and the stored token.
		return Robolectric.buildActivity(ConfitSocialActivity.class, new Intent(_app, ConfitSocialActivity.class)
				.putExtra("strCONFIT_SOCIAL_TYPE", type).putExtra("strSubjectCode", subjectCode)).setup().get();
	}

	/**
	 * The WebView in which ConfitSocialActivity loads the server page; both social activities use
	 * the same id.
	 */
	private static WebView socialView(Activity social) {
		return (WebView) social.findViewById(R.id.social_view);
	}

	/**
	 * Text of the screen's window title, which shows which list the screen is displaying.
	 */
	private static String title(Activity social) {
		return ((TextView) social.findViewById(R.id.window_title)).getText().toString();
	}

	/**
	 * Opens the comment dialog from the screen's button, types the text and presses send. The
	 * dialog is returned because its state is the result: it closes once the post is accepted and
	 * stays open when the post is refused.
	 */
	private static Dialog writeComment(ConfitSocialActivity social, String text) {
		social.findViewById(R.id.comment_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.comment_text)).setText(text);
		dialog.findViewById(R.id.send_button).performClick();
		return dialog;
	}

	@Test
	public void job46_whoScheduledAndCommentsOnASubject() throws Exception {
		String token = logIn("taro@example.com", "taro1234");
		// The subject page (its counts and user-list links) stays behind the abstract password.
		SubjectActivity subject = Robolectric.buildActivity(SubjectActivity.class, new Intent(_app, SubjectActivity.class)
				.putExtra("SUBJECT", new SubjectDao(_app).findByCode("S01-1"))).setup().get();
		// The subject screen asks for the abstract password before anything else, and its detail
		// WebView has loaded no URL. The social screens opened next do not go through that dialog.
		Host.idle();
		assertEquals(subject.getString(R.string.msg_inputpw),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf((WebView) subject.findViewById(R.id.seminar_detail)).getLastLoadedUrl());

		// The "entries" screen shows the schedule-users title. Its comment button is hidden, so
		// comments can be written only on the "comment" screen.
		ConfitSocialActivity entries = openSocial("entries", "S01-1");
		String url = shadowOf(socialView(entries)).getLastLoadedUrl();
		assertEquals(AppSetting.CONFIT_URL + "social/entries?subjectCode=S01-1&eventCode=jsap2014s&token=" + token, url);
		assertEquals(entries.getString(R.string.label_schedule_user), title(entries));
		assertEquals(View.GONE, entries.findViewById(R.id.comment_btn).getVisibility());

		// The comment screen loads the same query string with the comment path.
		ConfitSocialActivity comments = openSocial("comment", "S01-1");
		url = shadowOf(socialView(comments)).getLastLoadedUrl();
		assertEquals(AppSetting.CONFIT_URL + "social/comment?subjectCode=S01-1&eventCode=jsap2014s&token=" + token, url);
		// The Japanese comment text is looked for verbatim in the server page afterwards, so it
		// must not be changed on only one side.
		Dialog dialog = writeComment(comments, "窒化物の話が面白かった");
		// Posting runs in the background, so the test waits for the dialog to close rather than
		// checking it straight after the click.
		assertTrue(Host.waitFor(() -> !dialog.isShowing()));
		String list = page(url);
		assertTrue(list.contains("HVPE法の比較が参考になりました。"));
		assertTrue(list.contains("窒化物の話が面白かった"));
		// Picks the first delete link in the returned page. The later checks, in which the other
		// comment survives, show that this link belongs to the newly posted comment.
		Matcher delete = Pattern.compile("confit://delete_comment\\?commentID=\\d+").matcher(list);
		assertTrue(delete.find());
		String link = delete.group();

		WebView view = socialView(comments);
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// url was reassigned earlier, so a final copy is needed for use inside the lambda.
		String commentsUrl = url;
		// The delete also completes in the background, so the server page is polled until the new
		// comment is gone. The older comment must still be listed afterwards.
		assertTrue(Host.waitFor(() -> !page(commentsUrl).contains("窒化物の話が面白かった")));
		assertTrue(page(url).contains("HVPE法の比較が参考になりました。"));
	}

	/**
	 * Two refusals on the comment screen, each shown by a different toast, with the dialog left
	 * open so the text is not lost.
	 */
	@Test
	public void commentRefusedWhenNotSharedOrTokenInvalid() throws Exception {
		// jiro keeps his name private; he signs in through the Facebook stand-in.
		String back = http(AppSetting.CONFIT_URL + "login/facebook?eventCode=jsap2014s",
				"email=jiro%40example.com&password=jiro1234")[1];
		// http returns the response, and its second element holds the redirect text. The token is
		// everything after the six characters of "token=" and is stored as the logged-in token.
		new ConfitAccountManager(_app).setToken(back.substring(back.indexOf("token=") + 6));
		ConfitSocialActivity comments = openSocial("comment", "S01-1");
		Dialog dialog = writeComment(comments, "見に行きます");
		// This account does not share its name, so the server refuses the post with
		// msg_comment_post_setting_error.
		String notShared = _app.getString(R.string.msg_comment_post_setting_error);
		assertTrue(Host.waitFor(() -> notShared.equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(dialog.isShowing());

		// Stopping and restarting the server leaves the stored token unrecognised by the server.
		// The next send must then fail with msg_comment_post_error instead.
		ConfitStubServer.stop();
		ConfitStubServer.start();
		// The still-open dialog is sent again without retyping, which shows that the text was
		// kept.
		dialog.findViewById(R.id.send_button).performClick();
		String failed = _app.getString(R.string.msg_comment_post_error);
		assertTrue(Host.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(dialog.isShowing());
	}

	/**
	 * The exhibitor page shows the bookmark count that the server reports. Its user-list link
	 * opens ConfitExhibitorSocialActivity with the exhibitor code and the token.
	 */
	@Test
	public void job47_whoBookmarkedAnExhibitor() throws Exception {
		String token = logIn("taro@example.com", "taro1234");
		ExhibitorActivity booth = AccountTest.show(ExhibitorActivity.class,
				new Intent(_app, ExhibitorActivity.class).putExtra("EXHIBITOR", new ExhibitorDao(_app).findByCode("E01")));
		WebView view = (WebView) booth.findViewById(R.id.exhibitor);
		// onPageFinished is called by hand with the asset base URL, because Robolectric loads no
		// page. This call triggers the request for the bookmark count.
		shadowOf(view).getWebViewClient().onPageFinished(view, "file:///android_asset/html_files/");
		// hanako and jiro bookmarked E01.
		assertTrue(Host.waitFor(() -> "javascript:bookmarkCount(2,1)".equals(shadowOf(view).getLastLoadedUrl())));

		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "bkuserlist://bookmark.userlist");
		ConfitExhibitorSocialActivity social = Host.follow(booth);
		String url = shadowOf(socialView(social)).getLastLoadedUrl();
		assertEquals(AppSetting.CONFIT_URL + "social/exhibitor_bookmarks?exhibitorCode=E01&eventCode=jsap2014s&token="
				+ token, url);
		assertEquals(social.getString(R.string.label_exhibitorbk_user), title(social));
	}
}
