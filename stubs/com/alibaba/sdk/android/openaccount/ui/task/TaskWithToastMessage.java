// Stand-in for the OpenAccount SDK's request task (not served).
package com.alibaba.sdk.android.openaccount.ui.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;

import org.json.JSONObject;

// Runs the request, then on the main thread toasts the result's message and calls the success or
// failure hook (code 1 = success).
public abstract class TaskWithToastMessage<T> {
    protected Activity context;

    public TaskWithToastMessage(Activity context) {
        this.context = context;
    }

    public void execute(Void... params) {
        // In this stub asyncExecute runs on the main thread, posted through a Handler, with
        // onPostExecute right after it, unlike the SDK, whose task runs the request off the main
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> onPostExecute(asyncExecute(params)));
    }

    protected abstract Result<T> asyncExecute(Void... params);

    protected abstract T parseData(JSONObject data);

    protected abstract void doSuccessAfterToast(Result<T> result);

    protected void doFailAfterToast(Result<T> result) {
    }

    protected boolean toastMessageRequired(Result<T> result) {
        return true;
    }

    protected Result<T> parseJsonResult(Result<JSONObject> json) {
        Result<T> result = new Result<>();
        result.code = json.code;
        result.message = json.message;
        result.data = json.data == null ? null : parseData(json.data);
        return result;
    }

    protected void onPostExecute(Result<T> result) {
        if (result == null) {
            ToastUtils.toastSystemError(context);
            return;
        }
        if (toastMessageRequired(result) && !TextUtils.isEmpty(result.message)) {
            ToastUtils.toast(context, result.message, result.code);
        }
        if (result.code == 1) {
            doSuccessAfterToast(result);
        } else {
            doFailAfterToast(result);
        }
    }
}
