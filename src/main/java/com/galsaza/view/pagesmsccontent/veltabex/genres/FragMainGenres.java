/*
 * Lets the user tick genres for a filter and hands the choice back to the page selected by
 * listType. On each resume, initList loads the saved selection, then loadGenres fetches the
 * current genre list and mergeGenres copies the saved checked states onto it. Header and row
 * clicks become Messages handled by handler6, which flips bChecked and keeps allChecked and the
 * header check icon in step. genresList is the one shared list every step reads and replaces.
 * Confirm stores or saves that list, tells observers through VeltabexObervableInstaller, then
 * finishes the activity after a short delay.
 */
package com.galsaza.view.pagesmsccontent.veltabex.genres;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.veltabex.VeltabexBaseItem;
import com.galsaza.model.veltabex.observable.MessageItem;
import com.galsaza.model.veltabex.observable.MessageType;
import com.galsaza.model.veltabex.observable.VeltabexObervableInstaller;
import com.galsaza.model.veltabex.playlist.GenresItem;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexBase;
import com.galsaza.view.pagesmsccontent.veltabex.options.favorites.FragVeltabexFavorites;
import com.galsaza.view.pagesmsccontent.veltabex.options.purchases.FragVeltabexPurchases;

import app.veltabex.VeltabexApi;
import app.veltabex.VeltabexPlayerConfig;
import qobuzadapter.GenresAdapter;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Genre filter picker. listType selects the target: 1 is favourites, 2 is purchases, and any other
 * value is the main page, whose selection is saved through VeltabexPlayerConfig.
 */
public class FragMainGenres extends FragVeltabexBase {

    /**
     * Read by initList and confirmSelection, so setListType has to be called before onResume for
     * the right source list to be loaded.
     */
    private int listType = 0;
    private ListView listView2 = null;
    private TextView confirmView = null;
    private Resources resources5 = null;
    private GenresAdapter genresAdapter = null;
    private RelativeLayout noneLayout = null;
    private RelativeLayout headerLayout = null;
    private View headerView = null;
    private ImageView checkIcon = null;
    private TextView headerText = null;

    /**
     * Raw list of GenresItem shared by every method; it can become null when the source read in
     * initList is null, which is why each use checks for null first.
     */
    private List genresList = new ArrayList();
    /**
     * Kept equal to the visibility of checkIcon: true means the icon is shown.
     */
    private boolean allChecked = false;

    public void setListType(int type) {
       listType = type;
    }

    /**
     * Counts unchecked items and returns true only when some but not all are unchecked. With 5
     * items and 2 unchecked it returns true; with 0 or all 5 unchecked it returns false, so
     * callers treat both "all" and "none" as the non-partial case.
     */
    private boolean isPartiallyChecked() {
        boolean partCheck = false;
        if (genresList != null && genresList.size() > 0) {
            int count = 0;
            int totalSize = genresList.size();
            for (int i = 0; i < totalSize; i ++) {
                GenresItem item = (GenresItem) genresList.get(i);
                if (!item.bChecked) {
                    ++ count;
                }
            }
            if (count != 0 && count < totalSize) {
                partCheck = true;
            }
        }
        return partCheck;
    }

