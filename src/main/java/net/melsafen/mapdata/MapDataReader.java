/*
 * Searches offline data assets for spots whose family name starts with a key. The constructor
 * loads a character table, a two-character prefix index and the landmark list. A search looks up
 * the prefix, scans family records from its offset, reads each spot record in the range found and
 * fills in names through a cache. Names, families and spots sit in numbered block files, each read
 * forward through one open stream, and a volatile flag lets another thread cancel.
 */
package net.melsafen.mapdata;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import net.melsafen.graveyard.listeners.StateListener;
import net.melsafen.graveyard.map.ImageMapView;
import net.melsafen.graveyard.map.Landmark;

public class MapDataReader {
	
	private Context context;

	/**
	 * Block number of the open names stream and the record index it will read next; the family and
	 * spot pairs below work the same way.
	 */
	private int nameBlock;
	
    private int nameIndex;
	
	private int familyBlock;
	
    private int familyIndex;
	
	private int spotBlock;
	
    private int spotIndex;
	
	private DataInputStream nameStream;
	
	private DataInputStream familyStream;
	
	private DataInputStream spotStream;
	
	private Hashtable nameCache;

	/**
	 * Static, like spots and charTable, so they are shared by all readers and reloaded by each
	 * constructor.
	 */
	private static Vector indexEntries;

	private static Vector spots;
	
	private volatile boolean cancelled;
	
	private static char[] charTable;
	
	/**
	 * Family entries from the last findFamilies call; readSpot looks up each spot's family here,
	 * so runSearch must set it first.
	 */
	private Vector families;


	public MapDataReader(Context c){

		this.context = c;

		// Reads 256 two-byte chars, indexed in decodeName by a stored byte plus 128; a read
		// failure is logged and leaves the remaining entries at their default value.
		try {
			charTable = new char[256];
			InputStream resourceAsStream = this.context.getAssets().open("data/codec.dat");
			DataInputStream dis = new DataInputStream(resourceAsStream);
			for(int i = 0; i < charTable.length; i++){
				charTable[i] = dis.readChar();
			}
			dis.close();
		} catch (IOException e) {
			Log.e("failed", "failed static", e);
		}

		try {
            indexEntries = new Vector<IndexEntry>();

            InputStream resourceAsStream = this.context.getAssets().open("data/famils.idx");
            DataInputStream dis = new DataInputStream(resourceAsStream);

            // reads entries until the end of the stream throws
            try {
                // Each record is two chars and an int, 8 bytes in all.
                while(true)
                    indexEntries.addElement(new IndexEntry(dis.readChar(), dis.readChar(), dis.readInt()));
            }
            finally {
                dis.close();
            }
		}
        catch (IOException e) {
            // The loop above ends only by an exception, so reaching the end of the index (an
            // EOFException, which is an IOException) runs this block, which loads the landmarks
            // and creates the name cache.
            try {
                spots = new Vector<Landmark>();

                float zoomFactor = ImageMapView.getCoordinateFactor();

                InputStream resourceAsStream = this.context.getAssets().open("map/spots.dat");
                DataInputStream dis = new DataInputStream(resourceAsStream);

                // Layout: a short count, then for each landmark a short index, a UTF description,
                // a category byte and two shorts scaled by the coordinate factor and truncated
                // back to short.
                short spotCount = dis.readShort();

                for(int i = 0; i < spotCount; i++){
                    Landmark spot = new Landmark();
                    spot.index = dis.readShort();
                    spot.description = dis.readUTF();
                    spot.category = dis.readByte();
                    spot.mapX = (short)(dis.readShort() * zoomFactor);
                    spot.mapY = (short)(dis.readShort() * zoomFactor);
                    spots.addElement(spot);
                }

                dis.close();
            }
            catch (IOException e1) {}


            nameCache = new Hashtable();
		}

	}
	
