/*
 * Builds a centred vertical column of three children in fixed order: image, tip and second line.
 * The image and second line start hidden, and each becomes visible only once its setter runs.
 * create wraps the constructor, and each setter fills one child and returns the same instance, so
 * the calls can come in any order.
 */
package com.zentalia.wiimu.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * What a list shows when it has no rows: an optional image, a tip and an optional second line.
 * The setters return the view, so it can be built in one chain.
 */
public class CustomEmptyView extends LinearLayout {
    private final ImageView imageView;
    private final TextView tipsView;
    private final TextView subTipsView;

    public CustomEmptyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        // Hidden until ofImage supplies a resource, so a view with only a tip leaves no blank
        // space for an image.
        imageView.setVisibility(View.GONE);
        tipsView = new TextView(context);
        tipsView.setGravity(Gravity.CENTER);
        subTipsView = new TextView(context);
        subTipsView.setGravity(Gravity.CENTER);
        subTipsView.setVisibility(View.GONE);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tipsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(subTipsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public static CustomEmptyView create(Context context) {
        return new CustomEmptyView(context);
    }

    public CustomEmptyView ofImage(int resId) {
        imageView.setImageResource(resId);
        imageView.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomEmptyView setTips(CharSequence tips) {
        tipsView.setText(tips);
        return this;
    }

    public CustomEmptyView setSubTips(CharSequence subTips) {
        subTipsView.setText(subTips);
        // Once shown, the line stays visible; later null or empty text leaves a blank but visible
        // line.
        subTipsView.setVisibility(View.VISIBLE);
        return this;
    }
}
