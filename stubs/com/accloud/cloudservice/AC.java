// Stand-in for the AbleCloud SDK's AC entry point (not served): managers, activators and service calls,
// answered by the in-memory cloud in standin.ablecloud.
package com.accloud.cloudservice;

import com.accloud.service.ACAccountMgr;
import com.accloud.service.ACBindMgr;
import com.accloud.service.ACClassDataMgr;
import com.accloud.service.ACDeviceDataMgr;
import com.accloud.service.ACMsg;
import com.accloud.service.ACOTAMgr;

import standin.ablecloud.Cloud;

public class AC {
    private static final ACAccountMgr ACCOUNT_MGR = new ACAccountMgr();
    private static final ACBindMgr BIND_MGR = new ACBindMgr();
    private static final ACDeviceDataMgr DEVICE_DATA_MGR = new ACDeviceDataMgr();
    private static final ACClassDataMgr CLASS_DATA_MGR = new ACClassDataMgr();
    private static final ACOTAMgr OTA_MGR = new ACOTAMgr();

    public static ACAccountMgr accountMgr() {
        return ACCOUNT_MGR;
    }

    public static ACBindMgr bindMgr() {
        return BIND_MGR;
    }

    public static ACDeviceDataMgr deviceDataMgr() {
        return DEVICE_DATA_MGR;
    }

    public static ACClassDataMgr classDataMgr() {
        return CLASS_DATA_MGR;
    }

    public static ACOTAMgr otaMgr() {
        return OTA_MGR;
    }

    /** type is the Wi-Fi module type (the app asks for 15 and 17); every type links the same way here. */
    public static ACDeviceActivator deviceActivator(int type) {
        return new ACDeviceActivator();
    }

    /** Calls a cloud service method; the answer is computed from the robots' recorded cleaning runs. */
    public static void sendToService(String subDomain, String serviceName, int serviceVersion, ACMsg req, PayloadCallback<ACMsg> callback) {
        Cloud.call(callback, () -> Cloud.get().service(req));
    }
}
