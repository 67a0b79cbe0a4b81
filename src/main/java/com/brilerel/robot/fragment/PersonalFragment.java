/*
 * Renders the signed-in user's profile screen, showing the display name and app version, and
 * routes each row tap through onClick, where most actions first check LoginBusiness.isLogin().
 * Sharing works in steps: owned devices are taken from DeviceFragment's static list, drawn as rows
 * in linear_device, and tapping a row asks the server for a share code that is then drawn as a QR
 * image in a dialog. The isHor flag holds whether that list is collapsed; the share tap, reset and
 * onHiddenChanged all update it. The rename, QR, delete and logout dialogs are built on first use
 * and then reused. SDK and network callbacks hand their view updates to the WeakHandler wh before
 * touching views.
 */
package com.brilerel.robot.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.aliyun.iot.aep.sdk.threadpool.WeakHandler;
import com.google.gson.Gson;
import com.google.zxing.EncodeHintType;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.brilerel.robot.R;
import com.brilerel.robot.activity.FeedBackHelpActivity;
import com.brilerel.robot.activity.MainActivity;
import com.brilerel.robot.activity.MyScanActivity;
import com.brilerel.robot.activity.UserPolicyActivity;
import com.brilerel.robot.app.MyApplication;
import com.brilerel.robot.entity.DeviceInfoBean;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.utils.AlertDialogUtils;
import com.brilerel.robot.utils.BitmapUtils;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.UserUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the click listener for every tappable view bound in initView, so one switch on the
 * view id handles the whole screen.
 */
public class PersonalFragment extends Fragment implements View.OnClickListener {
    Context context;
    private LayoutInflater inflater;
    private ImageView image_share_hor, image_share_ver;
    /**
     * True while the owned-device list is collapsed and the horizontal arrow is shown, so the next
     * share tap expands it; the share tap flips it, while reset and onHiddenChanged force it back
     * to true.
     */
    private boolean isHor = true;
    private TextView tv_userName;
    private LinearLayout linear_device;
    private TextView tv_version;
    /**
     * Rebuilt by getOwnerList on every share or feedback tap, and holds only devices whose
     * getOwned() returns 1.
     */
    private List<DeviceInfoBean> myDeviceOwnerList;


    String email, phone, nickName, identityId;
    final String TAG = PersonalFragment.class.getSimpleName();
    /**
     * Shared request map reused by every share-code request; MyListener clears it before filling
     * it, so each request carries only the IoT id list key.
     */
    HashMap<String, Object> params;
    RequestManager requestManager;

    /**
     * Request code passed to startActivityForResult when the scan activity opens; the result comes
     * back through onActivityResult with this code.
     */
    public static final int RESULT_CODE_QR_SCAN=5;

    ArrayList<DeviceInfoBean> mDeviceInfoList;

    private AlertDialog nameDialog;
    private AlertDialog qrDialog;
    private AlertDialog logoutDialog;
    private AlertDialog deleteDialog;

    IoTCredentialManage ioTCredentialManage;
    TextView del_tv_title, del_tv_content;
    EditText editText;
    /**
     * Size used for the rename, delete and logout dialogs: a fixed width from dp_280 and
     * wrap-content height. The QR dialog uses its own 260dp square instead.
     */
    int width, height;

    File imageFile, tempFile, cropFile;
    /**
     * Handler used to post view updates from SDK and request callbacks, so toasts and text changes
     * run on the handler's looper rather than on the callback's thread.
     */
    WeakHandler wh = new WeakHandler();

