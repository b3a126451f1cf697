/*
 * Holds a key, a name and a position, set by the constructor in that argument order.
 */
package net.melsafen.mapdata;

public class SearchEntry {
	
	public int key;
	
	public String name;
	
	public int position;
	
	public SearchEntry(int key, String name, int position){
		this.key = key;
		this.name = name;
		this.position = position;
	}

}