    @Override
    public void bindSlots() {
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        // Finishes the activity directly, so nothing is stored, saved or announced to observers.
        noneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipped before the message is sent because handler6 reads allChecked to decide
                // which state to apply to every item.
                allChecked = !allChecked;
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("Key", "All_Genres");
                message.setData(bundle);
                handler6.sendMessage(message);
            }
        });

        // The index from the adapter is used as-is to index genresList in handler6, so both must
        // hold the same item order.
        genresAdapter.setOnGenreToggleListener(new GenresAdapter.OnGenreToggleListener() {
            @Override
            public void onGenreToggled(int i) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("Key", "Other_Genre");
                bundle.putInt("Curr_Index", i);
                message.setData(bundle);
                handler6.sendMessage(message);
            }
        });
    }

    @Override
    public void initUtils() {
        super.initUtils();
        StatusBarUtils.setStatusBarPadding(cview, true);
        confirmView.setBackgroundColor(ThemeColors.accentColor);
        headerText.setTextColor(ThemeColors.titleTextColor);
        Drawable tintedDrawable = ResourceUtils.getTintedDrawable("global_choice_an_w", ThemeColors.selectedTextColor);
        if (null != tintedDrawable) {
            checkIcon.setBackground(tintedDrawable);
        }
    }

    @Override
    public void initView() {
        resources5 = WAApplication.instance.getResources();
        listView2 = (ListView)this.cview.findViewById(R.id.vlist);
        confirmView = (TextView)this.cview.findViewById(R.id.vconfirm);
        // The header is inflated without a parent and added to the list, so it scrolls together
        // with the genre rows.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_genres_header, null);
        noneLayout = headerView.findViewById(R.id.vnonelayout);
        headerLayout = headerView.findViewById(R.id.vheaderlayout);
        headerText = headerView.findViewById(R.id.vtxt1);
        checkIcon = headerView.findViewById(R.id.vicon);

        headerText.setText(ResourceUtils.getString("veltabex_All_Genres").toUpperCase());
        // Added before setAdapter, which older Android ListView versions require for header views.
        listView2.addHeaderView(headerView);

        confirmView.setText(ResourceUtils.getString("veltabex_Confirm"));

        genresAdapter = new GenresAdapter(getActivity());
        listView2.setAdapter(genresAdapter);

        initPageView(this.cview);
    }

    /**
     * Marks every item checked without refreshing the adapter; callers refresh afterwards.
     */
    private void checkAllGenres() {
        if (genresList != null && genresList.size() > 0) {
            for (int i = 0; i < genresList.size(); i++) {
                GenresItem item = (GenresItem)genresList.get(i);
                item.bChecked = true;
                genresList.set(i, item);
            }
        }
    }

    /**
     * Posts through handler6 so the adapter update runs on handler6's looper even when called from
     * the fetch callback.
     */
    private void refreshAdapter() {
        handler6.post(new Runnable() {
            @Override
            public void run() {
                genresAdapter.setItems(genresList);
                genresAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * For each fetched item, finds the current item with the same id and copies its bChecked.
     * Example: saved {A checked, B unchecked}, fetched {A, C} gives A checked, C keeping its
     * fetched state, and B dropped because the fetched list replaces genresList. A null or empty
     * fetch leaves genresList unchanged.
     */
    private void mergeGenres(List list) {
        if (list != null && list.size() > 0) {
            if (genresList != null && genresList.size() > 0) {
                // Carry over the checked state of genres already in the list
                for (int i = 0; i < list.size(); i++) {
                    GenresItem item = (GenresItem)list.get(i);
                    for (int j = 0; j < genresList.size(); j++) {
                        GenresItem item2 = (GenresItem)genresList.get(j);
                        if (item.id.equals(item2.id)) {
                            item.bChecked = item2.bChecked;
                            list.set(i, item);
                            break;
                        }
                    }
                }
                genresList = list;
            } else {
                genresList = list;
            }
        }
    }

    /**
     * Handles "All_Genres" from the header and "Other_Genre" with a row index from the adapter,
     * then pushes the updated list to the adapter.
     */
    private Handler handler6 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String key = bundle.getString("Key");
            if (key.equals("All_Genres")) {
                // With an empty or null list, allChecked has already been flipped but the icon and
                // adapter are not updated.
                if (genresList != null && genresList.size() > 0) {
                    for (int i = 0; i < genresList.size(); i++) {
                        VeltabexBaseItem baseItem = (VeltabexBaseItem)genresList.get(i);
                        if (baseItem instanceof GenresItem) {
                            GenresItem item = (GenresItem)baseItem;
                            if (allChecked) {
                                checkIcon.setVisibility(View.VISIBLE);
                                item.bChecked = true;
                            } else {
                                checkIcon.setVisibility(View.INVISIBLE);
                                item.bChecked = false;
                            }
                            genresList.set(i, item);
                        }
                    }
                    genresAdapter.setItems(genresList);
                    genresAdapter.notifyDataSetChanged();
                }
            } else if (key.equals("Other_Genre")) {
                // Toggles one item, then sets the header from isPartiallyChecked. With 3 items,
                // unchecking one hides the icon. Unchecking all three makes the list non-partial
                // again, so the icon shows and allChecked becomes true.
                int currIndex = bundle.getInt("Curr_Index");
                if (genresList != null && genresList.size() > 0) {
                    GenresItem item = (GenresItem)genresList.get(currIndex);
                    item.bChecked = !item.bChecked;
                    genresList.set(currIndex, item);
                    if (isPartiallyChecked()) {
                        allChecked = false;
                        checkIcon.setVisibility(View.INVISIBLE);
                    } else {
                        allChecked = true;
                        checkIcon.setVisibility(View.VISIBLE);
                    }
                    genresAdapter.setItems(genresList);
                    genresAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Picks the message type by listType. For favourites and purchases, the list goes into a
     * static filter field as it stands. For the main page, it is saved through
     * VeltabexPlayerConfig.
     */
    private void confirmSelection() {
        MessageItem messageItem;
        if (listType == 1) {
            messageItem = new MessageItem(MessageType.Type_Favorites_Filter_Genres);
            // Assigns the same list object, so the static field and this fragment share it until
            // genresList is reassigned.
            FragVeltabexFavorites.genresFilter = genresList;
        } else if (listType == 2) {
            messageItem = new MessageItem(MessageType.Type_Purchases_Filter_Genres);
            FragVeltabexPurchases.genresFilter = genresList;
        } else {
            messageItem = new MessageItem(MessageType.Type_MainPage_Filter_Genres);
            // With no genres, the main page returns without notifying observers or finishing, so
            // the picker stays open.
            if (genresList == null || genresList.size() <= 0)
                return;
            int checkedCount = 0;
            for (int i = 0; i < genresList.size(); i++) {
                GenresItem item = (GenresItem)genresList.get(i);
                if (item.bChecked) {
                    ++checkedCount;
                }
            }
            // A selection with nothing checked is saved as all checked. For example, 0 of 12
            // checked becomes 12 of 12 before saveGenres.
            if (checkedCount <= 0) {
                checkAllGenres();
            }
            VeltabexPlayerConfig.getInstance().saveGenres(genresList);
        }
        notifyAndFinish(messageItem);
    }

    private void loadGenres() {
        // onError is empty, so on a failed fetch the list stays as initList loaded it.
        VeltabexApi.fetchGenres(new VeltabexApi.ApiCallback() {
            @Override
            public void onSuccess(List items) {
                if (items != null && items.size() > 0) {
                    mergeGenres(items);
                }
                // Refreshes even when the fetch returned nothing, so the adapter still shows what
                // initList loaded.
                refreshAdapter();
            }

            @Override
            public void onError(Throwable e, int code) {
            }
        });
    }

    private void notifyAndFinish(MessageItem item) {
        // Notification and finish run 100 ms later on handler6's looper; the getActivity check
        // covers the fragment being detached by then.
        handler6.postDelayed(new Runnable() {
            public void run() {
                VeltabexObervableInstaller.me().notifyVeltabexStatus(item);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }, 100L);
    }

    private void initList() {
        // Reset first so every resume derives the header state afresh from the loaded list.
        allChecked = false;
        if (listType == 1) {
            genresList = FragVeltabexFavorites.genresFilter;
        } else if (listType == 2) {
            genresList = FragVeltabexPurchases.genresFilter;
        } else {
            genresList = VeltabexPlayerConfig.getInstance().getGenres();
        }
        if (genresList != null) {
            // A saved list with all or none checked shows the header as checked. Only favourites
            // and purchases also mark every item checked; the main page keeps each item as saved.
            if (isPartiallyChecked()) {
                allChecked = false;
                checkIcon.setVisibility(View.INVISIBLE);
            } else {
                allChecked = true;
                checkIcon.setVisibility(View.VISIBLE);
                if (listType == 2 || listType == 1) {
                    checkAllGenres();
                }
            }
            refreshAdapter();
        } else {
            allChecked = true;
            checkIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * initList runs before loadGenres so the fetched list can take over the saved checked states.
     */
    public void onResume() {
        super.onResume();
        this.initList();
        this.loadGenres();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_main_genres;
    }
}
