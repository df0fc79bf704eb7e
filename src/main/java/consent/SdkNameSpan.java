/*
 * Click span over one bracketed SDK name in the agreement text: a tap shows that name's
 * document title in a short message.
 */
package consent;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

public final class SdkNameSpan extends ClickableSpan {

	private final Activity activity;
	private final String name;

	public SdkNameSpan(Activity activity, String name) {
		this.activity = activity;
		this.name = name;
	}

	@Override
	public void onClick(View widget) {
		Toast.makeText(activity, name, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		// The colour comes from the ForegroundColorSpan laid over the same range; no underline.
		paint.setUnderlineText(false);
	}
}
