package com.privovex.onepurse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.privovex.onepurse.activity.LoginActivity;

import stubserver.Catalog;
import stubserver.State;

/** The app starts from its launcher activity on the products tab, and each of the five tabs opens. */
public class MainActivityTest extends AppTestBase {

	/** The tab's page that shows now (the pages share one container; the others are hidden). */
	private static View shownPage(MainActivity main) {
		ViewGroup fl = (ViewGroup) main.findViewById(R.id.fl_home_up);
		View shown = null;
		for (int i = 0; i < fl.getChildCount(); i++)
			if (fl.getChildAt(i).getVisibility() == View.VISIBLE) {
				assertNull("one page shown", shown);
				shown = fl.getChildAt(i);
			}
		return shown;
	}

	@Test
	public void startsOnTheProductsTabWithTheServersProducts() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = startApp();
		assertTrue(((RadioButton) main.findViewById(R.id.rb_third)).isChecked());
		ListView lv = (ListView) shownPage(main).findViewById(android.R.id.list);
		lv.setSelection(lv.getCount() - 1); // scrolls to the strips under the recommended rows
		settle();
		String shown = text(main);
		// the crowdfunding strip: the server's open crowdfunding products, not the one already fully funded
		for (Catalog.Product p : server.state.part(Catalog.class).products.values())
			if (p.category == 4) assertEquals(p.name, !p.ended(State.now()), shown.contains(p.name));
	}

	@Test
	public void eachTabOpens() {
		MainActivity main = startApp();
		View products = shownPage(main);
		assertNotNull(products.findViewById(R.id.rl_lazy));
		main.findViewById(R.id.rb_first).performClick();
		settle();
		assertNotNull(shownPage(main).findViewById(R.id.vp_first_yige));
		main.findViewById(R.id.rb_second).performClick(); // logged out: the wallet asks to log in, the tab stays
		next(main, LoginActivity.class);
		assertTrue(((RadioButton) main.findViewById(R.id.rb_first)).isChecked());
		main.findViewById(R.id.rb_third).performClick();
		assertSame(products, shownPage(main));
		main.findViewById(R.id.rb_forth).performClick();
		settle();
		View forth = shownPage(main);
		assertNotNull(forth.findViewById(R.id.ptrlv));
		assertNotSame(products, forth);
		main.findViewById(R.id.rb_fifth).performClick();
		settle();
		assertNotNull(shownPage(main).findViewById(R.id.tv_fifth_square));
	}
}
