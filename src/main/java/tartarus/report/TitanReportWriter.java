/*
 * Writes a RegionTable of titans as one TARTARUS_TACTICAL XML file, optionally deflated into a
 * .tzp file. A caller sets turn, name and table with configure, may set a WorldMap filter, and
 * then calls write, which emits one TITAN element per accepted titan with the child elements
 * TitanReportParser reads, in an order that parser depends on. The XmlWriter field is opened by
 * write on each call and closed before write compresses.
 */
package tartarus.report;

import game.titan.HexCounter;
import game.titan.Titan;
import game.registry.Region;
import game.registry.RegionTable;

import com.ralmeria.utils.map.WorldMap;
import com.ralmeria.utils.map.Hex;

import app.codec.DeflateCodec;
import app.xml.XmlWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class TitanReportWriter 
{
   private XmlWriter writer;
   private int turn;
   private String name;
   private RegionTable regions;
   /**
    * Optional map; when set, write keeps only titans that are marked or where hasTerrainAt answers
    * true for code 1.
    */
   private WorldMap filter;

   public TitanReportWriter () 
   {
   }
   
   /**
    * Must be called before write, which iterates regions; turn is the TURN written for unmarked
    * titans and name is used only by buildFileName.
    */
   public final void configure (int turn, String name, RegionTable regions)
   {
      this.turn = turn;
      this.name = name;
      this.regions = regions;
   }
   
   public final void setFilter (WorldMap filter)
   {
      this.filter = filter;
   }

   /**
    * For example prefix "out/", turn 12 and name "all_clans" give "out/go_12all_clans.xml", or the
    * same with ".tzp" when makeCompact is set.
    */
   public final String buildFileName (String prefix, boolean makeCompact)
   {
      String back = prefix + "go_" + turn + name;
      if (makeCompact) {
	  back = back + ".tzp";
      }
      else {
	  back = back + ".xml";
      }
      return back;
   }
      
   
   /*-write---------------------------------------*/
   public final void write (String fileName, boolean makeCompact) 
      throws IOException
   {
      // openWriter creates or truncates the file, so any earlier content at this name is gone from
      // here on.
      openWriter (fileName);
      writer.writeComment ("Tartarus - Eternal Internet War, Tactical Intelligence");
      String[][] rootAttributes = new String[1][2];
      rootAttributes[0][0] = "OP_VER";
      rootAttributes[0][1] = "1.2";
      
      writer.writeEscaped ("\n");
      writer.startTag ("TARTARUS_TACTICAL", rootAttributes);
      
      writer.writeEscaped ("\n");

      int total = 0;

      Enumeration regionNames = regions.keys ();
      // One attribute array is reused for every titan, with its two values overwritten before each
      // TITAN tag.
      String[][] titanAttributes = new String [2][2];
      titanAttributes[0][0] = "ID";
      titanAttributes[0][1] = "titan id goes here";
      titanAttributes[1][0] = "TYPE";
      titanAttributes[1][1] = "titan type goes here";

      String pre = "\n" + "  ";
      String space = " ";
      while (regionNames.hasMoreElements ()) {
	  String regionName = (String) regionNames.nextElement ();
	  Region region = (Region) regions.get (regionName);
	  Enumeration pieces = region.pieceEnumeration ();
	  while (pieces.hasMoreElements ()) {
	      Titan titan = (Titan) pieces.nextElement ();
	      // With no filter every titan with weapon power of at least 1 is written; with a filter a
	      // titan must also be marked or on a hex the filter answers true for. The CP_C threshold
	      // is the same one commitTitan applies when reading.
	      if (filter == null || filter.hasTerrainAt (titan.getPositionX (), titan.getPositionY (), (byte) 1) || titan.hasMarkSet ()) {
		  if (titan.getWeaponPower () < 1) {
		      continue;
		  }
	      }
	      else {
		  continue;		  
	      }
	      
	      titanAttributes[0][1] = "" + titan.getStructure ();
	      titanAttributes[1][1] = "" + titan.getVariant ();
	      
	      writer.writeEscaped ("\n");
	      
	      writer.startTag ("TITAN", titanAttributes);
	      writer.writeNestedElement (space, "TITAN_NAME", titan.getName ());
	      // CLAN_NAME comes from the region key, not from the titan's own clan.
	      writer.writeNestedElement (space, "CLAN_NAME", regionName);
	      
	      // When the first colour is negative, the region's three resource values are
	      // written as COLOUR instead.
	      if (titan.getColour (0) < 0) {
		  writer.writeNestedElement (space, "COLOUR", "" + region.getResource (0) + "." + region.getResource (1) + "." + region.getResource (2));
	      }
	      else {
		  writer.writeNestedElement (space, "COLOUR", "" + titan.getColour (0) + "." + titan.getColour (1) + "." + titan.getColour (2));
	      }
	      
	      // A marked titan keeps its own turn; otherwise the configured turn is written, which the
	      // parser reads back as the titan's mark.
	      if (titan.hasMarkSet ()) {
		  writer.writeElement   ("TURN", "" + titan.getMark ());
	      } else {
		  writer.writeElement   ("TURN", "" + turn);
	      }
	      // XCOORD precedes YCOORD, and EALLOC below precedes MOVE, as the parser needs to rebuild
	      // the position and the escort count.
	      writer.writeNestedElement (pre, "XCOORD", "" + titan.getPositionX ());
	      writer.writeNestedElement (space, "YCOORD", "" + titan.getPositionY ());
	      writer.writeNestedElement (space, "EXP", "" + titan.getRadius ());
	      writer.writeNestedElement (pre, "HARVESTED", titan.getAmmo ());
	      writer.writeNestedElement (space, "INVULNERABLE", titan.getFacing ());
	      
	      
	      writer.writeNestedElement (pre, "EN_T", titan.getEngine ());
	      writer.writeNestedElement (space, "WP_T", titan.getWeapons ());
	      writer.writeNestedElement (space, "CP_T", titan.getComputer ());
	      writer.writeNestedElement (space, "SH_T", titan.getShield ());
	      writer.writeNestedElement (space, "MT_T", titan.getMaterial ());
	      
	      writer.writeNestedElement (pre, "EN_N", titan.getHull ());
	      writer.writeNestedElement (space, "WP_N", titan.getPower ());
	      writer.writeNestedElement (space, "CP_N", titan.getHeat ());
	      writer.writeNestedElement (space, "SH_N", titan.getReserve ());
	      writer.writeNestedElement (space, "SP_N", titan.getFuel ());
	      
	      writer.writeNestedElement (pre, "EN_C", titan.getSpeed ());
	      writer.writeNestedElement (space, "WP_C", titan.getArmour ());
	      writer.writeNestedElement (space, "CP_C", titan.getWeaponPower ());
	      writer.writeNestedElement (space, "SH_C", titan.getShielding ());
	      writer.writeNestedElement (space, "SP_C", titan.getSensors ());
	      StringBuffer dcAlloc = new StringBuffer ();
	      StringBuffer cAlloc = new StringBuffer ();
	      StringBuffer eAlloc = new StringBuffer ();
	      // Each allocation list holds five values, such as "0,2,1,0,0"; the crew list then gets a
	      // sixth, slot 5, which the parser uses as the escort count.
	      for (int j=0; j < 5; j++) {
		  if (j > 0) {
		      dcAlloc.append (",");
		      cAlloc.append (",");
		      eAlloc.append (",");
		  }
		  dcAlloc.append ("" + titan.getWeaponAlloc (j));
		  cAlloc.append ("" + titan.getPowerAlloc (j));
		  eAlloc.append ("" + titan.getCrewAlloc (j));
	      }
	      eAlloc.append ("," + titan.getCrewAlloc (5));
	      writer.writeNestedElement (space, "DCALLOC", dcAlloc.toString ());
	      writer.writeNestedElement ( space, "CALLOC", cAlloc.toString ());
	      writer.writeNestedElement (space, "EALLOC", eAlloc.toString ());
	      
	      // Escort hexes become space-separated "x,y" pairs and targets below become "x,y,count"
	      // triples; a null vector gives an empty element.
	      StringBuffer moves = new StringBuffer ();
	      Vector v = titan.getEscortUnits ();
	      if (v != null) {
		  Enumeration e = v.elements ();
		  while (e.hasMoreElements ()) {
		      Hex hex = (Hex) e.nextElement ();
		      if (moves.length () > 0) {
			  moves.append (" ");
		      }
		      moves.append ("" + hex.getX () + "," + hex.getY ());
		  }
	      }
	      
	      writer.writeNestedElement (space, "MOVE", moves.toString ());
	      
	      StringBuffer shots = new StringBuffer ();
	      v = titan.getTargets ();
	      if (v != null) {
		  Enumeration e = v.elements ();
		  while (e.hasMoreElements ()) {
		      HexCounter hexCounter = (HexCounter) e.nextElement ();
		      Hex hex = hexCounter.getLocation ();
		      if (shots.length () > 0) {
			  shots.append (" ");
		      }
		      shots.append ("" + hex.getX () + "," + hex.getY () + "," + hexCounter.getCount ());
		  }
	      }
	      
	      writer.writeNestedElement (space, "FIRE", shots.toString ());
	      writer.writeNestedElement (space, "TXT", titan.getMessage ()); 
	      writer.endTagWithText ("\n");
	      total++;
	  }
      }
      writer.endTag ();
      
      // The total is written as a comment after the root closes and counts only titans that passed
      // the filter.
      writer.writeComment ("Total number of titans = " + total);
      writer.flush ();
      writer.close ();
      
      // Compression rereads the finished XML file into memory and deflates it, which is why the
      // writer is closed first.
      if (makeCompact) {
	  File xmlFile = new File (fileName);
	  FileInputStream xmlIn = new FileInputStream (xmlFile);
	  byte [] binBuffer = new byte [(int)xmlFile.length ()];
	  xmlIn.read (binBuffer);
	  xmlIn.close ();
	  byte [] resultsBuffer = DeflateCodec.deflate (binBuffer);
	  binBuffer = null;
	  String originalFileName = fileName;
	  	  
	  // A name already ending in .tzp, in any case, is overwritten in place with the compressed
	  // bytes; any other name has the dots of its last part turned to underscores and ".tzp"
	  // appended, and the XML file is removed below.
	  if (!fileName.toUpperCase ().endsWith (".tzp".toUpperCase ())) {
	      // With '/' as separator, "out/all_go_12.xml" becomes "out/all_go_12_xml.tzp"; dots
	      // before the last separator are left alone.
	      int folder = fileName.lastIndexOf (File.separatorChar) + 1;
	      fileName = fileName.substring (0, folder) + fileName.substring (folder).replace ('.', '_');
	      fileName = fileName + ".tzp";
	  }
	  
	  File compactFile = new File (fileName);
	  FileOutputStream compactOut = new FileOutputStream (compactFile);
	  compactOut.write (resultsBuffer);
	  compactOut.close ();
	  
	  // remove the uncompressed original
	  if (!originalFileName.equals (fileName)) {
	      File originalFile = new File (originalFileName);
	      if (originalFile.exists ()) {
		  originalFile.delete ();
	      }
	  }
      }
   }
   
   /*-initialize----------------------------------*/
   private void openWriter (String fileName) 
      throws FileNotFoundException
   {
      FileOutputStream o = new FileOutputStream (new File (fileName));
      writer = new XmlWriter (o);
   }   
}
