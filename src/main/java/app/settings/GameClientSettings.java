/*
 * Holds the client's window layout, login details and display toggles, and persists them as Java
 * properties files in the working directory. A defaults file, game_client.properties, stores
 * layout, login and toggles. Each game gets a separate file, game<id>_client.properties, which
 * holds the last orders and the map markers. Both load methods look for a classpath resource first
 * and then the working-directory file. Any failure is swallowed, so fields keep their previous
 * values, and the built-in defaults apply only once a file is actually read.
 */
package app.settings;

import game.registry.Item;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class GameClientSettings {

	/**
	 * Stays null until set or loaded, and saveDefaultSettings dereferences it before its try
	 * block.
	 */
	private Rectangle bounds;
	private int leftPanelWidth;
	private int rightPanelWidth;
	private int bottomHeight;
	private int playerId;
	private int gameId;
	private String password;
	private boolean showBiomass;
	private boolean showOrders;
	private boolean showBorders;
	private boolean showHealth;
	private boolean showClanColors;
	private String lastOrders = "";
	/**
	 * Holds Item objects, each stored as id, count and label in the per-game file.
	 */
	private Vector mapMarkers = new Vector();
	
	public final Rectangle getBounds() {
		return bounds;
	}
	public final void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}
	public final int getLeftPanelWidth() {
		return leftPanelWidth;
	}
	public final void setLeftPanelWidth(int leftPanelWidth) {
		this.leftPanelWidth = leftPanelWidth;
	}
	public final int getRightPanelWidth() {
		return rightPanelWidth;
	}
	public final void setRightPanelWidth(int rightPanelWidth) {
		this.rightPanelWidth = rightPanelWidth;
	}
	public final int getBottomHeight() {
		return bottomHeight;
	}
	public final void setBottomHeight(int bottomHeight) {
		this.bottomHeight = bottomHeight;
	}
	public final int getPlayerId() {
		return playerId;
	}
	public final void setPlayerId(int playerId) {
		this.playerId = playerId;
	}
	
	public final String getPassword() {
		return password;
	}
	public final void setPassword(String password) {
		this.password = password;
	}
	
	public final int getGameId() {
		return gameId;
	}
	public final void setGameId(int gameId) {
		this.gameId = gameId;
	}
	
	public final boolean isShowBiomass() {
		return showBiomass;
	}
	public final void setShowBiomass(boolean showBiomass) {
		this.showBiomass = showBiomass;
	}
	public final boolean isShowOrders() {
		return showOrders;
	}
	public final void setShowOrders(boolean showOrders) {
		this.showOrders = showOrders;
	}
	public final boolean isShowBorders() {
		return showBorders;
	}
	public final void setShowBorders(boolean showBorders) {
		this.showBorders = showBorders;
	}
	public final boolean isShowHealth() {
		return showHealth;
	}
	public final void setShowHealth(boolean showHealth) {
		this.showHealth = showHealth;
	}
	public final boolean isShowClanColors() {
		return showClanColors;
	}
	public final void setShowClanColors(boolean showClanColors) {
		this.showClanColors = showClanColors;
	}
	public final String getLastOrders() {
		return lastOrders;
	}
	public final void setLastOrders(String lastOrders) {
		this.lastOrders = lastOrders;
	}

	/**
	 * Returns the live Vector, so changes made by callers show up in the next saveGameSettings.
	 */
	public final Vector getMapMarkers() {
		return mapMarkers;
	}
	public final void setMapMarkers(Vector mapMarkers) {
		this.mapMarkers = mapMarkers;
	}
	
	public final void saveDefaultSettings() {
		Properties p = new Properties();
		// Written as "(x,y,width,height)", for example "(10,20,800,600)", which is the form
		// loadDefaultSettings splits on "(,)".
		p.put("bounds", "(" + bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height + ")");
		p.put("lp_wid", "" + leftPanelWidth);
		p.put("rp_wid", "" + rightPanelWidth);
		p.put("bot_height", "" + bottomHeight);		
		// Player id and game id are written only when positive, and the password only when
		// non-null. Absent keys reload as 0, 1 and "".
		if (playerId>0) p.put("pid", "" + playerId);
		if (password!=null) p.put("pass", password);
		if (gameId>0) p.put("gid", "" + gameId);
		p.put("biomass", (showBiomass ? "true" : "false"));
		p.put("orders", (showOrders ? "true" : "false"));
		p.put("borders", (showBorders ? "true" : "false"));
		p.put("health", (showHealth ? "true" : "false"));
		p.put("clancol", (showClanColors ? "true" : "false"));
		
	    try {
			// The relative name resolves against the process working directory. Write errors are
			// ignored, so a failed save leaves no trace.
			File f = new File("game_client.properties"); // use the cwd
			FileOutputStream fos = new FileOutputStream(f);
			p.store(fos, " Tartarus Game Client properties file - you may delete it.");
			fos.close();				    	
	    } catch (Exception ex) {
	    }
	}

	/**
	 * The parameter shadows the gameId field and chooses the file name alone.
	 */
	public final void saveGameSettings(int gameId) {
		Properties p = new Properties();
		p.put("lastords", lastOrders);
		
		StringBuffer stb = new StringBuffer();
		if (mapMarkers!=null && mapMarkers.size()>0) {
			Enumeration e = mapMarkers.elements();
			while (e.hasMoreElements()) {
				Item x = (Item) e.nextElement();
				// Markers are joined with "|" into one flat list of triples; for example,
				// (12,3,"base") and (40,1,"x") give "12|3|base|40|1|x".
				if (stb.length()>0) stb.append("|");
				stb.append("" + x.getId() + "|" + x.getCount() + "|" + x.getLabel());
			}
		}
		p.put("mapmarks", stb.toString());
		
	    try {
			// For example, game 5 writes "game5_client.properties".
			File f = new File("game" + gameId + "_" + "client.properties"); // use the cwd
			FileOutputStream fos = new FileOutputStream(f);
			p.store(fos, " Tartarus Game Client properties file - you may delete it.");
			fos.close();			
			
	    } catch (Exception ex) {
	    }
	}

	
	/**
	 * If neither source can be read, no field changes and only the message is printed.
	 */
	public final void loadDefaultSettings() {
		Properties props = new Properties();
		try {
			try {
				// getResourceAsStream returns null when the resource is missing, so load throws
				// and control falls through to the working-directory file.
				InputStream is = getClass().getResourceAsStream("game_client.properties"); // look in jar			
				props.load(is);
				is.close();
			} catch (Exception e) {
				FileInputStream fis = new FileInputStream(new File("game_client.properties")); // use the cwd	
				props.load(fis);
				fis.close();
			}
	
			String boundsStr = props.getProperty("bounds");
			if (boundsStr!=null) {	    	
				// Splitting "(10,20,800,600)" on "(,)" gives four tokens. Any other count leaves
				// bounds unchanged.
				StringTokenizer st = new StringTokenizer(boundsStr, "(,)");
				if (st.countTokens() == 4) {
					bounds = new Rectangle(
								Integer.parseInt(st.nextToken()),
								Integer.parseInt(st.nextToken()),
								Integer.parseInt(st.nextToken()),
								Integer.parseInt(st.nextToken())
								);
					System.out.println("Properties file:game_client.properties read OK.");
				}
			}
			
	    	// A non-numeric value throws and jumps to the outer catch, so every field after it
	    	// keeps its earlier value.
	    	leftPanelWidth = Integer.parseInt(props.getProperty("lp_wid","170"));
	    	rightPanelWidth = Integer.parseInt(props.getProperty("rp_wid","325"));
	    	bottomHeight = Integer.parseInt(props.getProperty("bot_height","150"));
	    	
	    	playerId = Integer.parseInt(props.getProperty("pid","0"));
	    	password = props.getProperty("pass","");
	    	gameId = Integer.parseInt(props.getProperty("gid","1"));
	    	
	    	// Only the exact text "true" turns a toggle on. Orders default to off and the other
	    	// toggles default to on.
	    	showBiomass = props.getProperty("biomass", "true").equals("true");
	    	showOrders = props.getProperty("orders", "false").equals("true");
	    	showBorders = props.getProperty("borders", "true").equals("true");
	    	showHealth = props.getProperty("health", "true").equals("true");
	    	showClanColors = props.getProperty("clancol", "true").equals("true");

	    	// The defaults file never holds orders, so a default load always clears them.
	    	lastOrders = "";
	    	
		} catch (Exception ex) {
			System.out.println("Doesn't matter, but I could not read properties file: " + "game_client.properties");
		}	    	
	}
	
	/**
	 * The per-game counterpart of loadDefaultSettings, reading the file named by the parameter
	 * rather than the field.
	 */
	public final void loadGameSettings(int gameId) {
		Properties props = new Properties();
		try {
			try {
				InputStream is = getClass().getResourceAsStream("game" + gameId + "_" + "client.properties"); // look in jar			
				props.load(is);
				is.close();
			} catch (Exception e) {
				FileInputStream fis = new FileInputStream(new File("game" + gameId + "_" + "client.properties")); // use the cwd
				props.load(fis);
				fis.close();
			}
	
			lastOrders = props.getProperty("lastords", "");
			
			Vector vmarkers = new Vector();
			String markers = props.getProperty("mapmarks", "");
			// StringTokenizer skips empty tokens, so an empty label or a "|" inside a label shifts
			// every triple after it.
			StringTokenizer st = new StringTokenizer(markers, "|");
			while (st.hasMoreElements()) {
				// Each triple is parsed on its own. A bad number, or running out of tokens, drops
				// that triple, prints a warning and continues.
				try {
					int hex = Integer.parseInt(st.nextToken());
					int size = Integer.parseInt(st.nextToken());
					String label = st.nextToken();
					vmarkers.addElement(new Item(hex, size, label));
				} catch (Throwable t) {
					System.out.println("Your mapmarks have a bad format, some will be lost");
				}
			}
			// Markers are replaced only after a file was read; otherwise the existing markers are
			// left as they were.
			setMapMarkers(vmarkers);
			
		} catch (Exception ex) {
			System.out.println("Doesn't matter, but I could not read properties file:" + "game" + gameId + "_" + "client.properties");
		}	    			
	}
	

}
