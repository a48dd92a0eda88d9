/*
 * Title row for Pandora lists, built in code from a title string rather than from XML, so the lint
 * check on view constructors is suppressed. Every constructor uses the app-wide context instead of
 * a caller's, then inflates the list title layout and sets the title text.
 */
package com.zentalia.lpmspandoraui.view;

import android.annotation.SuppressLint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import v4.AppContext;

import v6.IdRes;
import v6.LayoutRes;

@SuppressLint("ViewConstructor")
public final class PandoraListTitleView extends RelativeLayout {
    public PandoraListTitleView(String title) {
        super(AppContext.context);
        init(title);
    }

    public PandoraListTitleView(String title, AttributeSet attrs) {
        super(AppContext.context, attrs);
        init(title);
    }

    public PandoraListTitleView(String title, AttributeSet attrs, int defStyleAttr) {
        super(AppContext.context, attrs, defStyleAttr);
        init(title);
    }

    public final void init(String title) {
        TextView titleView;
        View inflate = View.inflate(AppContext.context, LayoutRes.list_title_view, this);
        // If the title view is not found, the text is left unset instead of throwing.
        if (inflate == null) {
            titleView = null;
        } else {
            titleView = (TextView) inflate.findViewById(IdRes.title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
