// Stand-in for the AbleCloud SDK's ACDeviceMsg (not served): a binary device message, a code and its bytes.
package com.accloud.service;

public class ACDeviceMsg {
    private int code;
    private byte[] content;

    public ACDeviceMsg() {
    }

    public ACDeviceMsg(int code, byte[] content) {
        this.code = code;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
