/*
 * Shows a rename dialog for one device and, on confirmation, passes the new name to
 * DeviceUtils.renameDevice. One lazily created instance keeps the context, device id, name view
 * and subdomain from the latest initDialogName call, and the click and text listeners read them
 * later, so initDialogName must run before any listener fires. Names are cut back to 12 characters
 * as they are typed, and empty or non-matching names are refused with a toast while the dialog
 * stays open.
 */
package com.brilerel.robot.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brilerel.robot.R;

public class RobotReNameUtils {


    /**
     * volatile lets the unlocked first check in getInstance see an instance fully built by another
     * thread.
     */
    private static volatile RobotReNameUtils reNameUtils;
    private Context mContext;
    private long mDeviceId;
    private TextView mDevName;
    private String mSubdomain;
    private EditText et_name;
    private Dialog devicenameDialog;
    private View view_rename;


    private RobotReNameUtils() {
    }


    public static RobotReNameUtils getInstance() {
        if (reNameUtils == null) {//第一次判空, 提高执行效率
            synchronized (RobotReNameUtils.class) {//保证同一时刻只有一个线程获取到对象
                if (reNameUtils == null) { //第二次判空
                    reNameUtils = new RobotReNameUtils();//实例化对象
                }
            }
        }
        return reNameUtils;
    }


    /**
     * Each call overwrites the stored fields and builds a fresh dialog, so the listeners act on
     * the most recent device.
     */
    public void initDialogName(Context context, long deviceId, TextView devname, String subdomain) {

        this.mContext = context;
        this.mDeviceId = deviceId;
        this.mDevName = devname;
        this.mSubdomain = subdomain;


        view_rename = LayoutInflater.from(mContext).inflate(R.layout.device_name_dialog, null);
        devicenameDialog = DialogUtils.showUnifyDialog(mContext, view_rename);
        // Touches outside do not close the dialog; only cancel or a successful confirm dismisses
        // it.
        devicenameDialog.setCanceledOnTouchOutside(false);
        initReNameView(view_rename);
        devicenameDialog.show();
    }

    public void initReNameView(View view) {

        et_name = view.findViewById(R.id.et_name);
        UserUtils.isMatch(et_name.getText().toString());
        et_name.addTextChangedListener(new MyTextWatcher());

        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_cancel.setTextColor(0xff888888);
        tv_confirm.setTextColor(0xff888888);
        // Each button gets its own listener instance; the listener tells them apart by view id.
        tv_cancel.setOnClickListener(new ReNameListener());
        tv_confirm.setOnClickListener(new ReNameListener());
    }

    public class ReNameListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Trimmed before the checks, so a name of only spaces counts as empty.
            String eName = et_name.getText().toString().trim();

            switch (v.getId()) {
                case R.id.tv_cancel:
                    devicenameDialog.dismiss();
                    break;

                case R.id.tv_confirm:
                    // An empty or invalid name shows a toast and returns without dismissing,
                    // leaving the dialog open for correction.
                    if (TextUtils.isEmpty(eName)) {
                        Toast.makeText(mContext, R.string.setting_aty_devName_null, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!UserUtils.isNameMatch(eName)) {
                        Toast.makeText(mContext, R.string.personal_fragment_name_wrong, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The name view and subdomain stored by initDialogName are passed along, and
                    // the dialog closes as soon as the call returns.
                    DeviceUtils.renameDevice(mContext, mDeviceId, eName, mDevName, mSubdomain);
                    devicenameDialog.dismiss();
                    break;

                default:
                    break;
            }
        }
    }

    public class MyTextWatcher implements TextWatcher {

        private CharSequence temp;//监听前的文本
        private int editStart;//光标开始位置
        private int editEnd;//光标结束位置
        /**
         * Maximum name length in characters.
         */
        private final int charMaxNum = 12;

        public MyTextWatcher() {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            /** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
            editStart = et_name.getSelectionStart();
            editEnd = et_name.getSelectionEnd();
            // Over the limit, the range from one character before the selection start to its end
            // is deleted; typing a 13th character at the end with the cursor at 13 deletes range
            // 12 to 13, leaving 12 characters.
            if (temp.length() > charMaxNum) {
                Toast.makeText(mContext, R.string.feedback_aty_count_limit, Toast.LENGTH_SHORT).show();
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                // setText runs this watcher again, but the text is then back within the limit, so
                // nothing more is removed.
                et_name.setText(s);
                et_name.setSelection(tempSelection);
            }
        }
    }

}
