/*
 * Runs a feedback form where the user enters a contact email, product model, issue category,
 * optional robot and up to 140 characters of text, and can attach pictures from the camera or
 * gallery. The robot list comes as JSON in the launching intent and is parsed once in onCreate.
 * The model and robot fields share one popup whose item list is refilled on each opening;
 * clickEditText and mPosition record which field opened it and which robot was picked. Pictures go
 * from a permission check to a chooser dialog, then to onActivityResult, a worker thread and a
 * handler message, and end up in datas, which the grid shows. Submitting validates the fields and
 * sends an IoT API request; its response is handled on the main thread through wh.
 */
package com.brilerel.robot.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.badoo.mobile.util.WeakHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.brilerel.robot.R;
import com.brilerel.robot.adapter.GridViewAddImagesAdapter;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.DeviceInfoBean;
import com.brilerel.robot.utils.AlertDialogUtils;
import com.brilerel.robot.utils.AppUtils;
import com.brilerel.robot.utils.BitmapUtils;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DecodePictureByUriUtils;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.KeyboardUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.ProductUtil;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.UserUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = FeedBackActivity.class.getSimpleName();

    private TextView tv_numbs;
    private EditText et_contents;
    private EditText et_email;
    private Context context;
    /**
     * Each entry is a map with the single key "uri". The same list backs the grid adapter, so grid
     * positions below its size are pictures and the position just past them is the add tile.
     */
    private List<Map<String, String>> datas;
    private EditText et_type,et_issue,et_nickName;
    private GridView gridView;
    private Button bt_commit;
    private File tempFile;
    private GridViewAddImagesAdapter gridViewAddImagesAdapter;
    /**
     * Message code that the handler matches to route a picked or captured picture URI into
     * photoUri.
     */
    private final int GRID_VIEW_URI = 3;
    /**
     * LOCAL_PIC and TAKE_PIC are request codes that let onActivityResult tell a gallery pick from
     * a camera capture.
     */
    private final int LOCAL_PIC = 0x0001;
    private final int TAKE_PIC = 0x0002;
    /**
     * Folder on external storage where takePic creates camera output files.
     */
    private final String IMAGE_DIR = Environment.getExternalStorageDirectory().getPath() + "/ilife";
    private final String PHOTO_FILE_NAME = "temp_photo.jpg";
    private Dialog picDialog;
    private PopupWindow typePop;
    /**
     * models fills the popup for the type field and nickNames fills it for the robot field; the
     * order of issues sets the numeric type sent by commit.
     */
    ArrayList<String> models;
    ArrayList<String> issues;
    ArrayList<String> nickNames;
    /**
     * Adapter over list, which showPopup clears and refills before each display.
     */
    ArrayAdapter<String> mArrayAdapter;
    private ImageView image_back;
    /**
     * getByteList rebuilds piclist, and the byte fields hold the most recent decoded result.
     */
    public List<byte[]> piclist;
    private byte[] byte1;
    private byte[] byte2;
    private byte[] byte3;
    /**
     * -1 means no robot has been chosen from the popup yet.
     */
    private int mPosition = -1;
    /**
     * permissions and index collect the per-permission results in getPermissions until every
     * requested permission has reported.
     */
    private ArrayList<String> permissions;
    private int index;
    /**
     * Posts the IoT callback results onto the main thread before they touch dialogs, toasts or
     * finish().
     */
    WeakHandler wh = new WeakHandler();
    WeakHandler handler;
    ArrayList<String> list;
    /**
     * The field whose tap opened the popup, so a selected item is written back to that field.
     */
    EditText clickEditText;
    Dialog loadingDialog;
    AlertDialog alertDialog;
    List<DeviceInfoBean> deviceInfoBeans;

    {
        // Built in an instance initializer, so it exists before onCreate. msg.obj is the Uri
        // posted by upLoadIamge, and its string form is what datas stores. Returning false tells
        // the Handler that this callback did not fully consume the message.
        handler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == GRID_VIEW_URI) {
                    photoUri(msg.obj.toString());
                }
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initView binds the fields and listeners that getDevices may change,
        // and initData creates datas before the adapter wraps it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        initData();
        getDevices();
        gridViewAddImagesAdapter = new GridViewAddImagesAdapter(datas, this);
        gridView.setAdapter(gridViewAddImagesAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on an existing picture opens it full size. A tap past the last picture,
                // which is the add tile, asks for storage and camera permission before offering a
                // source.
                if (position < datas.size()) {
                    //有图片的情况下，跳转展示大图
                    String uri = datas.get(position).get("uri");
                    Intent intent = new Intent(context, ImagePriviewActivity.class);
                    intent.putExtra("picUri", uri);
                    startActivity(intent);
                } else {
                    getPermissions();
                }
            }
        });
    }

    /**
     * If parsing throws, the list falls back to empty. Each robot is shown by its nick name, or by
     * its device name when the nick name is empty, and nickNames keeps the same index order as
     * deviceInfoBeans so popup positions map back to beans.
     */
    private void getDevices() {
        try {
            String devices = getIntent().getStringExtra("devices");
            Gson gson = new Gson();
            deviceInfoBeans = gson.fromJson(devices,
                    new TypeToken<List<DeviceInfoBean>>() {
                    }.getType());
        } catch (Exception e) {
            deviceInfoBeans = new ArrayList<>();
        }
        nickNames = new ArrayList<>();
        // With no robots, the field shows the "none" text and its click listener, added earlier by
        // setListener, is removed so the popup cannot open for it.
        if(deviceInfoBeans.size() == 0){
            et_nickName.setText(getString(R.string.none));
            et_nickName.setOnClickListener(null);
        }else {
            for (int i = 0; i < deviceInfoBeans.size(); i++) {
                nickNames.add(TextUtils.isEmpty(deviceInfoBeans.get(i).getNickName()) ? deviceInfoBeans.get(i).getDeviceName() : deviceInfoBeans.get(i).getNickName());
            }
        }
    }

    private void initView() {
        // Keeps the activity as context for dialogs, toasts and adapters, and creates the loading
        // dialog once for reuse.
        context = this;
        loadingDialog = DialogUtils.createLoadingDialog_(context);
        gridView = (GridView) findViewById(R.id.grideView);
        image_back = (ImageView) findViewById(R.id.image_back);
        tv_numbs = (TextView) findViewById(R.id.tv_numbs);
        bt_commit = (Button) findViewById(R.id.bt_commit);
        et_contents = (EditText) findViewById(R.id.et_content);
        et_email = (EditText) findViewById(R.id.et_email);
        et_type = (EditText) findViewById(R.id.et_type);
        et_issue = (EditText) findViewById(R.id.et_issue);
        et_nickName = findViewById(R.id.et_nickName);
        findViewById(R.id.image_feedback_record).setOnClickListener(this);
        setListener();
    }

    public void initData() {
        list = new ArrayList<>();
        datas = new ArrayList<>();
        piclist = new ArrayList<>();
        permissions = new ArrayList<>();
        models = ProductUtil.getProductNamesArray(this);
        // The position of each issue is used by commit: indexOf plus one gives the type, so the
        // fourth entry, the app issue, is sent as 4.
        issues = new ArrayList<>();
        issues.add(getString(R.string.device_issue));
        issues.add(getString(R.string.network_connect_issue));
        issues.add(getString(R.string.function_design_issue));
        issues.add(getString(R.string.app_issue));
        issues.add(getString(R.string.other_issue));
    }

    /**
     * Builds a new PopupWindow each time, with a list adapter over the shared list. The width
     * copies et_type, which only has a measured width after layout, which is why this runs from
     * onWindowFocusChanged.
     */
    private void initPop() {

        final View view = LayoutInflater.from(FeedBackActivity.this).inflate(R.layout.typelist, null);
        initPopView(view);
        ListView listView = (ListView) view.findViewById(R.id.recyclerView);
        mArrayAdapter = new ArrayAdapter<>(FeedBackActivity.this,
                R.layout.simple_list_item, R.id.simple_list_item_textView, list);
        listView.setAdapter(mArrayAdapter);
        typePop = new PopupWindow(FeedBackActivity.this);
        typePop.setContentView(view);
        typePop.setWidth(et_type.getWidth());
        typePop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it, and focusable lets it take key and touch focus while shown.
        typePop.setBackgroundDrawable(new ColorDrawable());
        typePop.setOutsideTouchable(true);
        typePop.setFocusable(true);
    }

    public void initPopView(View view) {
        ListView listView = view.findViewById(R.id.recyclerView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A robot's index is kept for commit(), which reads deviceInfoBeans at this
                // position; the text goes to the field whose tap opened the popup.
                if (clickEditText == et_nickName) mPosition = position;
                // list holds whichever items showPopup loaded for this opening, so the position
                // matches the visible row.
                clickEditText.setText(list.get(position));
                typePop.dismiss();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each gain of window focus rebuilds the popup and replaces mArrayAdapter, so showPopup
        // always works with the latest pair.
        if (hasFocus){
            initPop();
        }
    }

    private void setListener() {
        image_back.setOnClickListener(this);
        bt_commit.setOnClickListener(this);
        et_type.setOnClickListener(this);
        et_issue.setOnClickListener(this);
        et_nickName.setOnClickListener(this);
        et_contents.addTextChangedListener(new MyTextWatcher());
    }


    @Override
    public void onClick(View v) {
        // One handler serves the back button, the form fields, the picture chooser dialog's items
        // and the submit button.
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.et_type:
            case R.id.et_nickName:
                // Recorded before showing the popup so the item click knows which field to fill.
                clickEditText = (EditText) v;
                showPopup(v);
                break;
            case R.id.et_issue:
                showIssueDialog();
                break;
            case R.id.tv_takePic:  //照相
                // Each chooser option closes picDialog before starting the camera or gallery.
                picDialog.dismiss();
                takePic();
                break;
            case R.id.tv_localPic:
                picDialog.dismiss();
                localPic();
                break;
            case R.id.feenback_cancle:
                picDialog.dismiss();
                break;
            case R.id.bt_commit:
                // Checks run in a fixed order: email present, email format, issue, type, robot
                // name (only when robots exist), then content. The first failure shows its toast
                // and stops the submission.
                final String content = et_contents.getText().toString();
                final String contact = et_email.getText().toString();
                final String type = et_type.getText().toString();
                String issue = et_issue.getText().toString();
                String nickName = et_nickName.getText().toString();
                if (TextUtils.isEmpty(contact)) {
                    ToastUtils.showToast(context, getString(R.string.feedback_aty_email_isnull));
                    return;
                }
                if (!UserUtils.isEmail(contact)) {
                    ToastUtils.showToast(context, getString(R.string.register1_aty_email_wrong));
                    return;
                }
                if (TextUtils.isEmpty(issue)) {
                    ToastUtils.showToast(context, getString(R.string.select_issue_type));
                    return;
                }
                if (TextUtils.isEmpty(type)) {
                    ToastUtils.showToast(context, getString(R.string.feedback_aty_type_null));
                    return;
                }
                if(deviceInfoBeans.size() > 0){
                    if(TextUtils.isEmpty(nickName)){
                        ToastUtils.showToast(context, getString(R.string.choose_robot_name));
                        return;
                    }
                }
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(context, getString(R.string.feedback_aty_content_isnull));
                    return;
                }
                commit(contact, content, type,issue);
                break;
            // After starting the record screen, control falls into default, which only breaks.
            case R.id.image_feedback_record:
                startActivity(new Intent(this, FeedbackRecordActivity.class));
            default:
                break;
        }
    }

    /**
     * Asks the account service whether the address exists; shows an unknown-address toast when the
     * answer is false and an error-code toast on failure.
     */
    private void checkEmailIsExist(String contact, final String type, final String content) {
        AC.accountMgr().checkExist(contact,
                new PayloadCallback<Boolean>() {
                    @Override
                    public void success(Boolean o) {
                        if (!o) {
                            // 邮箱不存在
                            ToastUtils.showToast(context, getString(R.string.register1_aty_unknow_address));
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        ToastUtils.showErrorToast(context, e.getErrorCode());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers return a code other than RESULT_OK and are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case LOCAL_PIC:
                    // For the gallery, the chosen picture's content URI comes back in the result
                    // intent.
                    upLoadIamge(data.getData());
                    break;
                case TAKE_PIC:
                    // The camera wrote into tempFile, which takePic chose, so the URI is rebuilt
                    // from it with the same provider authority.
                    if (tempFile != null) {
                        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", tempFile);
                        upLoadIamge(uri);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The worker thread only posts a message. The handler then delivers the URI to photoUri on the
     * thread its Looper belongs to, so datas and the adapter change there.
     */
    private void upLoadIamge(final Uri uri) {
        //启动新线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = GRID_VIEW_URI;
                msg.obj = uri;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Appends one picture entry and refreshes the grid, which moves the add tile one position
     * further.
     */
    public void photoUri(String uri) {
        Map<String, String> map = new HashMap<>();
        map.put("uri", uri);
        datas.add(map);
        gridViewAddImagesAdapter.notifyDataSetChanged();
    }

    /**
     * Inflates the chooser layout, wraps it in the shared dialog style and wires its three options
     * back to onClick before showing it.
     */
    public void showPhotoDialog() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.feedback_dialog, null);
        picDialog = DialogUtils.showUnifyDialog(context, contentView);
        initDialogView(contentView);
        picDialog.show();
    }

    //初始化dialog中的视图
    public void initDialogView(View view) {
        TextView tv_takePic = (TextView) view.findViewById(R.id.tv_takePic);
        TextView tv_localPic = (TextView) view.findViewById(R.id.tv_localPic);
        TextView tv_cancle = (TextView) view.findViewById(R.id.feenback_cancle);
        tv_takePic.setOnClickListener(this);
        tv_localPic.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
    }

    /**
     * mkdir creates only the last folder level. The file name is the current millisecond count
     * followed by an underscore and PHOTO_FILE_NAME, so each capture gets a new file.
     */
    public void takePic() {
        File dir = new File(IMAGE_DIR);
        if (!dir.exists()) {
            dir.mkdir();
        }
        tempFile = new File(dir, System.currentTimeMillis() + "_" + PHOTO_FILE_NAME);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app receives a content URI from the FileProvider whose authority is the
        // package name plus ".provider", and writes the photo to it.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", tempFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, TAKE_PIC);
    }

    public void localPic() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, LOCAL_PIC);
    }

    /**
     * Sends phone model, app version, selected robot, numeric issue type, text and contact through
     * the IoT API client.
     */
    private void commit(final String contact, final String content, final String type,String issue) {
        String model = Build.MODEL;
        String version = AppUtils.getVersion(context);

        // indexOf gives -1 when the text matches no entry, which makes the type 0. A match on the
        // first entry, the device issue, gives 1.
        int issueType = issues.indexOf(issue) + 1;
        MyLog.e(TAG, "commit content = " + content + " issue = " + issue + " type = " + issueType);
        String productKey = "";
        String iotId = "";
        String name = "";
        // mPosition stays -1 until a robot is picked in the popup; the range check then leaves
        // productKey, iotId and the device name as empty strings instead of indexing
        // deviceInfoBeans.
        if (mPosition >= 0 && mPosition < deviceInfoBeans.size()) {
            productKey = deviceInfoBeans.get(mPosition).getProductKey();
            iotId = deviceInfoBeans.get(mPosition).getIotId();
            name = TextUtils.isEmpty(deviceInfoBeans.get(mPosition).getNickName()) ? deviceInfoBeans.get(mPosition).getDeviceName() : deviceInfoBeans.get(mPosition).getNickName();
        }
        IoTRequestBuilder requestBuilder = new IoTRequestBuilder()
                .setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS)
                .setPath(Constants_.PATH_ADD_FEEDBACK)
                .setApiVersion("1.0.1")
                .addParam("mobileSystem","Android")
                .addParam("mobileModel", model)
                .addParam("appVersion", version)
                .addParam("productKey", productKey)
                .addParam("iotId", iotId)
                .addParam("devicename", name)//机器人昵称或者型号
                .addParam("type", issueType)//问题类型 1硬件问题  2网络连接问题  3功能设计问题  4 app问题  5 其他问题
                .addParam("content", content)//意见描述
                .addParam("contact", contact)
                .addParam("topic", issue);
        IoTRequest ioTRequest = requestBuilder.build();

        // send is asynchronous; both callbacks hand their work to wh so dialog and toast calls run
        // on the main thread.
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                wh.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismiss(loadingDialog);
                        ToastUtils.showToast(context, getString(R.string.fb_aty_commit));
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                MyLog.e(TAG, "SS");
                wh.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismiss(loadingDialog);
                        // Only code 200 counts as success and closes the screen; any other code
                        // shows the same failure toast as onFailure.
                        if (ioTResponse.getCode() == 200) {
                            ToastUtils.showToast(context, getString(R.string.feedback_aty_commit_suc));
                            finish();
                        } else {
                            ToastUtils.showToast(context, getString(R.string.fb_aty_commit));
                        }

                    }
                });


            }
        });
    }

    /**
     * Returns null for null input; otherwise replaces piclist with a new list holding one decoded
     * byte array per stored URI, in grid order.
     */
    public List<byte[]> getByteList(List<Map<String, String>> datas) {
        if (datas != null) {
            piclist = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                byte2 = getBitmapBytes(Uri.parse(datas.get(i).get("uri")));
                piclist.add(byte2);
            }
            return piclist;
        } else {
            return null;
        }
    }

    public byte[] getBitmapBytes(Uri uri) {
        if (uri != null) {
            // Decodes the picture through DecodePictureByUriUtils with the given parameters, logs
            // the resulting size, then converts the bitmap to bytes.
            Bitmap bitmap = DecodePictureByUriUtils.decodeUri(context, uri, 50, 80);
            int bmpHeight = bitmap.getHeight();
            int bmpWidth = bitmap.getWidth();
            MyLog.e(TAG, "after compress height and width:" + bmpHeight + "--" + bmpWidth);
            byte3 = BitmapUtils.bitmapToByte(bitmap);
            return byte3;
        } else {
            return null;
        }
    }


    public boolean isByteUsable(byte[] bs) {
        // True only for a non-null array with at least one byte.
        return bs != null && bs.length > 0;
    }

    /**
     * Does nothing while the popup has not been built yet or is already showing. The soft keyboard
     * is hidden in every case.
     */
    public void showPopup(View anchor) {
        if (typePop != null) {
            if (!typePop.isShowing()) {
                list.clear();
                // The robot field loads the robot names and any other anchor loads the product
                // models, then the adapter is told to redraw.
                if (anchor.equals(et_nickName)) {
                    list.addAll(nickNames);
                } else {
                    list.addAll(models);
                }
                mArrayAdapter.notifyDataSetChanged();
                typePop.showAsDropDown(anchor, 0, 0);
            }
        }
        KeyboardUtils.hideSoftInput(this);
    }

    /**
     * Limits the feedback text to 140 characters and shows how many remain; after 130 characters
     * the counter reads 10.
     */
    public class MyTextWatcher implements TextWatcher {
        private CharSequence temp;
        private int editStart;
        private int editEnd;
        private final int charMaxNum = 140;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            tv_numbs.setText(getString(R.string.feedback_aty_text_count, (charMaxNum - s.length()) + ""));
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = et_contents.getSelectionStart();
            editEnd = et_contents.getSelectionEnd();
            // Over the limit, the range from one character before the selection start to the
            // selection end is deleted, the text is set again and the cursor is put back at its
            // old start.
            if (temp.length() > charMaxNum) {
                ToastUtils.showToast(context, getString(R.string.feedback_aty_count_limit));
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                et_contents.setText(s);
                et_contents.setSelection(tempSelection);
            }
        }
    }

    public void showIssueDialog() {
        // The bottom dialog lists the issue categories, and each row gets its own MyIssueListener.
        int padding = (int) getResources().getDimension(R.dimen.dp_20);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_issue_view, null);
        alertDialog = AlertDialogUtils.showDialogBottom(context, contentView, -1, -2, padding);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new MyIssueListener());
        contentView.findViewById(R.id.tv_device_issue).setOnClickListener(new MyIssueListener());
        contentView.findViewById(R.id.tv_network_issue).setOnClickListener(new MyIssueListener());
        contentView.findViewById(R.id.tv_function_issue).setOnClickListener(new MyIssueListener());
        contentView.findViewById(R.id.tv_app_issue).setOnClickListener(new MyIssueListener());
        contentView.findViewById(R.id.tv_other_issue).setOnClickListener(new MyIssueListener());
    }

    /**
     * Closes the issue dialog on any tap and copies the tapped row's text into et_issue unless the
     * row is cancel.
     */
    class MyIssueListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialogUtils.dismiss(alertDialog);
            int id = v.getId();
            switch (id) {
                case R.id.tv_cancel:
                    break;
                default:
                    TextView textView = (TextView) v;
                    et_issue.setText(textView.getText().toString());
                    break;
            }
        }
    }

    /**
     * requestEach reports once per requested permission. index counts the reports, and the
     * decision waits until all of them have arrived.
     */
    private void getPermissions() {
        index = 0;
        permissions.clear();
        String[] pers=new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(pers)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        index++;
                        if (permission.granted) {
                            permissions.add(permission.name);
                        }
                        if (index == pers.length) {
                            // Both granted opens the chooser. With one granted, the toast names
                            // the one still missing (storage when camera was granted, camera
                            // otherwise). With none granted, a combined toast is shown.
                            if (permissions.size() == pers.length) {
                                showPhotoDialog();
                            } else if (permissions.size() == (pers.length-1)) {
                               if(permissions.contains(Manifest.permission.CAMERA)){
                                   ToastUtils.showToast(context,getString(R.string.access_storage));
                               }else {
                                   ToastUtils.showToast(context,getString(R.string.access_camera));
                               }
                            } else {
                                ToastUtils.showToast(context,getString(R.string.access_camera_storage));
                            }
                        }
                    }
                });
    }
}
