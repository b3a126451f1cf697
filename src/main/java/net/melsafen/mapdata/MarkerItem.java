package net.melsafen.mapdata;

import com.google.android.gms.maps.model.LatLng;

/**
 * A segment point on the online map, clustered by the map's cluster manager. label is the
 * segment number as text.
 */
public class MarkerItem implements com.google.maps.android.a.d {
	
	private final LatLng position;
	
	private final String label;
	
	public MarkerItem(LatLng position, String label){
		this.position = position;
		this.label = label;
	}
	
	@Override
	public LatLng a(){
		return position;
	}
	
	public String getLabel(){
		return label;
	}

}
