/*
 * Shows an image map drawn by an ImageMapView renderer, panned by dragging, zoomed by pinching,
 * with a route picked by tapping. setStateListener must come first: it stores the listener and
 * runs initView, which builds the renderer from the display size and TabManager places and creates
 * the gesture detector. Route picking is a state machine: setState(1) starts it, a tap fixes the
 * destination and moves to 3, a second tap fixes the source, starts asynchronous routing and moves
 * to 5, and setDone(true) returns to 0, each change reaching the listener.
 */
package net.melsafen.graveyard.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import net.melsafen.graveyard.R;
import net.melsafen.graveyard.pager.TabManager;
import net.melsafen.graveyard.listeners.ShortConsumer;
import net.melsafen.graveyard.listeners.StateListener;
import net.melsafen.graveyard.map.ImageMapView;
import net.melsafen.graveyard.map.RoutingMap;
import net.melsafen.log.LogFactory;

public class MapView extends View implements GestureDetector.OnGestureListener,
        View.OnTouchListener, StateListener {

    static LogFactory.TaggedLogger logger = LogFactory.getInstance().getLogger(
            "MapView");

    private DisplayMetrics displayMetrics;
    private GestureDetector gestureDetector;
    private ImageMapView renderer;
    // 1: waiting for the destination tap, 3: waiting for the source tap, 5: routing
    private volatile short state;
    private ShortConsumer stateListener;
    private int centerX, centerY;


    private float scale = 1.0f;
    /**
     * The initializer runs after the View constructor, so getContext is already valid here.
     */
    private ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        float startScale = 1.0f;
        float lastScaleFactor = 1.0f;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            lastScaleFactor = factor;
            // scale is the current factor times the scale at gesture start; an unchanged value
            // returns without zooming or redrawing.
            scale = factor * startScale;

            if (scale == startScale)
                return true;

            // Only the factor sent to the renderer is clamped to 0.5..2.5, e.g. 3.0 zooms by 2.5,
            // while scale keeps the unclamped value.
            if (factor > 2.5) {
                factor = 2.5f;
            }
            if (factor < 0.5) {
                factor = 0.5f;
            }

            renderer.zoom(factor, scaleDetector.getFocusX(), scaleDetector.getFocusY());
            postInvalidate();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            lastScaleFactor = -1f;
            // Captures the scale reached so far as the base for this gesture's onScale calls.
            startScale = scale;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            renderer.refresh();
        }
    });

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void drawMap(Canvas c) {
        // Order matters: the map image first, then the route, then the markers on top.
        renderer.draw(c, 0, 0);
        renderer.drawRoute(c);

        LayoutInflater inflate = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.map_person_layout, null);

        renderer.drawMarkers(c, BitmapFactory.decodeResource(this.getResources(), R.drawable.source_pointer),
                BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.destination_pointer), view);

    }

    private void initView() {
        initMetrics();
        initRenderer();

        gestureDetector = new GestureDetector(getContext(), this, new Handler(
                Looper.getMainLooper()), true);

        this.setFocusable(true);
        this.setOnTouchListener(this);

        this.setKeepScreenOn(true);
        state = 0;
    }

    private void initMetrics() {
        displayMetrics = new DisplayMetrics();
        ((Activity) this.getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
    }

    private void initRenderer() {
        renderer = new ImageMapView(displayMetrics.widthPixels,
                displayMetrics.heightPixels, 0, 0);
        renderer.reset();
        renderer.loadAdjacency();
        // Hands over the live TabManager list and its selected index, so the renderer starts from
        // the current search results.
        renderer.searchResults(TabManager.getInstance(getContext()).getItems(), TabManager.getInstance(getContext())
                .getSelectedIndex());

        centerX = displayMetrics.widthPixels / 2;
        centerY = displayMetrics.heightPixels / 2;
    }

    public void pause() {
        if (renderer != null)
            renderer.recycle();
    }

    @Override
    public void setProgress(int progress) {
    }

    public void setState(short state) {
        // Entering state 1 clears the previous route so a new pick starts from an empty map.
        if (state == 1) {
            renderer.clearRoute();
        }

        this.state = state;
        stateListener.accept(this.state);
    }

    /**
     * Marking done resets the state to 0. The listener and redraw run on the UI thread, because
     * this can be called from elsewhere.
     */
    @Override
    public void setDone(boolean done) {
        // With done false the state stays as it was, but the listener is still told and the view
        // redrawn.
        if (done)
            this.state = 0;

        ((Activity) this.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stateListener.accept(state);
                invalidate();
            }
        });
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any state outside 0, 1, 3 and 5 draws nothing.
        switch (state) {
            case 0:
            case 1:
            case 3:
            case 5:
                drawMap(canvas);
                return;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // Scroll distances go straight to the renderer as a pan offset, then the view redraws.
        this.renderer.pan(distanceX, distanceY);

        this.invalidate();

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        switch (state) {
            case 3:
                // The tap position becomes the route start before routing is launched, and the
                // centre is then reset to the middle of the display.
                centerX = (int) e.getX();
                centerY = (int) e.getY();
                this.invalidate();
                renderer.setStartAt(centerX, centerY);
                centerX = displayMetrics.widthPixels / 2;
                centerY = displayMetrics.heightPixels / 2;

                // Routing runs asynchronously and reports back through setDone and setProgress on
                // this view.
                renderer.routeAsync(this);

                state = 5;
                stateListener.accept(state);
                break;
            case 1:
                centerX = (int) e.getX();
                centerY = (int) e.getY();
                this.invalidate();
                renderer.setEndAt(centerX, centerY);
                centerX = displayMetrics.widthPixels / 2;
                centerY = displayMetrics.heightPixels / 2;

                // After the destination tap the user is prompted for the source, and the next tap
                // is handled by case 3.
                state = 3;
                stateListener.accept(state);
                Toast.makeText(getContext(),
                        this.getResources()
                                .getString(R.string.navigate_source),
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                return false;
        }
        this.invalidate();
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Handles pinch to zoom
        scaleDetector.onTouchEvent(event);

        // While a pinch is in progress the gesture detector gets no events, so pinching does not
        // also pan or tap.
        if (scaleDetector.isInProgress()) {
            return true;
        }

        // Handles other gestures detection
        gestureDetector.onTouchEvent(event);
        // Returns true so this view keeps receiving the rest of each touch sequence.
        return true;
    }

    public void setStateListener(ShortConsumer stateChangeListener) {
        // initView runs each time the listener is set, building a new renderer.
        this.stateListener = stateChangeListener;
        initView();
    }

}
