/*
 * Keeps one shared, ordered list of tab places and the selected index. The first getInstance call
 * builds three or four fixed tabs from its context's resources; later calls reuse them and ignore
 * their context. Grave tabs are appended per spot, and getItems returns the live list, so callers
 * see later changes.
 */
package net.melsafen.graveyard.pager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.melsafen.log.LogFactory;
import net.melsafen.mapdata.Place;
import net.melsafen.mapdata.Place.SourceType;
import net.melsafen.mapdata.Spot;
import net.melsafen.graveyard.R;

public class TabManager {

    private static LogFactory.TaggedLogger logger = LogFactory.getInstance()
	    .getLogger("PagerService");

    private List<Place> items;
    private int selectedIndex;
    
    private static TabManager instance;

    private TabManager(Context context) {
	if (items == null || items.size() == 0) {

	    items = new ArrayList<Place>();
	    items.add(new Place(SourceType.OFFLINE, context.getString(
		    R.string.local_dearch)));

	    items.add(new Place(SourceType.ONLINE, context.getString(
		    R.string.online_search)));

	    items.add(new Place(SourceType.MAP, context.getString(R.string.map)));
	    
	    if(context.getResources().getBoolean(R.bool.onlineMapEnabled)){
		    items.add(new Place(SourceType.GOOGLE_MAP, context.getString(
			    R.string.online_rooting)));
	    }
	}
    }

    public static TabManager getInstance(Context context) {
	if(instance==null)
	    instance = new TabManager(context);
	return instance;
    }
    
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Labels the tab with the spot's name and family joined by a space, and returns its new index,
     * which is the last one.
     */
    public int addItem(Spot spot) {
	Place place = new Place(SourceType.GRAVE, spot.name + " " + spot.family);
	place.setSpot(spot);
	items.add(place);

	return items.size() - 1;
    }

    public void setSelectedIndex(int selectedIndex) {
	this.selectedIndex = selectedIndex;

	Place place = getItem(selectedIndex);
	place.setSelected(true);
    }

    public void updateItem(List<Spot> result, int index) {
	items.get(index).setSpots(result);
    }

    public List<Place> getItems() {
	return items;
    }

    public Place getItem(int index) {
	return items.get(index);
    }

    /**
     * Returns the index just before the removed one, e.g. removing 4 returns 3 and removing 0
     * returns -1.
     */
    public int removeItem(int child) {
	items.remove(child);
	return child - 1;
    }
}
