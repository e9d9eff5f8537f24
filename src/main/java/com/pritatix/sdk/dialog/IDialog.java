package com.pritatix.sdk.dialog;

/**
 * 可入 DialogStack 的弹窗：show 入栈显示，hide 被上层遮住时隐藏，display 上层出栈后重新显示，dismiss 关闭
 */
public interface IDialog {
    void show();

    void hide();

    void display();

    void dismiss();
}
