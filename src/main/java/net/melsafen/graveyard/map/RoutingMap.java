/*
 * Holds the route graph read from assets, picks the start and end nodes nearest to screen taps,
 * searches a route between them on a worker thread, and draws the route and markers over whatever
 * the subclass renders. A screen position is the map position times getScale plus getOffsetX or
 * getOffsetY, and taps are read by inverting this. loadAdjacency must run first, since it builds
 * nodes and the route paint that the other methods use. The route field is written by the worker
 * thread and read while drawing.
 */
package net.melsafen.graveyard.map;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.melsafen.graveyard.GraveyardApplication;
import net.melsafen.graveyard.R;
import net.melsafen.graveyard.util.UiUtils;
import net.melsafen.graveyard.listeners.StateListener;
import net.melsafen.log.LogFactory;
import net.melsafen.mapdata.MapDataReader;
import net.melsafen.mapdata.Place;
import net.melsafen.mapdata.Spot;

public abstract class RoutingMap {

    public int width = 240, height = 320;
	private RouteNode startNode;
	public RouteNode nodes[];
	/**
	 * Volatile because the search thread replaces it while drawRoute reads it; a reader sees
	 * either the old vector or the fully built new one.
	 */
	private volatile Vector<RouteNode> route;
	private List<Landmark> results;
	private Paint pathPaint;
	private PathEffect pathEffect;
	private RouteNode endNode;
	static LogFactory.TaggedLogger log = LogFactory.getInstance().getLogger(
			"MapHandler");

	protected RoutingMap(int width, int height) {
		this.width = width;
        this.height = height;
	}

	/**
	 * Arrow 24 px long and 16 px high pointing along +x; the 24 px dash advance in loadAdjacency
	 * makes the arrows touch end to end.
	 */
	private static Path createArrowPath() {
        Path arrow = new Path();
        arrow.moveTo(8, 0);
        arrow.lineTo(0, -8);
        arrow.lineTo(16, -8);
        arrow.lineTo(24, 0);
        arrow.lineTo(16, 8);
        arrow.lineTo(0, 8);
        return arrow;
    }

	public abstract void pan(float deltaX, float deltaY);

	public abstract void zoom(float factor, float focusX, float focusY);

	private RouteNode findNearestNode(float scale, int offsetX, int offsetY,
			int x, int y) {
		// Inverts the screen mapping: x 200 with offset -100 at scale 2 gives map x 150. Squared
		// distances avoid a square root, ties keep the first node, and an empty array gives null.
		x = (int) ((x - offsetX) / scale);
		y = (int) ((y - offsetY) / scale);

		int min = Integer.MAX_VALUE;
		RouteNode n = null;
		for (int i = 0; i < nodes.length; i++) {
			int dx = nodes[i].posX - x;
			int dy = nodes[i].posY - y;
			int d = (dx * dx) + (dy * dy);
			if (d < min) {
				min = d;
				n = nodes[i];
			}
		}
		return n;
	}

	public void setStartAt(int x, int y) {
		startNode = findNearestNode(getScale(), getOffsetX(), getOffsetY(), x,
				y);
	}

	// Weight tables are stored 50 nodes per asset file.
	private short[] loadWeights(short id) {
		// Each node's row is nodes.length two-byte shorts. With 300 nodes, id 123 reads file w.2
		// after skipping 23 times 600 = 13800 bytes. Entry j is the weight from id to node j, and
		// the search reads Short.MAX_VALUE as no path. Returns null if the asset cannot be read.
		int i = id / 50;
		long toRead = ((id % 50) * (2 * nodes.length));
		DataInputStream dis = null;
		short ws[] = null;
		try {
			AssetManager assets = GraveyardApplication.me.getAssets();
			dis = new DataInputStream(assets.open("map/w." + i));

			long skipped = 0;

			while (toRead != 0) {
				skipped = dis.skip(toRead);
				toRead -= skipped;
			}

			ws = new short[nodes.length];
			for (int j = 0; j < nodes.length; j++) {
				ws[j] = dis.readShort();
			}

            dis.close();

		} catch (IOException e) {
			Log.e("getWeight", "can not get weight", e);
		}
		return ws;
	}

    // Greedy walk from the start node towards the end node using the weight tables. The walk
    // keeps the ends it was started with and builds its route apart; route shows it once found.
    private class RouteSearchTask implements Runnable {

        private StateListener listener;
        /**
         * Both ends are copied when the task is built on the calling thread, so later setStartAt,
         * setEndAt or clearRoute calls do not change a running search.
         */
        private final RouteNode startNode = RoutingMap.this.startNode, endNode = RoutingMap.this.endNode;

