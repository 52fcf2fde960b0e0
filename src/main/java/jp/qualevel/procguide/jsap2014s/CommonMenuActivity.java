/*
 * Adds a login check and the common options menu to the tracking base activity; subclasses get
 * both just by extending it.
 */
package jp.qualevel.procguide.jsap2014s;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import jp.qualevel.procguide.confit.ConfitAccountManager;

/**
 * Base of the screens that share the common options menu (home returns to TopMenuActivity).
 * It adds nothing to onCreate (no content, no window feature), so subclasses can still request
 * their own title features after calling super.onCreate.
 */
public abstract class CommonMenuActivity extends AnalyticsTrackingBaseActivity {

	/**
	 * Confitにログイン済みかどうか
	 *
	 * @return ログイン済みの場合true
	 */
	protected boolean isLogin() {
		// Builds a new ConfitAccountManager on each call instead of keeping one in the activity.
		return new ConfitAccountManager(this).isLogin();
	}

	/** Create action bar menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.common, menu);
		// Returning true is what makes the inflated menu appear.
		return true;
	}

	/** On clicked action bar menu */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.home:
				Intent i = new Intent(this, TopMenuActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP returns to an existing TopMenuActivity and finishes the
				// activities above it.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				break;
		}
		// Every item, home included after its activity is started, still reaches the superclass
		// handler.
		return super.onOptionsItemSelected(item);
	}

}
