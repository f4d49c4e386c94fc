/*
 * Tests the card shop with Robolectric. Ten coins are put into bonus1, four cards are bought
 * through the list and its confirm dialog, and a fifth purchase is refused.
 */
package com.lorritix.iqschool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class CardTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	public void buysEachCardWithCoinsAndRefusesWhenTooFew() {
		// The coins are written before the shop opens, so its first display already shows 10.
		Utils.updateExamCard(TestSupport.firstStart(), "bonus1", 10);
		Card shop = Robolectric.buildActivity(Card.class).setup().get();
		TextView bonus = shop.findViewById(R.id.TvBonus);
		ImageSpan coin = ((Spanned) bonus.getText()).getSpans(0, 1, ImageSpan.class)[0];
		assertEquals(String.valueOf(R.drawable.coin), coin.getSource());
		// The coin image is an ImageSpan over the object replacement character U+FFFC, so the text
		// reads as that character followed by the count.
		assertEquals("\uFFFC10", bonus.getText().toString());

		ListView list = shop.findViewById(R.id.listView);
		int coins = 10;
		for (int row = 0; row < 4; row++) {
			int cards = Utils.getExamCard(shop, "card" + (row + 1));
			shadowOf(list).performItemClick(row);
			Dialog confirm = ShadowDialog.getLatestDialog();
			confirm.findViewById(R.id.itemBtnUseCard).performClick();
			// Row n costs n+1 coins, so 10 - 1 - 2 - 3 - 4 leaves 0 after the fourth purchase.
			coins -= row + 1;
			assertEquals(cards + 1, (int) Utils.getExamCard(shop, "card" + (row + 1)));
			assertEquals(coins, (int) Utils.getExamCard(shop, "bonus1"));
			assertEquals("\uFFFC" + coins, bonus.getText().toString());
		}

		// The reset makes the null check below prove that the refused click opened no dialog.
		ShadowDialog.reset();
		shadowOf(list).performItemClick(0);
		assertEquals("您的點數不足以購買卡片!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
		// A refused purchase leaves the balance at zero.
		assertEquals(0, (int) Utils.getExamCard(shop, "bonus1"));
	}
}
