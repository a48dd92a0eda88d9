/*
 * Holds the app's palette as mutable public static ints that views read directly. When the class
 * first loads, the field initializers give every color field a value from a color resource or a
 * parsed hex string, except the two highlight shades. applyTheme then rewrites fields in a fixed
 * order: base theme, then default theme, then green theme when AppConfig.greenTheme is set. For
 * any field, the last method that writes it wins, and AppConfig flags decide which branches run. A
 * value a view has already copied into an int is not changed by a later applyTheme call; only
 * later reads see the new value.
 */
package config;

import android.app.Application;
import android.graphics.Color;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

/**
 * 主题颜色配置
 * 根据 AppConfig 中的标志选择应用对应的颜色
 * 即使不调用 applyTheme，也有默认值
 */
public abstract class ThemeColors {

    /**
     * This field is declared before the color fields because static initializers run in text
     * order, and every later initializer calls getColor on it. WAApplication.instance must
     * therefore be non-null when ThemeColors is first touched; otherwise class initialization
     * fails with a NullPointerException.
     */
    private static Application application = WAApplication.instance;

    /**
     * Neither shade has an initializer, so both stay 0 until a branch sets them. Those branches
     * are the customPlayerColors branches of applyBaseTheme and applyDefaultTheme, or
     * applyGreenTheme. For example, with customPlayerColors and greenTheme both false, both shades
     * are still 0 after applyTheme.
     */
    public static int highlightColorLight;
    public static int highlightColorDark;

    // ==================== 基本颜色 ====================
    // 强调色
    public static int accentColor = application.getColor(R.color.color_03b18c);
    // 背景色
    public static int backgroundColor = application.getColor(R.color.content_bg);
    // 主要文字颜色
    public static int primaryTextColor = application.getColor(R.color.white);
    // 表面颜色
    public static int surfaceColor = application.getColor(R.color.white);
    // 头部背景色
    public static int headerBackgroundColor = application.getColor(R.color.header_bg);

    // ==================== UI 组件颜色 ====================

    // 图标颜色
    public static int iconColor = application.getColor(R.color.white);
    // 分割线颜色
    public static int dividerColor = application.getColor(R.color.gray);
    // 卡片背景色
    public static int cardBackgroundColor = application.getColor(R.color.white);
    // 次要强调色
    public static int accentTintColor = application.getColor(R.color.color_03b18c);
    // 次要文字颜色
    public static int subtextColor = application.getColor(R.color.gray);
    // 工具栏背景色
    public static int toolbarColor = application.getColor(R.color.color_0A232a);
    // Tab 文字颜色
    public static int tabTextColor = application.getColor(R.color.white);
    // 面板颜色
    public static int panelColor = application.getColor(R.color.color_14272d);
    // 高亮色
    public static int highlightColor = application.getColor(R.color.color_03b18c);
    // -1，即白色
    public static int unsetColor = -1;
    // 按钮文字颜色
    public static int buttonTextColor = application.getColor(R.color.white);
    // 边框颜色
    public static int borderColor = application.getColor(R.color.gray);
    // 进度条颜色
    public static int progressColor = application.getColor(R.color.color_03b18c);
    // SeekBar 颜色
    public static int seekBarColor = application.getColor(R.color.color_406C63);
    // 音量条颜色
    public static int volumeTrackColor = application.getColor(R.color.vol_gray);
    // 菜单文字颜色
    public static int menuTextColor = application.getColor(R.color.white);
    // 标题文字颜色
    public static int titleTextColor = application.getColor(R.color.white);
    // 高亮文字颜色
    public static int selectedTextColor = application.getColor(R.color.color_03b18c);
    // 提示文字颜色
    public static int hintTextColor = application.getColor(R.color.gray);
    // 选中/焦点边框颜色
    public static int selectedBorderColor = application.getColor(R.color.color_406C63);
    // 对话框背景色
    public static int dialogBackgroundColor = application.getColor(R.color.color_03b18c);
    // 对话框文字颜色
    public static int dialogTextColor = application.getColor(R.color.white);
    // 遮罩/蒙版颜色
    public static int overlayColor = application.getColor(R.color.white);
    // 阴影颜色
    public static int shadowColor = application.getColor(R.color.black);
    // 占位符颜色
    public static int placeholderColor = application.getColor(R.color.gray);

    // ==================== 列表相关颜色 ====================

    public static int listTextColor = application.getColor(R.color.white);
    // 列表项分割线颜色
    public static int listDividerColor = application.getColor(R.color.gray);

    // ==================== 播放器相关颜色 ====================

