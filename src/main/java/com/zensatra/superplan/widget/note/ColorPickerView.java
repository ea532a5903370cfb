/*
 * Draws a honeycomb of 127 colored hexagons, 13 rows growing from 7 to 13 cells and shrinking back
 * to 7, above two offset gray rows of 8 and 7 cells, and reports the color string of a tapped
 * cell. Each onDraw pass derives the cell radius from the measured width, redraws every cell and
 * rebuilds the vertex lists, whose positions match the color tables. onTouchEvent hit-tests those
 * lists, so taps register only after a draw. selectedPoints, set by a tap or resolved from
 * initColor, gets an outline.
 */
package com.zensatra.superplan.widget.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zensatra.superplan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 颜色选择器
 */
public class ColorPickerView extends View {
    private Paint paint;
    private float[] selectedPoints;
    private String initColor;
    private float hexCos; //cos30°，用于计算六边形顶点的x偏移
    private float hexSin; //sin30°，用于计算六边形顶点的y偏移
    private float cellRadius; //小格子里多边形半径
    private float startX; //六边形的起点位置
    /**
     * Vertex arrays of the colored cells in drawing order, so entry i belongs to basicColors[i];
     * cleared and refilled on every draw.
     */
    private List<float[]> basicPolygons=new ArrayList<float[]>();
    private List<float[]> grayPolygons=new ArrayList<float[]>();
    private int basicIndex=0;
    private int grayIndex=0;
    /**
     * 127 entries, one per colored cell, read row by row from left to right.
     */
    private String basicColors[]={
            "#003366","#336699","#3366CC","#003399","#000099","#0000CC","#000066",
            "#006666","#006699","#0099CC","#0066CC","#0033CC","#0000FF","#3333FF","#333399",
            "#008080","#009999","#33CCCC","#00CCFF","#0099FF","#0066FF","#3366FF","#3333CC","#666699",
            "#339966","#00CC99","#00FFCC","#00FFFF","#33CCFF","#3399FF","#6699FF","#6666FF","#6600FF","#6600CC",
            "#339933","#00CC66","#00FF99","#66FFCC","#66FFFF","#66CCFF","#99CCFF","#9999FF","#9966FF","#9933FF","#9900FF",
            "#006600","#00CC00","#00FF00","#66FF99","#99FFCC","#CCFFFF","#CCECFF","#CCCCFF","#CC99FF","#CC66FF","#CC00FF","#9900CC",
            "#003300","#008000","#33CC33","#66FF66","#99FF99","#CCFFCC","#FFFFFF","#FFCCFF","#FF99FF","#FF66FF","#FF00FF","#CC00CC","#660066",
            "#336600","#009900","#66FF33","#99FF66","#CCFF99","#FFFFCC","#FFCCCC","#FF99CC","#FF66CC","#FF33CC","#CC0099","#800080",
            "#333300","#669900","#99FF33","#CCFF66","#FFFF99","#FFCC99","#FF9999","#FF6699","#FF3399","#CC3399","#990099",
            "#666633","#99CC00","#CCFF33","#FFFF66","#FFCC66","#FF9966","#FF7C80","#FF0066","#D60093","#993366",
            "#808000","#CCCC00","#FFFF00","#FFCC00","#FF9933","#FF6600","#FF5050","#CC0066","#660033",
            "#996633","#CC9900","#FF9900","#CC6600","#FF3300","#FF0000","#CC0000","#990033",
            "#663300","#996600","#CC3300","#993300","#990000","#800000",
            "#A50021",
    };
    /**
     * 15 entries: the first gray row's 8 cells, then the second row's 7.
     */
    private String grayColors[]={
            "#F8F8F8","#DDDDDD","#B2B2B2","#808080","#5F5F5F","#333333","#1C1C1C",
            "#080808","#EAEAEA","#C0C0C0","#969696","#777777","#4D4D4D","#292929","#111111"
    };
    public ColorPickerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaint();
    }

    /**
     * 启动画笔
     */
    private void initPaint(){
        paint=new Paint();
        paint.setColor(getResources().getColor(R.color.color_font_111111));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        hexCos=(float) Math.cos(Math.toRadians(30));
        hexSin=(float) Math.sin(Math.toRadians(30));
    }
    /**
     * Builds a pointy-topped hexagon centered at (x, y) as six x,y vertices, starting at the top
     * and going right, then stores them in polygons and fills the path. With cellRadius 10 it
     * spans x±8.66 and y±10, so neighbours in a row sit 17.32 apart.
     */
    private void drawHexagon(Canvas canvas,Paint paint,float x,float y, List<float[]> polygons){
        Path path=new Path();
        float[] points=new float[12];
        points[0]=x;
        points[1]=y-cellRadius;
        points[2]=x+hexCos*cellRadius;
        points[3]=y-hexSin*cellRadius;
        points[4]=x+hexCos*cellRadius;
        points[5]=y+hexSin*cellRadius;
        points[6]=x;
        points[7]=y+cellRadius;
        points[8]=x-hexCos*cellRadius;
        points[9]=y+hexSin*cellRadius;
        points[10]=x-hexCos*cellRadius;
        points[11]=y-hexSin*cellRadius;
        polygons.add(points);
        path.moveTo(points[0],points[1]);
        for (int i=2;i<points.length;i+=2){
            path.lineTo(points[i],points[i+1]);
        }
        path.close();
        canvas.drawPath(path,paint);
    }
    /**
     * A 6 px black stroke under a 4 px white one leaves a 1 px black rim on each side. Both leave
     * the paint in STROKE style, which onDraw resets to FILL before filling cells.
     */
    private void drawSelectionOutline(Canvas canvas){
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        drawPolygon(canvas, selectedPoints);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        drawPolygon(canvas, selectedPoints);
    }
    private void drawPolygon(Canvas canvas,float[] points){
        Path path = new Path();
        path.moveTo(points[0],points[1]);
        for (int i=2;i<points.length;i+=2){
            path.lineTo(points[i],points[i + 1]);
        }
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Even-odd ray casting over a flat x,y array: each edge that straddles the horizontal line at
     * y flips the result when its crossing lies left of x. The half-open test (one end below y,
     * the other at or above) guarantees the two y values differ, so there is no division by zero,
     * and a shared vertex is counted once. Example: radius-10 hexagon at the origin, point (0,0):
     * the left edge crosses at -8.66 and flips the result to true; the right edge crosses at 8.66,
     * so it stays true.
     */
    public static boolean isPointInPolygon(float[] polygon, float x, float y) {
        boolean result = false;
        int c = polygon.length / 2;
        for (int i = 0, j = c - 1; i < c; j = i++) {
            if ((polygon[i * 2 + 1] < y && polygon[j * 2 + 1] >= y)
                    || (polygon[j * 2 + 1] < y && polygon[i * 2 + 1] >= y)) {
                if (polygon[i * 2] + (y - polygon[i * 2 + 1])
                        / (polygon[j * 2 + 1] - polygon[i * 2 + 1])
                        * (polygon[j * 2] - polygon[i * 2]) < x) {
                    result = !result;
                }
            }
        }
        return result;
    }
    /**
     * 清除选中的颜色
     */
    public void clearSelection(){
        // initColor is dropped too, or the redraw would select it again from the initial color.
        selectedPoints=null;
        initColor=null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        // The widest row has 13 cells, each 2*hexCos*cellRadius wide, so the width minus the
        // margin is 26*hexCos*cellRadius.
        cellRadius=(getMeasuredWidth()-getResources().getDimensionPixelSize(R.dimen.note_block_margin))/(hexCos*26);//绘制前再次校验小多边形的半径长度
        // Starting 6 half-widths left of the middle puts the fourth of row 0's seven cells on the
        // middle.
        float x = getMeasuredWidth() / 2 - hexCos * cellRadius * 6;
        startX=x;
        float y=cellRadius;
        basicPolygons.clear();
        basicIndex = 0;
        // Rows 0-6 gain a cell and step half a cell left; rows 7-12 lose one and step half a cell
        // right. Rows are 1.5 radii apart, so each row's points nest into the row above. Example:
        // row 8 has 11 cells and starts 4 half-widths left of row 0.
        for (int i = 0; i < 13; i++) {
            int maxRow = i + 7;
            x=startX-hexCos*cellRadius*i;
            if (i > 6) {
                maxRow = 13 - (i - 6);
                x=startX-(hexCos*cellRadius*6)+(hexCos*cellRadius * (i-6));
            }
            for (int j = 0; j < maxRow; j++) {
                if (basicIndex < basicColors.length) {
                    paint.setColor(Color.parseColor(basicColors[basicIndex]));
                } else {
                    paint.setColor(Color.BLUE);
                }
                drawHexagon(canvas,paint, x + hexCos *2* cellRadius * j, y, basicPolygons);
                basicIndex = basicIndex + 1;
            }
            y=y+cellRadius+hexSin*cellRadius;
        }

        x = getMeasuredWidth() / 2 - hexCos * cellRadius * (6+1);
        startX=x;
        // After 13 rows y is 20.5 radii; two more place the gray rows at 22.5 and 24 radii, ending
        // at 25 radii, the height onMeasure requests.
        y=y+2*cellRadius;//灰度柱子和彩色柱子隔开两个多边形半径的距离
        grayPolygons.clear();
        grayIndex = 0;
        for (int i=0;i<2;i++){
            int maxRow=8;
            // The offset is zero for row 0; row 1 then starts half a cell right, so its 7 cells
            // nest under the 8 above.
            x=startX-hexCos*cellRadius*i;
            if (i==1){
                x=startX+hexCos*cellRadius;
                maxRow=7;
            }
            for (int j=0;j<maxRow;j++){
                float radiusY=y+(cellRadius+hexSin*cellRadius)*i;
                if (grayIndex < grayColors.length) {
                    paint.setColor(Color.parseColor(grayColors[grayIndex]));
                } else {
                    paint.setColor(Color.BLUE);
                }
                drawHexagon(canvas,paint, x + hexCos *2* cellRadius * j, radiusY, grayPolygons);
                grayIndex = grayIndex + 1;
            }
        }
        // With nothing selected, initColor is matched exactly against the colored table, then the
        // gray one, and the found index picks the vertex array just rebuilt. A lower-case string
        // such as "#ffffff" matches nothing, so no outline is drawn.
        if (selectedPoints==null||selectedPoints.length<=0){
            //选取的位置
            int posColor=-1;
            if (!TextUtils.isEmpty(initColor)){
                for (int i=0;i<basicColors.length;i++){
                    if (initColor.equals(basicColors[i])){
                        posColor=i;
                        break;
                    }
                }
            }
            if (posColor<0){
                if (!TextUtils.isEmpty(initColor)){
                    for (int i=0;i<grayColors.length;i++){
                        if (initColor.equals(grayColors[i])){
                            posColor=i;
                            break;
                        }
                    }
                }
                if (posColor>=0){
                    selectedPoints=grayPolygons.get(posColor);
                }
            }else {
                selectedPoints=basicPolygons.get(posColor);
            }
            if (selectedPoints==null||selectedPoints.length<=0){
                return;
            }
        }
        //绘制选中颜色的外框
        drawSelectionOutline(canvas);
    }

    /**
     * 宽度减去默认边距后等于26个 hexCos*cellRadius，据此求出多边形半径，
     * 再按半径估算所需高度，且不超过父布局给出的高度
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width= MeasureSpec.getSize(widthMeasureSpec);
        cellRadius=(width-getResources().getDimensionPixelSize(R.dimen.note_block_margin))/(hexCos*26);
        // The truncated terms add up to about 25 radii, the bottom of the gray rows. Example: a
        // width minus margin of 520 px gives cellRadius about 23.09 and a height of 323+138+115 =
        // 576 px.
        int maxHeight=(int) (14*cellRadius)+(int)(2*hexSin*cellRadius*6)+(int)(5*cellRadius);
        int height=MeasureSpec.getSize(heightMeasureSpec);
        // A zero height size keeps the computed value; otherwise the spec's size caps it, whatever
        // the spec's mode.
        if (height>0&&maxHeight>height){
            maxHeight=height;
        }
        setMeasuredDimension(width,maxHeight);
    }

    /**
     * 抬起时查找点中的多边形并回调对应颜色，事件总是被消耗
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed so that the up following a down arrives here; only ACTION_UP
        // selects. Colored cells are tested before gray ones and the first hit wins; a tap outside
        // every cell changes nothing.
        super.onTouchEvent(event);
        if (event.getAction()==MotionEvent.ACTION_UP){
            float x=event.getX();
            float y=event.getY();
            boolean isInPolygon=false;
            for (int i=0;i<basicPolygons.size();i++){
                isInPolygon=isPointInPolygon(basicPolygons.get(i),x,y);
                if (isInPolygon){
                    selectedPoints=basicPolygons.get(i);
                    if (onColorSelectedListener!=null){
                        onColorSelectedListener.onColorSelected(basicColors[i]);
                    }
                    invalidate();
                    return true;
                }
            }
            for (int i=0;i<grayPolygons.size();i++){
                isInPolygon=isPointInPolygon(grayPolygons.get(i),x,y);
                if (isInPolygon){
                    selectedPoints=grayPolygons.get(i);
                    if (onColorSelectedListener!=null){
                        onColorSelectedListener.onColorSelected(grayColors[i]);
                    }
                    invalidate();
                    return true;
                }
            }
        }
        return true;
    }
    /**
     * Receives the tapped cell's string as written in the color tables, for example "#FF0000".
     */
    public interface OnColorSelectedListener{
        void onColorSelected(String color);
    }
    /**
     * 颜色选择监听器
     */
    private OnColorSelectedListener onColorSelectedListener;

    public OnColorSelectedListener getOnColorSelectedListener() {
        return onColorSelectedListener;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        this.onColorSelectedListener = onColorSelectedListener;
    }

    /**
     * No redraw here; the next onDraw uses it only while no cell is selected.
     */
    public void setInitColor(String initColor) {
        this.initColor = initColor;
    }
}
