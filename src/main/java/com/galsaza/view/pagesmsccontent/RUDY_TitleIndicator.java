/*
 * Builds a horizontal tab strip with one inflated child per TabInfo, keeps the selected tab in
 * sync with a ViewPager, and paints a footer bar under the selected tab. Call init() first: it
 * stores the tab list and pager and adds children in list order, so child index i matches list
 * position i. Clicks, focus changes and onSwitched select tabs by tab id through setCurrentTab.
 * setCurrentTab maps the id to a child index with TabInfoHelper, swaps selected state and text
 * size, and moves the pager. onScrolled passes in the pager's scroll offset, and onDraw turns it
 * into the bar's sideways slide.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.attrs.StyleableAttrs;
import app.playback.PlaybackManager;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.view.pagesmsccontent.radionet.control.Util;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;

/**
 * 频道指示器
 *
 */
public class RUDY_TitleIndicator extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {
    // 底部指示条颜色
    private final static int FOOTER_COLOR = 0xffffc445;
    /**
     * Pixel fallbacks used when the layout attributes omit the footer line and bar heights.
     */
    private final static float FOOTER_LINE_HEIGHT = 4.0f;
    private final static float FOOTER_TRIANGLE_HEIGHT = 10.0f;

    private static final String TAG = "TitleFlowIndicator";
    private boolean DEBUG = false;
    /**
     * onDraw puts the bar between getHeight() - line - triangle and getHeight() - line, so the
     * first value is the gap under the bar and the second is the bar's thickness.
     */
    private float mFooterLineHeight;
    private float mFooterTriangleHeight;

    private Paint mPaintFooterLine;
    private Paint mPaintFooterTriangle;

    /**
     * Pixel sizes; a value of 0 leaves the size from the tab layout unchanged.
     */
    private float mTextSizeNormal;
    private float mTextSizeSelected;

    /**
     * Absolute horizontal pager scroll in pixels, from onScrolled or seeded by onLayout.
     */
    private int mCurrentScroll = 0;

    private Path mPath = new Path();

    // 用于表示List中的某一项
    private int mSelectedIndex = 0;
    /**
     * Tab id, not list position, of the selected tab; mSelectedIndex holds the matching child
     * index. Because it starts at 83, onSwitched(83) does nothing until another tab has been
     * selected.
     */
    private int mSelectedTab = 83;

    /**
     * Base for tab view ids: each child gets BSSEEID + its index, and onClick subtracts it again,
     * so the third tab's id is BSSEEID + 2.
     */
    private final int BSSEEID = 0x00FFFF00;

    private boolean mChangeOnClick = true;

    private LayoutInflater mInflater;

    /**
     * Next view-id offset; init resets it so ids restart at BSSEEID on every rebuild.
     */
    private int mCurrID = 0;

    /**
     * Recomputed on every draw as getWidth() / mTotal.
     */
    private int mPerItemWidth = 0;

    /**
     * Tab count captured in init; onDraw and updateTabName rely on it matching mTabs.
     */
    private int mTotal = 0;

    private Context mContext;

    private List<RUDY_IndicatorFragmentActivity.TabInfo> mTabs;
    private ViewPager mViewPager;

    /**
     * Previous tab id under optiony2; lets tab 83's observable reset fire only when the selection
     * enters that tab.
     */
    private int mLastSelectedTab = -1;

    /**
     * Code-created instances read no attributes: the paints take the default color and stroke,
     * while the text sizes and both footer height fields stay 0.
     */
    public RUDY_TitleIndicator(Context context) {
        super(context);
        mContext = context;
        initDraw(FOOTER_LINE_HEIGHT, FOOTER_COLOR);
    }

    /**
     * Focusable with itself as listener so that focus landing on the strip can be forwarded to the
     * selected child.
     */
    public RUDY_TitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setOnFocusChangeListener(this);

        mContext = context;

        // Attributes are read by index. The selected size defaults to the normal size, so if the
        // layout omits it, selecting a tab does not change its text size.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.titleIndicator);
        final int footerColor = typedArray.getColor(1, FOOTER_COLOR);
        mTextSizeNormal = typedArray.getDimension(4, 0);
        mTextSizeSelected = typedArray.getDimension(5, mTextSizeNormal);
        mFooterLineHeight = typedArray.getDimension(2, FOOTER_LINE_HEIGHT);
        mFooterTriangleHeight = typedArray.getDimension(3,
                FOOTER_TRIANGLE_HEIGHT);

