/*
 * Renders a scrollable hex map of a game world in a Swing panel, with terrain tiles, labels, unit
 * icons, escort links and target markers. setMap supplies the map and a scroll centre, setData
 * supplies the regions whose pieces are drawn, and setCommands supplies per-cell commands that
 * replace the terrain image of their cell. paintComponent shows a welcome text while no map is
 * set; otherwise paintMap fixes originX/originY from the scroll, paints every visible cell in a
 * random order, then labels, then units and their overlays. Images are built once in addNotify at
 * 24 and 12 pixel sizes, and sizeIndex picks the set. setSelected and the other draw methods can
 * also paint straight through getGraphics, relative to the origin of the last paint.
 */
package app.admin;

import com.ralmeria.titans.images.ImageCache;
import com.ralmeria.utils.map.Hex;
import com.ralmeria.utils.map.WorldMap;

import app.colorkey.ColorKeyFilter;
import app.ui.DarkenFilter;
import app.ui.LightenFilter;
import app.util.PolyRandom;

import game.registry.Command;
import game.registry.Item;
import game.registry.Region;
import game.registry.RegionTable;
import game.titan.HexCounter;
import game.titan.MetaIconCache;
import game.titan.Titan;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Keeps its layout in cols/rows and stepX/stepY, which setBounds, setSize and setSmallTiles
 * recompute, so every pixel conversion follows the current tile size.
 */
public class HexMapPanel extends JPanel
{
	/**
	 * Pixel offsets from a hex centre for up to nine shot icons, indexed by shot number; the SMALL
	 * pair is used with 12 pixel tiles.
	 */
	final static int OFFSETS_X[] = { -3, 2, -8, 2, -8, -3, -3, 3, -10 };
	final static int OFFSETS_Y[] = { -3, 2, 2, -8, -8, -10, 3, -3, -3 };
	final static int OFFSETS_X_SMALL[] = { -1, -6, -3, -6, -3, -1, -6, -3, -3 };
	final static int OFFSETS_Y_SMALL[] = { -2, -3, -6, -6, -3, -2, -3, -6, -3 };
	/**
	 * Pixel size of the drawn grid, recomputed by updateLayout from cols, rows and the tile steps.
	 */
	private Dimension mapSize = new Dimension(0, 0);
	/**
	 * 0 for 24 pixel tiles and 1 for 12 pixel tiles; it is the first index into every image array
	 * below.
	 */
	private int sizeIndex = 0;

	/**
	 * Images
	 */
	private Image tileImages[][];
	/**
	 * Darkened copies of tileImages, drawn for cells that are on the map but lack terrain flag 1.
	 */
	private Image shadedTiles[][];
	private Image highlightTiles[][];
	/**
	 * Indexed [size][tree set 0..3][tree 1..7]; tree index 0 is never filled, so a tree size of 0
	 * means no tree.
	 */
	private Image treeImages[][][];
	private Image highlightTreeImages[][][];
	/**
	 * Index 0 is the loaded icon, index 1 a small scaled copy; the same pair layout holds for the
	 * other icon arrays.
	 */
	private Image spawnIcons[];
	private Image selfDestructIcons[];
	private Image shotIcons[];

	/*
	 * Map data
	 */
	private WorldMap map;
	/**
	 * When true, no piece is drawn as friendly or retro, even the player's own clan.
	 */
	private boolean hideOwn = false;
	/**
	 * Set of clan names switched on by toggleFlag; only the keys matter, and drawUnit passes a
	 * clan's presence as the allied flag.
	 */
	private Hashtable flags = new Hashtable();
	/**
	 * Items read as cells: getId is the column and getCount the row.
	 */
	private Vector highlights;
	private Vector markers;
	/**
	 * Created by the first paint with a map, and reseeded on each later paint.
	 */
	PolyRandom rng;
	/**
	 * Scratch point overwritten by drawHex and paintMap for each tile they draw.
	 */
	Point tilePoint = new Point(0, 0);
	private int tileSize = 24;
	private int cols = 20, rows = 20;
	private Dimension visibleHexes = new Dimension(20, 20);
	/**
	 * With 24 pixel tiles each column advances 19 pixels and each row 25; setSmallTiles resets
	 * both for 12 pixels.
	 */
	private int stepX = (tileSize / 4) * 3 + 1, stepY = (tileSize + 1);
	private boolean smallTiles = false;
	// Value that unit marks are subtracted from when drawn
	private int baseValue;
	/**
	 * Top-left hex of the view; clampScroll keeps scrollX even.
	 */
	int scrollX, scrollY;

	// Origin of last map drawn
	int originX, originY;

	// Skip drawing if true
	boolean skipDraw = false;
	/**
	 * Clan of the viewing player; pieces whose clan equals it count as friendly.
	 */
	private String clanName;

	/*
	 * Game data
	 */
	private RegionTable regions;
	/**
	 * Unit drawn with the selected icon; set only through setSelected.
	 */
	private Titan selected;
	/**
	 * When true, overlays are drawn for every piece; when false only the selected unit is redrawn
	 * over the map.
	 */
	private boolean fullRedraw = false;
	private boolean showResources, showDetails;
	private boolean showHidden = true;
	private boolean showDestroyed = true;
	/**
	 * Commands keyed by 10000 * unit id + target X, the same key getCellAt builds from a cell.
	 */
	private Hashtable commands = new Hashtable();

	private MapView mapView;

	/** Creates new HexMapPanel */
	public HexMapPanel()
	{
		// Sizes from the default 20x20 grid: 19 * 21 = 399 wide and 24 * 22 = 528 high, until
		// updateLayout replaces them.
		mapSize.width = stepX * (cols + 1);
		mapSize.height = tileSize * (rows + 2);
		map = null;
		fullRedraw = false;
		setOpaque(true);
	}

	private boolean hasFlag(String sw)
	{
		// Presence of the key is all that counts; the stored value is never read.
		return (flags.containsKey(sw));
	}

	/**
	 * Switches a clan in or out of flags and returns the new state, true when the clan was just
	 * added.
	 */
	public final boolean toggleFlag(String s)
	{
		if (flags.containsKey(s))
		{
			flags.remove(s);
			return false;
		}
		else
		{
			flags.put(s, new Integer(0));
			return true;
		}
	}

	public final void setHideOwn(boolean b)
	{
		hideOwn = b;
	}

