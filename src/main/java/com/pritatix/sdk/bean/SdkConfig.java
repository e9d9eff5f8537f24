/*
 * Holds the decoded SDK configuration. It carries fixed service URLs, with two backups each for
 * login and pay, and recordBattery and checkSim as strings. Name-value lists cover interfaces,
 * channels, plugins, payment ways and resource values. Every value is read-only except token,
 * which local code sets after loading.
 */
package com.pritatix.sdk.bean;

import java.util.List;

/**
 * sdk 配置（配置服务器下发或 assets 内置，DES 解密后的 json）
 */
public class SdkConfig {
    private String payUrl;
    private String loginUrl;
    private String accountUrl;
    private String kernelUrl;
    private String logUrl;
    private String helpUrl;
    private String bbsUrl;
    private String backupLoginUrl1;
    private String backupLoginUrl2;
    private String backupPayUrl1;
    private String backupPayUrl2;
    private String recordBattery;
    private String checkSim;
    /** 配置校验串，本地生成 */
    private String token;
    /** 接口地址 */
    private List<Config> urlApis;
    /** 渠道配置，value 为 json */
    private List<Config> channels;
    /** 插件配置，value 为 json */
    private List<Config> plugs;
    /** 支付方式配置，value 为 json */
    private List<Config> payWays;
    /** 应用配置值 */
    private List<Config> resValues;

    /**
     * 名称-值配置项
     */
    public static class Config {
        /**
         * name and value have no setters, so entries come only from the parsed configuration. A
         * value may itself be JSON that needs a second parse.
         */
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getAccountUrl() {
        return accountUrl;
    }

    public String getKernelUrl() {
        return kernelUrl;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getBbsUrl() {
        return bbsUrl;
    }

    public String getBackupLoginUrl1() {
        return backupLoginUrl1;
    }

    public String getBackupLoginUrl2() {
        return backupLoginUrl2;
    }

    public String getBackupPayUrl1() {
        return backupPayUrl1;
    }

    public String getBackupPayUrl2() {
        return backupPayUrl2;
    }

    public String getRecordBattery() {
        return recordBattery;
    }

    public String getCheckSim() {
        return checkSim;
    }

    public String getToken() {
        return token;
    }

    /**
     * The only setter on the class; it lets the computed check string be stored back on the loaded
     * object.
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * These list getters return the field itself, which stays null when the configuration omits
     * that list, so callers must check for null before iterating.
     */
    public List<Config> getUrlApis() {
        return urlApis;
    }

    public List<Config> getChannels() {
        return channels;
    }

    public List<Config> getPlugs() {
        return plugs;
    }

    public List<Config> getPayWays() {
        return payWays;
    }

    public List<Config> getResValues() {
        return resValues;
    }
}
