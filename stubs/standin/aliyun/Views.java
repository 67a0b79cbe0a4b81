// Stand-in helpers for the Aliyun SDK stand-in screens built in code (not a library class).
package standin.aliyun;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

// Views get the ids of res/values/ids_standin.xml by name, so a driver can find them.
public final class Views {
    private Views() {
    }

    public static int id(Context c, String name) {
        int id = c.getResources().getIdentifier(name, "id", c.getPackageName());
        return id != 0 ? id : View.NO_ID;
    }

    public static int dp(Context c, int dp) {
        return Math.round(dp * c.getResources().getDisplayMetrics().density);
    }

    public static LinearLayout column(Context c) {
        LinearLayout l = new LinearLayout(c);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setBackgroundColor(Color.WHITE);
        int p = dp(c, 24);
        l.setPadding(p, p, p, p);
        return l;
    }

    public static TextView text(Context c, String idName, String text, float sp) {
        TextView t = new TextView(c);
        if (idName != null) t.setId(id(c, idName));
        t.setText(text);
        t.setTextSize(sp);
        t.setTextColor(Color.parseColor("#333333"));
        t.setPadding(0, dp(c, 8), 0, dp(c, 8));
        return t;
    }

    public static EditText edit(Context c, String idName, String hint, boolean password) {
        EditText e = new EditText(c);
        e.setId(id(c, idName));
        e.setHint(hint);
        e.setSingleLine(true);
        e.setInputType(password ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        return e;
    }

    public static Button button(Context c, String idName, String text, View.OnClickListener l) {
        Button b = new Button(c);
        b.setId(id(c, idName));
        b.setText(text);
        b.setOnClickListener(l);
        return b;
    }
}
