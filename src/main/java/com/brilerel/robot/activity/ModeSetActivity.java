/*
 * Lets the user pick a room mode, a dust force and a mop force for one device, and sends each new
 * choice to the device through the AC bind manager. getDeviceInfo reads the device id and the last
 * three positions from SpUtils. initSpinner fills the spinners and restores those positions, and
 * only after that does setListener attach the selection listener. onItemSelected builds a 0x47 or
 * 0x48 message and sendToDeviceWithOption sends it. On success the chosen positions become the new
 * in-memory values; on error a handler message makes initAllSta move the spinner that sent back to
 * those values.
 */
package com.brilerel.robot.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;

public class ModeSetActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener{
    private final String TAG = ModeSetActivity.class.getSimpleName();
    private Context context;

    private ImageView image_back;
    private Spinner spRoomMode, spDustForce, spMopForce;

    /**
     * Read from SpUtils under the key physicalDeviceId, and also used as the prefix of the three
     * per-device setting keys, such as the id followed by roomMode.
     */
    private String physicalDeviceId;    //注册设备
    /**
     * The three values below are spinner positions. They seed the spinners on open, change only
     * after the device accepts a send, and are the positions initAllSta restores after an error.
     */
    private int roomMode;   //房间模式
    private int dustForce;  //吸尘力度
    private int mopForce;   //拖布力度
    /**
     * Counts onItemSelected calls since the activity was created and is never reset, so only the
     * first three calls are skipped.
     */
    private int selectCount;    //选中次数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modeset);
        // Must run before initView, because initSpinner reads roomMode, dustForce and mopForce to
        // set the starting positions.
        getDeviceInfo();
        initView();
    }

    /**
     * 获取传递过来的设备信息
     */
    private void getDeviceInfo() {
        context = ModeSetActivity.this;

        physicalDeviceId = SpUtils.getSpString(context, "physicalDeviceId");

        //前者表示磁条中的deviceID  后者表示对应的key    获取设置
        roomMode = SpUtils.getInt(context, physicalDeviceId + "roomMode");
        dustForce = SpUtils.getInt(context, physicalDeviceId + "dustForce");
        mopForce = SpUtils.getInt(context, physicalDeviceId + "mopForce");
    }

    /**
     * 初始化控件
     */
    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);

        initSpinner();

        // The spinners still report their starting selections once each after the listener is
        // attached, which is why onItemSelected skips its first three calls.
        setListener();
    }

    /**
     * 设置Spinner的适配器
     *
     * @param spinner
     * @param arrayId
     */
    public void setAdapter(Spinner spinner, int arrayId) {
        String[] infoArray = getResources().getStringArray(arrayId);
        // Each row uses the app's simple_spinner_item layout with its text in tv_spinner. The
        // array order fixes which position maps to which byte sent to the device.
        ArrayAdapter<String> infoAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, R.id.tv_spinner, infoArray);
        //首先要设置适配器中的子项(下拉框中的每一项显示格式)
        infoAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(infoAdapter);
    }

    /**
     * 初始化Spinner控件
     */
    private void initSpinner() {
        spRoomMode = (Spinner) findViewById(R.id.spRoomMode);
        spDustForce = (Spinner) findViewById(R.id.spDustForce);
        spMopForce = (Spinner) findViewById(R.id.spMopForce);

        //房间模式数组
        setAdapter(spRoomMode, R.array.room_modes);

        //吸尘力度
        setAdapter(spDustForce, R.array.force_modes);

        //拖布力度
        setAdapter(spMopForce, R.array.force_modes);

        // Positions index straight into the arrays set above, so the order of room_modes and
        // force_modes must match the byte mapping in getACDeviceMsg and getACDeviceMsg_.
        spRoomMode.setSelection(roomMode);
        spDustForce.setSelection(dustForce);
        spMopForce.setSelection(mopForce);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;

        }
    }

    /**
     * One listener, this activity, serves all three spinners, and onItemSelected tells them apart
     * by the parent's id.
     */
    public void setListener() {
        image_back.setOnClickListener(this);

        spRoomMode.setOnItemSelectedListener(this);
        spDustForce.setOnItemSelectedListener(this);
        spMopForce.setOnItemSelectedListener(this);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Id of the spinner whose change was sent last. onItemSelected sets it before each send, and
     * the handler sets it again from the message before initAllSta reads it.
     */
    private int curResId;   //当前资源id

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
        //每次打开该页面定为第一次进入  所以综合3个地方的数据进行累加  实际上只是在每次设置中进行累加
        selectCount = selectCount + 1;
        // Calls one to three are the starting reports of the three spinners. From the fourth call
        // on, each call is treated as a user change and sent.
        if (selectCount <= 3) {
            return;
        }

        switch (parent.getId()) {
            case R.id.spRoomMode:   //房间模式
                curResId = R.id.spRoomMode;
                // Room mode is sent on its own as command 0x47 with the new position.
                sendToDeviceWithOption(getACDeviceMsg(0x47, position), physicalDeviceId, 0x47);
                break;
            case R.id.spDustForce:  //吸尘力度
                curResId = R.id.spDustForce;
                // Dust and mop share command 0x48, so each change sends both values: the new dust
                // position with the mop spinner's current position here, and the reverse in the
                // mop case below.
                sendToDeviceWithOption(getACDeviceMsg_(0x48, position, spMopForce.getSelectedItemPosition()), physicalDeviceId, 0x48);
                break;
            case R.id.spMopForce:   //拖布力度
                curResId = R.id.spMopForce;
                sendToDeviceWithOption(getACDeviceMsg_(0x48, spDustForce.getSelectedItemPosition(), position), physicalDeviceId, 0x48);
                break;
        }
    }


    /**
     * 发送数据给模块  报错处理
     *
     * @param msg
     * @param physicalDeviceId
     * @param tag
     */
    public void sendToDeviceWithOption(ACDeviceMsg msg, String physicalDeviceId, final int tag) {
        // Copied into a final local so that the callback resets the spinner that made this send,
        // even if a later send changes curResId before the reply arrives.
        final int resId = curResId;
        // The reply comes back through the PayloadCallback, and tag picks which in-memory values a
        // success updates.
        AC.bindMgr().sendToDeviceWithOption("zhiyitest", physicalDeviceId, msg, 2, new PayloadCallback<ACDeviceMsg>() {

            @Override
            public void success(ACDeviceMsg output) {
                output.getContent();
                // On success the spinners' current positions become the values initAllSta would
                // restore, so a later failure rolls back to the last setting the device accepted.
                switch (tag) {
                    case 0x41:
                        break;
                    case 0x42:

                        break;
                    case 0x47:
                        roomMode = spRoomMode.getSelectedItemPosition();
                        break;
                    // Both forces are taken together because one 0x48 message carries both.
                    case 0x48:
                        dustForce = spDustForce.getSelectedItemPosition();
                        mopForce = spMopForce.getSelectedItemPosition();
                        break;
                }
            }

            @Override
            public void error(ACException error) {
                // The spinner keeps the value the user picked until the reset below runs.
                ToastUtils.showErrorToast(context, error.getErrorCode());

                // The reset goes through the handler with the sender's id in arg1, and
                // handleMessage copies that id into curResId before calling initAllSta.
                handler.sendMessage(handler.obtainMessage(INIT_ALL_STA, resId, 0));
                //出现错误 则不改变存储的值
            }
        });
    }

    /**
     * The what code of the reset message; arg1 carries the spinner id.
     */
    private final int INIT_ALL_STA = 0x11;

    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to that
     * thread's looper and handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_ALL_STA:
                    curResId = msg.arg1;
                    initAllSta();
                    break;
            }
        }
    };

    /**
     * Moves only the spinner that last sent back to the value the device last took. The other
     * spinners keep their positions.
     */
    public void initAllSta() {
        // When the restored position differs from the shown one, the spinner fires onItemSelected
        // again; selectCount is past three by then, so the restored value is sent to the device
        // too.
        switch (curResId) {
            case R.id.spRoomMode:   //房间模式
                spRoomMode.setSelection(roomMode);
                break;
            case R.id.spDustForce:  //吸尘力度
                spDustForce.setSelection(dustForce);
                break;
            case R.id.spMopForce:   //拖布力度
                spMopForce.setSelection(mopForce);
                break;
        }
    }

    /**
     * 根据所给的数据  获得赋值发送数据
     *
     * @param command
     * @return
     */
    public ACDeviceMsg getACDeviceMsg(int command, int position) {
        // Position 1 gives a 0x47 message with the single byte 0x01. A position outside 0 to 2
        // leaves content null, and any command other than 0x47 also returns null.
        byte[] content = null;

        if (command == 0x47) {
            switch (position) {     //该组件的position进行赋值
                case 0:     //室内  对应十进制0  十六进制00
                    content = new byte[]{0x00};
                    break;
                case 1:     //移动  对应十进制1  十六进制01
                    content = new byte[]{0x01};
                    break;
                case 2:     //宠物  对应十进制2  十六进制02
                    content = new byte[]{0x02};
                    break;
            }
            if (content == null) {
                return null;
            }
            return new ACDeviceMsg(0x47, content);
        } else {
            return null;
        }
    }

    public ACDeviceMsg getACDeviceMsg_(int command, int position1, int position2) {
        // Byte 0 holds dust force and byte 1 holds mop force. A position outside 0 to 2 leaves
        // that byte 0x00. For dust, positions 0 and 1 both give 0x00 and position 2 gives 0x01;
        // mop sends its position as its value. For example, dust 2 with mop 1 gives {0x01, 0x01}.
        byte[] content = new byte[2];

        // For any other command both bytes stay 0x00, but a 0x48 message is still returned.
        if (command == 0x48) {
            switch (position1) {     //该组件的position进行赋值    此处用来设置第一位的值
                case 0:     //标准  对应十进制0  十六进制00
                    content[0] = 0x00;
                    break;
                case 1:     //音乐  对应十进制1  十六进制01
                    content[0] = 0x00;
                    break;
                case 2:     //大风  对应十进制2  十六进制02
                    content[0] = 0x01;
                    break;
            }
            switch (position2) {     //该组件的position进行赋值     此处用来设置第二位的值
                case 0:     //标准  对应十进制0  十六进制00
                    content[1] = 0x00;
                    break;
                case 1:     //音乐  对应十进制1  十六进制01
                    content[1] = 0x01;
                    break;
                case 2:     //大风  对应十进制2  十六进制02
                    content[1] = 0x02;
                    break;
            }
        }
        return new ACDeviceMsg(0x48, content);
    }
}
