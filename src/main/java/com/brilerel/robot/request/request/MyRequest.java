/*
 * Describes one outgoing call: device, path, version and parameters.
 */
package com.brilerel.robot.request.request;

import java.util.Map;

/**
 * 自定义请求
 */

public interface MyRequest {
    String getIotId();
    String getPath();
    String getAPIVersion();
    Map<String, Object> getItems();
}
