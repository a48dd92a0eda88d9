/*
 * Binds the view_dlg_input layout, whose views match the custom dialog holder's: title, EditText,
 * confirm and cancel buttons, a two-button row, and a LinearLayout root also stored as layoutDlg.
 * Callers get an instance from inflate or bind. bind checks the children one by one and throws
 * NullPointerException with the resource name of the first one absent. All fields are final and
 * non-null once construction succeeds.
 */
package com.zentalia.lpmsrecyclerview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentalia.lpmsrecyclerview.ViewIds;
import com.zentalia.lpmsrecyclerview.LayoutIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewDlgInputBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button dlgCancel;

    @NonNull
    public final Button dlgConfirm;

    @NonNull
    public final EditText dlgInput;

    @NonNull
    public final TextView dlgTitle;

    /**
     * Same object as the root returned by getRoot(); bind takes it directly from the root.
     */
    @NonNull
    public final LinearLayout layoutDlg;

    @NonNull
    public final LinearLayout layoutTwoBtn;

    private ViewDlgInputBinding(@NonNull LinearLayout rootView, @NonNull Button dlgCancel,
            @NonNull Button dlgConfirm, @NonNull EditText dlgInput, @NonNull TextView dlgTitle,
            @NonNull LinearLayout layoutDlg, @NonNull LinearLayout layoutTwoBtn) {
        this.rootView = rootView;
        this.dlgCancel = dlgCancel;
        this.dlgConfirm = dlgConfirm;
        this.dlgInput = dlgInput;
        this.dlgTitle = dlgTitle;
        this.layoutDlg = layoutDlg;
        this.layoutTwoBtn = layoutTwoBtn;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewDlgInputBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewDlgInputBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here even when attachToParent is true, so addView below is the
        // only place the root gets attached.
        View root = inflater.inflate(LayoutIds.view_dlg_input, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewDlgInputBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out to the error below.
        int id;
        // Lookups run cancel, confirm, input, title, then the button row. id holds whichever one
        // was being tried when a break occurs, and the throw after the block reads it.
        missingId: {
            id = ViewIds.dlg_cancel;
            Button dlgCancel = (Button) ViewBindings.findChildViewById(rootView, id);
            if (dlgCancel == null) {
                break missingId;
            }

            id = ViewIds.dlg_confirm;
            Button dlgConfirm = (Button) ViewBindings.findChildViewById(rootView, id);
            if (dlgConfirm == null) {
                break missingId;
            }

            id = ViewIds.dlg_input;
            EditText dlgInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (dlgInput == null) {
                break missingId;
            }

            id = ViewIds.dlg_title;
            TextView dlgTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (dlgTitle == null) {
                break missingId;
            }

            // The root itself serves as layoutDlg, so this step needs no lookup and leaves id
            // unchanged.
            LinearLayout layoutDlg = (LinearLayout) rootView;

            id = ViewIds.layout_two_btn;
            LinearLayout layoutTwoBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutTwoBtn == null) {
                break missingId;
            }

            return new ViewDlgInputBinding((LinearLayout) rootView, dlgCancel, dlgConfirm, dlgInput,
                    dlgTitle, layoutDlg, layoutTwoBtn);
        }
        // getResourceName returns the full resource name for the id, so the message identifies the
        // exact view absent from the inflated tree.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