	/**
	 * Rebuilds the command table from a list, keeping the first command met for each key; e.g.
	 * unit id 3 with target X 7 gives key 30007, and a later command with the same pair is
	 * dropped. No repaint is requested.
	 */
	public final
	void setCommands(Vector newCommands)
	{
		commands.clear();
		Enumeration en = newCommands.elements();
		while (en.hasMoreElements())
		{
			Command cd = (Command) en.nextElement();
			Integer key = new Integer(10000 * cd.getUnitId() + cd.getTargetX());
			if (commands.get(key) == null)
				commands.put(key, cd);
		}
	}

	/**
	 * Replace the commands shown on the map, keeping the first one for each cell.
	 */
	public final void setCommands(Hashtable newCommands)
	{
		commands.clear();
		Enumeration en = newCommands.elements();
		while (en.hasMoreElements())
		{
			Command cd = (Command) en.nextElement();
			Integer key = new Integer(10000 * cd.getUnitId() + cd.getTargetX());
			if (commands.get(key) == null)
				commands.put(key, cd);
		}
	}

	/**
	 * Set the list of labelled highlights drawn over the terrain, existing highlights are
	 * discarded in favor of this set.
	 */
	public final void setHighlights(Vector highlights)
	{
		// The list is kept by reference and, unlike setMarkers, no repaint is requested here.
		this.highlights = highlights;
	}

	/**
	 * Set the list of labelled markers drawn over the terrain, existing markers are discarded in
	 * favor of this set.
	 */
	public final void setMarkers(Vector markers)
	{
		this.markers = markers;
		repaint();
	}

	public final void setShowResources(boolean b)
	{
		showResources = b;
		repaint();
	}

	public final void setShowDetails(boolean b)
	{
		showDetails = b;
		repaint();
	}

	public final void setShowHidden(boolean b)
	{
		showHidden = b;
		repaint();
	}

	public final void setShowDestroyed(boolean b)
	{
		showDestroyed = b;
		repaint();
	}

	/**
	 * Forces components to be drawn the long way, instead of just update selected, last selected,
	 * etc which is the short way note that this in no way changes the stored world state.
	 */
	public final void setFullRedraw(boolean flag)
	{
		fullRedraw = flag;
		repaint();
	}

	/**
	 * Stores the player's clan, regions and mark base, then paints every piece four times through
	 * MetaIconCache with each pair of the two boolean options, at y equal to the panel height. x
	 * advances 26 pixels per pair and wraps to 26 past width - 26; e.g. with width 126, xmax is
	 * 100, so x runs 0, 26, 52, 78, 104, then wraps to 26. isEnemy stays false throughout.
	 */
	public final
	void setData(RegionTable rt, String clanName, int baseValue)
	{
		this.clanName = clanName;
		this.regions = rt;
		this.baseValue = baseValue;
		int x = 0;
		boolean isEnemy = false;
		int ymax = getSize().height;
		int xmax = getSize().width - 26;
		Enumeration en = regions.elements();
		Graphics g = this.getGraphics();
		while (en.hasMoreElements())
		{
			Region rd = (Region) en.nextElement();
			boolean isFriendly = false;
			// A region's pieces count as friendly only when hideOwn is off and the region's
			// resource clan equals the player's clan.
			if (!hideOwn)
				if (rd.getResources().getClanName().equals(clanName))
					isFriendly = true;

			Enumeration e = rd.pieceEnumeration();
			while (e.hasMoreElements())
			{
				Titan td = (Titan) e.nextElement();
				MetaIconCache.paint(td, this, g, x, ymax,
									false, false, isEnemy, isFriendly);
				MetaIconCache.paint(td, this, g, x, ymax,
									false, true, isEnemy, isFriendly);
				// The first pair is drawn at x and the second at x + 26 after the step, so the two
				// pairs of one piece sit 52 pixels apart unless x wraps between them.
				x += 26;
				if (x > xmax)
					x = 26;

				MetaIconCache.paint(td, this, g, x + 26, ymax,
									true, false, isEnemy, isFriendly);
				MetaIconCache.paint(td, this, g, x + 26, ymax,
									true, true, isEnemy, isFriendly);
				x += 26;
				if (x > xmax)
					x = 26;

			}
		}

	}

	public final Point getScroll()
	{
		// Returns a copy, so callers cannot move the view through it.
		return new Point(scrollX, scrollY);
	}

	public final Dimension getVisibleHexes()
	{
		// Returns the live Dimension that updateLayout rewrites, not a copy.
		return visibleHexes;
	}

	/**
	 * Treats (x, y) as the hex to centre and returns the new top-left. With cols and rows of 20, a
	 * 50x40 map and x = 45, y = 5: x becomes 35 and y -5, then x is clamped to 30 so the view fits
	 * and y to 0; 30 is already even. A map narrower than the view ends at 0. Without a map, (0,
	 * 0) is returned and the scroll is left alone.
	 */
	public final Point clampScroll(int x, int y)
	{
		if (map == null)
			return new Point(0, 0);
		x = x - cols / 2;
		y = y - rows / 2;
		if (x + cols > map.getSize().width)
			x = map.getSize().width - cols;
		if (y + rows > map.getSize().height)
			y = map.getSize().height - rows;
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		// Rounds x down to even so a cell's column parity relative to the view matches its parity
		// on the map, which hexToPixel uses for the half-tile drop of odd columns.
		x = x - x % 2;
		// Repaint is requested only when the scroll actually moves.
		if ((x != scrollX) || (y != scrollY))
		{
			synchronized (this)
			{
				scrollX = x;
				scrollY = y;
			}
			repaint();
		}
		return new Point(scrollX, scrollY);

	}

	public final
	void setMap(WorldMap m, int x, int y, MapView mv)
	{
		// The view is stored first so that setSmallTiles, through updateLayout, can notify it.
		mapView = mv;
		mapSize.width = stepX * (cols + 1);
		mapSize.height = tileSize * (rows + 2);
		map = m;
		// Clearing the map also returns to large tiles and drops the generator, so the next map
		// starts at full size with a fresh one.
		if (map == null)
		{
			setSmallTiles(false);
			rng = null;
		}
		clampScroll(x, y);
	}

	@Override
	public final void addNotify()
	{
		// Images are built once, when the panel first gets its peer, because the MediaTracker in
		// loadImages waits on this component; the call blocks until loading ends.
		super.addNotify();
		if (tileImages == null)
			loadImages();
	}

