package net.melsafen.mapdata;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A segment point on the online map, clustered by the map's cluster manager. label is the
 * segment number as text.
 */
public class MarkerItem implements ClusterItem {
	
	/**
	 * Fixed at creation; the cluster manager reads it through getPosition to group nearby items.
	 */
	private final LatLng position;
	
	private final String label;
	
	public MarkerItem(LatLng position, String label){
		this.position = position;
		this.label = label;
	}
	
	@Override
	public LatLng getPosition(){
		return position;
	}
	
	public String getLabel(){
		return label;
	}

}
