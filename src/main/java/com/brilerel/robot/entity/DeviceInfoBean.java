/*
 * Plain bean for one bound robot: three string ids, a nickname, and the int owned and status
 * flags, each with a getter and setter. A missing owned reads 0, the same as shared. A missing
 * status reads 0, which is neither online nor offline.
 */
package com.brilerel.robot.entity;

/**
 * One robot of /uc/listBindingByAccount, mapped by fastjson (setters) and Gson (fields).
 * owned: 1 owner, 0 shared; status: 1 online, 3 offline.
 */
public class DeviceInfoBean {

    private String iotId;
    private String deviceName;
    private String nickName;
    private String productKey;
    /**
     * Defaults to 0, so a reply without this field looks like a shared device.
     */
    private int owned;
    /**
     * Compare with 1 and 3 explicitly; 0 means the value was never set.
     */
    private int status;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public int getOwned() {
        return owned;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
