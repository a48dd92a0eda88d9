/*
 * Shows the user's local music folders as a list, each with a count of its playable items, and
 * lets the user create, rename, delete and open them. Normally the list uses a menu adapter built
 * from the folder store. While editing, it uses an editable adapter backed by listData that
 * handles delete and rename. A row click either files the held albumInfo into that folder (add
 * mode) or opens the folder's detail page. The setters must run before onCreateView, because
 * initView reads playlistMode. onCreate creates both stores, and onCreateView runs initView,
 * bindSlots and initUtils in that order.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.AlbumInfoDao;
import com.galsaza.action.MusicFolderAction;
import com.galsaza.action.skin.SkinConstants;
import com.galsaza.adapter.EditMusicAdapter;
import com.galsaza.adapter.MusicMenuAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.MusicMenuItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.model.PlaylistItem;
import com.galsaza.utils.HtmlTips;
import com.galsaza.view.dlg.InputDialog3;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragTabMyLocalFolder extends FragTabLocBase {

    /**
     * Holds the folder names; created in onCreate, so it exists before initView builds the first
     * adapter.
     */
    MusicFolderAction playlistStore;
    /**
     * Replaced by buildPlaylistAdapter, and by buildFolderAdapter only in playlistMode. Whenever
     * handleBackOrNewList appends to it (playlistMode or editing), one of those has already filled
     * it.
     */
    List listData = null;
    String title = "";
    ListView listView;
    View headerView;
    TextView titleView;
    Button backButton;
    Button moreButton;
    TextView playlistLabel;
    RelativeLayout emptyLayout;
    ImageView emptyImage;
    TextView emptyText;
    TextView emptyTipText;
    Drawable backgroundDrawable;
    AlbumInfoDao localMusicManager;
    InputDialog3 editDialog;
    View rootView;
    final boolean locked = false;
    /**
     * True while the editable adapter is shown; toggleEditMode flips it only after swapping
     * adapters and buttons.
     */
    boolean editing = false;
    /**
     * Decides what the two header buttons do and how the empty view looks; read in initView, so it
     * must be set before the view is created.
     */
    boolean playlistMode;
    private AlbumInfo albumInfo;
    /**
     * When set, a row click stores albumInfo in the clicked folder instead of opening the folder.
     */
    private boolean addMode = false;

    private Resources resources = null;
    /**
     * Bound to the looper of the thread that constructs the fragment; update posts list refreshes
     * through it.
     */
    private Handler handler = new Handler();

    /**
     * Rebuilds listData from the store, pairing each folder name with its playable count (folders
     * A with 3 and B with 0 give [A:3, B:0]). The adapter is given listData itself, so its
     * callbacks receive that same list as dataList.
     */
    private EditMusicAdapter buildPlaylistAdapter() {
        listData = new ArrayList();

        for (String folderName : (List<String>) playlistStore.getFolderNames()) {
            int count = localMusicManager.countPlayableByFolder(folderName);
            listData.add(new PlaylistItem(folderName, count));
        }

        final EditMusicAdapter adapter = new EditMusicAdapter(getActivity(), listData, listView);
        adapter.setListener(new EditMusicAdapter.OnEditMusicActionListener() {
            @Override
            public void onDelete(int pos, List dataList) {
                // Fetched before the removal, which shifts later rows down by one.
                PlaylistItem item = (PlaylistItem) dataList.get(pos);

                dataList.remove(pos);
                adapter.notifyDataSetChanged();

                // The folder's album rows are deleted before the folder record itself.
                playlistStore.deleteAlbumsInFolder(item.name);
                playlistStore.deleteFolder(item.name);

                // Shows the empty layout once the last row is gone.
                setEmptyLayoutVisible(dataList.size() <= 0);
            }

            @Override
            public void onEdit(int pos, List dataList) {
                // Final so the dialog callback renames this same row object, which keeps its
                // count.
                final PlaylistItem item = (PlaylistItem) dataList.get(pos);
                final String oldName = ((PlaylistItem) dataList.get(pos)).name;

                // The dialog instance is shared with the new-list flow, so every style, title and
                // text is reset before each use.
                editDialog.setCancelStyle(ResourceUtils.getString("mymusic_Cancel"), resources.getColor(R.color.color_44a1dc));
                editDialog.setConfirmStyle(ResourceUtils.getString("mymusic_Confirm"),
                        resources.getColor(R.color.color_44a1dc));
                editDialog.setTitleText(ResourceUtils.getString("mymusic_Change_list_name"));
                editDialog.setMessageVisible(false);
                editDialog.setInputText("");

                // An existing name is prefilled for editing; an empty one leaves the input empty
                // with a cleared hint.
                if (oldName.length() > 0) {
                    editDialog.setInputText(oldName);
                } else {
                    editDialog.setHintText("");
                }

                editDialog.setListener(new InputDialog3.InputListener() {
                    @Override
                    public void onConfirm(String newFolderName) {

                        // Blank or whitespace-only names are rejected with a tip, and nothing
                        // changes.
                        if (StringUtils.isBlank(newFolderName)) {
                            WAApplication.instance.showDialogTip(
                                    FragTabMyLocalFolder.this.getActivity(),
                                    true,
                                    ResourceUtils.getString("mymusic_The_name_of_new_list_is_empty_"));
                            return;
                        }
                        // A name already in the store is refused, including the row's current
                        // name. On success both the folder store and the album rows are renamed
                        // from oldName to the new name.
                        if ((newFolderName.length() > 0) && !playlistStore.folderExists(newFolderName)) {
                            playlistStore.renameFolder(oldName, newFolderName);
                            localMusicManager.renameFolder(oldName, newFolderName);
                            item.name = newFolderName;

                            adapter.notifyDataSetChanged();
                            // A rename leaves the row count unchanged, so this only confirms the
                            // current empty state.
                            setEmptyLayoutVisible(dataList.size() > 0 ? false : true);
                        } else {
                            WAApplication.instance.showDialogTip(
                                    FragTabMyLocalFolder.this.getActivity(),
                                    true,
                                    ResourceUtils.getString("mymusic_List_name_already_exists"));
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                editDialog.show();
            }
        });

        return adapter;
    }

    // In playlist or edit mode this asks for a new list name, otherwise it leaves the page.
    private void handleBackOrNewList() {
        // The confirm path adds the folder to the store and appends a row with count 0 to
        // listData.
        if (playlistMode || editing) {
            editDialog.setCancelStyle(ResourceUtils.getString("mymusic_Cancel"), resources.getColor(R.color.color_44a1dc));
            editDialog.setConfirmStyle(ResourceUtils.getString("mymusic_Confirm"),
                    resources.getColor(R.color.color_44a1dc));
            editDialog.setTitleText(ResourceUtils.getString("mymusic_New_List"));
            editDialog.setMessageVisible(false);
            editDialog.setInputText("");

            editDialog.setListener(new InputDialog3.InputListener() {
                @Override
                public void onConfirm(String textData) {
                    if (StringUtils.isBlank(textData)) {
                        WAApplication.instance.showDialogTip(
                                FragTabMyLocalFolder.this.getActivity(),
                                true,
                                ResourceUtils.getString("mymusic_The_name_of_new_list_is_empty_"));
                        return;
                    }
                    // In editing mode the EditMusicAdapter is backed by listData, so the notify
                    // shows the new row. In playlistMode the menu adapter holds its own separate
                    // list, which is why the rebuild below follows.
                    if ((textData.length() > 0) && !playlistStore.folderExists(textData)) {
                        playlistStore.addFolder(textData);
                        listData.add(new PlaylistItem(textData, 0));

                        if (playlistMode) {
                            if (listView.getAdapter() instanceof MusicMenuAdapter2) {
                                MusicMenuAdapter2 adapter = (MusicMenuAdapter2) listView.getAdapter();
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (listView.getAdapter() instanceof EditMusicAdapter) {
                                EditMusicAdapter adapter = (EditMusicAdapter) listView.getAdapter();
                                adapter.notifyDataSetChanged();
                            }
                        }

                        // The dialog is dismissed here only on success; the duplicate-name branch
                        // leaves it to the dialog itself.
                        editDialog.dismiss();
                        setEmptyLayoutVisible(listData.size() > 0 ? false : true);
                    } else {
                        WAApplication.instance.showDialogTip(
                                FragTabMyLocalFolder.this.getActivity(),
                                true,
                                ResourceUtils.getString("mymusic_List_name_already_exists"));
                    }
                    // Runs after both success and failure, rebuilding the menu list from the store
                    // so a new folder appears.
                    if (playlistMode)
                        showFolderAdapter();

                }

                @Override
                public void onCancel() {

                }
            });
            editDialog.show();
        } else {
            // Before leaving, observers get the loc-music-bars message so other lists refresh. The
            // pop goes through the parent fragment when nested, otherwise through the activity's
            // back stack.
            MenuSlideModel.getInstance().notifyLocMusicBars();
            if (getParentFragment() != null) {
                FragmentNavigator.popFragmentBackStack(getParentFragment());
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Builds menu items into a list separate from listData, each with the folder icon and its
     * playable count. As a side effect it shows or hides the empty layout. In playlistMode it also
     * resets listData so later appends start fresh.
     */
    private MusicMenuAdapter2 buildFolderAdapter() {
        if (playlistMode) {
            listData = new ArrayList();
        }

        List dataList = new ArrayList();

        List folderNameList = playlistStore.getFolderNames();
        for (int i = 0; i < folderNameList.size(); i++) {
            MusicMenuItem menuItem = new MusicMenuItem((String) folderNameList.get(i), R.drawable.icon_mymusic_define_song);
            menuItem.setCount(localMusicManager.countPlayableByFolder((String) folderNameList.get(i)));
            dataList.add(menuItem);
        }

        setEmptyLayoutVisible(dataList.size() > 0 ? false : true);
        MusicMenuAdapter2 adapter = new MusicMenuAdapter2(getActivity(), dataList);
        return adapter;
    }

    /**
     * Acts on the state before the flip. Leaving edit mode restores the menu adapter, a tinted
     * back icon and the Edit label. Entering edit mode installs the editable adapter, gives the
     * back button a tinted add icon and labels the more button Done. In that state the back button
     * creates a list through handleBackOrNewList.
     */
    private void toggleEditMode() {
        if (editing) {
            showFolderAdapter();
            // The background is cleared first, so it stays empty if tinting returns null.
            backButton.setBackgroundResource(0);
            moreButton.setText(ResourceUtils.getString("mymusic_Edit"));

            Drawable icon = resources.getDrawable(R.drawable.select_icon_menu_back);
            icon = ResourceUtils.mutate(icon);
            int textColor = ThemeColors.selectedTextColor;

            // Both colours of the tint filter are the theme's selected text colour.
            Drawable tinted = ResourceUtils.applyColorFilter(icon, ResourceUtils.createTintFilter(textColor, textColor));
            if (tinted != null) {
                backButton.setBackground(tinted);
            }
        } else {
            showPlaylistAdapter();

            Drawable icon = resources.getDrawable(R.drawable.select_icon_mymusic_edit_add);
            icon = ResourceUtils.mutate(icon);
            int textColor = ThemeColors.selectedTextColor;

            Drawable tinted = ResourceUtils.applyColorFilter(icon, ResourceUtils.createTintFilter(textColor, textColor));
            if (tinted != null) {
                backButton.setBackground(tinted);
            }

            moreButton.setText(ResourceUtils.getString("mymusic_Done"));
        }
        editing = !editing;
    }

    /**
     * Used by the posted refresh in update so an edit session is not replaced.
     */
    private boolean isNotEditing() {
        return !editing;
    }

    private void showPlaylistAdapter() {
        EditMusicAdapter adapter = buildPlaylistAdapter();
        listView.setAdapter(adapter);
    }

    private void showFolderAdapter() {
        MusicMenuAdapter2 adapter = buildFolderAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Only in playlistMode: this swaps the empty text and turns the more button into an icon-only
     * add button. It runs after initView set the Edit label and cleared the background, so it
     * overrides both.
     */
    private void updateEmptyView() {
        if (!playlistMode) {
            return;
        }

        emptyText.setText(ResourceUtils.getString("content_No_Playlist"));

        Drawable icon = resources.getDrawable(R.drawable.select_icon_mymusic_edit_add_right);
        icon = ResourceUtils.mutate(icon);
        int textColor = ThemeColors.selectedTextColor;

        Drawable tinted = ResourceUtils.applyColorFilter(icon, ResourceUtils.createTintFilter(textColor, textColor));
        if (tinted != null) {
            moreButton.setBackground(tinted);
        }

        moreButton.setText("");
        moreButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Tints the empty-state image with the hint colour when it was loaded, makes the empty layout
     * transparent and colours the label. It runs from initUtils, after initView has found the
     * views.
     */
    private void updateTheme() {
        if (backgroundDrawable != null) {
            Drawable drawable = backgroundDrawable;
            Drawable tinted = ResourceUtils.tintDrawable(WAApplication.instance, drawable, ThemeColors.hintTextColor);
            if (tinted != null && emptyImage != null) {
                emptyImage.setImageDrawable(tinted);
            }
        }

        rootView.findViewById(R.id.emtpy_layout).setBackgroundColor(resources.getColor(R.color.transparent));
        playlistLabel.setTextColor(ThemeColors.titleTextColor);
    }

    public void setEmptyLayoutVisible(boolean isEmptyShow) {
        if (isEmptyShow) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * In playlistMode, more opens the new-list dialog and back leaves the page. Otherwise more
     * toggles edit mode and back goes to handleBackOrNewList, which creates a list while editing
     * and leaves otherwise.
     */
    @Override
    public void bindSlots() {
        bindListViewOnScrollListener(listView);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playlistMode) {
                    handleBackOrNewList();
                } else {
                    toggleEditMode();
                }

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playlistMode) {

                    if (getParentFragment() != null) {
                        FragmentNavigator.popFragmentBackStack(getParentFragment());
                    } else {
                        com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                    }
                } else {
                    handleBackOrNewList();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int pos, final long id) {
                // The folder name comes from whichever adapter is installed, and pos indexes its
                // items directly. It stays null if the adapter is neither type.
                ListAdapter adapter = listView.getAdapter();
                String folderName = null;
                if (adapter instanceof MusicMenuAdapter2) {
                    folderName = ((MusicMenuItem) ((MusicMenuAdapter2) adapter).getItems().get(pos)).name;
                } else if (adapter instanceof EditMusicAdapter) {
                    folderName = ((PlaylistItem) ((EditMusicAdapter) adapter).getItems().get(pos)).name;
                }

                // With a null albumInfo the click does nothing. If the folder already holds the
                // album, a tip is shown and the page still closes.
                if (addMode) {
                    if (albumInfo != null) {
                        if (!localMusicManager.existsAlbumInfo(albumInfo, folderName)) {
                            localMusicManager.insertAlbumInfo(albumInfo, folderName);

                            WAApplication.instance.showDialogTip(
                                    FragTabMyLocalFolder.this.getActivity(),
                                    true,
                                    ResourceUtils.getString("mymusic_Added_successfully"));
                            MenuSlideModel.getInstance().notifyLocMusicBars();

                            if (getParentFragment() != null) {
                                FragmentNavigator.popFragmentBackStack(getParentFragment());
                            } else {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        } else {
                            WAApplication.instance.showDialogTip(
                                    FragTabMyLocalFolder.this.getActivity(),
                                    true,
                                    ResourceUtils.getString("content_This_song_already_exists"));
                            if (getParentFragment() != null) {
                                FragmentNavigator.popFragmentBackStack(getParentFragment());
                            } else {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        }
                    }
                } else {
                    // Opening a folder is blocked while editing.
                    if (!editing && folderName != null) {
                        FragTabMusicFolderList frag = new FragTabMusicFolderList();

                        // Checked because the navigation below needs a live activity.
                        if (getActivity() == null) {
                            return;
                        }

                        // The folder name serves as the detail page's queue name, title and
                        // folder.
                        frag.setQueueName(folderName);
                        frag.setDetailTitle(folderName);
                        frag.setFolderName(folderName);

                        // Nested pages replace themselves inside the parent's container; otherwise
                        // the detail page is added to the activity's vfrag container.
                        if (getParentFragment() != null) {
                            FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                        } else {
                            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * The setters take effect only if called before onCreateView, which reads playlistMode and
     * later reads addMode and albumInfo on clicks.
     */
    public void setAlbumInfo(AlbumInfo albumInfo) {
        this.albumInfo = albumInfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPlaylistMode(boolean playlistMode) {
        this.playlistMode = playlistMode;
    }

    public void setAddMode(boolean addMode) {
        this.addMode = addMode;
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(rootView, true);
        updateTheme();
    }

    @Override
    public void initView() {
        // Fetched first because theming and dialog colours below depend on it.
        resources = WAApplication.instance.getResources();
        headerView = rootView.findViewById(R.id.vheader);
        listView = (ListView) rootView.findViewById(R.id.vlist);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        playlistLabel = (TextView) rootView.findViewById(R.id.tv_playlist_label);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emtpy_layout);
        emptyImage = (ImageView) rootView.findViewById(R.id.img_empty);
        emptyText = (TextView) rootView.findViewById(R.id.emtpy_textview);
        emptyTipText = (TextView) rootView.findViewById(R.id.emtpy_textview_tip2);

        playlistLabel.setText(ResourceUtils.getString("content_No_Playlist"));

        // May return null; updateTheme checks before tinting.
        backgroundDrawable = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "sourcemanage_mymusic_008_an");

        emptyText.setText(ResourceUtils.getString("mymusic_You_didn_t_create_playlist_yet"));
        emptyText.setTextColor(ThemeColors.titleTextColor);

        // Each match of the localized Edit word is wrapped in a font tag in the accent colour.
        // replaceAll treats that word as a regular expression, so special characters in a
        // translation would change the match. A blank tip becomes an empty string.
        String text = playlistMode ? HtmlTips.getPlaylistCreateTip() : HtmlTips.getEditPlaylistTip();
        text = !StringUtils.isBlank(text) ?
                text.replaceAll(ResourceUtils.getString("mymusic_Edit"),
                        "<font color='"
                                + HtmlTips.toHexColor(ThemeColors.accentColor)
                                + "'>"
                                + ResourceUtils.getString("mymusic_Edit")
                                + "</font>")
                : "";
        // The image getter resolves any img tags in the tip into drawables.
        Spanned fromHtml = Html.fromHtml(text, HtmlTips.getResourceImageGetter(getActivity()),
                null);
        emptyTipText.setText(fromHtml);

        titleView.setSingleLine(false);
        // Overwrites title with the localized heading, so a value passed to setTitle earlier is
        // replaced.
        title = ResourceUtils.getString("mymusic_My_Playlists");
        titleView.setText(title);

        // One dialog is reused for both rename and new list; each use resets its texts and
        // listener.
        editDialog = new InputDialog3(getActivity(), R.style.CustomDialog);

        editing = false;
        backButton.setBackgroundResource(0);
        moreButton.setText(ResourceUtils.getString("mymusic_Edit"));

        initPageView(rootView);
        moreButton.setTextColor(ThemeColors.selectedTextColor);
        moreButton.setBackground(null);
        moreButton.setPadding(0, 0, 0, 0);
        // Runs before the first adapter so the playlistMode button setup is in place.
        updateEmptyView();

        // Builds the first list; this also sets the empty layout's visibility.
        showFolderAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both stores are created here, before onCreateView needs them.
        playlistStore = new MusicFolderAction();
        localMusicManager = new AlbumInfoDao();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_menu_mymusic, null);

        // This order matters: initView finds the views and builds the list, bindSlots attaches
        // listeners to those views, and initUtils applies padding and theme.
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);

        if (arg instanceof MessageMenuObject) {
            if (((MessageMenuObject) arg).getType() == MessageMenuType.TYPE_LOC_MUSIC_BARS) {
                if (handler == null) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isNotEditing()) {
                            showFolderAdapter();
                        }

                    }
                });

            }

        } else if (arg instanceof SkinConstants) {
            updateThemeWisound();
        }
    }

    @Override
    public void updateThemeWisound() {

    }

}