    public static int playerBackgroundColor = application.getColor(R.color.white);
    // 播放器叠加层/遮罩颜色
    public static int playerOverlayColor = application.getColor(R.color.color_0A232a);
    // 播放器图标/文字颜色
    public static int playerTextColor = application.getColor(R.color.white);
    // 播放器强调色（按钮等）
    public static int playerAccentColor = application.getColor(R.color.color_03b18c);
    // 播放器进度条颜色
    public static int playerProgressColor = application.getColor(R.color.color_03b18c);
    // 播放器次要文字颜色
    public static int playerSubtextColor = application.getColor(R.color.gray);

    // ==================== 状态颜色 ====================

    public static int disabledColor = application.getColor(R.color.color_acacac);
    // 链接/可点击颜色
    public static int linkColor = application.getColor(R.color.color_1e87f6);
    // 底部导航栏相关颜色
    // 底部导航栏文字颜色
    public static int navTextColor = application.getColor(R.color.white);
    // 底部导航栏未选中图标/文字颜色
    public static int navIconColor = application.getColor(R.color.gray);
    // 底部导航栏 Tab 点击区域背景色颜色
    public static int navRippleColor = application.getColor(R.color.color_4dffffff);
    // 搜索栏颜色
    // 搜索框背景色
    public static int searchBarColor = application.getColor(R.color.white);
    // 搜索框文字颜色
    public static int searchTextColor = application.getColor(R.color.white);
    // 开关颜色
    // 开关打开颜色
    public static int switchOnColor = application.getColor(R.color.color_03b18c);
    // 开关关闭颜色
    public static int switchOffColor = application.getColor(R.color.gray);
    // 提示框背景颜色
    public static int popupBackgroundColor = Color.parseColor("#B2003240");
    // 提示框文字颜色
    public static int popupTextColor = Color.parseColor("#B2003240");
    // 状态栏、导航栏颜色
    public static int statusBarColor = Color.parseColor("#054351");
    // 状态栏文字颜色
    public static int statusTextColor = Color.parseColor("#ffffff");
    // 侧边栏/侧边菜单颜色
    public static int sidebarColor = Color.parseColor("#052B30");
    // 侧边栏深色
    public static int sidebarDarkColor = Color.parseColor("#021F23");
    // 侧边栏更深的颜色
    public static int sidebarDeepColor = Color.parseColor("#031419");
    // 输入框架背景/文本/提示文字颜色
    // 输入框背景色
    public static int inputBackgroundColor = Color.parseColor("#08242B");
    // 输入框文字颜色
    public static int inputTextColor = Color.parseColor("#08242B");
    // 输入框提示文字颜色
    public static int inputHintColor = Color.parseColor("#08242B");
    // 输入框边框颜色
    public static int inputBorderColor = Color.parseColor("#08242B");
    // 输入框聚焦边框颜色
    public static int inputFocusColor = Color.parseColor("#08242B");
    // 输入框错误状态颜色
    public static int inputErrorColor = Color.parseColor("#08242B");
    // 分组头部文字颜色
    public static int groupHeaderTextColor = application.getColor(R.color.white);
    // 分组文字颜色
    public static int groupTextColor = application.getColor(R.color.white);
    // 分组底栏/底部区域文字颜色
    public static int footerTextColor = application.getColor(R.color.gray);
    // 分组底栏/底部区域背景色
    public static int footerBackgroundColor = application.getColor(R.color.white);
    // 滑块滑动条颜色
    // 滑块滑动条主颜色
    public static int sliderColor = application.getColor(R.color.color_03b18c);
    // 滑块滑动条轨道色
    public static int sliderTrackColor = application.getColor(R.color.vol_gray);
    // 底部导航栏颜色
    public static int navBackgroundColor = Color.parseColor("#092128");
    // 底部导航栏边框颜色
    public static int navBorderColor = Color.parseColor("#B3B5B7");

