/*
 * Merges titan records from the files of one input directory into one XML file per turn in an
 * output directory. run lists the directory, loads each .tzp or .xml file through
 * TitanReportParser and each .txt turn report through GoReport (only when password.properties
 * holds a matching password), and keeps one RegionTable per turn number. The first time a turn
 * appears, a same-turn file already in the output directory is parsed into that table too, so
 * earlier results are kept; later files for the turn are merged into it. TitanReportWriter then
 * writes every table as all_go_<turn>.xml, and each fatal path ends the process through
 * System.exit.
 */
package tartarus.report;

import game.registry.GoReport;
import game.registry.Region;
import game.registry.RegionTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class TartarusExtractor {

    /*-constructor--------------------------------*/
    public TartarusExtractor (String[] args)
    {
	// With no arguments the constructor returns without doing anything; any count other than three
	// prints usage, and printUsage exits, so past this point args holds exactly three values.
	if (args.length < 1) {
	    return;
	} 
	else if (args.length != 3) {
	    printUsage ();
	}
	// Only args[0] is compared, and only against the help flags; any other value goes on to run
	// with args[1] as the input and args[2] as the output directory.
	if (args [0].equals ("?")
	    || args [0].equals ("-?")
	    || args [0].equals ("-help")
	    || args [0].equals ("-HELP")
	    || args [0].equals ("-h")
	    || args [0].equals ("-H")) {
	    printUsage ();
	}
	run (args [1], args[2]);
	// run returns whenever its write loop finishes, and errors in single input files are caught
	// inside it, so the process reports 0 even when some input files failed.
	System.exit (0);
    }

    /*-printUsage---------------------------------*/
    public final static void printUsage ()
    {

	// Prints the help text and ends the process with -1; it never returns, which the constructor
	// relies on to stop after a bad argument list.
	String message =  
	      "\nThe Tartarus Historic File Utility\n" +
               "==================================\n" +
               "  Usage java com.ralmeria.titans.Tartarus -x <ip_dir> <op_dir>\n" +
               "    where -x means run this extract util rather than the game client\n" +
               "      and <ip_dir> Is the single search directory.\n" +
               "      and <op_dir> Is the single output directory.\n" +
               "\n" +
               "  The util searches for any  tac files (.tzp or .xml)\n" +
               "  and loads up any titan details it finds in them.  These details are then \n" +
               "  written to the output directory with 1 file per turn.   All titans known \n" +
               "  of for the turn will be written to the file.\n" +
               "\n" +
               "  If the output directory already holds the results from previous runs it \n" +
               "  will work - adding more information to the files, rather than overwritting them.\n" +
               "  However, it is a good idea to empty the input directory or move it after each run\n" +
               "  to ensure that this utility doesn't get slower and slower.\n" +
               " \n" +
               "  This utility reads also looks for a \"password.properties\" file in the <ip_dir>.\n" +
               "  If it finds it then it reads it in and the form is a line for each clan, \n" +
               "  holding <player id>=<password>, so an example for two clans, could be: \n" +
               " \n" +
               "  110=rabbity12\n" +
               "\n" +
               "  212=carrot5\n" +
               "\n" +
               " \n" +
               "  This allows the util to also extract details from turn reports, provided they are\n" +
               "  for players in the list and the password given is valid, and the report file ends with \".txt\"\n" +
               " \n" +
               "  A successful run will exit with code 0, if it fails it will fail with -1.\n" +
               "  Hope that is relatively clear.\n" +
               "     Arthur\n" +
               " \n" +
               "  Copyright (c) 2003 by Greyhill Software. All rights reserved.";
	System.out.println (message);
	System.exit (-1);

    }

    /**
     * Both directories are given a trailing "/" before use because every path below is built by
     * plain concatenation. Each file is read into its own fresh RegionTable, and a failure in one
     * file is printed and skipped, leaving any table already stored for that turn as it was. Only
     * a failure outside the per-file block, such as in writing, aborts with exit -1.
     */
    public final void run (String ipDir, String opDir)
    { 
      // Maps an Integer turn number to the RegionTable merged so far for that turn.
      Hashtable turnTables = new Hashtable ();
      opDir = ensureDirectory (opDir);
      ipDir = ensureDirectory (ipDir);

      try {
	  // Read the password file if it exists
	  Properties passwords = loadPasswords (ipDir);
	  
	  String[] files = listFiles (ipDir);
	  for (int i=0; i < files.length; i++) {
	      String file = files [i];

	      if (!ipDir.endsWith ("/")) {
		  ipDir = ipDir + "/";
	      }
	      
	      // turn stays -1 unless a file yields one, and only turns above 0 are stored, so rejected
	      // reports and files without any TURN element (the parser then reports 0) add nothing.
	      int turn = -1;
	      RegionTable regions = new RegionTable ();
	      try {
		  if (file.endsWith (".txt")) { 
		      if (passwords.size () == 0) {
			  // The index i is zero-based, so the first file prints as "0 of N".
			  System.out.println ("No password.properties.  Ignoring possible turn report file " + file + " (" + i + " of " + files.length + ")");
			  continue;
		      }
		      System.out.println ("Reading in " + file + " (" + i + " of " + files.length + ")");

		      File reportFile = new File (ipDir + file);
		      FileInputStream in = new FileInputStream (reportFile);
		      // The whole report is read into one buffer sized by the file length, and new String
		      // decodes it with the platform default charset.
		      byte [] binBuffer = new byte [(int)reportFile.length ()];
		      in.read (binBuffer);
		      in.close ();		  
		      
		      String content = new String (binBuffer);
		      GoReport report = new GoReport ();
		      report.parse (content);
		      // The key into password.properties is the player's getAccountId value, and the stored
		      // value must equal getPassword.
		      String playerIdStr = "" + report.getPlayer ().getAccountId ();
		      String gotPw = passwords.getProperty (playerIdStr);
		      if (gotPw == null) {
			  System.out.println ("   No password found in " + "password.properties" + " for playerid " + playerIdStr + " so ignoring turn report.");
		      }		      
		      else if (! gotPw.equals (report.getPlayer ().getPassword ())) {
			  System.out.println ("   Failed! Password in " + "password.properties" + " for playerid " + playerIdStr + " does not match turn report.");
		      } 
		      else {
			  // Only a report whose password matches contributes: its turn comes from the report
			  // date and its regions from getOwnResources, replacing the empty table made above.
			  turn = report.getDate ().getGoNumber ();
			  regions = report.getOwnResources ();
		      }
		  } 
		  else if (file.endsWith (".tzp") || file.endsWith (".xml")) {
		      System.out.println ("Reading in " + file + " (" + i + " of " + files.length + ")");
		      // The parser does all its work in the constructor, adding each accepted titan into
		      // regions; "GOD" is passed as the clan to leave out and null as the map, so no
		      // terrain test applies.
		      TitanReportParser reportParser = new TitanReportParser (regions, ipDir + file, "GOD", null);
		      turn = reportParser.getTurn ();
		  }
		  else {
		      System.out.println ("Ignoring " + file + " (" + i + " of " + files.length + ")");
		      continue;
		  }
		  if (turn > 0) {
		      Integer t = new Integer (turn);
		      Object obj = turnTables.get (t);
		      // obj is null the first time this turn is seen in this run, and only then is an
		      // existing all_go_<turn>.xml read, into the same table, because the final write
		      // opens that same name and truncates it. Since commitTitan keeps a stored record
		      // unless it is marked and older, the new file's titan stays for an equal id unless
		      // its mark is lower than the saved one's.
		      if (obj == null) {
			  String outFile = opDir + "all_go_" + turn + ".xml";
			  if (fileExists (outFile)) {
			      System.out.println ("Reading existing file " + outFile);
			      new TitanReportParser (regions, outFile, "GOD", null);
			  }
		      }
		      else {
			  Region storedRegion;
			  // Later files for the same turn merge the stored table into the current one: a clan
			  // present in both gets the stored pieces copied over its own, so for an equal key
			  // the stored piece replaces the one just read, and a clan only in the stored table
			  // is taken over whole.
			  Enumeration storedRegions = ((RegionTable)(turnTables.get (t))).elements ();
			  while (storedRegions.hasMoreElements ()) {
			      storedRegion = (Region)(storedRegions.nextElement ());
			      if (regions.containsKey (storedRegion.getResources ().getClanName ())) {
				  Region currentRegion = (Region) regions.get (storedRegion.getResources ().getClanName ());
				  Hashtable storedPieces = storedRegion.getPieces ();
				  currentRegion.getPieces ().putAll (storedPieces);
			      }
			      else {
				  regions.put (storedRegion.getResources ().getClanName (), storedRegion);
			      }
			  }
		      }
		      
		      // The merged current table replaces the stored one, so the map holds one table per
		      // turn with everything read so far.
		      turnTables.put (t, regions);
		  }
	      } catch (Throwable ex) {
		  // Any Throwable, runtime errors from parsing included, is reported here and the loop
		  // continues with the next file.
		  System.out.println ("Failed to read file - got error [" + ex.getClass ().getName () + ":" + ex.getMessage () + "]");		  ex.printStackTrace (System.out);
	      }
	  }
	  
	  // Each turn's table is written uncompressed to all_go_<turn>.xml; Hashtable key order is
	  // unspecified, so the files are produced in no set order, and the name "all_clans" given to
	  // configure does not affect the path.
	  Enumeration turns = turnTables.keys ();
	  while (turns.hasMoreElements ()) {
	      Integer turnKey = (Integer)(turns.nextElement ());
	      String newFile = opDir + "all_go_" + turnKey.intValue () + ".xml";
	      RegionTable table = (RegionTable)(turnTables.get (turnKey));
	      System.out.println ("Now generating merged file :" + newFile);
	      TitanReportWriter reportWriter = new TitanReportWriter ();
	      reportWriter.configure (turnKey.intValue (), "all_clans", table);
	      reportWriter.write (newFile, false);
	  } 
      } catch (Exception ex) {
	  System.out.println ("FAILED ABORTING.");	  
	  ex.printStackTrace ();
	  System.exit (-1);
      }
    }

  private Properties loadPasswords (String ipDir)
  {
      // ipDir already ends in "/" here, since run passes the path returned by ensureDirectory.
      String path = ipDir + "password.properties";
      File passwordFile = new File (path);
      if (passwordFile.exists ()) {
	  System.out.println ("Attempting to read password.properties");
	  Properties passwords = new Properties ();
	  FileInputStream in = null;
	  try {
	      in = new FileInputStream (passwordFile);
	      passwords.load (in);
	      in.close ();
	      System.out.println ("  Read in " + passwords.size () + " lines.");
	  } catch (IOException ex) {
	      System.out.println ("  Failed! " + ex.getMessage ());
	  }
	  // If loading fails partway the message is printed and whatever the Properties object holds
	  // is still returned.
	  return passwords;
      } 
      else {
	  System.out.println ("password.properties not found, ignoring turn reports.");
	  return new Properties ();
      }
  }
    
  /**
   * Returns bare file names from File.list, not paths, so run prefixes the directory; File.list
   * defines no order. A missing, non-directory or unreadable path ends the process with -1.
   */
  private String[] listFiles (String ipDir)
  {
      File dir = new File (ipDir);
      if (!dir.exists ()) {
	  System.out.println ("Cannot find directory " + ipDir + " so aborting.");
	  System.exit (-1);      
      }
      
      if (!dir.isDirectory () || !dir.canRead ()) {
	  System.out.println (ipDir + " is not a readable directory, so aborting.");
	  System.exit (-1);
      }
      
      return dir.list ();
  }
  
  private boolean fileExists (String path)
  {
      File file = new File (path);
      return file.exists ();
  }

  /**
   * Adds a trailing "/" and creates the directory with any missing parents, then requires it to be
   * a readable and writable directory, exiting with -1 otherwise. run applies it to the input
   * directory as well, so that one must also be writable and is created if absent.
   */
  private String ensureDirectory (String path)
  {
      if (!path.endsWith ("/")) {
	  path = path + "/";
      }
      
      // ensure op dir exists
      File dir = new File (path);
      if (!dir.exists ()) {
	  boolean success = dir.mkdirs ();
	  if (!success) {
	      System.out.println ("Failed to create the directory " + dir.toString () + " so aborting.");
	      System.exit (-1);      
	  }
      }
      if (!dir.isDirectory ()) {
	  System.out.println (dir.toString () + " is not a valid directory, so aborting.");
	  System.exit (-1);      
      }
      if (!dir.canWrite ()) {
	  System.out.println (dir.toString () + " is not a writable directory, so aborting.");
	  System.exit (-1);
      }
      if (!dir.canRead ()) {
	  System.out.println (dir.toString () + " is not a readable directory, so aborting.");
	  System.exit (-1);
      }
      return path;
  }

}
