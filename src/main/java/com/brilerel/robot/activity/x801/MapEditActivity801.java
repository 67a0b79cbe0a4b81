/*
 * Android screen for editing one of three kinds of robot map data, chosen by the EDIT_TAG extra:
 * virtual walls with forbidden zones, a room selection, or drawn cleaning areas. On create it
 * reads the device properties through RequestManager and decodes the stored Base64 strings into
 * the static lists of CanvasView801. When a selected map id is present, it also fetches that map
 * for the canvas. Bottom-bar buttons and pop-up dialogs switch public static mode flags and
 * selection states, and room taps arrive as RoomKeyCoordinate events over EventBus. Saving encodes
 * the lists into set-properties requests, and onResponse closes the screen once the pendingWrites
 * counter runs out.
 */
package com.brilerel.robot.activity.x801;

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
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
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
import com.brilerel.robot.entity.HistoryRecord;
import com.brilerel.robot.entity.Point;
import com.brilerel.robot.entity.RoomCheckInfo;
import com.brilerel.robot.entity.RoomKeyCoordinate;
import com.brilerel.robot.entity.RoomNameInfo;
import com.brilerel.robot.entity.VirTualInfo;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.request.response.HistoryCallback;
import com.brilerel.robot.ui.CanvasView801;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One activity instance serves all three edit modes; editTag is fixed in initView from the
 * launching intent and picks the visible layout, the title, the save payload and which stored
 * properties are decoded.
 */
@Deprecated
public class MapEditActivity801 extends BaseActivity implements View.OnClickListener, MyRequestListener {
	private final String TAG = MapEditActivity801.class.getSimpleName();
	private CanvasView801 cvView;
	private Context context;
	private LayoutInflater inflater;
	private RelativeLayout rl_edit_map;//整个编辑页面
	private RelativeLayout rl_edit_bottom;//底部功能按键及文字布局
	/**
	 * Holds one of TAG_ELECTRONIC_WALL, TAG_SELECT_ROOM or TAG_SELECT_AREA; a missing extra falls
	 * back to TAG_ELECTRONIC_WALL.
	 */
	private int editTag;//编辑状态标志
	public static final int TAG_ELECTRONIC_WALL = 1;//设置电子墙和禁区（虚拟墙和禁扫区）
	public static final int TAG_SELECT_ROOM = 2;// 选择分区清扫
	public static final int TAG_SELECT_AREA = 3;// 选择区域清扫
	private int dx;
	private LinearLayout.LayoutParams llparams;
	private int cleanMode;// 清扫模式
	private int cleanTime;// 清扫次数
	private TextView tv_title;//编辑地图标题
	private TextView tv_clean_mode;
	private TextView tv_clean_time;
//电子墙相关

	private LinearLayout ll_virfbd;//虚拟墙和禁扫
	private RelativeLayout rl_vir_move;//虚拟墙布局
	private ImageView iv_vir_move;
	private TextView tv_vir_move;
	private RelativeLayout rl_vir_fbd;//禁扫区
	private ImageView iv_vir_fbd;
	private TextView tv_vir_fbd;
    /**
     * These editing flags are public static, so one copy is shared by every instance in the
     * process; clear() resets all of them whenever the edit layout is rebuilt.
     */
    public static boolean isUnifyMove;//电子墙统一平移
    public static boolean isVirEdit;//虚拟墙编辑
	private boolean isFirstSelect;//第一次选择
    private ImageView iv_mopfbd;
    //选择拖地禁区
    public static boolean isMopFbdEdit;//选中拖地禁区编辑
    private TextView tv_mopfbd;

    private ImageView iv_vir;
    private TextView tv_vir;


    private ImageView iv_ovafbd;
    //选中禁止打扫区域编辑
    public static boolean isOvaFbdEdit;//禁止打扫区域是否正在编辑
    private TextView tv_ovafbd;

	private RelativeLayout rl_vir;
	private RelativeLayout rl_mopfbd;
	private RelativeLayout rl_ovafbd;
	private RelativeLayout rl_mpfbd;
	private ImageView iv_mpfbd;
	private TextView tv_mpfbd;

//禁区编辑相关
	private ArrayList<VirTualInfo> sucVir_infoList;//成功绘制的虚拟墙对象的集合
	private ArrayList<ForbiddenInfo> sucFbd_infoList;//成功绘制的禁扫区,重点清扫，禁止清扫区对象的集合


	private LinearLayout ll_move_virfbd; //虚拟墙或禁扫区平移功能布局
	private RelativeLayout rl_move_virfbd;//虚拟墙或禁扫区平移布局,
	private ImageView iv_move_virfbd;
	private TextView tv_move_virfbd;

	private LinearLayout ll_pat;//分区功能布局
	private LinearLayout ll_move_pat;
	private RelativeLayout rl_pat_name; //分区名称布局
	private ImageView iv_pat_name;
	private TextView tv_pat_name;

    public static boolean isPatNameEdit;//分区名称