        // Must follow the mContext assignment because initDraw fetches the inflater from it.
        initDraw(mFooterLineHeight, footerColor);

        typedArray.recycle();
    }

    /**
     * Returns 0 when there is no list or pos is out of range; in the non-optiony2 branch add()
     * skips the icon when it is 0.
     */
    private int getIcon(int pos) {
        if (mTabs != null && mTabs.size() > pos) {
            return mTabs.get(pos).getIcon();
        }
        return 0;
    }

    /**
     * Falls back to "title N" when no TabInfo exists at pos.
     */
    private String getTitle(int pos) {
        String index_title = "title " + pos;
        if (mTabs != null && mTabs.size() > pos) {
            return mTabs.get(pos).getName();
        }
        return index_title;
    }

    private boolean hasTips(int pos) {
        if (mTabs != null && mTabs.size() > pos) {
            return mTabs.get(pos).hasTips;
        }
        return false;
    }

    // 初始化
    private void initDraw(float footerLineHeight, int footerColor) {
        // 线
        mPaintFooterLine = new Paint();
        mPaintFooterLine.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintFooterLine.setStrokeWidth(footerLineHeight);
        mPaintFooterLine.setColor(footerColor);

        // 三角形
        mPaintFooterTriangle = new Paint();
        mPaintFooterTriangle.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintFooterTriangle.setColor(footerColor);

        // add() inflates every tab with this inflater, so both constructors must reach initDraw.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // 设置字体大小
    private void setTabTextSize(View tabView, boolean selected) {
        // Expects the tab view to contain R.id.tab_title; a size of 0 keeps the layout's size.
        TextView tv = (TextView) tabView.findViewById(R.id.tab_title);
        float size = selected ? mTextSizeSelected : mTextSizeNormal;
        if (size > 0) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    // 创建tab选项
    protected void add(int index, String title, int icon, boolean hasTips) {
        // Layout choice: optiony2 uses the muzo2 layout (the tablet variant when TabletUtils
        // supports it); otherwise indexes 0 and 1 use title_flow_indicator and later tabs use the
        // v2 layout. Inflating with attachToRoot false keeps the XML layout params for the cast
        // below.
        View tabView = null;

        if (AppConfig.optiony2) {
            int layout = R.layout.title_flow_indicator_muzo2;
            if (TabletUtils.isSupported()) {
                layout = R.layout.title_flow_indicator_muzo2_for_tablet;
            }
            tabView = mInflater.inflate(layout, RUDY_TitleIndicator.this, false);
        } else if (index < 2) {
            tabView = mInflater.inflate(R.layout.title_flow_indicator, RUDY_TitleIndicator.this, false);
        } else {
            tabView = mInflater.inflate(R.layout.title_flow_indicator_v2, RUDY_TitleIndicator.this, false);
        }

        // Each lookup can return null if a layout lacks the id; only beta is null-checked before
        // use.
        TextView titleTV = (TextView) tabView.findViewById(R.id.tab_title);
        TextView beta = (TextView) tabView.findViewById(R.id.beta_tips);
        ImageView icon_riv = (ImageView) tabView.findViewById(R.id.tab_title_tips);

        ImageView icon_circle = (ImageView) tabView.findViewById(R.id.tab_title_circle);

        if (mTextSizeNormal > 0) {
            titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeNormal);
        }
        // A null or empty title hides the text view completely.
        if (TextUtils.isEmpty(title)) {
            titleTV.setVisibility(View.GONE);
        } else {
            titleTV.setVisibility(View.VISIBLE);
            titleTV.setText(title);
        }

        if (AppConfig.optiony2) {
            if (beta != null) {
                beta.setVisibility(View.GONE);
            }

            icon_riv.setVisibility(View.VISIBLE);
            icon_riv.setBackgroundResource(icon);

            // Under optiono3 the circle badge on a hasTips tab stays visible until the
            // "Browse_Click_State" preference is non-empty. setCurrentTab writes "true" to it when
            // tab 82 is selected.
            if (AppConfig.optiono3) {
                if (hasTips) {
                    String state = Util.getDefaultPreference("Browse_Click_State");
                    if (TextUtils.isEmpty(state)) {
                        icon_circle.setVisibility(View.VISIBLE);
                    } else {
                        icon_circle.setVisibility(View.GONE);
                    }
                }

                if (icon_circle.getBackground() != null) {
                    icon_circle.getBackground().setTint(ThemeColors.selectedTextColor);
                }
            }

            if (AppConfig.optionz2) {
                // The state list maps normal and selected colors, so setSelected in setCurrentTab
                // recolors both the icon and the title.
                ColorStateList cls = ResourceUtils.createColorStateList(ThemeColors.footerBackgroundColor, ThemeColors.sliderColor);
                if (cls != null) {
                    icon_riv.setBackgroundTintList(cls);
                    titleTV.setTextColor(cls);
                }
            }


        } else {
            // Outside optiony2 the icon becomes a top compound drawable on the title, and
            // tab_title_tips works only as a show/hide tips marker.
            if (icon > 0) {
                titleTV.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            }

            if (hasTips) {
                icon_riv.setVisibility(View.VISIBLE);
            } else {
                icon_riv.setVisibility(View.GONE);
            }
        }

        // init resets mCurrID and calls add in index order, so the id offset always equals the
        // child index that onClick recovers.
        tabView.setId(BSSEEID + (mCurrID++));
        tabView.setOnClickListener(this);

        // The cast holds because inflating with this LinearLayout as parent yields LinearLayout
        // params.
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) tabView.getLayoutParams();
        params.gravity = Gravity.CENTER_VERTICAL;

        addView(tabView);
    }

    public boolean getChangeOnClick() {
        return mChangeOnClick;
    }

    /**
     * Counts child views, not entries in mTabs.
     */
    public int getTabCount() {
        return getChildCount();
    }

    // 创建tabs
    public void init(int defaultTab, List<RUDY_IndicatorFragmentActivity.TabInfo> tabs, ViewPager pager) {
        // Clears old children and restarts id numbering before rebuilding from the new list; tabs
        // must be non-null.
        removeAllViews();
        mCurrID = 0;
        mViewPager = pager;
        mTabs = tabs;

        mTotal = mTabs.size();
        for (int i = 0; i < mTotal; i++) {
            add(i, getTitle(i), getIcon(i), hasTips(i));
        }
        // defaultTab is a tab id; setCurrentTab ignores it if no tab in the list has that id.
        setCurrentTab(defaultTab);
        invalidate();
    }

    @Override
    public void onClick(View view) {
        // Under optiony2, taps are ignored while allowBottomPlay is false.
        if (AppConfig.optiony2 && !RUDY_IndicatorFragmentActivity.allowBottomPlay) {
            return;
        }
        // Converts the view id back to a child index, then to that tab's id.
        int position = view.getId() - BSSEEID;
        int tabId = TabInfoHelper.INSTANCE.getTabIdAt(mTabs, position);

        if (TabInfoHelper.INSTANCE.isTabHiddenForOutdoor(tabId)) {
            return;
        }

        // Under optiony2, tapping the already-selected tab never reselects it. Ids 81 and 84 pop
        // the primary or secondary fragment back stack (only with optionT2 and optionq3), 82
        // refreshes music sources, and any other id does nothing.
        if (AppConfig.optiony2 && mSelectedTab == tabId) {
            // tab 已经处于选中状态
            if (tabId == 81) {
                if (AppConfig.optionT2 && AppConfig.optionq3) {
                    FragmentNavigator.popAllBackStack(PlaybackManager.getInstance().getPrimaryTabFragment());
                }
                return;
            }

            if (tabId == 82) {
                MenuSlideModel.getInstance().refreshMusicSources(true);
                return;
            }

            if (tabId == 84) {
                if (AppConfig.optionT2 && AppConfig.optionq3) {
                    FragmentNavigator.popAllBackStack(PlaybackManager.getInstance().getSecondaryTabFragment());
                }
                return;
            }

            return;
        }

        setCurrentTab(tabId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bar slides by the pager's offset from the selected page, divided by the tab count
        // using integer division. Example: width 1000, margin 0, 4 tabs, index 1, scroll 1500
        // gives per-item 250 and offset (1500 - 1000) / 4 = 125, so the bar spans 375 to 625,
        // halfway toward tab 2.
        float triangleWidth = 0f;
        if (mTotal != 0) {
            mPerItemWidth = getWidth() / mTotal;
            triangleWidth = (mCurrentScroll - (mSelectedIndex * (getWidth() + mViewPager.getPageMargin()))) / mTotal;
        } else {
            // Before init (mTotal 0) the bar spans the full width shifted by the raw scroll.
            mPerItemWidth = getWidth();
            triangleWidth = mCurrentScroll;
        }

        Path path = mPath;
        // Reuses one Path per frame instead of allocating a new one.
        path.rewind();
        float left = mSelectedIndex * mPerItemWidth + 0 + triangleWidth;
        float right = (mSelectedIndex + 1) * mPerItemWidth - 0 + triangleWidth;

        float top = getHeight() - mFooterLineHeight - mFooterTriangleHeight;
        float bottom = getHeight() - mFooterLineHeight;

        // 向下移动1像素
        float ss = 1F;

        top += ss;
        bottom += ss;
        path.moveTo(left, top);
        path.lineTo(right, top);
        path.lineTo(right, bottom);
        path.lineTo(left, bottom);

        path.close();
        // Despite its name, the triangle paint fills this rectangle.
        canvas.drawPath(path, mPaintFooterTriangle);

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // When the strip itself gains focus, focus passes to the selected child.
        if (RUDY_TitleIndicator.this == view && hasFocus && getTabCount() > 0) {
            getChildAt(mSelectedIndex).requestFocus();
            return;
        }

        // When a child gains focus, that child's tab becomes the selection.
        if (hasFocus) {
            int i = 0;
            int count = getTabCount();
            while (i < count) {
                if (getChildAt(i) == view) {
                    setCurrentTab(TabInfoHelper.INSTANCE.getTabIdAt(mTabs, i));
                    break;
                }
                i++;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // If no scroll has arrived yet but a later tab is selected, this seeds the scroll to that
        // page's start so onDraw's offset is 0; for example width 1000, margin 20, index 2 gives
        // 2040.
        if (0 == mCurrentScroll && 0 != mSelectedIndex) {
            mCurrentScroll = (getWidth() + mViewPager.getPageMargin()) * mSelectedIndex;
        }
    }

    /**
     * h is an absolute scroll in pixels, on the same scale as the onLayout seed.
     */
    public void onScrolled(int h) {
        mCurrentScroll = h;
        invalidate();
    }

    /**
     * position is a tab id; re-selecting the current id returns early. It shares the monitor with
     * setCurrentTab.
     */
    public synchronized void onSwitched(int position) {
        if (mSelectedTab == position) return;
        setCurrentTab(position);
        invalidate();
    }

    public void setChangeOnClick(boolean yes) {
        this.mChangeOnClick = yes;
    }

    /**
     * Enables the selected child's tips icon and disables the others. Under optiony2 the selected
     * tab also gets the global_table_item_checked drawable when it exists, and the others become
     * transparent.
     */
    public void setCurrBtnClick() {
        for (int i = 0; i < getTabCount(); i++) {
            View view = getChildAt(i);

            if (view == null) {
                continue;
            }
            if (i == mSelectedIndex) {
                ImageView mTab_title_view = (ImageView) view.findViewById(R.id.tab_title_tips);
                mTab_title_view.setEnabled(true);
                if (AppConfig.optiony2 && ResourceUtils.hasDrawable("global_table_item_checked")) {
                    Drawable d = ResourceUtils.getDrawable("global_table_item_checked");
                    view.setBackground(d);
                }
            } else {
                ImageView mTab_title_view = (ImageView) view.findViewById(R.id.tab_title_tips);
                mTab_title_view.setEnabled(false);
                if (AppConfig.optiony2) {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * position is a tab id; ids not in the list or hidden for outdoor use are ignored.
     */
    public synchronized void setCurrentTab(int position) {
        if (!TabInfoHelper.INSTANCE.containsTabId(mTabs, position)) return;

        if (TabInfoHelper.INSTANCE.isTabHiddenForOutdoor(position)) {
            return;
        }

        // The previous child is deselected through the old index before mSelectedIndex is
        // overwritten.
        View prevView = getChildAt(mSelectedIndex);
        if (prevView != null) {
            prevView.setSelected(false);
            setTabTextSize(prevView, false);
        }

        mSelectedTab = position;
        mSelectedIndex = TabInfoHelper.INSTANCE.indexOfTabId(mTabs, position);
        View currView = getChildAt(mSelectedIndex);
        currView.setSelected(true);
        setTabTextSize(currView, true);

        if (AppConfig.optiony2) {
            currView.findViewById(R.id.tab_title_tips).setVisibility(View.VISIBLE);
            // The optiony2 branch jumps without animation; the other branch uses setCurrentItem's
            // default.
            mViewPager.setCurrentItem(mSelectedIndex, false);
            setCurrBtnClick();

            if (this.mSelectedTab == 82) {
                StatusBarUtils.setStatusBarColor(MusicContentPagersActivity.sInstance, false, Color.WHITE);
                if (AppConfig.optiono3) {
                    // Persisting this keeps the badge hidden on later rebuilds through add().
                    Util.setDefaultPreference("Browse_Click_State", "true");

                    View iconCircle = currView.findViewById(R.id.tab_title_circle);
                    if (iconCircle != null) {
                        iconCircle.setVisibility(View.GONE);
                    }
                }

            } else if (this.mSelectedTab == 83) {
                StatusBarUtils.setStatusBarColor(MusicContentPagersActivity.sInstance, true, ThemeColors.headerBackgroundColor);

                // Clears and notifies only when tab 83 is entered from a different tab, not when
                // it is re-selected.
                if (mLastSelectedTab != this.mSelectedTab) {
                    RightFragObservable.getInstance().clearState();
                    RightFragObservable.getInstance().notifyChanged();
                }


            } else if (this.mSelectedTab == 86) {
                StatusBarUtils.setStatusBarColor(MusicContentPagersActivity.sInstance, true, ThemeColors.headerBackgroundColor);
            }

            mLastSelectedTab = this.mSelectedTab;

        } else {
            currView.findViewById(R.id.tab_title_tips).setVisibility(View.GONE);
            mViewPager.setCurrentItem(mSelectedIndex);
        }

        invalidate();

    }

    /**
     * 设置 每一项 是否可用
     *
     * @param itemPos 要判断的项
     * @param bEnable 是否可用
     */
    public void setItemEnableStatus(int itemPos, boolean bEnable) {
        // itemPos is a child index; out-of-range values are ignored. Enabled gives both states
        // sliderTrackColor, so selection no longer changes the color. Disabled applies the footer
        // and slider pair that add() uses under optionz2.
        if (itemPos >= 0 && itemPos < getTabCount()) {
            View viewItem = getChildAt(itemPos);
            if (viewItem == null)
                return;

            ImageView mTab_title_view = (ImageView) viewItem.findViewById(R.id.tab_title_tips);
            TextView mTab_Text = (TextView) viewItem.findViewById(R.id.tab_title);

            int normalColor = ThemeColors.footerBackgroundColor;
            int selectedColor = ThemeColors.sliderColor;
            int color = ThemeColors.sliderTrackColor;

            ColorStateList cls;
            if (bEnable) {
                cls = ResourceUtils.createColorStateList(color, color);
            } else {
                cls = ResourceUtils.createColorStateList(normalColor, selectedColor);
            }
            if (cls != null) {
                if (mTab_title_view != null) {
                    mTab_title_view.setBackgroundTintList(cls);
                }
                if (mTab_Text != null) {
                    mTab_Text.setTextColor(cls);
                }
            }
            // postInvalidate lets this be called from a non-UI thread.
            postInvalidate();
        }
    }

    /**
     * position is a child index; the tips icon's background is replaced with drawableRes.
     */
    public void setTabIconColor(int position, int drawableRes) {
        View tab = getChildAt(position);
        if (tab != null) {
            ImageView icon = (ImageView) tab.findViewById(R.id.tab_title_tips);
            if (icon != null) {
                // 动态设置背景资源
                icon.setBackgroundResource(drawableRes);
            }
        }
        invalidate();
    }

    //更新Tab名
    public void updateTabName() {
        // Re-resolves each name from its name key, stores it back into the TabInfo, then updates
        // the matching child's title.
        for (int i = 0; i < mTotal; i++) {
            RUDY_IndicatorFragmentActivity.TabInfo info = mTabs.get(i);
            info.setName(ResourceUtils.getString(info.getName_key()));
            View v = getChildAt(i);
            if (v != null) {
                TextView tv = v.findViewById(R.id.tab_title);
                if (tv != null) {
                    tv.setText(info.getName());
                }
            }
        }
        this.invalidate();
    }
}
