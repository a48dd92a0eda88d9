/*
 * A search bar whose text field reports its text to a SearchListener after every edit and on the
 * keyboard's done, next, search and send actions. It shows the clear icon only while the text is
 * non-empty. Chainable setters configure the logo, back button, backgrounds, hint and a right
 * button. XML attributes, when given, set the backgrounds and the right-button text at
 * construction.
 */
package com.zentalia.wiimu.common.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.zentalia.wiimu.common.databinding.CommonLayoutSearchBarBinding
import com.zentalia.wiimu.common.utils.KeyboardUtils
import com.zentalia.wiimu.common.utils.setGone
import com.zentalia.wiimu.common.utils.setVisible
import utils.AppUtils2
import s9.StyleableIds

class SearchBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1,
    defStyleRes: Int = -1
) : XCustomView<CommonLayoutSearchBarBinding>(context, attrs, defStyleAttr, defStyleRes),
    TextWatcher,
    TextView.OnEditorActionListener {

    /**搜索关键词*/
    val keyword: String
        get() = viewBinding.keyword.text.toString()

    /**
     * Called with the text on every change, including changes made by setKeyword and by the clear
     * icon. While this is null, edits are not reported.
     */
    var searchListener: SearchListener? = null

    private fun doSearch(editable: Editable?) {
        val keyword = editable?.toString() ?: ""
        searchListener?.onSearch(keyword)
        setDeleteVisible(AppUtils2.isNotEmpty(keyword))
    }

    private fun setDeleteVisible(visible: Boolean) {
        viewBinding.deleteIv.setVisible(visible)
    }


    /**
     * Fires after each keystroke, so searching happens live and not only on a keyboard action.
     */
    override fun afterTextChanged(keyword: Editable) {
        doSearch(keyword)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    fun hideLogo(): SearchBar = apply { viewBinding.logoIv.visibility = View.GONE }

    /**
     * The four actions are handled alike: search again with the current text, hide the keyboard,
     * and return true to consume the action. Any other action returns false, so the default
     * behavior runs.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_DONE,
            EditorInfo.IME_ACTION_NEXT,
            EditorInfo.IME_ACTION_SEARCH,
            EditorInfo.IME_ACTION_SEND -> {
                doSearch(viewBinding.keyword.editableText)
                KeyboardUtils.hideSoftInput(viewBinding.keyword)
                return true
            }
        }

        return false
    }

    /**设置关键词*/
    fun setKeyword(keyword: String) {
        viewBinding.keyword.setText(keyword)
    }

    /**请求input焦点*/
    fun requestFocusOfInput(): SearchBar = apply { viewBinding.keyword.requestFocus() }

    /**设置返回键监听器
     * @param onBackListener 监听器,置空则隐藏返回按钮*/
    fun setBackListener(onBackListener: OnClickListener?): SearchBar = apply {
        // A null listener hides the back button and clears its click listener.
        viewBinding.back.setVisible(onBackListener != null)
        viewBinding.back.setOnClickListener(onBackListener)
    }

    /**设置背景图
     * @param resourceId 背景图,非法值(-1)则不设置
     * @see StyleableIds.BAR_BACKGROUND*/
    fun setBarBackgroundResource(@DrawableRes resourceId: Int) = apply {
        // -1 is the fallback when the attribute is absent, so a missing attribute keeps the
        // background set by the layout.
        resourceId.takeIf { it != -1 }?.let { id ->
            viewBinding.searchContainer.setBackgroundResource(id)
        }
    }

    /**设置提示的文本,并且是否支持点击事件
     * @param hintText 提示的文本
     * @param onClickListener 是否改成可点击的段落文本,非null认为支持点击事件,并且提示的文本是[CommonLayoutSearchBarBinding.fakeKeyword]
     * 以文本形式呈现,而不是[CommonLayoutSearchBarBinding.keyword]的提示文本*/
    @JvmOverloads
    fun setKeyHint(
        hintText: String?,
        onClickListener: OnClickListener? = null
    ): SearchBar = apply {
        // With a listener, the editable field is hidden, the hint shows as plain text in
        // fakeKeyword, and the whole container becomes clickable. Without a listener, the hint
        // goes on the editable field.
        val canClick = onClickListener != null
        viewBinding.keyword.setGone(canClick)
        viewBinding.fakeKeyword.setVisible(canClick)
        if (canClick) {
            viewBinding.searchContainer.setOnClickListener(onClickListener)
            viewBinding.fakeKeyword.text = hintText
        } else {
            viewBinding.keyword.hint = hintText
        }

    }

    /**设置右侧按钮的文本和点击事件
     * @param text 右侧按钮的文本
     * @param onClickListener 右侧按钮的点击事件 如果text为空并且[onClickListener]为空就会隐藏右侧按钮*/
    fun setRightButton(
        text: String?,
        onClickListener: OnClickListener?
    ): SearchBar = apply {
        viewBinding.rightButton.setOnClickListener(onClickListener)
        viewBinding.rightButton.text = text
        // The button is visible when it has text or a listener; for example, empty text with a
        // listener still shows it.
        viewBinding.rightButton.setVisible(AppUtils2.isNotEmpty(text) || onClickListener != null)
    }

    /**设置右侧按钮的背景图
     * @param backgroundId 右侧按钮的背景,非法值(-1)则不设置
     * @see StyleableIds.RIGHT_BUTTON_BACKGROUND*/
    fun setRightButtonBackgroundResource(@DrawableRes backgroundId: Int): SearchBar = apply {
        backgroundId.takeIf {
            it != -1
        }?.let {
            viewBinding.rightButton.setBackgroundResource(it)
        }
    }

    /**设置右侧按钮的点击事件,如果按钮文本为空并且[onClickListener]为空就会隐藏右侧按钮*/
    fun setRightButtonListener(onClickListener: OnClickListener?): SearchBar = apply {
        // Keeps the current label, so when the label is empty a null listener hides the button.
        setRightButton(viewBinding.rightButton.text.toString(), onClickListener)
    }

    /**请求焦点并且显示输入法*/
    fun showSoftInput() {
        requestFocusOfInput()
        KeyboardUtils.showSoftInput(viewBinding.keyword)
    }

    /**
     * Called from the base constructor before this class's own fields are initialized, so it works
     * only through the binding it is given.
     */
    override fun onInitListener(viewBinding: CommonLayoutSearchBarBinding) {
        super.onInitListener(viewBinding)
        viewBinding.deleteIv.setOnClickListener {
            // Clearing the text triggers afterTextChanged, which reports an empty keyword and
            // hides this icon.
            viewBinding.keyword.setText("")
            showSoftInput()
        }
        viewBinding.keyword.setOnEditorActionListener(this)
        viewBinding.keyword.addTextChangedListener(this)
    }

    override fun onInitView(viewBinding: CommonLayoutSearchBarBinding) {
        super.onInitView(viewBinding)
    }

    /**
     * Runs after the base init, so the binding and the text listeners already exist when the
     * attributes are applied.
     */
    init {
        if (attrs != null) {
            context.obtainStyledAttributes(
                attrs, StyleableIds.SEARCH_BAR, defStyleAttr, defStyleRes
            ).apply {
                setBarBackgroundResource(
                    getResourceId(StyleableIds.BAR_BACKGROUND, -1)
                )
                setRightButtonBackgroundResource(
                    getResourceId(StyleableIds.RIGHT_BUTTON_BACKGROUND, -1)
                )
                // Passing a null listener here means the button shows only if the attribute
                // supplies text.
                setRightButton(
                    text = getString(StyleableIds.RIGHT_BUTTON_TEXT),
                    onClickListener = null
                )
                // The typed array must be recycled once it has been read.
                recycle()
            }
        }
    }

    interface SearchListener {
        fun onSearch(keyword: String)
    }
}
