/*
 * Draws a map image from the app assets, scaled by one factor and shifted by a pixel offset, so
 * map point p lands at p times scale plus offset. Pan and zoom change these values; zoom holds the
 * focus point still and saves the scale to shared preferences, which reset reads back. The base
 * class places the route and markers with the same values through the getters.
 */
package net.melsafen.graveyard.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.preference.PreferenceManager;

import java.io.InputStream;

import net.melsafen.graveyard.GraveyardApplication;

public class ImageMapView extends RoutingMap {
	private Bitmap bitmap;

	private float scale = 1f;
	private int offsetX = 0, offsetY = 0;
	private int startX, startY;

    public ImageMapView(int width, int height, int startX, int startY) {
		super(width, height);
		this.startX = startX;
        this.startY = startY;

		try (InputStream in = GraveyardApplication.me.getAssets()
                    .open("map/map.png")) {
			bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            log.logError("failed loading map!");
		}

	}

	// Factor applied to the node coordinates read from the adjacency data.
	public static float getCoordinateFactor() {
		return 0.18666667f;
	}

	private void saveScale() {
		PreferenceManager.getDefaultSharedPreferences(GraveyardApplication.me)
				.edit().putFloat("scale", scale).commit();
	}

	private void loadScale() {
		scale = PreferenceManager.getDefaultSharedPreferences(
                GraveyardApplication.me).getFloat("scale", 1);
	}

    private void centerMap() {
        // Puts the image centre at the view centre; for example, an image 1000 wide at scale 1 in
        // a 240 wide view gives offset -(1000 - 240) / 2 = -380.
        offsetY = -(getScaledHeight() - height) / 2;
        offsetX = -(getScaledWidth() - width) / 2;
    }

    private int getScaledWidth() {
        return (int) (bitmap.getWidth() * getScale());
    }

    private int getScaledHeight() {
        return (int) (bitmap.getHeight() * getScale());
    }

    @Override
	public void pan(float x, float y) {
        offsetX -= x;
		offsetY -= y;

		refresh();
	}

	@Override
	public void zoom(float factor, float focusX, float focusY) {
		// A focus of exactly 0 counts as unset and is replaced by the view centre.
		focusX = focusX == 0 ? width / 2 : focusX;
		focusY = focusY == 0 ? height / 2 : focusY;

		float previousScale = scale;
		scale = scale * factor;

        // Scale is held between 0.5 and 2, and factor2 below is the ratio left after clamping.
        if (scale < .5f) {
            scale = .5f;
        } else if (scale > 2f) {
            scale = 2f;
        }

        float factor2 = scale / previousScale;

        // Moves the offset so the focus point stays put: with offset 0, focus 100 and scale going
        // from 1 to 2, the distance 100 grows to 200, and the offset becomes -100.
        float deltaX1 = focusX - offsetX;
        float deltaY1 = focusY - offsetY;

        float deltaX2 = deltaX1 * factor2;
        float deltaY2 = deltaY1 * factor2;

        float deltaX = deltaX2 - deltaX1;
        float deltaY = deltaY2 - deltaY1;

        offsetX -= deltaX;
        offsetY -= deltaY;

		saveScale();
	}

	@Override
	public void draw(Canvas canvas, int width, int height) {
		Paint paint = new Paint();
		paint.setColor(Color.rgb(245, 245, 245));
		canvas.drawColor(Color.rgb(245, 245, 245));

		Matrix m = new Matrix();
		m.postScale(scale, scale);
		m.postTranslate(offsetX, offsetY);

		canvas.drawBitmap(bitmap, m, paint);
	}

	@Override
	protected void centerOn(short mapX, short mapY) {
		// Solves scale times map plus offset equals half the view size; scale 2, mapX 100 and
		// width 240 give offsetX -80.
		offsetX = (int) -((getScale() * mapX) - (width / 2));
        offsetY = (int) -((getScale() * mapY) - (height / 2));

		refresh();
	}

	@Override
	public void reset() {
		offsetX = startX;
        offsetY = startY;
        loadScale();
        if (offsetX == 0 && offsetY == 0) {
            centerMap();
        }
	}

	@Override
	@Deprecated
	public void refresh() {

	}

	@Override
	protected float getScale() {
		return scale;
	}

	@Override
	protected int getOffsetX() {
		return offsetX;
	}

	@Override
	protected int getOffsetY() {
		return offsetY;
	}

	@Override
	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

}
