package com.galsaza.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Builds a text in which given phrases are colored, optionally underlined, sized and set in a
 * typeface, and react to taps. The phrases must occur in the text as given; each one is spanned at
 * its first occurrence, a phrase not found gets no span. The spannable is built when it is asked
 * for, so setters and listeners may come in any order.
 */
public class ClickableSpanHelper {

    /** Tap on a phrase set with setTargetText (or on any phrase, when applySingleSpan is used). */
    public interface SpanClickListener {
        void onSpanClick();
    }

    /** Tap on a phrase, with its index in the array given to setTexts. */
    public interface MultiSpanClickListener {
        void onSpanClick(int index);
    }

    private String text = "";
    private String[] targets = new String[0];
    private int color;
    private float textSize;
    private boolean underline = true;
    private Typeface typeface;
    private SpanClickListener singleListener;
    private MultiSpanClickListener multiListener;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void setFullText(String text) {
        setText(text);
    }

    public void setContent(String text) {
        setText(text);
    }

    public void setTargetText(String target, int color) {
        setTexts(new String[]{target}, color);
    }

    public void setClickableText(String target, int color) {
        setTargetText(target, color);
    }

    public void setHighlight(String target, int color) {
        setTargetText(target, color);
    }

    public void setTexts(String[] targets, int color) {
        this.targets = targets == null ? new String[0] : targets;
        this.color = color;
    }

    /** Text size of the phrases, in pixels; 0 keeps the view's size. */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setHasUnderLine(boolean underline) {
        setUnderline(underline);
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void applySingleSpan(SpanClickListener listener) {
        this.singleListener = listener;
        this.multiListener = null;
    }

    public void setOnSpanClickListener(SpanClickListener listener) {
        applySingleSpan(listener);
    }

    public void setClickListener(SpanClickListener listener) {
        applySingleSpan(listener);
    }

    public void applyMultiSpans(MultiSpanClickListener listener) {
        this.multiListener = listener;
        this.singleListener = null;
    }

    public SpannableString getSpannable() {
        SpannableString spannable = new SpannableString(text);
        for (int i = 0; i < targets.length; i++) {
            String target = targets[i];
            int start = target == null || target.isEmpty() ? -1 : text.indexOf(target);
            if (start < 0) {
                continue;
            }
            int end = start + target.length();
            spannable.setSpan(new PhraseSpan(i), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (textSize > 0) {
                spannable.setSpan(new AbsoluteSizeSpan((int) textSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    public SpannableString build() {
        return getSpannable();
    }

    private class PhraseSpan extends ClickableSpan {
        private final int index;

        PhraseSpan(int index) {
            this.index = index;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (multiListener != null) {
                multiListener.onSpanClick(index);
            } else if (singleListener != null) {
                singleListener.onSpanClick();
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(underline);
            if (typeface != null) {
                ds.setTypeface(typeface);
            }
        }
    }
}