	// Paint event
	@Override
	public final void paintComponent(Graphics g)
	{
		if (g == null)
			return;
		super.paintComponent(g);
		// With no map, the panel shows a logo and instructions instead of terrain.
		if (map == null)
		{
			g.setColor(Color.black);
			g.fillRect(0, 0, this.getSize().width, this.getSize().height);
			Image logo = ImageCache.getInstance().getImage("batspherelow.gif");
			int x = (this.getSize().width - logo.getWidth(this)) / 2;
			g.drawImage(logo, x, 0, this);

			String s = "Welcome to the Battle-Sphere\n"
					   + "No Data Loaded\n"
					   + " \n"
					   + "If you are a new player, select the player menu and then\n"
					   + "join game.  Fill in your details in the dialog and hit OK\n"
					   + "You should then follow the instructions given below.\n"
					   + "New players may also want to play with the single turn demo.\n"
					   + " \n"
					   + "There are two games in play - the fast one runs a turn a day\n"
					   + "and the slow one runs 3 turns a week.\n"
					   + " \n"
					   + "Existing players should use the File menu, get and send online\n"
					   + "options to receive their turn reports, and send in their next orders.";
			// The text starts 20 pixels below the logo's bottom edge.
			drawCenteredLines(g, logo.getHeight(this) + 20, s);
			return;
		}
		paintMap(g);
	}

	/**
	 * Draws each newline-separated line centred across the panel width, one font height (ascent
	 * plus descent) apart, starting at baseline y.
	 */
	private void drawCenteredLines(Graphics g, int y, String s)
	{
		FontMetrics fm = g.getFontMetrics(g.getFont());
		// StringTokenizer drops empty tokens, so a blank line in the text must hold a space, as
		// the welcome text does.
		StringTokenizer tk = new StringTokenizer(s, "\n");
		while (tk.hasMoreTokens())
		{
			String line = tk.nextToken();
			int w = fm.stringWidth(line);
			int x = (this.getSize().width - w) / 2;
			g.setColor(Color.red.brighter());
			g.drawString(line, x, y);
			y += fm.getAscent() + fm.getDescent();
		}
	}

	/**
	 * Builds every tile and icon image: raw terrain and tree images are colour-keyed, scaled to
	 * full and half tile size, waited for, then darkened and lightened variants are derived and
	 * the status icons loaded. First index 0 of each array is the full size and 1 the half size.
	 */
	private
	void loadImages()
	{
		System.out.print("Loading Images, please wait...");
		System.out.flush();
		Image treePalettes[][];
		Image terrainPalettes[];
		int numImages = 6;
		int numTrees = 8;
		int treeSets = 6;
		terrainPalettes = new Image[numImages];
		treePalettes = new Image[treeSets][numTrees];
		tileImages = new Image[2][numImages];
		shadedTiles = new Image[2][numImages];
		highlightTiles = new Image[2][numImages];
		treeImages = new Image[2][4][numTrees];
		highlightTreeImages = new Image[2][4][numTrees];

		FilteredImageSource filteredSource;
		// Load raw terrain tiles
		int index = 0;
		// The order here fixes the terrain index: map.getTerrain values and command tiles 4 and 5
		// select these images by position.
		terrainPalettes[index++] = ImageCache.getInstance().getImage("sea.gif");
		terrainPalettes[index++] = ImageCache.getInstance().getImage("lowland0.gif");
		terrainPalettes[index++] = ImageCache.getInstance().getImage("highland0.gif");
		terrainPalettes[index++] = ImageCache.getInstance().getImage("mountain0.gif");
		terrainPalettes[index++] = ImageCache.getInstance().getImage("transgate.gif");
		terrainPalettes[index++] = ImageCache.getInstance().getImage("wormhole.gif");

		// Load tree images
		for (int pi = 1; pi < numTrees; pi++)
		{
			treePalettes[0][pi] = ImageCache.getInstance().getImage("tree" + pi);
			treePalettes[1][pi] = ImageCache.getInstance().getImage("treea" + pi);
			treePalettes[2][pi] = ImageCache.getInstance().getImage("treeb" + pi);
			treePalettes[3][pi] = ImageCache.getInstance().getImage("treec" + pi);
		}

		int treeSize = tileSize;
		ColorKeyFilter colorKey = new ColorKeyFilter(Color.black);
		MediaTracker tracker;
		tracker = new MediaTracker(this);

		for (int ti = 0; ti < numImages; ti++)
		{
			// Black is the key colour for terrain tiles; trees below use white.
			filteredSource = new FilteredImageSource(terrainPalettes[ti].getSource(), colorKey);
			Image im = Toolkit.getDefaultToolkit().createImage(filteredSource);
			tileImages[0][ti] = im.getScaledInstance(tileSize, tileSize, Image.SCALE_DEFAULT);
			tileImages[1][ti] = im.getScaledInstance(tileSize / 2, tileSize / 2,
													 Image.SCALE_DEFAULT);
			// The tracker IDs only group images; waitForAll waits on every ID.
			tracker.addImage(tileImages[0][ti], ti);
			tracker.addImage(tileImages[1][ti], ti + 800);
		}

		colorKey = new ColorKeyFilter(Color.white);
		for (int tb = 0; tb < 4; tb++)
		{
			for (int ti = 1; ti < numTrees; ti++)
			{
				filteredSource = new FilteredImageSource(treePalettes[tb][ti].getSource(),
														 colorKey);
				Image im = Toolkit.getDefaultToolkit().createImage(filteredSource);
				treeImages[0][tb][ti] = im.getScaledInstance(treeSize, treeSize, Image.SCALE_DEFAULT);
				treeImages[1][tb][ti] = im.getScaledInstance(treeSize / 2, treeSize / 2,
															 Image.SCALE_DEFAULT);
				tracker.addImage(treeImages[0][tb][ti], tb * 8 + ti + 5);
				tracker.addImage(treeImages[1][tb][ti], tb * 8 + ti + 5 + 800);
			}
		}
		// An interrupt ends the wait early and loading carries on with whatever has arrived.
		try
		{
			tracker.waitForAll();
		}
		catch (InterruptedException e)
		{
		}

		// Lighten images for highlight and create shaded images
		LightenFilter brightener = new LightenFilter();
		DarkenFilter shader = new DarkenFilter();
		for (int i = 0; i < 2; i++)
		{
			for (int tb = 0; tb < numImages; tb++)
			{
				filteredSource = new FilteredImageSource(tileImages[i][tb].getSource(), shader);
				shadedTiles[i][tb] = Toolkit.getDefaultToolkit().createImage(filteredSource);
				tracker.addImage(shadedTiles[i][tb], tb + 80 + i * 800);

				filteredSource = new FilteredImageSource(tileImages[i][tb].getSource(), brightener);
				highlightTiles[i][tb] = Toolkit.getDefaultToolkit().createImage(filteredSource);
				tracker.addImage(highlightTiles[i][tb], tb + 40 + i * 800);

				// The terrain index tb doubles as the tree set index here, so only values 0 to 3
				// build highlighted trees.
				if (tb < 4)
				{
					for (int ti = 1; ti < numTrees; ti++)
					{
						filteredSource = new FilteredImageSource(treeImages[i][tb][ti].getSource(),
																 brightener);
						highlightTreeImages[i][tb][ti] = Toolkit.getDefaultToolkit().createImage(
								filteredSource);
						tracker.addImage(highlightTreeImages[i][tb][ti], (tb + 8) * 8 + ti + 40 + i * 800);
					}
				}
			}
		}
		spawnIcons = new Image[2];
		spawnIcons[0] = ImageCache.getInstance().getImage("spawn.gif");
		// The small variant is 4x6 pixels; the self-destruct and shot icons get 10x10 and 6x6.
		spawnIcons[1] = spawnIcons[0].getScaledInstance(4, 6,
														Image.SCALE_DEFAULT);
		tracker.addImage(spawnIcons[0], 2000);
		tracker.addImage(spawnIcons[1], 2001);
		selfDestructIcons = new Image[2];
		selfDestructIcons[0] = ImageCache.getInstance().getImage("selfdes.gif");
		selfDestructIcons[1] = selfDestructIcons[0].getScaledInstance(10,
																	  10,
																	  Image.SCALE_DEFAULT);
		tracker.addImage(selfDestructIcons[0], 2002);
		tracker.addImage(selfDestructIcons[1], 2003);

		shotIcons = new Image[2];
		shotIcons[0] = ImageCache.getInstance().getImage("shot.gif");
		shotIcons[1] = shotIcons[0].getScaledInstance(6, 6,
													  Image.SCALE_DEFAULT);
		tracker.addImage(shotIcons[0], 2004);
		tracker.addImage(shotIcons[1], 2005);

		try
		{
			tracker.waitForAll();
		}
		catch (InterruptedException e)
		{
		}
		// The raw palettes are needed only while deriving the tiles.
		terrainPalettes = null;
		treePalettes = null;
		System.out.println(" Done");
	}

