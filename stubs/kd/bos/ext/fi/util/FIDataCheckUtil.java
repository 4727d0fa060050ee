/*
 * Stand-in for the data-check framework's utility: a stop flag that the framework sets, and the
 * results that tasks save, kept as given.
 */
package kd.bos.ext.fi.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FIDataCheckUtil {

    private static final List<Object[]> RESULTS = new CopyOnWriteArrayList<>();
    private static volatile boolean stop;

    public static boolean isStop() {
        return stop;
    }

    public static void setStop(boolean stopped) {
        stop = stopped;
    }

    public static void saveResult(String checkItem, String appId, boolean passed, String message, String taskClass) {
        RESULTS.add(new Object[]{checkItem, appId, passed, message, taskClass});
    }

    public static List<Object[]> getResults() {
        return RESULTS;
    }
}
