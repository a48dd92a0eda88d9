/*
 * Text-entry dialog with a title, an optional message, one input field and cancel and confirm
 * buttons; it hands the entered text to an InputListener. The setters store values in fields, and
 * updateViews copies them onto the views once, from onCreate, so most setters must be called
 * before the dialog is first shown. A TextWatcher on the field posts messages to uiHandler. The
 * handler enables the confirm button when the text is non-empty and greys it out when the text is
 * empty. Either button hides the soft keyboard and drops pending handler messages before it
 * reports to the listener.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import config.ThemeColors;
import app.resources3.ResourceUtils;

public class InputDialog3 extends Dialog {
    public static final int titleColor;
    public static final int messageColor;
    private TextView titleView;
    private Button cancelButton;
    private Button confirmButton;
    private TextView messageView;
    public EditText inputView;
    /**
     * When false, updateViews caps the field at 200 characters. The constructor argument sets this
     * value.
     */
    private boolean unlimitedLength;
    private RelativeLayout layoutRoot;
    private int cancelColor;
    private int confirmColor;
    /**
     * Sets the confirm button's starting enabled state and colour. The text watcher overrides it
     * as soon as the field's text changes.
     */
    private boolean confirmEnabled;
    /**
     * The value -1 keeps the input type declared in the layout.
     */
    private int inputType;
    private String cancelText;
    private String confirmText;
    private boolean messageVisible;
    private String title;
    private String message;
    private String text;
    private boolean visibleFlag;
    private TextChangeListener textChangeListener;

    static {
        // This runs when the class is first loaded, so WAApplication.instance must already exist
        // by then or class initialisation fails.
        titleColor = WAApplication.instance.getResources().getColor(R.color.black);
        messageColor = WAApplication.instance.getResources().getColor(R.color.black);
    }

    /**
     * updateViews applies this to the title after titleColor, so it is the colour the title ends
     * up with.
     */
    private int defaultTextColor;

    public InputDialog3(Context context, int themeResId, boolean unlimitedLength) {
        super(context, themeResId);
        this.title = "";
        this.message = "";
        this.text = "";
        this.cancelText = "";
        this.confirmText = "";
        this.visibleFlag = true;
        this.cancelColor = confirmColor =  ThemeColors.accentColor;
        this.defaultTextColor = WAApplication.appResources.getColor(R.color.black);
        this.confirmEnabled = true;
        this.messageVisible = true;
        this.inputType = -1;
        this.unlimitedLength = true;
        this.textChangeListener = null;
        // Message 0 enables confirm in confirmColor and message -1 disables it in the hint colour;
        // any other what value is ignored. Because the change goes through the Handler, it lands
        // on a later pass of the message loop, not inside the TextWatcher call.
        this.uiHandler = new Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage( msg );
                switch (msg.what) {
                    case 0:
                        confirmButton.setTextColor( confirmColor );
                        confirmButton.setEnabled( true );
                        break;
                    case -1:
                        confirmButton.setTextColor( ThemeColors.hintTextColor );
                        confirmButton.setEnabled( false );
                        break;
                }
            }
        };
        this.clickListener = new View.OnClickListener() {
            public void onClick(View view) {
                // The keyboard is hidden and queued enable/disable messages are dropped before the
                // listener runs, so no late message touches the button while the dialog is
                // dismissed.
                hideKeyboard( inputView );

                if (InputDialog3.this.uiHandler != null) {
                    InputDialog3.this.uiHandler.removeCallbacksAndMessages( null );
                }

                // The dialog is dismissed only inside the listener checks: with no listener set,
                // tapping either button leaves it open.
                if (view == InputDialog3.this.cancelButton) {
                    if (InputDialog3.this.listener != null) {
                        InputDialog3.this.listener.onCancel();
                        InputDialog3.this.dismiss();
                    }
                } else if (view == InputDialog3.this.confirmButton &&
                        InputDialog3.this.listener != null) {
                    // The current field text, which may be empty, reaches the listener before
                    // dismiss.
                    InputDialog3.this.listener.onConfirm( InputDialog3.this.inputView.getText().toString() );
                    InputDialog3.this.dismiss();
                }

            }
        };
        this.unlimitedLength = unlimitedLength;
    }

    public InputDialog3(Context context, int themeResId) {
        this( context, themeResId, true );

    }

    /**
     * Must run after bindViews, because it uses inputView.
     */
    private void addInputWatcher() {
        this.inputView.addTextChangedListener( new TextWatcher() {
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Example: deleting the last character leaves an empty sequence, which posts -1,
                // so the confirm button is disabled once the handler processes it.
                if (TextUtils.isEmpty( sequence.toString() )) {
                    if (InputDialog3.this.uiHandler != null) {
                        InputDialog3.this.uiHandler.sendEmptyMessage( -1 );
                    }
                } else if (InputDialog3.this.uiHandler != null) {
                    InputDialog3.this.uiHandler.sendEmptyMessage( 0 );
                }

                // The listener gets the confirm button so it can style it. It runs before the
                // queued handler message, so the handler's enable/disable and colour are applied
                // after this call and win over what the listener set.
                if (InputDialog3.this.textChangeListener != null) {
                    InputDialog3.this.textChangeListener.onTextChanged( sequence, InputDialog3.this.confirmButton );
                }

            }

            public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
            }
        } );
    }

    private void hideKeyboard(View v) {
        //隐藏键盘
        v.clearFocus();
        // The hide request is sent only when an input method is active, and it uses the view's
        // window token.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void refreshContent() {
        this.updateViews();
    }

    private Handler uiHandler;

    /**
     * Needs setContentView to have run first. Touching outside the dialog does not cancel it.
     */
    private void bindViews() {
        this.layoutRoot = (RelativeLayout) this.findViewById( R.id.layout_dlg );
        this.titleView = (TextView) this.findViewById( com.youth.banner.R.id.title );
        this.messageView = (TextView) this.findViewById( R.id.message );
        this.cancelButton = (Button) this.findViewById( R.id.vcancel );
        this.inputView = (EditText) this.findViewById( R.id.et_passwd );
        this.confirmButton = (Button) this.findViewById( R.id.vconfirm );
        // Only the enabled state is set here; updateViews sets the matching colour later.
        this.confirmButton.setEnabled( this.confirmEnabled );
        this.cancelButton.setOnClickListener( this.clickListener );
        this.confirmButton.setOnClickListener( this.clickListener );
        this.setCanceledOnTouchOutside( false );
    }

    View.OnClickListener clickListener;

    /**
     * Copies every stored setting onto the views. A blank title, message or button label falls
     * back to a localized resource string.
     */
    private void updateViews() {
        this.layoutRoot.setBackgroundResource( R.drawable.dialog_message );
        this.titleView.setTextColor( InputDialog3.titleColor );
        this.messageView.setTextColor( InputDialog3.messageColor );
        this.cancelButton.setTextColor( this.cancelColor );
        if (!this.unlimitedLength) {
            // Replaces any filters from the layout with a single 200-character limit.
            InputFilter[] filter = new InputFilter[]{new InputFilter.LengthFilter( 200 )};
            this.inputView.setFilters( filter );
        }

        // The watcher is already attached, so this setText fires onTextChanged: an empty starting
        // text queues -1 and disables confirm even when confirmEnabled is true.
        this.inputView.setText( this.text );
        // Places the cursor after the last character; a null text gives position 0.
        this.inputView.setSelection( this.text == null ? 0 : this.text.length() );
        if (StringUtils.isBlank( this.title )) {
            this.titleView.setText( ResourceUtils.getString( "tidal_Create_New_Playlist" ) );
        } else {
            this.titleView.setText( this.title );
        }

        this.titleView.setTextColor( this.defaultTextColor );
        if (StringUtils.isBlank( this.message )) {
            this.messageView.setText( ResourceUtils.getString( "tidal_Enter_a_name_for_the_new_playlist" ) );
        } else {
            this.messageView.setText( this.message );
        }

        if (this.messageVisible) {
            this.messageView.setVisibility( View.VISIBLE );
        } else {
            this.messageView.setVisibility( View.GONE );
        }

        if (StringUtils.isBlank( this.cancelText )) {
            this.cancelButton.setText( ResourceUtils.getString( "content_Cancel" ) );
        } else {
            this.cancelButton.setText( this.cancelText );
        }


        if (StringUtils.isBlank( this.confirmText )) {
            this.confirmButton.setText( ResourceUtils.getString( "tidal_Create" ) );
        } else {
            this.confirmButton.setText( this.confirmText );
        }

        if (this.confirmEnabled) {
            this.confirmButton.setTextColor( confirmColor );
        } else {
            this.confirmButton.setTextColor( ThemeColors.hintTextColor );
        }

        if (this.inputView != null && this.inputType != -1) {
            this.inputView.setInputType( this.inputType );
        }

    }

    /**
     * Only stores the values; they take effect when updateViews runs in onCreate, so call it
     * before the first show. A blank text keeps the default label.
     */
    public void setCancelStyle(String text, int color) {
        this.cancelColor = color;
        this.cancelText = text;
    }

    /**
     * Read only by bindViews and updateViews in onCreate; after the first text change the watcher
     * decides the state.
     */
    public void setConfirmEnabled(boolean enabled) {
        this.confirmEnabled = enabled;
    }

    /**
     * Stores the text for creation, and once the views exist it also writes it immediately. For
     * non-empty text it focuses the field and moves the cursor to the end. A null text is ignored.
     */
    public void setInputText(String text) {
        if (text != null) {
            this.setInitialText( text );
            if (this.inputView != null) {
                this.inputView.setText( text );
                if (text.length() > 0) {
                    this.inputView.requestFocus();
                    this.inputView.setSelection( text.length() );
                }
            }
        }
    }

    public void setHintText(String hint) {
        this.setInitialText( hint );
        if (this.inputView != null) {
            this.inputView.setHint( hint );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // Order matters: views are bound before the watcher is attached, and the watcher is
        // attached before refreshContent, so the starting text already drives the confirm state.
        this.setContentView( R.layout.bg_dlg_input );
        this.bindViews();
        this.addInputWatcher();
        this.refreshContent();
    }

    public void setConfirmStyle(String text, int color) {
        this.confirmColor = color;
        this.confirmText = text;
    }

    public void setInitialText(String text) {
        this.text = text;
    }

    /**
     * A null or blank message falls back to the default prompt; setMessageVisible(false) hides the
     * message view instead.
     */
    public void setMessageText(String message) {
        this.message = message;
    }

    public void setMessageVisible(boolean visible) {
        this.messageVisible = visible;
    }

    public void setTextChangeListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    private InputDialog3.InputListener listener;

    public void setListener(InputDialog3.InputListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike most setters, this also updates the title view directly when it is already bound, so
     * it works after the dialog is shown.
     */
    public void setTitleText(String title) {
        this.title = title;
        if (this.titleView != null) {
            this.titleView.setText( title );
        }

    }

    /**
     * Receives the result of a button tap; each method runs before the dialog dismisses itself.
     */
    public interface InputListener {
        void onCancel();

        void onConfirm(String text);
    }

    /**
     * Called on every text change with the confirm button, for rules beyond the empty-text check.
     */
    public interface TextChangeListener {
        void onTextChanged(CharSequence text, Button confirmButton);
    }
}
