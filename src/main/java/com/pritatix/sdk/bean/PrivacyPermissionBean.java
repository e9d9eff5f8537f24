/*
 * Describes one permission row. Icon name, title and description are read-only, while key, must
 * and choose are set by code, so a list can record each row's group, whether it is required and
 * whether it is selected.
 */
package com.pritatix.sdk.bean;

/**
 * 权限说明（assets/permissions.json，以权限组名为键）
 */
public class PrivacyPermissionBean {
    /** 图标 drawable 名 */
    private String mIcon;
    /** 权限名称 */
    private String mPerName;
    /** 权限用途说明 */
    private String mPerDesc;
    /** 权限组名 */
    private String key;
    /** 是否必须同意 */
    private boolean must;
    /** 是否已选中 */
    private boolean choose;

    /**
     * Getter names keep the field's m prefix as written.
     */
    public String getmIcon() {
        return mIcon;
    }

    public String getmPerName() {
        return mPerName;
    }

    public String getmPerDesc() {
        return mPerDesc;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isMust() {
        return must;
    }

    public void setMust(boolean must) {
        this.must = must;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
