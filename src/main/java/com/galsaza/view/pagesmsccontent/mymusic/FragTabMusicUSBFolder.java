/*
 * Shows the tracks of the device's current USB disk play queue and plays from the chosen track. In
 * onActivityCreated a preset trackList is shown directly; otherwise loadTrackList asks
 * DeviceService for the current queue. The returned tracks are tagged "USBDiskQueue" and handed to
 * the adapter on the handler. onCreateView builds the view once and reuses it, running initView,
 * bindSlots and initUtils in that order, because bindSlots needs the buttons and adapter that
 * initView creates. trackList is saved and restored across instance state.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import com.zentalia.baseui.FragmentNavigator;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.utils.ViewUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

public class FragTabMusicUSBFolder extends FragTabLocBase {
    View rootView;
    View header;
    TextView titleView = null;
    ListView listView;
    List trackList = null;
    AlbumInfoAdapter adapter;
    private Button backButton,moreButton;
    /**
     * Created without an explicit looper, so it posts to the looper of the thread that builds the
     * fragment.
     */
    Handler handler = new Handler();
    private Resources resources = null;

    /**
     * Without a server provider it returns before the loading view is shown, leaving the list as
     * it was.
     */
    private void loadTrackList() {
        DeviceService service = WAApplication.instance.getServerProvider();
        if (service == null) {
            return;
        }

        showLoadingView();
        service.requestCurrentQueue(new DeviceService.PlayQueueCallback() {
            @Override
            public void onSuccess(SourceCurrentQueueItem msg) {
                final List<AlbumInfo> albums = msg.tracksList;
                // An empty or missing queue only dismisses the loading view; the adapter keeps its
                // previous items.
                if (albums == null || albums.size() == 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingView();
                        }
                    });
                    return;
                }

                // Each track is tagged with the USB disk queue source before it is displayed.
                for (AlbumInfo album : albums) {
                    album.sourceType = "USBDiskQueue";
                }

                // Setting the items, the redraw and the dismissal of the loading view are posted
                // to the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(albums);
                        adapter.notifyDataSetChanged();
                        dismissLoadingView();
                    }
                });
            }

            @Override
            public void onFailure(Throwable msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingView();
                    }
                });
            }
        });
    }

    /**
     * Must be called before onActivityCreated for the list to be used instead of a fresh queue
     * request. It is also what onSaveInstanceState saves; loaded queue tracks are not written
     * here.
     */
    public void setTrackList(List trackList) {
        this.trackList = trackList;
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.popFragmentBackStack(FragTabMusicUSBFolder.this.getParentFragment());
            }
        });

        adapter.setMoreClickListener(new AlbumInfoAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int index, List list) {
                // Prepares the song options dialog for the tapped track, with delete disabled and
                // singer enabled.
                setAlbumInfos(list, index);

                setDelOption(false);
                setFavoriteOption();
                setSingerOption(true);

                // The album option is offered only when the track has a non-blank album name.
                if (((AlbumInfo) list.get(index)).album == null || ((AlbumInfo) list.get(index)).album.trim().length() == 0) {
                    setAlbumOption(false);
                } else {
                    setAlbumOption(true);
                }
                showDlg(listView);
            }
        });

        adapter.setItemClickListener(new AlbumInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index, List list) {
                // Plays the device's USB disk queue from the tapped index rather than sending the
                // adapter's list.
                PlaybackQueueHelper.playUri("USBDiskQueue", index);
                withWaiting3sShowing();
            }
        });
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(rootView, true);

        ViewUtils.setupViewGroup((ViewGroup) rootView);

        updateTheme();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        header = rootView.findViewById(R.id.vheader);
        listView = (ListView) rootView.findViewById(R.id.vlist);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);
        adapter = new AlbumInfoAdapter(getActivity());
        adapter.setMoreType(AlbumInfoAdapter.ViewMoreType.TYPE_INVISIBLE);
        listView.setAdapter(adapter);

        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText(ResourceUtils.getString("mymusic_USB_Disk"));
        initPageView(rootView);
    }

    @SuppressWarnings("unused")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (trackList != null) {
            adapter.setItems(trackList);
            adapter.notifyDataSetChanged();
        } else {
            loadTrackList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            trackList = (List<AlbumInfo>) savedInstanceState.getSerializable("trackList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once; a reused root is removed from its old parent first, because Android
        // allows a view only one parent and adding it again would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_music_folder_playing_details, null);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup vp = (ViewGroup) rootView.getParent();
                vp.removeView(rootView);
            }
        }

        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is cast to Serializable, so trackList must be a serializable list when it is
        // non-null.
        outState.putSerializable("trackList", (Serializable) trackList);
    }

    @Override
    public void optionDel() {
        super.optionDel();
        // Removes the track at the dialog's stored position from the adapter's own list and
        // redraws.
        adapter.getItems().remove(dlgSongOptions.position);
        adapter.notifyDataSetChanged();
    }

    private void updateTheme() {

    }

    @SuppressWarnings("unused")
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // A fragment-hide menu message triggers a redraw posted through the handler.
        if(data != null && data instanceof MessageMenuObject) {
            MessageMenuObject menuMsg = (MessageMenuObject) data;
            if (menuMsg.getType().equals(MessageMenuType.TYPE_FRAGMENT_HIDE)){
                if(handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }
    }
}
