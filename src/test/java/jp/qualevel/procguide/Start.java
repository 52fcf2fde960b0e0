/*
 * Prints rather than asserts what the top menu holds after a normal launch. Section headings are
 * prefixed with "== ". Other rows are indented and followed by their badge count in parentheses
 * when it is above zero. The launch is StartingActivity and whatever it starts next, followed with
 * Host.follow.
 */
package jp.qualevel.procguide;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;

import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.jsap2014s.StartingActivity;
import jp.qualevel.procguide.jsap2014s.TopMenuActivity;
import jp.qualevel.procguide.model.TopMenuListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its users do, with Robolectric as the device: the launcher screen, which goes
 * on by itself to the top menu; prints the top menu's rows with their badge counts.
 * Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Host.start();
		StartingActivity starting = Robolectric.buildActivity(StartingActivity.class).setup().get();
		// The result of waitFor is not checked here, unlike in StartAndUpdateTest.launch.
		Host.waitFor(() -> shadowOf(starting).peekNextStartedActivity() != null);
		TopMenuActivity top = Host.follow(starting);
		Host.settle();
		ListAdapter rows = ((ListView) top.findViewById(R.id.topmenu_list)).getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Only TopMenuListItem entries are printed; any other adapter entries are skipped.
			if (rows.getItem(i) instanceof TopMenuListItem) {
				TopMenuListItem item = (TopMenuListItem) rows.getItem(i);
				String name = top.getString(item.getMenuName());
				// The ternary binds so that the badge suffix belongs to the false branch only; a
				// heading is printed without a count even if it has one.
				System.out.println(item.getInitialflg() ? "== " + name : "   " + name
						+ (item.getBadgeCount() > 0 ? "  (" + item.getBadgeCount() + ")" : ""));
			}
		}
	}
}
