/*
 * Reads one titan XML file, deflated (.tzp) or plain, and adds its titans to a caller-supplied
 * RegionTable keyed by clan. The constructor does all the work: it hands the stream to XmlParser
 * with this object as handler, the XML callbacks build up one Titan at a time from its child
 * elements, and commitTitan files it when TITAN closes. The callbacks share the current Titan, the
 * pending attributes, the text buffer and the last x, y and turn values. After construction,
 * getTurn gives the last TURN value read.
 */
package tartarus.report;

import game.titan.HexCounter;
import game.titan.Titan;
import game.registry.Region;
import game.registry.RegionTable;

import com.ralmeria.utils.map.WorldMap;
import com.ralmeria.utils.map.Hex;

import app.codec.DeflateCodec;
import app.xml.XmlHandler;
import app.xml.XmlParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class TitanReportParser implements XmlHandler  {
   /**
    * Attributes reported for the element about to start; onStartElement reads ID and TYPE from
    * here, and every end tag clears it.
    */
   private Hashtable attributes;
   /**
    * The titan being built; it is null between TITAN elements and after a bad ID, and child
    * elements are ignored while it is null.
    */
   private Titan titan;
   /**
    * Character data of the current element, cleared at each start and end tag, so a leaf element's
    * own text is what reaches onEndElement.
    */
   private StringBuffer text;
   /**
    * x and y keep the last coordinates across titans, so setPosition after XCOORD uses the
    * previous y until YCOORD arrives; turn holds the last TURN value seen inside a titan and stays
    * 0 if there is none.
    */
   private int x, y, turn;
   /**
    * Clan whose titans commitTitan drops.
    */
   private String ignoredClan;
   private RegionTable regions;
   private WorldMap map;
   
   /*-constructor--------------------------------*/
   public TitanReportParser (RegionTable regions, String fileName, String ignoredClan, WorldMap map)  throws IOException
   { 
      this.map = map;
      this.attributes = new Hashtable ();
      this.text = new StringBuffer ();
      
      InputStream in = null;
      // A .tzp name, in any case, is read whole and inflated in memory; any other name is streamed
      // from the file as XML.
      if (fileName.toUpperCase ().endsWith (".tzp".toUpperCase ())) {
	  // handle compression
	  File file = new File (fileName);
	  FileInputStream fileIn = new FileInputStream (file);
	  byte [] binBuffer = new byte [(int)file.length ()];
	  fileIn.read (binBuffer);
	  fileIn.close ();		  
	  byte [] xmlBuffer = DeflateCodec.inflate (binBuffer);
	  binBuffer = null;
	  in = new ByteArrayInputStream (xmlBuffer);
      }
      
      this.ignoredClan = ignoredClan;
      if (regions == null) {
	  regions = new RegionTable ();
      }
      this.regions = regions;

      XmlParser xmlParser = new XmlParser ();
      xmlParser.setHandler (this);
      if (in == null) {
	  in = new FileInputStream (new File (fileName));
      }
      try {
	  // Parsing runs synchronously, so every titan is committed into regions and turn is set
	  // before the constructor returns; the stream is closed even if parsing throws, and the
	  // exception reaches the caller.
	  xmlParser.parse (null, null, in, null);
      } finally {
	  in.close ();
      }
   }
   
   /*-get turn------------------------------------*/
   public final int getTurn ()
   {
      // Returns 0 when no titan in the file carried a TURN element.
      return turn;
   }
   
   /*-onAttribute---------------------------------*/
   @Override
   public final void onAttribute (String name, String value, boolean allowsNoNamespace)
   {
      attributes.put (name, value);
   }

   /*-onCharacters--------------------------------*/
   @Override
   public final void onCharacters (char[] content, int start, int length)
   {
      text.append (content, start, length);
   }

   /*-onStartElement------------------------------*/
   @Override
   public final void onStartElement (String name)
   {
      if (name.equals ("TITAN")) {
 	  String idValue = (String)attributes.get ("ID");
	  // A missing ID is only reported here; Integer.parseInt(null) then throws
	  // NumberFormatException, so no new Titan is created for this element.
	  if (idValue == null) {
	      System.out.println ("Bad attributes, XML file may be invalid, some data at least is ignored");
	  }
	  try {
	      int iVal = Integer.parseInt (idValue);
	      titan = new Titan ();
	      titan.setStructure (iVal);
	  } catch (NumberFormatException ex) {
	      System.out.println ("BAD TITAN ID VALUE " + idValue);
	  }

          String typeValue = (String)attributes.get ("TYPE");
	  if (typeValue == null) {
	      // A missing TYPE counts as variant 0. When the ID failed above, titan is still null and
	      // setVariant throws, which this broad catch reports as a bad TYPE value.
	      typeValue = "0";
	  }
	  try {
	      int iVal = Integer.parseInt (typeValue);
	      titan.setVariant (iVal);
	  } catch (Exception ex) {
	      System.out.println ("BAD TITAN TYPE VALUE " + typeValue);
	  }
      }
      text.setLength (0);
   }
   
   /*-onDocumentStart-----------------------------*/
   @Override
   public final void onDocumentStart ()
   {
   }

   /*-onDocumentEnd-------------------------------*/
   @Override
   public final void onDocumentEnd ()
   {
   }
   
   /*-onEndElement--------------------------------*/
   @Override
   public final void onEndElement (String name)
   {
      String textString = text.toString ();
      // Non-numeric text, such as names, leaves iVal at 0, and every numeric element below uses
      // it, so a malformed number is stored as 0.
      int iVal=0;
      try {
	  iVal = Integer.parseInt (textString);
      } catch (NumberFormatException ex) {
      }

      if (name.equals ("OP_VER")) {
      } else if (name.equals ("TARTARUS_TACTICAL")) {
      }
      else if (titan != null && name.equals ("TITAN")) {
	  // The titan is committed on its closing tag and then cleared, so the field block below is
	  // skipped for the TITAN element itself.
	  commitTitan ();
	  titan = null;
      }
      if (titan != null) {
	  if (name.equals ("CLAN_NAME")) {
	      titan.setClan (textString);
	  }
	  if (name.equals ("COLOUR")) {
	      // Three dot-separated ints, e.g. "12.200.7" gives setColours(12, 200, 7); any other
	      // count or a non-number leaves the angles unchanged.
	      StringTokenizer st =  new StringTokenizer (textString, ".");
	      if (st.countTokens () == 3) {
		  try {
		      int v0 = Integer.parseInt (st.nextToken ());
		      int v1 = Integer.parseInt (st.nextToken ());
		      int v2 = Integer.parseInt (st.nextToken ());
		      titan.setColours (v0, v1, v2);
		  } catch (NumberFormatException ex) {
		  }
	      }
	  }
	  if (name.equals ("TITAN_NAME")) {
	      titan.setName (textString);
	  }
	  // TURN both marks the titan and sets the file's turn, so getTurn reflects the last titan
	  // that had a TURN.
	  if (name.equals ("TURN")) {
	      turn = iVal;
	      titan.setMark (turn);
	  }
	  // Each coordinate updates the position with the other's current value; the position is right
	  // once both XCOORD and YCOORD have been read for this titan.
	  if (name.equals ("XCOORD")) {
	      x = iVal;
	      titan.setPosition (x, y);
	  }
	  if (name.equals ("YCOORD")) {
	      y = iVal;
	      titan.setPosition (x, y);
	  }
	  if (name.equals ("EXP")) {
	      titan.setRadius (iVal);
	  }
	  if (name.equals ("HARVESTED")) {
	      titan.setAmmo (iVal);
	  }
	  if (name.equals ("INVULNERABLE")) {
	      titan.setFacing (iVal);
	  }
	  if (name.equals ("MT_T")) {
	      titan.setMaterial (iVal);
	  }
	  if (name.equals ("EN_T")) {
	      titan.setEngine (iVal);
	  }
	  if (name.equals ("CP_T")) {
	      titan.setComputer (iVal);
	  }
	  if (name.equals ("WP_T")) {
	      titan.setWeapons (iVal);
	  }
	  if (name.equals ("SH_T")) {
	      titan.setShield (iVal);
	  }
	  if (name.equals ("SP_N")) {
	      titan.setFuel (iVal);
	  }
	  if (name.equals ("EN_N")) {
	      titan.setHull (iVal);
	  }
	  if (name.equals ("CP_N")) {
	      titan.setHeat (iVal);
	  }
	  if (name.equals ("WP_N")) {
	      titan.setPower (iVal);
	  }
	  if (name.equals ("SH_N")) {
	      titan.setReserve (iVal);
	  }
	  if (name.equals ("SP_C")) {
	      titan.setSensors (iVal);
	  }
	  if (name.equals ("EN_C")) {
	      titan.setSpeed (iVal);
	  }
	  if (name.equals ("CP_C")) {
	      titan.setWeaponPower (iVal);
	  }
	  if (name.equals ("WP_C")) {
	      titan.setArmour (iVal);
	  }
	  if (name.equals ("SH_C")) {
	      titan.setShielding (iVal);
	  }
	  // Up to five comma-separated values fill slots 0 to 4 in order; reading stops at the first
	  // non-number, so "3,1,x,2" sets slots 0 and 1 only and leaves the rest unchanged.
	  if (name.equals ("DCALLOC")) {
	      int id = 0;
	      StringTokenizer st = new StringTokenizer (textString, ",");
	      while (st.hasMoreElements ()) {
		  try {
		      int v = Integer.parseInt (st.nextToken ());
		      titan.setWeaponAlloc (id, v);
		      id++;
		      if (id > 4) {
			  break;
		      }
		  } catch (NumberFormatException ex) {
		      break;
		  }
	      }
	  }
	  // Same rule as DCALLOC, for the power allocation slots 0 to 4.
	  if (name.equals ("CALLOC")) {
	      int id = 0;
	      StringTokenizer st = new StringTokenizer (textString, ",");
	      while (st.hasMoreElements ()) {
		  try {
		      int v = Integer.parseInt (st.nextToken ());
		      titan.setPowerAlloc (id, v);
		      id++;
		      if (id > 4) {
			  break;
		      }
		  } catch (NumberFormatException ex) {
		      break;
		  }
	      }
	  }
	  // Like DCALLOC but with six slots, 0 to 5; slot 5 is the count that MOVE passes to
	  // setEscort.
	  if (name.equals ("EALLOC")) {
	      int id = 0;
	      StringTokenizer st = new StringTokenizer (textString, ",");
	      while (st.hasMoreElements ()) {
		  try {
		      int v = Integer.parseInt (st.nextToken ());
		      titan.setCrewAlloc (id, v);
		      id++;
		      if (id > 5) {
			  break;
		      }
		  } catch (NumberFormatException ex) {
		      break;
		  }
	      }
	  }
	  // Space-separated "x,y" pairs become Hex entries in order; a token without exactly two comma
	  // parts is skipped, while a non-number ends the list keeping what was read, so "1,2 7 3,4
	  // 5,z" gives (1,2) and (3,4).
	  if (name.equals ("MOVE")) {
	      Vector escortMove = new Vector ();
	      StringTokenizer st = new StringTokenizer (textString, " ");
	      scan:while (st.hasMoreTokens ()) {
		  String hexStr = st.nextToken ();
		  StringTokenizer parts = new StringTokenizer (hexStr, ",");
		  if (parts.countTokens () != 2) {
		      continue;
		  }
		  try {
		      int hexX = Integer.parseInt (parts.nextToken ());
		      int hexY = Integer.parseInt (parts.nextToken ());
		      Hex hex = new Hex (hexX, hexY);
		      escortMove.addElement (hex);
		  } catch (NumberFormatException ex) {
		      break scan;
		  }
	      }
	      // The escort count is read from crew allocation slot 5, so EALLOC must come before MOVE
	      // inside the titan; TitanReportWriter writes them in that order.
	      titan.setEscort (titan.getCrewAlloc (5), escortMove);
	  }
	  // Same scan as MOVE, but each token must be "x,y,count" and becomes a HexCounter, so "4,5,2"
	  // targets hex (4,5) with count 2.
	  if (name.equals ("FIRE")) {
	      Vector targets = new Vector ();
	      StringTokenizer st = new StringTokenizer (textString, " ");
	      scan:while (st.hasMoreTokens ()) {
		  String hexStr = st.nextToken ();
		  StringTokenizer parts = new StringTokenizer (hexStr, ",");
		  if (parts.countTokens () != 3) {
		      continue;
		  }
		  try {
		      int hexX = Integer.parseInt (parts.nextToken ());
		      int hexY = Integer.parseInt (parts.nextToken ());
		      Hex hex = new Hex (hexX, hexY);
		      int count = Integer.parseInt (parts.nextToken ());
		      targets.addElement (new HexCounter (hex, count));
		  } catch (NumberFormatException ex) {
		      break scan;
		  }
	      }
	      titan.setTargets (targets);
	  }
	  if (name.equals ("TXT")) {
	      titan.setMessage (textString);
	  }
      }
      text.setLength (0);
      attributes.clear ();
   }

   /**
    * Drops titans whose weapon power (the CP_C value) is below 1 or whose clan is the ignored one,
    * and, when a map is given, those at a position where hasTerrainAt answers true for code 1.
    */
   private void commitTitan ()
   {
       if (titan.getWeaponPower () < 1 || titan.getClan ().equals (ignoredClan)) {
	   return;
       }

       if (map != null && map.hasTerrainAt (titan.getPositionX (), titan.getPositionY (), (byte) 1)) {
	   return;
       }
       
       // OK commit the titan
       String clan = titan.getClan ();
       // A clan seen for the first time gets a new Region holding this titan.
       Region region = (Region) regions.get (clan);
       if (region == null) {
	   // need to add one
	   Hashtable pieces = new Hashtable ();
	   region = new Region (clan, pieces);
	   // A new region takes its three resource values from this first titan's colours, which
	   // come from COLOUR.
	   region.setResources (titan.getColour (0), titan.getColour (1), titan.getColour (2));
	   region.addPiece (titan);
	   // The key is read back from the resources, while the lookup above uses clan.
	   regions.put (region.getResources ().getClanName (), region);
       }
       else {
	   // A titan with the same structure id already in the region is replaced only when the stored
	   // one has a mark and that mark is lower; an unmarked stored record, or one with an equal or
	   // higher mark, is kept and the new titan is dropped. For example stored mark 10 and new
	   // mark 12 means replacement.
	   Titan oldRecord = region.getPieceById (titan.getStructure ());
	   if (oldRecord != null) {
	       // replace an older marked record with the newer one
	       if (oldRecord.hasMarkSet () && oldRecord.getMark () < titan.getMark ()) {
		   region.removePiece (oldRecord);
		   region.addPiece (titan);
	       }
	   }
	   else {
	       region.addPiece (titan);
	   }
       }
   }
}