	/**
	 * Steps forward from record start to the first family whose name is not below searchKey. It
	 * then adds entries while they start with searchKey and their position stays under 100 past
	 * the first. The first entry that fails this test is added too, so the last element marks the
	 * exclusive end of the range runSearch reads.
	 */
	private Vector findFamilies(int start, String searchKey) throws IOException{
		
		Vector v = new Vector();
		int pos = start;
		
		SearchEntry se = this.readFamily(pos);
		
		while(searchKey.compareTo(se.name) > 0){
			pos++;
			se = this.readFamily(pos);
		}
		
		int startPosition = se.position;

		v.addElement(se);

		pos++;
		
		while(true){

			SearchEntry next = this.readFamily(pos++);
			
			if((next == null) || (next.position - startPosition >= 100) || (!(next.name.startsWith(searchKey)))){
				v.addElement(next);
				break;
			}
			
			v.addElement(next);

		}
		
		return v;
	}
	
	private IndexEntry findIndexEntry(char a, char b){
		for(int i = 0; i < indexEntries.size(); i++){
			IndexEntry ie = (IndexEntry)indexEntries.elementAt(i);
			if((ie.first ==  a) && (ie.second == b))
				return ie;
		}
		return null;
	}
	
	/**
	 * Packs the three bytes big-endian, e.g. 0x01 0x02 0x03 gives 0x010203 = 66051, and returns
	 * the first entry in families whose key equals it, or null.
	 */
	private SearchEntry findFamily(byte[] key){
		int k = ((key[0] & 0xFF) << 16) | ((key[1] & 0xFF) << 8) | (key[2] & 0xFF);
		for(int i = 0; i < families.size(); i++){
			SearchEntry se  = (SearchEntry)families.elementAt(i);
			if(se.key == k)
				return se;
		}
		return null;
	}
	
	/**
	 * Spots sit in files "data/d<block>" of 10000 records each, e.g. id 23456 is record 3456 of
	 * data/d2. The open stream is reused while it is on that block and not past the record;
	 * otherwise the file is reopened at record 0.
	 */
	private Spot readSpot(int id) throws IOException{

		int nextblock = id / 10000;
		int nextidx = id % 10000;
		
		if((nextblock != this.spotBlock) || (this.spotIndex > nextidx) || (this.spotStream == null)){
			this.spotBlock = nextblock;
			this.spotIndex = 0;
			try{
				if(this.spotStream != null)
					this.spotStream.close();
			}
			catch(Exception e){}
			InputStream resourceAsStream = this.context.getAssets().open("data/d" + this.spotBlock);
			this.spotStream = new DataInputStream(resourceAsStream);
		}
		
		int delta = nextidx - this.spotIndex;
		
		Spot spot = new Spot();
		
		// 12 bytes per record: two shorts, three family bytes, four coordinate bytes and one year
		// byte.
		long predelta = delta * 12;
		
		try{

            while(predelta != 0)
                predelta -= this.spotStream.skip(predelta);

			// var name
			
			spot.name = this.readName(this.spotStream.readShort() - Short.MIN_VALUE);
			// As for the name id above, subtracting Short.MIN_VALUE maps the signed short to
			// 0..65535, e.g. -32768 becomes 0, which readName turns into an empty string.
			spot.sortKey = this.spotStream.readShort() - Short.MIN_VALUE;

			// var family
			
			byte[] s1 = new byte[3];
			this.spotStream.readFully(s1);
			spot.family = this.findFamily(s1).name;

			// var coord
			
			byte[] s2 = new byte[4];
			this.spotStream.readFully(s2);
			spot.decode(s2);

			// var year
			
			spot.year = this.spotStream.readByte();

			nextidx++;	

			this.spotIndex = nextidx;
		}
		catch(IOException e){
			// A failed read is logged, and the partly filled Spot is still returned.
			Log.e("failed", "failed", e);
		}
				
		return spot;
	}
	
