/*
 * Shared base for a robot's settings screens: onCreate has the subclass build its layout and
 * views, reads the device id and owner from preferences, then asks the server for the device
 * properties. Every request goes through RequestCenter keyed by that device id. Results reach
 * subclasses through empty protected hooks such as propertiesCallback, setDeviceNameSuccess,
 * setWaterSuccess, findRobotOnTick and findRobotDone. The rename and factory-reset dialogs share
 * one alertDialog field, and a water level is both sent to the device and drawn from a level
 * number.
 */
package com.brilerel.robot.activity.x801;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilerel.robot.R;
import com.brilerel.robot.activity.MainActivity;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.Setting;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.response.MyResponse;
import com.brilerel.robot.request.response.RequestCallback;
import com.brilerel.robot.request.response.SettingCallback;
import com.brilerel.robot.utils.AlertDialogUtils;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.UserUtils;

import java.util.HashMap;
import java.util.Map;

/*
* 通用的设置界面
* */
public abstract class CommonSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CommonSettingActivity";
    /**
     * Icons and labels for the three water levels; subclasses must assign them in initView before
     * setWaterLevel runs, which selects at most one icon and label pair.
     */
    protected ImageView image_soft,image_standard,image_strong;
    protected TextView tv_soft,tv_standard,tv_strong;

    protected TextView tv_water;

    /**
     * Size used for both dialogs: 300dp converted to pixels for the width and wrap-content for the
     * height, both set in initData.
     */
    protected int dialogWidth;
    protected int dialogHeight;
    /**
     * Reused by the rename and the reset dialogs; each show overwrites it with the newest dialog.
     */
    AlertDialog alertDialog;
    /**
     * Starts as an empty Setting from initData and is replaced by the server's copy when
     * getProperties succeeds.
     */
    protected Setting robotSetting;
    String iotId;
    int ownerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must exist before initView looks up views, and initData must
        // load iotId before getProperties sends it.
        setView();
        initView();
        initData();
        getProperties();
    }

    protected void initData() {
        robotSetting = new Setting();
        dialogWidth = DisplayUtil.dip2px(this,300);
        dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        //是否有 拥有者
        iotId = SpUtils.getSpString(this, Constants_.KEY_IOT_ID);
        ownerId = SpUtils.getInt(this, Constants_.KEY_OWNER);
    }

    protected void getProperties() {
        RequestCenter.getProperties(iotId,new SettingCallback() {
            @Override
            public void onDecodeSuccess(Setting setting) {
                MyLog.e(TAG,setting.toString());
                // The decoded setting replaces robotSetting before the hook runs, so overrides of
                // propertiesCallback can read it; failures are only logged.
                robotSetting = setting;
                propertiesCallback();
            }
            @Override
            public void onFailure(Exception e) {MyLog.e(TAG,e.getMessage());}
        });
    }

    /**
     * Hook called after robotSetting has been refreshed; empty by default.
     */
    protected void propertiesCallback(){}

    /*
    * 创建对应的布局
    * */
    protected abstract void setView();

    /**
     * 初始化View、变量的赋值
     */
    protected abstract void initView();

    public void showRenameDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.device_name_dialog,null);
        alertDialog = AlertDialogUtils.showDialog(this,view,dialogWidth,dialogHeight);
        // Only the dialog's own buttons close it, not a touch outside.
        alertDialog.setCanceledOnTouchOutside(false);

        EditText et_name = view.findViewById(R.id.et_name);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogUtils.dismiss(alertDialog);
            }
        });

        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = et_name.getText().toString();
                // The name is rejected with a toast when it is empty, and next when
                // UserUtils.isMatch fails; the dialog stays open in both cases.
                if(TextUtils.isEmpty(name)){
                    ToastUtils.showToast(CommonSettingActivity.this,getString(R.string.setting_aty_devName_null));
                }else if(!UserUtils.isMatch(name)){
                    ToastUtils.showToast(CommonSettingActivity.this,getString(R.string.personal_fragment_name_wrong));
                }else {
                    RequestCenter.setDeviceName(iotId,name,new RequestCallback() {
                        @Override
                        public void onSuccess(MyResponse response) {
                            MyLog.e(TAG,response.toString());
                            setDeviceNameSuccess(name);
                            // The hook runs first, then the name is stored locally under the key
                            // DevNick.
                            SpUtils.saveString(CommonSettingActivity.this,"DevNick",name);
                        }
                        @Override
                        public void onFailure(Exception e) {}
                    });

                    // Closes the dialog as soon as the request is sent, without waiting for its
                    // result.
                    AlertDialogUtils.dismiss(alertDialog);

                }
            }
        });
    }

    protected void setDeviceNameSuccess(String name){}

    public void showFacResetDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.resetfactory_dialog,null);
        alertDialog = AlertDialogUtils.showDialog(this,view,dialogWidth,dialogHeight);
        alertDialog.setCanceledOnTouchOutside(false);

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogUtils.dismiss(alertDialog);
            }
        });

        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAndGotoMain();
            }
        });
    }

    /**
     * Only after a successful reset does it set the factory-reset flag, start MainActivity and
     * finish this screen; the flag is saved before MainActivity is started.
     */
    protected void resetAndGotoMain(){
        RequestCenter.setDeviceReset(iotId,new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                Intent intent = new Intent(CommonSettingActivity.this, MainActivity.class);
                SpUtils.saveBoolean(CommonSettingActivity.this,Constants_.KEY_IS_FAC_RESET,true);//针对恢复出厂的处理
                startActivity(intent);
                finish();
            }
            @Override
            public void onFailure(Exception e) {}
        });
    }

    /**
     * Maps the clicked row to a level: soft 0, standard 1, strong 2, and any other view 1. The
     * level is sent to the device, but the icons are not redrawn here.
     */
    class MyWaterListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            int i = 1;
            switch (view.getId()){
                case R.id.rl_soft:
                    i = 0;break;
                case R.id.rl_standard:
                    i = 1;break;
                case R.id.rl_strong:
                    i = 2;break;
            }
            waterLevel = i;
            setWaterControl(i);
        }
    }

    private int waterLevel;

    /**
     * Sends the level as the only entry of a property map keyed KEY_WATER_TANK_CONTROL; success
     * calls setWaterSuccess, and nothing happens on failure.
     */
    protected void setWaterControl(int level) {
        Map<String,Object> map = new HashMap<>();
        map.put(Constants_.KEY_WATER_TANK_CONTROL,level);
        RequestCenter.setProperties(iotId, map, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                setWaterSuccess();
            }
            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    protected void setWaterSuccess() {    }

    protected void setWaterLevel(int waterLevel) {
        MyLog.e(TAG,"waterLevel: "+waterLevel);
        // A reported level of 100 is shown as standard, the same as 1; any value other than 0, 1
        // or 2 leaves every icon unselected.
        if (waterLevel == 100){
            waterLevel = 1;
        }
        image_soft.setSelected(waterLevel == 0);
        tv_soft.setSelected(waterLevel == 0);
        image_standard.setSelected(waterLevel == 1);
        tv_standard.setSelected(waterLevel == 1);
        image_strong.setSelected(waterLevel == 2);
        tv_strong.setSelected(waterLevel == 2);
        tv_water.setText(DisplayUtil.getWaterLevelX8(this,waterLevel));
    }


    /* 查找机器人  */

    CountDownTimer timer = new CountDownTimer(10*1000,1000) {
        @Override
        public void onTick(long l) {
            // Ten-second countdown with one-second ticks; the remaining milliseconds are divided
            // by 1000 with truncation, so 9,400 ms is passed on as 9.
            findRobotOnTick(l/1000);
        }

        @Override
        public void onFinish() {
            findRobotDone();
        }
    };

    protected void findRobotOnTick(long l) {}
    protected void findRobotDone(){}

    /**
     * Sends FindRobot = 1 to the device; success does nothing here, while failure calls
     * findRobotDone just as the end of the countdown does.
     */
    protected void findRobot() {
        Map<String,Object> propertesMap = new HashMap<>();
        propertesMap.put("FindRobot",1);
        RequestCenter.setProperties(iotId,propertesMap,new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {

            }
            @Override
            public void onFailure(Exception e) {
                findRobotDone();
            }
        });
    }

}
