/*
 * Orders work-order maps by their DATESTARTTIME string, breaking ties with WORKORDERID; missing
 * values count as empty strings and so sort first.
 */
package com.welvitor.app.ui.workform.revision.eoms.deal;

import java.util.Comparator;
import java.util.HashMap;

/**
 * 工单排序：先按DATESTARTTIME，再按WORKORDERID
 */

public class WorkOrderComparator implements Comparator {
    public int compare(Object source, Object target) {
        // Both arguments must be HashMaps with String values under these keys, or the casts throw
        // ClassCastException.
        HashMap sourceMap = (HashMap) source;
        HashMap targetMap = (HashMap) target;
        Object o1 = sourceMap.get("DATESTARTTIME");
        Object o2 = targetMap.get("DATESTARTTIME");
        String sValueStr = o1!=null?(String)o1:"";
        String tValueStr = o2!=null?(String)o2:"";
        Object o3 = sourceMap.get("WORKORDERID");
        Object o4 = targetMap.get("WORKORDERID");
        String sOrderId = o3!=null?(String)o3:"";
        String tOrderId = o4!=null?(String)o4:"";
        //先比较DATESTARTTIME
        int i = sValueStr.compareTo(tValueStr);
        //如果相同，再比较WORKORDERID
        if (i == 0) {
            // The comparison is lexical, so id "10" sorts before "9"; equal ids return 0.
            i = sOrderId.compareTo(tOrderId);
        }
        return i;
    }
}