	private RelativeLayout rl_pat;//选择分区清扫布局
	private ImageView iv_pat;
	private TextView tv_pat;
    public static boolean isPatEdit;
	private String patName;
	private HashMap<Integer, RoomNameInfo> nameList;//房间名的集合
	private LinearLayout ll_whg;//绘制选择区相关
	private LinearLayout ll_move_whg;
	private RelativeLayout rl_whg_move;
	private RelativeLayout rl_move_whg;
	private ImageView iv_move_whg;
	private TextView tv_move_whg;
	private ImageView iv_whg_move;//区域平移
	private TextView tv_whg_move;
    public static boolean isWhgEdit;//区域编辑
	private RelativeLayout rl_whg;
	private ImageView iv_whg;//重点打扫
	private TextView tv_whg;
	private ImageView iv_count;//重点打扫的清扫次数设置
	HashMap<String, Object> params;
	private Dialog loadingDialog;
	private Dialog exitEditdialog;// 退出编辑区域弹出框
	private String serviceName;
	RequestManager requestManager;
	private Dialog modeDialog;
	private Dialog timeDialog;
	private RelativeLayout rl_cleanmode;
	private RelativeLayout rl_cleantime;
	private TextView tv_time;
	String iotId;
	private LinearLayout ll_clean_modetime;
	private RelativeLayout rl_mode_time;
	private Dialog tipsDialog;// 提示Dialog
	private TextView btn_bathroom;// 浴室和卫生间Button
	private TextView btn_liveroom;// 客厅Button
	private TextView btn_bedroom;// 卧室Button
	private TextView btn_cookroom;// 厨房Button
	private TextView btn_custom;
	private ImageView iv_cancle;
	private EditText edt_input_name;//输入分区名称
	private TextView tv_input_confirm;
	private TextView tv_name_confirm;
	private Dialog inputDialog;
	private Dialog patnameDialog;
	private Dialog functionDialog;//功能选择
	private TextView tv_edit_tips;



