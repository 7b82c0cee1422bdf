// Stand-in for Getui statistics com.getui.gs.ias.core.GsConfig (not served): no-op.
package com.getui.gs.ias.core;

public class GsConfig {

    public static void setUploadStrategyType(int type) {
    }
}
