// Stand-in for the AbleCloud SDK's PayloadCallback (not served): the answer of a cloud call, on the main thread.
package com.accloud.cloudservice;

import com.accloud.service.ACException;

public abstract class PayloadCallback<T> {
    public abstract void success(T result);

    public abstract void error(ACException e);
}
