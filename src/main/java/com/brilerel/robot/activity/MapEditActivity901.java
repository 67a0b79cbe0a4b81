/*
 * Android screen for editing a robot's map in one of three modes chosen by the EDIT_TAG intent
 * extra: virtual walls and forbidden zones, room selection, or whg areas. On create it reads all
 * device properties through the IoT API. onResponse then decodes the charge position, the selected
 * saved map and the mode's existing walls, zones or areas into MapEditView901's static lists, and
 * in wall/zone mode it starts a chain of real-time map requests through dataCallBack. Clicks in
 * onClick set the static edit flags, the selected state of the toolbar views and the dialogs.
 * Saving encodes the view's lists or the checked rooms into property-set requests, and a
 * successful set response closes the screen. The exit dialog can instead re-send the values
 * snapshotted at load time.
 */
package com.brilerel.robot.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.badoo.mobile.util.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.ForbiddenInfo;
import com.brilerel.robot.entity.HistoryInfo901;
import com.brilerel.robot.entity.Point;
import com.brilerel.robot.entity.RoomKeyCoordinate;
import com.brilerel.robot.entity.RoomNameInfo;
import com.brilerel.robot.entity.VirTualInfo;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.request.response.SavedMapInfoCallback;
import com.brilerel.robot.ui.MapEditView901;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.RealMapDataUtils;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapEditActivity901 extends BaseActivity implements View.OnClickListener, MyRequestListener {
    private final String TAG = MapEditActivity901.class.getSimpleName();
    /**
     * 自定义虚拟墙、禁区
     */
    private final int VIR_FBD = 1;
    /**
     * Values of editTag, read from the EDIT_TAG extra: 1 shows the ll_virfbd panel, 2 the ll_pat
     * panel and 3 the ll_whg panel. A missing extra gives 0, which matches no case, so no panel,
     * no title and no mode data are set up.
     */
    private final int PAT_ROM = 2;
    private final int DRA_ARE = 3;
    /**
     * Values of functionTag for the three drawing tools in the function dialog: VIR turns on
     * isVirEdit, MOP turns on isMopFbdEdit and OVA turns on isOvaFbdEdit.
     */
    private final int VIR = 1;
    private final int MOP = 2;
    private final int OVA = 3;
    /**
     * Passed to DialogUtils when the function dialog and the name dialog are built.
     */
    private final int EDIT_TYPE = 1;
    private final int ADD_EMPTY_TO_NAMELIST = 1;
    public static int space = 6;
    private Context context;
    private MapEditView901 cvView;
    private ImageView iv_vir, iv_mopfbd, iv_ovafbd, iv_pat, iv_pat_name, iv_vir_fbd, iv_vir_move, iv_count;
    private ImageView iv_whg, iv_whg_move;
    private ImageView iv_edit_exit, iv_edit_save;
    private TextView btn_liveroom, btn_bedroom, btn_cookroom, btn_bathroom, btn_custom;
    private ImageView iv_cancle;
    private TextView tv_name_confirm, tv_input_confirm;
    private TextView tv_title;
    private LinearLayout ll_guaid;
    private Dialog exitEditdialog, patnameDialog, inputDialog, tipsDialog, functionDialog;
    private Dialog sendDatadialog, loadingDialog;
    /**
     * These flags are static, so they outlive this activity and are shared by every instance; a
     * new screen sees the last values until clear() runs in initEditLayout.
     */
    public static boolean isVirEdit, isMopFbdEdit, isOvaFbdEdit, isPatEdit, isPatNameEdit, isUnifyMove, isWhgEdit;
    private String patName;
    private boolean isfinish;
    private EditText edt_input_name;
    private int cleanTime;
    /**
     * Snapshots of the walls, zones and whg areas as loaded from the device; the exit dialog
     * re-sends the wall and zone snapshots.
     */
    private ArrayList<VirTualInfo> sucVir_infoList;
    private ArrayList<ForbiddenInfo> sucFbd_infoList, sucWhg_infoList;
    private TextView tv_vir_move, tv_vir, tv_vir_fbd, tv_pat_name, tv_pat, tv_whg_move, tv_whg, tv_red_tips, tv_mopfbd, tv_ovafbd;
    private RelativeLayout rl_mopfbd, rl_ovafbd, rl_vir, rl_edit_map, rl_vir_fbd, rl_vir_move, rl_pat_name, rl_pat, rl_whg, rl_whg_move;
    private LinearLayout ll_virfbd, ll_pat, ll_whg;
    private LinearLayout.LayoutParams llparams;
    /**
     * chargeP and hostP both receive the decoded charge position, and together with the two circle
     * paths they feed the overlap checks in judgeVirtualAndForbidden.
     */
    private Point lastP, chargeP, hostP;
    private PointF centerP;
    private Path hostPH, chargePH;
    private boolean isFirstSelect;
    private int cleanMode, editTag;
    /**
     * The tool last picked in the function dialog; it starts at VIR and is read when the dialog
     * opens, when it closes, and when the wall/zone button is pressed again from move mode.
     */
    private int functionTag;
    /**
     * Bitmask of the checked rooms, rebuilt by sendCheckRoomData before each room save.
     */
    private int total;
    private ArrayList<int[]> cordList;
    private int checkWid, checkHei;
    private String serviceName, subdomain;
    private LayoutInflater inflater;
    private byte[] roadbyte;
    private long deviceId;
    private byte[] idByte;
    private String physicalDeviceId;

    //分割栏信息
    private HashMap<Integer, RoomNameInfo> nameList;
    /**
     * Room key and coordinate array taken from the last RoomKeyCoordinate event.
     */
    private int selectKey;
    private int[] nameCoordinate;

    /**
     * The order matters here. getTag must set editTag before initView lays out the mode, initView
     * sets context before initData reads the iot id with it, and initData creates params and
     * requestManager before getWorkStatus sends the first request. The EventBus registration is
     * paired with the unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_map_layout901);
        EventBus.getDefault().register(this);
        getTag();
        initView();
        initData();
        getWorkStatus();
    }

    /**
     * Creates the request map and manager that every later request reuses, and loads the device's
     * iot id from shared preferences.
     */
    private void initData() {
        params = new HashMap<>();
        requestManager = new RequestManager();
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads all device properties; the answer arrives in the PATH_GET_PROPERTIES branch of
     * onResponse, which loads everything the editor shows.
     */
    private void getWorkStatus() {
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        requestManager.send(Constants_.PATH_GET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, MapEditActivity901.this);
    }

    /**
     * editTag keeps its default 0 when the intent is null or has no EDIT_TAG extra.
     */
    private void getTag() {
        Intent intent = getIntent();
        if (intent != null) {
            editTag = intent.getIntExtra("EDIT_TAG", 0);
        }
    }

    /**
     * Sets default state, finds the toolbar views and adds the map view, then wires clicks, the
     * title and the starting mode. initEditLayout has to come last, because its clear() call
     * touches the toolbar views found above.
     */
    private void initView() {
        context = this;
        inflater = LayoutInflater.from(context);
        cleanMode = 6;
        cleanTime = 1;
        functionTag = 1;
        isFirstSelect = true;
        centerP = new PointF();
        lastP = new Point();
        chargeP = new Point();
        hostP = new Point();
        hostPH = new Path();
        chargePH = new Path();
        sucVir_infoList = new ArrayList<>();
        sucFbd_infoList = new ArrayList<>();
        sucWhg_infoList = new ArrayList<>();
        realMaplist = new ArrayList<>();
        cordList = new ArrayList<>();
        nameList = new HashMap<>();
        slamBtHm = new HashMap<>();

        // The check icon is measured at a quarter of its decoded size, and only its width and
        // height are kept, for centring room marks in getEvent. For example, a 96 by 96 bitmap
        // gives checkWid and checkHei of 24.
        Matrix matrix = new Matrix();
        matrix.postScale(0.25f, 0.25f); //长和宽放大缩小的比例
        Bitmap checkRoom = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_checked_orange);
        Bitmap resizeBmp = Bitmap.createBitmap(checkRoom, 0, 0, checkRoom.getWidth(), checkRoom.getHeight(), matrix, true);
        checkWid = resizeBmp.getWidth();
        checkHei = resizeBmp.getHeight();

        rl_edit_map = findViewById(R.id.rl_edit_map);
        rl_edit_map.setBackgroundColor(getResources().getColor(R.color.color_f2));
        iv_edit_exit = findViewById(R.id.iv_edit_exit);
        iv_edit_save = findViewById(R.id.iv_edit_save);
        tv_title = findViewById(R.id.tv_title);
        ll_guaid = findViewById(R.id.ll_guaid);
        ll_virfbd = findViewById(R.id.ll_virfbd);
        rl_vir_move = findViewById(R.id.rl_vir_move);
        iv_vir_move = findViewById(R.id.iv_vir_move);
        tv_vir_move = findViewById(R.id.tv_vir_move);
        rl_vir_fbd = findViewById(R.id.rl_vir_fbd);
        iv_vir_fbd = findViewById(R.id.iv_vir_fbd);
        tv_vir_fbd = findViewById(R.id.tv_vir_fbd);

        ll_pat = findViewById(R.id.ll_pat);
        rl_pat_name = findViewById(R.id.rl_pat_name);
        iv_pat_name = findViewById(R.id.iv_pat_name);
        tv_pat_name = findViewById(R.id.tv_pat_name);
        rl_pat = findViewById(R.id.rl_pat);
        iv_pat = findViewById(R.id.iv_pat);
        tv_pat = findViewById(R.id.tv_pat);

        ll_whg = findViewById(R.id.ll_whg);
        rl_whg_move = findViewById(R.id.rl_whg_move);
        iv_whg_move = findViewById(R.id.iv_whg_move);
        tv_whg_move = findViewById(R.id.tv_whg_move);
        rl_whg = findViewById(R.id.rl_whg);
        iv_whg = findViewById(R.id.iv_whg);
        tv_whg = findViewById(R.id.tv_whg);

        iv_count = findViewById(R.id.iv_count);
        tv_red_tips = findViewById(R.id.tv_red_tips);

        RelativeLayout rl_editmap = findViewById(R.id.rl_editmap);
        // The map view is created in code and added to rl_editmap, filling it in both directions.
        cvView = new MapEditView901(this);
        llparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cvView.setLayoutParams(llparams);
        rl_editmap.addView(cvView);

        setListener();
        setTitleName();
        initEditLayout();
    }

    /**
     * Runs on the main thread for each RoomKeyCoordinate posted to EventBus while this activity is
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(RoomKeyCoordinate roomKeyCoordinate) {
        Rect ptRect = roomKeyCoordinate.getPtRect();
        int x = ptRect.left + checkWid / 2;
        int y = ptRect.top + checkHei / 2;
        // The centre of this event's rect is written into this event's coordinate array. For
        // example, left 100 and checkWid 24 give x = 112.
        nameCoordinate = roomKeyCoordinate.getPresscoordinate();
        if (nameCoordinate != null) {
            nameCoordinate[0] = x;
            nameCoordinate[1] = y;
        }
        selectKey = roomKeyCoordinate.getIdkey();
        MyLog.e(TAG, "getEvent selectKey==:" + selectKey + "<->" + nameCoordinate[0] + "," + nameCoordinate[1] + ",");
    }

    private void setTitleName() {
        switch (editTag) {
            case VIR_FBD:
                tv_title.setText(R.string.edit_menu_vir);
                break;
            case PAT_ROM:
                tv_title.setText(R.string.edit_menu_patition);
                break;
            case DRA_ARE:
                tv_title.setText(R.string.edit_menu_wherego);
                break;
        }

    }

    /**
     * Only the toolbar views are wired here; the dialog views get this listener when their dialogs
     * are built, since they don't exist before then.
     */
    private void setListener() {
        iv_edit_exit.setOnClickListener(this);
        iv_edit_save.setOnClickListener(this);
        rl_vir_fbd.setOnClickListener(this);
        rl_vir_move.setOnClickListener(this);

        rl_pat.setOnClickListener(this);
        rl_pat_name.setOnClickListener(this);
        rl_whg.setOnClickListener(this);
        rl_whg_move.setOnClickListener(this);

        iv_count.setOnClickListener(this);
    }

    /**
     * Shows the panel and the starting tool for the current mode. Wall/zone and whg modes start in
     * move mode, and the room mode starts with the room-select button on. Wall/zone mode also
     * shows ll_guaid and the tips dialog.
     */
    private void initEditLayout() {
        // Resets the static flags first, because they may still hold values from an earlier
        // editing session.
        clear();
        switch (editTag) {
            case VIR_FBD:
                showTipsDialog();
                isUnifyMove = true;
                ll_virfbd.setVisibility(View.VISIBLE);
                ll_guaid.setVisibility(View.VISIBLE);
                iv_vir_move.setSelected(true);
                tv_vir_move.setSelected(true);
                break;
            case PAT_ROM:
                isPatEdit = true;
                ll_pat.setVisibility(View.VISIBLE);
                iv_pat.setSelected(true);
                tv_pat.setSelected(true);
                break;
            case DRA_ARE:
                isUnifyMove = true;
                ll_whg.setVisibility(View.VISIBLE);
                iv_whg_move.setSelected(true);
                tv_whg_move.setSelected(true);
                break;
        }
    }

    private void showTipsDialog() {
        View view = inflater.inflate(R.layout.dialog_edit_tips, null);
        tipsDialog = DialogUtils.showTipsDialog(context, view);
        // Touches outside are ignored, so only the button inside the dialog closes it.
        tipsDialog.setCanceledOnTouchOutside(false);
        Button bnt_know = view.findViewById(R.id.bnt_know);
        tipsDialog.show();
        bnt_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
            }
        });
    }

    /**
     * Handles clicks for the toolbar and for the function, name and input dialogs. The dialog
     * cases assume their dialog was built first, because their view fields are assigned only then.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_edit_exit:
                initExitVirtualDialog();
                break;
            case R.id.iv_edit_save:
                // What a save does depends on the mode. Walls and zones are checked against the
                // charge position and then sent as two separate requests, rooms need at least one
                // checked room, and whg areas are sent as they stand in the view's static list.
                switch (editTag) {
                    case VIR_FBD:
                        if (judgeVirtualAndForbidden()) {
                            return;
                        }
                        sendVirFbdData(MapEditView901.vtInfoList, MapEditView901.fbdInfoList);

                        break;
                    case PAT_ROM:
                        if (!cvView.isExistCheckRoom()) {
                            ToastUtils.showToast(context, getString(R.string.choseroom_empty));
                            return;
                        }
                        sendCheckRoomData();
                        break;
                    case DRA_ARE:
                        sendWhgData(MapEditView901.whgInfoList);
                        break;
                }
                break;

            case R.id.rl_vir_move:
                // Move mode turns off all three drawing flags; pressing it while it is already on
                // does nothing.
                if (!isUnifyMove) {
                    isUnifyMove = true;
                    iv_vir_move.setSelected(true);
                    tv_vir_move.setSelected(true);
                    isVirEdit = false;
                    isMopFbdEdit = false;
                    isOvaFbdEdit = false;
                    iv_vir_fbd.setSelected(false);
                    tv_vir_fbd.setSelected(false);
                }
                break;
            // The first press opens the function dialog, and its setInitFunction turns on the flag
            // for functionTag. Later presses from move mode restore that flag without the dialog.
            // A press while the button is already selected reopens the dialog so the tool can be
            // changed.
            case R.id.rl_vir_fbd:
                if (!iv_vir_fbd.isSelected()) {//其实就是为了选择编辑功能
                    isUnifyMove = false;
                    iv_vir_fbd.setSelected(true);
                    tv_vir_fbd.setSelected(true);
                    iv_vir_move.setSelected(false);
                    tv_vir_move.setSelected(false);
                    if (isFirstSelect) {
                        initFunctionSelectDialog();
                        isFirstSelect = false;
                    } else {
                        switch (functionTag){
                            case VIR:
                                isVirEdit = true;
                                break;
                            case MOP:
                                isMopFbdEdit = true;
                                break;
                            case OVA:
                                isOvaFbdEdit = true;
                                break;
                        }
                    }
                } else {//为了选择编辑
                    initFunctionSelectDialog();
                }
                break;
            // Each switch between the two room tools calls resetPatitionMapData on the view;
            // pressing the tool that is already active changes nothing.
            case R.id.rl_pat_name:
                if (!isPatNameEdit) {
                    isPatNameEdit = true;
                    iv_pat_name.setSelected(true);
                    tv_pat_name.setSelected(true);
                    isPatEdit = false;
                    iv_pat.setSelected(false);
                    tv_pat.setSelected(false);
                    cvView.resetPatitionMapData();

                }
                break;
            case R.id.rl_pat:
                if (!isPatEdit) {
                    isPatEdit = true;
                    isPatNameEdit = false;
                    iv_pat.setSelected(true);
                    tv_pat.setSelected(true);
                    iv_pat_name.setSelected(false);
                    tv_pat_name.setSelected(false);
                    cvView.resetPatitionMapData();
                }
                break;
            // The four preset name buttons act as one choice group: selecting one deselects the
            // other three.
            case R.id.btn_liveroom:
                if (!btn_liveroom.isSelected()) {
                    btn_liveroom.setSelected(true);
                    btn_bedroom.setSelected(false);
                    btn_cookroom.setSelected(false);
                    btn_bathroom.setSelected(false);
                }
                break;
            case R.id.btn_bedroom:
                if (!btn_bedroom.isSelected()) {
                    btn_bedroom.setSelected(true);
                    btn_liveroom.setSelected(false);
                    btn_cookroom.setSelected(false);
                    btn_bathroom.setSelected(false);
                }
                break;
            case R.id.btn_cookroom:
                if (!btn_cookroom.isSelected()) {
                    btn_cookroom.setSelected(true);
                    btn_bedroom.setSelected(false);
                    btn_liveroom.setSelected(false);
                    btn_bathroom.setSelected(false);
                }
                break;
            case R.id.btn_bathroom:
                if (!btn_bathroom.isSelected()) {
                    btn_bathroom.setSelected(true);
                    btn_cookroom.setSelected(false);
                    btn_bedroom.setSelected(false);
                    btn_liveroom.setSelected(false);
                }
                break;
            // The custom button replaces the preset name dialog with the free-text input dialog.
            case R.id.btn_custom:
                patnameDialog.dismiss();
                initInputNameDialog();
                break;
            case R.id.iv_cancle:
                patnameDialog.dismiss();
                break;
            // Cycles cleanTime from 1 to 2 to 3 and back to 1, changing the icon and showing a
            // matching toast at each step.
            case R.id.iv_count:
                if (cleanTime == 1) {
                    cleanTime = 2;
                    iv_count.setBackgroundResource(R.drawable.clean_count2);
                    ToastUtils.showToast(context,getString(R.string.clean_count2_ts));
                } else if (cleanTime == 2) {
                    cleanTime = 3;
                    iv_count.setBackgroundResource(R.drawable.clean_count3);
                    ToastUtils.showToast(context,getString(R.string.clean_count3_ts));
                } else if (cleanTime == 3) {
                    cleanTime = 1;
                    iv_count.setBackgroundResource(R.drawable.clean_count1);
                    ToastUtils.showToast(context,getString(R.string.clean_count1_ts));
                }
                break;
            //禁区
            case R.id.rl_ovafbd:
                // The three tool rows in the function dialog exclude each other. Choosing one
                // stores it in functionTag and closes the dialog, whose dismiss listener then
                // updates tv_red_tips. Choosing the row that is already selected leaves the dialog
                // open.
                if (!iv_ovafbd.isSelected()) {
                    isOvaFbdEdit = true;
                    isVirEdit = false;
                    isMopFbdEdit = false;
                    iv_ovafbd.setSelected(true);
                    tv_ovafbd.setSelected(true);
                    iv_vir.setSelected(false);
                    tv_vir.setSelected(false);
                    iv_mopfbd.setSelected(false);
                    tv_mopfbd.setSelected(false);
                    functionTag = OVA;
                    functionDialog.dismiss();
                }
                break;
            case R.id.rl_mopfbd:
                if (!iv_mopfbd.isSelected()) {
                    isMopFbdEdit = true;
                    isVirEdit = false;
                    isOvaFbdEdit = false;
                    iv_mopfbd.setSelected(true);
                    tv_mopfbd.setSelected(true);
                    iv_vir.setSelected(false);
                    tv_vir.setSelected(false);
                    iv_ovafbd.setSelected(false);
                    tv_ovafbd.setSelected(false);
                    functionTag = MOP;
                    functionDialog.dismiss();
                }
                break;
            //虚拟墙
            case R.id.rl_vir:
                if (!iv_vir.isSelected()) {
                    isVirEdit = true;
                    isMopFbdEdit = false;
                    isOvaFbdEdit = false;
                    iv_vir.setSelected(true);
                    tv_vir.setSelected(true);
                    iv_mopfbd.setSelected(false);
                    tv_mopfbd.setSelected(false);
                    iv_ovafbd.setSelected(false);
                    tv_ovafbd.setSelected(false);
                    functionTag = VIR;
                    functionDialog.dismiss();
                }
                break;
            // The whg panel has the same move-or-draw pair: each of these two buttons turns itself
            // on and the other one off.
            case R.id.rl_whg_move:
                if (!isUnifyMove) {
                    isUnifyMove = true;
                    isWhgEdit = false;
                    iv_whg_move.setSelected(true);
                    tv_whg_move.setSelected(true);
                    iv_whg.setSelected(false);
                    tv_whg.setSelected(false);
                }
                break;
            case R.id.rl_whg:
                if (!isWhgEdit) {
                    isWhgEdit = true;
                    isUnifyMove = false;
                    iv_whg.setSelected(true);
                    tv_whg.setSelected(true);
                    iv_whg_move.setSelected(false);
                    tv_whg_move.setSelected(false);
                }
                break;
            //自定义名称
            case R.id.tv_name_confirm:
                // patName is taken from the selected preset button. If none is selected, patName
                // keeps its earlier value, and only an empty value stops the dialog from closing.
                if (btn_liveroom.isSelected()) {
                    patName = btn_liveroom.getText().toString();

                } else if (btn_bedroom.isSelected()) {
                    patName = btn_bedroom.getText().toString();

                } else if (btn_cookroom.isSelected()) {
                    patName = btn_cookroom.getText().toString();
                } else if (btn_bathroom.isSelected()) {
                    patName = btn_bathroom.getText().toString();
                }
                if (TextUtils.isEmpty(patName)) {
                    ToastUtils.showToast(context, getString(R.string.room_name_empty));
                    return;
                }
                patnameDialog.dismiss();
                break;
            // The typed name must be non-empty before the input dialog closes; otherwise a toast
            // is shown and the dialog stays.
            case R.id.tv_input_confirm:
                patName = edt_input_name.getText().toString();
                if (TextUtils.isEmpty(patName)) {
                    ToastUtils.showToast(context, getString(R.string.room_name_empty));
                    return;
                }
                inputDialog.dismiss();
                break;
        }
    }

    /**
     * Inflates a new dialog on every open and reassigns the tool-row fields to its views, so those
     * fields refer to the latest dialog.
     */
    private void initFunctionSelectDialog() {
        View view = inflater.inflate(R.layout.dialog_edit_function_select, null);
        functionDialog = DialogUtils.showPatNameDialog(context, view, EDIT_TYPE);
        // Unlike the other dialogs, this one can be closed by touching outside; the dismiss
        // listener still runs and shows the hint for the current functionTag.
        functionDialog.setCanceledOnTouchOutside(true);
        functionDialog.show();
        rl_vir = view.findViewById(R.id.rl_vir);
        iv_vir = view.findViewById(R.id.iv_vir);
        tv_vir = view.findViewById(R.id.tv_vir);
        rl_mopfbd = view.findViewById(R.id.rl_mopfbd);
        iv_mopfbd = view.findViewById(R.id.iv_mopfbd);
        tv_mopfbd = view.findViewById(R.id.tv_mopfbd);
        rl_ovafbd = view.findViewById(R.id.rl_ovafbd);
        iv_ovafbd = view.findViewById(R.id.iv_ovafbd);
        tv_ovafbd = view.findViewById(R.id.tv_ovafbd);

        rl_vir.setOnClickListener(this);
        rl_mopfbd.setOnClickListener(this);
        rl_ovafbd.setOnClickListener(this);

        // Must run after the views above are found, because clearfunction selects and deselects
        // them.
        setInitFunction();

        functionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (null != dialogInterface) {
                    switch (functionTag) {
                        case VIR:
                            tv_red_tips.setText(getString(R.string.draw_vir));
                            break;
                        case MOP:
                            tv_red_tips.setText(getString(R.string.draw_fbd_mop));
                            break;
                        case OVA:
                            tv_red_tips.setText(getString(R.string.draw_fbd_ova));
                            break;
                    }
                }
            }
        });

    }

    /**
     * Marks the tool stored in functionTag as active, both in its edit flag and in the dialog's
     * row.
     */
    private void setInitFunction() {
        clearfunction();//清空状态
        switch (functionTag) {
            case VIR:
                isVirEdit = true;
                iv_vir.setSelected(true);
                tv_vir.setSelected(true);
                break;
            case MOP:
                isMopFbdEdit = true;
                iv_mopfbd.setSelected(true);
                tv_mopfbd.setSelected(true);
                break;
            case OVA:
                isOvaFbdEdit = true;
                iv_ovafbd.setSelected(true);
                tv_ovafbd.setSelected(true);
                break;
        }
    }

    /**
     * Needs the dialog's row views to be assigned, which holds because its only caller is
     * setInitFunction inside initFunctionSelectDialog.
     */
    private void clearfunction() {
        isVirEdit = false;
        isMopFbdEdit = false;
        isOvaFbdEdit = false;
        iv_vir.setSelected(false);
        tv_vir.setSelected(false);
        iv_mopfbd.setSelected(false);
        tv_mopfbd.setSelected(false);
        iv_ovafbd.setSelected(false);
        tv_ovafbd.setSelected(false);
    }

    /**
     * Builds the preset name dialog and routes its buttons to onClick. tv_name_confirm here is a
     * local, so the field with that name stays unset.
     */
    private void initPatNameDialog() {
        View view = inflater.inflate(R.layout.dialog_pat_name, null);
        patnameDialog = DialogUtils.showPatNameDialog(context, view, EDIT_TYPE);
        patnameDialog.setCanceledOnTouchOutside(false);
        patnameDialog.show();
        iv_cancle = view.findViewById(R.id.iv_cancle);
        btn_liveroom = view.findViewById(R.id.btn_liveroom);
        btn_bedroom = view.findViewById(R.id.btn_bedroom);
        btn_cookroom = view.findViewById(R.id.btn_cookroom);
        btn_bathroom = view.findViewById(R.id.btn_bathroom);
        btn_custom = view.findViewById(R.id.btn_custom);
        TextView tv_name_confirm = view.findViewById(R.id.tv_name_confirm);

        iv_cancle.setOnClickListener(this);
        btn_liveroom.setOnClickListener(this);
        btn_bedroom.setOnClickListener(this);
        btn_cookroom.setOnClickListener(this);
        btn_bathroom.setOnClickListener(this);
        btn_custom.setOnClickListener(this);
        tv_name_confirm.setOnClickListener(this);
    }

    /**
     * Text-entry dialog for a custom name, confirmed through the tv_input_confirm case of onClick.
     */
    private void initInputNameDialog() {
        View view = inflater.inflate(R.layout.dialog_input_name, null);
        inputDialog = DialogUtils.showUnifyDialog(context, view);
        inputDialog.show();
        edt_input_name = view.findViewById(R.id.edt_input_name);
        tv_input_confirm = view.findViewById(R.id.tv_input_confirm);
        tv_input_confirm.setOnClickListener(this);
    }

    //地图编辑的时候需要注意是否和主机落点、回充点重合
    private boolean judgeVirtualAndForbidden() {
        // Returns true, after a toast, at the first changed wall or zone that DataUtils reports as
        // meeting the host or charge point, meaning any result other than -1. Unchanged items are
        // skipped. With no conflict it returns false and the save goes ahead.
        if (MapEditView901.vtInfoList.size() > 0) {
            for (int i = 0; i < MapEditView901.vtInfoList.size(); i++) {
                if (MapEditView901.vtInfoList.get(i).isModifyed()) {
                    int[] vircoordinate = MapEditView901.vtInfoList.get(i).getVirData();
                    // Only the first four values of the wall's coordinate array are passed to the
                    // check.
                    int end = DataUtils.judgeVirAndHostCharge(vircoordinate[0], vircoordinate[1], vircoordinate[2], vircoordinate[3], hostP, chargeP);
                    if (end != -1) {
                        ToastUtils.showToast(context, getString(R.string.send_comp));
                        return true;
                    }
                }
            }
        }
        if (MapEditView901.fbdInfoList.size() > 0) {
            for (int i = 0; i < MapEditView901.fbdInfoList.size(); i++) {
                if (MapEditView901.fbdInfoList.get(i).isModifyed()) {
                    int[] vircoordinate = MapEditView901.fbdInfoList.get(i).getFbdData();
                    // Zones are checked with their whole coordinate array and with the two circle
                    // paths built in getChargePosition.
                    int end = DataUtils.judgeFbdAndHostCharge(vircoordinate, hostP, chargeP, hostPH, chargePH);
                    if (end != -1) {
                        ToastUtils.showToast(context, getString(R.string.send_comp));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The same confirmation dialog is shown by the exit button and by the back key.
     */
    private void initExitVirtualDialog() {
        View view = inflater.inflate(R.layout.save_exit_edit_dialog, null);
        exitEditdialog = DialogUtils.showUnifyDialog(context, view);
        exitEditdialog.show();
        exitEditdialog.setCanceledOnTouchOutside(false);
        TextView tv_save_title = view.findViewById(R.id.edit_map_title);
        tv_save_title.setText(getString(R.string.exit_mode));
        TextView exitbutton = view.findViewById(R.id.tv_cancel);
        TextView savebutton = view.findViewById(R.id.tv_confirm);
        exitbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitEditdialog.dismiss();
            }
        });
        savebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitEditdialog.dismiss();
                // In wall/zone mode, confirming re-sends the snapshots taken at load time, and the
                // activity closes only when a set response with code 200 arrives. Other modes
                // close at once without sending anything.
                if (editTag == VIR_FBD) {
                    sendVirFbdData(sucVir_infoList, sucFbd_infoList);
                    return;
                }
                finish();
            }
        });

    }

    /**
     * Request state shared by getWorkStatus and sendData; params is cleared and refilled for each
     * request.
     */
    String iotId;
    HashMap<String, Object> params;
    RequestManager requestManager;

    /**
     * Builds a bitmask from the rooms marked true in MapEditView901.rmidHm. Ids 2 and 11 each add
     * 1, and any other id adds 1 << (id - 11). For example, selecting ids 11, 12 and 14 gives 1 +
     * 2 + 8 = 11. With a null or empty map nothing goes into itemsObj, and an empty object is
     * still sent.
     */
    private void sendCheckRoomData() {
        JSONObject itemsObj = new JSONObject();
        JSONObject room = new JSONObject();
        if (null != MapEditView901.rmidHm && MapEditView901.rmidHm.size() > 0) {
            total = 0;
            for (Map.Entry<Integer, Boolean> entry : MapEditView901.rmidHm.entrySet()) {
                int id = entry.getKey();
                boolean select = entry.getValue();
                if (select) {
                    if (id == 2 || id == 11) {
                        total += 1;
                    } else {
                        id -= 11;
                        total += 1 << id;
                    }
                }
            }
            room.put(Constants_.KEY_Enable, 1);
            room.put(Constants_.KEY_CleanLoop, 1);
            room.put(Constants_.KEY_PartitionData, total);
            itemsObj.put(Constants_.KEY_CleanPartitionData, room);
        }
        sendData(itemsObj);
    }

    /**
     * Walls and zones go out as two independent set requests, and each success response runs the
     * finish-and-toast step.
     */
    private void sendVirFbdData(ArrayList<VirTualInfo> vtInfoList, ArrayList<ForbiddenInfo> fbdInfoList) {
        sendVirData(vtInfoList);
        sendFbdData(fbdInfoList);
    }

    private void sendVirData(ArrayList<VirTualInfo> vtInfoList) {
        JSONObject itemsObj = DataUtils.encodeVirData(vtInfoList);
        sendData(itemsObj);
    }

    private void sendFbdData(ArrayList<ForbiddenInfo> fbdInfoList) {
        JSONObject itemsObj = DataUtils.encodeFbdData(fbdInfoList);
        sendData(itemsObj);
    }

    /**
     * With a null or empty list nothing is sent, so no response arrives and the screen stays open.
     */
    private void sendWhgData(ArrayList<ForbiddenInfo> whgInfoList) {
        if (whgInfoList != null && whgInfoList.size() > 0) {
            JSONObject itemsObj = DataUtils.encodeWhgData(whgInfoList);
            sendData(itemsObj);
        }
    }

    /**
     * Suffix counter for the real-time map keys; getSlamMapData increments it before each request,
     * so the first key ends in 1.
     */
    private int index;

    /**
     * Every property write goes through here, so the PATH_SET_PROPERTIES branch of onResponse
     * handles all of them.
     */
    private void sendData(JSONObject obj) {
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        params.put(Constants_.KEY_ITEMS, obj);
        requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, MapEditActivity901.this);
    }

    /**
     * Called for the property read and for every property write; work that touches views or shows
     * toasts is posted to handler.
     */
    @Override
    public void onResponse(IoTRequest request, IoTResponse response) {
        // Any code other than 200 shows the failure toast. onFailure only covers exceptions.
        if (response.getCode() == 200) {
            String path = request.getPath();
            // The read branch fills the editor in this order: the real-time map time window, the
            // charge position, the saved map, the data for the current mode, and finally a redraw.
            if (path.equals(Constants_.PATH_GET_PROPERTIES)) {
                JSONObject data = JSONObject.parseObject(response.getData().toString());
                JSONObject realMapdata = data.getJSONObject(Constants_.KEY_REAL_TIME_MAP_START);
                // A missing real-time map entry gives start 0, which later skips the real-time map
                // requests.
                start = realMapdata == null ? 0 : realMapdata.getLongValue(Constants_.KEY_TIME);
                String start_str = Long.toString(start);
                // Keeps the first 10 decimal digits, which turns a 13-digit millisecond time into
                // seconds. For example, 1234567890123 becomes 1234567890. Shorter values are kept
                // whole.
                start_str = start_str.substring(0, Math.min(10, start_str.length()));
                intStart = Integer.parseInt(start_str);
                getChargePosition(data);
                getMapIdMap(data);
                // Walls and zones are loaded only in wall/zone mode, each only when its key is
                // present and its value string is not empty.
                if (editTag == VIR_FBD) {
                    if (data.containsKey(Constants_.KEY_VirtualWallData)) {
                        JSONObject obj_virtualWalldata = data.getJSONObject(Constants_.KEY_VirtualWallData);
                        String virtualWall = obj_virtualWalldata.getString(Constants_.KEY_VALUE);
                        if (!virtualWall.isEmpty()) {
                            getVirData(virtualWall);
                        }
                    }

                    if (data.containsKey(Constants_.KEY_ForbiddenAreaData)) {
                        JSONObject obj_forbiddenAreaData = data.getJSONObject(Constants_.KEY_ForbiddenAreaData);
                        String forbiddenArea = obj_forbiddenAreaData.getString(Constants_.KEY_VALUE);

                        if (!forbiddenArea.isEmpty()) {
                            getFbdData(forbiddenArea);
                        }
                    }
                    // end closes the time window, from start to now, that every request in the
                    // real-time map chain uses.
                    end = System.currentTimeMillis();
                    if (start != 0) {
                        getSlamMapData();
                    }
                }
                // In whg mode the area string sits one level deeper, under KEY_AreaData inside the
                // value object.
                if (editTag == DRA_ARE) {
                    if (data.containsKey(Constants_.KEY_CleanAreaData)) {
                        JSONObject obj_whgAreaData = data.getJSONObject(Constants_.KEY_CleanAreaData);
                        JSONObject value = obj_whgAreaData.getJSONObject(Constants_.KEY_VALUE);
                        String whgallaData = value.getString(Constants_.KEY_AreaData);
                        if (!whgallaData.isEmpty()) {
                            getWhgData(whgallaData);
                        }
                    }
                }
                // Redraws the view after the data above has been set.
                handler.post(() -> {
                    cvView.invalidate();
                });
            } else if (path.equals(Constants_.PATH_SET_PROPERTIES)) {
                // A successful write closes the screen and confirms with a toast.
                handler.post(() -> {
                    finish();
                    ToastUtils.showToast(context, getString(R.string.vir_set_success));
                });
            }
        } else {
            handler.post(() -> {
                ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
            });
        }

    }

    @Override
    public void onFailure(IoTRequest request, Exception e) {
        handler.post(() -> {
            ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
        });
    }

    private byte[] slamBytes;
    private HashMap<String, byte[]> slamBtHm;
    /**
     * intStart is start cut to at most ten digits; start and end bound the window passed with
     * every real-time map request.
     */
    private int curMapid, intStart;
    private long startTime, start, end;
    private String mapInfoString;
    private HistoryInfo901 mapIdInfo901;
    private ArrayList<byte[]> realMaplist;
    /**
     * Used only for post, so its callback handles no messages and returns false.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * Requests the next numbered real-time map key for the window from start to end; the results
     * come back to dataCallBack.
     */
    private void getSlamMapData() {
        index++;
        String realIotKey = Constants_.KEY_RealMapData + index;
        RealMapDataUtils.getRealMapData(iotId, realIotKey, start, end, intStart, dataCallBack);
    }

    /**
     * Receives the results of the requests made by getSlamMapData.
     */
    RealMapDataUtils.DecodeDataCallBack dataCallBack = new RealMapDataUtils.DecodeDataCallBack() {


        @Override
        public void decodeSuccess() {
            MyLog.e(TAG, "test chouqv decodeSuccess:");
            // Each successful decode requests the next key while index is below 9, so the chain
            // covers suffixes 1 up to at most 9. If a decodeSuccess doesn't arrive, the chain
            // stops there.
            if (index < 9) {
                getSlamMapData();
            }
        }

        @Override
        public void getMapDone(HashMap<String, byte[]> slamByteList) {
            // Null or empty results are ignored. Otherwise the map is handed to the view and
            // redrawn on the handler, and then the shared slamByteHm in RealMapDataUtils is
            // cleared.
            if (slamByteList == null || slamByteList.size() <= 0)
                return;
            handler.post(() -> {

                MyLog.e(TAG, "test chouqv getMapDone:" + slamByteList.size());
                cvView.setRealMapData(slamByteList);
                cvView.invalidate();
                RealMapDataUtils.slamByteHm.clear();
            });
        }
    };

    /**
     * chargeP and hostP take the same decoded position, and a circle of radius 10 around it is
     * added to both paths for the zone overlap check; nothing changes when decoding returns null.
     */
    private void getChargePosition(JSONObject data) {
        Point point = DataUtils.decodeChargePosition(data);
        if (point != null) {
            chargeP.set(point.x, point.y);
            hostP.set(point.x, point.y);
            chargePH.reset();
            chargePH.addCircle(point.x, point.y, 10, Path.Direction.CW);
            hostPH.addCircle(point.x, point.y, 10, Path.Direction.CW);
            cvView.setChargePosition(point.x, point.y);
        }

    }

    /**
     * Fetches the saved map only when the selected map id is above 0 and DataUtils.isSaved finds
     * it in the saved-map string (a result other than -1); the index found picks the key suffix.
     */
    private void getMapIdMap(JSONObject data) {
        if (data.containsKey(Constants_.KEY_SAVE_MAP)) {
            JSONObject obj_saveMap = data.getJSONObject(Constants_.KEY_SAVE_MAP);
            JSONObject valueObj = obj_saveMap.getJSONObject(Constants_.KEY_VALUE);
            int mapid = valueObj.getIntValue(Constants_.KEY_SELECTED_MAP_ID);
            String saveMap = valueObj.getString(Constants_.KEY_SAVE_MAP_ID);
            if (mapid > 0) {
                int saveMapIndex = DataUtils.isSaved(saveMap, mapid);
                if (saveMapIndex != -1) {
                    getSavedMap(mapid, saveMapIndex);
                }
            }
        }
    }

    /**
     * start and end here are locals that shadow the fields, so this request leaves the real-time
     * window as it is. Failures are ignored, and a null or empty decode leaves the view unchanged.
     */
    private void getSavedMap(int mapid, int index) {
        long start = DataUtils.getLongStart(mapid);
        long end = System.currentTimeMillis();
        String saveKey = Constants_.KEY_SaveMapDataX9 + index;
        RequestCenter.getSavedMapInfo(iotId, saveKey, start, end, new SavedMapInfoCallback() {
            @Override
            public void onDecodeSuccess(String decodeMapInfo) {
                if (!TextUtils.isEmpty(decodeMapInfo)) {
                    HistoryInfo901 historyInfo = DataUtils.decodeHistoty901(decodeMapInfo, "");
                    if (historyInfo != null) {
                        cvView.updateMapidMap(historyInfo);
                        cvView.invalidate();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }


    /**
     * Replaces the contents of the view's static wall list, then takes a separate snapshot for the
     * exit dialog.
     */
    private void getVirData(String virtualWall) {
        ArrayList<VirTualInfo> virInfoList = DataUtils.decodeVirData(virtualWall, true);
        MapEditView901.vtInfoList.clear();
        MapEditView901.vtInfoList.addAll(virInfoList);
        addToNewListVir(MapEditView901.vtInfoList, sucVir_infoList);
    }

    private void getFbdData(String forbiddenArea) {
        ArrayList<ForbiddenInfo> fbdInfoList = DataUtils.decodeFbdData(forbiddenArea, true);
        MapEditView901.fbdInfoList.clear();
        MapEditView901.fbdInfoList.addAll(fbdInfoList);
        // The zone snapshot receives the same ForbiddenInfo objects that the view's list holds.
        sucFbd_infoList.addAll(fbdInfoList);
    }

    /**
     * The arguments true and 1 are passed to decodeWhgData as given; the result replaces the
     * view's static whg list and is added to the whg snapshot.
     */
    private void getWhgData(String whgAllaData) {
        ArrayList<ForbiddenInfo> whgInfoList = DataUtils.decodeWhgData(whgAllaData, true, 1);
        MapEditView901.whgInfoList.clear();
        MapEditView901.whgInfoList.addAll(whgInfoList);
        sucWhg_infoList.addAll(whgInfoList);
    }

    /**
     * Clears the target list, then builds a new VirTualInfo for each wall holding a clone of its
     * coordinate array. Later edits to the view's arrays therefore leave the snapshot as it was
     * loaded.
     */
    private void addToNewListVir(ArrayList<VirTualInfo> vtInfoList, ArrayList<VirTualInfo> sucVir_infoList) {
        sucVir_infoList.clear();
        if (vtInfoList.size() > 0) {
            for (int i = 0, len = vtInfoList.size(); i < len; i++) {
                int[] dataInt = vtInfoList.get(i).getVirData();
                VirTualInfo virInfo = new VirTualInfo();
                virInfo.setVirData(dataInt.clone());
                sucVir_infoList.add(virInfo);
            }
        }
    }

    /**
     * Turns off every static edit flag and deselects every toolbar button; the function dialog
     * rows are reset separately by clearfunction.
     */
    private void clear() {
        isUnifyMove = false;
        isVirEdit = false;
        isMopFbdEdit = false;
        isOvaFbdEdit = false;
        isPatEdit = false;
        isPatNameEdit = false;
        isWhgEdit = false;
        iv_vir_move.setSelected(false);
        tv_vir_move.setSelected(false);
        iv_vir_fbd.setSelected(false);
        tv_vir_fbd.setSelected(false);
        iv_pat.setSelected(false);
        tv_pat.setSelected(false);
        iv_pat_name.setSelected(false);
        tv_pat_name.setSelected(false);
        iv_whg.setSelected(false);
        tv_whg.setSelected(false);
        iv_whg_move.setSelected(false);
        tv_whg_move.setSelected(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered check prevents unregister from running when this instance is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Back goes through the exit dialog instead of closing the screen directly.
     */
    @Override
    public void onBackPressed() {
        initExitVirtualDialog();
    }

}
