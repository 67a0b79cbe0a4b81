/*
 * Lists saved maps and renders each map's cell data into a bitmap shown in its row. init prepares
 * paints, the screen size, the row image height in pixels and a one-third scaled charge-base
 * image. onBindViewHolder sets the row's title and buttons and formats the map's start time. When
 * cell data exists, it decodes that data in two passes: the first counts how often the data wraps
 * into a new row, and the second draws coloured cells on a canvas centred on the data. Delete and
 * use taps go to an optional OnClickListener. The fields x, y and space are shared by every bind
 * and overwritten on each draw.
 */
package com.brilerel.robot.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilerel.robot.R;
import com.brilerel.robot.entity.MapInfo;
import com.brilerel.robot.utils.BitmapUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ManageMapAdapter801 extends RecyclerView.Adapter<ManageMapAdapter801.MyViewHolder> {

    private final String TAG = ManageMapAdapter801.class.getSimpleName();
    private Context context;
    private SimpleDateFormat fmt;
    private ArrayList<MapInfo> dataList;
    private OnClickListener mOnClickListener;


    /**
     * Cell size in pixels. It is recomputed on every map draw and kept at or below 15.
     */
    private int space = 15;

    private Paint paint;
    private Paint paint_slam;
    private int screenWidth;
    private int screenHeight;
    private HashMap<Integer, Paint> drawHm;
    //坐标点的行列值
    private int x, y;
    private Matrix matrix, matrixs;
    private int ivHeight;

    /**
     * chwid and chhei hold half the width and height of the scaled charge-base image; getDstRects
     * uses them to centre a rectangle on a point.
     */
    private Bitmap scBitmap, chb_bitmap;
    private Rect chRect;
    private int chwid, chhei;

    Paint paintBar;
    Paint paintClean;                // 清扫区域 paint
    Paint paintDoor;                // 门 paint
    private Paint paint_1;

    public ManageMapAdapter801(Context context, ArrayList<MapInfo> data) {
        paint = new Paint();
        this.context = context;
        dataList = data;
        init();
    }

    private void init() {
        matrix = new Matrix();
        matrixs = new Matrix();
        paint_slam = new Paint();
        fmt = new SimpleDateFormat(context.getString(R.string.dataformat));
        paintBar = new Paint(Color.parseColor("#00BDB5"));
        paintClean = new Paint(Color.parseColor("#00BDB5"));
        paintDoor = new Paint(Color.YELLOW);

        paint_1 = DisplayUtil.getMapPaint(context.getResources().getColor(R.color.obstacles_color));

        drawHm = DisplayUtil.getdrPainthm(context);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // 340 dp converted to pixels; the map is later centred at half this value in both
        // directions.
        ivHeight = DisplayUtil.dip2px(context, 340);
        int ivWidth = screenWidth - DisplayUtil.dip2px(context, 20);
        String w = "ivHeight: " + ivHeight + " ivWidth: " + ivWidth;
        MyLog.e(TAG, w);
        // The charge-base image is scaled by one third on each axis, so a 90-pixel-wide resource
        // becomes 30 pixels and chwid becomes 15.
        float sx = (float) (1.0 / 3);
        matrixs.postScale(sx, sx);

        chb_bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.charge_base);
        chRect = new Rect(0, 0, chb_bitmap.getWidth(), chb_bitmap.getHeight());
        scBitmap = Bitmap.createBitmap(chb_bitmap, 0, 0,
                chb_bitmap.getWidth(), chb_bitmap.getHeight(), matrixs, true);
        chwid = scBitmap.getWidth() / 2;
        chhei = scBitmap.getHeight() / 2;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.map_list_item801, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        MapInfo map = dataList.get(position);
        // Only the first row, and only when its selected flag is set, is shown as the current map,
        // with the use button hidden. Every other row shows the use button and relabels the delete
        // button.
        if (position == 0 && map.isSelected()) {
            holder.map_title.setText(context.getString(R.string.cur_map));
            holder.del_btn.setVisibility(View.VISIBLE);
            holder.use_btn.setVisibility(View.GONE);
            holder.map_time.setVisibility(View.VISIBLE);
        } else {
            holder.map_title.setText(context.getString(R.string.his_map));
            holder.del_btn.setText(context.getString(R.string.del_map));
            holder.use_btn.setVisibility(View.VISIBLE);
            holder.map_time.setVisibility(View.VISIBLE);
        }
        holder.del_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener != null) {
                    mOnClickListener.onDelBtnClick(position);
                }
            }
        });
        holder.use_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener != null) {
                    mOnClickListener.onUseBtnClick(position);
                }
            }
        });
        // A start time of zero means the entry holds no map, so the image and time text are
        // cleared.
        if (map.getStart_time() == 0) {
            holder.no_map.setVisibility(View.VISIBLE);
            holder.iv_map.setImageBitmap(null);
            holder.map_time.setText("");
        } else {
            ArrayList<Integer> datas = map.getData();
            holder.no_map.setVisibility(View.GONE);
            long timestamp = map.getStart_time();
            // Start time is taken as seconds and scaled to milliseconds for Date.
            String time = fmt.format(new Date(timestamp * 1000));
            holder.map_time.setText(time);
            // Returning here skips drawing the map.
            if (datas == null) {
                MyLog.e(TAG, "Empty Lists==:");
                return;
            }
            Bitmap bitmap = BitmapUtils.getBitmapInstance();
            Canvas canvas = new Canvas(bitmap);
            int x1 = map.getAbsX();
            int y1 = map.getAbsY();
            int row = map.getRowWid();

            // Moves the origin to (ivHeight/2, ivHeight/2), the centre of an ivHeight square,
            // before the data offset below is added.
            canvas.translate(ivHeight / 2, ivHeight / 2);

            MyLog.e(TAG, ivHeight + "");

            // The data is a flat list of (key, count) pairs. This pass only walks the counts to
            // find how often the cursor wraps after row cells. For row 4 and counts totalling 10,
            // it wraps at the 5th and 9th cells, so y ends at 2, one less than the 3 rows used.
            y = 0;
            x = x1;
            int transX = -row / 2;
            int transY;

            for (int m = 0; m < datas.size(); m += 2) {
                int count = datas.get(m + 1);
                // A negative count is shifted by 256, so -1 becomes 255 and -128 becomes 128.
                if (count < 0)
                    count += 256;
                for (int i = 0; i < count; i++) {
                    if (x - x1 >= row) {
                        x = x1;
                        y++;
                    }
                    x++;
                }
            }
            int rowHeight = y;
            // These offsets put column x1 + row/2 and the middle of the wrapped rows at the
            // origin, so the drawn block is centred. For example, x1 of 10 and row of 100 give
            // transX of -60.
            transX -= x1;
            transY = rowHeight / 2 - y1;

            int heightSpace;
            int widthSpace;
            // The cell size fits the larger of width and height into 5/6 of ivHeight. For example,
            // 680 gives 566; with row 100 and rowHeight 50 the cell is 5. A rowHeight of 0 fits
            // the width alone; a row of 0 makes the integer division throw.
            int pler = ivHeight * 5 / 6;
            heightSpace = pler / row;
            widthSpace = rowHeight > 0 ? pler / rowHeight : heightSpace;
            if (widthSpace < heightSpace)
                space = pler / rowHeight;
            else
                space = pler / row;
            // Small maps would otherwise get very large cells, so the size stops at 15 pixels.
            if (space > 15) space = 15;

            // Stroke width equals the cell size, so each drawn point covers one cell.
            paint.setStrokeWidth(space);
            canvas.translate(transX * space, -transY * space);

            MyLog.e(TAG, "absX " + x1 + " absY " + y1 + " row: " + row);
            MyLog.e(TAG, "space " + space + " rowWid " + row + " rowHeight: " + rowHeight);
            MyLog.e(TAG, "transX " + (-transX) + " transY " + transY);

            paint.setColor(Color.YELLOW);
            // After the translation the canvas origin is map cell (0, 0), so this yellow circle of
            // radius 10 marks that cell.
            canvas.drawCircle(0, 0, 10, paint);

            // The second pass starts at (x1, y1) and decreases y at each wrap. Since cells are
            // drawn at -y, later rows appear lower, which matches the vertical offset computed
            // from rowHeight.
            x = x1;
            y = y1;

            for (int m = 0; m < datas.size(); m += 2) {
                int key = datas.get(m);
                int count = datas.get(m + 1);

                if (count < 0)
                    count += 256;

                // Key 0 cells are skipped and keep the bitmap's existing pixels. Keys 1 to 3
                // choose a colour, and any other key reuses the colour set for the previous pair.
                if (key == 0) {
                    paint.setColor(Color.parseColor("#f2f2f2"));
                } else if (key == 1) {
                    paint.setColor(Color.parseColor("#00BDB5"));
                } else if (key == 2) {
                    paint.setColor(Color.parseColor("#9F5948"));
                } else if (key == 3) {
                    paint.setColor(Color.YELLOW);
                }

                for (int i = 0; i < count; i++) {
                    // Wrapping follows the same rule as the first pass, so the rows drawn match
                    // the rowHeight used for sizing and centring.
                    if (x - x1 >= row) {
                        x = x1;
                        y--;
                    }
                    if (key != 0) {
                        canvas.drawPoint(x * space, -y * space, paint);
                        canvas.save();
                    }
                    x++;
                }
            }
            holder.iv_map.setImageBitmap(bitmap);
        }
    }

    public void setOnClickListener (OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView map_title;
        TextView map_time;
        TextView no_map;
        TextView del_btn;
        TextView use_btn;
        ImageView iv_map;
        MyViewHolder(View itemView) {
            super(itemView);
            map_title = (TextView) itemView.findViewById(R.id.map_title);
            map_time = (TextView) itemView.findViewById(R.id.map_time);
            no_map = (TextView) itemView.findViewById(R.id.no_map);
            del_btn = (TextView) itemView.findViewById(R.id.del_btn);
            use_btn = (TextView) itemView.findViewById(R.id.use_btn);
            iv_map = (ImageView) itemView.findViewById(R.id.iv_map);
        }
    }

    public interface OnClickListener {
        void onDelBtnClick(int position);
        void onUseBtnClick(int position);
    }

    /**
     * Returns a rectangle of the scaled charge-base size centred on (i, i1). With chwid and chhei
     * of 15, a centre of (100, 40) gives left 85, top 25, right 115 and bottom 55.
     */
    private Rect getDstRects(int i, int i1) {
        Rect rect = new Rect();
        rect.left = i - chwid;
        rect.top = i1 - chhei;
        rect.right = i + chwid;
        rect.bottom = i1 + chhei;
        return rect;
    }
}
