package com.zentalia.wiimu.common.utils

import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import utils.AppUtils2
import java.util.regex.Matcher
import java.util.regex.Pattern

object HtmlUtils {
    /**
     * 对HTML解码，把HTML实体代码（ASCII码值）转换为html对应的字符
     */
    @JvmStatic
    fun decodeNumericEntities(input: String?): String {
        if (TextUtils.isEmpty(input)) return ""
        // Matches decimal entities only, such as "&#65;", which becomes "A". Hex forms like
        // "&#x41;" are left as they are.
        val p = Pattern.compile("&#\\d*;")
        val m = p.matcher(input!!)
        val sb = StringBuffer()
        while (m.find()) {
            val s = m.group()
            // 去掉&#;
            val replaceString = Regex("(&#)|;").replace(s, "")
            val unicode: Int? = replaceString.toIntOrNull()
            val decoded = if (unicode != null && Character.isValidCodePoint(unicode)) String(Character.toChars(unicode)) else s
            // quoteReplacement keeps a decoded '$' or '\' from being read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(decoded))
        }
        m.appendTail(sb)
        return sb.toString()
    }

    /**
     * Load and draw images
     */
    @JvmStatic
    fun fromHtml2(source: String?): Spanned {
        // Images in the markup are resolved through htmlImageGetter. No tag handler is given.
        return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY,
            htmlImageGetter(), null)
    }

    /** The src of an img tag names a drawable by resource id (or by name); it is drawn at its own size. */
    private fun htmlImageGetter() = Html.ImageGetter { source ->
        val app = AppUtils2.getApp()
        val id = source?.trim()?.toIntOrNull()
            ?: app.resources.getIdentifier(source?.trim() ?: "", "drawable", app.packageName)
        if (id == 0) null
        else ContextCompat.getDrawable(app, id)?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }
    }

    // 改变指定关键字颜色
    @JvmStatic
    fun highlightText(keyword: String?, content: String?, hexColor: Int): Spanned? {
        if (keyword == null || content == null) return null

        // The span is placed where content occurs inside keyword. Only the first occurrence is
        // coloured, and nothing is coloured if it is absent.
        val builder = SpannableStringBuilder(keyword)
        val start = keyword.indexOf(content)
        val end = start + content.length
        if (start >= 0) {
            builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(AppUtils2.getApp(), hexColor)),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }
}
