package net.melsafen.mapdata;

import java.io.Serializable;

public class Spot implements Serializable{
	
	public String family;
	public String name;
	public String category;
	public int sortKey;
	public byte flags;
	public short x;
	public short y;
	public short z;
	
	public String detail;
	
	public String getPath(){
		String s = "" + family;
		if(name != null)
			s += "/" + name;
		if(category != null)
			s += "/" + category;
		return s;
	}
	
	/**
	 * Expects at least 4 bytes: bytes 0-2 hold the low 8 bits of x, y, z and byte 3 holds two high
	 * bits for each, so each value runs 0..1023. Example: data[0]=0x10, data[3]=0x01 gives
	 * x=0x110=272.
	 */
	public void decode(byte[] data){
		this.x = (short)((data[0] & 0xFF) | ((data[3] & 3) << 8));
		this.y = (short)((data[1] & 0xFF) | ((data[3] & (3 << 2)) << 6));
		this.z = (short)((data[2] & 0xFF) | ((data[3] & (3 << 4)) << 4));		
	}
	
	/**
	 * x values above 500 are shifted down by 500, e.g. 620 becomes 120.
	 */
	public short getNormalizedX(){
		if(this.x > 500)
			return (short)(this.x - 500);
		else
			return this.x;
	}

}
