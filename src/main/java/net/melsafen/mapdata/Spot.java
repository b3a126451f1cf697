package net.melsafen.mapdata;

import java.io.Serializable;

public class Spot implements Serializable{
	
	public String family;
	public String name;
	public String fatherName;
	public int sortKey;
	public byte year;
	public short part;
	public short row;
	public short number;
	
	public String yearText;
	
	public String getPath(){
		String s = "" + family;
		if(name != null)
			s += "/" + name;
		if(fatherName != null)
			s += "/" + fatherName;
		return s;
	}
	
	/**
	 * Expects at least 4 bytes: bytes 0-2 hold the low 8 bits of part, row, number and byte 3 holds
	 * two high bits for each, so each value runs 0..1023. Example: data[0]=0x10, data[3]=0x01 gives
	 * part=0x110=272.
	 */
	public void decode(byte[] data){
		this.part = (short)((data[0] & 0xFF) | ((data[3] & 3) << 8));
		this.row = (short)((data[1] & 0xFF) | ((data[3] & (3 << 2)) << 6));
		this.number = (short)((data[2] & 0xFF) | ((data[3] & (3 << 4)) << 4));		
	}
	
	/**
	 * part values above 500 are shifted down by 500, e.g. 620 becomes 120.
	 */
	public short getNormalizedPart(){
		if(this.part > 500)
			return (short)(this.part - 500);
		else
			return this.part;
	}

}
