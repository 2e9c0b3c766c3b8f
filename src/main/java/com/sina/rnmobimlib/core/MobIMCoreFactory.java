/*
 * Returns HuanxinIMCore.getInstance() typed as ISNMobIMCore, so callers depend only on the
 * interface.
 */
package com.sina.rnmobimlib.core;

import com.sina.rnmobimlib.HuanxinCore.HuanxinIMCore;

public class MobIMCoreFactory {
    public static ISNMobIMCore getIMCore() {
        return HuanxinIMCore.getInstance();
    }
}