	/**
	 * Draw a hex, with or w/o highlighting
	 */
	public final
	void drawHex(Hex hex, boolean highlight, boolean noBG, Graphics g)
	{
		// Expects a map to be set; hex is in map coordinates and is drawn relative to
		// originX/originY of the last paint.
		if (skipDraw)
			return;
		if (g == null)
			if ((g = getGraphics()) == null)
				return;

		boolean noTerrain = false;
		// A cell without terrain flag 1 is drawn shaded if it lies on the map and is skipped
		// entirely if not.
		if (!map.hasTerrainAt(hex.getX(), hex.getY(), (byte) 1))
		{

			if (!map.isOnMap(hex.getX(), hex.getY()))
				return;

			noTerrain = true;
		}
		// Paint terrain tile
		int tile = 0;
		byte treeSize = 0;
		byte treeIndex = 0;
		Command cd = this.getCellAt(hex.getX(), hex.getY());
		if (cd != null)
		{
			// A command replaces the terrain: type 0 selects the image loaded from transgate.gif
			// (index 4), any other type the one from wormhole.gif (index 5).
			tile = cd.getType() == 0 ? 4 : 5;
		}
		else
		{
			tile = map.getTerrain(hex.getX(), hex.getY());
			if (showResources)
			{
				// Terrain 0 (the sea image) never gets a tree; otherwise movement cost selects the
				// tree 1..7 and level selects the tree set 0..3.
				if (tile != 0)
				{
					treeSize = map.getMovementCost(hex.getX(), hex.getY());
					treeIndex = map.getLevel(hex.getX(), hex.getY());

				}
			}
		}

		hexToPixel(hex.getX() - originX, hex.getY() - originY, this.tilePoint);
		// Terrain flag 2 always lightens the tile; flag 8 does so only while hidden items are
		// shown.
		if (map.hasTerrainAt(hex.getX(), hex.getY(), (byte) 2))
			highlight = true;
		else if (showHidden)
			if (map.hasTerrainAt(hex.getX(), hex.getY(), (byte) 8))
				highlight = true;

		if (noTerrain)
		{
			g.drawImage(shadedTiles[sizeIndex][tile], tilePoint.x, tilePoint.y, this);
		}
		else
		{
			// Highlight explored hexes
			if (highlight)
			{
				g.drawImage(highlightTiles[sizeIndex][tile], tilePoint.x, tilePoint.y, this);
				if (treeSize > 0)
					g.drawImage(highlightTreeImages[sizeIndex][treeIndex][treeSize], tilePoint.x, tilePoint.y,
								this);

			}
			else
			{
				g.drawImage(tileImages[sizeIndex][tile], tilePoint.x, tilePoint.y, this);
				if (treeSize > 0)
					g.drawImage(treeImages[sizeIndex][treeIndex][treeSize], tilePoint.x, tilePoint.y, this);
			}
		}
		// With noBG and terrain flag 4 on the cell, the piece standing there is drawn again over
		// the restored tile, without its overlays.
		if (noBG)
		{
			if (map.hasTerrainAt(hex.getX(), hex.getY(), (byte) 4))
			{
				Titan pd = this.regions.findPieceAt(hex);
				if (pd != null)
					drawUnit(pd, false, false, g);
			}
		}
	}

