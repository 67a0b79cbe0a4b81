// Stand-in for the AbleCloud SDK's VoidCallback (not served): the outcome of a cloud call that returns nothing.
package com.accloud.cloudservice;

import com.accloud.service.ACException;

public abstract class VoidCallback {
    public abstract void success();

    public abstract void error(ACException e);
}
