package com.pritatix.sdk.util;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

/**
 * 在 TextView 中显示 html 文本（协议、提示）
 */
public class TextViewShowHtmlUtil {
    private TextView mTextView;

    public TextViewShowHtmlUtil(Context context, TextView textView) {
        mTextView = textView;
    }

    public void showProtocolTip(String html) {
        mTextView.setText(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
    }
}
