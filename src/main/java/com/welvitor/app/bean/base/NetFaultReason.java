/*
 * Builds in-memory lookup tables that classify network faults on three levels of string codes: a
 * kind label such as "数据", a reason code from 2221 to 2312, and a sub-reason code from 2313 to
 * 2468 or 1001. init() fills kindMap through initKind(), then reasonMap (reason code to label),
 * reasonKindRela (kind label to its reason codes) and subReasonMap (sub-reason code to label).
 * initSubReason() is separate and is the only method that fills subReasonRela (reason code to its
 * sub-reason codes), so a caller needs both methods to get the whole set. Neither init method
 * reads a map the other writes, so they may run in either order. Example lookup: reason "2231"
 * sits in the "数据" list (kindMap gives "600001"), reasonMap names it "硬件故障", and its sub-reasons
 * 2335, 2344 and 2343 resolve to 设备硬件故障, 尾纤障碍 and 电缆障碍.
 */
package com.welvitor.app.bean.base;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Every table is a public, static, non-final HashMap, so all callers share one copy and any caller
 * can add, remove or replace entries. Nothing is filled until init() or initSubReason() runs, and
 * before that every get returns null.
 */
public class NetFaultReason {
    /**
     * Kind label to reason codes, filled by init(). Its nine keys are the kindMap keys except
     * "其他", so get("其他") returns null. The nine lists cover 2221 to 2312 in disjoint runs, so each
     * reason code belongs to exactly one kind; finding a code's kind means scanning the lists,
     * because there is no reverse map.
     */
    public static Map<String, List<String>> reasonKindRela = new HashMap<>();
    /**
     * Reason code to sub-reason codes, filled only by initSubReason(). It ends with 92 keys: 91
     * reason codes plus the label "硬件故障". Reason 2294 has no key, so get("2294") returns null.
     * Each list keeps insertion order; for example "2224" gives 2321, 2320, 2319 in that order.
     */
    public static Map<String, List<String>> subReasonRela = new HashMap<>();

    /**
     * Kind label to its six-digit kind code: 600001 to 600009 for the nine kinds that
     * reasonKindRela also uses, in the same put order, plus "其他" as 600099.
     */
    public static Map<String, String> kindMap = new HashMap<>();
    /**
     * Reason code to display label, with keys running without gaps from 2221 to 2312 (92 codes).
     * Labels repeat across kinds: "硬件故障" is the value for 2221, 2231, 2243, 2253, 2267, 2275 and
     * 2294. A label therefore cannot be turned back into one code, and the reason code, not the
     * label, is what subReasonRela and reasonKindRela key on.
     */
    public static Map<String, String> reasonMap = new HashMap<>();
    /**
     * Sub-reason code to label, with keys 2313 to 2468 plus 1001. These never overlap the
     * reasonMap keys (2221 to 2312), so within these tables a code alone tells which map it
     * belongs to. Labels repeat here too: "查中自复" is the value for 2332, 2349, 2378, 2390 and 2426,
     * and seven codes map to "BSC RNC故障".
     */
    public static Map<String, String> subReasonMap = new HashMap<>();