	/**
	 * searchKey needs at least two characters for the index lookup. With no matching index entry
	 * the method returns without touching v or the listener.
	 */
	private void runSearch(String searchKey, StateListener listener, Vector v){
		
		long startTime = System.currentTimeMillis();

		IndexEntry ie = findIndexEntry(searchKey.charAt(0), searchKey.charAt(1));
		if(ie == null)
			return;
		try{
			families = findFamilies(ie.offset, searchKey);
		} catch (IOException e) {
			e.printStackTrace();
			abortSearch(listener, v);
			return;
		}
		
		// v gets spots in read order, while sortSpots holds the same spots ordered by sortKey for
		// the father-name pass.
		Vector sortSpots = new Vector();
		
		int progress = 10;
		int progressDelta = 40;
		listener.setProgress(progress);
		
		int begin = ((SearchEntry)families.elementAt(0)).position;
		int end = ((SearchEntry)families.lastElement()).position;
		
		for(int pos = begin; pos < end; pos++){
			
			if(cancelled){
				this.abortSearch(listener, v);
				return;
			}
			
			Spot spot = null;
			try{
				spot = this.readSpot(pos);
			} catch (IOException e) {
				e.printStackTrace();
				this.abortSearch(listener, v);
				return;
			}
			v.addElement(spot);
			
			// binary insertion ordered by sortKey
			int top = sortSpots.size();
			int bottom = 0;
			
			// Finds the first position whose sortKey is not below the new one, so an equal key
			// goes before existing ones: inserting 5 into [3,5,5,8] ends with bottom=1.
			while (bottom < top) {
				int i = (bottom + top) / 2;
				if(spot.sortKey > ((Spot) sortSpots.elementAt(i)).sortKey)
					bottom = i + 1;
				 else
					top = i;
			}
			sortSpots.insertElementAt(spot, bottom);

			// Maps this pass to 10..50 percent, e.g. begin=0, end=20, pos=10 gives 10 + 400/21 =
			// 29.
			progress = 10 +  ((pos - begin) * progressDelta) / ((end +1) - begin);
			listener.setProgress(progress);
		}

		progress = 50;
		progressDelta = 50;
		
		// Names read as spot names are dropped, since the father-name pass reads sortKey ids instead.
		this.nameCache.clear();
		System.gc();

		// Rising sortKey order lets readName keep moving forward through a block instead of
		// reopening it.
		for(int x = 0; x < sortSpots.size(); x++){

			if(cancelled){
				this.abortSearch(listener, v);
				return;
			}
			
			Spot spot = (Spot)sortSpots.elementAt(x);
			try {
				spot.fatherName = this.readName(spot.sortKey);
			} catch (IOException e) {
				e.printStackTrace();
				this.abortSearch(listener, v);
				return;
			}

			// Maps this pass to 50..100 percent, e.g. x=5 of 9 spots gives 50 + 250/10 = 75.
			progress = 50 + (x * progressDelta) / (sortSpots.size() + 1);
			listener.setProgress(progress);
		}

		Log.e("Search Duration: " + (System.currentTimeMillis() - startTime), "");
	}
	
	/**
	 * Clears any partial results and reports the search as not done.
	 */
	private void abortSearch(StateListener listener, Vector v){
		v.clear();
		listener.setDone(false);
	}

	/**
	 * Names sit in files "data/names.<block>" of 5000 records, each a length byte followed by that
	 * many encoded bytes; e.g. id 12345 is record 2345 of data/names.2. Id 0 means no name,
	 * results are cached by id, and any read failure returns the id itself as text.
	 */
	private String readName(int id) throws IOException{
		
		if(id == 0)
			return "";
		
		String cached = (String)this.nameCache.get(Integer.valueOf(id));
		if(cached != null)
			return cached;

		int nextblock = id / 5000;
		int nextidx = id % 5000;
		
		if((nextblock != this.nameBlock) || (this.nameIndex > nextidx) || (this.nameStream == null)){
			this.nameBlock = nextblock;
			this.nameIndex = 0;
			try{
				if(this.nameStream != null)
					this.nameStream.close();
			}
			catch(Exception e){}
			InputStream resourceAsStream = this.context.getAssets().open("data/names." + this.nameBlock);
			this.nameStream = new DataInputStream(resourceAsStream);
		}
		
		int delta = nextidx - this.nameIndex;
		
		try{
			
			// readByte is signed, so a length is at most 127 and fits this buffer.
			byte[] temp = new byte[127];
			
			for(int i = 0; i < delta; i++){
				int len = nameStream.readByte();
				nameStream.readFully(temp, 0, len);
			}

			int len = nameStream.readByte();
			nameStream.readFully(temp, 0, len);
			
			nextidx++;	

			this.nameIndex = nextidx;
		
			String result = decodeName(temp, 0, len);
			
			nameCache.put(Integer.valueOf(id), result);
			
			return result;

		} catch (Exception e) {
			return String.valueOf(id);
		}
	}

