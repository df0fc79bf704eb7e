/*
 * Clickable span over a web address inside a TextView: a tap opens the spanned text in an
 * outside viewer (ACTION_VIEW); without a viewer nothing happens.
 */
package ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public final class LinkSpan extends ClickableSpan {

	private final Context context;

	public LinkSpan(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View widget) {
		Spanned text = (Spanned) ((TextView) widget).getText();
		String address = text.subSequence(text.getSpanStart(this), text.getSpanEnd(this)).toString();
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
		} catch (ActivityNotFoundException e) {
		}
	}
}
