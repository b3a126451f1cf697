/*
 * Shows a Google map with the graveyard's points, clustered, highlights one selected grave with
 * its own icon, and can draw a driving route to it from the device's last known location.
 * onViewCreated checks Play services, requests the map asynchronously, wires the my-location and
 * navigate buttons and connects a location client. onMapReady then configures the map, the toolbar
 * toggles and the cluster manager, and either shows a grave that showGrave asked for earlier or
 * centres on the graveyard. showGrave stores the destination and, when the map is missing or a
 * route has been drawn, leaves a pending move for onMapReady to finish. requestRoute fetches the
 * Directions JSON, parses it and draws one polyline; onPause drops the map and cluster manager,
 * and onDestroyView disconnects the location client.
 */
package net.melsafen.graveyard.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melsafen.http.HttpRequest;
import net.melsafen.http.HttpResult;
import net.melsafen.http.HttpListener;
import net.melsafen.http.HttpTask;
import net.melsafen.graveyard.R;
import net.melsafen.graveyard.activity.MainSlidingTabsActivity;
import net.melsafen.graveyard.util.DirectionsParser;
import net.melsafen.graveyard.util.Prefs;
import net.melsafen.graveyard.util.UiUtils;
import net.melsafen.text.TextFormatter;
import net.melsafen.mapdata.MarkerItem;

import org.json.JSONObject;

public class SearchableFragment extends android.support.v4.app.Fragment implements OnMapReadyCallback {

    /**
     * Null until onMapReady, and set back to null in onPause and when showGrave rebuilds the map
     * after a route; initMap only asks for a new map while it is null.
     */
    private GoogleMap googleMap;
    private MarkerRenderer renderer;
    private ClusterManager<MarkerItem> clusterManager;
    /**
     * The single highlighted grave marker; showMarker removes the previous one before adding a new
     * one.
     */
    private Marker marker;
    /**
     * The latest directions request; an earlier task that is still held is cancelled before a new
     * one starts.
     */
    private HttpTask httpTask;
    private GoogleApiClient apiClient;
    /**
     * Key into getPoints() of the selected grave. addAllMarkers skips this key, so with the
     * default 0 the point keyed 0 is left out of the clusters even before any selection.
     */
    private Integer selectedIndex = 0;
    /**
     * 0.0 in either coordinate means no destination has been chosen; updateLocationButtons only
     * touches the navigate button when both are non-zero.
     */
    private Double destLat = 0.0;
    private Double destLng = 0.0;

    /**
     * pendingTitle and pendingMove carry a showGrave request across to the next onMapReady, which
     * shows the marker and clears the flag.
     */
    private String pendingTitle = "";
    private Boolean pendingMove = false;
    /**
     * Set after a route has been handled; the next showGrave then clears the map and requests it
     * again rather than just moving the marker.
     */
    private Boolean routeDrawn = false;


    /**
     * text and section are not used; only index goes into the arguments.
     */
    public static android.support.v4.app.Fragment newInstance(int index, String text, int section) {
        Bundle b = BaseFragment.createArguments(index);
        SearchableFragment frag = new SearchableFragment();
        frag.setArguments(b);
        return frag;
    }

    public static android.support.v4.app.Fragment newInstance(int index) {
        return newInstance(index, "", 0);
    }

