/*
 * Fluent holder for the settings that SNLogManagerCore.initWithParams reads during setup. Each
 * setter stores one public field and returns this, so calls can be chained. configSIMA copies the
 * fields into SDK variables. isDebug also adds debug=1 to the JSON passed to SetupSDK.
 */
package com.sina.simasdk;

public class SIMAConfig {
    public String chwm; // 渠道号
    public String pk;   // 产品号
    public String uk;   // 设备唯一id
    public String from; // 应用来路
    public String appKey;
    public String uid; // 用户id
    public boolean isDebug;

    public SIMAConfig setDebug(boolean isDebugMode) {
        this.isDebug = isDebugMode;
        return this;
    }

    public SIMAConfig setChwm(String chwm) {
        this.chwm = chwm;
        return this;
    }

    public SIMAConfig setPk(String pk) {
        this.pk = pk;
        return this;
    }

    public SIMAConfig setUk(String uk) {
        this.uk = uk;
        return this;
    }

    public SIMAConfig setFrom(String from) {
        this.from = from;
        return this;
    }

    public SIMAConfig setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public SIMAConfig setUid(String uid) {
        this.uid = uid;
        return this;
    }
}
