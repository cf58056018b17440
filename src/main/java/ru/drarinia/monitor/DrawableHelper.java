/*
 * Decodes a drawable resource and draws it rotated onto a transparent bitmap of the same size,
 * returned as a new drawable.
 */
package ru.drarinia.monitor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

/**
 * Turns map marker icons by a heading.
 */
public final class DrawableHelper {

	/**
	 * Returns the image of res turned by angle degrees about its centre.
	 */
	public static BitmapDrawable rotateDrawable(Context context, short angle, int res) {
		Bitmap arrowBitmap = BitmapFactory.decodeResource(context.getResources(), res);

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

		// A mutable ARGB_8888 copy gives a canvas of the source size; erasing it leaves only the
		// rotated drawing.
		Bitmap canvasBitmap = arrowBitmap.copy(Bitmap.Config.ARGB_8888, true);
		canvasBitmap.eraseColor(Color.TRANSPARENT);

		Canvas canvas = new Canvas(canvasBitmap);
		Matrix rotateMatrix = new Matrix();
		// Integer halves: a 25-pixel-wide image pivots at x 12; corners turned outside the canvas
		// are clipped.
		rotateMatrix.setRotate(angle, canvas.getWidth() / 2, canvas.getHeight() / 2);

		canvas.drawBitmap(arrowBitmap, rotateMatrix, p);

		return new BitmapDrawable(context.getApplicationContext().getResources(), canvasBitmap);
	}
}
