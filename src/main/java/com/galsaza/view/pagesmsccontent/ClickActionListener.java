/*
 * Abstract click listener that declares primary and secondary click callbacks; its own onClick is
 * empty, so neither callback runs from it.
 */
package com.galsaza.view.pagesmsccontent;

import android.view.View;

public abstract class ClickActionListener implements View.OnClickListener {

    public abstract void onPrimaryClick(View view);

    public abstract void onSecondaryClick(View view);

    @Override
    public void onClick(View view) {
    }
}