    /**
     * Runs second in applyTheme and overwrites shared fields with this theme's values. Fields it
     * does not write keep their earlier value. With transparentBackground true, the background
     * becomes transparent and the header and toolbar use color_20_FFFFFF. With it false, the
     * background is black and the header and toolbar use color_1c1b20, while the input border,
     * focus and error colors keep their initializer values.
     */
    private static void applyDefaultTheme() {

        // 默认按钮、高亮色 等
        accentColor = application.getColor(R.color.color_147ED9);
        // These four writes replace what applyBaseTheme just set for the same fields, because this
        // method runs after it.
        hintTextColor = application.getColor(R.color.gray);
        selectedTextColor = application.getColor(R.color.color_147ED9);
        titleTextColor = application.getColor(R.color.white);
        selectedBorderColor = application.getColor(R.color.color_147ED9);
        // The input background, text and hint colors are set for every flag combination; the
        // border, focus and error colors only in the transparent branch below.
        inputBackgroundColor = Color.parseColor("#121212");
        inputTextColor = Color.parseColor("#121212");
        inputHintColor = Color.parseColor("#121212");
        if(AppConfig.transparentBackground){
            // 默认背景
            backgroundColor = application.getColor(R.color.transparent);
            // 头部背景
            headerBackgroundColor = application.getColor(R.color.color_20_FFFFFF);
            // 工具栏背景
            toolbarColor = application.getColor(R.color.color_20_FFFFFF);
            // 输入框
            inputBorderColor = Color.parseColor("#121212");
            inputFocusColor = Color.parseColor("#121212");
            inputErrorColor = Color.parseColor("#121212");


        } else {
            // 默认背景
            backgroundColor = application.getColor(R.color.black);
            // 工具栏背景
            toolbarColor = application.getColor(R.color.color_1c1b20);
            // 头部背景
            headerBackgroundColor = application.getColor(R.color.color_1c1b20);

        }

        // When customPlayerColors is false, the player, link and nav fields keep their initializer
        // values and both highlight shades stay 0.
        if(AppConfig.customPlayerColors) {
            // 播放器背景透明
            playerBackgroundColor = application.getColor(R.color.transparent);
            // 播放器遮罩
            playerOverlayColor = application.getColor(R.color.color_20_FFFFFF);
            // 播放器文字
            playerTextColor = application.getColor(R.color.white);
            // 播放器按钮颜色
            playerAccentColor = application.getColor(R.color.color_147ED9);
            playerProgressColor = application.getColor(R.color.color_147ED9);
            playerSubtextColor = application.getColor(R.color.gray);

            disabledColor = application.getColor(R.color.color_acacac);
            // 链接、高亮文字颜色
            linkColor = application.getColor(R.color.color_147ED9);
            // 底部导航栏
            navTextColor = application.getColor(R.color.white);
            navIconColor = application.getColor(R.color.gray);

            navRippleColor = application.getColor(R.color.color_4dffffff);
            // 高亮色（浅、深）
            highlightColorLight = Color.parseColor("#22B4FF");
            // These overwrite the shades that applyBaseTheme sets under the same flag, so this
            // method's pair is what remains.
            highlightColorDark = Color.parseColor("#177CB0");
        }

        // From here down, every write is unconditional, so it holds for all flag combinations
        // unless applyGreenTheme replaces it.
        surfaceColor = application.getColor(R.color.white);
        dialogBackgroundColor = application.getColor(R.color.color_1c1b20);
        dialogTextColor = application.getColor(R.color.white);
        overlayColor = application.getColor(R.color.black);
        shadowColor = application.getColor(R.color.white);
        cardBackgroundColor = application.getColor(R.color.white);

        subtextColor = application.getColor(R.color.gray);
        accentTintColor = application.getColor(R.color.color_147ED9);



        highlightColor = application.getColor(R.color.color_147ED9);
        // This replaces the color_01B28E progress value that applyBaseTheme sets under
        // transparentBackground.
        progressColor = application.getColor(R.color.white);
        seekBarColor = application.getColor(R.color.gray);
        // 设置菜单字体颜色
        menuTextColor = application.getColor(R.color.color_147ED9);
        switchOnColor = application.getColor(R.color.color_147ED9);

        // 设置提示框背景颜色，文字颜色，
        popupBackgroundColor = application.getColor(R.color.color_30_177CB0);
        // Both popup fields come from resources here, replacing the parsed initializer values.
        popupTextColor = application.getColor(R.color.color_20_FFFFFF);

        // 设置侧边栏颜色
        sidebarColor = Color.parseColor("#3A3A3A");
        sidebarDarkColor = Color.parseColor("#050505");
        sidebarDeepColor = Color.parseColor("#050505");

        // 底框
        footerBackgroundColor = application.getColor(R.color.color_70_FFFFFF);
        sliderColor = application.getColor(R.color.color_147ED9);

        // This write is unconditional, so navBackgroundColor ends with this value whatever
        // AppConfig.customNavBackground decided in applyBaseTheme, unless applyGreenTheme replaces
        // it.
        navBackgroundColor = Color.parseColor("#000000");
    }

