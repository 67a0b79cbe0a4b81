/*
 * Shows saved error entries that are read from the errorInfo table through MyErrorHelper. init
 * opens the writable database, binds an empty list to ErrorAdapter, then checks the starting
 * intent. With isFromMain true it only loads the table; otherwise it first inserts one row built
 * from the ErrorTime and ErrorCode extras and then loads. getData fills the shared list and shows
 * either the list view or the notice text. onStop closes the database.
 */
package com.brilerel.robot.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilerel.robot.R;
import com.brilerel.robot.adapter.ErrorAdapter;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.db.MyErrorHelper;

import java.util.ArrayList;

public class MsgActivity extends BaseActivity implements View.OnClickListener{
    private final String TAG = MsgActivity.class.getSimpleName();

    private Context context;
    private ImageView image_back;
    private ListView listView;
    private TextView tv_notice;

    private ArrayList<String> errorList;
    private ErrorAdapter adapter;

    private MyErrorHelper dbHelper;//创建一个操作数据库的对象
    private SQLiteDatabase db;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        init();
    }

    public void init(){
        // initView runs first so that listView exists when the adapter is set a few lines below.
        initView();
        context = this;
        dbHelper = new MyErrorHelper(context);
        db = dbHelper.getWritableDatabase();//创建或者打开已经存在的数据库

        errorList = new ArrayList<>();
        adapter = new ErrorAdapter(context,errorList);
        listView.setAdapter(adapter);
        Intent intent = getIntent();
        if(intent!=null) {
            Bundle bundle = intent.getExtras();
            // With no extras there is no insert and no load, so neither the list nor the notice is
            // made visible.
            if (bundle == null){
                return;
            } else {
                //得到了bundle对象以解析
                boolean isFromMain = bundle.getBoolean("isFromMain");

               //判断是从哪个页面跳入的  如果是从主页面跳转来的  则直接呼叫查询数据
                if (isFromMain){    //如果是从主页面跳转来的
                    getData();  //获取全部错误保存数据
                } else if (!isFromMain) {
                    String dateTime = bundle.getString("ErrorTime");
                    String errorCode = bundle.getString("ErrorCode");

                    // Both extras must be non-empty; if either one is missing, nothing is inserted
                    // or loaded.
                    if (!TextUtils.isEmpty(dateTime) && !TextUtils.isEmpty(errorCode)) {
                        //就插入数据再查询
                        String data = dateTime + "##" + errorCode;

                        // Each row stores time and code as one string joined by ##, so time T and
                        // code C become T##C, and the adapter receives that joined string. The
                        // value is passed as a bind argument rather than as SQL text.
                        db.execSQL("insert into errorInfo(errorStr) values(?)", new Object[]{data});

                        getData();
                    }
                }
            }
        }
    }

    /**
     * 初始化控件
     */
    public void initView(){
        image_back = (ImageView) findViewById(R.id.image_back);
        listView = (ListView) findViewById(R.id.recyclerView);
        tv_notice = (TextView) findViewById(R.id.tv_notice);

        image_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_back:

                finish();
                break;
        }
    }

    /**
     * 获取报错数据保存
     */
    public void getData(){
        // Reads every row and appends it to errorList. The adapter holds that same list, so
        // notifyDataSetChanged is enough to refresh the view.
        Cursor cursor = db.rawQuery("select * from errorInfo",null);

        while (cursor.moveToNext()){
            String errorStr = cursor.getString(cursor.getColumnIndex("errorStr"));

            errorList.add(errorStr);
        }
        cursor.close();

        // For an empty table only tv_notice is shown, and listView keeps the visibility the layout
        // gave it.
        if (errorList.size() > 0) {
            adapter.notifyDataSetChanged();

            listView.setVisibility(View.VISIBLE);
        } else {
            tv_notice.setVisibility(View.VISIBLE);
        }
        cursor.close();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Closes the database opened in init; nothing in this class opens it again if the activity
        // comes back after stopping.
        if (db != null){
            db.close();
        }
    }
}