	/**
	 * Draw escort link lines, with indicated colors
	 */
	private void drawEscortLinks(Titan pd, boolean included, boolean eBright,
								 boolean friendly, Graphics graphics)
	{
		if (graphics == null)
			if ((graphics = getGraphics()) == null)
				return;
		int elevel = pd.getFacing();
		int slevel = pd.getRadius();
		Color merge = Color.yellow;
		Color mergebg = Color.yellow;
		Point scratch = new Point(0, 0);

		Vector v = pd.getEscortUnits();
		// Link points are hex centres: the top-left pixel plus half a tile on each axis.
		Point p = hexToPixel(pd.getPositionX() - originX, pd.getPositionY() - originY);
		p.x += tileSize / 2;
		p.y += tileSize / 2;
		if (v.size() > 0)
		{
			int i = 0;
			// back starts false, so the unit's own end of the first segment is never marked.
			boolean back = false;
			// Once a link end is hidden, the rest of the chain stays hidden
			boolean front = true;
			Enumeration e = v.elements();

			// Draw the escorts.
			while (e.hasMoreElements())
			{
				Hex c = (Hex) e.nextElement();
				i++;
				// Holds the previous link's colour, so each segment's back marks match the point
				// they leave from.
				mergebg = merge;
				if (i > elevel && i <= slevel)
					merge = Color.red;
				if (i > slevel)
					merge = Color.blue;
				if (eBright)
					drawHex(c, false, true, graphics);
				// draw links
				if (included)
				{
					// Friendly links need only an on-map cell; other clans' links need terrain
					// flag 1.
					if (!((map.isOnMap(c.getX(), c.getY()) && friendly)
							|| (map.hasTerrainAt(c.getX(), c.getY(), (byte) 1) && !friendly)))
						front = false;
					// Is front drawn on active map?
					if (!(c.getX() >= originX) || !(c.getX() < originX + cols) || !(c.getY() >= originY)
							|| !(c.getY() < originY + rows))
						front = false;

					// Calculate front and back point coordinates
					hexToPixel(c.getX() - originX, c.getY() - originY, scratch);
					scratch.x += tileSize / 2;
					scratch.y += tileSize / 2;
					drawLinkSegment(p, scratch, back, front, mergebg, merge, graphics);
					// The chain point advances even when a segment is hidden, so later segments
					// still start from the correct cell.
					back = front;
					p.x = scratch.x;
					p.y = scratch.y;

				}
			}
		}

	}

	/**
	 * Draw a link segment for a unit, with back colored as indicated
	 */
	private void drawLinkSegment(Point before, Point pt,
								 boolean beforeEnab, boolean afterEnab,
								 Color bbg, Color afg,
								 Graphics g)
	{
		if (g == null)
			if ((g = getGraphics()) == null)
				return;

		int diffx = before.x - pt.x;
		int diffy = before.y - pt.y;
		int x2 = diffx / 3;
		int y2 = diffy / 3;
		if (afterEnab)
		{
			g.setColor(afg);
			g.fillRect(pt.x - 1, pt.y - 1, 3, 3);
			g.fillRect(pt.x + x2 - 1, pt.y + y2 - 1, 3, 3);

		}
		if (beforeEnab)
		{
			g.setColor(bbg);
			g.fillRect(before.x - 1, before.y - 1, 3, 3);
			g.fillRect(before.x - x2 - 1, before.y - y2 - 1, 3, 3);

		}
		// Black 5x5 outlines go over the 3x3 fills so the marks stand out on any tile.
		g.setColor(Color.black);
		if (afterEnab)
		{
			g.drawRect(pt.x - 2, pt.y - 2, 4, 4);
			g.drawRect(pt.x - 2 + x2, pt.y - 2 + y2, 4, 4);
		}
		if (beforeEnab)
		{
			g.drawRect(before.x - 2, before.y - 2, 4, 4);
			g.drawRect(before.x - 2 - x2, before.y - 2 - y2, 4, 4);
		}

	}

	/**
	 * Draw the spawn and target markers of a unit
	 */
	public final
	void drawTargetMarkers(Titan pd, boolean beBright, boolean friendly, Graphics graphics)
	{
		if (graphics == null)
			if ((graphics = getGraphics()) == null)
				return;
		if (pd.getPairedUnit() != null)
			if ((map.isOnMap(pd.getPositionX(), pd.getPositionY()) && friendly)
					|| (map.hasTerrainAt(pd.getPositionX(), pd.getPositionY(), (byte) 1)))
				if (pd.getPositionX() >= originX
						&& pd.getPositionX() < originX + cols
						&& pd.getPositionY() >= originY
						&& pd.getPositionY() < originY + rows)
					if (!beBright)
					{
						Point pc = hexToPixel(pd.getPositionX() - originX, pd.getPositionY() - originY);
						// Subtracting half the icon width from the tile centre centres the icon in
						// the hex.
						int sz = spawnIcons[sizeIndex].getWidth(this) / 2;
						pc.x += tileSize / 2 - sz;
						pc.y += tileSize / 2 - sz;
						graphics.drawImage(spawnIcons[sizeIndex], pc.x, pc.y,
										   this);
					}
		// Draw target mark on target hex
		Hex t = pd.getTargetLocation();
		if (t == null)
			return;
		if ((map.isOnMap(t.getX(), t.getY()) && friendly)
				|| (map.hasTerrainAt(t.getX(), t.getY(), (byte) 1)))
			if (t.getX() >= originX
					&& t.getX() < originX + cols
					&& t.getY() >= originY
					&& t.getY() < originY + rows)
			{
				if (!beBright)
				{
					Point pc = hexToPixel(t.getX() - originX, t.getY() - originY);
					int sz = spawnIcons[sizeIndex].getWidth(this) / 2;
					pc.x += tileSize / 2 - sz;
					pc.y += tileSize / 2 - sz;
					graphics.drawImage(spawnIcons[sizeIndex], pc.x, pc.y,
									   this);
				}
				else
				{
					drawHex(t, false, true, graphics);
				}
			}
	}

	private
	void drawStatusIcon(Titan pd, boolean beBright, boolean friendly, Graphics graphics)
	{
		// Draw status markers, eg self destruct
		if (beBright || (!pd.isDisabled()))
			return;

		if (graphics == null)
			if ((graphics = this.getGraphics()) == null)
				return;

		if ((map.isOnMap(pd.getPositionX(), pd.getPositionY()) && friendly)
				|| (map.hasTerrainAt(pd.getPositionX(), pd.getPositionY(), (byte) 1)))
			if (pd.getPositionX() >= originX
					&& pd.getPositionX() < originX + cols
					&& pd.getPositionY() >= originY
					&& pd.getPositionY() < originY + rows)
			{
				Point pc = hexToPixel(pd.getPositionX() - originX, pd.getPositionY() - originY);
				int sz = selfDestructIcons[sizeIndex].getWidth(this) / 2;
				pc.x += tileSize / 2 - sz;
				pc.y += tileSize / 2 - sz;
				graphics.drawImage(selfDestructIcons[sizeIndex], pc.x, pc.y,
								   this);
			}
	}

