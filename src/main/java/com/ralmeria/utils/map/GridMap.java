package com.ralmeria.utils.map;

import game.registry.Command;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// GridMap
// Map data packed two cells to a byte (one nibble per cell:
// bit 3 = set flag, lower bits = value), plus map commands

public class GridMap  {
	
	private int 	originX;
	private int		originY;
	private int		width;
	private int		height;
	private byte[][]	cells;
	
	private Vector elements = new Vector();
		
	// ****************** TEST CODE ************************
	public static final void main (String[] args) {
			
		int i,x,y;
		
		// create a small map with its origin at (100,100)
		byte[][] data = new byte[2][8];
		// Every point set below lies under the origin, so each setCell grows the map and moves the
		// origin.
		GridMap map = new GridMap(100,100,data);
		
		// set a diagonal line of cells
		for (i=0;i<10;i++)
			map.setCell(20+i,20+i,true,(byte) 2);
			
		// dump output
		for(x=map.getOriginX();x<map.getOriginX()+map.getWidth();x++) 
			for(y=map.getOriginY();y<map.getOriginY()+map.getHeight();y++) 
					if (map.isSet(x,y)) 
						System.out.print(" ("+x+","+y+")="+map.getValue(x,y));		
	}
	// ****************** END TEST CODE ********************
	
	// ****************** CONSTRUCTORS *********************
	public GridMap() {
		originX=0;
		originY=0;
		width=0;
		height=0;
		cells=null;
	}
			
	/**
	 * Each column byte holds two cells, so width is twice c.length; c needs at least one column to
	 * give a height.
	 */
	public GridMap(int x, int y, byte[][] c) {
		originX=x;
		originY=y;
		width = c.length*2;
		height=c[0].length;
		cells = c;
	}
	
	// ****************** METHODS **************************
	
	public final Rectangle getBounds () {
		return new Rectangle(originX,originY,width,height);
	}
	
	public final int getOriginX () { return originX; }
	public final int getOriginY () { return originY; }
	public final int getWidth () { return width; }
	public final int getHeight () { return height; }
	
	public final boolean isSet(int x, int y)
	{
		if ((x<originX) || (y<originY)) return false;
	
		int x1 = x-originX;
		int y1 = y-originY;
		
		if (x1>=width) return false;
		if (y1>=height) return false;
		
		byte b= cells[x1/2][y1];
		
		// Even offsets use the low nibble and odd ones the high nibble; bit 3 of each nibble is
		// the set flag.
		int mask = (x1&1)!=0? 0x80 : 0x08;
		if ((b&mask) != 0) return true;
		return false;
	}
	
	public final byte getValue (int x, int y)
	{
		// Width is rederived from cells so it tracks any grow.
		width = cells.length*2;
		if ((x<originX) || (y<originY)) return 0;
	
		int x1 = x-originX;
		int y1 = y-originY; 
		
		if (x1>=width) return 0;
		if (y1>=height) return 0;
			
		byte b= cells[x1/2][y1];
				
		int shift = (x1&1)*4;
		// Only the two low bits of the nibble form the value; for example, x1=3 gives shift 4 and
		// mask 0x30.
		byte mask = (byte) (3 << shift);
		return (byte) ((b&mask) >> shift);
	}
	
