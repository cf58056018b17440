/*
 * Draws each map item with the base overlay's icon, then a rounded label box to its right with the
 * item's title inside. The constructor builds the paints once from color resources: anti-aliased
 * text, a one-pixel outline in the selected color, a white fill, and a selected-color fill. For
 * each item, onDrawItem measures the title, derives the box from the item's screen point and the
 * padding and line-height constants, then paints the fill, outline and text in that order.
 */
package ru.drarinia.monitor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class ObjectsOverlay<Item extends OverlayItem> extends ItemizedIconOverlay<Item> {
	
	/**
	 * Pixel sizes used to derive the label box and its corner radius.
	 */
	public static final int DESCRIPTION_LINE_HEIGHT = 22;
	public static final int DESCRIPTION_BOX_PADDING = 5;
	public static final int DESCRIPTION_BOX_CORNERWIDTH = 3;

	private Paint labelPaint = new Paint();
	private Paint strokePaint, backPaint, selectedBackPaint;
	
	public ObjectsOverlay(Context context, List<Item> pList,OnItemGestureListener<Item> pOnItemGestureListener) {
		super(context, pList, pOnItemGestureListener);
		
		labelPaint.setAntiAlias(true);
        
        strokePaint = new Paint();
        strokePaint.setColor(context.getApplicationContext().getResources().getColor(R.color.selected));
        strokePaint.setStrokeWidth(1);
        strokePaint.setStyle(Paint.Style.STROKE);

        backPaint = new Paint();
        backPaint.setColor(context.getApplicationContext().getResources().getColor(R.color.white));
        backPaint.setStyle(Paint.Style.FILL);
        
        selectedBackPaint = new Paint();
        selectedBackPaint.setColor(context.getApplicationContext().getResources().getColor(R.color.selected));
        selectedBackPaint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	public boolean onDrawItem(Canvas canvas, Item item, Point curScreenCoords, MapView mapView) {
		super.onDrawItem(canvas, item, curScreenCoords, mapView);
 
        Rect bounds = new Rect();
		
        // The text width sets the box width, so longer titles give wider boxes.
        int measuredWidth = (int)labelPaint.measureText(item.getTitle());
 
        // Label box to the right of the item icon, one text line high
        int l = curScreenCoords.x + 15 - DESCRIPTION_BOX_PADDING;
        // The right edge is left plus three paddings plus the text width. For example, a point at
        // x=100 with a 40-pixel title gives l=110 and r=165.
        int r = l + DESCRIPTION_BOX_PADDING + measuredWidth + 2 * DESCRIPTION_BOX_PADDING;
        int b = curScreenCoords.y + DESCRIPTION_BOX_PADDING;
        // The top is b-17, so the box always spans from 12 pixels above the point to 5 pixels
        // below it.
        int t = b + 15 - DESCRIPTION_LINE_HEIGHT - 2 * DESCRIPTION_BOX_PADDING;
        
        labelPaint.getTextBounds(item.getTitle(), 0, item.getTitle().length(), bounds);
        
        // The fill is drawn before the outline so the border stays visible on top of it.
        canvas.drawRoundRect(new RectF(l,t,r,b), DESCRIPTION_BOX_CORNERWIDTH, DESCRIPTION_BOX_CORNERWIDTH, backPaint);
        canvas.drawRoundRect(new RectF(l,t,r,b), DESCRIPTION_BOX_CORNERWIDTH, DESCRIPTION_BOX_CORNERWIDTH, strokePaint);
		
	    // The text starts at x+18, eight pixels inside the box's left edge at x+10. Its baseline
	    // sits two pixels below the point.
	    canvas.drawText(item.getTitle(), 
	    		curScreenCoords.x + 13 + DESCRIPTION_BOX_PADDING,
	    		curScreenCoords.y + 2,
	    		labelPaint);
	        
		return true;
	}
}
