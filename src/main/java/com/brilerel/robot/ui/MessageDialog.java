/*
 * Shows a centred message whose text is set after construction and whose confirm button dismisses
 * the dialog. The constructor inflates the layout, so setMessage and hideConfirmButton work
 * immediately.
 */
package com.brilerel.robot.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brilerel.robot.R;
import com.brilerel.robot.utils.DisplayUtil;

public class MessageDialog extends Dialog {

    private Context context;
    private View confirm;
    private TextView message;

    public void setMessage(String msg) {
        message.setText(msg);
    }
    /**
     * INVISIBLE keeps the button's space in the layout.
     */
    public void hideConfirmButton() {
        confirm.setVisibility(View.INVISIBLE);
    }
    public MessageDialog(Context context) {
        this(context, R.style.OfflineDialogStyle);
    }

    public MessageDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_message);
        message = findViewById(R.id.tv_message);
        confirm = findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(view -> MessageDialog.this.dismiss());
        // Without a window the dialog keeps its default size and position.
        if (getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        int dimension = DisplayUtil.dip2px(context, 60);
        // The width is the screen width minus 60 dp, which leaves about 30 dp on each side of the
        // centred dialog.
        attributes.width = DisplayUtil.getScreenWidth(context) - dimension;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(attributes);
    }
}
