/*
 * Lets the user view, add, edit and delete a device's weekly timed schedule. The schedule is held
 * as a 50-byte buffer of ten 5-byte records (slot number, on flag, weekday bit mask, hour,
 * minute), and Monday to Sunday own slots 1 to 7. On creation the schedule is read either from a
 * cloud property holding a Base64 field or from a device message, and getClock merges records that
 * share one hour:minute into a single ClockInfo whose week is the sum of their masks. Editing
 * happens in a second layout that replaces the list: the day buttons fill weekList, weekByteList
 * and hashMap, and save writes the chosen slots into clock_byte, clears the edited clock's old
 * days and sends the whole buffer. The send callback parses the reply as the new schedule, resets
 * all edit state and returns to the list. initView must run before initData, because initData uses
 * the views and the context that initView sets.
 */
package com.brilerel.robot.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.badoo.mobile.util.WeakHandler;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.brilerel.robot.R;
import com.brilerel.robot.adapter.ClockListAdapter_new;
import com.brilerel.robot.adapter.ModeListAdapter;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.ClockInfo;
import com.brilerel.robot.entity.DevicePropertyInfo;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.KeyboardUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.TimeUtil;
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ClockingActivity_partition extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private final String TAG = ClockingActivity_partition.class
			.getSimpleName();
	/**
	 * Message code for ending the pull-to-refresh spinner; it must differ from REFRESH_ACTIVITY
	 * (1) because both go through the same handler switch.
	 */
	private final int HANDLER_REFRESH_DONE = 16;

	private String data;

	private ImageView image_back;
	private ImageView image_down;
	private ImageView image_repeat;
	private ImageView image_mon;
	private ImageView image_tues;
	private ImageView image_wed;
	private ImageView image_thur;
	private ImageView image_fri;
	private ImageView image_sta;
	private ImageView image_sun;
	private ImageView image_once;
	private ImageView image_clock;

	private RelativeLayout rl_timer;
	private RelativeLayout layout_clock_list;
	private RelativeLayout layout_edit_clock;
	private LinearLayout rl_repeat;
	private LinearLayout ll_weekItems;
	private TextView tv_time;
	private TextView tv_days;
	private TextView tv_noRecord;
	private TextView tv_save;
	private TextView tv_cancel;
	private Button bt_add;
	private TextView tv_title;
	private TextView tv_pm;

	private boolean isShowRepeat;
	private boolean isShowPicker;
	private boolean isAdd;
	private boolean isDelete;
	private boolean isModify;
	private boolean isModifyImage;
	boolean timeChanged;
	private boolean isShowPickerView;

	private SwipeRefreshLayout refreshLayout;
	private RecyclerView listView;
	/**
	 * One entry per distinct hour:minute found in the schedule, in the order first met while
	 * parsing; list positions from the adapter index into it.
	 */
	private ArrayList<ClockInfo> clockInfos;
	/**
	 * Formatted times of the entries in clockInfos, in the same order; save checks a picked time
	 * against it to detect a clash while modifying.
	 */
	private ArrayList<String> orderInfos;
	private ClockListAdapter_new adapter;
	/**
	 * Static schedule buffer, 50 bytes, with record n (1 to 10) at offset (n - 1) * 5; initData
	 * replaces it with a fresh array, and each parse points it at the received array, so later
	 * edits write straight into that array.
	 */
	public static byte[] clock_byte;
	private String[] timeArray;
	private Dialog loadingDialog;

	/**
	 * Week masks already used by stored clocks; initImage looks up the single-day masks 1, 2, 4
	 * through 64 in it, and bt_add refuses to open the editor once it holds seven entries.
	 */
	public static ArrayList<Byte> exitWeekList;// 存储已经选择的数据
	/**
	 * Localized day names currently selected in the editor; sort turns this list into the tv_days
	 * text.
	 */
	private ArrayList<String> weekList;
	/**
	 * Week masks of the selected days, parallel to weekList; setSelected uses it to restore the
	 * button states.
	 */
	private ArrayList<Byte> weekByteList;
	private ArrayList<Byte> numbs;

	/**
	 * Maps each selected slot number (1 to 7) to that day's week mask; sendByteInfo walks it to
	 * write the records. Example: Wednesday is stored as 3 -> 0x04.
	 */
	private HashMap<Byte, Byte> hashMap;

	private final int REFRESH_ACTIVITY = 1;

	private Long deviceId;

	private String physicalDeviceId;
	private String strWeeks;
	private String subdomain;
	private String time;

	RecyclerView recyclerView;
	ModeListAdapter modeListAdapter;
	private boolean isVersion;
	private RelativeLayout rl_mode;

	/**
	 * Click handler for one weekday button, carrying the day's localized name, its week mask and
	 * its slot number.
	 */
	public class MyListener implements android.view.View.OnClickListener {

		private String weekName;
		private byte defaultWeek;
		private byte number;

		public MyListener(String weekName, byte defaultWeek, byte number) {
			this.weekName = weekName;
			this.defaultWeek = defaultWeek;
			this.number = number;
		}

		@Override
		public void onClick(View v) {
			// Whether the day counts as selected is decided by the tv_days text, not by the view's
			// selected state, so the text must stay in step with weekList.
			if (tv_days.getText().toString().contains(weekName)) {
				v.setSelected(false);
				weekList.remove(weekName);
				// Removes by position because List.remove(Byte) with an int index would pick the
				// wrong overload; indexOf finds the mask's position first.
				weekByteList.remove(weekByteList.indexOf(defaultWeek));
				hashMap.remove(number);

				// Deselecting a day only drops it from the selection. Its slot is cleared in
				// clock_byte when the edit is saved.

			} else {
				v.setSelected(true);

				weekList.add(weekName);
				weekByteList.add(defaultWeek);
				hashMap.put(number, defaultWeek);
			}
			// Rebuilds the day text in Monday-to-Sunday order; an empty selection clears the text,
			// and save rejects an empty text.
			if (weekList.size() > 0) {
				sort(weekList);
			} else {
				tv_days.setText(null);
			}
		}
	}

	private int reHour;
	private int reMinute;
	private int rebackHour;
	private int rebackMinute;

	private byte number;
	private byte sendHour;
	private byte sendMinute;

	private int index;
	private Calendar calender;

	RelativeLayout rl_content;
	RelativeLayout.LayoutParams layoutParams;
	private Context context;
	View bottomView;

	private TimePicker timePicker;
	ArrayList<String> timelists;
	TextView tv_cur_mode;
	private int total;
	private byte setNum;
	private byte setWeek;
	private byte repeatWeek;
	private ArrayList<Byte> numList;
	private byte modifyHour;
	private byte modifyMinute;
	private int hours;
	private int minutes;

	ImageView image_mode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer_partition);
		isShowPickerView = false;
		initView();
		initData();
		// The loading dialog stays up until a parse or an error path calls hideLoadView or
		// dismisses it.
		loadingDialog.show();
		// The ilifex850 subdomain reads the schedule from a cloud property; every other subdomain
		// asks the device directly.
		if (subdomain.equals("ilifex850")) {

			getClockData();
		} else {
			getClockInfo();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate, and its reply is
		// ignored.
		sendAdjustTime();
		// When returning into the editor, the layout is shown again and the time text is redrawn
		// from the picker, because the system 12/24-hour setting may have changed while away.
		if (isShowPickerView) {
			showEditClockLayout();
			if (timePicker != null) {
				if (isVersion) {
					rebackHour = timePicker.getHour();
					rebackMinute = timePicker.getMinute();
				} else {
					rebackHour = timePicker.getCurrentHour();
					rebackMinute = timePicker.getCurrentMinute();
				}
				setTextTimes(rebackHour, rebackMinute, getSystemDataMode());
			}
		} else {
			// In the list, the handler rebinds the adapter with the current 12/24-hour mode.
			handler.sendEmptyMessage(REFRESH_ACTIVITY);
		}
	}

	/**
	 * Sends command 0x42 with one zero byte; the callback in sendToDeviceWithOption_ passes the
	 * reply content to getClock.
	 */
	public void getClockInfo() {
		sendToDeviceWithOption_(new ACDeviceMsg(0x42, new byte[] { 0x00 }),
				physicalDeviceId);
	}

	private void initData() {
		// TimePicker.getHour and getMinute exist only from API 23, so this flag picks between them
		// and the older getCurrentHour and getCurrentMinute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			isVersion = true;
		} else {
			isVersion = false;
		}
		// Ten records of 5 bytes; every parse and every save assumes exactly 50 bytes.
		clock_byte = new byte[50];
		timeArray = new String[10];
		exitWeekList = new ArrayList<Byte>();
		weekList = new ArrayList<String>();
		weekByteList = new ArrayList<Byte>();
		numList = new ArrayList<Byte>();
		hashMap = new HashMap<Byte, Byte>();
		clockInfos = new ArrayList<ClockInfo>();
		timelists = new ArrayList<String>();
		orderInfos = new ArrayList<String>();

		numbs = new ArrayList<Byte>();
		for (int i = 1; i <= 10; i++) {
			numbs.add((byte) i);
		}

		// The subdomain and device ids come from shared preferences, and every cloud call in this
		// class uses them.
		subdomain = SpUtils.getSpString(context, "subdomain");
		physicalDeviceId = SpUtils.getSpString(context, "physicalDeviceId");
		deviceId = SpUtils.getLong(context, "deviceId");

		data = getSystemDataMode();

		image_down.setImageResource(R.drawable.fgm_per_down);
		image_repeat.setImageResource(R.drawable.fgm_per_up);
		initAdapterData(data);
	}

	/**
	 * Builds the list adapter and wires its row callbacks; a content click opens the editor to
	 * modify that clock, and a menu click deletes it.
	 */
	private void initAdapterData(String dataMode) {
		adapter = new ClockListAdapter_new(ClockingActivity_partition.this,
				clockInfos, physicalDeviceId, subdomain);
		adapter.setDataMode(dataMode);
		listView.setLayoutManager(new LinearLayoutManager(context));
		adapter.setOnClickListener(new ClockListAdapter_new.OnClickListener() {

			@Override
			public void onContentClick(int position) {
				// Loads the clock's time into the picker and its days into the selection, then
				// marks the edit as a modify at this position. strWeeks keeps the original days so
				// that save can clear them.
				showEditClockLayout();
				setClockTime(position, getSystemDataMode());
				isShowPickerView = true;

				ClockInfo clockInfo = clockInfos.get(position);
				byte week = clockInfo.getWeek();
				strWeeks = TimeUtil.getWeek_780(context, week);

				tv_days.setText(strWeeks);

				isModifyImage = true;
				initModifyImage(strWeeks);

				byte number = clockInfo.getNumber();
				MyLog.e(TAG, "numbersss:" + number);

				isModify = true;
				index = position;
			}

			@Override
			public void onMenuClick(int position) {
				loadingDialog.show();
				isDelete = true;
				// Deleting a merged entry clears every day slot whose name appears in its week
				// text, then sends the whole buffer; the send callback parses the reply and
				// refreshes the list.
				byte week = clockInfos.get(position).getWeek();
				String deleteWeekDay = TimeUtil.getWeek_780(context, week);

				deleteClock(deleteWeekDay);
				ACDeviceMsg msg = new ACDeviceMsg(0x4A, clock_byte);
				sendToDeviceWithOption(msg, physicalDeviceId);
			}
		});

		listView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Any scroll closes an open swipe menu on a row.
				adapter.setScrollingMenu(null);
			}
		});
		listView.setAdapter(adapter);
	}

	/**
	 * Clears the slot of each day whose localized name is contained in strDay. Matching is by
	 * substring, so the day strings must not contain one another.
	 */
	private void deleteClock(String strDay) {

		if (strDay.contains(getString(R.string.clock_aty_time_every_mon))) {
			setClockByteEmpty((byte) 1);

		}
		if (strDay.contains(getString(R.string.clock_aty_time_every_tues))) {
			setClockByteEmpty((byte) 2);

		}
		if (strDay.contains(getString(R.string.clock_aty_time_every_wed))) {
			setClockByteEmpty((byte) 3);

		}
		if (strDay.contains(getString(R.string.clock_aty_time_every_thur))) {
			setClockByteEmpty((byte) 4);
		}
		if (strDay.contains(getString(R.string.clock_aty_time_every_fri))) {
			setClockByteEmpty((byte) 5);

		}
		if (strDay.contains(getString(R.string.clock_aty_time_every_sta))) {
			setClockByteEmpty((byte) 6);

		}
		if (strDay.contains(getString(R.string.clock_aty_time_every_sun))) {
			setClockByteEmpty((byte) 7);

		}
	}

	/**
	 * Resets one day's record but keeps its slot number. Example: day 3 writes {3, 0, 0, 0, 0} to
	 * offsets 10 to 14; the zero week byte makes the parser skip it.
	 */
	private void setClockByteEmpty(byte day) {
		int i = (day - 1) * 5;
		clock_byte[i] = day;
		clock_byte[i + 1] = 0;
		clock_byte[i + 2] = 0;
		clock_byte[i + 3] = 0;
		clock_byte[i + 4] = 0;

	}

	/**
	 * Returns "24" or "12" from the system clock setting; setTextTimes and the adapter both branch
	 * on these two strings.
	 */
	private String getSystemDataMode() {
		if (DateFormat.is24HourFormat(context)) {
			return "24";
		} else {
			return "12";
		}
	}

	/**
	 * Finds the views, builds the mode list and the loading dialog, and registers listeners;
	 * initData and onCreate depend on the fields set here.
	 */
	private void initView() {
		context = ClockingActivity_partition.this;
		initImageView();
		isShowPicker = true;
		isShowRepeat = false;
		tv_title = (TextView) findViewById(R.id.clock_title);
		tv_cur_mode = (TextView) findViewById(R.id.tv_cur_mode);
		image_clock = (ImageView) findViewById(R.id.image_clock);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_down = (ImageView) findViewById(R.id.image_down);
		image_mode = (ImageView) findViewById(R.id.image_mode);
		image_repeat = (ImageView) findViewById(R.id.image_repeat);

		layout_clock_list = (RelativeLayout) findViewById(R.id.layout_clock_list);
		layout_edit_clock = (RelativeLayout) findViewById(R.id.layout_edit_clock);
		rl_timer = (RelativeLayout) findViewById(R.id.rl_timer);
		rl_mode = (RelativeLayout) findViewById(R.id.rl_mode);
		rl_repeat = (LinearLayout) findViewById(R.id.rl_repeat);
		ll_weekItems = (LinearLayout) findViewById(R.id.ll_weekItems);
		bt_add = (Button) findViewById(R.id.bt_add);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);

		// The save and cancel bar is inflated without a parent and is attached only by the
		// layout-change listener below, which moves it between the editor and rl_content.
		bottomView = LayoutInflater.from(context).inflate(
				R.layout.layout_bottom, null);
		tv_save = (TextView) bottomView.findViewById(R.id.tv_save);

		tv_cancel = (TextView) bottomView.findViewById(R.id.tv_cancel);

		// The bar is 45 dp high and pinned 20 dp above the bottom of whichever parent holds it.
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(
						context, 45));
		layoutParams.bottomMargin = DisplayUtil.dip2px(context, 20);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		layout_edit_clock
				.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						// When the editor's bottom edge moves up by more than 1 px, the bar moves
						// to rl_content. When the edge moves back down, it is returned to the
						// editor after 100 ms, and a 1 px change is ignored.
						if (bottom - oldBottom < -1) {
							layout_edit_clock.removeView(bottomView);
							bottomView.setLayoutParams(layoutParams);
							rl_content.addView(bottomView);
						} else if (bottom - oldBottom > 1) {

							bottomView.setLayoutParams(layoutParams);

							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									rl_content.removeView(bottomView);
									layout_edit_clock.addView(bottomView);
								}
							}, 100);

						}
					}
				});

		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_pm = (TextView) findViewById(R.id.tv_pm);
		tv_days = (TextView) findViewById(R.id.tv_days);
		tv_noRecord = (TextView) findViewById(R.id.tv_noRecord);

		listView = (RecyclerView) findViewById(R.id.clock_list);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);

		timePicker = (TimePicker) findViewById(R.id.timePicker);


		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		// Fills the mode list from the mode string array; the adapter is given tv_cur_mode to show
		// the current choice.
		String[] mode = getResources().getStringArray(R.array.mode);
		modeListAdapter = new ModeListAdapter(context, mode,tv_cur_mode);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setAdapter(modeListAdapter);
		recyclerView.setNestedScrollingEnabled(false);
		refreshLayout.setColorSchemeColors(getResources().getColor(
				android.R.color.holo_blue_bright), getResources().getColor(
				android.R.color.holo_green_light), getResources().getColor(
				android.R.color.holo_orange_light), getResources().getColor(
				android.R.color.holo_red_light));

		loadingDialog = DialogUtils.createLoadingDialog_(this);
		Glide.with(ClockingActivity_partition.this)
				.load(R.drawable.fgm_ordlist_clock_).into(image_clock);
		setListener();
	}

	/**
	 * Binds the seven day buttons; each passes its week mask (one bit, 0x01 for Monday up to 0x40
	 * for Sunday) and its slot number (1 to 7).
	 */
	private void initImageView() {
		image_mon = (ImageView) findViewById(R.id.image_mon);
		image_tues = (ImageView) findViewById(R.id.image_tues);
		image_wed = (ImageView) findViewById(R.id.image_wed);
		image_thur = (ImageView) findViewById(R.id.image_thur);
		image_fri = (ImageView) findViewById(R.id.image_fri);
		image_sta = (ImageView) findViewById(R.id.image_sta);
		image_sun = (ImageView) findViewById(R.id.image_sun);
		image_once = (ImageView) findViewById(R.id.image_once);

		image_mon.setOnClickListener(new MyListener(
				getString(R.string.clock_aty_time_every_mon), (byte) 0x01,
				(byte) 0x01));
		image_tues.setOnClickListener(new MyListener(
				getString(R.string.clock_aty_time_every_tues), (byte) 0x02,
				(byte) 0x02));
		image_wed.setOnClickListener(new MyListener(
				getString(R.string.clock_aty_time_every_wed), (byte) 0x04,
				(byte) 0x03));
		image_thur.setOnClickListener(new MyListener(
				getString(R.string.clock_aty_time_every_thur), (byte) 0x08,
				(byte) 0x04));
		image_fri.setOnClickListener(new MyListener(
				getString(R.string.clock_aty_time_every_fri), (byte) 0x10,
				(byte) 0x05));
		image_sta.setOnClickListener(new MyListener(
				getString(R.string.clock_aty_time_every_sta), (byte) 0x20,
				(byte) 0x06));
		image_sun.setOnClickListener(new MyListener(
				getString(R.string.clock_aty_time_every_sun), (byte) 0x40,
				(byte) 0x07));
	}

	private void setListener() {
		image_back.setOnClickListener(this);
		bt_add.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		rl_timer.setOnClickListener(this);
		rl_mode.setOnClickListener(this);
		rl_repeat.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		// Hooks the picker to tv_time and tv_pm in the current 12/24-hour mode.
		TimeUtil.setTimePickerTime(context, timePicker, getSystemDataMode(),
				tv_time, tv_pm);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back from the editor throws away the unsaved selection and flags, so a later save starts
		// clean; back from the list closes the activity.
		case R.id.image_back:
			if (layout_edit_clock.getVisibility() == View.VISIBLE) {
				showClockListLayout();
				handler.sendEmptyMessage(REFRESH_ACTIVITY);
				isShowPickerView = false;
				weekList.clear();
				weekByteList.clear();
				hashMap.clear();
				isAdd = false;
				isModify = false;
				isModifyImage = false;
			} else {
				finish();
			}
			break;
		case R.id.rl_timer:

			// Toggles the time picker and switches the arrow icon to match.
			isShowPicker = !isShowPicker;
			timePicker.setVisibility(isShowPicker ? View.VISIBLE : View.GONE);
			image_down
					.setImageResource(isShowPicker ? R.drawable.fgm_per_down
							: R.drawable.fgm_per_up);
			break;
		case R.id.rl_mode:
			int visibility = recyclerView.getVisibility();
			recyclerView.setVisibility(visibility == View.GONE?View.VISIBLE:View.GONE);
			// Reads the visibility from before the toggle, so the icon is selected exactly when
			// the mode list has just been shown.
			image_mode.setSelected(visibility != View.VISIBLE);
			break;

		case R.id.rl_repeat:

			isShowRepeat = !isShowRepeat;
			ll_weekItems.setVisibility(isShowRepeat ? View.VISIBLE : View.GONE);
			image_repeat
					.setImageResource(isShowRepeat ? R.drawable.fgm_per_down
							: R.drawable.fgm_per_up);
			// Runs each time the week panel is toggled, so the enabled and selected states are
			// recomputed from the current data.
			initImage();
			break;
		case R.id.bt_add:
			// Refuses a new clock when exitWeekList already holds seven entries.
			if (exitWeekList != null && exitWeekList.size() == 7) {
				ToastUtils.showToast(context,
						getString(R.string.clock_aty_appointment_limit));
				return;
			}
			showEditClockLayout();
			setCurTime(getSystemDataMode());
			isShowPickerView = true;
			isAdd = true;
			tv_days.setText(null);
			break;
		case R.id.tv_cancel:
			showClockListLayout();
			handler.sendEmptyMessage(REFRESH_ACTIVITY);
			isShowPickerView = false;
			weekList.clear();
			weekByteList.clear();
			hashMap.clear();
			isAdd = false;
			isModify = false;
			isModifyImage = false;
			break;
		// Saves the edit: it writes the selected day slots into clock_byte at the picked time and
		// sends all 50 bytes with command 0x4A. The list is rebuilt in the reply callback.
		case R.id.tv_save:
			String strDays = tv_days.getText().toString();
			if (TextUtils.isEmpty(strDays)) {

				ToastUtils.showToast(context,
						getString(R.string.clock_aty_select));

				break;
			}
			// The picker's hour is 0 to 23 in both APIs, so it fits in a byte unchanged.
			if (isVersion) {
				// API等级23的处理方式
				reHour = timePicker.getHour();
				reMinute = timePicker.getMinute();
			} else {
				// API等级小于23的处理方式
				reHour = timePicker.getCurrentHour();
				reMinute = timePicker.getCurrentMinute();
			}
			sendHour = (byte) reHour;
			sendMinute = (byte) reMinute;

			String showTime = TimeUtil.getShowTime(reHour, reMinute);

			if (isAdd) {
				sendByteInfo((byte) 1, sendHour, sendMinute);
				// Adding also sets the on flag of every stored clock with the same time, through
				// its day slots.
				setSameTimeOpen((byte) 1, sendHour, sendMinute);
			} else if (isModify) {

				// While modifying, a time already in the list is rejected only if the days are
				// unchanged; otherwise the original days are cleared before the new ones are
				// written, so a clock that moves from Mon to Tue leaves no Monday record behind.
				if (orderInfos.contains(showTime)) {
					if (strDays.equals(strWeeks)) {
						ToastUtils
								.showToast(context,
										getString(R.string.clock_aty_appointment_exist));
						return;
					} else {
						deleteClock(strWeeks);
						sendByteInfo((byte) 1, sendHour, sendMinute);
					}
				} else {
					deleteClock(strWeeks);
					sendByteInfo((byte) 1, sendHour, sendMinute);

				}

			}
			// Save stays disabled until the send callback's success or error re-enables it, which
			// blocks a second send of the buffer.
			tv_save.setClickable(false);
			loadingDialog.show();
			// If neither the add nor the modify flag is set, the buffer is sent as it stands.
			ACDeviceMsg msg = new ACDeviceMsg(0x4A, clock_byte);
			sendToDeviceWithOption(msg, physicalDeviceId);
			total = 0;
			isShowPickerView = false;
			handler.sendEmptyMessage(REFRESH_ACTIVITY);

			break;
		default:
			break;
		}
	}

	/**
	 * For each stored clock whose formatted time equals hour:minute, it sets the on flag of the
	 * slots that its week mask maps to.
	 */
	private void setSameTimeOpen(byte open, byte hour, byte minute) {
		for (int i = 0; i < clockInfos.size(); i++) {

			String existTime = TimeUtil.genExistTime_(clockInfos.get(i)
					.getHour(), clockInfos.get(i).getMinute());
			String tim = TimeUtil.genExistTime_(hour, minute);
			if (existTime.equals(tim)) {
				setIsOpen(TimeUtil.getNumByWeek(clockInfos.get(i).getWeek()),
						open);
			}
		}
	}

	/**
	 * Writes one record per entry in hashMap. Example: {3 -> 0x04}, open 1 at 7:30 gives offsets
	 * 10 to 14 = {3, 1, 0x04, 7, 30}.
	 */
	private void sendByteInfo(byte open, byte hour, byte minute) {

		for (Map.Entry<Byte, Byte> entry : hashMap.entrySet()) {
			setNum = entry.getKey();
			setWeek = entry.getValue();
			int i = (setNum - 1) * 5;
			clock_byte[i] = setNum;
			clock_byte[i + 1] = open;
			clock_byte[i + 2] = setWeek;
			clock_byte[i + 3] = hour;
			clock_byte[i + 4] = minute;
		}
	}

	/**
	 * Each list value is a slot number. Only byte 1 of that record (the on flag) is changed.
	 */
	private void setIsOpen(ArrayList<Byte> list, byte open) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				int aa = (list.get(i) - 1) * 5;
				clock_byte[aa + 1] = open;
			}
		}
	}

	/**
	 * Rebuilds the day buttons for the week panel. All are enabled and cleared first, then days
	 * used by stored clocks are disabled, and then the current selection is restored.
	 */
	private void initImage() {
		setImageEnabled();

		clearAll();

		// Because clearAll has just run, isSelected is false here, so every day in exitWeekList is
		// disabled.
		if (exitWeekList.contains((byte) 1) && !image_mon.isSelected()) {
			image_mon.setEnabled(false);
		}
		if (exitWeekList.contains((byte) 2) && !image_tues.isSelected()) {
			image_tues.setEnabled(false);
		}
		if (exitWeekList.contains((byte) 4) && !image_wed.isSelected()) {
			image_wed.setEnabled(false);
		}
		if (exitWeekList.contains((byte) 8) && !image_thur.isSelected()) {
			image_thur.setEnabled(false);
		}
		if (exitWeekList.contains((byte) 16) && !image_fri.isSelected()) {
			image_fri.setEnabled(false);
		}
		if (exitWeekList.contains((byte) 32) && !image_sta.isSelected()) {
			image_sta.setEnabled(false);
		}
		if (exitWeekList.contains((byte) 64) && !image_sun.isSelected()) {
			image_sun.setEnabled(false);
		}

		if (isModifyImage) {
			// The first call re-enables the days of the clock being edited. The second makes the
			// lists, hashMap and selected states match the current tv_days text, so a day
			// deselected in this edit stays enabled but unselected.
			initModifyImage(strWeeks);
			initModifyImage(tv_days.getText().toString());
		} else {
			setSelected(weekByteList);
		}
	}

	private void setImageEnabled() {
		image_mon.setEnabled(true);
		image_tues.setEnabled(true);
		image_wed.setEnabled(true);
		image_thur.setEnabled(true);
		image_fri.setEnabled(true);
		image_sta.setEnabled(true);
		image_sun.setEnabled(true);
	}

	/**
	 * Marks each button whose week mask is in the list; masks without a button are skipped.
	 */
	public void setSelected(ArrayList<Byte> para_map) {
		if (para_map.size() > 0) {
			for (int i = 0; i < para_map.size(); i++) {
				if (para_map.get(i) == (byte) 0x01) {
					image_mon.setSelected(true);
				} else if (para_map.get(i) == (byte) 0x02) {
					image_tues.setSelected(true);
				} else if (para_map.get(i) == (byte) 0x04) {
					image_wed.setSelected(true);
				} else if (para_map.get(i) == (byte) 0x08) {
					image_thur.setSelected(true);
				} else if (para_map.get(i) == (byte) 0x10) {
					image_fri.setSelected(true);
				} else if (para_map.get(i) == (byte) 0x20) {
					image_sta.setSelected(true);
				} else if (para_map.get(i) == (byte) 0x40) {
					image_sun.setSelected(true);
				}
			}
		}
	}

	/**
	 * Resets weekList, weekByteList and hashMap from a week text. Each day found is enabled,
	 * selected and added with its mask and slot; each day missing is only deselected. The once
	 * entry adds the mask 0x80 but no hashMap slot, so sendByteInfo never writes it.
	 */
	private void initModifyImage(String strWeeks) {
		weekList.clear();
		weekByteList.clear();
		hashMap.clear();
		if (strWeeks.contains(getString(R.string.clock_aty_once))) {
			image_once.setEnabled(true);
			image_once.setSelected(true);
			weekList.add(getString(R.string.clock_aty_once));
			weekByteList.add((byte) 0x80);
		} else {
			image_once.setSelected(false);
		}
		if (strWeeks.contains(getString(R.string.clock_aty_time_every_mon))) {
			image_mon.setEnabled(true);
			image_mon.setSelected(true);
			weekList.add(getString(R.string.clock_aty_time_every_mon));
			weekByteList.add((byte) 0x01);
			hashMap.put((byte) 0x01, (byte) 0x01);
		} else {
			image_mon.setSelected(false);
		}
		if (strWeeks.contains(getString(R.string.clock_aty_time_every_tues))) {
			image_tues.setEnabled(true);
			image_tues.setSelected(true);
			weekList.add(getString(R.string.clock_aty_time_every_tues));
			weekByteList.add((byte) 0x02);
			hashMap.put((byte) 0x02, (byte) 0x02);
		} else {
			image_tues.setSelected(false);
		}
		if (strWeeks.contains(getString(R.string.clock_aty_time_every_wed))) {
			image_wed.setEnabled(true);
			image_wed.setSelected(true);
			weekList.add(getString(R.string.clock_aty_time_every_wed));
			weekByteList.add((byte) 0x04);
			hashMap.put((byte) 0x03, (byte) 0x04);
		} else {
			image_wed.setSelected(false);
		}
		if (strWeeks.contains(getString(R.string.clock_aty_time_every_thur))) {
			image_thur.setEnabled(true);
			image_thur.setSelected(true);
			weekList.add(getString(R.string.clock_aty_time_every_thur));
			weekByteList.add((byte) 0x08);
			hashMap.put((byte) 0x04, (byte) 0x08);
		} else {
			image_thur.setSelected(false);
		}
		if (strWeeks.contains(getString(R.string.clock_aty_time_every_fri))) {
			image_fri.setEnabled(true);
			image_fri.setSelected(true);
			weekList.add(getString(R.string.clock_aty_time_every_fri));
			weekByteList.add((byte) 0x10);
			hashMap.put((byte) 0x05, (byte) 0x10);
		} else {
			image_fri.setSelected(false);
		}
		if (strWeeks.contains(getString(R.string.clock_aty_time_every_sta))) {
			image_sta.setEnabled(true);
			image_sta.setSelected(true);
			weekList.add(getString(R.string.clock_aty_time_every_sta));
			weekByteList.add((byte) 0x20);
			hashMap.put((byte) 0x06, (byte) 0x20);
		} else {
			image_sta.setSelected(false);
		}
		if (strWeeks.contains(getString(R.string.clock_aty_time_every_sun))) {
			image_sun.setEnabled(true);
			image_sun.setSelected(true);
			weekList.add(getString(R.string.clock_aty_time_every_sun));
			weekByteList.add((byte) 0x40);
			hashMap.put((byte) 0x07, (byte) 0x40);
		} else {
			image_sun.setSelected(false);
		}

	}

	/**
	 * 定时列表
	 */
	public void showClockListLayout() {
		// Shows the empty-state image and text instead of the list when no clocks were parsed.
		KeyboardUtils.hideSoftInput(this);
		tv_title.setText(getString(R.string.clock_aty_clocking));
		layout_clock_list.setVisibility(View.VISIBLE);
		layout_edit_clock.setVisibility(View.GONE);
		if (clockInfos != null && clockInfos.size() > 0) {
			refreshLayout.setVisibility(View.VISIBLE);
			image_clock.setVisibility(View.GONE);
			tv_noRecord.setVisibility(View.GONE);
		} else {
			refreshLayout.setVisibility(View.GONE);
			image_clock.setVisibility(View.VISIBLE);
			tv_noRecord.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Ends any loading state; it is called on every parse end and on read errors, and it switches
	 * back to the list if the editor or nothing was showing.
	 */
	public void hideLoadView() {
		DialogUtils.dismiss(loadingDialog);
		if (layout_clock_list.getVisibility() == View.GONE) {
			showClockListLayout();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 定时设置
	 */
	public void showEditClockLayout() {
		// The picker is shown expanded and the week panel collapsed, and the two toggle flags are
		// reset to match, so the next rl_timer or rl_repeat click hides or opens them in step.
		layout_edit_clock.setVisibility(View.VISIBLE);
		timePicker.setVisibility(View.VISIBLE);
		layout_clock_list.setVisibility(View.GONE);

		ll_weekItems.setVisibility(View.GONE);
		isShowPicker = true;
		isShowRepeat = false;
		tv_title.setText(getString(R.string.add_aty_clock));
	}

	/**
	 * Loads the stored hour and minute of the clock at this position into the picker and the time
	 * text.
	 */
	public void setClockTime(int position, String dataFormat) {

		modifyHour = clockInfos.get(position).getHour();
		modifyMinute = clockInfos.get(position).getMinute();
		timePicker.setCurrentHour((int) modifyHour);
		timePicker.setCurrentMinute((int) modifyMinute);
		setTextTimes(modifyHour, modifyMinute, dataFormat);
	}

	/**
	 * New clocks start at the device's current local time.
	 */
	public void setCurTime(String dataFormat) {
		int currentHour;
		int currentMinute;
		calender = Calendar.getInstance();
		currentHour = calender.get(Calendar.HOUR_OF_DAY);
		currentMinute = calender.get(Calendar.MINUTE);
		timePicker.setCurrentHour(currentHour);
		timePicker.setCurrentMinute(currentMinute);
		setTextTimes(currentHour, currentMinute, dataFormat);
	}

	/**
	 * In 12-hour mode the hour is folded to 1 to 12: 13:30 shows (1, 30) with PM, and 0:05 shows
	 * (12, 5) with AM. In 24-hour mode the hour is kept as it is, but the AM/PM label is still set
	 * from hour >= 12.
	 */
	public void setTextTimes(int hour, int minute, String dataFormat) {
		if (dataFormat.equals("12")) {
			if (hour >= 12) {
				tv_time.setText(TimeUtil.getShowTime(hour == 12 ? 12 : hour - 12, minute));
				tv_pm.setText(getString(R.string.clock_aty_pm));
			} else {
				tv_time.setText(TimeUtil.getShowTime(hour == 0 ? 12 : hour, minute));
				tv_pm.setText(getString(R.string.clock_aty_am));
			}
		} else if (dataFormat.equals("24")) {
			tv_time.setText(TimeUtil.getShowTime(hour, minute));
			String am_pm = hour >= 12 ? getString(R.string.clock_aty_pm)
					: getString(R.string.clock_aty_am);
			tv_pm.setText(am_pm);
		}
	}

	/**
	 * Pull-to-refresh fetches nothing; it only stops the spinner after one second.
	 */
	@Override
	public void onRefresh() {
		handler.sendEmptyMessageDelayed(HANDLER_REFRESH_DONE, 1000);
	}

	/**
	 * Runs the refresh messages on the main thread. The WeakHandler also serves postDelayed in the
	 * layout listener.
	 */
	private WeakHandler handler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH_DONE:
				refreshLayout.setRefreshing(false);
				break;
			// Setting the adapter again rebinds all rows with the current 12/24-hour mode; the
			// adapter's data is not reloaded.
			case REFRESH_ACTIVITY:

				if (adapter != null) {
					adapter.setDataMode(getSystemDataMode());
					listView.setAdapter(adapter);
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	public void clearAll() {
		image_mon.setSelected(false);
		image_tues.setSelected(false);
		image_wed.setSelected(false);
		image_thur.setSelected(false);
		image_fri.setSelected(false);
		image_sta.setSelected(false);
		image_sun.setSelected(false);
	}

	/**
	 * Builds the day text in Monday-to-Sunday order, whatever the click order. The first day uses
	 * the plain string and later ones use the underscore variant.
	 */
	public void sort(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();
		if (list.contains(getString(R.string.clock_aty_time_every_mon))) {
			sb.append(getString(R.string.clock_aty_time_every_mon));
		}
		if (list.contains(getString(R.string.clock_aty_time_every_tues))) {
			sb.append(sb.length() == 0 ? getString(R.string.clock_aty_time_every_tues)
					: getString(R.string.clock_aty_time_every_tues_));
		}
		if (list.contains(getString(R.string.clock_aty_time_every_wed))) {
			sb.append(sb.length() == 0 ? getString(R.string.clock_aty_time_every_wed)
					: getString(R.string.clock_aty_time_every_wed_));
		}
		if (list.contains(getString(R.string.clock_aty_time_every_thur))) {
			sb.append(sb.length() == 0 ? getString(R.string.clock_aty_time_every_thur)
					: getString(R.string.clock_aty_time_every_thur_));
		}
		if (list.contains(getString(R.string.clock_aty_time_every_fri))) {
			sb.append(sb.length() == 0 ? getString(R.string.clock_aty_time_every_fri)
					: getString(R.string.clock_aty_time_every_fri_));
		}
		if (list.contains(getString(R.string.clock_aty_time_every_sta))) {
			sb.append(sb.length() == 0 ? getString(R.string.clock_aty_time_every_sta)
					: getString(R.string.clock_aty_time_every_sta_));
		}
		if (list.contains(getString(R.string.clock_aty_time_every_sun))) {
			sb.append(sb.length() == 0 ? getString(R.string.clock_aty_time_every_sun)
					: getString(R.string.clock_aty_time_every_sun_));
		}
		// The once label goes last, after any weekdays.
		if (list.contains(getString(R.string.clock_aty_time_once))) {
			sb.append(getString(R.string.clock_aty_time_once));
		}
		tv_days.setText(sb.toString());
	}

	/**
	 * Back from the editor behaves like image_back, clearing weekList, weekByteList, hashMap and
	 * the add/modify flags.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (layout_clock_list.getVisibility() == View.VISIBLE) {
				finish();
			} else if (layout_edit_clock.getVisibility() == View.VISIBLE) {
				onClick(image_back);
			}
		}
		// Back is consumed here. Other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends a full schedule (save or delete) and treats the reply content as the new schedule. A
	 * null reply or one that is not 50 bytes leaves the list unchanged and only re-enables save.
	 */
	public void sendToDeviceWithOption(ACDeviceMsg msg, String physicalDeviceId) {
		AC.bindMgr().sendToDeviceWithOption(subdomain, physicalDeviceId, msg,
				2,
				new PayloadCallback<ACDeviceMsg>() {
					@Override
					public void success(ACDeviceMsg msg) {
						DialogUtils.dismiss(loadingDialog);
						byte[] clockByte = msg.getContent();
						if (clockByte == null) {
							tv_save.setClickable(true);
							return;
						}

						if (clockByte.length != 50) {
							tv_save.setClickable(true);
							return;
						}
						// The lists are cleared before parsing, so the reply fully replaces the
						// shown schedule.
						clockInfos.clear();
						orderInfos.clear();
						exitWeekList.clear();
						timelists.clear();
						MyLog.e(TAG, "resp.length-----:" + clockByte.length);
						// Only offsets 0, 5 and so on up to 45 start a record, so i + 4 never
						// passes index 49.
						for (int i = 0; i < clockByte.length; i++) {
							// Points the static buffer at the reply, so the next save edits the
							// device's latest schedule.
							clock_byte = clockByte;
							if (i % 5 == 0) {// each record is 5 bytes

								// A zero week byte marks an empty record, which is skipped.
								if (clockByte[i + 2] != 0) {
									// Records are grouped by raw hour:minute, such as "7:30".
									// Slots 1 and 3 at 7:30 with masks 0x01 and 0x04 become one
									// entry with week 0x05, keeping the number and on flag of slot
									// 1.
									String temp = clockByte[i + 3] + ":"
											+ clockByte[i + 4];
									if (timelists.contains(temp)) {
										int index = timelists.indexOf(temp);
										ClockInfo clockInfo = clockInfos
												.get(index);
										byte week = clockInfo.getWeek();
										clockInfo
												.setWeek((byte) (week + clockByte[i + 2]));
									} else {
										ClockInfo clockInfo = new ClockInfo();
										clockInfo.setNumber(clockByte[i]);
										clockInfo.setIsOpen(clockByte[i + 1]);
										clockInfo.setWeek(clockByte[i + 2]);
										clockInfo.setHour(clockByte[i + 3]);
										clockInfo.setMinute(clockByte[i + 4]);
										timelists.add(temp);
										clockInfos.add(clockInfo);

										byte newByte3 = clock_byte[i + 3];
										byte newByte4 = clock_byte[i + 4];

										String newTime = TimeUtil
												.genExistTime_(newByte3,
														newByte4);
										orderInfos.add(newTime);
									}
									// Adds this record's week mask to the used days that initImage
									// and bt_add read.
									TimeUtil.getExitWeekList(exitWeekList,
											clockByte[i + 2]);
									MyLog.e(TAG,
											"number-----:" + clockByte[i]
													+ "<--->" + clockByte[i + 3]
													+ "<--->" + clockByte[i + 4]);

								}
							}
						}

						// After an add or modify succeeds, the device is sent the current time
						// again; a delete only clears its flag.
						if (isAdd) {
							isAdd = !isAdd;
							sendAdjustTime();
						}
						if (isDelete) {
							isDelete = !isDelete;
						}
						if (isModify) {
							isModify = !isModify;
							sendAdjustTime();
						}
						// The edit selection and flags are cleared only after the flag checks
						// above, which depend on them.
						weekList.clear();
						weekByteList.clear();
						hashMap.clear();

						isAdd = false;
						isModify = false;
						isModifyImage = false;
						adapter.notifyDataSetChanged();

						showClockListLayout();

						tv_save.setClickable(true);
					}

					@Override
					public void error(ACException e) {

						DialogUtils.dismiss(loadingDialog);
						tv_save.setClickable(true);
						ToastUtils.showErrorToast(context, e.getErrorCode());
					}
				});
	}

	/**
	 * Used for the initial read by command 0x42. On success it passes the reply to getClock; on
	 * error it shows the code and leaves the loading state.
	 */
	public void sendToDeviceWithOption_(ACDeviceMsg msg, String physicalDeviceId) {
		AC.bindMgr().sendToDeviceWithOption(subdomain, physicalDeviceId, msg,
				2,
				new PayloadCallback<ACDeviceMsg>() {
					@Override
					public void success(ACDeviceMsg msg) {
						byte[] clockByte = msg.getContent();
						getClock(clockByte);
					}

					@Override
					public void error(ACException e) {

						ToastUtils.showErrorToast(context, e.getErrorCode());
						hideLoadView();
					}
				});
	}

	/**
	 * Reads the schedule from the device's current cloud property. When have_schedule is 1,
	 * schedule_setting is Base64-decoded and parsed like a device reply; otherwise the list stays
	 * empty.
	 */
	public void getClockData() {
		AC.deviceDataMgr().fetchCurrentProperty(subdomain, deviceId,
				new PayloadCallback<String>() {
					@Override
					public void success(String property) {
						MyLog.e(TAG, "getClockData success:" + property);
						DevicePropertyInfo info = new Gson().fromJson(property,
								DevicePropertyInfo.class);
						int have_schedule = info.getHave_schedule();
						if (have_schedule == 1) {
							byte[] string = Base64.decode(
									info.getSchedule_setting(), Base64.DEFAULT);
							getClock(string);
						} else {
							hideLoadView();
						}
					}

					@Override
					public void error(ACException e) {
						MyLog.e(TAG, "getClockData error:" + e.toString());
						ToastUtils.showErrorToast(context, e.getErrorCode());
						hideLoadView();
					}
				});
	}

	/**
	 * Parses a 50-byte schedule into clockInfos, timelists, orderInfos and exitWeekList, using the
	 * same record rules as the save callback. It clears only exitWeekList first, so the other
	 * three lists keep any entries they already hold.
	 */
	private void getClock(byte[] clockByte) {
		// A null or wrong-sized array is treated as no schedule, and the loading state is closed.
		int length = clockByte == null ? 0 : clockByte.length;
		if (length != 50) {
			hideLoadView();
			return;
		}
		exitWeekList.clear();
		for (int i = 0; i < length; i++) {
			// The static buffer now refers to this array, so later slot edits change it.
			clock_byte = clockByte;
			if (i % 5 == 0) {// each record is 5 bytes

				if (clockByte[i + 2] != 0) {
					String temp = clockByte[i + 3] + ":" + clockByte[i + 4];
					if (timelists.contains(temp)) {
						int index = timelists.indexOf(temp);
						ClockInfo clockInfo = clockInfos.get(index);
						byte week = clockInfo.getWeek();
						clockInfo.setWeek((byte) (week + clockByte[i + 2]));
					} else {
						ClockInfo clockInfo = new ClockInfo();
						clockInfo.setNumber(clockByte[i]);
						clockInfo.setIsOpen(clockByte[i + 1]);
						clockInfo.setWeek(clockByte[i + 2]);
						clockInfo.setHour(clockByte[i + 3]);
						clockInfo.setMinute(clockByte[i + 4]);
						timelists.add(temp);
						clockInfos.add(clockInfo);
						String newTime = TimeUtil.genExistTime_(clock_byte[i + 3],
								clock_byte[i + 4]);
						orderInfos.add(newTime);
					}
					TimeUtil.getExitWeekList(exitWeekList, clockByte[i + 2]);
				}
			}
		}
		// The list is refreshed whether or not any record was found.
		hideLoadView();
	}

	/**
	 * Sends command 0x4C with the bytes from TimeUtil.getTimeBytes and ignores the result.
	 */
	private void sendAdjustTime() {
		ACDeviceMsg msg = new ACDeviceMsg(0x4C, TimeUtil.getTimeBytes());
		sendToDeviceWithOptions(msg, physicalDeviceId);
	}

	/**
	 * Fire-and-forget send: neither callback does anything, so failures are silent.
	 */
	public void sendToDeviceWithOptions(ACDeviceMsg msg, String physicalDeviceId) {
		AC.bindMgr().sendToDeviceWithOption(subdomain, physicalDeviceId, msg,
				2,
				new PayloadCallback<ACDeviceMsg>() {
					@Override
					public void success(ACDeviceMsg msg) {
					}

					@Override
					public void error(ACException e) {
					}
				});
	}

}
