/*
 * Builds the full-screen loading overlay in code. An app emblem is centred over a soft amber
 * radial glow, with a label beneath and a row of three small amber dots, all in one centred
 * vertical column on the page background colour. The overlay is clickable, so touches are consumed
 * instead of reaching views behind it, and it marks itself not important for accessibility. dpToPx
 * scales every size by the display density. configurePulse makes an animator repeat forever,
 * reversing each cycle with ease-in-out timing.
 */
package app.wallpaper2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.deskgo.R;
import com.tencent.deskgo.feature.catalog.WallpaperCenterActivity;

import java.util.ArrayList;

import util.GeneralUtils;

public final class SplashView extends FrameLayout {

    public final ImageView iconView;

    public final View glowView;

    public final TextView labelView;

    public final ArrayList<View> dots;

    public AnimatorSet animator;

    public SplashView(WallpaperCenterActivity wallpaperCenterActivity) {
        super(wallpaperCenterActivity);
        View view3 = new View(wallpaperCenterActivity);
        // Amber at alpha 70 fading to transparent. Shape 1 is OVAL and gradient type 1 is RADIAL,
        // and the 110 dp radius is half of the 220 dp view, so the glow fades out at the circle's
        // edge.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.argb(70, 248, 205, 121), 0});
        gradientDrawable.setShape(1);
        gradientDrawable.setGradientType(1);
        gradientDrawable.setGradientRadius(dpToPx(110.0f));
        view3.setBackground(gradientDrawable);
        view3.setAlpha(0.6f);
        this.glowView = view3;
        ImageView imageView = new ImageView(wallpaperCenterActivity);
        imageView.setImageResource(R.drawable.app_emblem);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setContentDescription(wallpaperCenterActivity.getString(R.string.placeholder_label));
        this.iconView = imageView;
        TextView textView2 = new TextView(wallpaperCenterActivity);
        textView2.setText(wallpaperCenterActivity.getString(R.string.placeholder_label));
        // Gravity 17 is CENTER, and size unit 2 is SP, so the label follows the user's font scale.
        textView2.setGravity(17);
        textView2.setTextSize(2, 18.0f);
        textView2.setTextColor(Color.argb(230, 255, 255, 255));
        textView2.setLetterSpacing(0.15f);
        this.labelView = textView2;
        ArrayList dotViews = new ArrayList(3);
        for (int i = 0; i < 3; i++) {
            View view4 = new View(wallpaperCenterActivity);
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            gradientDrawable2.setShape(1);
            gradientDrawable2.setColor(Color.rgb(248, 205, 121));
            view4.setBackground(gradientDrawable2);
            view4.setAlpha(0.25f);
            dotViews.add(view4);
        }
        this.dots = dotViews;
        setBackgroundColor(wallpaperCenterActivity.getColor(R.color.page_background));
        setClickable(true);
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO for this view itself.
        setImportantForAccessibility(2);
        LinearLayout linearLayout = new LinearLayout(wallpaperCenterActivity);
        // Orientation 1 is vertical; gravity 1 centres the children horizontally.
        linearLayout.setOrientation(1);
        linearLayout.setGravity(1);
        FrameLayout emblemFrame = new FrameLayout(wallpaperCenterActivity);
        emblemFrame.addView(this.glowView, new FrameLayout.LayoutParams(dpToPx(220.0f), dpToPx(220.0f), 17));
        emblemFrame.addView(this.iconView, new FrameLayout.LayoutParams(dpToPx(96.0f), dpToPx(96.0f), 17));
        linearLayout.addView(emblemFrame, new LinearLayout.LayoutParams(dpToPx(220.0f), dpToPx(220.0f)));
        // -2 is WRAP_CONTENT in both directions.
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, -2);
        labelParams.topMargin = dpToPx(4.0f);
        linearLayout.addView(this.labelView, labelParams);
        LinearLayout linearLayout2 = new LinearLayout(wallpaperCenterActivity);
        // Orientation 0 lays the dots side by side.
        linearLayout2.setOrientation(0);
        linearLayout2.setGravity(17);
        int index = 0;
        for (Object element : this.dots) {
            View dot = (View) element;
            ViewGroup.MarginLayoutParams dotParams = new LinearLayout.LayoutParams(dpToPx(7.0f), dpToPx(7.0f));
            // Spacing goes only before the second and third dots, so the row measures 3 × 7 + 2 ×
            // 10 = 41 dp.
            if (index > 0) {
                dotParams.setMarginStart(dpToPx(10.0f));
            }
            linearLayout2.addView(dot, dotParams);
            index++;
        }
        LinearLayout.LayoutParams dotsParams = new LinearLayout.LayoutParams(-2, -2);
        dotsParams.topMargin = dpToPx(20.0f);
        linearLayout.addView(linearLayout2, dotsParams);
        addView(linearLayout, new FrameLayout.LayoutParams(-2, -2, 17));
    }

    public final int dpToPx(float value) {
        // At a density of 2.75, 220 dp becomes 605 px.
        return GeneralUtils.roundFloatToInt(value * getResources().getDisplayMetrics().density);
    }

    public static final void configurePulse(ObjectAnimator objectAnimator) {
        // -1 is INFINITE and mode 2 is REVERSE, so the animated value swings back and forth.
        objectAnimator.setRepeatCount(-1);
        objectAnimator.setRepeatMode(2);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    }
}