	public final
	void drawUnitIcons(Titan pd, boolean beBright, boolean friendly, Graphics g)
	{
		if (g == null)
			if ((g = getGraphics()) == null)
				return;
		Enumeration enu = pd.getTargets().elements();
		while (enu.hasMoreElements())
		{
			HexCounter hc = (HexCounter) enu.nextElement();
			Hex t = hc.getLocation();
			if (friendly
					|| (map.hasTerrainAt(t.getX(), t.getY(), (byte) 1)))
				if (t.getX() >= originX
						&& t.getX() < originX + cols
						&& t.getY() >= originY
						&& t.getY() < originY + rows)
					if (beBright)
					{
						drawHex(t, false, true, g);
					}
					else
					{
						Point pc = hexToPixel(t.getX() - originX, t.getY() - originY);
						pc.x += tileSize / 2;
						pc.y += tileSize / 2;
						int splat = hc.getCount();
						// The count is capped at the nine offset slots; e.g. a count of 12 draws 9
						// icons.
						if (splat > OFFSETS_X.length)
							splat = OFFSETS_X.length;
						int offsetsX[] = OFFSETS_X;
						int offsetsY[] = OFFSETS_Y;
						if (smallTiles)
						{
							offsetsX = OFFSETS_X_SMALL;
							offsetsY = OFFSETS_Y_SMALL;
						}
						for (int shot = 0; shot < splat; shot++)
							g.drawImage(shotIcons[sizeIndex],
										pc.x + offsetsX[shot], pc.y + offsetsY[shot],
										this);
					}
		}
	}

	/**
	 * Select a unit, redrawing the previous selection, and either draw the new one or scroll to
	 * bring it into view.
	 */
	public final
	synchronized void setSelected(Titan pd)
	{
		// Synchronized, and the Graphics taken here is disposed at the end.
		Graphics g = getGraphics();

		if (selected != null)
		{
			Titan oldSelected = selected;
			// Cleared before the redraw so the old unit is painted with the unselected icon.
			// Without a full redraw, enemyBright is true, which erases the old unit's links and
			// markers by restoring their tiles.
			selected = null;
			drawUnit(oldSelected, fullRedraw, fullRedraw == false, g);
		}

		if (pd == null)
		{
			selected = pd;
		}
		else
		{
			selected = pd;
			// A unit within three hexes of any view edge triggers a recentre, whose repaint draws
			// it; e.g. with originX 10 and 20 columns, columns below 13 or from 27 on scroll.
			if (pd.getPositionX() < (originX + 3))
			{
				clampScroll(pd.getPositionX(), pd.getPositionY());
			}
			else if (pd.getPositionX() >= (originX + cols - 3)
					 || pd.getPositionY() < (originY + 3)
					 || pd.getPositionY() >= (originY + rows - 3))
			{
				clampScroll(pd.getPositionX(), pd.getPositionY());
			}
			else
			{
				// Otherwise only the unit and the overlay are redrawn in place, without a full
				// repaint.
				drawUnit(selected, true, false, g);
				drawUnitsOverlay(g);
			}
		}
		if (g != null)
			g.dispose();
	}

	/**
	 * Draw a unit in its cell, and its links and markers when asked. Marked units are drawn even
	 * when off the visible map.
	 */
	public final
	void drawUnit(Titan pd, boolean beBright, boolean enemyBright, Graphics g)
	{
		if (pd == null || (pd.hasMarkSet() && !showDestroyed))
			return;

		if (g == null)
			if ((g = getGraphics()) == null)
				return;

		boolean friendly = false;
		if (pd.getClan().equals(clanName))
			friendly = true;

		boolean allied = hasFlag(pd.getClan());
		boolean retro = false;
		// retro marks the player's own pieces when they are not hidden; allied comes from the
		// flags set.
		if (!hideOwn && friendly)
			retro = true;

		int x = pd.getPositionX();
		int y = pd.getPositionY();
		Command cd = this.getCellAt(x, y);

		// clean up old links and markers
		if (!pd.hasMarkSet() && (beBright || enemyBright))
		{
			drawEscortLinks(pd, beBright, enemyBright, friendly, g);
			drawTargetMarkers(pd, enemyBright, friendly, g);
			drawUnitIcons(pd, enemyBright, friendly, g);
			drawStatusIcon(pd, enemyBright, friendly, g);
		}

		// Visibility uses the same rule as the overlays: friendly pieces show on any on-map cell,
		// others need terrain flag 1, and the cell must lie inside the view.
		if (pd.hasMarkSet()
				|| (((map.isOnMap(x, y) && friendly)
					 || (map.hasTerrainAt(x, y, (byte) 1)))
					&& x >= originX
					&& x < originX + cols
					&& y >= originY
					&& y < originY + rows))
		{
			// Paint unit onto tile
			Point pc = hexToPixel(x - originX, y - originY);
			// The icon is inset 2 pixels on large tiles and 1 on small ones.
			int offset = 2;
			if (this.smallTiles)
				offset = 1;
			if (showDetails)
			{
				if (pd == selected)
					MetaIconCache.paint(pd, this, g,
										pc.x + offset, pc.y + offset, true, smallTiles, allied, retro);
				else
					MetaIconCache.paint(pd, this, g,
										pc.x + offset, pc.y + offset, false, smallTiles, allied, retro);

				drawStatusIcon(pd, enemyBright, friendly, g);
				if (pd.hasMarkSet())
				{
					// The mark is shown as baseValue minus the mark; e.g. base 10 and mark 3 show
					// 7, in white over a black copy shifted one pixel.
					String s = baseValue - pd.getMark() + "";
					FontMetrics fm = g.getFontMetrics();
					offset = ((tileSize - fm.stringWidth(s)) / 2);
					g.setColor(Color.black);
					int y2 = pc.y + tileSize / 2 + 3;
					g.drawString(s, pc.x + offset + 1, y2 + 1);
					g.setColor(Color.white);
					g.drawString(s, pc.x + offset, y2);
				}
				else if (cd != null)
				{
					// Detailed view flags a command on the unit's cell with the fixed label Gt.
					drawLabel(g, "Gt", x - originX, y - originY);
				}
			}
			else if (!pd.hasMarkSet())
			{
				// Without details the unit appears only as a lightened tile, with the command's
				// target Y as its label when the command has type 0.
				drawHex(pd.getPosition(), true, false, g);

				if (cd != null)
				{
					if (cd.getType() == 0)
						drawLabel(g, cd.getTargetY() + "", x - originX, y - originY);
				}
			}
		}

	}