	/**
	 * Family files "data/famils.<block>" hold 5000 records, each a length byte, the encoded name
	 * and a three-byte key, positioned as in readName. The entry takes the record id first and the
	 * packed key last. A read failure is logged, and an entry is still built from whatever was
	 * read.
	 */
	@SuppressWarnings("unused")
	private SearchEntry readFamily(int id) throws IOException{

		int nextblock = (int)(id / 5000);
		int nextidx = (int)(id % 5000);
		
		if((nextblock != this.familyBlock) || (this.familyIndex > nextidx) || (this.familyStream == null)){
			this.familyBlock = nextblock;
			this.familyIndex = 0;
			try{
				if(this.familyStream != null)
					this.familyStream.close();
			}
			catch(Exception e){}
			InputStream resourceAsStream = this.context.getAssets().open("data/famils." + this.familyBlock);
			this.familyStream = new DataInputStream(resourceAsStream);
		}
		
		int delta = nextidx - this.familyIndex;
		
		byte[] temp = new byte[1024];
		byte[] key = new byte[3];
		
		int len = 0;

		try{

			for (int i = 0; i < delta; i++) {
				this.familyStream.readFully(temp, 0, this.familyStream.readByte());
				this.familyStream.readFully(key);
			}

			len = this.familyStream.readByte();
			this.familyStream.readFully(temp, 0, len);
			this.familyStream.readFully(key);

			this.familyIndex = nextidx + 1;

		}
		catch(IOException e){
			Log.e("failed", "failed", e);
		}
		
		return new SearchEntry(id, decodeName(temp, 0, len), ((key[0] & 0xFF) << 16) | ((key[1] & 0xFF) << 8) | (key[2] & 0xFF));
	}
	
	/**
	 * Looks up each signed byte in charTable at byte + 128, so -128 picks entry 0 and 5 picks
	 * entry 133.
	 */
	protected String decodeName(byte[] src, int offset, int len){
		
		char[] result = new char[len];
		
		for(int i = 0; i < len; i++)
			result[i] = charTable[128 + src[offset + i]];
		
		return new String(result);
	}

	/**
	 * Linear scan of the landmarks loaded by the constructor; returns null when none has this
	 * index.
	 */
	public Landmark findSpotById(short i){
		for(int x = 0; x < spots.size(); x++){
			Landmark spot = (Landmark) spots.elementAt(x);
			if(spot.index == i)
				return spot;
		}
		return null;
	}
	
	/**
	 * Only sets the flag; the search loops check it before each record and abort.
	 */
	public void cancel(){
		this.cancelled = true;
	}
	
	/**
	 * The given-name filter removes spots whose name lacks the text. setDone(true) runs only when
	 * not cancelled; an aborted search has already called setDone(false). A cancel ends only the
	 * search it reaches, and the streams are closed once the search is over.
	 */
	public void search(String searchKey, String name, StateListener listener, Vector v){
		
		runSearch(searchKey, listener, v);
		
		if((name != null) && (!name.equals(""))){

			int i = 0;
			
			while(i < v.size()){
				
				Spot s = (Spot)v.get(i);
				
				if(s.name.contains(name))
					i++;
				else
					v.remove(i);
			}
		}
		
		// When runSearch found no index entry, v is left unchanged and done is still reported as
		// true.
		if(!cancelled)
			listener.setDone(true);
		cancelled = false;
		close();
	}

	/**
	 * The streams are set to null after closing, so the next read in each file reopens its block
	 * from record 0.
	 */
	private void close(){
		try{
			if(this.nameStream != null)
				this.nameStream.close();
			if(this.familyStream != null)
				this.familyStream.close();
			if(this.spotStream != null)
				this.spotStream.close();
		}
		catch(IOException e){}
		this.nameStream = this.familyStream = this.spotStream = null;
	}
}
