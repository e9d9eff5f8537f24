/*
 * Common contract for enums that carry a value, read through getValue.
 */
package com.pritatix.sdk.constant.base;

/**
 * 带值枚举的公共接口
 */
public interface BaseEnum {
    Object getValue();
}
