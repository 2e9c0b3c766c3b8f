/*
 * Carries the module to open plus the id and navi type of the screen that opened it, between
 * intents, the router and JavaScript launch props.
 */
package com.zalberio.lib;

public class SRURI {
    public String mModuleName;
    public String mModulePath;
    public String fromModuleID;
    public int fromNaviType;

    public SRURI() {
    }

    /**
     * Sets fromModuleID to "" and fromNaviType to SRJsEventNaviNone. The no-argument
     * constructor leaves fromModuleID null.
     */
    public SRURI(String name, String filePath) {
        this.fromNaviType = SRMsgCenter.SRJsEventNaviType.SRJsEventNaviNone;
        this.mModuleName = name;
        this.mModulePath = filePath;
        this.fromModuleID = "";
    }

    public static SRURI URIWithIndex() {
        // The int field defaults to 0, which equals SRJsEventNaviNone, while fromModuleID stays
        // null.
        SRURI uri = new SRURI();
        uri.mModuleName = "";
        uri.mModulePath = "";
        return uri;
    }

    @Override
    public String toString() {
        return "SRURI{" +
                "fromModuleID='" + fromModuleID + '\'' +
                ", fromNaviType=" + fromNaviType +
                ", mModuleName='" + mModuleName + '\'' +
                ", mModulePath='" + mModulePath + '\'' +
                '}';
    }
}
