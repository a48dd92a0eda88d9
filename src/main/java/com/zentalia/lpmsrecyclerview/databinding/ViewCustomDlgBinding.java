/*
 * Gives typed access to the view_custom_dlg layout: a title, an input field, confirm and cancel
 * buttons, an inner button row, and the LinearLayout root. bind resolves the children in a fixed
 * order and throws a NullPointerException naming the first id it cannot find. Both inflate
 * overloads route through bind, so every path checks the same views. The root is exposed twice, as
 * getRoot() and as layoutDlg.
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

public final class ViewCustomDlgBinding implements ViewBinding {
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
     * Refers to the same view object as rootView; bind takes it from the root itself, not from an
     * id lookup.
     */
    @NonNull
    public final LinearLayout layoutDlg;

    @NonNull
    public final LinearLayout layoutTwoBtn;

    private ViewCustomDlgBinding(@NonNull LinearLayout rootView, @NonNull Button dlgCancel,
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
    public static ViewCustomDlgBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attach, the root is returned detached and gets no layout
        // params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewCustomDlgBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.view_custom_dlg, parent, false);
        if (attachToParent) {
            // Needs a non-null parent; addView on null throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewCustomDlgBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out to the error below.
        int id;
        // Each lookup sets id before searching, so a break leaves id naming the view that was not
        // found, and the code after the block reports it.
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

            // This step does no lookup and does not change id, so layoutDlg can never be the view
            // reported missing. The cast throws ClassCastException if the root is not a
            // LinearLayout.
            LinearLayout layoutDlg = (LinearLayout) rootView;

            // The button row is checked last. If dlg_cancel is also missing, only dlg_cancel is
            // named, because the break happens at the first failure.
            id = ViewIds.layout_two_btn;
            LinearLayout layoutTwoBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutTwoBtn == null) {
                break missingId;
            }

            // The root appears twice in this call, once as rootView and once as layoutDlg, so both
            // fields hold the same object.
            return new ViewCustomDlgBinding((LinearLayout) rootView, dlgCancel, dlgConfirm, dlgInput,
                    dlgTitle, layoutDlg, layoutTwoBtn);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
