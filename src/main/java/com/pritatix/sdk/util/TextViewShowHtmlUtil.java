/*
 * Renders an html string into the TextView given at construction. Html.fromHtml parses it in
 * legacy mode, with a URLImageGetter tied to the same TextView. Each URLSpan found is then
 * replaced by a MyURLSpan over the same range before the text is set.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.pritatix.sdk.view.MyURLSpan;
import com.pritatix.sdk.view.URLImageGetter;

/**
 * 在 TextView 中显示 html 文本（协议、提示）：图片由 URLImageGetter 加载，链接换成 MyURLSpan
 */
public class TextViewShowHtmlUtil {
    private Context mContext;
    private TextView mTextView;

    public TextViewShowHtmlUtil(Context context, TextView textView) {
        mContext = context;
        mTextView = textView;
    }

    public void showProtocolTip(String html) {
        // A null html is rendered as an empty string.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html,
                Html.FROM_HTML_MODE_LEGACY, new URLImageGetter(mTextView, mContext), null));
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            // The new span is set before the old one is removed, because the old span's start, end
            // and flags can only be read while it is still attached.
            text.setSpan(new MyURLSpan(span.getURL(), mContext), text.getSpanStart(span), text.getSpanEnd(span),
                    text.getSpanFlags(span));
            text.removeSpan(span);
        }
        mTextView.setText(text);
    }
}
