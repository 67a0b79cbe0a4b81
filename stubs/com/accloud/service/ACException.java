// Stand-in for the AbleCloud SDK's ACException (not served): an error code and message from the cloud or device.
package com.accloud.service;

public class ACException extends Exception {
    private final int errorCode;

    public ACException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ACException{errorCode=" + errorCode + ", message=" + getMessage() + "}";
    }
}
