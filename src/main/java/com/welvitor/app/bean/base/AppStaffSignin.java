/*
 * Carries one staff sign-in record: who signed in (staff id, username, staff name, job), where
 * (longitude, latitude, coordinate type and name, address), when, its type and status, and the
 * order and sub-order it belongs to. The *_NODE strings are the element keys for each field, and
 * STAFF_INFO_NODE names the enclosing element. Nothing here parses or validates, so callers fill
 * the record through the setters or the three-argument constructor and read it back through the
 * getters.
 */
package com.welvitor.app.bean.base;

import com.welvitor.app.bean.Entity;

public class AppStaffSignin extends Entity {
    /**
     * Java serialization checks this on read, so changing it breaks earlier serialized instances.
     */
    private static final long serialVersionUID = 4259978891246316887L;
    /**
     * XML NODE
     */
    public static final String STAFF_INFO_NODE = "staffSigninInfo";//员工签到信息
    public static final String STAFF_SIGNIN_ID_NODE = "staffSigninId";//员工签到编号
    public static final String STAFF_ID_NODE = "staffId";//员工编号
    /**
     * username and staffName are two separate fields with separate keys, and setting one leaves
     * the other unchanged.
     */
    public static final String USERNAME_NODE = "username";//员工名字
    public static final String LONGITUDE_NODE = "longitude";//经度
    public static final String LATITUDE_NODE = "latitude";//纬度
    public static final String SIGNIN_TYPE_NODE = "signinType";//签到类型
    public static final String SIGNIN_STATUS_NODE = "signinStatus";//签到状态
    /**
     * Keys are matched as literal strings, so croodsType, croodsName and wordOrderId must be used
     * with this exact spelling.
     */
    public static final String CROODS_TYPE_NODE = "croodsType";//坐标类型
    public static final String STAFF_NAME_NODE = "staffName";//员工姓名
    public static final String SIGNIN_TIME_NODE = "signinTime";//签到时间
    public static final String SIGNIN_ADDR_NODE = "signinAddr";//签到地址
    public static final String JOB_ID_NODE = "jobId";//岗位
    public static final String CROODS_NAME_NODE = "croodsName";//坐标名称
    public static final String ORDER_ID_NODE = "orderId";//工单id
    public static final String WORDORDER_ID_NODE = "wordOrderId";//子工单id

    /**
     * 岗位
     */
    private Long jobId;

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }


    /**
     * 坐标名称
     */
    private String croodsName;

    public String getCroodsName() {
        return croodsName;
    }

    public void setCroodsName(String croodsName) {
        this.croodsName = croodsName;
    }

    /**
     * These fields are declared among the accessors; Java resolves them regardless of position, so
     * moving them changes nothing.
     */
    private Long orderId;//工单id
    private Long wordOrderId;//子工单id

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public Long getWordOrderId() {
        return wordOrderId;
    }

    public void setWordOrderId(Long wordOrderId) {
        this.wordOrderId = wordOrderId;
    }

    /**
     * 员工名字
     */
    private String staffName;

    /**
     * 签到时间
     */
    private String signinTime;

    /**
     * 签到地址
     */
    private String signinAddr;

    /**
     * Sets only staffName, signinTime and signinAddr. Every other field, including the ids and
     * coordinates, stays null until its setter is called.
     */
    public AppStaffSignin(String staffName, String signinTime,
                          String signinAddr) {
        super();
        this.staffName = staffName;
        this.signinTime = signinTime;
        this.signinAddr = signinAddr;
    }

    /**
     * Leaves all fields null, for code that builds the record entirely through setters.
     */
    public AppStaffSignin() {

    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getSigninTime() {
        return signinTime;
    }

    public void setSigninTime(String signinTime) {
        this.signinTime = signinTime;
    }

    public String getSigninAddr() {
        return signinAddr;
    }

    public void setSigninAddr(String signinAddr) {
        this.signinAddr = signinAddr;
    }
    /**
     * 员工签到编号
     */
    private Long staffSigninId;

    /**
     * 员工编号
     */
    private Long staffId;

    /**
     * 用户名
     */
    private String username;

    /**
     * 经度
     */
    private String longitude;

    /**
     * 纬度
     */
    private String latitude;

    /**
     * 签到类型
     */
    private Integer signinType;

    /**
     * 签到状态
     */
    private Integer signinStatus;

    /**
     * 坐标类型
     */
    private Integer croodsType;

    public Long getStaffSigninId() {
        return staffSigninId;
    }

    public void setStaffSigninId(Long staffSigninId) {
        this.staffSigninId = staffSigninId;
    }

    public Long getStaffId() {
        return staffId;
    }

    public void setStaffId(Long staffId) {
        this.staffId = staffId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Coordinates are held as Strings exactly as given, with no numeric parsing or range check, so
     * a value such as "121.47" must be parsed by whoever reads it.
     */
    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * signinType, signinStatus and croodsType are boxed Integers that return null when unset, so
     * unboxing them needs a null check first.
     */
    public Integer getSigninType() {
        return signinType;
    }

    public void setSigninType(Integer signinType) {
        this.signinType = signinType;
    }

    public Integer getSigninStatus() {
        return signinStatus;
    }

    public void setSigninStatus(Integer signinStatus) {
        this.signinStatus = signinStatus;
    }

    public Integer getCroodsType() {
        return croodsType;
    }

    public void setCroodsType(Integer croodsType) {
        this.croodsType = croodsType;
    }

}