    /**
     * Fills kindMap, reasonMap, reasonKindRela and subReasonMap, but not subReasonRela, which
     * needs initSubReason(). Each put overwrites by key, so a second call leaves the same
     * contents. The only difference is that reasonKindRela then holds new list objects, and a
     * caller still holding an old list keeps the old object.
     */
    public static void init(){
        // Runs first here, although nothing below reads kindMap. The kind labels used as
        // reasonKindRela keys further down must match kindMap keys exactly, character for
        // character, for one label to lead to both a kind code and a reason list.
        initKind();
        // Reason codes are laid out in contiguous runs per kind: 2221-2229, 2230-2242, 2243-2252,
        // 2253-2265, 2266-2274, 2275-2287, 2288-2299, 2300-2305 and 2306-2312. These runs match
        // the kind lists built below one for one.
        reasonMap.put("2221", "硬件故障");
        reasonMap.put("2222", "用户故障");
        reasonMap.put("2223", "自然灾害");
        reasonMap.put("2224", "动环故障");
        reasonMap.put("2225", "工程割接");
        reasonMap.put("2226", "人为误操作");
        reasonMap.put("2227", "集团及外省故障");
        reasonMap.put("2228", "不明原因");
        reasonMap.put("2229", "软件故障");
        reasonMap.put("2230", "承载网故障");
        reasonMap.put("2231", "硬件故障");
        reasonMap.put("2232", "用户故障");
        reasonMap.put("2233", "配置故障");
        reasonMap.put("2234", "软件故障");
        reasonMap.put("2235", "工程割接");
        reasonMap.put("2236", "自然灾害");
        reasonMap.put("2237", "其它");
        reasonMap.put("2238", "动环故障");
        reasonMap.put("2239", "集团及外省故障");
        reasonMap.put("2240", "它网原因");
        reasonMap.put("2241", "不明原因");
        reasonMap.put("2242", "人为误操作");
        reasonMap.put("2243", "硬件故障");
        reasonMap.put("2244", "软件故障");
        reasonMap.put("2245", "配置错误");
        reasonMap.put("2246", "承载网故障");
        reasonMap.put("2247", "线路故障");
        reasonMap.put("2248", "集团及外省故障");
        reasonMap.put("2249", "它网原因");
        reasonMap.put("2250", "用户故障");
        reasonMap.put("2251", "人为误操作");
        reasonMap.put("2252", "其它原因");
        reasonMap.put("2253", "硬件故障");
        reasonMap.put("2254", "软件故障");
        reasonMap.put("2255", "配置错误");
        reasonMap.put("2256", "用户故障");
        reasonMap.put("2257", "动环故障");
        reasonMap.put("2258", "集团及外省故障");
        reasonMap.put("2259", "它网原因");
        reasonMap.put("2260", "其它");
        reasonMap.put("2261", "线路故障");
        reasonMap.put("2262", "工程割接");
        reasonMap.put("2263", "自然灾害");
        reasonMap.put("2264", "不明原因");
        reasonMap.put("2265", "人为误操作");
        reasonMap.put("2266", "软件故障");
        reasonMap.put("2267", "硬件故障");
        reasonMap.put("2268", "配置错误");
        reasonMap.put("2269", "线路故障");
        reasonMap.put("2270", "工程割接");
        reasonMap.put("2271", "动环故障");
        reasonMap.put("2272", "不明原因");
        reasonMap.put("2273", "人为误操作");
        reasonMap.put("2274", "其它");
        reasonMap.put("2275", "硬件故障");
        reasonMap.put("2276", "配置错误");
        reasonMap.put("2277", "承载网故障");
        reasonMap.put("2278", "软件故障");
        reasonMap.put("2279", "数据网故障");
        reasonMap.put("2280", "对端故障");
        reasonMap.put("2281", "人为误操作");
        reasonMap.put("2282", "其它");
        reasonMap.put("2283", "工程割接");
        reasonMap.put("2284", "动环故障");
        reasonMap.put("2285", "不明原因");
        reasonMap.put("2286", "它网原因");
        reasonMap.put("2287", "线路故障");
        reasonMap.put("2288", "配置错误");
        reasonMap.put("2289", "硬件障碍");
        reasonMap.put("2290", "软件障碍");
        reasonMap.put("2291", "动环故障");
        reasonMap.put("2292", "线路故障");
        reasonMap.put("2293", "其他");
        reasonMap.put("2294", "硬件故障");
        reasonMap.put("2295", "工程割接");
        reasonMap.put("2296", "自然灾害");
        reasonMap.put("2297", "不明原因");
        reasonMap.put("2298", "用户故障");
        reasonMap.put("2299", "人为误操作");
        // 2300 to 2305 form the 大客户专线 run. Every label in it except 2303's carries a "-大客户"
        // suffix, which keeps these labels distinct from same-named reasons in other kinds.
        reasonMap.put("2300", "线路-大客户");
        reasonMap.put("2301", "配置-大客户");
        reasonMap.put("2302", "设备-大客户");
        reasonMap.put("2303", "用户端原因");
        reasonMap.put("2304", "不明原因-大客户");
        reasonMap.put("2305", "用户已经删除-大客户");
        // 2306 to 2312 go under 动力环境, even though labels such as 传输故障 and 软件故障 also appear in
        // other kinds' runs. A reason's kind comes from the list it sits in, never from its label.
        reasonMap.put("2306", "市电故障");
        reasonMap.put("2307", "设备故障");
        reasonMap.put("2308", "传输故障");
        reasonMap.put("2309", "软件故障");
        reasonMap.put("2310", "其他");
        reasonMap.put("2311", "工程障碍");
        reasonMap.put("2312", "人为误操作");

        // dataReasons becomes "数据" (600001) and transmissionReasons becomes "传输" (600002); the put
        // calls at the end are what fix the pairing.
        List<String> dataReasons = new LinkedList<>();
        dataReasons.add("2230");
        dataReasons.add("2231");
        dataReasons.add("2232");
        dataReasons.add("2233");
        dataReasons.add("2234");
        dataReasons.add("2235");
        dataReasons.add("2236");
        dataReasons.add("2237");
        dataReasons.add("2238");
        dataReasons.add("2239");
        dataReasons.add("2240");
        dataReasons.add("2241");
        dataReasons.add("2242");
        // Holds 2221 to 2229, the first run of reasonMap. In subReasonRela, 2221 carries the code
        // 1001 as well as the four hardware sub-reasons.
        List<String> transmissionReasons = new LinkedList<>();
        transmissionReasons.add("2221");
        transmissionReasons.add("2222");
        transmissionReasons.add("2223");
        transmissionReasons.add("2224");
        transmissionReasons.add("2225");
        transmissionReasons.add("2226");
        transmissionReasons.add("2227");
        transmissionReasons.add("2228");
        transmissionReasons.add("2229");
        // Holds 2243 to 2252 for 交换; in subReasonRela their sub-reasons come from 2352 to 2363.
        List<String> switchingReasons = new LinkedList<>();
        switchingReasons.add("2243");
        switchingReasons.add("2244");
        switchingReasons.add("2245");
        switchingReasons.add("2246");
        switchingReasons.add("2247");
        switchingReasons.add("2248");
        switchingReasons.add("2249");
        switchingReasons.add("2250");
        switchingReasons.add("2251");
        switchingReasons.add("2252");
        // Holds 2253 to 2265 for 业务平台; in subReasonRela their sub-reasons come from 2364 to 2380.
        List<String> servicePlatformReasons = new LinkedList<>();
        servicePlatformReasons.add("2253");
        servicePlatformReasons.add("2254");
        servicePlatformReasons.add("2255");
        servicePlatformReasons.add("2256");
        servicePlatformReasons.add("2257");
        servicePlatformReasons.add("2258");
        servicePlatformReasons.add("2259");
        servicePlatformReasons.add("2260");
        servicePlatformReasons.add("2261");
        servicePlatformReasons.add("2262");
        servicePlatformReasons.add("2263");
        servicePlatformReasons.add("2264");
        servicePlatformReasons.add("2265");
        // Holds 2275 to 2287 for 无线; in subReasonRela their sub-reasons come from 2394 to 2415.
        List<String> wirelessReasons = new LinkedList<>();
        wirelessReasons.add("2275");
        wirelessReasons.add("2276");
        wirelessReasons.add("2277");
        wirelessReasons.add("2278");
        wirelessReasons.add("2279");
        wirelessReasons.add("2280");
        wirelessReasons.add("2281");
        wirelessReasons.add("2282");
        wirelessReasons.add("2283");
        wirelessReasons.add("2284");
        wirelessReasons.add("2285");
        wirelessReasons.add("2286");
        wirelessReasons.add("2287");
        // Holds 2306 to 2312 for 动力环境, the highest reason codes; in subReasonRela their
        // sub-reasons come from 2448 to 2468.
        List<String> powerEnvReasons = new LinkedList<>();
        powerEnvReasons.add("2306");
        powerEnvReasons.add("2307");
        powerEnvReasons.add("2308");
        powerEnvReasons.add("2309");
        powerEnvReasons.add("2310");
        powerEnvReasons.add("2311");
        powerEnvReasons.add("2312");
        // 2266-2274, nine codes, stored under "网管系统". Numerically this block sits between
        // servicePlatformReasons and wirelessReasons.
        List<String> netManagementReasons = new LinkedList<>();
        netManagementReasons.add("2266");
        netManagementReasons.add("2267");
        netManagementReasons.add("2268");
        netManagementReasons.add("2269");
        netManagementReasons.add("2270");
        netManagementReasons.add("2271");
        netManagementReasons.add("2272");
        netManagementReasons.add("2273");
        netManagementReasons.add("2274");
        // Holds 2288 to 2299 for 接入网. 2294 is in this list, but it is the one reason code that
        // initSubReason() gives no sub-reason list.
        List<String> accessNetworkReasons = new LinkedList<>();
        accessNetworkReasons.add("2288");
        accessNetworkReasons.add("2289");
        accessNetworkReasons.add("2290");
        accessNetworkReasons.add("2291");
        accessNetworkReasons.add("2292");
        accessNetworkReasons.add("2293");
        accessNetworkReasons.add("2294");
        accessNetworkReasons.add("2295");
        accessNetworkReasons.add("2296");
        accessNetworkReasons.add("2297");
        accessNetworkReasons.add("2298");
        accessNetworkReasons.add("2299");
        // Holds 2300 to 2305 for 大客户专线; in subReasonRela their sub-reasons come from 2430 to 2447.
        List<String> leasedLineReasons = new LinkedList<>();
        leasedLineReasons.add("2300");
        leasedLineReasons.add("2301");
        leasedLineReasons.add("2302");
        leasedLineReasons.add("2303");
        leasedLineReasons.add("2304");
        leasedLineReasons.add("2305");
        // Each list goes into the map as the same object, so a caller that adds to
        // reasonKindRela.get(kind) changes the shared table for everyone. These puts could run in
        // any order, because every key is different.
        reasonKindRela.put("数据", dataReasons);
        reasonKindRela.put("传输", transmissionReasons);
        reasonKindRela.put("交换", switchingReasons);
        reasonKindRela.put("业务平台", servicePlatformReasons);
        reasonKindRela.put("无线", wirelessReasons);
        reasonKindRela.put("动力环境", powerEnvReasons);
        reasonKindRela.put("网管系统", netManagementReasons);
        reasonKindRela.put("接入网", accessNetworkReasons);
        reasonKindRela.put("大客户专线", leasedLineReasons);
        // Sub-reason labels are filled in blocks per reason run, not in numeric order, and HashMap
        // keeps no order anyway. This block, 2313 to 2333, serves the 传输 reasons 2221 to 2229. For
        // example, 2319 to 2321 belong to 2224.
        subReasonMap.put("2332", "查中自复");
        subReasonMap.put("2321", "其它动环故障");
        subReasonMap.put("2320", "电源设备故障");
        subReasonMap.put("2319", "停市电");
        subReasonMap.put("2324", "电路调整");
        subReasonMap.put("2325", "优化整治");
        subReasonMap.put("2322", "软件升级");
        subReasonMap.put("2323", "设备扩容");
        subReasonMap.put("2326", "其它割接");
        subReasonMap.put("2331", "集团及外省故障");
        subReasonMap.put("2330", "厂家人员配置误操作");
        subReasonMap.put("2327", "电信人员硬件误操作");
        subReasonMap.put("2328", "厂家人员硬件误操作");
        subReasonMap.put("2329", "电信人员配置误操作");
        subReasonMap.put("2333", "设备软件故障");
        subReasonMap.put("2315", "接入设备故障");
        subReasonMap.put("2313", "局内设备故障");
        subReasonMap.put("2317", "其它硬件故障");
        subReasonMap.put("2316", "局内尾纤故障");
        subReasonMap.put("2314", "用户故障");
        subReasonMap.put("2318", "自然灾害");
        // 2430 to 2447 are the sub-reasons for the 大客户专线 reasons 2300 to 2305. For example, 2430
        // to 2434 belong to 2300.
        subReasonMap.put("2445", "不明原因（自复）");
        subReasonMap.put("2446", "查无警告");
        subReasonMap.put("2436", "配置故障");
        subReasonMap.put("2435", "数据未作");
        subReasonMap.put("2439", "设备接触不良");
        subReasonMap.put("2438", "用户端接入设备");
        subReasonMap.put("2437", "局内设备");
        subReasonMap.put("2440", "升级");
        subReasonMap.put("2443", "割接");
        subReasonMap.put("2442", "扩容");
        subReasonMap.put("2441", "维护");
        subReasonMap.put("2432", "线路接触不良");
        subReasonMap.put("2430", "断纤");
        subReasonMap.put("2431", "割接");
        subReasonMap.put("2433", "线路误码或衰耗大");
        subReasonMap.put("2434", "其他");
        subReasonMap.put("2444", "用户端原因");
        subReasonMap.put("2447", "用户已经删除");
        // 2448 to 2468 are the sub-reasons for the 动力环境 reasons 2306 to 2312. Eleven of them
        // belong to 2307 alone.
        subReasonMap.put("2460", "通讯连接故障");
        subReasonMap.put("2466", "工程障碍");
        subReasonMap.put("2468", "历史告警");
        subReasonMap.put("2465", "其他");
        subReasonMap.put("2467", "维护原因");
        subReasonMap.put("2461", "服务器软件故障");
        subReasonMap.put("2462", "软件配置错误");
        subReasonMap.put("2454", "连接松动");
        subReasonMap.put("2455", "放电时间过长");
        subReasonMap.put("2464", "门禁系统故障");
        subReasonMap.put("2452", "监控模块故障");
        subReasonMap.put("2453", "单体电池落后");
        subReasonMap.put("2459", "电脑软硬件故障");
        subReasonMap.put("2463", "采样测点故障");
        subReasonMap.put("2458", "漏氟");
        subReasonMap.put("2456", "压缩机");
        subReasonMap.put("2457", "室外机故障");
        subReasonMap.put("2451", "整流模块故障");
        subReasonMap.put("2448", "交流停电");
        subReasonMap.put("2449", "变压器故障");
        subReasonMap.put("2450", "大功率负载启停断电");
        // 2352 to 2363 are the sub-reasons for the 交换 reasons 2243 to 2252.
        subReasonMap.put("2356", "数据网络故障");
        subReasonMap.put("2355", "传输网络故障");
        subReasonMap.put("2358", "集团及外省故障");
        subReasonMap.put("2354", "数据错误");
        subReasonMap.put("2363", "其它原因");
        subReasonMap.put("2361", "电信人员误操作");
        subReasonMap.put("2362", "厂家人员误操作");
        subReasonMap.put("2353", "设备软件BUG");
        subReasonMap.put("2359", "互联互通");
        subReasonMap.put("2357", "升级扩容割接");
        subReasonMap.put("2352", "设备硬件故障");
        subReasonMap.put("2360", "用户侧原因");
        // 2416 to 2429 are the sub-reasons for the 接入网 reasons 2288 to 2299, excluding 2294, which
        // has none.
        subReasonMap.put("2426", "查中自复");
        subReasonMap.put("2419", "停电");
        subReasonMap.put("2424", "升级扩容维护割接");
        subReasonMap.put("2416", "局数据错误");
        subReasonMap.put("2421", "其他");
        subReasonMap.put("2428", "电信人员误操作");
        subReasonMap.put("2429", "厂家人员误操作");
        subReasonMap.put("2418", "设备软件障碍");
        subReasonMap.put("2420", "光缆障碍");
        subReasonMap.put("2422", "尾纤障碍");
        subReasonMap.put("2423", "电缆障碍");
        subReasonMap.put("2417", "设备硬件障碍");
        subReasonMap.put("2427", "用户原因");
        subReasonMap.put("2425", "自然灾害");
        // 2334 to 2351 are the sub-reasons for the 数据 reasons 2230 to 2242.
        subReasonMap.put("2349", "查中自复");
        subReasonMap.put("2334", "传输网络故障");
        subReasonMap.put("2342", "停电");
        subReasonMap.put("2339", "升级扩容维护割接");
        subReasonMap.put("2347", "集团及外省故障");
        subReasonMap.put("2337", "局数据错误");
        subReasonMap.put("2341", "其他");
        subReasonMap.put("2350", "电信人员误操作");
        subReasonMap.put("2351", "厂家人员误操作");
        subReasonMap.put("2338", "设备软件故障");
        subReasonMap.put("2348", "互联互通");
        subReasonMap.put("2335", "设备硬件故障");
        subReasonMap.put("2344", "尾纤障碍");
        subReasonMap.put("2343", "电缆障碍");
        subReasonMap.put("2346", "用户原因");
        subReasonMap.put("2336", "用户数据错误");
        subReasonMap.put("2340", "自然灾害");
        subReasonMap.put("2345", "雷击");
        // 2381 to 2393 are the sub-reasons for the 网管系统 reasons 2266 to 2274. Both 2383 and 2389
        // are labelled 停电 but sit under different reasons (2267 and 2271).
        subReasonMap.put("2390", "查中自复");
        subReasonMap.put("2389", "停电");
        subReasonMap.put("2388", "升级扩容维护割接");
        subReasonMap.put("2386", "配置数据错误");
        subReasonMap.put("2393", "其他");
        subReasonMap.put("2391", "电信人员误操作");
        subReasonMap.put("2392", "厂家人员误操作");
        subReasonMap.put("2381", "进程吊死");
        subReasonMap.put("2385", "设备软件障碍");
        subReasonMap.put("2387", "线缆故障");
        subReasonMap.put("2382", "SCSI模块/线故障");
        subReasonMap.put("2383", "停电");
        subReasonMap.put("2384", "硬盘故障");
        // 2394 to 2415 are the sub-reasons for the 无线 reasons 2275 to 2287. The seven codes
        // labelled "BSC RNC故障" differ only by code and by the reason list they sit in; for
        // example, 2395 is under 2276 and 2400 is under 2280.
        subReasonMap.put("2409", "自动恢复");
        subReasonMap.put("2396", "BSC RNC故障-传输网络故障");
        subReasonMap.put("2397", "BSC RNC故障-数据网络故障");
        subReasonMap.put("2408", "停电");
        subReasonMap.put("2414", "BTS 供电故障");
        subReasonMap.put("2400", "BSC RNC故障");
        subReasonMap.put("2407", "工程割接影响");
        subReasonMap.put("2395", "BSC RNC故障");
        subReasonMap.put("2411", "空调故障");
        subReasonMap.put("2406", "外界干扰");
        subReasonMap.put("2402", "BSC RNC故障");
        subReasonMap.put("2401", "BSC RNC故障");
        subReasonMap.put("2398", "BSC RNC故障");
        subReasonMap.put("2399", "BSC RNC故障");
        subReasonMap.put("2410", "联通施工造成");
        subReasonMap.put("2415", "BTS 线路故障");
        subReasonMap.put("2413", "BTS 传输故障");
        subReasonMap.put("2405", "天馈线故障");
        subReasonMap.put("2404", "天溃接头故障");
        subReasonMap.put("2403", "其他配套故障");
        subReasonMap.put("2412", "BTS 板件故障");
        subReasonMap.put("2394", "BSC RNC故障");
        // 2364 to 2380 are the sub-reasons for the 业务平台 reasons 2253 to 2265.
        subReasonMap.put("2378", "查中自复");
        subReasonMap.put("2369", "停电");
        subReasonMap.put("2376", "升级扩容维护割接");
        subReasonMap.put("2370", "集团及外省故障");
        subReasonMap.put("2366", "局数据错误");
        subReasonMap.put("2373", "其他");
        subReasonMap.put("2380", "厂家人员误操作");
        subReasonMap.put("2379", "电信人员误操作");
        subReasonMap.put("2365", "设备软件障碍");
        subReasonMap.put("2372", "SP/CP原因");
        subReasonMap.put("2371", "互联互通");
        subReasonMap.put("2375", "尾纤障碍");
        subReasonMap.put("2374", "光缆障碍");
        subReasonMap.put("2364", "设备硬件障碍");
        subReasonMap.put("2368", "用户原因");
        subReasonMap.put("2367", "用户数据错误");
        subReasonMap.put("2377", "雷击");
        // 1001 lies outside every other sub-reason block, and initSubReason() attaches it only to
        // reason 2221, as the first entry of that list.
        subReasonMap.put("1001", "测试");
    }

