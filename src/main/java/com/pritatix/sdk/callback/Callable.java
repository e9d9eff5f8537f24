package com.pritatix.sdk.callback;

/**
 * 通用回调
 *
 * @param <T> 回调结果类型
 */
public interface Callable<T> {
    void call(T t);
}