	/**
	 * Draw the units, only if there is something there, then the links and markers over them
	 */
	private void drawAllUnits(Graphics g)
	{
		// Draws every piece of every region, then the overlay, so links and markers end up above
		// all icons.
		if (regions == null)
			return;
		if (g == null)
			if ((g = this.getGraphics()) == null)
				return;

		Enumeration enu = regions.elements();
		while (enu.hasMoreElements())
		{
			Region rd = (Region) enu.nextElement();
			Enumeration epi = rd.pieceEnumeration();
			while (epi.hasMoreElements())
			{
				Titan pd = (Titan) epi.nextElement();
				drawUnit(pd, false, false, g);

			}
		}
		drawUnitsOverlay(g);
	}

	/**
	 * With fullRedraw, links, target markers and shot icons are drawn for every unmarked piece;
	 * otherwise only the selected unit is redrawn bright, which also draws its own overlays.
	 */
	private void drawUnitsOverlay(Graphics g)
	{
		if (g == null)
			if ((g = this.getGraphics()) == null)
				return;
		if (fullRedraw)
		{
			Enumeration enu = regions.elements();
			while (enu.hasMoreElements())
			{
				Region rd = (Region) enu.nextElement();
				Enumeration epi = rd.pieceEnumeration();
				while (epi.hasMoreElements())
				{
					Titan pd = (Titan) epi.nextElement();
					boolean friendly = false;
					if (pd.hasMarkSet())
						continue;
					if (pd.getClan().equals(clanName))
						friendly = true;
					drawEscortLinks(pd, true, false, friendly, g);
					drawTargetMarkers(pd, false, friendly, g);
					drawUnitIcons(pd, false, friendly, g);
				}
			}
		}
		if (selected != null && !fullRedraw)
			drawUnit(selected, true, false, g);

	}

	// Draw an outlined label centered on the hex
	private void drawLabel(Graphics g, String s, int x, int y)
	{
		// x and y are view-relative; the text is centred on the hex with its baseline 3 pixels
		// below the tile centre.
		Point pc = hexToPixel(x, y);
		int offset = g.getFontMetrics().stringWidth(s) / 2;
		g.setColor(Color.black);
		int y2 = pc.y + tileSize / 2 + 3;
		int x2 = pc.x + tileSize / 2 - offset;
		// Four black copies shifted diagonally by one pixel outline the white text.
		g.drawString(s, x2 + 1, y2 + 1);
		g.drawString(s, x2 - 1, y2 + 1);
		g.drawString(s, x2 + 1, y2 - 1);
		g.drawString(s, x2 - 1, y2 - 1);
		g.setColor(Color.white);
		g.drawString(s, x2, y2);
	}

	/**
	 * Convert hex indices to paint point
	 */
	public final
	Point hexToPixel(int x, int y)
	{
		// Allocating form of the conversion below, for callers that keep the point.
		Point pt = new Point(0, 0);
		hexToPixel(x, y, pt);
		return pt;
	}

	/**
	 * Convert hex indices to the paint point of the hex. For every hex we go over, we move about
	 * 3/4 of a tile; vertically each hex moves a tile plus one pixel, + tile size/2 if x is odd
	 */
	public final
	void hexToPixel(int x, int y, Point pt)
	{
		// With 24 pixel tiles, (3, 2) gives x = 57 and y = 50 + 12 = 62, because column 3 is odd.
		// Parity is taken from the view-relative x, which matches the map column only because the
		// scroll is even.
		pt.x = x * stepX;
		// Compensate for odd columns not being as
		// high up as even columns.
		pt.y = y * stepY;
		if (x % 2 != 0)
			pt.y += tileSize / 2;

	}

	/** Get Command at hex cell */
	public final
	Command getCellAt(int x, int y)
	{
		// Keys are 10000 * x + y, so y must stay below 10000 to keep cells apart; e.g. (3, 7)
		// gives 30007. setCommands builds the same key from unit id and target X, so a command is
		// found here with x = unit id and y = target X.
		Integer key = new Integer(10000 * x + y);
		return (Command) commands.get(key);
	}

	/** Get all the cells that are set */
	public final
	Enumeration getCells()
	{
		// Enumerates the live table's commands; setCommands clears and refills that same table.
		return commands.elements();
	}

	// Convert a pixel location to the nearest hex
	// and return its map indexes
	public final
	Hex pixelToHex(int x, int y)
	{
		int hx = x / stepX;
		int hy = y / stepY;
		int off = tileSize / 2;

		Hex center = new Hex(hx, hy);
		Hex dest = center;

		// Test this hex
		// test neighbors
		int mindist = 1000;
		Hex best = new Hex(center);
		for (int test = 0; test < 7; test++)
		{
			if (test > 0)
			{
				dest = center.getHexCoord(test);
			}
			Point pt = this.hexToPixel(dest.x_, dest.y_);
			pt.x += off;
			pt.y += off;
			pt.x -= x;
			pt.y -= y;
			// e.g. pixel (40, 30) on large tiles guesses (2, 1), whose centre (50, 37) is 12
			// pixels away.
			int dist = (int) Math.sqrt(pt.x * pt.x + pt.y * pt.y);
			if (dist < mindist)
			{
				mindist = dist;
				best.x_ = dest.x_;
				best.y_ = dest.y_;
			}
		}
		best.x_ += scrollX;
		best.y_ += scrollY;
		return best;
	}

	// Override setBounds() and setSize() so we can re-process the
	// number of rows and cols
	@Override
	public final
	void setBounds(int x, int y, int w, int h)
	{
		// The layout is recomputed before the superclass applies the size, so cols and rows
		// already match the new bounds.
		this.updateLayout(w,
						  h);
		super.setBounds(x, y, w, h);
	}

	@Override
	public final
	void setSize(int w, int h)
	{
		// Same order as setBounds: layout first, then the size change.
		updateLayout(w, h);
		super.setSize(w, h);
	}

