/*
 * Lists ad lifecycle and reward stages, each tied to an integer status code, and maps a code back
 * to its stage.
 */
package com.pritatix.sdk.constant;

import com.pritatix.sdk.constant.base.BaseEnum;

/**
 * 广告状态
 */
public enum AdStatusEnum implements BaseEnum {

    START(9), //开始

    LOAD(8), //开始加载

    LOADSUCCESS(1), //加载完成

    SHOW(3), //广告展示

    COMPLETE(2), //广告播放完成

    CLICK(4), //广告点击

    CLOSE(5), //广告关闭



    ERROR(6), //错误

    PLAY_THIRD(7), //调用第三方广告


    GAMEREWARD(10),//调用游戏接口发放奖励

    SDKREWARD(11);//调用SDK接口发送奖励


    AdStatusEnum(int status) {
        this.status = status;
    }

    @Override
    public Integer getValue() {
        return status;
    }

    int status;


    /**
     * Linear scan over all constants; a code with no match, such as 12, falls back to ERROR rather
     * than null.
     */
    public static AdStatusEnum getByStatus(Integer status) {
        for (AdStatusEnum value : AdStatusEnum.values()) {
            if (value.getValue() == status) {
                return value;
            }
        }
        return ERROR;
    }
}
