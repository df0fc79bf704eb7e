/*
 * Layout listener on the consent card: each time the card is laid out, the logo block is moved
 * so that it stands just above the card, or stays at the top when there is no room.
 */
package consent;

import android.app.Activity;
import android.view.View;

public final class CoverLayoutListener implements View.OnLayoutChangeListener {

	private final Activity activity;
	private final View card;
	private final View cover;

	public CoverLayoutListener(Activity activity, View card, View cover) {
		this.activity = activity;
		this.card = card;
		this.cover = cover;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		final int[] cardOnScreen = new int[2];
		card.getLocationOnScreen(cardOnScreen);
		final int[] coverOnScreen = new int[2];
		cover.getLocationOnScreen(coverOnScreen);
		final float coverTop = coverOnScreen[1] - cover.getTranslationY();
		final float target = cardOnScreen[1] - cover.getHeight() - coverTop;
		cover.setTranslationY(Math.max(0f, target));
	}
}
