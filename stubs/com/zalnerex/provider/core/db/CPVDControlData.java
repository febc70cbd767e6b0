// Stand-in for the platform's usage-control policy (com.zalnerex.provider): for each app, the
// periods in which it may not be used, as a run or a test sets them; none until then.
package com.zalnerex.provider.core.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CPVDControlData {
    private static final Map<String, List<long[]>> sPeriods = new ConcurrentHashMap<>();

    /**
     * Forbids the app packageName from beginTime to endTime (milliseconds since the epoch).
     */
    public static void addForbiddenPeriod(String packageName, long beginTime, long endTime) {
        sPeriods.computeIfAbsent(packageName, k -> new ArrayList<>()).add(new long[]{beginTime, endTime});
    }

    public static void clear() {
        sPeriods.clear();
    }

    /**
     * @return the periods set for packageName, each {beginTime, endTime}; empty when none is
     */
    public static List<long[]> getForbiddenPeriods(Context context, String packageName) {
        List<long[]> periods = sPeriods.get(packageName);
        return periods == null ? new ArrayList<>() : new ArrayList<>(periods);
    }
}
