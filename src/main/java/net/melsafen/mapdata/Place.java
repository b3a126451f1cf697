/*
 * Serializable holder for a named place: a source type, a selected flag, a list of spots and a
 * single Spot kept apart from that list. The constructor sets the type and name and starts the
 * list empty; setSpots replaces the list with the one given, and the other fields start false or
 * null.
 */
package net.melsafen.mapdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Place implements Serializable{

    public enum SourceType {
        ONLINE,
        OFFLINE,
        MAP,
        GRAVE,
        GOOGLE_MAP
    }

    private boolean selected;
    private SourceType type;
    private String name;
    private List<Spot> spots;
    private Spot spot;

    public Place(SourceType sourceType, String name) {
        setType(sourceType);
        setName(name);
        spots = new ArrayList<Spot>();
    }

    public SourceType getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSpots(List<Spot> spots) {
        this.spots = spots;
    }

    public void setSpot(Spot spot) {
        this.spot = spot;
    }

    public void setType(SourceType type) {
        this.type = type;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public List<Spot> getSpots() {
        return spots;
    }

    public Spot getSpot() {
        return spot;
    }

    public boolean isSelected() {
        return selected;
    }

}
