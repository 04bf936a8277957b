/*
 * A single shared instance, reached through getInstance, carries the skip-recall flag, which
 * setSkipRecall sets to true.
 */
package com.ad.utils.back;

public class AppRecallManager {
    private static final AppRecallManager INSTANCE = new AppRecallManager();
    //下次回到前台由广告引起，不展示召回广告
    private boolean skipRecall = false;

    private AppRecallManager() {
    }

    public static AppRecallManager getInstance() {
        return INSTANCE;
    }

    public void setSkipRecall() {
        skipRecall = true;
    }
}