    String accountMeta = "{\"identityId\":\"YOUR_IDENTITY_ID\", \"accountMetaV2\":{\"email\":\"user@example.com\",\"phone\":\"151\",  \"appKey\":\"YOUR_APP_KEY\",\"nickName\":\"test\"}}";
    String identityIds = "{\"identityIds\":[\"YOUR_IDENTITY_ID\"]}";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_personal, null);
        // initView must run before initData, because it sets context and tv_version, and
        // getVersion and the version label use both.
        initView(view);
        initData();
        initFile();
        return view;
    }

    private void initData() {

        params = new HashMap<>();
        requestManager = new RequestManager();

        mDeviceInfoList = new ArrayList<>();
        myDeviceOwnerList = new ArrayList<>();

        // getDimension returns pixels for the current density; the cast drops the fraction, for
        // example 280dp at density 2.5 gives 700.
        width = (int) getResources().getDimension(R.dimen.dp_280);
        height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // getVersion returns null if the package lookup fails, and the empty check then leaves the
        // version label as laid out.
        String version = getVersion();
        if (!TextUtils.isEmpty(version))
            tv_version.setText("V" + version);

        // Kept so that getIdentityId can read the current IoT credential.
        ioTCredentialManage = IoTCredentialManageImpl.getInstance(getActivity().getApplication());
    }

    @Override
    public void onResume() {
        MyLog.e(TAG, "onResume");
        super.onResume();
        // The name is refreshed on every resume, but only while logged in; when logged out the
        // label keeps whatever reset or the layout put there.
        if (LoginBusiness.isLogin()) {
            getUserInfo();
        }
    }

    /**
     * Polls the credential every 100 ms through wh until its identity is non-empty, then loads
     * user info. The shown code sets no retry limit, so polling goes on for as long as the
     * identity stays empty.
     */
    public void getIdentityId() {
        identityId = ioTCredentialManage.getIoTCredential().identity;
        if (TextUtils.isEmpty(identityId)) {
            wh.postDelayed(() -> getIdentityId(), 100);
        } else {
            getUserInfo();
        }
    }


    /**
     * Filters DeviceFragment's static deviceInfoBeans down to owned devices. For example, three
     * devices with owned flags 1, 0 and 1 give a list of two.
     */
    public void getOwnerList() {

        myDeviceOwnerList.clear();
        DeviceFragment deviceFragment = (DeviceFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("DeviceFragment");

        // Reads a static field, so the result is whatever DeviceFragment last stored there; an
        // empty list leaves myDeviceOwnerList empty.
        List<DeviceInfoBean> deviceInfoBeans = DeviceFragment.deviceInfoBeans;
        if (deviceInfoBeans.size() > 0) {
            for (int i = 0; i < deviceInfoBeans.size(); i++) {
                if (deviceInfoBeans.get(i).getOwned() == 1)
                    myDeviceOwnerList.add(deviceInfoBeans.get(i));
            }
        }
    }

    /**
     * Binds the views and sets this fragment as their click listener; it also captures context and
     * inflater, which the dialog methods and getVersion use later.
     */
    public void initView(View view) {
        context = getActivity();
        RelativeLayout rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
        RelativeLayout rl_share = (RelativeLayout) view.findViewById(R.id.rl_share);
        RelativeLayout rl_scan = (RelativeLayout) view.findViewById(R.id.rl_scan);
        RelativeLayout rl_logout = (RelativeLayout) view.findViewById(R.id.rl_logout);
        RelativeLayout rl_feedback = (RelativeLayout) view.findViewById(R.id.rl_feedback);
        RelativeLayout rl_delete = (RelativeLayout) view.findViewById(R.id.rl_delete);

        ImageView image_avatar = (ImageView) view.findViewById(R.id.image_avatar);
        RelativeLayout rl_user_policy = (RelativeLayout) view.findViewById(R.id.rl_user_policy);

        // Kept as a field because the QR, delete and logout dialogs inflate their layouts with it.
        inflater = LayoutInflater.from(context);

        image_share_hor = (ImageView) view.findViewById(R.id.image_share_hor);
        image_share_ver = (ImageView) view.findViewById(R.id.image_share_ver);
        tv_userName = (TextView) view.findViewById(R.id.tv_name);
        tv_version = (TextView) view.findViewById(R.id.tv_version);
        linear_device = (LinearLayout) view.findViewById(R.id.linear_device);

        rl_top.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        rl_scan.setOnClickListener(this);
        rl_logout.setOnClickListener(this);
        rl_feedback.setOnClickListener(this);
        tv_userName.setOnClickListener(this);
        rl_delete.setOnClickListener(this);
        rl_user_policy.setOnClickListener(this);
        image_avatar.setOnClickListener(this);
    }

    public void initFile() {
        // Builds an "ilife" folder under the external storage root and creates it if it is
        // missing; the mkdirs result is not checked.
        imageFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "ilife");
        if (!imageFile.exists()) {
            imageFile.mkdirs();
        }
        // These lines only build File handles inside that folder; neither file is created here.
        tempFile = new File(imageFile, "temp.png");
        cropFile = new File(imageFile, "crop.jpg");
    }

    /**
     * Shows the nickname when it is usable, otherwise the email. A nick of "" or the literal text
     * "null" falls back to the email. If the SDK returns no UserInfo, the fields and label stay
     * unchanged.
     */
    public void getUserInfo() {
        UserInfo userInfo = LoginBusiness.getUserInfo();
        if (userInfo != null) {
            email = userInfo.userEmail;
            phone = userInfo.userPhone;
            String nick = userInfo.userNick;
            if (!TextUtils.isEmpty(nick) && !nick.equals("null")) {
                tv_userName.setText(nick);
            } else {
                tv_userName.setText(email);
            }
        }
    }


    /**
     * The first call inflates the layout, stores image_qr and creates the dialog. Later calls
     * redraw the new key into that same image view only when the dialog is not showing, so a key
     * that arrives while it is visible is not drawn.
     */
    private void showQrDialog(String qrKey) {
        int width = (int) getResources().getDimension(R.dimen.dp_260);
        int height = (int) getResources().getDimension(R.dimen.dp_260);

        if (qrDialog == null) {
            View view = inflater.inflate(R.layout.dialor_qrcode, null);
            image_qr = (ImageView) view.findViewById(R.id.image_qr);
            createCode(image_qr, qrKey);
            qrDialog = AlertDialogUtils.showDialog(context, view, width, height);

        } else {
            if (!qrDialog.isShowing()) {
                createCode(image_qr, qrKey);
                qrDialog.show();
            }
        }
    }

    ImageView image_qr;

    /**
     * Draws qrKey as a square bitmap 188dp on a side through BitmapUtils. A null bitmap leaves the
     * previous image in place, and any exception is only printed.
     */
    public void createCode(ImageView view, String qrKey) {
        HashMap<EncodeHintType, Integer> map = new HashMap<>();
        map.put(EncodeHintType.MARGIN, 0);

        try {
            Bitmap bitmap = BitmapUtils.createQRImage(qrKey, (int) getResources().getDimension(R.dimen.dp_188),
                    (int) getResources().getDimension(R.dimen.dp_188));
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // Each case checks login state itself. Only the user policy row works without login, and
        // the top row and name label start login instead of showing a toast.
        switch (v.getId()) {
            case R.id.image_avatar:
                if (LoginBusiness.isLogin()) {
                    ToastUtils.showToast(context, getString(R.string.modify_avatars));
                } else {
                    ToastUtils.showToast(context, getString(R.string.register2_aty_login_first));
                }

                break;
            case R.id.rl_delete:
                if (LoginBusiness.isLogin())
                    showDeleteDialog();
                else
                    ToastUtils.showToast(context, getString(R.string.personal_fragment_login_first));
                break;
            case R.id.rl_feedback:
                if (LoginBusiness.isLogin()) {
                    Intent intent = new Intent(context, FeedBackHelpActivity.class);
                    // The feedback screen receives the owned devices as a Gson JSON string in the
                    // "devices" extra, so getOwnerList must run right before the serialization.
                    getOwnerList();
                    String devices = new Gson().toJson(myDeviceOwnerList);
                    intent.putExtra("devices", devices);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(context, getString(R.string.personal_fragment_login_first));
                }
                break;
            case R.id.rl_logout:
                if (LoginBusiness.isLogin()) {
                    showLogoutDialog();
                } else {
                    ToastUtils.showToast(context, getString(R.string.personal_fragment_login_first));
                }
                break;
            case R.id.rl_scan:
                if (LoginBusiness.isLogin()) {
                    // requestEach emits one Permission result per requested permission; only the
                    // camera is requested here, so accept runs once for each request.
                    new RxPermissions(getActivity())
                            .requestEach(Manifest.permission.CAMERA)
                            .subscribe(new Consumer<Permission>() {
                                @Override
                                public void accept(Permission permission) throws Exception {
                                    if (permission.granted) {
                                        Intent intent = new Intent(context, MyScanActivity.class);
                                        // Launched for a result so that the scanned text comes
                                        // back to onActivityResult under RESULT_CODE_QR_SCAN.
                                        startActivityForResult(intent, RESULT_CODE_QR_SCAN);
                                    } else {
                                        // camera permission denied
                                        ToastUtils.showToast(context, getString(R.string.access_camera));
                                    }
                                }
                            });
                } else {
                    ToastUtils.showToast(context, getString(R.string.personal_fragment_login_first));
                }

                break;
            case R.id.rl_share:
                if (LoginBusiness.isLogin()) {
                    getOwnerList();
                    // With isHor true, rows are rebuilt and shown, the vertical arrow appears, and
                    // isHor becomes false. The next tap hides the list, shows the horizontal arrow
                    // and sets isHor back to true. Rows are rebuilt only when expanding, and with
                    // no owned devices nothing toggles.
                    if (myDeviceOwnerList.size() > 0) {
                        if (isHor)
                            showDeviceList();
                        linear_device.setVisibility(isHor ? View.VISIBLE : View.GONE);
                        image_share_ver.setVisibility(isHor ? View.VISIBLE : View.GONE);
                        image_share_hor.setVisibility(isHor ? View.GONE : View.VISIBLE);
                        isHor = isHor ? false : true;
                    } else {
                        ToastUtils.showToast(context, getString(R.string.personal_fragment_nodeivce_toshare));
                    }
                } else {

                    ToastUtils.showToast(context, getString(R.string.personal_fragment_login_first));
                }

                break;

            case R.id.rl_top:
                // Tapping the header only starts login when logged out; when logged in it does
                // nothing.
                if (!LoginBusiness.isLogin())
                    login();
                break;

            case R.id.tv_name:
                // The stored invalid-token flag is checked before the login state, so even a
                // logged-in user is sent back to login while the flag is set; login success clears
                // it.
                if (SpUtils.getBoolean(context, Constants_.KEY_IoTToken_Invalid)) {
                    login();
                } else if (LoginBusiness.isLogin()) {
                    showReNameDialog();
                } else
                    login();
                break;
            case R.id.rl_user_policy:
                // Opens with no login check, unlike the other rows.
                startActivity(new Intent(context, UserPolicyActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Wires the rename dialog's input and buttons. It must run after nameDialog is assigned,
     * because it installs a dismiss listener on that dialog; showReNameDialog keeps that order.
     */
    public void initReNameView(View view) {

        EditText et_userName = (EditText) view.findViewById(R.id.et_username);
        // UserUtils.setInputFilter limits what can be typed, and UserUtils.isMatch checks the
        // whole name again on confirm.
        UserUtils.setInputFilter(et_userName);

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.dismiss(nameDialog);
            }
        });

        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_userName.getText().toString();

                // Checks run in order, empty first and then the pattern; on either failure the
                // dialog stays open with the text kept.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(context, getString(R.string.fgm_per_username_null));
                    return;
                }
                if (!UserUtils.isMatch(name)) {
                    ToastUtils.showToast(context, getString(R.string.personal_fragment_name_wrong));
                    return;
                }
                // The dialog closes before the request is sent; its dismiss listener clears the
                // field, so the local name holds the value for the callback.
                AlertDialogUtils.dismiss(nameDialog);
                Map<String, Object> map = new HashMap<>();
                map.put("displayName", name);

                // Sends the new value under the key "displayName" through the account UI service,
                // using the application context from MyApplication.
                OpenAccountSDK.getService(OpenAccountUIService.class).updateProfile(MyApplication.getInstance(), map, new LoginCallback() {
                    @Override
                    public void onSuccess(OpenAccountSession openAccountSession) {
                        // The success path updates the label and the nickName field only after
                        // posting to wh, so the view change runs on the handler's looper.
                        wh.post(() -> {
                            ToastUtils.showToast(context, getString(R.string.fgm_per_reset_suc));
                            nickName = name;
                            tv_userName.setText(name);
                        });
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        wh.post(() -> ToastUtils.showToast(context, getString(R.string.fgm_per_reset_fail)));
                    }
                });
            }
        });

        // Clearing on dismiss means every reopening of the reused dialog starts with an empty
        // field.
        nameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                et_userName.setText("");
            }
        });
    }

    /**
     * Builds the rename dialog once and stops taps outside from closing it; later calls only
     * reshow it if it is hidden.
     */
    public void showReNameDialog() {
        if (nameDialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_username, null);
            nameDialog = AlertDialogUtils.showDialog(context, view, width, height);
            nameDialog.setCanceledOnTouchOutside(false);
            initReNameView(view);
        } else {
            if (!nameDialog.isShowing())
                nameDialog.show();
        }
    }

    /**
     * Inflates a fresh layout and points the del_tv fields at its widgets on each call. The dialog
     * is created from that view only on the first call; after that the existing dialog is reshown.
     */
    public void showDeleteDialog() {
        View view = inflater.inflate(R.layout.layout_del_dialog, null);

        TextView del_tv_cancel = (TextView) view.findViewById(R.id.tv_del_cancel);
        TextView del_tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        del_tv_content = (TextView) view.findViewById(R.id.tv_content);
        del_tv_title = (TextView) view.findViewById(R.id.del_tv_title);

        // Both buttons share one listener class, which dispatches on the view id to tell cancel
        // from confirm.
        del_tv_cancel.setOnClickListener(new MyDeleteListener());
        del_tv_confirm.setOnClickListener(new MyDeleteListener());

        if (deleteDialog == null) {
            deleteDialog = AlertDialogUtils.showDialog(context, view, width, height);
        } else {
            if (!deleteDialog.isShowing()) {
                deleteDialog.show();
            }
        }
    }

    /**
     * Creates the logout dialog on first use and otherwise reshows it; the cancel and confirm
     * handlers are set after the dialog is made.
     */
    public void showLogoutDialog() {
        View view = inflater.inflate(R.layout.exit_dialog, null);
        if (logoutDialog == null) {
            logoutDialog = AlertDialogUtils.showDialog(context, view, width, height);
        } else {
            if (!logoutDialog.isShowing()) {
                logoutDialog.show();
            }
        }

        TextView cancel = (TextView) view.findViewById(R.id.tv_logout_cancel);
        TextView confirm = (TextView) view.findViewById(R.id.tv_logout_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.dismiss(logoutDialog);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.dismiss(logoutDialog);
                // A successful logout restores the logged-out look through reset and then starts
                // login again.
                LoginBusiness.logout(new ILogoutCallback() {
                    @Override
                    public void onLogoutSuccess() {
                        reset();
                        login();
                    }

                    @Override
                    public void onLogoutFailed(int i, String s) {
                        // A failed logout is only logged, so the screen stays in its logged-in
                        // state.
                        Log.e(TAG, "onLogoutFailed s = " + s);
                    }
                });
            }
        });

    }

    /**
     * Fills linear_device with one row per owned device and a divider before the first row and
     * between rows, with none after the last. Three devices give six children: line, row, line,
     * row, line, row.
     */
    public void showDeviceList() {

        linear_device.removeAllViews();
        for (int i = 0; i < myDeviceOwnerList.size(); i++) {

            if (i == 0)
                addLine();

            TextView tv_device = new TextView(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Padding is given in dp and turned into pixels through DisplayUtil.dip2px: 64dp on
            // the left and 15dp on the other sides.
            tv_device.setPadding(DisplayUtil.dip2px(context, 64f), DisplayUtil.dip2px(context, 15f), DisplayUtil.dip2px(context, 15f), DisplayUtil.dip2px(context, 15f));
            tv_device.setLayoutParams(params);
            String nickName = myDeviceOwnerList.get(i).getNickName();
            String devicename = myDeviceOwnerList.get(i).getDeviceName();
            String iotId = myDeviceOwnerList.get(i).getIotId();
            // The label prefers the device nickname and falls back to the device name when the
            // nickname is empty or null.
            if (!TextUtils.isEmpty(nickName)) {
                tv_device.setText(nickName);
            } else {
                tv_device.setText(devicename);
            }
            tv_device.setTextSize(14);
            tv_device.setBackgroundResource(R.drawable.rl_top_back);

            Log.e(TAG, "iotId = " + iotId);
            // Each row gets its own MyListener holding that row's iotId, so the tap requests a
            // share code for that one device only.
            tv_device.setOnClickListener(new MyListener(iotId));
            linear_device.addView(tv_device);

            if (i != myDeviceOwnerList.size() - 1)
                addLine();
        }
    }

    /**
     * Adds a divider one dp high with 65dp of inset on the left and 30dp on the right, appended at
     * the current end of linear_device.
     */
    public void addLine() {
        View view = new View(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 1f));
        params.leftMargin = DisplayUtil.dip2px(context, 65f);
        params.rightMargin = DisplayUtil.dip2px(context, 30f);
        view.setLayoutParams(params);
        view.setBackgroundColor(Color.parseColor("#dcdcdc"));
        linear_device.addView(view);
    }

    /**
     * Binds the device behind a share code through the cloud bind manager and toasts the outcome;
     * the error is also logged.
     */
    public void bindDevice(String qrKey) {
        AC.bindMgr().bindDeviceWithShareCode(qrKey, new PayloadCallback<ACUserDevice>() {
            @Override
            public void success(ACUserDevice v) {
                ToastUtils.showToast(context, getString(R.string.main_aty_bind_suc));
            }

            @Override
            public void error(ACException error) {
                MyLog.e(TAG, "bindDevice error==:" + error.toString());
                ToastUtils.showToast(context, getString(R.string.main_aty_bind_fail));
            }
        });
    }



    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * When the fragment becomes hidden while the list is expanded, this collapses it the same way
     * the share tap does, so the screen shows a collapsed list when it appears again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (!isHor) {
                linear_device.setVisibility(View.GONE);
                image_share_ver.setVisibility(View.GONE);
                image_share_hor.setVisibility(View.VISIBLE);
                // Inside this branch isHor is always false, so the flip sets it to true.
                isHor = isHor ? false : true;
            }
        }
    }

    /**
     * Returns the app's versionName from PackageManager, or null when the package lookup throws;
     * initData skips the label in that case.
     */
    public String getVersion() {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @android.support.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String qrKey = data != null ? data.getStringExtra("result") : null;
        MyLog.e(TAG,"onActivityResult qrKey = "+qrKey+" requestCode = " +requestCode+" resultCode = "+ resultCode);
    }


    /**
     * Click handler for one device row: it requests a share code for that device's iotId and shows
     * the returned key as a QR dialog.
     */
    public class MyListener implements View.OnClickListener {
        private String iotId;

        public MyListener(String iotId) {
            this.iotId = iotId;
        }

        @Override
        public void onClick(View v) {
            Log.e(TAG, "onClick iotId = " + iotId);

            ArrayList<String> iotIdList = new ArrayList<>();
            iotIdList.add(iotId);
            params.clear();
            params.put(Constants_.KEY_IOT_ID_LIST, iotIdList);

            // Calls the share-code path at API version "1.0.2" with a single-element IoT id list.
            requestManager.send(Constants_.PATH_GENE_SHARE_CODE, "1.0.2", params, new MyRequestListener() {

                @Override
                public void onFailure(IoTRequest request, Exception e) {
                    // Network failures are logged and reported with a toast posted through wh.
                    MyLog.e(TAG, "get shareCode onFailure e = " + e.toString());
                    wh.post(() -> ToastUtils.showToast(context, getString(R.string.per_fgm_gain_fail)));
                }

                @Override
                public void onResponse(IoTRequest request, IoTResponse response) {
                    MyLog.e(TAG, String.valueOf(response.getData()));
                    // Only code 200 is parsed; any other code, or an empty key under KEY_QR_KEY,
                    // ends the tap with no dialog and no message.
                    if (response.getCode() == 200) {
                        JSONObject json = JSONObject.parseObject(response.getData().toString());
                        String qrKey = json.getString(Constants_.KEY_QR_KEY);
                        if (!TextUtils.isEmpty(qrKey)) {
                            // The dialog is built inside a wh post, because it inflates views and
                            // would not run safely on the request's callback thread.
                            wh.post(() -> {
                                showQrDialog(qrKey);
                            });
                        }
                    }
                }
            });
        }
    }

    public class MyTextWatcher implements TextWatcher {

        private int editStart;
        private int editEnd;
        private CharSequence temp;
        private final int charMaxNum = 12;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = editText.getSelectionStart();
            editEnd = editText.getSelectionEnd();
            if (temp.length() > charMaxNum) {
                ToastUtils.showToast(context, getString(R.string.feedback_aty_count_limit));
                s.delete(editStart - 1, editEnd);
                editText.setText(s);
                editText.setSelection(editStart);
            }

        }
    }

    /**
     * Starts the SDK login flow. Success clears the invalid-token flag and opens MainActivity
     * through the stored context. Failure is ignored, so the screen stays as it was.
     */
    public void login() {
        LoginBusiness.login(new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                // Clearing this flag is what lets a later tap on the name label open the rename
                // dialog instead of forcing login again.
                SpUtils.saveBoolean(context, Constants_.KEY_IoTToken_Invalid, false);
                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onLoginFailed(int i, String s) {
            }
        });
    }

    /**
     * Restores the logged-out look: it puts back the login prompt text, collapses the device list
     * and sets isHor to true so the next share tap expands it again.
     */
    public void reset() {
        tv_userName.setText(getString(R.string.personal_fragment_login_register));
        isHor = true;
        linear_device.setVisibility(View.GONE);
        image_share_ver.setVisibility(View.GONE);
        image_share_hor.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the delete dialog's two buttons by view id. Confirm sends an account-unregister
     * request at API version "1.0.6" with no parameters, then logs out and restarts login when the
     * server answers 200.
     */
    public class MyDeleteListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_del_cancel:
                    AlertDialogUtils.dismiss(deleteDialog);
                    break;
                case R.id.tv_confirm:
                    // The dialog is dismissed before the request, so a failure is reported only by
                    // a toast.
                    AlertDialogUtils.dismiss(deleteDialog);

                    requestManager.send(Constants_.PATH_UNREGISTER_ACCOUNT, "1.0.6", null, new MyRequestListener() {
                        @Override
                        public void onFailure(IoTRequest ioTRequest, Exception e) {
                            MyLog.e(TAG, e.toString());
                            wh.post(() -> ToastUtils.showToast(context, getString(R.string.fb_aty_commit)));
                        }

                        @Override
                        public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                            // The whole response is handled inside a wh post, so the logout call,
                            // reset and toasts all run on the handler's looper.
                            wh.post(() -> {
                                if (ioTResponse.getCode() == 200) {
                                    LoginBusiness.logout(new ILogoutCallback() {
                                        @Override
                                        public void onLogoutSuccess() {
                                            reset();
                                            login();
                                        }

                                        @Override
                                        public void onLogoutFailed(int i, String s) {
                                            // The SDK's failure message is shown to the user as it
                                            // is, unlike the logout dialog, which only logs it.
                                            ToastUtils.showToast(context, s);
                                        }
                                    });
                                } else {
                                    ToastUtils.showToast(context, getString(R.string.fb_aty_commit));
                                }
                            });
                        }
                    });

                    break;
            }
        }
    }
}
