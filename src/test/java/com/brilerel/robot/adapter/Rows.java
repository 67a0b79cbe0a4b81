package com.brilerel.robot.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Test help: a screen showing an adapter's rows, and what the rows show. */
final class Rows {
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static RecyclerView show(Activity host, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        idle();
        return list;
    }

    static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The rows' texts of these views, a row a line; "+" or "-" for a view by its selected state. */
    static String texts(RecyclerView list, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : ids) {
                View v = list.getChildAt(i).findViewById(id);
                b.append(v instanceof TextView ? ((TextView) v).getText() : v.isSelected() ? "+" : "-").append(' ');
            }
            b.setCharAt(b.length() - 1, '\n');
        }
        return b.toString();
    }
}
