/*
 * Shows a help screen with up to six product models in a three-column grid, plus links to a
 * feedback form, a full model list and a common-problem page. init takes product names and images
 * from ProductUtil, cuts the names to at most six, and gives them to the inner ModelAdapter. It
 * also reads the "devices" extra so that onClick can pass it on to FeedBackActivity. The adapter
 * reads the activity's context, image array and list directly, so init has to run before the grid
 * is laid out.
 */
package com.brilerel.robot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.utils.ProductUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedBackHelpActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_help);
        init();
    }

    final String TAG = "FeedBackHelpActivity";
    Context context;
    /**
     * Device string from the launching intent's extras. It stays null when the intent has no
     * extras or no "devices" key, and it is passed to the feedback form unchanged.
     */
    String devices;
    /**
     * Product images indexed by the same position as the names, so image i has to belong to name i
     * for the grid to pair them correctly.
     */
    int[] drawables = ProductUtil.getProductImages();
    /**
     * Names actually shown: the first six product names, or all of them when there are six or
     * fewer.
     */
    ArrayList<String> modelNameList;
    RecyclerView recyclerView;
    ModelAdapter modelAdapter;
    TextView tv_more;

    public void init() {
        context = this;
        tv_more = findViewById(R.id.tv_more);
        tv_more.setOnClickListener(this);
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.rl_feedback).setOnClickListener(this);
        List<String> strings = Arrays.asList(ProductUtil.getProductNames(FeedBackHelpActivity.this));
        // Show at most six models here; the rest are reachable through "more"
        if (strings.size() > 6) {
            tv_more.setVisibility(View.VISIBLE);
            // With nine names, for example, positions 0 to 5 are kept here and the "more" link is
            // shown. Copying the subList into a new ArrayList separates the shown list from the
            // fixed-size Arrays.asList view.
            modelNameList = new ArrayList<>(strings.subList(0, 6));
        } else {
            tv_more.setVisibility(View.GONE);
            modelNameList = new ArrayList<>(strings);
        }

        modelAdapter = new ModelAdapter(modelNameList);
        recyclerView = findViewById(R.id.recyclerView);
        // Three columns, so a full set of six entries fills two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(modelAdapter);

        // Extras are read after the adapter is set up; a missing bundle leaves devices null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            devices = bundle.getString("devices");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.rl_feedback:
                Intent intent = new Intent(FeedBackHelpActivity.this, FeedBackActivity.class);
                intent.putExtra("devices", devices);
                startActivity(intent);
                break;
            // The "more" entry opens the selection screen with gotoWebView set, instead of listing
            // the extra models here.
            case R.id.tv_more:
                Intent intent2 = new Intent(FeedBackHelpActivity.this, SelectActivity_.class);
                intent2.putExtra("gotoWebView", true);
                startActivity(intent2);
        }
    }

    /**
     * Opens the common-problem page for any item. The clicked view is not inspected, so every
     * model leads to the same screen.
     */
    public void onItemClick(View view) {
        startActivity(new Intent(FeedBackHelpActivity.this, CommonProblemActivity.class));
    }

    class ModelAdapter extends RecyclerView.Adapter<ModelAdapter.MyViewHolder> {
        ArrayList<String> mModelNameList;

        public ModelAdapter(ArrayList<String> modelNameList) {
            mModelNameList = modelNameList;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_model;
            ImageView image_model;

            public MyViewHolder(View itemView1) {
                super(itemView1);
                image_model = itemView1.findViewById(R.id.image_model);
                tv_model = itemView1.findViewById(R.id.tv_model);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.model_list_item, parent, false);
            MyViewHolder holder = new MyViewHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Image and name come from two separate arrays at the same position.
            holder.image_model.setImageResource(drawables[position]);
            holder.tv_model.setText(mModelNameList.get(position));
        }

        @Override
        public int getItemCount() {
            // The count comes from the activity's modelNameList, which is the same list given to
            // the constructor, so it matches mModelNameList.
            return modelNameList.size();
        }
    }
}
