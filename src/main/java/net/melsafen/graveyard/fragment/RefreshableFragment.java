/*
 * Hosts a custom map view and shows or hides its overlay controls according to state codes the
 * fragment receives through accept. bindViews looks up the map view, the my-location button and
 * the source and destination labels in the inflated layout, and registers the fragment as the map
 * view's state listener. It runs in onStart and again on refresh, so it needs the view to exist.
 * Pressing the my-location button sets the map view's state to 1, redraws it and shows a toast.
 * onPause pauses the map view once it has been bound.
 */
package net.melsafen.graveyard.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import net.melsafen.graveyard.R;
import net.melsafen.graveyard.pager.TabManager;
import net.melsafen.graveyard.listeners.ShortConsumer;
import net.melsafen.graveyard.view.MapView;

/**
 * Fragment hosting the custom graveyard map view.
 */
public class RefreshableFragment extends BaseFragment implements ShortConsumer {

    private TextView destinationView;
    private TextView sourceView;
    private MapView mapView;
    /**
     * Sets state 1, which is the code accept maps to showing only the destination label.
     * invalidate makes the map view redraw with the new state.
     */
    private View.OnClickListener myLocationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mapView.setState((short) 1);
            mapView.invalidate();
            Toast.makeText(getActivity(), getResources().getString(R.string.navigate_destination), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Needs getView() to be non-null, so it may only run after onCreateView has returned the
     * layout. Calling it again fetches the views afresh and re-registers this fragment as the
     * state listener.
     */
    private void bindViews() {
        mapView = (MapView) getView().findViewById(R.id.map_view);
        mapView.setStateListener(this);

        View myLocationButton = getView().findViewById(R.id.gmapMyLocation);
        myLocationButton.setOnClickListener(myLocationListener);
        destinationView = (TextView) getView().findViewById(R.id.navigate_destination);
        sourceView = (TextView) getView().findViewById(R.id.navigate_source);
    }

    /**
     * Only the index is stored in the arguments, through BaseFragment.createArguments.
     */
    public static Fragment newInstance(int index) {
        Bundle b = BaseFragment.createArguments(index);
        RefreshableFragment frag = new RefreshableFragment();
        frag.setArguments(b);
        return frag;
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.map, container, false);
        return root;
    }

    @Override
    public void accept(short state) {
        // State codes reported by MapView
        switch (state) {
            // Codes other than 0, 1, 3 and 5 leave every visibility as it was. Code 3 shows only
            // the source label, 5 hides all three controls, 1 shows only the destination label,
            // and 0 shows only the my-location button.
            case 3:
                getView().findViewById(R.id.gmapMyLocation).setVisibility(View.GONE);
                sourceView.setVisibility(View.VISIBLE);
                destinationView.setVisibility(View.GONE);
                break;
            case 5:
                getView().findViewById(R.id.gmapMyLocation).setVisibility(View.GONE);
                sourceView.setVisibility(View.GONE);
                destinationView.setVisibility(View.GONE);
                break;
            case 1:
                getView().findViewById(R.id.gmapMyLocation).setVisibility(View.GONE);
                sourceView.setVisibility(View.GONE);
                destinationView.setVisibility(View.VISIBLE);
                break;
            case 0:
                getView().findViewById(R.id.gmapMyLocation).setVisibility(View.VISIBLE);
                sourceView.setVisibility(View.GONE);
                destinationView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Rebinds the views, which also sets the map view's state listener again.
     */
    public void refresh() {
        bindViews();
    }

    /**
     * Views are bound here, after the layout exists, and rebound on refresh. page is looked up
     * from the saved tab index.
     */
    @Override
    public void onStart() {
        super.onStart();
        page = TabManager.getInstance(getActivity()).getItem(this.getSavedIndex());
        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // mapView is assigned only in bindViews, so it is still null if the fragment pauses before
        // its first onStart.
        if (mapView != null) {
            mapView.pause();
        }
    }

}