	public final void setCell(int x, int y, boolean set, byte val)
	{
		// required offsets
		int gx1=0,gx2=0,gy1=0,gy2=0;
		
		// grow with a margin of 16 cells on each side that is out of range
		
		width = cells.length*2;
		
		// An out-of-range point grows that side to 16 cells beyond the point.
		if (x<originX) gx1=originX-x+16;
		if (y<originY) gy1=originY-y+16;
		if (x>=(originX+width)) gx2=x-(originX+width)+16;
		if (y>=(originY+height)) gy2=y-(originY+height)+16;
		
		if ((gx1+gx2+gy1+gy2)>0)
			grow(gx1,gx2,gy1,gy2);
		
		// might need to be adjusted to new size, so recalculate.
		int x1 = x-originX;
		// The offsets are taken only after grow, which may move the origin.
		int y1 = y-originY;

		try {
			byte b = cells[x1/2][y1];
			
			// keep the other cell's nibble, replace this one
			int shift = (x1&1)*4;
			// This keeps the neighbour's nibble: 0xf0 for even x1, 0x0f for odd. For example,
			// x1=5, set, val 2 writes 0xA0 into the high nibble of cells[2][y1].
			byte mask = (byte) (0xf0>>shift);
			byte bit = (byte) (set?1<<((x1&1)*4+3):0);
				
			cells[x1/2][y1] = (byte) ((b&mask)|bit|(val<<shift));
		} 
		catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("\n array out of bounds x1/2="+x1/2+", y1 = "+y1+" array is of size "+cells.length+", "+cells[0].length+" "+e.getMessage());
			throw(e);
		}
	}
	
	private void grow(int gx1, int gx2, int gy1, int gy2) 
	{ 
		// round up to nearest even number
		if (gx1%2 > 0) gx1++;
		// Even margins keep the old columns on whole bytes at gx1/2.
		if (gx2%2 > 0) gx2++;
		
		// old pos
		int x1 = originX;
		int y1 = originY;	
		
		// new pos
		int x2 = x1-gx1;
		int y2 = y1-gy1;
		
		// new size
		int w2 = cells.length*2+gx1+gx2;
		int h2 = height+gy1+gy2;
		
		// adjust x2 to even number
		x2 = x2-(x2%2);
		
		// The origin never goes below zero; the left margin shrinks to the old origin instead.
		if (x2 < 0) {
			gx1=x1;
			x2 = 0;
		}
		
		if (y2 < 0) {
			gy1=y1;
			y2 = 0;		
		}
		
		// check for parity weirdness
		if ((x1%2!=0)||(x2%2!=0))
			System.out.println("****************\nGROWMAP ERROR - odd offsets!\n**************\n");
		
		// (w2/2)+1 - one spare column of bytes
		byte dump[][] = new byte[(w2/2)+1][h2];
		
		// clear the array
		for (int x=0;x<dump.length;x++)
			for (int y=0;y<dump[0].length;y++)
				dump[x][y]=0;
		
		// copy extant rectangle to dump buffer
		for (int xx=0;xx<cells.length;xx++) {
			// Old byte column xx lands gx1/2 columns to the right.
			int x3 = xx+(gx1/2);
			
			for (int yy=0;yy<cells[0].length;yy++) {
				int y3 = yy+gy1;
				
				// are old and new offsets aligned with x odd / even?
				if (x1%2==x2%2) {
					// yes, can use fast copy method
					dump[x3][y3]=cells[xx][yy];
				}
				else {
					// no, old and new array offsets are odd/even different,
					// so move the upper 4 bits down into the lower 4 bits.
					byte b = (byte) (((cells[xx][yy]&0xf0)>>4)&0x0f);
					
					// OR with lower 4 bits of previous array element
					if (xx>0) b |= (byte) ((cells[xx-1][yy]&0xf)<<4);
					
					dump[x3][y3]=b;
				}
			}	
		}
				
		// swap containers
		cells=dump;
		
		// write new dimensions
		originX = x2;
		originY = y2;
		width = cells.length*2;
		height = cells[0].length;
	}	
	
	public final Enumeration getElements () {
		return elements.elements();
	}

	// Load
	
	public final void load (String filename) throws IOException {
		DataInputStream dis = null;
		try
		{
			File f = new File(filename);
				
			FileInputStream fis = new FileInputStream(f);
			dis = new DataInputStream(fis);
			
			// Read data

			byte data[] = new byte[(int) f.length()];
			dis.read(data);
			dis.close();

			// Convert to form readable by DataInputStream
			
			ByteArrayInputStream dumpStream = new ByteArrayInputStream(data);
			DataInputStream dataIn = new DataInputStream(dumpStream);
									
			originX = dataIn.readInt();
			originY = dataIn.readInt();
			// Dimension expressions evaluate left to right, so the first int is the column count,
			// matching save.
			cells = new byte[dataIn.readInt()][dataIn.readInt()];
			
			// Cells are stored row by row: every column of y before y+1.
			for (int y=0;y<cells[0].length;y++)
				for (int x=0;x<cells.length;x++)
					cells[x][y] = dataIn.readByte();
			
			width = cells.length*2;
			height = cells[0].length;
			
			// Load map commands

			elements = new Vector();
			// The command count follows the cell block, and each Command reads its own record.
			int ne = dataIn.readInt();
						
			for (int el=0;el<ne;el++) 
			{
				Command c = new Command();
				c.readFrom(dataIn);
				elements.addElement(c);
			}
						
			dataIn.close();
		}
		catch (IOException e) 		
		{
			if (dis != null) dis.close();
			throw e;
		}
	}
	
	// Save
	
	public final boolean canSaveTo(String filename)
	{
		File f = new File(filename);
		
		// A missing file counts as writable; an existing one must be a writable regular file.
		if (!f.exists()) return true; // file not found therefore we can write to it
		
		if (f.canWrite()) {
			if (f.isFile()) return true;
		}
		return false;
	}
	public final void save (String filename, Hashtable entries) throws IOException {	
		FileOutputStream fos = null;
		try
		{
			File f = new File(filename);
				
			fos = new FileOutputStream(f);
			DataOutputStream dos = new DataOutputStream(fos);
						
			dos.writeInt(originX);		
			dos.writeInt(originY);
			dos.writeInt(cells.length);
			dos.writeInt(cells[0].length);
			
			for (int y=0;y<cells[0].length;y++)
				for (int x=0;x<cells.length;x++)
					dos.writeByte(cells[x][y]);

			// Write map commands
			if (entries == null)
				dos.writeInt(0);
			else {
				// The commands written come from entries, not from elements.
				dos.writeInt(entries.size());
				Enumeration e = entries.elements();
				while (e.hasMoreElements()) {
					Command c = (Command) e.nextElement();
					c.writeTo(dos);
				}
			}
			
			fos.close();
		}
		catch (IOException e) 		
		{ 			
			// IO errors are printed, then passed on with the file closed, so the caller sees the failure.
			System.out.println("writeData: IOException "+e.getMessage());
			if (fos != null) fos.close();
			throw e;
		}
	}	
}
