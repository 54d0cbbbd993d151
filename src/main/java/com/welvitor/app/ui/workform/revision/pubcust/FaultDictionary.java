/*
 * A fixed lookup table for fault-ticket choices, in which every display name has a code at the
 * same index in a parallel array. Nested arrays form cascades: a fault source selects a row of
 * cause categories, each category selects a row of detailed causes, and equipment types, provinces
 * and yes/no choices work the same way. Every field is null until initDictionaries fills all of
 * them in one pass, so that call must run before any lookup.
 */
package com.welvitor.app.ui.workform.revision.pubcust;

/**
 * 故障资料字典：名称与编码按索引一一对应，使用前需先调用 {@link #initDictionaries()}
 */
public class FaultDictionary {

    /** 故障来源 */
    public static String[] sourceNames;
    /**
     * Parallel to sourceNames, so sourceCodes[i] is the code of sourceNames[i]. Before
     * initDictionaries runs, both are null, and indexing either one throws NullPointerException.
     */
    public static String[] sourceCodes;

    /** 故障原因大类名称（按来源对应） */
    public static String[][] causeCategories;
    // 与 causeCategories 按索引对应的编码
    public static String[][] causeSubCategoryCodes;
    // 每个大类下的详细原因名称，与 causeCategories 按索引对应
    public static String[][][] causeDetails;
    // 与 causeDetails 按索引对应的编码
    public static String[][][] causeDetailCodes;

    /** 设备厂家 */
    public static String[] vendorNames;
    /**
     * Parallel to vendorNames by index.
     */
    public static String[] vendorCodes;

    /** 设备类型 */
    public static String[] equipmentTypes;
    /**
     * Parallel to equipmentTypes by index.
     */
    public static String[] equipmentTypeCodes;

    /** 设备子类型（按设备类型对应） */
    public static String[][] equipmentSubtypes;
    // 与 equipmentSubtypes 按索引对应的编码
    public static String[][] equipmentSubtypeCodes;

    /** 行政区域省 */
    public static String[] provinceNames;
    /**
     * Parallel to provinceNames by index.
     */
    public static String[] provinceCodes;
    // 省下属城市（硬编码）
    public static String[][] cityNames;
    /**
     * Row i belongs to provinceNames[i], and cityCodes[i][j] is the code of cityNames[i][j].
     */
    public static String[][] cityCodes;

    /** 是/否 */
    public static String[] yesNoLabels;
    /**
     * Parallel to yesNoLabels, so the value stored for a choice is the string at the same index.
     */
    public static String[] yesNoValues;

