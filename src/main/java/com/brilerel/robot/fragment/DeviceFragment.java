/*
 * Lists the devices bound to the logged-in account and lets the user open, unbind or add one.
 * onCreateView runs init, which builds the views and the shared device list, then initData, which
 * creates the request objects and the loading dialog that later calls rely on. listByAccount
 * fetches bindings from the IoT cloud, keeps only devices whose product key ProductUtil accepts,
 * and switches between the list and the add-device button; every network callback posts its UI
 * work through the WeakHandler. A token-invalid flag kept in SpUtils ties the pieces together: it
 * is set when the token expires, read by the add button and the failure path, and cleared after a
 * new login.
 */
package com.brilerel.robot.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.listener.IoTTokenInvalidListener;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.badoo.mobile.util.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.activity.MainActivity;
import com.brilerel.robot.activity.SelectActivity_;
import com.brilerel.robot.activity.WifiActivity;
import com.brilerel.robot.adapter.DevListAdapter_new;
import com.brilerel.robot.app.MyApplication;
import com.brilerel.robot.entity.DeviceInfoBean;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.utils.AlertDialogUtils;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.ProductUtil;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.WifiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, MyApplication.TokenInvalidListener {

    public final static String KEY_DEV_NAME = "DevName";
    public final static String KEY_DEV_NICK = "DevNick";
    public final static String KEY_PRODUCT_KEY_BIND = "ProductKeyBind";

    Context context;
    TextView tv_notice;
    Button bt_add;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Static and shared: the adapter holds this same list, so removing or clearing entries and
     * then calling showList updates the display. init replaces it each time the view is created.
     */
    public static ArrayList<DeviceInfoBean> deviceInfoBeans;
    DevListAdapter_new adapter;

    AlertDialog alertDialog;
    /**
     * Set when a device menu is tapped and read when the unbind dialog is confirmed.
     */
    int unbindPosition;

    Dialog offlineDialog, dialog;
    /**
     * Callbacks posted here run on the looper of the thread that built the fragment; network
     * callbacks use it to reach the views and to delay the first fetch.
     */
    WeakHandler wh = new WeakHandler();

    public final static String TAG = DeviceFragment.class.getSimpleName();
    /**
     * Reused for every request and cleared before each one, so the unbind and list calls never
     * send each other's keys.
     */
    HashMap<String, Object> params;
    RequestManager requestManager;
    int width;
    int height;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init must run first, because it sets context, which initData needs for the dialog and
        // the pixel width.
        View view = inflater.inflate(R.layout.fragment_device, null);
        init(view);
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When logged in, fetch the bindings. Right after a factory reset the fetch waits 3000 ms,
        // and the flag is cleared so that only the first resume waits. When logged out, only the
        // add button is shown.
        if (LoginBusiness.isLogin()) {
            boolean isFacReset = SpUtils.getBoolean(context, Constants_.KEY_IS_FAC_RESET);
            long delayed = 0;
            if (isFacReset) {
                SpUtils.saveBoolean(context, Constants_.KEY_IS_FAC_RESET, false);
                delayed = 3000;
            }
            // The loading dialog comes from initData, which runs in onCreateView before onResume.
            dialog.show();
            wh.postDelayed(() -> {
                listByAccount();
            }, delayed);
        } else {
            showButton();
        }
    }

    public void initData() {
        params = new HashMap<>();
        requestManager = new RequestManager();
        width = DisplayUtil.dip2px(context, 300);
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog = DialogUtils.createLoadingDialog_(context);
        // Registers with the credential manager the same steps as onIoTTokenInvalid below: set the
        // flag in SpUtils and reset the personal page if it is present.
        IoTCredentialManageImpl.getInstance(MyApplication.getInstance()).setIotTokenInvalidListener(new IoTTokenInvalidListener() {
            @Override
            public void onIoTTokenInvalid() {
                MyLog.e(TAG, "DeviceFragment onIoTTokenInvalid");
                SpUtils.saveBoolean(context, Constants_.KEY_IoTToken_Invalid, true);
                PersonalFragment fragment = (PersonalFragment) getFragmentManager().findFragmentByTag("PersonalFragment");
                if (fragment != null) {
                    fragment.reset();
                }
            }
        });

    }

    /**
     * Wires the unbind dialog's buttons. It is called only when that dialog is first built,
     * because later taps reuse the dialog.
     */
    public void initDelView(View view) {
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.dismiss(alertDialog);
            }
        });

        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.dismiss(alertDialog);
                dialog.show();
                params.clear();
                // The id is read before the request, so on success the device is removed by id
                // rather than by position, which may have moved if the list was refreshed while
                // the request was running.
                final String unbindIotId = deviceInfoBeans.get(unbindPosition).getIotId();
                params.put(Constants_.KEY_IOT_ID, unbindIotId);
                requestManager.send(Constants_.PAHT_UNBIND_DEV, Constants_.API_VERSION_1_0_2, params, new MyRequestListener() {
                    @Override
                    public void onFailure(IoTRequest request, Exception e) {
                        wh.post(() -> {
                            DialogUtils.dismiss(dialog);
                            ToastUtils.showToast(context, getString(R.string.unbind_fail));
                        });
                    }

                    @Override
                    public void onResponse(IoTRequest request, IoTResponse response) {
                        wh.post(() -> {
                            DialogUtils.dismiss(dialog);
                            // Only code 200 removes the device, and only the first entry with a
                            // matching id. If the list is then empty, the add button replaces it;
                            // any other code leaves the list and shows a failure toast.
                            if (response.getCode() == 200) {
                                for (int i = 0; i < deviceInfoBeans.size(); i++) {
                                    if (TextUtils.equals(unbindIotId, deviceInfoBeans.get(i).getIotId())) {
                                        deviceInfoBeans.remove(i);
                                        break;
                                    }
                                }
                                if (deviceInfoBeans.size() > 0) {
                                    showList();
                                } else {
                                    showButton();
                                }
                            } else {
                                ToastUtils.showToast(context, getString(R.string.unbind_fail));
                            }
                        });
                    }
                });
            }
        });
    }

    private void init(View view) {
        context = getActivity();
        // A new list on each view creation; the adapter created below gets this reference.
        deviceInfoBeans = new ArrayList<>();
        tv_notice = view.findViewById(R.id.tv_notice);
        bt_add = view.findViewById(R.id.bt_add);
        bt_add.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new DevListAdapter_new(context, deviceInfoBeans);
        adapter.setOnClickListener(new DevListAdapter_new.OnClickListener() {
            @Override
            public void onMenuClick(int position) {
                unbindPosition = position;
                // The dialog is inflated and wired only once; later taps just show it again, and
                // unbindPosition above already points at the new device.
                if (alertDialog == null) {
                    View delView = LayoutInflater.from(context).inflate(R.layout.unbind_dialog, null);
                    initDelView(delView);
                    alertDialog = AlertDialogUtils.showDialog(context, delView, width, height);
                } else {
                    if (!alertDialog.isShowing())
                        alertDialog.show();
                }
            }

            @Override
            public void onContentClick(int position) {
                // For an online device, saves its id, name, nickname, owner value and product key
                // to SpUtils under the keys used here, then opens the class
                // ProductUtil.getNavClass returns for its product key. Offline devices get a
                // notice dialog instead.
                if (isDevOnline(deviceInfoBeans, position)) {
                    SpUtils.saveString(context, Constants_.KEY_IOT_ID, deviceInfoBeans.get(position).getIotId());
                    SpUtils.saveString(context, KEY_DEV_NAME, deviceInfoBeans.get(position).getDeviceName());
                    SpUtils.saveString(context, KEY_DEV_NICK, deviceInfoBeans.get(position).getNickName());
                    SpUtils.saveInt(context, Constants_.KEY_OWNER, deviceInfoBeans.get(position).getOwned());
                    SpUtils.saveString(context, KEY_PRODUCT_KEY_BIND, deviceInfoBeans.get(position).getProductKey());

                    String productKey = deviceInfoBeans.get(position).getProductKey();

                    Intent intent = new Intent(getActivity(), ProductUtil.getNavClass(productKey));
                    startActivity( intent);
                } else
                    showOfflineDialog();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change passes null to the adapter's setScrollingMenu.
                adapter.setScrollingMenu(null);
            }
        });

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
    }

    /**
     * Builds and wires the offline dialog on the first call only; later calls show the existing
     * dialog again if it is hidden, and the view inflated on those calls goes unused.
     */
    private void showOfflineDialog() {
        View offlineView = LayoutInflater.from(context).inflate(R.layout.offline_dialog, null);
        if (offlineDialog == null) {
            offlineDialog = DialogUtils.showUnifyDialog(context, offlineView);
            initOfflineView(offlineView, offlineDialog);
            offlineDialog.show();
        } else {
            if (!offlineDialog.isShowing())
                offlineDialog.show();
        }
    }

    private void initOfflineView(View offlineView, Dialog offlineDialog) {
        TextView tv_ok = offlineView.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button closes the dialog it was wired with, if that dialog is showing.
                if (offlineDialog != null && offlineDialog.isShowing()) {
                    offlineDialog.dismiss();
                }
            }
        });
    }


    /**
     * 设备是否在线
     *
     * @param deviceInfoBeans
     * @param position
     * @return
     */
    public boolean isDevOnline(List<DeviceInfoBean> deviceInfoBeans, int position) {
        // Status 1 counts as online; any other value counts as offline.
        return deviceInfoBeans.get(position).getStatus() == 1 ? true : false;
    }

    /**
     * 显示设备列表
     */
    public void showList() {
        // Closes the loading dialog, swaps the add button and notice for the list, and notifies
        // the adapter, since the list was changed in place.
        DialogUtils.dismiss(dialog);
        bt_add.setVisibility(View.GONE);
        tv_notice.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * 显示绑定设备按钮
     */
    public void showButton() {
        // The reverse of showList; the adapter is not notified, since the list is hidden.
        DialogUtils.dismiss(dialog);
        refreshLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        bt_add.setVisibility(View.VISIBLE);
        tv_notice.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh fetches again; the callbacks in listByAccount stop the spinner.
        listByAccount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_add:

                // If the stored token-invalid flag is set or no one is logged in, log in first; on
                // success the flag is cleared and MainActivity is started. Otherwise the device
                // setup starts: with Wi-Fi connected go to device selection, else to the hotspot
                // screen.
                if (SpUtils.getBoolean(context, Constants_.KEY_IoTToken_Invalid) || !LoginBusiness.isLogin()) {
                    LoginBusiness.login(new ILoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            MyLog.e(TAG, "onLoginSuccess:");
                            SpUtils.saveBoolean(context, Constants_.KEY_IoTToken_Invalid, false);
                            Intent intent = new Intent(context, MainActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onLoginFailed(int i, String s) {
                            MyLog.e(TAG, "R.id.bt_login onLoginFailed s = " + s + "," + i);
                        }
                    });
                } else {
                    if (WifiUtils.isWifiConnected(context)) {
                        //跳转选择设备界面
                        startActivity(new Intent(getActivity(), SelectActivity_.class));
                    } else {
                        //跳转连接热点界面
                        startActivity(new Intent(getActivity(), WifiActivity.class));
                    }
                }
                break;
        }
    }

    /**
     * 查看用户绑定设备列表
     */
    private void listByAccount() {
        // onResume may already have shown the dialog, so show it only if hidden.
        if (!dialog.isShowing())
            dialog.show();
        params.clear();
        requestManager.send(Constants_.PATH_LIST_BINDING, Constants_.API_VERSION_1_0_2, params, new MyRequestListener() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                MyLog.e(TAG, "listByAccount onFailure e = " + e.toString());
                listByAccountFail();
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // A non-200 code goes to the failure path. On 200, the UI is updated only when the
                // data is an org.json JSONObject; its "data" array is parsed with fastjson into
                // DeviceInfoBean objects.
                if (response.getCode() == 200) {
                    wh.post(() -> {
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (response.getCode() == 200 && response.getData() instanceof JSONObject) {
                            try {
                                JSONArray jsonArray = ((JSONObject) response.getData()).getJSONArray("data");
                                List<DeviceInfoBean> list = JSON.parseArray(jsonArray.toString(), DeviceInfoBean.class);
                                // The list is rebuilt from scratch, and devices with a product key
                                // that ProductUtil.ContainsKey rejects are left out; for example,
                                // 3 bindings with 1 unknown product show 2 devices.
                                deviceInfoBeans.clear();
                                if (list != null && list.size() > 0) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (ProductUtil.ContainsKey(list.get(i).getProductKey()))
                                            deviceInfoBeans.add(list.get(i));
                                    }
                                }
                                if (deviceInfoBeans.size() > 0) {
                                    showList();
                                } else {
                                    showButton();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    listByAccountFail();
                }
            }
        });
    }

    /**
     * After a failed fetch, the devices already loaded stay listed only if there are some and the
     * token is not flagged invalid. For example, a network error with 2 devices loaded keeps the
     * list, while an expired token shows the add button.
     */
    public void listByAccountFail() {
        wh.post(() -> {
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            if (deviceInfoBeans.size() > 0 && !SpUtils.getBoolean(context, Constants_.KEY_IoTToken_Invalid)) {
                showList();
            } else {
                showButton();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the fragment is shown again, it fetches the list again, but only if someone is
        // logged in.
        if (!hidden) {
            if (LoginBusiness.isLogin()) {
                listByAccount();
            }
        }
    }

    /**
     * Same steps as the listener registered in initData: flag the token in SpUtils so that the add
     * button forces a login, and reset the personal page if it exists.
     */
    @Override
    public void onIoTTokenInvalid() {
        MyLog.e(TAG, "DeviceFragment onIoTTokenInvalid");
        SpUtils.saveBoolean(context, Constants_.KEY_IoTToken_Invalid, true);
        PersonalFragment fragment = (PersonalFragment) getFragmentManager().findFragmentByTag("PersonalFragment");
        if (fragment != null) {
            fragment.reset();
        }
    }
}