	private TextView tv_mode;
	/**
	 * Scale factor between stored room coordinates and canvas coordinates; getSelectRoomData
	 * multiplies each start point by it.
	 */
	public static int space = 6;
	/**
	 * Remembers the last drawing function picked in the function dialog (VIR, MOP or OVA), so
	 * reselecting the draw button restores that mode without reopening the dialog.
	 */
	private int functionTag;
//处理房间标签的数据
	private byte[] hsbytes;
	private PointF centerP;
	private int[] nameCoordinate;
	/**
	 * Set by getEvent from the tapped room; zero means no room has been tapped, and the room-mode
	 * save refuses to send in that case.
	 */
	private int selectKey;//选中房间的id
	private Point lastP;
	private int tvH;
    private byte[] slamBytes;
	private ImageView iv_ovfbd;
	private RelativeLayout rl_ovfbd;
	private TextView tv_ovfbd;
    private byte[] realbytes;
    private long selectMapId;
    private ArrayList<Long> saveMapIdList;
	/**
	 * Raw strings read from the device on load; they start empty and are written back unchanged
	 * when the user confirms leaving the wall editor.
	 */
	private String originallyVirtualStr= "";
	private String originallyForbiddenStr= "";
	/**
	 * Becomes true only after a successful get-properties response; until then, leaving the wall
	 * editor closes the screen without sending anything.
	 */
	private boolean propertiesLoaded = false;
	/**
	 * Number of property writes that must still succeed before the screen closes.
	 */
	private int pendingWrites = 0;
	private int curMapid;
	private String saveMapId;
	/**
	 * Static paths reused by judgeVirtualAndForbidden: clPH is rebuilt for each forbidden zone,
	 * and cmHPath and cmCPath receive its intersections with hostPH and chargePH.
	 */
	public static Path hostPH;
	public static Path chargePH;
	public static Path clPH;
	public static Path cmHPath;
	public static Path cmCPath;
	private int checkWid;
	private int total;
	private int checkHei;
	private Dialog sendDatadialog;
	private ImageView iv_edit_exit;
	private ImageView iv_edit_save;
	private byte[] roadbyte;
	/**
	 * Values stored in functionTag to name the selected drawing function.
	 */
	private final int VIR = 1;
	private final int MOP = 2;
	private final int OVA = 3;
	private final int ADD_EMPTY_TO_NAMELIST = 1;
	/**
	 * Every UI update from a request callback is posted through this handler; its own message
	 * switch handles no message codes.
	 */
	private WeakHandler handler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			}
			return false;
		}
	});
	/**
	 * Launches the editor in the given mode by passing it as the EDIT_TAG extra that initView
	 * reads.
	 */
	public static void startActivity(Context context, int edit_tag) {
		Intent i = new Intent(context,MapEditActivity801.class);
		i.putExtra("EDIT_TAG",edit_tag);
		context.startActivity(i);
	}

	/**
	 * Order matters: initView sets context and the views, initData needs context to read the iot
	 * id and build the loading dialog, and getWorkStatus uses the params, request manager and
	 * dialog made in initData.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_map_layout901);
		EventBus.getDefault().register(this);
		initView();
		initData();
		getWorkStatus();
	}

	/**
	 * The static canvas lists are cleared first so data from an earlier editor session is not
	 * shown or re-sent; the decode methods then fill them from the device response.
	 */
	private void initData() {
		CanvasView801.fbdInfoList.clear();
		CanvasView801.vtInfoList.clear();
		CanvasView801.whgInfoList.clear();

		params = new HashMap<>();
		requestManager = new RequestManager();
		iotId = SpUtils.getSpString(context,Constants_.KEY_IOT_ID);
		loadingDialog = DialogUtils.createLoadingDialog_(this);

	}

    @Override
    protected void onResume() {
        super.onResume();

    }

	/**
	 * Requests every device property for the stored iot id; the answer is handled in onResponse
	 * under PATH_GET_PROPERTIES, which also closes the loading dialog shown here.
	 */
	private void getWorkStatus() {
		loadingDialog.show();
		params.clear();
		params.put(Constants_.KEY_IOT_ID, iotId);
		requestManager.send(Constants_.PATH_GET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, this);
	}

    private ArrayList<ForbiddenInfo> sucWhg_infoList;// 成功绘制区域的对象的集合

	/**
	 * Sets defaults (one clean pass, function VIR, first-select state), allocates the paths and
	 * collections, finds the views, adds the canvas, and finally wires listeners and the
	 * mode-specific layout.
	 */
	private void initView() {
		context = MapEditActivity801.this;
		inflater = LayoutInflater.from(context);
		cleanMode = 6;
		cleanTime = 1;//默认清扫次数1
		editTag = getIntent().getIntExtra("EDIT_TAG", TAG_ELECTRONIC_WALL);
		functionTag = VIR;
		isFirstSelect = true;
		centerP = new PointF();
		lastP = new Point();
		clPH = new Path();
        hostPH = new Path();
        chargePH = new Path();
		cmHPath = new Path();
		cmCPath = new Path();
		sucVir_infoList = new ArrayList<>();
		sucFbd_infoList = new ArrayList<>();
		sucWhg_infoList = new ArrayList<>();
		nameList = new HashMap<>();
		nameCoordinate = new int[2];
		//处理房间标签的数据
		Bitmap bitmap_checked = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_checked_orange);
		// Scale factor that makes the checkmark 15dp wide while keeping its aspect ratio; for
		// example, at 3 px per dp, 45 px over a 90x60 bitmap gives 0.5 and a 45x30 result.
		float dip = DisplayUtil.dip2px(context, 15);
        float w=dip/bitmap_checked.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(w, w);
		Bitmap bitmap_checked_Scale = Bitmap.createBitmap(bitmap_checked, 0, 0,
                bitmap_checked.getWidth(), bitmap_checked.getHeight(), matrix,
				true);
		MyLog.e(TAG,"room_checked checkWid: " + checkWid + " checkHei: " + checkHei);
        // checkWid and checkHei hold the scaled checkmark size; getEvent and getRect use half of
        // each to centre room labels.
        checkWid = bitmap_checked_Scale.getWidth();
		checkHei = bitmap_checked_Scale.getHeight();
		rl_edit_map = (RelativeLayout) findViewById(R.id.rl_edit_map);
		rl_edit_map.setBackgroundColor(getResources().getColor(R.color.color_f2));
		iv_edit_exit = (ImageView) findViewById(R.id.iv_edit_exit);
		iv_edit_save = (ImageView) findViewById(R.id.iv_edit_save);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_edit_bottom = (RelativeLayout) findViewById(R.id.rl_edit_bottom);
		ll_virfbd = (LinearLayout) findViewById(R.id.ll_virfbd);

		rl_vir_move = (RelativeLayout) findViewById(R.id.rl_vir_move);
		iv_vir_move = (ImageView) findViewById(R.id.iv_vir_move);
		tv_vir_move = (TextView) findViewById(R.id.tv_vir_move);


		rl_vir_fbd = (RelativeLayout) findViewById(R.id.rl_vir_fbd);
		iv_vir_fbd = (ImageView) findViewById(R.id.iv_vir_fbd);
		tv_vir_fbd = (TextView) findViewById(R.id.tv_vir_fbd);

		ll_pat = (LinearLayout) findViewById(R.id.ll_pat);
		rl_pat_name = (RelativeLayout) findViewById(R.id.rl_pat_name);
		iv_pat_name = (ImageView) findViewById(R.id.iv_pat_name);
		tv_pat_name = (TextView) findViewById(R.id.tv_pat_name);
		rl_pat = (RelativeLayout) findViewById(R.id.rl_pat);
		iv_pat = (ImageView) findViewById(R.id.iv_pat);
		tv_pat = (TextView) findViewById(R.id.tv_pat);
		ll_whg = (LinearLayout) findViewById(R.id.ll_whg);
		rl_whg_move = (RelativeLayout) findViewById(R.id.rl_whg_move);
		iv_whg_move = (ImageView) findViewById(R.id.iv_whg_move);
		tv_whg_move = (TextView) findViewById(R.id.tv_whg_move);
		rl_whg = (RelativeLayout) findViewById(R.id.rl_whg);
		iv_whg = (ImageView) findViewById(R.id.iv_whg);
		tv_whg = (TextView) findViewById(R.id.tv_whg);
		iv_count = (ImageView) findViewById(R.id.iv_count);
		tv_red_tips = (TextView) findViewById(R.id.tv_red_tips);

		// The canvas view is created in code and filled into the rl_editmap container at full
		// width and height.
		RelativeLayout canvasContent = (RelativeLayout) findViewById(R.id.rl_editmap);
		cvView = new CanvasView801(this);
		llparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		cvView.setLayoutParams(llparams);
		canvasContent.addView(cvView);

		setListener();
		setTitleName();
		initEditLayout();
	}


    /**
     * Receives the room tapped on the canvas on the main thread; the stored centre is the rect's
     * top-left plus half the checkmark size, for example left 100 and top 40 with a 44x30 mark
     * give (122, 55).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(RoomKeyCoordinate coordinate) {
        Rect ptRect = coordinate.getPtRect();
        int centerX = ptRect.left + checkWid / 2;
        int centerY = ptRect.top + checkHei / 2;
        nameCoordinate[0] = centerX;
        nameCoordinate[1] = centerY;
        selectKey = coordinate.getIdkey();
        MyLog.e(TAG, "getDownEvent selectKey==:" + selectKey + "<->" + nameCoordinate[0] + "," + nameCoordinate[1] + ",");
    }

	private TextView tv_red_tips;


	/**
	 * Picks the title string for the current mode; any other editTag value leaves the title
	 * unchanged.
	 */
	private void setTitleName() {
		switch (editTag) {
			case TAG_ELECTRONIC_WALL:{
				tv_title.setText(R.string.edit_menu_vir);
				break;
			}
			case TAG_SELECT_ROOM:{
				tv_title.setText(R.string.edit_menu_patition);
				break;
			}
			case TAG_SELECT_AREA:{
				tv_title.setText(R.string.edit_menu_wherego);
				break;
			}
		}
	}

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
	 * clear() runs first so only the flags and highlights of the chosen mode stay on; wall and
	 * area modes start in unified-move mode, and room mode starts in room selection with the wall
	 * list emptied.
	 */
	private void initEditLayout() {
		clear();
		switch (editTag) {
			case TAG_ELECTRONIC_WALL:{
			    isUnifyMove = true;
				ll_virfbd.setVisibility(View.VISIBLE);
				iv_vir_move.setSelected(true);
				tv_vir_move.setSelected(true);
				break;
			}
			case TAG_SELECT_ROOM:{
                isPatEdit = true;
				ll_pat.setVisibility(View.GONE);
				iv_count.setVisibility(View.VISIBLE);
				iv_pat.setSelected(true);
				tv_pat.setSelected(true);
				CanvasView801.vtInfoList.clear();
				break;
			}
			case TAG_SELECT_AREA:{
			    isUnifyMove = true;
				ll_whg.setVisibility(View.VISIBLE);
				iv_count.setVisibility(View.VISIBLE);
				iv_whg_move.setSelected(true);
				tv_whg_move.setSelected(true);
				break;
			}
		}
	}
	/**
	 * 显示编辑提示对话框
	 */

	private void showTipsDialog() {
		View view = inflater.inflate(R.layout.dialog_edit_tips, null);
		tipsDialog = DialogUtils.showTipsDialog(context, view);
		tipsDialog.setCanceledOnTouchOutside(false);// 点击屏幕Dialog不消失
		Button bnt_know = (Button) view.findViewById(R.id.bnt_know);
		tipsDialog.show();
		bnt_know.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tipsDialog.dismiss();
			}
		});
	}

	/**
	 * 根据地图id获取地图
	 */
	private void getSelectMap(){
		// Fetches the stored map by selectMapId and draws the first returned record; an empty or
		// null result, or a failure, only closes the loading dialog.
		RequestCenter.getSelectMap(iotId, selectMapId, new HistoryCallback() {
			@Override
			public void onDecodeSuccess(List<HistoryRecord> historyRecordList) {
				DialogUtils.closeDialog(loadingDialog);
				if(historyRecordList==null||historyRecordList.size()<=0) {
					return;
				}
				HistoryRecord historyRecord = historyRecordList.get(0);
				cvView.updateHistoryMap(DataUtils.decodeHistoryData(historyRecord.getHistoryData()));
			}

			@Override
			public void onFailure(Exception e) {
				DialogUtils.closeDialog(loadingDialog);
			}
		});
	}

	/**
	 * Single click handler for the bottom bar, the save and exit icons, and the views inside the
	 * function, room-name and input dialogs, which register this activity as their listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_liveroom:
			// The four room-type buttons act as a radio group: selecting one clears the other
			// three, and tapping the selected one does nothing.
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

		// Replaces the room-name dialog with the free-text name input dialog.
		case R.id.btn_custom:
			patnameDialog.dismiss();
			initInputNameDialog();
			break;
		case R.id.iv_cancle:
			patnameDialog.dismiss();
			break;
		// Only the wall editor asks for confirmation before leaving, because leaving it writes the
		// original data back; the other modes close at once.
		case R.id.iv_edit_exit:
			if (editTag == TAG_ELECTRONIC_WALL) {//虚拟墙的编辑页面点击退出按键时
				initExitVirtualDialog();
			} else {
				finish();
			}
			break;
		case R.id.iv_edit_save:
			switch (editTag) {
			case TAG_ELECTRONIC_WALL://保存虚拟墙和禁区数据
				// Saving stops here when a forbidden zone overlaps the host or charger path; that
				// method already shows the toast.
				if(judgeVirtualAndForbidden()){
					return;
				}
                sendVirtualAndForbiddenData(CanvasView801.vtInfoList, CanvasView801.fbdInfoList);
				break;
			case TAG_SELECT_ROOM://保存次数和分区数据
				// Room-mode save is blocked until a room tap has set selectKey.
				if(selectKey == 0){
					ToastUtils.showToast(context, getString(R.string.choseroom_empty));
					return;
				}
				sendCheckRoomData();
                break;
			case TAG_SELECT_AREA://保存区域数据
				sendSelectAreaData(CanvasView801.whgInfoList);
                break;

			default:
			    break;
			}
			break;
		// The three function rows in the function dialog are mutually exclusive: each sets its own
		// edit flag and highlight, clears the other two, records functionTag and closes the
		// dialog.
		case R.id.rl_vir://虚拟墙
			if (!iv_vir.isSelected()) {
				isVirEdit  = true;
				isMopFbdEdit  = false;
				isOvaFbdEdit  = false;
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
		case R.id.rl_mopfbd://拖地禁区
			if (!iv_mopfbd.isSelected()) {
				isMopFbdEdit  = true;
				isVirEdit  = false;
				isOvaFbdEdit  = false;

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
		case R.id.rl_ovafbd://禁止打扫
			if (!iv_ovafbd.isSelected()) {
				isOvaFbdEdit  = true;
				isVirEdit  = false;
				isMopFbdEdit  = false;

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
		case R.id.rl_vir_fbd:
			// The first tap on the draw button leaves unified-move mode and opens the function
			// dialog; later taps restore the remembered function's flag directly, and a tap while
			// already selected reopens the dialog.
			if (!iv_vir_fbd.isSelected()) {
			    isUnifyMove = false;
				iv_vir_fbd.setSelected(true);
				tv_vir_fbd.setSelected(true);
				iv_vir_move.setSelected(false);
				tv_vir_move.setSelected(false);
				if (isFirstSelect) {
					//显示虚拟墙和禁区选择的功能
					initFunctionSelectDialog();
	                isFirstSelect = false;
				} else {
				    switch (functionTag) {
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
			} else {
				initFunctionSelectDialog();
			}
            break;
        case R.id.rl_vir_move:
            // Returns to unified-move mode and switches off all three drawing flags and the draw
            // button highlight.
            if (!isUnifyMove) {
                isUnifyMove = true;
                iv_vir_move.setSelected(true);
                tv_vir_move.setSelected(true);
                isVirEdit  = false;
                isMopFbdEdit = false;
                isOvaFbdEdit = false;
                iv_vir_fbd.setSelected(false);
                tv_vir_fbd.setSelected(false);
            }
            break;
		case R.id.rl_pat:
			if (!isPatEdit) {
				isPatEdit = true;
				isPatNameEdit= false;
				iv_pat.setSelected(true);
				tv_pat.setSelected(true);
				iv_pat_name.setSelected(false);
				tv_pat_name.setSelected(false);
			}
            break;
		case R.id.rl_pat_name:
			// Switches from room selection to room naming; the name dialog opens on every tap,
			// whether or not naming was already active.
			if (!isPatNameEdit) {
                isPatNameEdit = true;
				iv_pat_name.setSelected(true);
				tv_pat_name.setSelected(true);
                isPatEdit = false;
				iv_pat.setSelected(false);
				tv_pat.setSelected(false);
				initPatNameDialog();
			}else{
				initPatNameDialog();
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
		case R.id.iv_count://清扫次数
			// Each tap cycles the pass count 1, 2, 3 and back to 1, updating the icon and toast;
			// the value is sent as CleanLoop by the room and area saves.
			if (cleanTime == 1) {
				cleanTime = 2;
				iv_count.setBackgroundResource(R.drawable.clean_count2);
				ToastUtils.showToast(context, getString(R.string.clean_count2_ts));
			} else if (cleanTime == 2) {
				cleanTime = 3;
				iv_count.setBackgroundResource(R.drawable.clean_count3);
				ToastUtils.showToast(context, getString(R.string.clean_count3_ts));
			} else if (cleanTime == 3) {
				cleanTime = 1;
				iv_count.setBackgroundResource(R.drawable.clean_count1);
				ToastUtils.showToast(context, getString(R.string.clean_count1_ts));
			}
            break;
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
		default:
		    break;
		}
	}




	/**
	 * 功能选择Dialog,虚拟墙、拖地禁区、禁止打扫区域
	 */
	private void initFunctionSelectDialog() {
		// The function dialog's views are looked up again on every opening, so fields such as
		// iv_vir stay null until this method has run once; clearfunction and setInitFunction
		// depend on that.
		View view = inflater.inflate(R.layout.dialog_edit_function_select, null);
		functionDialog = DialogUtils.showPatNameDialog(context, view,1);
		functionDialog.setCanceledOnTouchOutside(true);// 点击屏幕Dialog消失
		functionDialog.show();

		rl_vir = (RelativeLayout) view.findViewById(R.id.rl_vir);
		iv_vir = (ImageView) view.findViewById(R.id.iv_vir);
		tv_vir = (TextView) view.findViewById(R.id.tv_vir);


		rl_mopfbd = (RelativeLayout) view.findViewById(R.id.rl_mopfbd);
		iv_mopfbd = (ImageView) view.findViewById(R.id.iv_mopfbd);
		tv_mopfbd = (TextView) view.findViewById(R.id.tv_mopfbd);

		rl_ovafbd = (RelativeLayout) view.findViewById(R.id.rl_ovafbd);
		iv_ovafbd = (ImageView) view.findViewById(R.id.iv_ovafbd);
		tv_ovafbd = (TextView) view.findViewById(R.id.tv_ovafbd);

		rl_vir.setOnClickListener(this);
		rl_mopfbd.setOnClickListener(this);
		rl_ovafbd.setOnClickListener(this);
        setInitFunction();//根据记录的选择功能，设置选定状态


		// When the dialog closes by any path, the red tip text is set to the drawing hint for the
		// function now recorded in functionTag.
		functionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (dialogInterface != null) {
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
     * Clears all three functions, then re-selects the one recorded in functionTag, so the dialog
     * opens showing the current choice.
     */
    private void setInitFunction() {
        clearfunction();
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
     * Resets the three drawing flags and the dialog highlights; it must only run after
     * initFunctionSelectDialog has assigned those views.
     */
    private void clearfunction() {
		isVirEdit  = false;
		isMopFbdEdit  = false;
		isOvaFbdEdit  = false;
		iv_vir.setSelected(false);
		tv_vir.setSelected(false);
		iv_mopfbd.setSelected(false);
		tv_mopfbd.setSelected(false);
		iv_ovafbd.setSelected(false);
		tv_ovafbd.setSelected(false);
    }

	/**
	 * 分区名称选择Dialog
	 */
	private void initPatNameDialog() {
		// Builds the room-name dialog on each opening; its buttons route clicks back to onClick
		// through this activity.
		View view = inflater.inflate(R.layout.dialog_pat_name, null);
		patnameDialog = DialogUtils.showPatNameDialog(context, view,1);
		patnameDialog.setCanceledOnTouchOutside(false);// 点击屏幕Dialog不消失
		patnameDialog.show();

		iv_cancle = (ImageView) view.findViewById(R.id.iv_cancle);
		btn_liveroom = (TextView) view.findViewById(R.id.btn_liveroom);
		btn_bedroom = (TextView) view.findViewById(R.id.btn_bedroom);
		btn_cookroom = (TextView) view.findViewById(R.id.btn_cookroom);
		btn_bathroom = (TextView) view.findViewById(R.id.btn_bathroom);
		btn_custom = (TextView) view.findViewById(R.id.btn_custom);
		TextView nameConfirm = (TextView) view.findViewById(R.id.tv_name_confirm);
		iv_cancle.setOnClickListener(this);
		btn_liveroom.setOnClickListener(this);
		btn_bedroom.setOnClickListener(this);
		btn_cookroom.setOnClickListener(this);
		btn_bathroom.setOnClickListener(this);
		btn_custom.setOnClickListener(this);
		nameConfirm.setOnClickListener(this);
	}

	/**
	 * 功能选择Dialog,分区名称其中的编辑名称
	 */
	private void initInputNameDialog() {
		// Opens the free-text room-name dialog; its confirm button also routes clicks to onClick.
		View view = inflater.inflate(R.layout.dialog_input_name, null);
		inputDialog = DialogUtils.showUnifyDialog(context, view);
		inputDialog.show();
		edt_input_name = (EditText) view.findViewById(R.id.edt_input_name);
		tv_input_confirm = (TextView) view.findViewById(R.id.tv_input_confirm);
		tv_input_confirm.setOnClickListener(this);
	}


	/**
	 * 判断禁区是否与主机或充电座的路径相交
	 */
	private boolean judgeVirtualAndForbidden() {
		//虚拟墙数据目前不参与判断
		if (CanvasView801.vtInfoList.size() > 0) {
			for (int i = 0; i < CanvasView801.vtInfoList.size(); i++) {
				CanvasView801.vtInfoList.get(i).getVirData();
			}
		}
		int[] fbdInfo;
		// Each forbidden zone's eight ints are read as four x,y corners and joined into a closed
		// quadrilateral in clPH.
		if (CanvasView801.fbdInfoList.size() > 0) {
			for (int i = 0; i < CanvasView801.fbdInfoList.size(); i++) {
				fbdInfo = CanvasView801.fbdInfoList.get(i).getFbdData();
                clPH.reset();
                clPH.moveTo(fbdInfo[0], fbdInfo[1]);
                clPH.lineTo(fbdInfo[2], fbdInfo[3]);
                clPH.lineTo(fbdInfo[4], fbdInfo[5]);
                clPH.lineTo(fbdInfo[6], fbdInfo[7]);
                clPH.close();
                // The overlap test runs only when both the host and charger paths have been
                // filled; otherwise every zone passes and the method returns false.
                if (!hostPH.isEmpty() && !chargePH.isEmpty() && !clPH.isEmpty()) {
                    cmHPath.op(clPH,hostPH,Path.Op.INTERSECT);
                    cmCPath.op(clPH,chargePH,Path.Op.INTERSECT);
                    // Any non-empty intersection with either path blocks the save and returns true
                    // at the first such zone.
                    if (!cmHPath.isEmpty() || !cmCPath.isEmpty()) {
                        ToastUtils.showToast(context, getString(R.string.send_comp));
                        return true;
                    }
                }
			}
		}

		return false;
	}


	/**
	 * Confirmation shown when leaving the wall editor; cancel only closes the dialog.
	 */
	private void initExitVirtualDialog() {
		View view = inflater.inflate(R.layout.save_exit_edit_dialog, null);
		exitEditdialog = DialogUtils.showUnifyDialog(context, view);
		exitEditdialog.show();
		exitEditdialog.setCanceledOnTouchOutside(false);

		TextView edit_map_title = (TextView) view.findViewById(R.id.edit_map_title);
		edit_map_title.setText(getString(R.string.exit_mode));
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exitEditdialog.dismiss();
			}
		});
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exitEditdialog.dismiss();
				// With nothing loaded from the device there is nothing to restore, so the screen
				// just closes.
				if (!propertiesLoaded) {
					finish();
					return;
				}
                // Two writes restore the strings loaded at start; if the device had none, the
                // empty defaults are sent, and onResponse finishes the screen after both succeed.
                pendingWrites = 2;
                sendVirtualData(originallyVirtualStr);
                // This is a second set request. The screen closes once both have succeeded.
                sendForbiddenData(originallyForbiddenStr);
			}
		});
	}


	/**
	 * 发送 分区与次数
	 */
	private void sendCheckRoomData() {
		// Builds the room-selection payload; when no room data was loaded, the inner object stays
		// empty but is still wrapped and sent.
		JSONObject jsonObject = new JSONObject();
		int pat = 0x00;
		if (CanvasView801.selectRoomInfoData.size() > 0) {
			for (Map.Entry<Integer, RoomCheckInfo> entry : CanvasView801.selectRoomInfoData
					.entrySet()) {
				int key = entry.getKey();
				RoomCheckInfo value1 = entry.getValue();
				boolean state = value1.isChecked();
				if (true == state) {
					// Keys of checked rooms are added together; for example checked rooms 1 and 4
					// with room 2 unchecked give 5.
					pat += key;
				}
			}
			jsonObject.put("Enable",1);
			jsonObject.put("CleanLoop",cleanTime);
			jsonObject.put(Constants_.KEY_PartitionData,pat);
		}

		//数据包装
		JSONObject jsonObject1 = new JSONObject();
		jsonObject1.put("CleanPartitionData",jsonObject);
		sendData(jsonObject1);
	}
    /**
     * Both wall data and forbidden data are separate set requests, so pendingWrites is set to 2
     * before either is sent.
     */
    private void sendVirtualAndForbiddenData( ArrayList<VirTualInfo> vtInfoList,ArrayList<ForbiddenInfo> fbdInfoList) {
        pendingWrites = 2;
        sendVirtualData(DataUtils.encodeVirtualWallData800(vtInfoList,6));
        sendForbiddenData(DataUtils.encodeForbiddenData800(fbdInfoList,6));
    }
    /**
     * 发送禁区数据
     */
    private void sendForbiddenData(String s) {
        // A null encoding is sent as an empty string so the property key is always present.
        if (s == null) {
            s = "";
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(Constants_.KEY_ForbiddenAreaData, s);
        sendData(jsonObject);
    }

	/**
	 * 发送虚拟墙，电子墙数据
	 */
	private void sendVirtualData(String s) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(Constants_.KEY_VirtualWallData,s);
        sendData(jsonObject);
	}


	/**
	 * 发送 选择区域数据
	 */
	private void sendSelectAreaData(ArrayList<ForbiddenInfo> whg_infoList) {
		// When no area is encoded, Enable is sent as 0 and an all-zero area is prepended to a copy
		// so the encoder still produces data; otherwise Enable is 1.
		String forbiddenAreaData=DataUtils.encodeSelectAreaData800(whg_infoList,6);
		int who = 1;
        if (TextUtils.isEmpty(forbiddenAreaData)) {
            who = 0;
            ForbiddenInfo red = new ForbiddenInfo();
            int[] xy = {0, 0, 0, 0, 0, 0, 0, 0};
            red.setFbdData(xy);
            // The entry is added to a copy, so CanvasView801.whgInfoList does not gain it.
            ArrayList<ForbiddenInfo> emptyList = new ArrayList<>(whg_infoList);
            emptyList.add(0, red);
            forbiddenAreaData = DataUtils.encodeSelectAreaData800(emptyList, 6);
        }


		//数据包装
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(Constants_.KEY_AreaData,forbiddenAreaData);
        jsonObject.put(Constants_.KEY_Enable,who);
        jsonObject.put(Constants_.KEY_CleanLoop,cleanTime);
        JSONObject jsonObject2 = new JSONObject();
        jsonObject2.put(Constants_.KEY_CleanAreaData,jsonObject);
        sendData(jsonObject2);
	}

	/**
	 * Shared by every save: it shows the loading dialog and sends one set-properties request whose
	 * items are the given object; params is cleared first because the same map also carries get
	 * requests.
	 */
	private void sendData(JSONObject jsonObject1) {
        MyLog.e(TAG, "sendData: "+jsonObject1);
        loadingDialog.show();
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        params.put(Constants_.KEY_ITEMS, jsonObject1);
		requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, this);
	}

	@Override
	public void onResponse(IoTRequest request, IoTResponse response) {
		// Code 200 is handled below. Any other code closes the dialog and shows an error toast.
		if (response.getCode() == 200) {
			// The request path tells the two request kinds apart: PATH_GET_PROPERTIES loads the
			// editor, and PATH_SET_PROPERTIES counts finished saves.
			final String apiPath = request.getPath();
			if (apiPath.equals(Constants_.PATH_GET_PROPERTIES)) {
                JSONObject jsonObject = JSONObject.parseObject(response.getData().toString());
				MyLog.e(TAG, jsonObject.toString());
				// Marked before any parsing, so the exit dialog restores data from now on even if
				// some keys below are missing.
				propertiesLoaded = true;
						if (jsonObject.containsKey(Constants_.KEY_SAVE_MAP)) {
                            JSONObject jsonValue = jsonObject.getJSONObject(Constants_.KEY_SAVE_MAP)
									.getJSONObject(Constants_.KEY_VALUE);// 强转为json对象
                            // The saved-map value holds the selected map id and the saved id list;
                            // a positive id triggers getSelectMap, and zero or a missing key skips
                            // the map fetch.
                            selectMapId = jsonValue.getLongValue(Constants_.KEY_SELECTED_MAP_ID);
                            saveMapId = jsonValue.getString(Constants_.KEY_SAVE_MAP_ID);
							saveMapIdList = DataUtils.decodeSaveMap(saveMapId);
                        if (selectMapId > 0) {
                            getSelectMap();
						}
                        MyLog.e(TAG, "selectMapId：" + selectMapId + " saveMapId：" + saveMapId);
						}
				// Only the properties for the current mode are decoded; the original wall and
				// forbidden strings are recorded only when they are non-empty.
				if (editTag == TAG_ELECTRONIC_WALL) {// 电子墙:虚拟墙和禁区
					// 虚拟墙JSON数值
					if (jsonObject.containsKey(Constants_.KEY_VirtualWallData)) {
                        String vir_data = jsonObject
                                .getJSONObject(Constants_.KEY_VirtualWallData)
								.getString(Constants_.KEY_VALUE);
                        MyLog.e(TAG, vir_data);
						if (vir_data != null && !vir_data.isEmpty()) {
                            MyLog.e(TAG, vir_data);
							originallyVirtualStr = vir_data;
							getVirtualData(vir_data);
						}
					}
						// 禁区JSON数值
					if (jsonObject.containsKey(Constants_.KEY_ForbiddenAreaData)) {
                        String jinqu_data = jsonObject
                                .getJSONObject(Constants_.KEY_ForbiddenAreaData)
								.getString(Constants_.KEY_VALUE);
						if (jinqu_data != null && !jinqu_data.isEmpty()) {
							originallyForbiddenStr = jinqu_data;
							getForbiddenData(jinqu_data);
						}
					}
				}
                if (editTag == TAG_SELECT_ROOM) {
                    if (jsonObject.containsKey(Constants_.KEY_PartitionData)) {
                        String fq_data = jsonObject
                                .getJSONObject(Constants_.KEY_PartitionData)
                                .getString(Constants_.KEY_VALUE);
                        MyLog.e(TAG, "分房数据： " + fq_data);
                        // Room data is decoded only when the stored string is non-empty.
                        if (!fq_data.isEmpty()) {
                            getSelectRoomData(fq_data);
                        }
                    }

                }
                if (editTag == TAG_SELECT_AREA) {
                    if (jsonObject.containsKey(Constants_.KEY_CleanAreaData)) {
                        String  areaData = jsonObject
                                .getJSONObject(Constants_.KEY_CleanAreaData)
                                .getJSONObject(Constants_.KEY_VALUE).getString(Constants_.KEY_AreaData);
						if (!areaData.isEmpty()) {
							getSelectAreaData(areaData);
						}
					}
				}
				// The loading dialog is closed and the canvas redrawn only after all decoding
				// above, so the first draw already includes the loaded data.
				handler.post(() -> {
                    DialogUtils.closeDialog(loadingDialog);
                    cvView.invalidate();
                });
            } else if (apiPath.equals(Constants_.PATH_SET_PROPERTIES)) {//设置属性成功
                // The screen closes with the success toast once every pending write has succeeded.
                if (--pendingWrites > 0) {
                    // Example: a wall save sets 2, so the first success leaves 1 and returns here,
                    // and the second leaves 0 and closes; a room or area save starts from 0, so
                    // its single success gives -1 and closes at once.
                    return;
                }
                handler.post(() -> {
                    DialogUtils.closeDialog(loadingDialog);
                    finish();
                    ToastUtils.showToast(context, getString(R.string.vir_set_success));//成功退出
				});
			}
		} else {
			// A non-200 code or a request failure only closes the dialog and shows a toast;
			// pendingWrites is not reset, so the next save must set it again.
			handler.post(() -> {
				DialogUtils.closeDialog(loadingDialog);
				ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
			});
		}
	}
	@Override
	public void onFailure(IoTRequest request, Exception e) {
		handler.post(() -> {
            DialogUtils.closeDialog(loadingDialog);
            ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
        });
	}

	/**
	 * 选择分区数据包
	 *
	 * @param result 获取选择的房间ID，及当前的开始位置，
	 */
	private void getSelectRoomData(String result) {
		CanvasView801.selectRoomInfoData.clear();
		// The decoded bytes are read as 8-byte records: four bytes of room id, then two bytes each
		// for start x and start y.
		byte[] bytes = Base64.decode(result, Base64.DEFAULT);
		if (bytes != null && bytes.length > 0) {
            int totalLen = bytes.length;
            for (int i = 0; i < totalLen; i += 8) {
                byte[] startX = { bytes[i + 4], bytes[i + 5] };
                byte[] startY = { bytes[i + 6], bytes[i + 7] };
                int sx = DataUtils.bytesToInt(startX, 0);
                int sy = DataUtils.bytesToInt(startY, 0);
				// The room id is built big-endian from the first four bytes; for example 00 00 01
				// 02 gives 1 * 256 + 2 = 258.
				int roomId = bytes[i] & 0xff;
				roomId = (roomId << 8) + (bytes[ i + 1] & 0xff);
				roomId = (roomId << 8) + (bytes[i + 2] & 0xff);
				roomId = (roomId << 8) + (bytes[i + 3] & 0xff);
				RoomCheckInfo value = new RoomCheckInfo();// 保存房间对象信息
				// The label rect is centred at start x times space and the negated start y times
				// space; for example start (10, 5) gives centre (60, -30).
				value.setRect(getRect(sx * space, -sy * space));//绘制房间字体
				value.setChecked(false);//房间默认是没有选择的
				// Every decoded room starts unchecked; a repeated room id replaces the earlier
				// entry in the map.
				CanvasView801.selectRoomInfoData.put(roomId, value);
				MyLog.e(TAG, "roomId: " + roomId + "startX: " + sx + "startY: " + sy);
			}
		}

	}

	/**
	 * 虚拟墙数据包
	 */
	private void getVirtualData(String result) {
		// The list is emptied before decoding, so loading twice does not duplicate walls; each
		// decoded wall is also registered with saveRects before it is added.
		CanvasView801.vtInfoList.clear();
		MyLog.e(TAG, "虚拟墙数据： " + result);
		MyLog.e(TAG, "虚拟墙数据： " + CanvasView801.vtInfoList.size());

		byte[] content = Base64.decode(result, Base64.DEFAULT);
		MyLog.e(TAG,Arrays.toString(content));
		// The 6 passed here is the same value used by every encode and decode call on this screen.
		ArrayList<VirTualInfo> vtInfos = DataUtils.decodeVirtualWallData800(result, 6);
		for (VirTualInfo vtInfo : vtInfos) {
			CanvasView801.saveRects(vtInfo.getVirData(), vtInfo);
			CanvasView801.vtInfoList.add(vtInfo);
		}

		MyLog.e(TAG, "虚拟墙数据： " + CanvasView801.vtInfoList.size());

	}

	/**
	 * 禁区数据包
	 */
	private void getForbiddenData(String result) {
		MyLog.e(TAG, "禁区数据" + result);
		// Replaces the forbidden list with the decoded zones, registering each one with
		// saveForbidenPicRect.
		CanvasView801.fbdInfoList.clear();

		ArrayList<ForbiddenInfo> fbdInfos = DataUtils.decodeForbiddenData800(result, 6);
		for (ForbiddenInfo fbdInfo : fbdInfos) {
			CanvasView801.saveForbidenPicRect(fbdInfo.getFbdData(),fbdInfo);
			CanvasView801.fbdInfoList.add(fbdInfo);
		}
	}
	/**
	 * 选择区域数据包
	 */
	private void getSelectAreaData(String switch_data) {
		// Unlike the wall and forbidden loaders, this one appends without clearing, and relies on
		// initData having emptied whgInfoList.
		ArrayList<ForbiddenInfo> whgInfos = DataUtils.decodeSelectAreaData800(switch_data, 6);
		for (ForbiddenInfo whgInfo : whgInfos) {
			CanvasView801.saveForbidenPicRect(whgInfo.getFbdData(),whgInfo);
			CanvasView801.whgInfoList.add(whgInfo);
		}
	}

	/**
	 * Returns a checkmark-sized rect centred on (mx, my); for example, with a 44x30 mark and
	 * centre (60, -30), it gives left 38, top -45, right 82, bottom -15.
	 */
	private Rect getRect(int mx, int my) {
		return new Rect(mx - checkWid /2 , my - checkHei / 2, mx + checkWid /2, my
				+ checkHei /2);
	}



	/**
	 * Resets all public static mode flags and the bottom-bar highlights; the function dialog's own
	 * highlights are left to clearfunction.
	 */
	private void clear() {
		isUnifyMove = false;
        isVirEdit  = false;
        isMopFbdEdit  = false;
        isOvaFbdEdit  = false;
        isPatEdit = false;
        isPatNameEdit= false;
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
	public void onBackPressed() {
		// The back key follows the same rule as the exit icon: the wall editor asks for
		// confirmation, and the other modes close directly.
		if (editTag == TAG_ELECTRONIC_WALL) {
			initExitVirtualDialog();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // The registration check keeps unregister from running when this instance is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
		//清除数据
		if (CanvasView801.selectRoomInfoData != null) {
			// Room selections live in a static map, so they are cleared here to keep them out of
			// the next editor session.
			CanvasView801.selectRoomInfoData.clear();
		}
	}

}