	/**
	 * 12 pixel tiles give steps of 10 and 13, 24 pixel tiles 19 and 25; the grid is then refit to
	 * the current panel size and repainted.
	 */
	public final
	void setSmallTiles(boolean b)
	{
		if (b)
		{
			tileSize = 12;
			stepX = (tileSize / 4) * 3 + 1;
			stepY = (tileSize + 1);
			sizeIndex = 1;
		}
		else
		{
			tileSize = 24;
			stepX = (tileSize / 4) * 3 + 1;
			stepY = (tileSize + 1);
			sizeIndex = 0;
		}
		smallTiles = b;
		Dimension d = getSize();
		updateLayout(d.width, d.height);
		repaint();
	}

	/**
	 * Fits as many whole columns and rows as the size allows, counting the last column's overhang
	 * of a quarter tile plus one and the half-tile drop of odd columns. For 400x500 with large
	 * tiles: cols starts at 21, 21 * 19 + 7 = 406 is too wide, so 20; rows starts at 20, 500 + 12
	 * = 512 is too high, so 19.
	 */
	private void updateLayout(int w, int h)
	{
		cols = w / stepX;
		rows = h / stepY;
		while ((cols * stepX) + ((tileSize / 4) + 1) > w)
			cols--;
		while ((rows * stepY) + (tileSize / 2) > h)
			rows--;
		visibleHexes.width = cols;
		visibleHexes.height = rows;
		mapSize.width = (stepX * cols) + ((tileSize / 4) + 1);
		mapSize.height = (stepY * rows) + (tileSize / 2);
		// The overview view is told the new visible area each time the layout changes.
		if (this.mapView != null)
		{
			mapView.setSelection(getScroll(), getVisibleHexes());
			mapView.repaint();
		}
	}

	public final
	void paintMap(Graphics g)
	{
		// Nothing is drawn until images are built.
		if (tileImages == null || g == null)
			return;
		WorldMap map = this.map;
		g.setColor(TartarusFrame.BLACK);
		g.fillRect(0, 0, this.getSize().width, this.getSize().height);

		// The origin is fixed here, and every later direct draw positions cells against it until
		// the next paint.
		originX = scrollX;
		originY = scrollY;
		if (map == null)
			return;
		// The generator is reseeded on every paint with the view's cell count as its range, so the
		// range follows any change of cols or rows. The seed runs from 1 to 99.
		if (rng == null)
			rng = new PolyRandom(1 + (int) (Math.random() * 99),
								 cols * rows);
		else
			rng.setRange(1 + (int) (Math.random() * 99), cols * rows);

		// Draws cols * rows times, each time taking a cell index from the generator and splitting
		// it into column cell / rows and row cell % rows; e.g. rows 20 and cell 47 give column 2,
		// row 7.
		for (int ii = 0; ii < cols; ii++)
			for (int jj = 0; jj < rows; jj++)
			{
				int cell = (int) rng.next();
				int ix = cell / rows;
				int iy = cell % rows;
				boolean noTerrain = false;
				// Cells without terrain flag 1 are drawn shaded if on the map and skipped if not,
				// as in drawHex.
				if (!map.hasTerrainAt(originX + ix, originY + iy, (byte) 1))
					if (map.isOnMap(originX + ix, originY + iy))
						noTerrain = true;
				if (!map.hasTerrainAt(originX + ix, originY + iy, (byte) 1))
					if (!noTerrain)
						continue;
				int tile = 0;
				byte treeSize = 0;
				byte treeIndex = 0;
				Command cd = this.getCellAt(originX + ix, originY + iy);
				if (cd != null)
				{
					tile = cd.getType() == 0 ? 4 : 5;
				}
				else
				{
					// Paint terrain tile
					tile = map.getTerrain(originX + ix, originY + iy);
					// Trees are drawn only while resources are shown, on cells other than sea that
					// have terrain flag 1.
					if (showResources && tile != 0 && noTerrain == false)
					{
						treeSize = map.getMovementCost(originX + ix, originY + iy);
						treeIndex = map.getLevel(originX + ix, originY + iy);
					}
				}
				hexToPixel(ix, iy, tilePoint);
				if (noTerrain)
					g.drawImage(shadedTiles[sizeIndex][tile], tilePoint.x, tilePoint.y,
								this);
				else if (map.hasTerrainAt(originX + ix, originY + iy, (byte) 2) || (showHidden
						&& map.hasTerrainAt(originX + ix, originY + iy,
											(byte) 8)))
				{
					g.drawImage(highlightTiles[sizeIndex][tile], tilePoint.x,
								tilePoint.y, this);
					if (treeSize > 0)
						g.drawImage(highlightTreeImages[sizeIndex][treeIndex][treeSize],
									tilePoint.x, tilePoint.y, this);
				}
				else
				{
					g.drawImage(tileImages[sizeIndex][tile], tilePoint.x, tilePoint.y, this);
					if (treeSize > 0)
						g.drawImage(treeImages[sizeIndex][treeIndex][treeSize],
									tilePoint.x, tilePoint.y, this);

				}
				// Type 0 commands label their cell with the command's target Y.
				if ((cd != null) && (cd.getType() == 0))
					drawLabel(g, cd.getTargetY() + "", ix, iy);
			}
		// do highlights
		if (highlights != null && showHidden)
		{
			Enumeration enu = highlights.elements();
			while (enu.hasMoreElements())
			{
				Item i = (Item) enu.nextElement();
				int ix = i.getId();
				int iy = i.getCount();
				if (ix < originX || ix >= (originX + cols) || iy < originY
						|| iy >= (originY + rows))
					continue;
				if (map.isOnMap(ix, iy))
				{
					drawLabel(g, i.getLabel(), i.getId() - originX, i.getCount()
							  - originY);
				}

			}
		}

		// do markers
		if (markers != null && showHidden)
		{
			Enumeration enu = markers.elements();
			while (enu.hasMoreElements())
			{
				Item i = (Item) enu.nextElement();
				int ix = i.getId();
				int iy = i.getCount();
				if (ix < originX || ix >= (originX + cols) || iy < originY
						|| iy >= (originY + rows))
					continue;
				if (map.isOnMap(ix, iy))
				{
					drawLabel(g, i.getLabel(), i.getId() - originX, i.getCount()
							  - originY);
				}
			}
		}
		// do units
		drawAllUnits(g);
	}

}