        public RouteSearchTask(StateListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Both startNode and endNode must be set when the task is made.
            RouteNode current = startNode;
            Vector<RouteNode> route = new Vector<RouteNode>();
            short[] weights = loadWeights(startNode.index);
            int d = weights[endNode.index];
            while (true) {
                if (current.index == endNode.index) {
                    route.addElement(current);
                    break;
                }
                route.addElement(current);
                weights = loadWeights(current.index);
                listener.setDone(false);
                // A weight of Short.MAX_VALUE to the end means unreachable, so the route is
                // dropped.
                if (weights[endNode.index] != Short.MAX_VALUE) {
                    int most = Integer.MAX_VALUE;
                    RouteNode most_n = null;
                    for (int j = 0; j < current.neighbors.length; j++) {
                        RouteNode n = current.neighbors[j];
                        short[] w = loadWeights(n.index);
                        // Scores each neighbour by the step weight plus its own weight to the end,
                        // skipping nodes already on the route; for A at 5 plus 20 and B at 3 plus
                        // 30, A wins. The shorts add as ints, so large weights do not wrap.
                        int dd = weights[n.index] + w[endNode.index];
                        if (dd < most && !route.contains(n)) {
                            most_n = n;
                            most = dd;
                        }
                    }
                    // No unvisited neighbour left means a dead end and no route.
                    if (most_n != null) current = most_n;
                    else {
                        Log.i("Routing", "VERY BIG SHIT");
                        route = null;
                        break;
                    }
                } else {
                    route = null;
                    break;
                }
            }
            // A null here also clears any earlier route.
            RoutingMap.this.route = route;
            // setDone is given true once the search is over.
            listener.setDone(true);
        }
    }

	public void drawRoute(Canvas canvas) {
		Vector<RouteNode> route = this.route;
		// A route needs at least two nodes to form a line; pathPaint and pathEffect are set up in
		// loadAdjacency.
		if (route != null && route.size() > 1) {
			float scale = getScale();
			int offsetX = getOffsetX();
			int offsetY = getOffsetY();

			Path path = new Path();

            RouteNode n = route.elementAt(0);
            path.moveTo((int) (n.posX * scale) + offsetX, (int) (n.posY * scale)
                            + offsetY);

            for (int i = 1; i < route.size(); i++) {
                n = route.elementAt(i);
                path.lineTo((int) (n.posX * scale) + offsetX, (int) (n.posY * scale)
                                + offsetY);
            }

			path.computeBounds(new RectF(), false);

			pathPaint.setPathEffect(pathEffect);
			pathPaint.setColor(Color.RED);

			canvas.drawPath(path, pathPaint);
		}
	}

	protected abstract float getScale();

	protected abstract int getOffsetX();

	protected abstract int getOffsetY();

    public abstract void draw(Canvas canvas, int width, int height);

	public void drawMarkers(Canvas canvas, Bitmap startMarker,
			Bitmap endMarker, View listItem) {
		float scale = getScale();
		int offsetX = getOffsetX();
		int offsetY = getOffsetY();

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		if (results != null && results.size() > 0) {
			for (Landmark result : results) {
				// Each result's label goes into the shared list item view, which is measured and
				// laid out so its size is known, then captured to a bitmap drawn with its bottom
				// centre on the landmark point.
				TextView nameText = (TextView) listItem
                        .findViewById(R.id.name_text);
                nameText.setText(result.label);

				listItem.measure(
						View.MeasureSpec.getSize(listItem.getMeasuredWidth()),
						View.MeasureSpec.getSize(listItem.getMeasuredHeight()));
				listItem.layout(0, 0, listItem.getMeasuredWidth(),
						listItem.getMeasuredHeight());

				Matrix m = new Matrix();
				m.postTranslate((int) (result.mapX * scale) + offsetX + 1,
						(int) (result.mapY * scale) + offsetY + 1);
				m.postTranslate(-listItem.getWidth() / 2, -listItem.getHeight());
				paint.setColor(Color.BLUE);

				canvas.drawBitmap(
						UiUtils.captureView(listItem,
								listItem.getMeasuredWidth(),
								listItem.getMeasuredHeight()), m, paint);
			}
		}

		// The end and start markers each get a circle of radius 7 and a bitmap bottom-centred on
		// the node; start is drawn last, so it lies on top when both share a node.
		if (endNode != null) {
			Matrix m = new Matrix();
			m.postTranslate((int) (endNode.posX * scale) + offsetX + 1,
					(int) (endNode.posY * scale) + offsetY + 1);
			m.postTranslate(-endMarker.getWidth() / 2, -endMarker.getHeight());
			paint.setColor(Color.GREEN);
			canvas.drawCircle((int) (endNode.posX * scale) + offsetX + 1,
					(int) (endNode.posY * scale) + offsetY + 1, 7f, paint);
			canvas.drawBitmap(endMarker, m, paint);
		}

		if (startNode != null) {
			Matrix m = new Matrix();
			m.postTranslate((int) (startNode.posX * scale) + offsetX + 1,
					(int) (startNode.posY * scale) + offsetY + 1);
			m.postTranslate(-startMarker.getWidth() / 2,
					-startMarker.getHeight());
			paint.setColor(Color.RED);
			canvas.drawCircle((int) (startNode.posX * scale) + offsetX + 1,
					(int) (startNode.posY * scale) + offsetY + 1, 7f, paint);
			canvas.drawBitmap(startMarker, m, paint);
		}
	}

