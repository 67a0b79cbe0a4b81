/*
 * Lists the product types from ProductUtil and opens the next screen when a row is tapped. With
 * the gotoWebView extra set, any row opens CommonProblemActivity. Otherwise, with Wi-Fi connected,
 * the chosen product key and id are saved in SpUtils and ApGuideActivity opens; without Wi-Fi,
 * WifiActivity opens and nothing is saved. Local device discovery is stopped when the screen is
 * created.
 */
package com.brilerel.robot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.brilerel.robot.R;
import com.brilerel.robot.adapter.TypeAdapter;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.utils.ProductUtil;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.WifiUtils;

public class SelectActivity_ extends BaseActivity {
    final String TAG = SelectActivity_.class.getSimpleName();
    /**
     * Public preference keys under which the chosen product's key and id are saved.
     */
    public static String KEY_PRODUCT_KEY = "ProductKey";
    public static String KEY_PRODUCT_ID = "ProductId";
    private Context context;
    private int[]productIds;
    private String[]strArray;
    private String[]productKeys;
    private Intent intent ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_);
        // initData must run first, because initView builds the adapter from strArray.
        initData();
        initView();
        LocalDeviceMgr.getInstance().stopDiscovery();
    }

    /**
     * The three arrays are read at the same list position, so entry i of each describes the same
     * product.
     */
    public void initData(){
        productIds =ProductUtil.getProductIds();
        strArray =ProductUtil.getProductNames(this);
        productKeys = ProductUtil.getProductKeys();
    }

    private void initView() {
        context = this;
        TypeAdapter typeAdapter = new TypeAdapter(context,strArray);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(typeAdapter);
        ImageView iv_back = (ImageView)findViewById(R.id.image_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        typeAdapter.setContentClickListener(new TypeAdapter.OnContentClickListener() {
            @Override
            public void onContentClick(int position) {
                // The problem-list mode ignores the Wi-Fi state and saves no product.
                if (getIntent().getBooleanExtra("gotoWebView", false)) {//是否进入问题列表
                    intent = new Intent(SelectActivity_.this, CommonProblemActivity.class);
                }else{
                    if (WifiUtils.isWifiConnected(context)) {
                        // Saves the selection only on this branch, so the guide screen opened next
                        // has a product stored to read.
                        SpUtils.saveString(context, KEY_PRODUCT_KEY, productKeys[position]);
                        SpUtils.saveInt(context, KEY_PRODUCT_ID, productIds[position]);
                        intent = new Intent(SelectActivity_.this, ApGuideActivity.class);
                    } else {
                        intent = new Intent(SelectActivity_.this, WifiActivity.class);
                    }
                }
                startActivity(intent);

            }
        });
    }
}
