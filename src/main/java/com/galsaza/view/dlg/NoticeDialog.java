/*
 * Yes/cancel notice dialog built entirely in its constructor from an inflated layout, with a
 * description text and an optional icon. Both buttons only pass the dialog itself to the
 * NoticeListener, so closing it is left to the listener, and the dialog is not cancelable.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import app.resources3.ResourceUtils;

public class NoticeDialog extends Dialog {

    private ImageView iconView;
    private TextView descView;
    private Button confirmButton;
    private Button cancelButton;
    public NoticeListener listener;
    private View contentView;
    private Context context;

    public NoticeDialog(Context context) {

        super( context, R.style.ActionSheetDialogStyle );
        Window window = this.getWindow();
        // Window features must be requested before setContentView below, or the window throws.
        window.requestFeature( 1 );
        window.setBackgroundDrawable( new ColorDrawable() );
        this.setCancelable( false );
        // A null context makes the constructor return before inflating, which leaves every view
        // unbound, so the setters below need a non-null context.
        if (context == null) {
            return;
        }
        this.context = context;
        this.contentView = LayoutInflater.from( context ).inflate( R.layout.dlg_link_notice, null );
        this.setContentView( this.contentView );
        this.bindViews();
        this.setupExtras();
        // Default labels, which setButtonTexts replaces.
        this.cancelButton.setText( ResourceUtils.getString( "content_Cancel" ) );
        this.confirmButton.setText( ResourceUtils.getString( "Yes" ) );

        this.cancelButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                // A tap with no listener set does nothing.
                if (NoticeDialog.this.listener != null) {
                    NoticeDialog.this.listener.onCancel( NoticeDialog.this );
                }
            }
        } );
        this.confirmButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                if (NoticeDialog.this.listener != null) {
                    NoticeDialog.this.listener.onConfirm( NoticeDialog.this );
                }

            }
        } );
    }

    private void setupExtras() {
    }

    private void bindViews() {
        this.iconView = (ImageView) this.contentView.findViewById( R.id.iv_notice_icon );
        this.descView = (TextView) this.contentView.findViewById( R.id.tv_notice_desc );
        this.confirmButton = (Button) this.contentView.findViewById( R.id.btn_confirm );
        this.cancelButton = (Button) this.contentView.findViewById( R.id.btn_cancel );
    }

    public void setButtonTexts(String cancelText, String confirmText) {
        this.cancelButton.setText( cancelText );
        this.confirmButton.setText( confirmText );
    }

    public void setListener(NoticeListener listener) {
        this.listener = listener;
    }

    public void setDescription(String description) {
        this.descView.setText( description );
    }

    public void setIconResource(int resId) {
        // The icon view is forced visible before its image is set.
        this.iconView.setVisibility( View.VISIBLE );
        this.iconView.setImageResource( resId );
    }

    public interface NoticeListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }
}
