/*
 * Declares two callbacks: one taking an int option type, one taking a MorePopupWindow.
 */
package lpms.more.ui;

/**
 * @Description 选项监听器
 */
public interface OptionListener {
    void onOptionSelected(int type);
    void onPopupAttached(MorePopupWindow window);
}