    /**
     * Public on its own, so kindMap can be filled without the rest; init() calls it first. Running
     * it again only overwrites the same ten keys with the same values.
     */
    public static void initKind(){
        kindMap.put("数据", "600001");
        kindMap.put("传输", "600002");
        kindMap.put("交换", "600003");
        kindMap.put("业务平台", "600004");
        kindMap.put("无线", "600005");
        kindMap.put("动力环境", "600006");
        kindMap.put("网管系统", "600007");
        kindMap.put("接入网", "600008");
        kindMap.put("大客户专线", "600009");
        // "其他" gets a kind code here, but reasonKindRela has no list for it, so following this
        // label to its reasons yields null.
        kindMap.put("其他", "600099");
    }

    /**
     * Fills subReasonRela only, and init() does not call it, so it must be called separately
     * before any reason-to-sub-reason lookup. Each call builds fresh lists and puts them,
     * replacing earlier lists by key. All lists are declared up front, and each is put right after
     * its codes are added, except the 2221 list, which is extended after its put.
     */
    public static void initSubReason(){
        List<String> subReasons2228 = new LinkedList<>();
        List<String> subReasons2224 = new LinkedList<>();
        List<String> subReasons2221 = new LinkedList<>();
        List<String> subReasons2225 = new LinkedList<>();
        List<String> subReasons2227 = new LinkedList<>();
        List<String> subReasons2226 = new LinkedList<>();
        List<String> subReasons2229 = new LinkedList<>();
        // Keyed in the map by the label "硬件故障" rather than by a reason code. Its four codes are
        // also copied into the 2221 list.
        List<String> subReasonsHardwareFault = new LinkedList<>();
        List<String> subReasons2222 = new LinkedList<>();
        List<String> subReasons2223 = new LinkedList<>();
        List<String> subReasons2304 = new LinkedList<>();
        List<String> subReasons2301 = new LinkedList<>();
        List<String> subReasons2302 = new LinkedList<>();
        List<String> subReasons2300 = new LinkedList<>();
        List<String> subReasons2303 = new LinkedList<>();
        List<String> subReasons2305 = new LinkedList<>();
        List<String> subReasons2308 = new LinkedList<>();
        List<String> subReasons2311 = new LinkedList<>();
        List<String> subReasons2310 = new LinkedList<>();
        List<String> subReasons2312 = new LinkedList<>();
        List<String> subReasons2309 = new LinkedList<>();
        List<String> subReasons2307 = new LinkedList<>();
        List<String> subReasons2306 = new LinkedList<>();
        List<String> subReasons2246 = new LinkedList<>();
        List<String> subReasons2248 = new LinkedList<>();
        List<String> subReasons2245 = new LinkedList<>();
        List<String> subReasons2252 = new LinkedList<>();
        List<String> subReasons2251 = new LinkedList<>();
        List<String> subReasons2244 = new LinkedList<>();
        List<String> subReasons2249 = new LinkedList<>();
        List<String> subReasons2247 = new LinkedList<>();
        List<String> subReasons2243 = new LinkedList<>();
        List<String> subReasons2250 = new LinkedList<>();
        List<String> subReasons2297 = new LinkedList<>();
        List<String> subReasons2291 = new LinkedList<>();
        List<String> subReasons2295 = new LinkedList<>();
        List<String> subReasons2288 = new LinkedList<>();
        List<String> subReasons2293 = new LinkedList<>();
        List<String> subReasons2299 = new LinkedList<>();
        List<String> subReasons2290 = new LinkedList<>();
        List<String> subReasons2292 = new LinkedList<>();
        List<String> subReasons2289 = new LinkedList<>();
        List deviceHardwareObstructionSubReasons = new LinkedList<>();
        List<String> subReasons2298 = new LinkedList<>();
        List<String> subReasons2296 = new LinkedList<>();
        List<String> subReasons2241 = new LinkedList<>();
        List<String> subReasons2230 = new LinkedList<>();
        List<String> subReasons2238 = new LinkedList<>();
        List<String> subReasons2235 = new LinkedList<>();
        List<String> subReasons2239 = new LinkedList<>();
        List<String> subReasons2233 = new LinkedList<>();
        List<String> subReasons2237 = new LinkedList<>();
        List<String> subReasons2242 = new LinkedList<>();
        List<String> subReasons2234 = new LinkedList<>();
        List<String> subReasons2240 = new LinkedList<>();
        List<String> subReasons2231 = new LinkedList<>();
        List<String> subReasons2232 = new LinkedList<>();
        List<String> subReasons2236 = new LinkedList<>();
        List<String> subReasons2272 = new LinkedList<>();
        List<String> subReasons2271 = new LinkedList<>();
        List<String> subReasons2270 = new LinkedList<>();
        List<String> subReasons2268 = new LinkedList<>();
        List<String> subReasons2274 = new LinkedList<>();
        List<String> subReasons2273 = new LinkedList<>();
        List<String> subReasons2266 = new LinkedList<>();
        List<String> subReasons2269 = new LinkedList<>();
        List<String> subReasons2267 = new LinkedList<>();
        List<String> subReasons2285 = new LinkedList<>();
        List<String> subReasons2277 = new LinkedList<>();
        List<String> subReasons2284 = new LinkedList<>();
        List<String> subReasons2280 = new LinkedList<>();
        List<String> subReasons2283 = new LinkedList<>();
        List<String> subReasons2276 = new LinkedList<>();
        List<String> subReasons2282 = new LinkedList<>();
        List<String> subReasons2281 = new LinkedList<>();
        List<String> subReasons2278 = new LinkedList<>();
        List<String> subReasons2279 = new LinkedList<>();
        List<String> subReasons2286 = new LinkedList<>();
        List<String> subReasons2287 = new LinkedList<>();
        List<String> subReasons2275 = new LinkedList<>();
        List<String> subReasons2264 = new LinkedList<>();
        List<String> subReasons2257 = new LinkedList<>();
        List<String> subReasons2262 = new LinkedList<>();
        List<String> subReasons2258 = new LinkedList<>();
        List<String> subReasons2255 = new LinkedList<>();
        List<String> subReasons2260 = new LinkedList<>();
        List<String> subReasons2265 = new LinkedList<>();
        List<String> subReasons2254 = new LinkedList<>();
        List<String> subReasons2259 = new LinkedList<>();
        List<String> subReasons2261 = new LinkedList<>();
        List<String> subReasons2253 = new LinkedList<>();
        List<String> subReasons2256 = new LinkedList<>();
        List<String> subReasons2263 = new LinkedList<>();
        // Each block adds sub-reason codes and then puts the list; a caller iterating the list
        // sees them in insertion order. For example, 2225 yields 2324, 2325, 2322, 2323, 2326.
        subReasons2228.add("2332");
        subReasonRela.put("2228", subReasons2228);
        subReasons2224.add("2321");
        subReasons2224.add("2320");
        subReasons2224.add("2319");
        subReasonRela.put("2224", subReasons2224);
        // The 2221 list starts with 1001 and is put into the map now, but it gets four more codes
        // further down.
        subReasons2221.add("1001");
        subReasonRela.put("2221", subReasons2221);
        subReasons2225.add("2324");
        subReasons2225.add("2325");
        subReasons2225.add("2322");
        subReasons2225.add("2323");
        subReasons2225.add("2326");
        subReasonRela.put("2225", subReasons2225);
        subReasons2227.add("2331");
        subReasonRela.put("2227", subReasons2227);
        subReasons2226.add("2330");
        subReasons2226.add("2327");
        subReasons2226.add("2328");
        subReasons2226.add("2329");
        subReasonRela.put("2226", subReasons2226);
        subReasons2229.add("2333");
        subReasonRela.put("2229", subReasons2229);
        // The hardware-fault sub-reasons 2315, 2313, 2317 and 2316. The same four codes serve both
        // the label key "硬件故障" and reason 2221.
        subReasonsHardwareFault.add("2315");
        subReasonsHardwareFault.add("2313");
        subReasonsHardwareFault.add("2317");
        subReasonsHardwareFault.add("2316");
        subReasonRela.put("硬件故障", subReasonsHardwareFault);
        // Still reaches the map entry for 2221, because the map holds this same list object. The
        // entry ends as 1001, 2315, 2313, 2317, 2316. addAll copies the elements, so a later
        // change to the "硬件故障" list does not reach the 2221 list, and putting a new list under
        // "2221" would drop these codes.
        subReasons2221.addAll(subReasonsHardwareFault);
        subReasons2222.add("2314");
        subReasonRela.put("2222", subReasons2222);
        subReasons2223.add("2318");
        subReasonRela.put("2223", subReasons2223);
        // The 大客户专线 reasons 2300 to 2305 follow, each with codes from 2430 to 2447. 2302 gets
        // seven, the most in this run.
        subReasons2304.add("2445");
        subReasons2304.add("2446");
        subReasonRela.put("2304", subReasons2304);
        subReasons2301.add("2436");
        subReasons2301.add("2435");
        subReasonRela.put("2301", subReasons2301);
        subReasons2302.add("2439");
        subReasons2302.add("2438");
        subReasons2302.add("2437");
        subReasons2302.add("2440");
        subReasons2302.add("2443");
        subReasons2302.add("2442");
        subReasons2302.add("2441");
        subReasonRela.put("2302", subReasons2302);
        subReasons2300.add("2432");
        subReasons2300.add("2430");
        subReasons2300.add("2431");
        subReasons2300.add("2433");
        subReasons2300.add("2434");
        subReasonRela.put("2300", subReasons2300);
        subReasons2303.add("2444");
        subReasonRela.put("2303", subReasons2303);
        subReasons2305.add("2447");
        subReasonRela.put("2305", subReasons2305);
        // The 动力环境 reasons 2306 to 2312. The eleven-code list for 2307 is the longest in the map.
        subReasons2308.add("2460");
        subReasonRela.put("2308", subReasons2308);
        subReasons2311.add("2466");
        subReasonRela.put("2311", subReasons2311);
        subReasons2310.add("2468");
        subReasons2310.add("2465");
        subReasonRela.put("2310", subReasons2310);
        subReasons2312.add("2467");
        subReasonRela.put("2312", subReasons2312);
        subReasons2309.add("2461");
        subReasons2309.add("2462");
        subReasonRela.put("2309", subReasons2309);
        subReasons2307.add("2454");
        subReasons2307.add("2455");
        subReasons2307.add("2464");
        subReasons2307.add("2452");
        subReasons2307.add("2453");
        subReasons2307.add("2459");
        subReasons2307.add("2463");
        subReasons2307.add("2458");
        subReasons2307.add("2456");
        subReasons2307.add("2457");
        subReasons2307.add("2451");
        subReasonRela.put("2307", subReasons2307);
        subReasons2306.add("2448");
        subReasons2306.add("2449");
        subReasons2306.add("2450");
        subReasonRela.put("2306", subReasons2306);
        // The 交换 reasons 2243 to 2252. Each gets one code from 2352 to 2363, except 2246 and 2251,
        // which get two.
        subReasons2246.add("2356");
        subReasons2246.add("2355");
        subReasonRela.put("2246", subReasons2246);
        subReasons2248.add("2358");
        subReasonRela.put("2248", subReasons2248);
        subReasons2245.add("2354");
        subReasonRela.put("2245", subReasons2245);
        subReasons2252.add("2363");
        subReasonRela.put("2252", subReasons2252);
        subReasons2251.add("2361");
        subReasons2251.add("2362");
        subReasonRela.put("2251", subReasons2251);
        subReasons2244.add("2353");
        subReasonRela.put("2244", subReasons2244);
        subReasons2249.add("2359");
        subReasonRela.put("2249", subReasons2249);
        subReasons2247.add("2357");
        subReasonRela.put("2247", subReasons2247);
        subReasons2243.add("2352");
        subReasonRela.put("2243", subReasons2243);
        subReasons2250.add("2360");
        subReasonRela.put("2250", subReasons2250);
        // The 接入网 reasons. 2294 is skipped here, so subReasonRela.get("2294") returns null while
        // the other eleven codes in its run return lists.
        subReasons2297.add("2426");
        subReasonRela.put("2297", subReasons2297);
        subReasons2291.add("2419");
        subReasonRela.put("2291", subReasons2291);
        subReasons2295.add("2424");
        subReasonRela.put("2295", subReasons2295);
        subReasons2288.add("2416");
        subReasonRela.put("2288", subReasons2288);
        subReasons2293.add("2421");
        subReasonRela.put("2293", subReasons2293);
        subReasons2299.add("2428");
        subReasons2299.add("2429");
        subReasonRela.put("2299", subReasons2299);
        subReasons2290.add("2418");
        subReasonRela.put("2290", subReasons2290);
        subReasons2292.add("2420");
        subReasonRela.put("2292", subReasons2292);
        subReasons2289.add("2422");
        subReasons2289.add("2423");
        subReasons2289.add("2417");
        subReasonRela.put("2289", subReasons2289);
        subReasons2298.add("2427");
        subReasonRela.put("2298", subReasons2298);
        subReasons2296.add("2425");
        subReasonRela.put("2296", subReasons2296);
        // The 数据 reasons 2230 to 2242, with codes from 2334 to 2351. 2231 gets three, and 2232,
        // 2236 and 2242 get two each; the rest get one.
        subReasons2241.add("2349");
        subReasonRela.put("2241", subReasons2241);
        subReasons2230.add("2334");
        subReasonRela.put("2230", subReasons2230);
        subReasons2238.add("2342");
        subReasonRela.put("2238", subReasons2238);
        subReasons2235.add("2339");
        subReasonRela.put("2235", subReasons2235);
        subReasons2239.add("2347");
        subReasonRela.put("2239", subReasons2239);
        subReasons2233.add("2337");
        subReasonRela.put("2233", subReasons2233);
        subReasons2237.add("2341");
        subReasonRela.put("2237", subReasons2237);
        subReasons2242.add("2350");
        subReasons2242.add("2351");
        subReasonRela.put("2242", subReasons2242);
        subReasons2234.add("2338");
        subReasonRela.put("2234", subReasons2234);
        subReasons2240.add("2348");
        subReasonRela.put("2240", subReasons2240);
        subReasons2231.add("2335");
        subReasons2231.add("2344");
        subReasons2231.add("2343");
        subReasonRela.put("2231", subReasons2231);
        subReasons2232.add("2346");
        subReasons2232.add("2336");
        subReasonRela.put("2232", subReasons2232);
        subReasons2236.add("2340");
        subReasons2236.add("2345");
        subReasonRela.put("2236", subReasons2236);
        // The 网管系统 reasons 2266 to 2274, with codes from 2381 to 2393. 2267 gets three (2382,
        // 2383, 2384), and 2266 and 2273 get two each.
        subReasons2272.add("2390");
        subReasonRela.put("2272", subReasons2272);
        subReasons2271.add("2389");
        subReasonRela.put("2271", subReasons2271);
        subReasons2270.add("2388");
        subReasonRela.put("2270", subReasons2270);
        subReasons2268.add("2386");
        subReasonRela.put("2268", subReasons2268);
        subReasons2274.add("2393");
        subReasonRela.put("2274", subReasons2274);
        subReasons2273.add("2391");
        subReasons2273.add("2392");
        subReasonRela.put("2273", subReasons2273);
        subReasons2266.add("2381");
        subReasons2266.add("2385");
        subReasonRela.put("2266", subReasons2266);
        subReasons2269.add("2387");
        subReasonRela.put("2269", subReasons2269);
        subReasons2267.add("2382");
        subReasons2267.add("2383");
        subReasons2267.add("2384");
        subReasonRela.put("2267", subReasons2267);
        // The 无线 reasons 2275 to 2287. 2275 gets five sub-reasons, more than any other reason in
        // this run. 2282 gets three, mixing 空调故障, 外界干扰 and a "BSC RNC故障" code.
        subReasons2285.add("2409");
        subReasonRela.put("2285", subReasons2285);
        subReasons2277.add("2396");
        subReasons2277.add("2397");
        subReasonRela.put("2277", subReasons2277);
        subReasons2284.add("2408");
        subReasons2284.add("2414");
        subReasonRela.put("2284", subReasons2284);
        subReasons2280.add("2400");
        subReasonRela.put("2280", subReasons2280);
        subReasons2283.add("2407");
        subReasonRela.put("2283", subReasons2283);
        subReasons2276.add("2395");
        subReasonRela.put("2276", subReasons2276);
        subReasons2282.add("2411");
        subReasons2282.add("2406");
        subReasons2282.add("2402");
        subReasonRela.put("2282", subReasons2282);
        subReasons2281.add("2401");
        subReasonRela.put("2281", subReasons2281);
        subReasons2278.add("2398");
        subReasonRela.put("2278", subReasons2278);
        subReasons2279.add("2399");
        subReasonRela.put("2279", subReasons2279);
        subReasons2286.add("2410");
        subReasonRela.put("2286", subReasons2286);
        subReasons2287.add("2415");
        subReasons2287.add("2413");
        subReasonRela.put("2287", subReasons2287);
        subReasons2275.add("2405");
        subReasons2275.add("2404");
        subReasons2275.add("2403");
        subReasons2275.add("2412");
        subReasons2275.add("2394");
        subReasonRela.put("2275", subReasons2275);
        // The 业务平台 reasons 2253 to 2265 close the method, with codes from 2364 to 2380. 2256,
        // 2259, 2261 and 2265 get two each; the rest get one.
        subReasons2264.add("2378");
        subReasonRela.put("2264", subReasons2264);
        subReasons2257.add("2369");
        subReasonRela.put("2257", subReasons2257);
        subReasons2262.add("2376");
        subReasonRela.put("2262", subReasons2262);
        subReasons2258.add("2370");
        subReasonRela.put("2258", subReasons2258);
        subReasons2255.add("2366");
        subReasonRela.put("2255", subReasons2255);
        subReasons2260.add("2373");
        subReasonRela.put("2260", subReasons2260);
        subReasons2265.add("2380");
        subReasons2265.add("2379");
        subReasonRela.put("2265", subReasons2265);
        subReasons2254.add("2365");
        subReasonRela.put("2254", subReasons2254);
        subReasons2259.add("2372");
        subReasons2259.add("2371");
        subReasonRela.put("2259", subReasons2259);
        subReasons2261.add("2375");
        subReasons2261.add("2374");
        subReasonRela.put("2261", subReasons2261);
        subReasons2253.add("2364");
        subReasonRela.put("2253", subReasons2253);
        subReasons2256.add("2368");
        subReasons2256.add("2367");
        subReasonRela.put("2256", subReasons2256);
        subReasons2263.add("2377");
        // This is the last put. After it, subReasonRela holds 92 keys: every reason code from 2221
        // to 2312 except 2294, plus the label "硬件故障".
        subReasonRela.put("2263", subReasons2263);
    }
}
