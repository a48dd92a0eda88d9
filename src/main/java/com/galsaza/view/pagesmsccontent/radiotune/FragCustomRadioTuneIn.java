/*
 * Lets the user enter a stream URL, name it as a bookmark and play it on the current device, and
 * lets the user rename or delete saved bookmarks in a list. onCreateView runs initView, bindSlots
 * and initUtils in that order. initView finds the views and loads the stored items into the
 * adapter, bindSlots attaches listeners that use those views and the adapter, and initUtils styles
 * the buttons. Listeners change the shared items list and editMode flag, then post a message whose
 * "Key" string tells the main-thread handler which labels, layouts and list rows to refresh. Saved
 * items are read and written through TuneCustomRadioSharedP.
 */
package com.galsaza.view.pagesmsccontent.radiotune;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.tune.AudioSettings;
import com.galsaza.action.tune.TuneCustomRadioSharedP;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tunein.TuneCustomRadioItem;
import com.galsaza.view.dlg.InputDialog2;
import com.galsaza.action.tune.AudioSettings.ItemClickListener;
import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FragCustomRadioTuneIn extends FragTabTuneInBase {
    /**
     * Inflated once and reused across onCreateView calls.
     */
    View rootView;

    View headerView;

    Button backButton = null;

    Button editButton = null;

    TextView titleView = null;

    RelativeLayout urlLayout;

    Button playButton;

    Button renameButton;

    Button deleteButton;

    EditText urlEdit;

    LinearLayout normalLayout;

    LinearLayout editLayout;

    ListView historyList;

    /**
     * Created in initView; bindSlots dereferences it, so initView must run first.
     */
    AudioSettings adapter;

    /**
     * Same list object the adapter receives through setItems, so changes here show in the list
     * after notifyDataSetChanged.
     */
    List<TuneCustomRadioItem> items = new ArrayList<>();

    /**
     * When true, list taps toggle an item's checked flag instead of playing it, the play button
     * deletes checked items, and that button stays enabled whatever the URL field holds.
     */
    boolean editMode = false;

    // Refreshes list and button state for the message type stored under "Key"
    Handler handler = new Handler(Looper.getMainLooper()) {
        // Dispatches on the "Key" string. More_Edit follows an edit-mode toggle, Item_Edit follows
        // a tap in edit mode and carries "Curr_Index", Rename_Edit follows an add or rename, and
        // Remove_Click follows a removal. Only Remove_Click saves the list here.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String type = bundle.getString("Key");
            // Entering edit mode: clearItemFlags marks every item bEdit and unchecked, so the
            // count is 0 and updateButtonsForCount shows the rename/delete layout.
            if (type == "More_Edit") {
                if (editMode) {
                    editButton.setText(ResourceUtils.getString("Done"));
                    clearItemFlags();
                    int count = countCheckedEditItems();
                    updateButtonsForCount(count);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Leaving edit mode: flags are cleared, and a count of 0 with editMode false
                    // restores the normal layout with the "Play" label.
                    editButton.setText(ResourceUtils.getString("Edit"));
                    clearItemFlags();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    updateButtonsForCount(0);
                }
            } else if (type == "Item_Edit") {
                int idx = bundle.getInt("Curr_Index");
                // An empty list has nothing to toggle, so no refresh happens.
                if (items == null || items.size() == 0) {
                    return;
                }

                // Flips the tapped item's checked flag; the set call stores the same object back.
                TuneCustomRadioItem item = items.get(idx);
                item.bChecked = !item.bChecked;
                items.set(idx, item);

                // Checking an item copies its link into the URL field. Unchecking clears the field
                // even when other items stay checked.
                if (item.bChecked == true) {
                    urlEdit.setText(item.link);
                } else {
                    urlEdit.setText("");
                }

                // Example: with two checked items the count is 2, so updateButtonsForCount swaps
                // back to the normal layout with the play button reading "Delete".
                int count = countCheckedEditItems();
                updateButtonsForCount(count);
                updateEditButtonVisibility();

                if (adapter != null) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            } else if (type == "Rename_Edit") {
                updateEditButtonVisibility();
                if (adapter != null) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            } else if (type == "Remove_Click") {
                // removeCheckedItems has already removed the entries, so this save persists the
                // shortened list.
                saveItems(items);
                updateEditButtonVisibility();
                if (adapter != null) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Exact, case-sensitive match on name. Both dialogs use it to reject a name that is already
     * taken.
     */
    private boolean hasItemNamed(String name) {
        if (items == null || items.size() == 0) {
            return false;
        }

        int iCount = items.size();
        for (int i = 0; i < iCount; i++) {
            TuneCustomRadioItem item = items.get(i);
            if (item.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets bEdit to the current editMode and unchecks every item. It must run after editMode has
     * changed.
     */
    private void clearItemFlags() {
        if (items != null && items.size() != 0) {
            int iCount = items.size();
            for (int i = 0; i < iCount; i++) {
                TuneCustomRadioItem item = items.get(i);

                if (editMode) {
                    item.bEdit = true;
                    item.bChecked = false;
                } else {
                    item.bEdit = false;
                    item.bChecked = false;
                }
            }
        }
    }

    /**
     * Asks for a name for a new URL. On a non-blank, unused name it appends the item, saves,
     * clears the URL field, posts Rename_Edit to refresh the list and then plays the item. Cancel
     * neither saves nor plays it.
     */
    private void bookmarkItem(final TuneCustomRadioItem item) {
        if (item == null) {
            return;
        }
        String title = ResourceUtils.getString("Playing your music\nDo you want to bookmark it?");
        showBookmarkDialog(title, item, new InputDialog2.InputListener() {
            @Override
            public void onConfirm(String content) {
                if (StringUtils.isBlank(content)) {
                    WAApplication.instance.showDialogTip(getActivity(), true,
                            ResourceUtils.getString("The name cannot be empty"));
                    return;
                }
                if (hasItemNamed(content)) {
                    WAApplication.instance.showDialogTip(getActivity(), true,
                            ResourceUtils.getString("The name already exists"));
                    return;
                }

                // Reached only after both checks pass, so a rejected name leaves the list and the
                // store unchanged.
                item.name = content;
                items.add(item);
                saveItems(items);

                urlEdit.setText("");

                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("Key", "Rename_Edit");
                msg.setData(bundle);
                handler.sendMessage(msg);

                playItem(item);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Clears focus, then hides the soft keyboard through the view's window token. The back button
     * calls it before leaving the page.
     */
    private void hideKeyboard(View v) {
        v.clearFocus();
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Removes through the Iterator, because removing from the list inside a for-each loop would
     * throw ConcurrentModificationException. Remove_Click is posted even when nothing was checked;
     * an empty list returns before posting.
     */
    private void removeCheckedItems() {
        if (items == null || items.size() == 0) {
            return;
        }

        Iterator<TuneCustomRadioItem> it = items.iterator();
        while (it.hasNext()) {
            TuneCustomRadioItem item = it.next();
            if (item.bChecked == true) {
                it.remove();
            }
        }

        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("Key", "Remove_Click");
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Counts only items that are both bEdit and checked. Outside edit mode bEdit is false, so the
     * result is 0.
     */
    private int countCheckedEditItems() {
        if (items == null || items.size() == 0) {
            return 0;
        }

        int count = 0;
        int iCount = items.size();
        for (int i = 0; i < iCount; i++) {
            TuneCustomRadioItem item = items.get(i);
            if (item.bEdit == true && item.bChecked == true) {
                count++;
            }
        }

        return count;
    }

    /**
     * Returns the index of the only checked item, or -1 when none or several are checked. Example:
     * A checked and B not gives a count of 1 and returns 0; A and B both checked gives a count of
     * 2 and returns -1.
     */
    private int findSingleCheckedIndex() {
        if (items == null || items.size() == 0) {
            return -1;
        }


        int count = countCheckedEditItems();
        if (count > 1) {
            return -1;
        } else {
            int iCount = items.size();
            for (int i = 0; i < iCount; i++) {
                TuneCustomRadioItem item = items.get(i);
                if (item.bEdit == true && item.bChecked == true) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Replaces the field with the stored list, or with an empty list when the store returns null,
     * and resets both flags on every item. It returns the same list, so the adapter and this
     * fragment share one list.
     */
    private List<TuneCustomRadioItem> loadItems() {
        items = TuneCustomRadioSharedP.getInstance().load();
        if (items == null) {
            items = new ArrayList<>();
        }

        for (int i = 0; i < items.size(); i++) {
            TuneCustomRadioItem item = items.get(i);
            item.bEdit = false;
            item.bChecked = false;
            items.set(i, item);
        }

        return items;
    }

    /**
     * Sends the item's link to the current device. withWaiting3sShowing runs right after the send,
     * without waiting for the callback. Both callback methods only defer to the superclass.
     */
    private void playItem(TuneCustomRadioItem item) {
        if (item == null) {
            return;
        }

        DeviceSettingAction.sendEncodedCommand(WAApplication.instance.currentDevice, item.link, new ResponseCallback() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
            }
        });

        withWaiting3sShowing();
    }

    /**
     * Acts only when exactly one item is checked. The dialog shows that item's link, and the same
     * blank and duplicate checks apply. On confirm it renames the item, saves and posts
     * Rename_Edit.
     */
    private void renameSelectedItem() {
        int idx = findSingleCheckedIndex();
        if (idx < 0) {
            return;
        }

        final TuneCustomRadioItem item = items.get(idx);
        String title = ResourceUtils.getString("Rename");
        showBookmarkDialog(title, item, new InputDialog2.InputListener() {
            @Override
            public void onConfirm(String content) {
                if (StringUtils.isBlank(content)) {
                    WAApplication.instance.showDialogTip(getActivity(), true,
                            ResourceUtils.getString("The name cannot be empty"));
                    return;
                }
                if (hasItemNamed(content)) {
                    WAApplication.instance.showDialogTip(getActivity(), true,
                            ResourceUtils.getString("The name already exists"));
                    return;
                }

                item.name = content;
                items.set(idx, item);
                saveItems(items);

                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("Key", "Rename_Edit");
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The parameter shadows the field; every caller passes the field itself.
     */
    private void saveItems(List<TuneCustomRadioItem> items) {
        TuneCustomRadioSharedP.getInstance().save(items);
    }

    /**
     * In edit mode, 0 or 1 checked items show the rename/delete layout, and 2 or more show the
     * normal layout with the play button relabelled "Delete". Outside edit mode the normal layout
     * always shows, with "Play".
     */
    private void updateButtonsForCount(int count) {
        if (editMode) {
            if (count == 0 || count == 1) {
                normalLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
            } else if (count >= 2) {
                updateActionButtonText();
                editLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);
            }
        } else {
            updateActionButtonText();
            editLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the header when there are no items.
     */
    private void updateEditButtonVisibility() {
        if (items == null || items.size() == 0) {
            editButton.setVisibility(View.INVISIBLE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always enabled in edit mode. Otherwise it is enabled only when the trimmed URL text passes
     * isHttpUrl. The enabled look is btn_background tinted with the theme colours; the disabled
     * look is a named drawable tinted with seekBarColor.
     */
    private void updatePlayButtonState() {
        boolean enable = editMode;
        if (!enable) {
            String s = urlEdit.getText().toString().trim();
            enable = StringUtils.isHttpUrl(s);
        }
        playButton.setEnabled(enable);


        if (enable == true) {
            Drawable d = WAApplication.appResources.getDrawable(R.drawable.btn_background);
            d = ResourceUtils.mutateDrawable(d);
            ColorStateList colorStateList = ResourceUtils.createColorStateList(
                    ThemeColors.accentColor, ThemeColors.seekBarColor);
            d = ResourceUtils.tintDrawable(d, colorStateList);
            if (d != null) {
                playButton.setBackground(d);
                playButton.setTextColor(ThemeColors.menuTextColor);
            }
        } else {
            Drawable d = ResourceUtils.loadNamedDrawable("global_button_001_default_an", ThemeColors.seekBarColor);
            if (d != null) {
                playButton.setBackground(d);
            }
            playButton.setTextColor(ThemeColors.menuTextColor);
        }
    }

    /**
     * Sets the label first, then refreshes enabled state and background for the same mode.
     */
    private void updateActionButtonText() {
        if (editMode) {
            playButton.setText(ResourceUtils.getString("Delete"));
        } else {
            playButton.setText(ResourceUtils.getString("Play"));
        }
        updatePlayButtonState();
    }

    /**
     * With a null item no dialog appears and the listener is never called. The message line shows
     * the item's link in a fixed colour, and an outside touch does not dismiss the dialog.
     */
    private void showBookmarkDialog(String title, TuneCustomRadioItem item, InputDialog2.InputListener listener) {
        if (item == null) {
            return;
        }
        InputDialog2 dlg = new InputDialog2(getActivity(), R.style.CustomDialog);
        dlg.show();
        dlg.setTitle(title);
        dlg.setMessage(item.link);
        int colorValue = Color.parseColor("#b0efdc");
        dlg.setMessageColor(colorValue);
        dlg.setCancelText(ResourceUtils.getString("devicelist_Cancel"));
        dlg.setCancelTextColor(ThemeColors.hintTextColor);
        dlg.setConfirmText(ResourceUtils.getString("devicelist_Done"));
        dlg.setConfirmTextColor(ThemeColors.titleTextColor);
        dlg.setListener(listener);
        dlg.setCanceledOnTouchOutside(false);
    }

    /**
     * Needs initView to have run, since it dereferences the views and the adapter.
     */
    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(urlEdit);
                FragmentNavigator.popFragmentBackStack(FragCustomRadioTuneIn.this);
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggled before posting, so the handler reads the new mode.
                editMode = !editMode;

                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("Key", "More_Edit");
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });

        urlEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checks the URL on every keystroke, enabling the play button only while the
                // text is a valid http URL.
                updatePlayButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // In edit mode the tapped position travels to the handler as "Curr_Index".
                // Otherwise the saved link fills the field and plays at once, with no naming
                // dialog.
                if (editMode) {
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("Key", "Item_Edit");
                    bundle.putInt("Curr_Index", position);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    urlEdit.setText(items.get(position).link);

                    playItem(items.get(position));
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode this button removes all checked items, as the delete button does.
                if (editMode) {
                    removeCheckedItems();
                } else {
                    // A new URL is trimmed and validated, then wrapped in an unchecked item.
                    // bookmarkItem must name it before it is saved and played.
                    String uri = urlEdit.getText().toString().trim();
                    if (!StringUtils.isHttpUrl(uri)) {
                        WAApplication.instance.showDialogTip(getActivity(), true,
                                ResourceUtils.getString("Invalid URL"));
                        return;
                    }
                    TuneCustomRadioItem item = new TuneCustomRadioItem();
                    item.link = uri;
                    item.bEdit = false;
                    item.bChecked = false;

                    bookmarkItem(item);
                }
            }
        });

        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameSelectedItem();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCheckedItems();
            }
        });
    }

    /**
     * Builds a fresh drawable on each call, so the delete button gets its own instance instead of
     * the one set on the rename button.
     */
    private Drawable createTintedBackground() {
        Drawable d = WAApplication.appResources.getDrawable(R.drawable.btn_background);
        d = ResourceUtils.mutateDrawable(d);
        ColorStateList colorStateList = ResourceUtils.createColorStateList(
                ThemeColors.accentColor, ThemeColors.seekBarColor);
        return ResourceUtils.tintDrawable(d, colorStateList);
    }

    /**
     * Applies status bar padding and sets the play button's initial state. The URL field is empty
     * at this point, so that state is the disabled style.
     */
    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(this.rootView, true);

        Drawable d = WAApplication.appResources.getDrawable(R.drawable.btn_background);
        d = ResourceUtils.mutateDrawable(d);

        updatePlayButtonState();

        ColorStateList colorStateList = ResourceUtils.createColorStateList(
                ThemeColors.accentColor, ThemeColors.seekBarColor);
        d = ResourceUtils.tintDrawable(d, colorStateList);
        // Both buttons are styled only when tinting the rename drawable returned non-null.
        if (d != null) {
            renameButton.setBackground(d);
            renameButton.setTextColor(ThemeColors.menuTextColor);

            deleteButton.setBackground(createTintedBackground());
            deleteButton.setTextColor(ThemeColors.menuTextColor);
        }
    }

    /**
     * Finds the views, sets the labels and the initial normal-layout state, calls initPageView,
     * and attaches a new adapter filled from storage. The edit button is shown here but hidden
     * again at the end if there are no items.
     */
    @Override
    public void initView() {
        headerView = rootView.findViewById(R.id.custom_radio_header);
        backButton = (Button) headerView.findViewById(R.id.vback);

        titleView = (TextView) headerView.findViewById(R.id.vtitle);
        ResourceUtils.styleTitle(titleView);

        urlLayout = (RelativeLayout) rootView.findViewById(R.id.url_layout);

        playButton = (Button) rootView.findViewById(R.id.btn_play);
        renameButton = (Button) rootView.findViewById(R.id.btn_rename);
        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);
        normalLayout = (LinearLayout) rootView.findViewById(R.id.layout_1);
        editLayout = (LinearLayout) rootView.findViewById(R.id.layout_2);

        historyList = (ListView) rootView.findViewById(R.id.list_history);

        urlEdit = (EditText) rootView.findViewById(R.id.edit_uri);

        editButton = (Button) headerView.findViewById(R.id.vmore);
        editButton.setVisibility(View.VISIBLE);
        urlEdit.setText("");
        editButton.setBackground(null);
        editButton.setText(ResourceUtils.getString("Edit"));
        normalLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
        titleView.setText(ResourceUtils.getString("Custom URL"));

        this.initPageView(rootView);

        playButton.setText(ResourceUtils.getString("Play"));
        renameButton.setText(ResourceUtils.getString("Rename"));
        deleteButton.setText(ResourceUtils.getString("Delete"));

        adapter = new AudioSettings(getActivity());
        // loadItems also assigns the items field, so the adapter and the handlers work on one
        // list.
        List<TuneCustomRadioItem> list = loadItems();
        adapter.setItems(list);
        historyList.setAdapter(adapter);

        updateEditButtonVisibility();
    }

    /**
     * Reuses the inflated view. A view can have only one parent, so it is detached from the old
     * one before being returned. The three init steps run on every call, creating a new adapter
     * and reloading the stored items each time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            rootView = inflater.inflate(R.layout.frag_custom_radio_tunein, container, false);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        this.initView();
        this.bindSlots();
        this.initUtils();

        return rootView;
    }

    /**
     * Adds no work beyond the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