    /**
     * Runs last and only when AppConfig.greenTheme is true. It writes only a subset of fields, so
     * those it skips, such as hintTextColor, titleTextColor, navTextColor and playerTextColor,
     * keep the default theme's values.
     */
    private static void applyGreenTheme() {

        // A single parsed value feeds every accent-like field, so changing it re-tints selected
        // text, accents, highlight, switches, progress, player accent and progress, the slider and
        // both highlight shades together.
        int themeColor = Color.parseColor("#7FBC42");

        selectedTextColor = themeColor;
        accentTintColor = themeColor;
        highlightColor = themeColor;
        // 阴影
        shadowColor = application.getColor(R.color.color_E5000000);
        // 播放器按钮颜色
        playerAccentColor = themeColor;
        accentColor = themeColor;
        switchOnColor = themeColor;
        progressColor = themeColor;

        // seekBarColor and menuTextColor use their own parsed values rather than themeColor.
        seekBarColor = Color.parseColor("#dcdcdc");
        // 设置菜单字体颜色
        menuTextColor = Color.parseColor("#000000");

        // 提示框
        popupBackgroundColor = Color.parseColor("#4F5583");
        // -1 is the same int as unsetColor.
        popupTextColor = -1;
        // The header, dialog, toolbar, background and overlay colors are all set to transparent in
        // this theme.
        headerBackgroundColor = application.getColor(R.color.transparent);
        dialogBackgroundColor = application.getColor(R.color.transparent);
        toolbarColor = application.getColor(R.color.transparent);
        // 播放器进度条颜色
        playerAccentColor = themeColor;
        playerProgressColor = themeColor;

        // 设置高亮色一样
        highlightColorLight = themeColor;
        // Here both shades are set whatever customPlayerColors is, so they are never left at 0
        // when the green theme applies.
        highlightColorDark = themeColor;
        backgroundColor = application.getColor(R.color.transparent);

        // 内容部分的遮罩层
        overlayColor = application.getColor(R.color.transparent);

        // 侧边栏等部分
        sidebarColor = Color.parseColor("#F2F2F7");
        sidebarDarkColor = Color.parseColor("#F2F2F7");
        sidebarDeepColor = Color.parseColor("#F2F2F7");
        // All six input fields get the same white resource, replacing both the default theme's
        // values and the initializer values.
        inputBackgroundColor = application.getColor(R.color.white);
        inputTextColor = application.getColor(R.color.white);
        inputHintColor = application.getColor(R.color.white);
        inputBorderColor = application.getColor(R.color.white);
        inputFocusColor = application.getColor(R.color.white);
        inputErrorColor = application.getColor(R.color.white);

        // 底框
        footerBackgroundColor =  application.getColor(R.color.color_666666);
        // 滑动条
        sliderColor = themeColor;
        // 设置底部导航栏颜色
        navBackgroundColor = Color.parseColor("#3C3C43");
    }

    /**
     * Runs first in applyTheme, so any field that applyDefaultTheme or applyGreenTheme also writes
     * ends with their value instead of this one.
     */
    private static void applyBaseTheme() {
        hintTextColor = application.getColor(R.color.gray);
        // 定义固定颜色
        selectedTextColor = application.getColor(R.color.color_50E0C0);
        titleTextColor = application.getColor(R.color.white);
        selectedBorderColor = application.getColor(R.color.color_406C63);


        // navBackgroundColor is written only when customNavBackground is false; otherwise it keeps
        // its initializer value at this point.
        if (!AppConfig.customNavBackground){
            navBackgroundColor = application.getColor(R.color.black);
        }

        // The dialog, toolbar and header all share the title_device_list resource in this branch.
        if(AppConfig.transparentBackground){
            /* 全局背景 */
            backgroundColor = application.getColor(R.color.transparent);

            /* 弹窗类 */
            // 对话框背景色
            dialogBackgroundColor = application.getColor(R.color.title_device_list);
            // 工具栏背景色
            toolbarColor = application.getColor(R.color.title_device_list);
            // 头部背景色
            headerBackgroundColor = application.getColor(R.color.title_device_list);

            // 内容阴影背景
            shadowColor = application.getColor(R.color.white);
            // 设置内容部分遮罩层
            overlayColor = application.getColor(R.color.transparent);
            progressColor = application.getColor(R.color.color_01B28E);

        }

        // Without customPlayerColors, this method leaves both shades untouched.
        if(AppConfig.customPlayerColors) {
            // 高亮色（浅、深）
            highlightColorLight = Color.parseColor("#2DFFD2");
            highlightColorDark = Color.parseColor("#1ABE82");
        }



    }

    /**
     * Call this after WAApplication.instance is set and before views read the fields. The order
     * base, default, green decides which write each field keeps. Every write assigns a resource or
     * a parsed constant, so repeating the call with unchanged AppConfig flags gives the same
     * values.
     */
    public static void applyTheme() {

        applyBaseTheme();

        applyDefaultTheme();
        // 判断是哪个主题
        if(AppConfig.greenTheme){
            // Called last, so its writes override both earlier themes for the fields it touches.
            applyGreenTheme();
        }

    }

}
