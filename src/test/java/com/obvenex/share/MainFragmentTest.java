/*
 * Logs the owner in, opens MainFragment and checks which fragment sits in tab_content: NewFragment
 * at first, then CommodityFragment after radio_query, then MessageFragment after radio_more, with
 * idle() run after each click before the lookup.
 */
package com.obvenex.share;

import static org.junit.Assert.assertTrue;

import com.obvenex.share.activity.CommodityFragment;
import com.obvenex.share.activity.MainFragment;
import com.obvenex.share.activity.MessageFragment;
import com.obvenex.share.activity.NewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainFragmentTest extends AppTest {

	@Test
	public void tabsSwitchTheFragments() {
		loginAs(owner);
		MainFragment main = Robolectric.setupActivity(MainFragment.class);
		idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.tab_content) instanceof NewFragment);
		main.findViewById(R.id.radio_query).performClick();
		idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.tab_content) instanceof CommodityFragment);
		main.findViewById(R.id.radio_more).performClick();
		idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.tab_content) instanceof MessageFragment);
	}
}
