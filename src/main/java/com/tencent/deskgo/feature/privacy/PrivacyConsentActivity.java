/*
 * Builds the launch consent screen entirely in code: a black root with a glowing logo, plus a
 * non-cancelable dialog. The dialog's rounded card holds a title, a scrolling agreement body with
 * tappable SDK names, an agree button and an exit label. onCreate assembles and shows everything,
 * handing clicks, key events and card layout changes to helper objects from the consent package.
 * onBackPressed finishes the task at most once, and onDestroy dismisses the dialog kept in the
 * dialog field.
 */
package com.tencent.deskgo.feature.privacy;

import com.tencent.deskgo.R;

import util.GeneralUtils;

import consent.SystemBarsInsetsListener;
import consent.CoverLayoutListener;
import consent.SdkNameSpan;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import collection.ArrayUtils;

import java.util.List;

import insets.EdgeToEdge;
import insets.InsetsHelper;

import app.text.SequencesKt;

/**
 * Full-screen launch consent: a centered card dialog over a black backdrop with the agreement
 * text, a primary action button and a secondary text action. Back closes the whole task
 * ({@link #finishAffinity()}).
 */
public final class PrivacyConsentActivity extends Activity {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Set on the first back press so that later presses do nothing.
     */
    public boolean exitRequested;
    /**
     * Kept only so onDestroy can dismiss the window that onCreate showed.
     */
    public Dialog dialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any views are built, directly on this activity's window.
        GeneralUtils.hideSystemUi(getWindow());

        final FrameLayout overlayRoot = new FrameLayout(this);
        overlayRoot.setBackgroundColor(Color.BLACK);

