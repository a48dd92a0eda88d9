/*
 * Shows the albums of one category in a list and opens a show-list page for a tapped album.
 * onCreateView inflates the layout, initView looks up the widgets and installs an empty
 * AlbumListAdapter, bindSlots wires the back button and row taps, and loadAlbums fetches albums
 * for the inherited categoryId. The order matters because the listeners and the fetch callback use
 * the widgets and adapter that initView creates. categoryId and categoryName come from the
 * base-class setters and must be set before the view is created.
 */
package com.galsaza.view.pagesmsccontent.qqfm.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalia.baseui.FragmentNavigator;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.qqfm.model.AlbumListResult;

import app.lanbetro.ListResultCallback;
import app.lanbetro.QqfmApi;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

import qqfmadapter.AlbumListAdapter;

import java.util.List;

/**
 * QQFM 专辑列表页
 */
public class FragQQFMAlbumList extends FragQQFMBase {
    View rootView;
    Button backButton;
    Button moreButton;
    TextView titleView = null;
    ListView listView;

    /**
     * Created in initView; the fetch callback writes into it, so loadAlbums must run after
     * initView.
     */
    AlbumListAdapter adapter;

    /**
     * On success the fetched list replaces the adapter contents and the loading view is hidden; on
     * failure the loading view is hidden and a tip dialog with the localized failure string is
     * shown.
     */
    private void loadAlbums() {
        QqfmApi.getAlbumList(categoryId, new ListResultCallback() {
            @Override
            public void onSuccess(List items) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                dismissLoadingView();
            }

            @Override
            public void onFailure(Throwable throwable) {
                dismissLoadingView();
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("content_Fail"));
            }
        });
    }

    /**
     * 返回
     */
    private void onBackClick(View v) {
        goBack();
    }

    /**
     * The row is read from the list's own adapter at the tapped position; a null row ends the
     * method without navigating.
     */
    private void onAlbumClicked(AdapterView parent, View view, int position, long id) {
        //获取用户点击的条目内容
        AlbumListResult.AlbumListBean albumListBean = (AlbumListResult.AlbumListBean) parent.getAdapter().getItem(position);
        if (albumListBean == null) {
            return;
        }

        //跳转至明细界面
        FragQQFMAlbumShowList frag = new FragQQFMAlbumShowList();
        frag.setAlbumInfo(albumListBean);

        // Inside a parent fragment the detail page replaces this one through the parent;
        // standalone, it is added to the activity's vfrag container.
        if (getParentFragment() != null) {
            FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
        } else {
            com.galsaza.view.pagesmsccontent.FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        }
    }

    @Override
    public void bindSlots() {
        super.bindSlots();
        backButton.setOnClickListener(v -> FragQQFMAlbumList.this.onBackClick(v));
        listView.setOnItemClickListener((parent, view, position, id) -> FragQQFMAlbumList.this.onAlbumClicked(parent, view, position, id));
    }

    @Override
    public void initView() {
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        listView = (ListView) rootView.findViewById(R.id.vlist);

        moreButton.setVisibility(View.INVISIBLE);
        initPageView(rootView);
        titleView.setText(categoryName);

        adapter = new AlbumListAdapter(getActivity());
        listView.setAdapter(adapter);

        //状态栏padding处理
        StatusBarUtils.setStatusBarPadding(rootView, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frag_qqfm, null);
        initView();
        bindSlots();
        loadAlbums();
        return rootView;
    }
}