    /**
     * showZoom jumps the camera to zoom 16 on the point. The icon comes from createSegmentIcon
     * with the current selectedIndex, so callers set selectedIndex first. showInfoWindow opens the
     * window built by the adapter set in onMapReady.
     */
    private void showMarker(double lat, double lng, boolean showZoom, String grave) {
        if (marker != null) {
            marker.remove();
            marker = null;
        }

        LatLng location = new LatLng(lat, lng);
        if (showZoom) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16f));
        }

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(location);
        markerOptions.icon(createSegmentIcon(grave, selectedIndex));

        marker = googleMap.addMarker(markerOptions);
        marker.showInfoWindow();
    }

    /**
     * Returns early if either button is missing from the layout. My-location is visible only while
     * a fix exists. A destination with either coordinate exactly 0 counts as unset, so the
     * navigate button keeps whatever visibility it had.
     */
    private void updateLocationButtons(Location location) {
        if ((getView().findViewById(R.id.gmapMyLocation) == null) || (getView().findViewById(R.id.gmapNavigate) == null)) {
            return;
        }
        getView().findViewById(R.id.gmapMyLocation).setVisibility((location == null ? View.GONE : View.VISIBLE));
        if ((destLat != 0) && (destLng != 0)) {
            getView().findViewById(R.id.gmapNavigate).setVisibility((location == null ? View.GONE : View.VISIBLE));
        }
    }

    /**
     * The selected state decides the tint: the selected colour when on, the default colour when
     * off.
     */
    private void setToggleState(ImageView view, boolean isToggled) {
        view.setSelected(isToggled);
        if (view.isSelected()) {
            view.setColorFilter(getActivity().getResources().getColor(R.color.selected_forground_color_top_f_botton));
        } else {
            view.setColorFilter(getActivity().getResources().getColor(R.color.default_forground_color_top_f_botton));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.google_map, container, false);
        return root;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without Play services the map container is hidden and nothing else is wired, so
        // apiClient stays null.
        if (!checkPlayServices()) {
            getView().findViewById(R.id.map).setVisibility(View.GONE);
            return;
        }

        initMap();

        getView().findViewById(R.id.gmapNavigate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Routes from the cached last fix only; with no fix the click does nothing.
                Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                if (location != null) {
                    requestRoute(new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(destLat, destLng));
                }
            }
        });
        getView().findViewById(R.id.gmapMyLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                moveToMyLocation();
            }
        });

        apiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                if (getView() == null) {
                    return;
                }
                // Asks for a single high-accuracy update, with a 5 second interval and fastest
                // interval.
                final LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setNumUpdates(1);
                locationRequest.setInterval(5000L);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setFastestInterval(5000L);

                Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                updateLocationButtons(location);
                // Only when no cached fix exists does it subscribe for updates. The first update
                // shows the buttons and then ends the updates inside the try; the client stays
                // connected for the buttons' later calls.
                if (location == null) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            if (getView() == null) {
                                return;
                            }
                            updateLocationButtons(location);
                            try {
                                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onConnectionSuspended(int i) {

            }


        }).build();
        // Connection completes asynchronously; the buttons are updated from onConnected.
        apiClient.connect();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // A null map only produces a toast; googleMap stays null and nothing else is set up.
        if (googleMap == null) {
            Toast.makeText(getActivity(), R.string.error_starting_google_map, Toast.LENGTH_SHORT).show();
        } else {
            // Map type and traffic are restored from the same preference keys that the toolbar
            // toggles write.
            googleMap.setMapType(Prefs.getInt(getActivity(), "MAP_TYPE", GoogleMap.MAP_TYPE_NORMAL));
            googleMap.setTrafficEnabled(Prefs.getBoolean(getActivity(), "MAP_TRAFIC_ENABLED", false));
            // The blue location dot is enabled, but the built-in button is hidden in favour of the
            // layout's own my-location button.
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            // getInfoWindow returns a full custom view showing the marker's title, so
            // getInfoContents is never used and returns null.
            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    View view = getActivity().getLayoutInflater().inflate(R.layout.info_window, (ViewGroup) getActivity().getWindow().getDecorView(), false);

                    TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
                    textTitle.setText(marker.getTitle());
                    return view;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });

            // The toggle listeners call googleMap directly, so they are attached only once the map
            // exists.
            setupToolbarButtons();

            // Initialize Markers
            clusterManager = new ClusterManager<MarkerItem>(getActivity(), googleMap);
            renderer = new MarkerRenderer(getActivity(), googleMap, clusterManager);
            clusterManager.setRenderer(renderer);
            // Returning true marks cluster and item clicks as handled, so nothing further happens
            // on them.
            clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MarkerItem>() {
                @Override
                public boolean onClusterClick(Cluster<MarkerItem> cluster) {
                    return true;
                }
            });
            clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MarkerItem>() {
                @Override
                public boolean onClusterItemClick(MarkerItem item) {
                    return true;
                }
            });

            // Reclusters whenever the camera stops, so groups match the current zoom.
            googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    clusterManager.cluster();
                }
            });

            // Returning true stops the map's default marker handling of moving the camera and
            // opening the info window.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    clusterManager.onMarkerClick(marker);
                    return true;
                }
            });

            // A grave was requested before the map was ready or while it was being rebuilt: the
            // clusters are refilled without it and its marker is shown, zoomed in.
            if (pendingMove) {
                clusterManager.clearItems();
                addAllMarkers();
                showMarker(destLat, destLng, true, pendingTitle);
                pendingMove = false;
            } else {
                // Default view: centre on the graveyard, then add every point except
                // selectedIndex.
                showGraveyard();
                addAllMarkers();
            }
        }
    }

    /**
     * segmentId must be a key of getPoints(); otherwise get returns null and reading its latitude
     * throws. The destination is stored even when the map is not ready.
     */
    public void showGrave(String title, Integer segmentId) {
        if (!checkPlayServices()) {
            return;
        }

        selectedIndex = segmentId;
        LatLng grave = getPoints().get(segmentId);
        destLat = grave.latitude;
        destLng = grave.longitude;

        // Navigate
        if (googleMap != null) {
            // Clearing removes the route polyline. googleMap is set to null so initMap really
            // requests the map again, and onMapReady then takes the pending branch.
            if (routeDrawn) {
                googleMap.clear();
                routeDrawn = false;
                googleMap = null;
                pendingMove = true;
                pendingTitle = title;
                initMap();
            } else {
                // Refilling the cluster items puts the previously selected point back and leaves
                // the new one out.
                clusterManager.clearItems();
                addAllMarkers();
                showMarker(grave.latitude, grave.longitude, true, title);
            }
        } else {
            // Map not ready yet; the marker is shown once the map is ready.
            pendingMove = true;
            pendingTitle = title;
        }

        // Runs after the destination is set, so the navigate button can appear now if a fix
        // exists.
        Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        updateLocationButtons(location);
    }

    private void setupToolbarButtons() {
        //Traffic
        final ImageView traffic = (ImageView) getView().findViewById(R.id.gmapTraffic);
        setToggleState(traffic, Prefs.getBoolean(getActivity(), "MAP_TRAFIC_ENABLED", false));
        traffic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the selection, applies traffic, saves it, and tints the icon the same way
                // setToggleState does.
                v.setSelected(!v.isSelected());
                googleMap.setTrafficEnabled(v.isSelected());

                Prefs.putBoolean(getActivity(), "MAP_TRAFIC_ENABLED", v.isSelected());

                ImageView imageView = (ImageView) v;
                if (v.isSelected()) {
                    imageView.setColorFilter(getActivity().getResources().getColor(R.color.selected_forground_color_top_f_botton));
                } else {
                    imageView.setColorFilter(getActivity().getResources().getColor(R.color.default_forground_color_top_f_botton));
                }
            }
        });

        ImageView satelliteToggle = (ImageView) getView().findViewById(R.id.gmapTypeSatelLite);
        // Only HYBRID counts as satellite; any other saved type shows the toggle as off.
        Boolean isSatellite = Prefs.getInt(getActivity(), "MAP_TYPE", GoogleMap.MAP_TYPE_NORMAL) == GoogleMap.MAP_TYPE_HYBRID;
        setToggleState(satelliteToggle, isSatellite);
        satelliteToggle.setSelected(isSatellite);
        satelliteToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saves the type the map reports after the change, either HYBRID or NORMAL.
                setToggleState((ImageView) v, !v.isSelected());
                googleMap.setMapType(v.isSelected() ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);

                Prefs.putInt(getActivity(), "MAP_TYPE", googleMap.getMapType());
            }
        });

    }

    /**
     * The map arrives later through onMapReady; while googleMap is set, nothing is requested.
     */
    private void initMap() {
        if (googleMap == null) {
            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        }
    }

    /**
     * Returns true only on SUCCESS. Missing, outdated and disabled services each get their own
     * long toast; any other code gets the generic map error.
     */
    private Boolean checkPlayServices() {
        final int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            if (resultCode == ConnectionResult.SERVICE_MISSING)
                Toast.makeText(getActivity(), getString(R.string.error_service_missing), Toast.LENGTH_LONG).show();
            else if (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
                Toast.makeText(getActivity(), getString(R.string.error_service_version_update_required), Toast.LENGTH_LONG).show();
            else if (resultCode == ConnectionResult.SERVICE_DISABLED)
                Toast.makeText(getActivity(), getString(R.string.error_service_disabled), Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getActivity(), getString(R.string.error_starting_google_map), Toast.LENGTH_LONG).show();
            return false;
        }
    }


    /**
     * Without a cached fix it returns silently; otherwise it animates to zoom 16 on the fix.
     */
    private void moveToMyLocation() {
        Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (location == null) {
            return;
        }

        // Move Camera
        LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 16f));
    }


    /**
     * The coordinates come from string resources parsed as doubles. The zoom is set first, then
     * the camera is centred, as two separate moves.
     */
    private void showGraveyard() {
        LatLng gravePosition = new LatLng(Double.parseDouble(getString(R.string.graveyard_lat)), Double.parseDouble(getString(R.string.graveyard_long)));
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(13.5f));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(gravePosition));
    }

    private void requestRoute(LatLng origin, LatLng dest) {
        String url = buildDirectionsUrl(origin, dest);

        HttpRequest httpRequest = new HttpRequest(url, HttpRequest.HttpMethod.GET);

        if (httpTask != null) {
            httpTask.cancel();
        }

        httpTask = new HttpTask(httpRequest, new HttpListener() {
            @Override
            public void onRequestEvent(HttpRequest request, HttpResult result) {
                // onRequestEvent may run off the UI thread. drawRoute posts its map call and the toast
                // is posted too. Parse or draw errors are swallowed, leaving routeDrawn false; once
                // the fragment has left its activity, nothing is shown.
                if (result.equals(HttpResult.COMPLETED)) {
                    try {
                        // A parse failure yields an empty list, so an empty polyline is drawn and
                        // routeDrawn still becomes true. An exception in drawRoute skips the flag.
                        List<List<HashMap<String, String>>> routes = parseResponse(request.getData());
                        drawRoute(routes);
                        routeDrawn = true;
                    } catch (Throwable e) {
                    }
                }
                final Activity activity = getActivity();
                if (result.equals(HttpResult.FAILED) && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, R.string.error_no_network, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        httpTask.start();
    }

    /**
     * The bytes are decoded with the platform default charset. Any exception, including bad JSON
     * or null data, gives an empty route list.
     */
    protected List<List<HashMap<String, String>>> parseResponse(byte[] apacheResponse) {
        String response;

        try {
            response = new String(apacheResponse);
            JSONObject jObject = new JSONObject(response);
            DirectionsParser parser = new DirectionsParser();

            // Starts parsing data
            return parser.parseRoutes(jObject);
        } catch (Exception e) {
        }

        return new ArrayList<List<HashMap<String, String>>>();

    }

    /**
     * Coordinates are concatenated with Double.toString, so they always use a dot. For example,
     * origin 52.1,4.3 and destination 52.2,4.4 give
     * "...json?origin=52.1,4.3&destination=52.2,4.4&sensor=false".
     */
    private String buildDirectionsUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        // Query parameters
        String parameters = str_origin + "&" + str_dest + "&sensor=false";
        // Building the url to the web service
        return "https://maps.googleapis.com/maps/api/directions/json?" + parameters;
    }

    /**
     * Every point of every route is appended to one polyline, so several routes join end to start.
     * Each point map needs "lat" and "lng" numeric strings; a missing or bad one throws to the
     * caller.
     */
    protected void drawRoute(List<List<HashMap<String, String>>> result) {
        final PolylineOptions polyline = new PolylineOptions();

        // Traversing through all the routes
        for (int i = 0; i < result.size(); i++) {
            ArrayList<LatLng> points = new ArrayList<LatLng>();

            // Fetching i-th route
            List<HashMap<String, String>> path = result.get(i);

            // Fetching all the points in i-th route
            for (int j = 0; j < path.size(); j++) {
                HashMap<String, String> point = path.get(j);

                double lat = Double.parseDouble(point.get("lat"));
                double lng = Double.parseDouble(point.get("lng"));
                LatLng position = new LatLng(lat, lng);

                points.add(position);
            }

            // Adding all the points in the route to LineOptions
            polyline.addAll(points);
            // Width and colour are the same on each pass and apply to the whole line.
            polyline.width(5.0f);
            polyline.color(Color.BLUE);
        }

        // The polyline is built on the caller's thread, but only added to the map on the UI
        // thread, if the map is still there by then.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (googleMap != null)
                    googleMap.addPolyline(polyline);
            }
        });
    }


    /**
     * Each point except the selected one becomes a cluster item labelled with its key. For
     * example, keys {1, 2, 3} with selectedIndex 2 give items "1" and "3".
     */
    private void addAllMarkers() {
        for (Map.Entry<Integer, LatLng> entry : getPoints().entrySet()) {
            final LatLng value = entry.getValue();
            if (!selectedIndex.equals(entry.getKey())) {
                clusterManager.addItem(new MarkerItem(value, String.valueOf(entry.getKey())));
            }
        }
    }

    /**
     * getCachedIcon reads and writes this map across calls, so the icon cache relies on the
     * activity returning the same map each time.
     */
    public Map<String, BitmapDescriptor> getMarkerIcons() {
        return ((MainSlidingTabsActivity) getActivity()).getMarkers();
    }

    /**
     * Draws a white, centred label on a rounded box: 64 dp wide on tablets and 54 dp otherwise,
     * with 11 dp text. The corner radius is a raw 7 px, while the baseline sits 7 dp above the
     * bottom.
     */
    public BitmapDescriptor createLabelIcon(String text) {
        Paint textPaint = new Paint();
        int width = UiUtils.dpToPx(UiUtils.isTablet(getActivity()) ? 64 : 54);
        final int dp = 7;
        final int dp6 = 11;

        textPaint.setTextSize(UiUtils.dpToPx(dp6));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.clusterInMapColor));
        paint.setAntiAlias(true);

        // The cast applies before doubling; a text size of 22.5 px gives 22 * 2 = 44 px.
        int height = (int) textPaint.getTextSize() * 2;
        Bitmap textAsBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(textAsBitmap);

        canvas.drawRoundRect(new RectF(0, 0, width, height), dp, dp, paint);
        canvas.drawText(text, width / 2, height - UiUtils.dpToPx(dp), textPaint);

        return BitmapDescriptorFactory.fromBitmap(textAsBitmap);
    }

    /**
     * Builds a 64 by 38 dp rounded box. The grave's label is right-aligned 4 dp from the right
     * edge, and under it the segment string plus the formatted segmentId.
     */
    public BitmapDescriptor createSegmentIcon(String labelText, Integer segmentId) {


        final int width = UiUtils.dpToPx(64);
        String countLabel = getString(R.string.segment);
        final int dp = UiUtils.dpToPx(4);
        final int dp7 = 7;
        final int dp38 = UiUtils.dpToPx(38);

        Paint countPaint = new Paint();
        countPaint.setAntiAlias(true);
        countPaint.setTextSize(UiUtils.dpToPx(15));
        countPaint.setColor(Color.WHITE);
        countPaint.setTextAlign(Paint.Align.CENTER);

        float dp16 = countPaint.getTextSize();

        int bitmapWidth = width;
        int bitmapHeight = dp38;

        Bitmap textAsBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(textAsBitmap);

        Paint redRoundPaint = new Paint();
        redRoundPaint.setAntiAlias(true);
        redRoundPaint.setStrokeWidth(0);
        redRoundPaint.setColor(getResources().getColor(R.color.transparent_red));

        Paint labelTextPaint = new Paint(countPaint);
        labelTextPaint.setTextAlign(Paint.Align.RIGHT);

        Integer labelLength = labelText.length();
        String correctedLabel = labelText;
        // Drops one character at a time and appends "..." until the text fits the full icon width.
        // For example, a 10-character label that is too wide becomes its first 9 characters plus
        // "...", measured again.
        while (labelTextPaint.measureText(correctedLabel) > width) {
            labelLength--;
            correctedLabel = labelText.substring(0, labelLength) + "...";
        }

        // The corner radius is a raw 7 px, not converted from dp.
        canvas.drawRoundRect(new RectF(0, 0, width, bitmapHeight), dp7, dp7, redRoundPaint);
        float labelY = bitmapHeight / 2;
        canvas.drawText(correctedLabel, width - dp, labelY, labelTextPaint);
        // The segment line's baseline sits one text size plus 2 dp below the vertical middle,
        // where the label is drawn.
        canvas.drawText(countLabel + " " + TextFormatter.format(String.valueOf(segmentId)), bitmapWidth / 2, labelY + dp16 + UiUtils.dpToPx(2), countPaint);
        return BitmapDescriptorFactory.fromBitmap(textAsBitmap);
    }

    /**
     * Icons are keyed by label. The first request draws a 36 dp circle with the label centred on
     * it and stores it; later requests return the stored descriptor.
     */
    public BitmapDescriptor getCachedIcon(String label) {
        if (!getMarkerIcons().containsKey(label)) {
            Paint textPaint = new Paint();

            final int d1 = 15;
            final int dp36 = UiUtils.dpToPx(36);
            final int halfDp36 = dp36 / 2;

            textPaint.setAntiAlias(true);
            textPaint.setTextSize(UiUtils.dpToPx(d1));
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);

            float textHeight = textPaint.getTextSize();

            Bitmap textAsBitmap = Bitmap.createBitmap(dp36, dp36, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(textAsBitmap);

            Paint circlePaint = new Paint();
            circlePaint.setAntiAlias(true);
            circlePaint.setStrokeWidth(0);
            circlePaint.setColor(getResources().getColor(R.color.segmentInMapColor));
            canvas.drawCircle(halfDp36, halfDp36, halfDp36, circlePaint);

            // Adding half the text size to the centre lowers the baseline so the glyphs sit
            // roughly in the middle of the circle.
            canvas.drawText(label, halfDp36, halfDp36 + textHeight / 2, textPaint);

            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(textAsBitmap);
            getMarkerIcons().put(label, bitmapDescriptor);

            return bitmapDescriptor;
        } else {
            return getMarkerIcons().get(label);
        }
    }

    /**
     * The hosting activity must be a MainSlidingTabsActivity, or the cast throws.
     */
    public Map<Integer, LatLng> getPoints() {
        return ((MainSlidingTabsActivity) getActivity()).getPoints();
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this, googleMap is null, so showGrave only records a pending move until a new map
        // arrives through onMapReady.
        if (googleMap != null) {
            googleMap.clear();
            googleMap = null;
        }

        if (clusterManager != null) {
            clusterManager.clearItems();
            clusterManager = null;
        }
    }

    /**
     * The location client made with the view is disconnected with it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    /**
     * Renders groups of three or more nearby items as a label box listing a few of their labels,
     * and single items as cached circle icons.
     */
    public class MarkerRenderer extends DefaultClusterRenderer<MarkerItem> {
        private final IconGenerator clusterIconGenerator = new IconGenerator(SearchableFragment.this.getActivity());
        private final IconGenerator segmentIconGenerator = new IconGenerator(SearchableFragment.this.getActivity());

        public MarkerRenderer(Context context, GoogleMap map, ClusterManager<MarkerItem> clusterManager) {
            super(context, map, clusterManager);

            // With a minimum of 3, two close items are still drawn as separate markers.
            setMinClusterSize(3);


            ImageView segementImageView = new ImageView(SearchableFragment.this.getActivity());
            ImageView clusterImageView = new ImageView(SearchableFragment.this.getActivity());

            clusterImageView.setVisibility(View.GONE);
            segementImageView.setVisibility(View.VISIBLE);
            clusterIconGenerator.setContentView(clusterImageView);
            segmentIconGenerator.setContentView(segementImageView);

        }

        @Override
        protected void onBeforeClusterRendered(Cluster<MarkerItem> cluster, MarkerOptions markerOptions) {
            // Phones list two labels and tablets three, each followed by "...". For example, on a
            // phone items A, B, C: A is appended with ", ", then B hits i == 1, so "..." is added
            // and the result is "A, B...".
            int maxItemsPerLine = 2;
            int i = 0;

            StringBuilder stringBuilder = new StringBuilder();
            for (MarkerItem item : cluster.getItems()) {
                stringBuilder.append(TextFormatter.format(item.getLabel()));

                if ((i == maxItemsPerLine - 1 && !UiUtils.isTablet(SearchableFragment.this.getActivity())) || (i == maxItemsPerLine && UiUtils.isTablet(SearchableFragment.this.getActivity()))) {
                    stringBuilder.append("...");
                    break;
                }

                stringBuilder.append(", ");

                i++;
            }


            markerOptions.icon(createLabelIcon(stringBuilder.toString()));
        }

        @Override
        protected void onBeforeClusterItemRendered(MarkerItem markerItem, MarkerOptions markerOptions) {
            // Item markers get no title.
            markerOptions.title(null);

            // The label is formatted before the lookup, so it is the formatted text that keys the
            // icon cache.
            BitmapDescriptor bitmapDescriptor = getCachedIcon(TextFormatter.format(markerItem.getLabel()));
            markerOptions.icon(bitmapDescriptor);
        }

        @Override
        public void setOnClusterClickListener(ClusterManager.OnClusterClickListener<MarkerItem> listener) {
            super.setOnClusterClickListener(listener);
        }

    }
}