	public void searchResults(List<Place> places, int selectedIndex) {
		// Each call replaces the earlier results. Only selected places are looked up, a null
		// lookup is skipped, and selectedIndex indexes places, not results.
		results = new ArrayList<Landmark>();
		for (int i = 0; i < places.size(); i++) {
			Place place = places.get(i);
			if (place.isSelected()) {
				Spot spot = place.getSpot();
				Landmark landmark = new MapDataReader(GraveyardApplication.me)
						.findSpotById(spot.getNormalizedPart());
				if (landmark != null) {
					landmark.label = spot.name + " " + spot.family;
					results.add(landmark);
					if (selectedIndex == i) {
						centerOn(landmark.mapX, landmark.mapY);
					}
				}
			}
		}
	}

	/**
	 * Calls setDone(false) before the thread starts. The task later sets route from the worker
	 * thread once the search is over.
	 */
	public void routeAsync(StateListener listener) {
        listener.setDone(false);
        new Thread(new RouteSearchTask(listener)).start();

	}

	protected abstract void centerOn(short mapX, short mapY);

	public abstract void reset();

	public abstract void refresh();

	public void setEndAt(int x, int y) {
		endNode = findNearestNode(getScale(), getOffsetX(), getOffsetY(), x, y);

	}

	public void recycle() {

	}

	/**
	 * Reads the node count, then for each node a scaled x and y, a byte count and that many
	 * neighbour indices. It then resolves the indices into references and drops the index
	 * arrays.
	 */
	public void loadAdjacency() {

		try {
			pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			pathPaint.setStyle(Paint.Style.STROKE);
			pathPaint.setStrokeWidth(6f);
			CornerPathEffect cornerPathEffect = new CornerPathEffect(10);
            // ComposePathEffect applies the corner rounding first, then stamps an arrow every 24
            // px, turned along the path.
            PathDashPathEffect dashPath = new PathDashPathEffect(createArrowPath(), 24, 1, PathDashPathEffect.Style.ROTATE);
            pathEffect = new ComposePathEffect(dashPath, cornerPathEffect);

			AssetManager assets = GraveyardApplication.me.getAssets();
			DataInputStream dis = new DataInputStream(
                    assets.open("map/adjacent.dat"));

			nodes = new RouteNode[dis.readShort()];

            float factor = ImageMapView.getCoordinateFactor();

			for (int i = 0; i < nodes.length; i++) {
				RouteNode n = new RouteNode();
				nodes[i] = n;
				n.index = (short) i;
				// Raw coordinates are scaled by the image factor and truncated to short, so they
				// are in bitmap pixels as ImageMapView draws them at scale 1.
				n.posX = (short) (dis.readShort() * factor);
				n.posY = (short) (dis.readShort() * factor);
				// The count is a signed byte, so a node can list up to 127 neighbours.
				n.neighborIndices = new short[dis.readByte()];

				for (int j = 0; j < n.neighborIndices.length; j++) {
					n.neighborIndices[j] = dis.readShort();
				}
			}

            dis.close();

			// A second pass is needed because an index can point at a node read later; afterwards
			// only neighbors is set.
			for (int i = 0; i < nodes.length; i++) {
				nodes[i].neighbors = new RouteNode[nodes[i].neighborIndices.length];
				for (int j = 0; j < nodes[i].neighborIndices.length; j++) {
					nodes[i].neighbors[j] = nodes[nodes[i].neighborIndices[j]];
				}
				nodes[i].neighborIndices = null;
			}

			System.gc();
			Log.i("prepareRouting", "Adjacent Loaded");
		} catch (IOException e) {
			Log.e("prepareRouting", "can not Adjacent Loaded", e);
		}
	}

	public void clearRoute() {
		// A search already running keeps its own ends and still sets route when it finishes.
		startNode = null;
		endNode = null;
		route = null;
	}

}
