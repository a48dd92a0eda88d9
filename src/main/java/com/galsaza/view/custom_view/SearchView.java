/*
 * Builds its two children in code: an EditText that takes the remaining width, and a cancel
 * TextView at the end. The editor-action listener hands the current text to the search listener on
 * the keyboard's search action or an Enter key press. A cancel tap goes to the cancel listener.
 * The keyboard is shown and hidden through the input method manager, and setParentContext hides it
 * when the given popup is dismissed.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.resources3.ResourceUtils;

/**
 * A search input: the text field (the keyboard's search key starts a search) and a cancel control. The listeners
 * receive the search text and the cancel tap.
 */
public class SearchView extends LinearLayout {

    public interface SearchListener {
        void onSearch(String text);
    }

    public interface CancelListener {
        void onCancel();
    }

    private final EditText input;
    private final TextView cancel;
    /**
     * Either listener may stay null, and the matching action is then ignored.
     */
    private SearchListener searchListener;
    private CancelListener cancelListener;
    private PopupWindow parent;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener((v, actionId, event) -> {
            // Enter can arrive as a key event with an actionId other than search. Only its
            // key-down half counts, so one press is not reported twice.
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            // Without a search listener, false is returned and the action falls through to the
            // EditText's default handling.
            if ((actionId == EditorInfo.IME_ACTION_SEARCH || enter) && searchListener != null) {
                searchListener.onSearch(getInputText());
                return true;
            }
            return false;
        });
        // Width 0 with weight 1 gives the field all the width the cancel control leaves.
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        cancel = new TextView(context);
        cancel.setText(ResourceUtils.getString("setting_Cancel"));
        // Padding is in raw pixels, not dp.
        cancel.setPadding(24, 0, 24, 0);
        cancel.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        });
        addView(cancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The popup this view sits in; the keyboard is hidden when it is dismissed. */
    public void setParentContext(PopupWindow parent) {
        this.parent = parent;
        // This replaces any dismiss listener set on the popup before.
        parent.setOnDismissListener(this::hideSoftKeyboard);
    }

    public void setSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    public void setCancelVisible(boolean visible) {
        cancel.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSearchIcon(boolean show) {
        input.setCompoundDrawablesWithIntrinsicBounds(show ? android.R.drawable.ic_menu_search : 0, 0, 0, 0);
    }

    public void setEditTextHinterStr(String hint) {
        input.setHint(hint);
    }

    public String getInputText() {
        return input.getText().toString();
    }

    public void setInputText(String text) {
        input.setText(text);
        // Puts the cursor after the new text.
        input.setSelection(input.getText().length());
    }

    public void setLastSearchText(String text) {
        // Null is turned into the empty string before it reaches setInputText.
        setInputText(text == null ? "" : text);
    }

    public void showSoftKeyboard() {
        // The field takes focus first, since showSoftInput acts on the focused view.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Posting runs the request on a later pass of the UI loop, after the focus request.
        // SHOW_IMPLICIT lets the system decline it.
        input.post(() -> imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT));
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, which identifies the window the keyboard is hidden from.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
