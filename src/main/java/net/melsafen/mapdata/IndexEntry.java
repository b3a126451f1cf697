/*
 * Pairs two characters with an int offset; MapDataReader starts its family scan at that offset.
 */
package net.melsafen.mapdata;

public class IndexEntry {
	
	public char first;
	
	public char second;
	
	public int offset;
	
	public IndexEntry(char c1, char c2, int offset){
		this.first = c1;
		this.second = c2;
		this.offset = offset;
	}

}
