package lib.base.core.report;

import lib.base.core.log.LogUtils;

/**
 * Records the app's events. No report server is configured, so events go to the log only.
 */
public class ReportManager {
    private static final ReportManager instance = new ReportManager();

    public static ReportManager getInstance() {
        return instance;
    }

    public void report(int event, int value, int extra, String data) {
        // Events are found by this tag and the leading "event:N " text, so keep the format.
        LogUtils.info("ReportManager", "event:" + event + " value:" + value + " extra:" + extra + " data:" + data);
    }
}
