/*
 * Shows the tag list for one category and lets the user open the album list for a tag. The caller
 * sets the title and the category item before the view is created. onCreateView inflates the
 * layout, finds the views, then attaches listeners. Each onResume asks XimalayaApi.getTags for the
 * category id. dataCallback then hides the loading view, and refreshList posts the adapter update
 * through the handler. Tapping a row opens the album list for that category id and tag name, and
 * the more button opens search.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import app.resources3.ResourceUtils;
import app.renvalio.XimalayaApi;
import app.renvalio.XmlyListCallback;
import app.ximalaya.XimalayaTagAdapter;

import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.model.ximalaya_new.XmlyNewTagListItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;

import java.util.List;

public class FragTabXmlyNewTagList extends FragTabXmlyNewBase {
    /**
     * Must be an XmlyNewCategoriesListItem, because loadData and the row click both cast it. While
     * it is null, loadData returns without fetching anything.
     */
    private XmlyNewBaseItem categoryItem = null;
    private TextView emptyLabel = null;

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    private XimalayaTagAdapter adapter = null;
    private Handler handler = new Handler();
    private Resources resources = null;

    /**
     * 设置当前标题
     */
    private String title = "";
    /**
     * The title is read only in initView, so it takes effect only if set before onCreateView runs.
     */
    public void setTitle(String t){ title = t; }

    public void setCategoryItem(XmlyNewBaseItem item){
        this.categoryItem = item;
    }

    /**
     * Called from onResume, so the tags are fetched again every time this fragment comes back to
     * the front.
     */
    private void loadData() {
        if (this.categoryItem == null) return;
        showLoadingView();
        XimalayaApi.getTags(((XmlyNewCategoriesListItem) categoryItem).id, dataCallback);
    }

    /**
     * The Handler was created when the fragment was constructed, so the posted block runs on that
     * thread's looper whatever thread the callback used. A null or empty list shows the empty
     * label but is still passed to the adapter, which replaces any tags shown before.
     */
    private void refreshList(final List items) {
        if (handler == null) return;
        if (adapter == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (items == null || items.size() <= 0) {
                    emptyLabel.setVisibility(View.VISIBLE);
                } else {
                    emptyLabel.setVisibility(View.GONE);

                }
                adapter.setTags(items);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.popTopFragment(FragTabXmlyNewTagList.this.getActivity());
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabXmlyNewSearchMain searchMain = new FragTabXmlyNewSearchMain();
                FragmentNavigator.addFragment(FragTabXmlyNewTagList.this.getActivity(), R.id.vfrag, searchMain, true);
            }
        });

        vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null) return;
                // The row position is used directly as an index into the adapter's tag list.
                XmlyNewTagListItem item = (XmlyNewTagListItem) adapter.getTags().get(position);
                FragTabXmlyNewAlbumList albumList = new FragTabXmlyNewAlbumList();
                // The album list is keyed by this category's id together with the tapped tag's
                // name.
                albumList.setCategoryTag(((XmlyNewCategoriesListItem) categoryItem).id, item.tag_name);
                FragmentNavigator.addFragment(FragTabXmlyNewTagList.this.getActivity(), R.id.vfrag, albumList, true);
            }
        });
    }

    @Override
    public void initUtils() {
        super.initUtils();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        emptyLabel = (TextView) cview.findViewById(R.id.id_emptylable);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        // 初始化标题
        titleView.setText(title);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        initPTRBox(cview);
        ((PullableListViewWithControl)vptrList).setCanPullDown(false);
        ((PullableListViewWithControl)vptrList).setCanPullUp(false);
        emptyLabel.setText(app.resources3.ResourceUtils.getString("ximalaya_No_Results"));
        emptyLabel.setVisibility(View.GONE);

        adapter = new XimalayaTagAdapter(getActivity());
        vptrList.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before bindSlots, because the listeners are attached to buttons and
        // the list that initView looks up.
        cview = inflater.inflate(R.layout.frag_xmly_new_fenlei_detail, null);
        initView();
        bindSlots();
        initUtils();

        return cview;
    }

    /**
     * onFailure only shows the empty label, so tags from an earlier success stay in the adapter.
     * Unlike onSuccess, it changes the label directly rather than posting through the handler.
     */
    XmlyListCallback dataCallback = new XmlyListCallback() {
        @Override
        public void onFailure(Throwable t) {
            dismissLoadingView();
            emptyLabel.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(List list) {
            dismissLoadingView();
            refreshList(list);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }
}