    /**
     * Each call assigns newly built arrays to every field. References taken before a second call
     * still point at the earlier arrays.
     */
    public static void initDictionaries() {
        // The order here fixes the first index of every cause array below, so adding or reordering
        // a source means editing all four cause arrays to match.
        sourceNames = new String[]{"示例通信", "运营商", "用户", "不明原因"};
        sourceCodes = new String[]{"A01", "A02", "A03", "A04"};

        // The row count must equal sourceNames.length, and row i lists the categories for source
        // i, so rows can differ in length (the user source has four categories, the unknown source
        // has one).
        causeCategories = new String[][]{
                // A01：设备/线路/不明原因
                {"设备", "线路", "不明原因"},
                // A02-运营商：设备/线路/不明原因
                {"设备", "线路", "不明原因"},
                // A03-用户：设备/线路/其它/不明原因
                {"设备", "线路", "其它", "不明原因"},
                // A04-不明原因
                {"不明原因"}
        };

        // Worked lookup: source index 2 gives sourceCodes[2] "A03" and causeCategories[2][2] "其它",
        // whose code is causeSubCategoryCodes[2][2] "A03-D03". Each code is the source code plus a
        // category suffix.
        causeSubCategoryCodes = new String[][]{
                {"A01-B01", "A01-B02", "A01-B03"},
                {"A02-C01", "A02-C02", "A02-C03"},
                {"A03-D01", "A03-D02", "A03-D03", "A03-D04"},
                {"A04-E01"}
        };

        // 详细原因分组，顺序与 causeCategories 一致
        causeDetails = new String[][][]{
                // A01 → 设备/线路/不明原因
                {
                        new String[]{"局内设备", "用户端接入设备", "配置故障", "设备接触不良", "升级、扩容、维护、割接", "其它", "用户端外包设备"},
                        new String[]{"断纤", "割接", "保护倒换", "线缆接触不良", "线路误码/衰耗大", "租用线路故障", "其它"},
                        new String[]{"不明原因(自复)", "查无警告"}
                },
                // A02运营商 → 设备/线路/不明原因
                {
                        new String[]{"局内设备", "用户端接入设备", "配置故障", "设备接触不良", "升级、扩容、维护、割接", "其它"},
                        new String[]{"断纤", "割接", "保护倒换", "线缆接触不良", "线路误码/衰耗大", "其它"},
                        new String[]{"不明原因(自复)", "查无警告"}
                },
                // A03用户 → 设备/线路/其它/不明原因
                {
                        // 设备
                        new String[]{"电源故障", "用户端接入设备", "配置故障", "设备接触不良", "升级、扩容、维护、割接", "流量异常", "其它"},
                        // 线路
                        new String[]{"断纤", "割接", "保护倒换", "线缆接触不良", "线路误码/衰耗大", "其它"},
                        // 其它
                        new String[]{"误报障", "内网故障"},
                        // 不明原因
                        new String[]{"不明原因(自复)"}
                },
                // A04不明原因 → 不明原因
                {
                        new String[]{"不明原因(自复)", "查无警告"}
                }
        };

        // Same shape as causeDetails, and each code is the category code plus a letter. Continuing
        // the example, causeDetails[2][2][1] "内网故障" has code "A03-D03-B". Any inner row whose
        // length differs from the matching name row breaks the index pairing.
        causeDetailCodes = new String[][][]{
                {
                        new String[]{"A01-B01-A", "A01-B01-B", "A01-B01-C", "A01-B01-D", "A01-B01-E", "A01-B01-F", "A01-B01-G"},
                        new String[]{"A01-B02-A", "A01-B02-B", "A01-B02-C", "A01-B02-D", "A01-B02-E", "A01-B02-F", "A01-B02-G"},
                        new String[]{"A01-B03-A", "A01-B03-B"}
                },
                {
                        new String[]{"A02-C01-A", "A02-C01-B", "A02-C01-C", "A02-C01-D", "A02-C01-E", "A02-C01-F"},
                        new String[]{"A02-C02-A", "A02-C02-B", "A02-C02-C", "A02-C02-D", "A02-C02-E", "A02-C02-F"},
                        new String[]{"A02-C03-A", "A02-C03-B"}
                },
                {
                        new String[]{"A03-D01-A", "A03-D01-B", "A03-D01-C", "A03-D01-D", "A03-D01-E", "A03-D01-F", "A03-D01-G"},
                        new String[]{"A03-D02-A", "A03-D02-B", "A03-D02-C", "A03-D02-D", "A03-D02-E", "A03-D02-F"},
                        new String[]{"A03-D03-A", "A03-D03-B"},
                        new String[]{"A03-D04-A"}
                },
                {
                        new String[]{"A04-E01-A", "A04-E01-B"}
                }
        };

        // Parallel to vendorCodes: vendorNames[i] has code vendorCodes[i], nine entries each.
        vendorNames = new String[]{"中兴", "华为", "烽火", "北电", "阿朗", "爱立信", "思科", "Juniper", "其它"};
        vendorCodes = new String[]{"B1", "B2", "B3", "B4", "B5", "B6", "B7", "B8", "B9"};

        // Position fixes the row used in equipmentSubtypes, for example index 3 selects the fourth
        // subtype row.
        equipmentTypes = new String[]{"传输设备", "其它设备", "电源设备", "数据设备", "IP设备"};
        equipmentTypeCodes = new String[]{"C1", "C2", "C3", "C4", "C5"};

        // Row i lists the subtypes of equipmentTypes[i]. For the second type the row holds a
        // single "空" entry, so a subtype picker still has one item to show.
        equipmentSubtypes = new String[][]{
                // 传输设备
                {"SDH", "MSTP", "PDH", "波分", "其它"},
                // 其它设备
                {"空"},
                // 电源设备
                {"开关电源", "UPS", "其它"},
                // 数据设备
                {"ATM", "FR", "DDN", "其它"},
                // IP设备
                {"Router", "Switch", "其它"}
        };
        // Codes are the type code plus a running number, e.g. equipmentSubtypes[4][1] "Switch" has
        // code "C5-2". The single entry of the second row uses the same string as its name.
        equipmentSubtypeCodes = new String[][]{
                {"C1-1", "C1-2", "C1-3", "C1-4", "C1-5"},
                {"空"},
                {"C3-1", "C3-2", "C3-3"},
                {"C4-1", "C4-2", "C4-3", "C4-4"},
                {"C5-1", "C5-2", "C5-3"}
        };

        // Index i here also selects row i of cityNames and cityCodes.
        provinceNames = new String[]{"山东省", "广东省"};
        provinceCodes = new String[]{"748", "540"};
        // Example: province index 1 gives cityNames[1][2] "广州", whose code is cityCodes[1][2]
        // "633".
        cityNames = new String[][]{
                {"菏泽", "济南", "烟台"},
                {"韶关", "清远", "广州"}
        };
        // Same shape as cityNames. Each row must keep the same length as its name row.
        cityCodes = new String[][]{
                {"831", "832", "833"},
                {"631", "632", "633"}
        };

        // Index 0 is the "no" choice and maps to "0", and index 1 maps to "1".
        yesNoLabels = new String[]{"否", "是"};
        yesNoValues = new String[]{"0", "1"};
    }
}