        final FrameLayout coverContainer = new FrameLayout(this);
        final View coverGlow = new View(this);
        final GradientDrawable coverGlowDrawable = new GradientDrawable();
        coverGlowDrawable.setShape(GradientDrawable.OVAL);
        coverGlowDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // The radius is half the 140dp container, so the glow fades out exactly at the container's
        // edge.
        coverGlowDrawable.setGradientRadius(dpToPx(140) / 2f);
        coverGlowDrawable.setColors(new int[] {0x55F8CD79, 0x00F8CD79});
        coverGlow.setBackground(coverGlowDrawable);
        coverContainer.addView(coverGlow, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final ImageView coverIcon = new ImageView(this);
        coverIcon.setImageResource(R.drawable.deskgo_logo);
        coverIcon.setContentDescription(getString(R.string.deskgo_name));
        coverIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        coverIcon.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
        final GradientDrawable iconBg = new GradientDrawable();
        iconBg.setColor(Color.WHITE);
        iconBg.setCornerRadius(dpToPx(24));
        coverIcon.setBackground(iconBg);
        coverContainer.addView(coverIcon, new FrameLayout.LayoutParams(
                dpToPx(96), dpToPx(96), Gravity.CENTER));
        // The logo block is 140dp square and pinned to the top centre of the black root, behind
        // the dialog.
        overlayRoot.addView(coverContainer,
                new FrameLayout.LayoutParams(dpToPx(140), dpToPx(140),
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        // Window insets for the root are handled by this listener.
        final SystemBarsInsetsListener insetsListener = new SystemBarsInsetsListener();
        // The insets listener is attached before the root becomes the content view, and
        // edge-to-edge is applied afterwards to the same root.
        InsetsHelper.setInsetsListener(overlayRoot, insetsListener);
        setContentView(overlayRoot);
        EdgeToEdge.apply(overlayRoot);

        // The card itself.
        final LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        final GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(0xFF1C1C1E);
        cardBg.setCornerRadius(dpToPx(20));
        card.setBackground(cardBg);
        card.setPadding(dpToPx(22), dpToPx(20), dpToPx(22), dpToPx(10));

        final TextView titleView = createTextView(getString(R.string.consent_title), 18f, Color.WHITE);
        titleView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        titleView.setGravity(Gravity.CENTER);
        final LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.bottomMargin = dpToPx(12);
        card.addView(titleView, titleParams);

        // The dialog width: 84% of the screen width, capped at 360dp. For example, a 1080 px wide
        // screen at density 3 gives min(907, 1080) = 907 px.
        final int dialogWidth = Math.min(
                GeneralUtils.roundFloatToInt(getResources().getDisplayMetrics().widthPixels * 0.84f),
                dpToPx(360));
        final ScrollView scrollView = new ScrollView(this);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setScrollbarFadingEnabled(false);
        scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        final LinearLayout agreementContent = new LinearLayout(this);
        agreementContent.setOrientation(LinearLayout.VERTICAL);

        // Each 《name》 in the agreement text becomes a tappable, highlighted link.
        final List<String> sdkLinks = ArrayUtils.listOf(new String[] {
                getString(R.string.consent_sdk_applovin),
                getString(R.string.consent_sdk_pangle),
                getString(R.string.consent_sdk_third_party),
        });
        // The three SDK names fill the body string's format arguments in list order, and are then
        // searched for again in the formatted text.
        final SpannableStringBuilder agreementText = new SpannableStringBuilder(
                getString(R.string.consent_body, sdkLinks.toArray(new String[sdkLinks.size()])));
        for (final String name : sdkLinks) {
            final String wrapped = "\u300a" + name + "\u300b"; // 《name》
            // Only the first occurrence of each bracketed name is found, and the search includes
            // the brackets themselves.
            final int idx = SequencesKt.indexOf(agreementText, wrapped, 0, false, 6);
            // A name that the formatted text never shows in brackets is skipped and gets no link.
            if (idx >= 0) {
                final int end = idx + wrapped.length();
                // The click span and the colour span cover the same range, brackets included, and
                // receive the bare name.
                agreementText.setSpan(
                        new SdkNameSpan(this, name),
                        idx, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                agreementText.setSpan(
                        new ForegroundColorSpan(0xFFF8CD79),
                        idx, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        agreementContent.addView(createLinkTextView(agreementText),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        final TextView detailButton = createLinkTextView(getString(R.string.consent_body_link_tap));
        final LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linkParams.topMargin = dpToPx(12);
        agreementContent.addView(detailButton, linkParams);

        scrollView.addView(agreementContent);
        // The scroll area has a fixed height of 170dp, so long agreement text scrolls rather than
        // growing the card.
        card.addView(scrollView,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(170)));

        // Primary action: agree.
        final Button agreeButton = new Button(this);
        agreeButton.setText(R.string.consent_agree);
        agreeButton.setAllCaps(false);
        agreeButton.setTextSize(17f);
        agreeButton.setGravity(Gravity.CENTER);
        agreeButton.setTextColor(Color.BLACK);
        agreeButton.setStateListAnimator(null);
        final GradientDrawable agreeBg = new GradientDrawable();
        agreeBg.setColor(0xFFF8CD79);
        agreeBg.setCornerRadius(dpToPx(24));
        agreeButton.setBackground(agreeBg);
        // The agree button and the exit label share one listener class and differ only by the
        // code, 0 here and 1 below.
        agreeButton.setOnClickListener(new consent.ConsentActionListener(this, 0));
        final LinearLayout.LayoutParams agreeParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(46));
        agreeParams.topMargin = dpToPx(16);
        card.addView(agreeButton, agreeParams);

        // Secondary action: a full-width tappable text label.
        final TextView exitButton = createTextView(getString(R.string.consent_exit), 15f, 0xFF8D8D93);
        exitButton.setGravity(Gravity.CENTER);
        exitButton.setClickable(true);
        exitButton.setFocusable(true);
        exitButton.setOnClickListener(new consent.ConsentActionListener(this, 1));
        final LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(40));
        exitParams.topMargin = dpToPx(2);
        card.addView(exitButton, exitParams);

        // Receives both the card and the logo container, so it can react to the card's layout
        // together with the cover.
        card.addOnLayoutChangeListener(new CoverLayoutListener(this, card, coverContainer));

        final Dialog themedDialog = new Dialog(this);
        themedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The card takes the same width as the window below, with wrap-content height.
        themedDialog.setContentView(card,
                new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Neither the back key nor an outside tap can cancel the dialog; key events go to the
        // consent.BackKeyListener handler instead.
        themedDialog.setCancelable(false);
        themedDialog.setCanceledOnTouchOutside(false);
        themedDialog.setOnKeyListener(new consent.BackKeyListener(this));
        final Window w = themedDialog.getWindow();
        if (w != null) {
            // Clear the default dialog window frame so only the rounded card shows, without dimming.
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            w.setGravity(Gravity.CENTER);
            w.setDimAmount(0);
        }
        themedDialog.show();
        // Stored only after show(), so onDestroy always sees either null or a dialog that was
        // shown.
        this.dialog = themedDialog;
    }

    /** dp → px based on the device density. */
    public final int dpToPx(int dp) {
        // Rounds dp times density, so 24dp at density 2.75 gives 66 px.
        return GeneralUtils.roundFloatToInt(dp * getResources().getDisplayMetrics().density);
    }

    public final TextView createTextView(CharSequence text, float sizeSp, int color) {
        final TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(sizeSp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        return tv;
    }

    public final TextView createLinkTextView(CharSequence text) {
        // Link text uses 14sp light grey, aligned to the start, with 4dp of extra line spacing.
        final TextView tv = createTextView(text, 14f, 0xFFC8C8CC);
        tv.setGravity(Gravity.START);
        tv.setLineSpacing(dpToPx(4), 1.0f);
        tv.setMovementMethod(LinkMovementMethod.getInstance()); // makes the agreement links tappable
        // A transparent highlight stops a tapped link from being painted with the selection
        // colour.
        tv.setHighlightColor(Color.TRANSPARENT);
        return tv;
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void onBackPressed() {
        // Guards against repeated presses while the task is already finishing.
        if (exitRequested) return;
        exitRequested = true;
        // Back also closes the whole task.
        finishAffinity();
    }

    @Override
    public final void onDestroy() {
        // The dialog is dismissed before super.onDestroy, and the reference is then cleared.
        if (this.dialog != null) this.dialog.dismiss();
        this.dialog = null;
        super.onDestroy();
    }
}
