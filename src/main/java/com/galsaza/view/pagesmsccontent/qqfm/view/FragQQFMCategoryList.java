/*
 * Shows the subcategories of one category and opens an album list for a tapped subcategory.
 * onCreateView inflates the shared layout, initView looks up the widgets and installs an empty
 * CategoryAdapter, bindSlots wires the back button and row taps, and loadAlbumList fetches the
 * children of the inherited categoryId. The fetch callback and listeners rely on the adapter and
 * list that initView creates first, and categoryId must be set before the view is created.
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
import com.galsaza.view.pagesmsccontent.qqfm.model.CategoryListResult;

import app.lanbetro.ListResultCallback;
import app.lanbetro.QqfmApi;
import app.statusbar.StatusBarUtils;

import qqfmadapter.CategoryAdapter;

import java.util.List;

/**
 * QQFM 子分类列表页
 */
public class FragQQFMCategoryList extends FragQQFMBase {
    View rootView;
    Button backButton;
    Button moreButton;
    TextView titleView = null;
    ListView listView;

    CategoryAdapter adapter;

    /**
     * Applies the status-bar padding here rather than in initView, then requests the child
     * categories of categoryId; a failure only hides the loading view, leaving the list empty with
     * no message.
     */
    private void loadAlbumList() {
        StatusBarUtils.setStatusBarPadding(rootView,true);
        QqfmApi.getCategoryList(categoryId, new ListResultCallback() {
            @Override
            public void onSuccess(List items) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                dismissLoadingView();
            }

            @Override
            public void onFailure(Throwable throwable) {
                dismissLoadingView();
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
     * The tapped subcategory's id and name become the album list page's request key and title.
     */
    private void onCategoryClicked(AdapterView parent, View view, int position, long id) {
        //获取用户点击的条目内容
        CategoryListResult.CategoryListBean categoryListBean = (CategoryListResult.CategoryListBean) parent.getAdapter().getItem(position);
        if (categoryListBean == null) {
            return;
        }

        //跳转至更下一级分类
        FragQQFMBase frag = new FragQQFMAlbumList();
        frag.setCategoryId(categoryListBean.getCategory_id());
        frag.setCategoryName(categoryListBean.getCategory_name());
        // Inside a parent fragment the new page replaces this one; otherwise it is added to the
        // activity's vfrag container.
        if (getParentFragment() != null) {
            FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
        } else {
            com.galsaza.view.pagesmsccontent.FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        }
    }

    @Override
    public void bindSlots() {
        super.bindSlots();
        backButton.setOnClickListener(v -> FragQQFMCategoryList.this.onBackClick(v));
        listView.setOnItemClickListener((parent, view, position, id) -> FragQQFMCategoryList.this.onCategoryClicked(parent, view, position, id));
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

        adapter = new CategoryAdapter(getActivity());
        listView.setAdapter(adapter);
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
        loadAlbumList();
        return rootView;
    }
}
