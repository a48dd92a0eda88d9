/*
 * Lists the categories from XimalayaApi. initView builds the adapter and calls loadCategories,
 * which first requests an access token and asks for categories only if that succeeds. Both the
 * token failure and the category answer end in categoriesCallback, which updates views through the
 * uihd handler. The loaded list is kept in categories so that a row tap can map its position to an
 * XmlyNewCategoriesListItem and push a FragTabXmlyNewTagList. The more button pushes the search
 * page.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new;

import android.view.View;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei.FragTabXmlyNewTagList;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;

import java.util.List;

import app.renvalio.XimalayaApi;
import app.renvalio.XmlyListCallback;
import app.resources3.ResourceUtils;
import app.ximalaya.XimalayaMainAdapter;

/**
 * Ximalaya's home page: the categories, after the app has signed in to the Ximalaya open platform.
 * A category opens its tag list; the more button opens the search page.
 */
public class FragTabXmlyNewMain extends FragTabXmlyNewBase {

    private TextView emptyLabel;
    private XimalayaMainAdapter adapter;
    /**
     * Null until the categories arrive; the row click handler checks for that before indexing.
     */
    private List categories;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_xmly_new_fenlei_detail;
    }

    @Override
    public void initView() {
        ((TextView) cview.findViewById(R.id.vtitle)).setText(ResourceUtils.getString("content_XIMALAYA"));
        cview.findViewById(R.id.vmore).setVisibility(View.VISIBLE);
        emptyLabel = cview.findViewById(R.id.id_emptylable);
        emptyLabel.setText(ResourceUtils.getString("ximalaya_No_Results"));
        emptyLabel.setVisibility(View.GONE);
        initPageView(cview);
        initPTRBox(cview);
        adapter = new XimalayaMainAdapter(getActivity());
        adapter.setViewType(1);
        // vptrList may be null after initPTRBox; the adapter is attached only when it exists, and
        // bindSlots checks the same way.
        if (vptrList != null) {
            vptrList.setAdapter(adapter);
        }
        // Loading starts as soon as the view is built, not after an opening animation.
        loadCategories();
    }

    @Override
    public void bindSlots() {
        cview.findViewById(R.id.vback).setOnClickListener(v -> FragmentNavigator.popTopFragment(getActivity()));
        cview.findViewById(R.id.vmore).setOnClickListener(v ->
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, new FragTabXmlyNewSearchMain(), true));
        if (vptrList != null) {
            vptrList.setOnItemClickListener((parent, view, position, id) -> {
                // A tap before loading finishes, or at a position past the list, does nothing.
                if (categories == null || position >= categories.size()) {
                    return;
                }
                XmlyNewCategoriesListItem item = (XmlyNewCategoriesListItem) categories.get(position);
                FragTabXmlyNewTagList tagList = new FragTabXmlyNewTagList();
                tagList.setTitle(item.category_name);
                tagList.setCategoryItem(item);
                // The tag list is added on top inside R.id.vfrag, so back from it returns here.
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, tagList, true);
            });
        }
    }

    private void loadCategories() {
        showLoadingView();
        // The categories request waits for the token. A token failure goes straight to
        // categoriesCallback.onFailure, so the loading view is still dismissed.
        XimalayaApi.requestAccessToken(new XmlyListCallback() {
            @Override
            public void onSuccess(List albums) {
                XimalayaApi.getCategories(categoriesCallback);
            }

            @Override
            public void onFailure(Throwable error) {
                categoriesCallback.onFailure(error);
            }
        });
    }

    /**
     * Created when the field is initialized, so it exists before loadCategories can refer to it.
     */
    private final XmlyListCallback categoriesCallback = new XmlyListCallback() {
        @Override
        public void onSuccess(final List list) {
            uihd.post(() -> {
                dismissLoadingView();
                // A null or empty answer shows the empty label; the adapter still receives that
                // list.
                emptyLabel.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
                categories = list;
                adapter.setItems(list);
                adapter.notifyDataSetChanged();
            });
        }

        @Override
        public void onFailure(Throwable error) {
            uihd.post(() -> {
                dismissLoadingView();
                // On failure only the label changes; any rows already in the adapter stay.
                emptyLabel.setVisibility(View.VISIBLE);
            });
        }
    };
}
