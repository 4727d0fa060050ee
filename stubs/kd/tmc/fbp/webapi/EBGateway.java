/*
 * Stand-in for the bank-enterprise gateway server: holds transaction details per account number
 * and currency and hands them out page by page, as a map of errMsg, timeOut, totalCount, progress
 * (in %) and details.
 */
package kd.tmc.fbp.webapi;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import kd.tmc.fbp.webapi.ebentity.biz.detail.Detail;

public class EBGateway {

    private static final int PAGE_SIZE = 2;
    private static final Map<String, List<Detail>> DETAILS = new ConcurrentHashMap<>();
    private static volatile boolean bankLinkDown;

    public static void putDetail(String acctNo, String currency, Detail detail) {
        DETAILS.computeIfAbsent(acctNo + "#" + currency, k -> new CopyOnWriteArrayList<>()).add(detail);
    }

    public static void setBankLinkDown(boolean down) {
        bankLinkDown = down;
    }

    public static Map<String, Object> queryDetails(String acctNo, String currency, Date beginDate, Date endDate, int pageNum, boolean fromBank) {
        Map<String, Object> page = new HashMap<>();
        if (DETAILS.keySet().stream().noneMatch(key -> key.startsWith(acctNo + "#"))) {
            page.put("errMsg", "account " + acctNo + " is not served by the bank-enterprise gateway");
            return page;
        }
        if (fromBank && bankLinkDown) {
            page.put("timeOut", true);
            return page;
        }
        List<Detail> held = DETAILS.getOrDefault(acctNo + "#" + currency, new ArrayList<>()).stream()
                .filter(d -> !d.getBizDate().before(beginDate) && !d.getBizDate().after(endDate))
                .collect(Collectors.toList());
        int from = Math.min((pageNum - 1) * PAGE_SIZE, held.size());
        int to = Math.min(from + PAGE_SIZE, held.size());
        page.put("totalCount", held.size());
        page.put("progress", held.isEmpty() ? 0 : to * 100 / held.size());
        page.put("details", new ArrayList<>(held.subList(from, to)));
        return page;
    }
}
