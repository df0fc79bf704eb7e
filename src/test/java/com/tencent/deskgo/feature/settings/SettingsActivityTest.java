/*
 * The settings screen: its entries show, the environment switch keeps its choice when the
 * screen is opened again, and the about page's link span opens its address.
 */
package com.tencent.deskgo.feature.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ui.LinkSpan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pages are found by the text they show; find walks the view tree, and getRoot and getColumn give
 * the trees to search.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void showsEntriesAndOpensPages() {
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		for (String entry : new String[] {"隐私条款", "收集个人信息明示清单", "关于小鹅桌面", "Scene wallpapers"}) {
			assertNotNull(entry, find(activity.getRoot(), entry));
		}
		// Opening an entry adds its title to the trail, so the last item of the trail is the page
		// now shown.
		find(activity.getRoot(), "隐私条款").performClick();
		assertEquals("隐私条款", activity.getTrail().get(activity.getTrail().size() - 1));
		assertNotNull(find(activity.getRoot(), "软件许可协议"));
	}

	@Test
	public void environmentSwitchKeepsItsChoice() {
		// The "settings.open" extra opens the named page at once, skipping the tap from the top
		// list.
		Intent tools = new Intent().putExtra("settings.open", "开发者工具");
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, tools).setup().get();
		find(activity.getRoot(), "连接环境切换").performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 is the second choice in the list, which stores "test" under environment_override
		// in the deskgo_environment preferences.
		shadowOf(dialog).clickOnItem(1);
		assertEquals("test", activity.getSharedPreferences("deskgo_environment", 0).getString("environment_override", null));

		// A new activity instance has to read the stored choice back, so a checked position of 1
		// shows the choice outlived the first screen.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, tools).setup().get();
		find(again.getRoot(), "连接环境切换").performClick();
		assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
	}

	@Test
	public void aboutLinkOpensItsAddress() {
		Intent about = new Intent().putExtra("settings.open", "关于小鹅桌面");
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, about).setup().get();
		// The TextView is matched by its whole text, the label and the address together.
		TextView link = (TextView) find(activity.getColumn(), "备案查询 https://beian.miit.gov.cn");
		((Spanned) link.getText()).getSpans(0, link.length(), LinkSpan.class)[0].onClick(link);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://beian.miit.gov.cn", opened.getDataString());
	}

	/**
	 * toString turns styled text into a plain string, so text that carries spans, such as the
	 * about link, is still matched by its characters.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
