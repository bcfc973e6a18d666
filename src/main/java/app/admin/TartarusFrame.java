package app.admin;

import com.ralmeria.client.email.Email;
import com.ralmeria.client.email.MailBox;
import com.ralmeria.client.email.MailWindow;
import com.ralmeria.titans.images.ImageCache;
import com.ralmeria.utils.map.GridMap;
import com.ralmeria.utils.map.Hex;
import com.ralmeria.utils.map.PathFinder;
import com.ralmeria.utils.map.ScanNode;
import com.ralmeria.utils.map.WorldMap;
import app.quatania.ClanHallDialog;
import app.quatania.DesignWindow;
import app.quatania.PureBreederDialog;
import app.codec.DataCodec;
import app.orders.UnitOrder;
import game.registry.Command;
import game.registry.DemoReport;
import game.registry.GoDate;
import game.registry.GoReport;
import game.registry.Item;
import game.registry.Region;
import game.registry.RegionTable;
import tartarus.report.TitanReportParser;
import tartarus.report.TitanReportWriter;
import app.settings.GameClientSettings;
import app.shiplist.ShipListModel;
import app.shiplist.ShipListRenderer;
import game.titan.HexCounter;
import game.titan.MetaIconCache;
import game.titan.Titan;
import game.titan.TitanDesign;
import game.titan.TitanListener;
import game.titan.TitanPanel;
import app.ui.GridBagHelper;
import app.util.DelayedTask;
import app.util.ExpiryListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//TartarusFrame.java - Main game client window
public class TartarusFrame extends JFrame implements MouseListener, MouseMotionListener, TitanListener, KeyListener, ItemListener, ActionListener, ListSelectionListener, ExpiryListener
{

	/**
	 * BLACK_DARK and GRAY_LIGHT are used only by createLabel. BLACK and WHITE colour the panels,
	 * scroll panes and labels built in the constructor.
	 */
	public static final Color BLACK_DARK = Color.black;
    public static final Color GRAY_LIGHT = Color.gray.brighter();
    public static final Color WHITE = Color.white;
    public static final Color BLACK = Color.black;
    /**
     * Applied to both the clan list and the titan list. listForeground is given its white value in
     * the constructor.
     */
    private Color listBackground = Color.black;
    private Color listForeground;
    /**
     * Indexed by the terrain byte from worldMap.getTerrain, so 0 is the Chaos Sea that moveTitan
     * prices at 10000 and mousePressed refuses. mouseMoved reads the array only for values 0 to 3.
     */
    private static String terrainNames[] = {
            "Chaos Sea", "Lowland", "Highland", "Mountains"
        };
    /**
     * Created in the constructor with this frame as its listener. The "resume" menu command
     * schedules it, and onExpire then runs resumeLastGo outside the menu event.
     */
    DelayedTask resumeTask;
    /**
     * Set only by the "resume" command, just before resumeTask is scheduled. onExpire calls equals
     * on it, so it must be set before the task can expire.
     */
    private String pendingAction;
    private DesignWindow designWindow;
    private ClanHallDialog clanHallDialog;
    private PureBreederDialog pureBreederDialog;
    private JApplet applet;
    private JSplitPane leftSplit;
    private JSplitPane rightSplit;
    private JSplitPane mainSplit;
    private String infoText;
    private JTextArea infoArea;
    /**
     * The main hex map. It receives mouse, motion and key events from this frame, which acts on
     * them with the current mode flags.
     */
    private HexMapPanel hexMap;
    /**
     * The small overview of the whole map. A click on it recentres hexMap, and
     * mapView.setSelection marks the area that hexMap currently shows.
     */
    private MapView mapView;
    private WorldMap worldMap;
    private TitanPanel titanPanel;
    private JScrollPane titanScroll;
    private JLabel messageLabel;
    /**
     * Scroll centre of hexMap, always passed through hexMap.clampScroll before it is stored. It is
     * written by setupGame, selectTitan, mousePressed and setSelectedPointFor, and it is passed to
     * mapView.setSelection.
     */
    private Point selectedPoint;
    private JCheckBoxMenuItem showAllOrdersItem;
    private JCheckBoxMenuItem showBioMassItem;
    private JCheckBoxMenuItem showTitansItem;
    private JCheckBoxMenuItem showTacticalItem;
    private JCheckBoxMenuItem showBordersItem;
    private JCheckBoxMenuItem showHealthItem;
    private JCheckBoxMenuItem showClanColourItem;
    private JCheckBoxMenuItem zoomOutItem;
    private JMenuItem moveOrdersItem;
    private JMenuItem cumulativeMoveItem;
    private JMenuItem fireOrdersItem;
    private JMenuItem spawnOrdersItem;
    private JMenuItem destructOrderItem;
    private JMenuItem renameTitanItem;
    private JMenuItem autoOrderItem;
    private JMenuItem showClanScanItem;
    private JMenuItem showWeaponRangesItem;
    private JMenuItem greyOutItem;
    private JMenuItem showCoordsItem;
    private JMenuItem demoItem;
    private JMenuItem clearItem;
    private JMenuItem pasteItem;
    private JMenuItem copyOutItem;
    private JMenuItem getItem;
    private JMenuItem sendItem;
    private JMenuItem resumeItem;
    private JMenuItem storeOrdersItem;
    private JMenuItem loadTextItem;
    private JMenuItem saveTextItem;
    private JMenuItem exportItem;
    private JMenuItem exportCompressedItem;
    private JMenuItem importItem;
    private JMenuItem mergeMapItem;
    private JMenuItem exitItem;
    private JMenuItem joinItem;
    private JMenuItem slideItem;
    private JMenuItem adminItem;
    private JMenuItem restartItem;
    private JMenuItem playbackItem;
    private JMenuItem ordersItem;
    private JMenu mapMarksMenu;
    private JMenuItem editMarksItem;
    /**
     * The menu entries (single mark items, or submenus once there are more than 25 marks) that
     * setMapMarks added to mapMarksMenu. They are kept so the next call can remove them and
     * updateMenus can enable them.
     */
    private Vector markItems;
    private JMenuItem foldersItem;
    private JMenuItem sendEmailItem;
    /**
     * The Item marks shown in the MapMarks menu and on hexMap. It is null until loadWindowSettings
     * or loadSettings sets it, and setMapMarks enumerates it, so it must be non-null when passed
     * there.
     */
    private Vector markList;
    /**
     * The clan whose titans fill titanList. Orders are allowed only when it is the same object as
     * playerRegion.
     */
    private Region selectedRegion;
    /**
     * The clan whose scan or weapon-range spread is drawn with mask value 2. Pressing V or R again
     * for that clan clears it, and showTurn resets it to null.
     */
    private Region overlayRegion;
    /**
     * The player's own clan, looked up by clanName in activeTable. It is replaced on every
     * showTurn, so it always belongs to the table currently shown.
     */
    private Region playerRegion;
    /**
     * Taken from report.hasOwnOrder in applyReport. showDestructConfirm uses it to decide whether
     * the destruct dialog may confirm or cancel.
     */
    private boolean ownOrder;
    /**
     * Recomputed by showTurn from the player's clan and passed to titanPanel.setPlayer. The
     * constructor's 3 and 2 hold only until the first report is loaded.
     */
    private int avgMoveRange;
    private int avgWeaponRange;
    /**
     * The number of shots per fire click, from 1 to 10. Digit keys set it through setSalvoSize,
     * and mousePressed passes it to assignTarget in fire mode.
     */
    private int salvoSize;
    private Titan selectedTitan;
    /**
     * Null means no report is loaded, and most handlers return early in that case. Otherwise it is
     * lastTurnTable in viewMode 2 and newTurnTable in viewMode 1.
     */
    private RegionTable activeTable;
    /**
     * The ownResources table from the report, shown while viewing last turn's results. autoOrder
     * also reads last turn's allocations from it.
     */
    private RegionTable lastTurnTable;
    /**
     * The openResources table from the report. Orders are entered against it, encodeOrders reads
     * the player's titans from it, and tactical import and export work on it.
     */
    private RegionTable newTurnTable;
    private String clanName;
    /**
     * 2 shows last turn's results with orders locked, and 1 is order entry for the next turn, as
     * updateTitle's texts show. resetSession and setupGame start at 2, and showTurn switches
     * between the two.
     */
    private int viewMode;
    /**
     * The hex last under the mouse. mouseMoved uses it to skip status updates while the pointer
     * stays in one hex, and showMapMarks passes it to the marks dialog. It may be null.
     */
    private Hex hoverHex;
    private JList clanList;
    private JList titanList;
    private Vector clanNames;
    private ShipListModel shipModel;
    private JLabel orderLabel;
    private PathFinder pathFinder;
    private JFileChooser saveChooser;
    private JFileChooser loadChooser;
    private PasteDialog pasteDialog;
    private AboutDialog aboutDialog;
    private InfoDialog infoDialog;
    private JoinGameDialog joinDialog;
    private SlideOrderDialog slideDialog;
    private PlayerDetailsDialog detailsDialog;
    private DestructConfirmDialog destructDialog;
    private RenameTitanDialog renameDialog;
    private RestartConfirmDialog restartDialog;
    private LogonDialog logonDialog;
    private PasswordDialog passwordDialog;
    private MapMarksDialog marksDialog;
    private String password;
    private MailWindow mailDialog;
    private MailBox mailBox;
    private boolean demoMode;
    private boolean newPlayerMode;
    /**
     * The player record from the last report. It is written unchanged into the order file and
     * supplies the credits that decide the design window options.
     */
    private AccountAdminOrder reportOrders;
    /**
     * The editable player record sent with the orders. setupGame copies it from reportOrders, the
     * details, join and restart actions change it, and updateMenus reads it whenever a report or
     * demo is loaded.
     */
    private AccountAdminOrder pendingOrders;
    /**
     * encodeOrders writes slideOffset, slideLength and slideStart into pendingOrders as turns
     * until hall destruct, slide duration and turns until slide. They are filled from the report,
     * changed by setSlide and restored by resumeLastGo.
     */
    private int slideLength;
    private int slideStart;
    private int slideOffset;
    /**
     * True while showTurn rebuilds the lists, so that valueChanged ignores the selection events
     * this causes.
     */
    private boolean updatingSelection;
    /**
     * Set when keyPressed dispatches a key. keyReleased then clears the transient modes, so a
     * plain-key mode such as fire lasts only while its key is held down.
     */
    private boolean keyActive;
    private boolean cumulativeMode;
    private boolean fireMode;
    private boolean spawnMode;
    private boolean transparentMode;
    private boolean coordMode;
    /**
     * The hex drawn without its unit while T is held. keyReleased and selectTitan redraw it and
     * clear this field.
     */
    private Hex transparentHex;
    /**
     * getGoNumber gives the current turn number, which is used to drop expired map commands, in
     * titles and in the order file. resetSession sets it to null.
     */
    private GoDate gameState;
    /**
     * Comes from report.getResourceLimit, the join dialog's game speed or a saved join request. It
     * names the historic map file and the per-game settings, and the value 2 is labelled the slow
     * game in the title.
     */
    private int gameId;
    private int maxOrders;
    private int maxUnits;
    private int maxBuildings;
    /**
     * Rebuilt from both tables in setupGame and importTactical, after which MetaIconCache is
     * preloaded again.
     */
    private PaletteBinder paletteBinder;
    /**
     * When true, linkNearbyTitans only calls worldMap.refreshAll and skips the viewport and
     * totem-link marking.
     */
    private boolean localMode;
    /**
     * Persists the window layout, the view check boxes, map marks per gameId, the last send time,
     * the player id and the game id and password used for fetching.
     */
    private GameClientSettings clientSettings;

    /**
     * Menu items that read or write local files (store and resume, text load and save, and the
     * whole Alliance menu) exist only when no applet is given. That is why updateMenus checks
     * loadTextItem for null. Plain menu commands reach actionPerformed by their action-command
     * strings, while order items use their own listener objects. The final updateMenus runs with
     * activeTable null and both modes off, so it never touches the still-null pendingOrders.
     */
    public TartarusFrame(boolean local, JApplet applet)
    {
        super("Tartarus - a Skyreach game");
        infoText = "";
        listForeground = Color.white;
        markItems = new Vector();
        markList = null;
        ownOrder = false;
        avgMoveRange = 3;
        avgWeaponRange = 2;
        salvoSize = 1;
        clanNames = new Vector();
        shipModel = new ShipListModel();
        password = null;
        demoMode = false;
        newPlayerMode = false;
        reportOrders = null;
        pendingOrders = null;
        slideLength = 0;
        slideStart = 0;
        slideOffset = 0;
        updatingSelection = false;
        keyActive = false;
        cumulativeMode = false;
        fireMode = false;
        spawnMode = false;
        transparentMode = false;
        coordMode = false;
        transparentHex = null;
        clientSettings = new GameClientSettings();
        this.applet = applet;
        // A delayed task rather than a direct call, so resumeLastGo runs after the menu event has
        // finished, through onExpire.
        resumeTask = new DelayedTask(this, 100);
        localMode = local;
        // Placeholder turn and game id until a report, a join or a resume replaces them.
        // resetSession later sets these to null and 0.
        gameState = new GoDate(1);
        gameId = 1;
        mailBox = new MailBox("tartarus_comms", this.applet != null);
        // Created before the ImageCache.getInstance calls below that load the zoom icons and the
        // window icon.
        new ImageCache();
        getContentPane().setBackground(Color.black);
        getContentPane().setForeground(Color.white);
        JMenuBar menuBar = new JMenuBar();
        setJMenuBar(menuBar);
        JMenu fileMenu = new JMenu("File");
        menuBar.add(fileMenu);
        JMenuItem showDemoItem = new JMenuItem("Show Demo");
        fileMenu.add(showDemoItem);
        showDemoItem.setActionCommand("demo");
        showDemoItem.addActionListener(this);
        demoItem = showDemoItem;
        JMenuItem clearItem = new JMenuItem("Clear/restart");
        fileMenu.add(clearItem);
        clearItem.setActionCommand("clear");
        clearItem.addActionListener(this);
        this.clearItem = clearItem;
        fileMenu.addSeparator();
        // In applet mode storeOrdersItem and resumeItem stay null. updateMenus touches them only
        // inside its loadTextItem null check.
        if(this.applet == null)
        {
            JMenuItem storeOrdersItem = new JMenuItem("Store orders to continue later");
            fileMenu.add(storeOrdersItem);
            storeOrdersItem.setActionCommand("storord");
            storeOrdersItem.addActionListener(this);
            this.storeOrdersItem = storeOrdersItem;
            JMenuItem resumeItem = new JMenuItem("Continue from last close down");
            fileMenu.add(resumeItem);
            resumeItem.setActionCommand("resume");
            resumeItem.addActionListener(this);
            this.resumeItem = resumeItem;
            fileMenu.addSeparator();
        }
        JMenuItem pasteItem = new JMenuItem("Paste in last goes report");
        fileMenu.add(pasteItem);
        pasteItem.setActionCommand("paste_in");
        pasteItem.addActionListener(this);
        this.pasteItem = pasteItem;
        JMenuItem copyOutItem = new JMenuItem("Copy out this goes orders");
        fileMenu.add(copyOutItem);
        copyOutItem.setActionCommand("copy_out");
        copyOutItem.addActionListener(this);
        this.copyOutItem = copyOutItem;
        fileMenu.addSeparator();
        JMenuItem getItem = new JMenuItem("Get go report on-line");
        fileMenu.add(getItem);
        getItem.setActionCommand("get");
        getItem.addActionListener(this);
        this.getItem = getItem;
        JMenuItem sendItem = new JMenuItem("Send go orders on-line");
        fileMenu.add(sendItem);
        sendItem.setActionCommand("post");
        sendItem.addActionListener(this);
        this.sendItem = sendItem;
        fileMenu.addSeparator();
        if(this.applet == null)
        {
            JMenuItem loadTextItem = new JMenuItem("Read go report from text file");
            fileMenu.add(loadTextItem);
            loadTextItem.setActionCommand("load");
            loadTextItem.addActionListener(this);
            this.loadTextItem = loadTextItem;
            JMenuItem saveTextItem = new JMenuItem("Save go orders to text file");
            fileMenu.add(saveTextItem);
            saveTextItem.setActionCommand("save");
            saveTextItem.addActionListener(this);
            this.saveTextItem = saveTextItem;
            fileMenu.addSeparator();
        }
        JMenuItem exitItem = new JMenuItem("Exit");
        exitItem.setActionCommand("exit");
        exitItem.addActionListener(this);
        fileMenu.add(exitItem);
        this.exitItem = exitItem;
        // The Alliance items (map merge and tactical import and export) are created with the file
        // items under the same applet test, so they are null or non-null together with
        // loadTextItem.
        if(this.applet == null)
        {
            JMenu allianceMenu = new JMenu("Alliance");
            menuBar.add(allianceMenu);
            JMenuItem mergeMapItem = new JMenuItem("Merge another map file");
            allianceMenu.add(mergeMapItem);
            mergeMapItem.setActionCommand("impomap");
            mergeMapItem.addActionListener(this);
            this.mergeMapItem = mergeMapItem;
            allianceMenu.addSeparator();
            JMenuItem importItem = new JMenuItem("Import Tactical Info File");
            allianceMenu.add(importItem);
            importItem.setActionCommand("impo");
            importItem.addActionListener(this);
            this.importItem = importItem;
            JMenuItem exportItem = new JMenuItem("Export Tactical Info File");
            allianceMenu.add(exportItem);
            exportItem.setActionCommand("expo");
            exportItem.addActionListener(this);
            this.exportItem = exportItem;
            JMenuItem exportCompressedItem = new JMenuItem("Export Compressed Tactical Info File");
            allianceMenu.add(exportCompressedItem);
            exportCompressedItem.setActionCommand("cmexpo");
            exportCompressedItem.addActionListener(this);
            this.exportCompressedItem = exportCompressedItem;
        }
        // The Player menu items (join, slide, details, restart) open dialogs that report back
        // through onJoinAccepted, setSlide, onDetailsSaved and setOrdersView.
        JMenu playerMenu = new JMenu("Player");
        menuBar.add(playerMenu);
        JMenuItem joinItem = new JMenuItem("Join the game");
        playerMenu.add(joinItem);
        joinItem.setActionCommand("join");
        joinItem.addActionListener(this);
        this.joinItem = joinItem;
        playerMenu.addSeparator();
        JMenuItem slideItem = new JMenuItem("Set slide order");
        playerMenu.add(slideItem);
        slideItem.setActionCommand("slide");
        slideItem.addActionListener(this);
        this.slideItem = slideItem;
        JMenuItem adminItem = new JMenuItem("Update your details");
        playerMenu.add(adminItem);
        adminItem.setActionCommand("admin");
        adminItem.addActionListener(this);
        this.adminItem = adminItem;
        JMenuItem restartItem = new JMenuItem("Restart the game");
        playerMenu.add(restartItem);
        restartItem.setActionCommand("restart");
        restartItem.addActionListener(this);
        this.restartItem = restartItem;
        JMenu modeMenu = new JMenu("Mode");
        menuBar.add(modeMenu);
        JMenuItem playbackItem = new JMenuItem("Play back last go");
        playbackItem.setActionCommand("playback");
        playbackItem.addActionListener(this);
        modeMenu.add(playbackItem);
        this.playbackItem = playbackItem;
        JMenuItem ordersItem = new JMenuItem("Set orders");
        ordersItem.setActionCommand("orders");
        ordersItem.addActionListener(this);
        modeMenu.add(ordersItem);
        this.ordersItem = ordersItem;
        // View check boxes report to itemStateChanged. That method ignores them while no report is
        // loaded, so loadWindowSettings applies its saved flags to hexMap directly.
        JMenu viewMenu = new JMenu("View");
        menuBar.add(viewMenu);
        showAllOrdersItem = new JCheckBoxMenuItem("Show all orders");
        showAllOrdersItem.addItemListener(this);
        viewMenu.add(showAllOrdersItem);
        showBioMassItem = new JCheckBoxMenuItem("Show bio mass");
        showBioMassItem.addItemListener(this);
        viewMenu.add(showBioMassItem);
        showTitansItem = new JCheckBoxMenuItem("Show Titans");
        showTitansItem.addItemListener(this);
        viewMenu.add(showTitansItem);
        showTacticalItem = new JCheckBoxMenuItem("Show Tactical");
        showTacticalItem.addItemListener(this);
        viewMenu.add(showTacticalItem);
        showBordersItem = new JCheckBoxMenuItem("Show Borders");
        showBordersItem.addItemListener(this);
        viewMenu.add(showBordersItem);
        showHealthItem = new JCheckBoxMenuItem("Show Health Bars");
        showHealthItem.addItemListener(this);
        viewMenu.add(showHealthItem);
        showClanColourItem = new JCheckBoxMenuItem("Show Own Clan Colour");
        showClanColourItem.addItemListener(this);
        viewMenu.add(showClanColourItem);
        zoomOutItem = new JCheckBoxMenuItem("Zoom Out");
        zoomOutItem.addItemListener(this);
        viewMenu.add(zoomOutItem);
        JMenu ordersMenu = new JMenu("Orders");
        menuBar.add(ordersMenu);
        moveOrdersItem = new JMenuItem("Move orders");
        moveOrdersItem.addActionListener(new MoveOrdersListener(this));
        // Each order shortcut is Alt plus the letter.
        // handleKey uses the same letter codes without a modifier.
        moveOrdersItem.setAccelerator(KeyStroke.getKeyStroke('M', InputEvent.ALT_MASK));
        ordersMenu.add(moveOrdersItem);
        cumulativeMoveItem = new JMenuItem("Cumalative move");
        cumulativeMoveItem.addActionListener(new CumulativeMoveListener(this));
        cumulativeMoveItem.setAccelerator(KeyStroke.getKeyStroke('C', InputEvent.ALT_MASK));
        ordersMenu.add(cumulativeMoveItem);
        fireOrdersItem = new JMenuItem("Fire orders");
        fireOrdersItem.addActionListener(new FireOrdersListener(this));
        fireOrdersItem.setAccelerator(KeyStroke.getKeyStroke('F', InputEvent.ALT_MASK));
        ordersMenu.add(fireOrdersItem);
        spawnOrdersItem = new JMenuItem("Spawn orders");
        spawnOrdersItem.addActionListener(new SpawnOrdersListener(this));
        spawnOrdersItem.setAccelerator(KeyStroke.getKeyStroke('S', InputEvent.ALT_MASK));
        ordersMenu.add(spawnOrdersItem);
        destructOrderItem = new JMenuItem("Destruct order");
        destructOrderItem.addActionListener(new DestructCommandListener(this));
        destructOrderItem.setAccelerator(KeyStroke.getKeyStroke('D', InputEvent.ALT_MASK));
        ordersMenu.add(destructOrderItem);
        renameTitanItem = new JMenuItem("Rename Titan");
        renameTitanItem.addActionListener(new RenameTitanListener(this));
        renameTitanItem.setAccelerator(KeyStroke.getKeyStroke('N', InputEvent.ALT_MASK));
        ordersMenu.add(renameTitanItem);
        autoOrderItem = new JMenuItem("Auto order - duplicate last turn.");
        autoOrderItem.addActionListener(new AutoOrderListener(this));
        autoOrderItem.setAccelerator(KeyStroke.getKeyStroke('A', InputEvent.ALT_MASK));
        ordersMenu.add(autoOrderItem);
        showClanScanItem = new JMenuItem("Show Clan Scan");
        showClanScanItem.addActionListener(new ClanScanListener(this));
        showClanScanItem.setAccelerator(KeyStroke.getKeyStroke('V', InputEvent.ALT_MASK));
        ordersMenu.add(showClanScanItem);
        showWeaponRangesItem = new JMenuItem("Show Clan Weapon Ranges");
        showWeaponRangesItem.addActionListener(new WeaponRangesListener(this));
        showWeaponRangesItem.setAccelerator(KeyStroke.getKeyStroke('R', InputEvent.ALT_MASK));
        ordersMenu.add(showWeaponRangesItem);
        greyOutItem = new JMenuItem("Grey Out This Clan");
        greyOutItem.addActionListener(new GreyOutListener(this));
        greyOutItem.setAccelerator(KeyStroke.getKeyStroke('G', InputEvent.ALT_MASK));
        ordersMenu.add(greyOutItem);
        showCoordsItem = new JMenuItem("Show Coords");
        showCoordsItem.addActionListener(new ShowCoordsListener(this));
        showCoordsItem.setAccelerator(KeyStroke.getKeyStroke('X', InputEvent.ALT_MASK));
        ordersMenu.add(showCoordsItem);
        // Only the edit item is fixed in this menu. setMapMarks adds and removes the entries for
        // the marks themselves below it.
        mapMarksMenu = new JMenu("MapMarks");
        menuBar.add(mapMarksMenu);
        editMarksItem = new JMenuItem("Edit Map Marks");
        mapMarksMenu.add(editMarksItem);
        editMarksItem.addActionListener(new EditMarksListener(this));
        editMarksItem.setAccelerator(KeyStroke.getKeyStroke('B', InputEvent.ALT_MASK));
        JMenu mailMenu = new JMenu("FarMail");
        menuBar.add(mailMenu);
        JMenuItem foldersItem = new JMenuItem("Folders");
        mailMenu.add(foldersItem);
        foldersItem.addActionListener(new MailFoldersListener(this));
        this.foldersItem = foldersItem;
        JMenuItem sendEmailItem = new JMenuItem("Send Email");
        mailMenu.add(sendEmailItem);
        sendEmailItem.addActionListener(new SendEmailListener(this));
        this.sendEmailItem = sendEmailItem;
        JMenu helpMenu = new JMenu("Help");
        menuBar.add(helpMenu);
        JMenuItem helpAboutItem = new JMenuItem("Help About");
        helpAboutItem.setActionCommand("hlpab");
        helpAboutItem.addActionListener(this);
        helpMenu.add(helpAboutItem);
        JPanel infoPanel = new JPanel();
        infoPanel.setBackground(BLACK);
        infoPanel.setForeground(WHITE);
        JPanel titanInfoPanel = new JPanel();
        titanInfoPanel.setBackground(BLACK);
        titanInfoPanel.setForeground(WHITE);
        JPanel mapPanel = new JPanel();
        mapPanel.setBackground(BLACK);
        mapPanel.setForeground(WHITE);
        JPanel clanListPanel = new JPanel();
        clanListPanel.setBackground(BLACK);
        clanListPanel.setForeground(WHITE);
        JPanel infoAreaPanel = new JPanel();
        infoAreaPanel.setBackground(BLACK);
        infoAreaPanel.setForeground(WHITE);
        GridBagLayout frameLayout = new GridBagLayout();
        getContentPane().setLayout(frameLayout);
        GridBagHelper.addToGridWeighted(getContentPane(), infoPanel, 1, 1, 1, 1, 1, 18, 1.0D, 1.0D);
        infoPanel.setLayout(new GridBagLayout());
        titanInfoPanel.setLayout(new GridBagLayout());
        mapPanel.setLayout(new GridBagLayout());
        clanListPanel.setLayout(new GridBagLayout());
        infoAreaPanel.setLayout(new GridBagLayout());
        titanPanel = new TitanPanel();
        titanScroll = new JScrollPane(titanPanel);
        titanScroll.getViewport().setBackground(BLACK);
        titanScroll.getViewport().setForeground(WHITE);
        JLabel titanInfoLabel = new JLabel("Titan Information Panel");
        titanInfoLabel.setForeground(WHITE);
        titanInfoLabel.setBackground(BLACK);
        GridBagHelper.addToGridWeighted(titanInfoPanel, titanInfoLabel, 1, 1, 1, 1, 2, 18, 1.0D, 0.0D, 3, 5, 0, 5);
        GridBagHelper.addToGrid(titanInfoPanel, titanScroll, 1, 2, 1, 1, 1, 18, 1.0D, 1.0D, 0, 5, 0, 0, 0, 0);
        messageLabel = new JLabel("", JLabel.CENTER);
        titanPanel.setMessageLabel(messageLabel);
        messageLabel.setForeground(Color.yellow);
        messageLabel.setBackground(BLACK);
        // The 170-wide strut matches the minimum width given to titanInfoPanel further down, so
        // the panel cannot be laid out narrower than that.
        GridBagHelper.addToGridWeighted(titanInfoPanel, Box.createHorizontalStrut(170), 1, 0, 1, 1, 0, 18, 0.0D, 0.0D, 0, 0, 0, 0);
        Component vStripTop = Box.createVerticalStrut(20);
        GridBagHelper.addToGridWeighted(titanInfoPanel, vStripTop, 0, 1, 1, 1, 0, 18, 0.0D, 0.0D, 0, 0, 0, 0);
        GridBagHelper.addToGridWeighted(mapPanel, vStripTop, 0, 1, 1, 1, 0, 18, 0.0D, 0.0D, 0, 0, 0, 0);
        GridBagHelper.addToGridWeighted(clanListPanel, Box.createHorizontalStrut(115), 1, 0, 1, 1, 0, 18, 0.0D, 0.0D, 0, 0, 0, 0);
        GridBagHelper.addToGridWeighted(infoAreaPanel, Box.createVerticalStrut(80), 0, 1, 1, 1, 0, 18, 0.0D, 0.0D, 0, 0, 0, 0);
        GridBagHelper.addToGridWeighted(mapPanel, messageLabel, 1, 1, 1, 1, 2, 10, 1.0D, 0.0D);
        hexMap = new HexMapPanel();
        GridBagHelper.addToGridWeighted(mapPanel, hexMap, 1, 2, 1, 1, 1, 18, 1.0D, 1.0D);
        JPanel clanListContainer = new JPanel();
        clanListContainer.setBackground(BLACK);
        clanListContainer.setForeground(WHITE);
        clanListContainer.setLayout(new GridBagLayout());
        GridBagHelper.addToGridWeighted(clanListPanel, clanListContainer, 1, 1, 1, 1, 1, 18, 1.0D, 1.0D);
        mapView = new MapView();
        GridBagHelper.addToGrid(clanListContainer, mapView, 1, 1, 1, 1, 0, 11, 1.0D, 0.0D, 10, 0, 0, 0, 0, 0);
        Insets zoomIconInsets = new Insets(0, 0, 0, 0);
        JPanel zoomButtonPanel = new JPanel();
        zoomButtonPanel.setLayout(frameLayout);
        zoomButtonPanel.setBackground(BLACK);
        zoomButtonPanel.setForeground(WHITE);
        GridBagHelper.addToGrid(clanListContainer, zoomButtonPanel, 1, 2, 1, 1, 0, 11, 0.0D, 0.0D, 0, 0, 0, 0, 0, 0);
        ImageIcon zoomInIcon = new ImageIcon(ImageCache.getInstance().getImage("zoomin.gif"));
        JButton zoomInButton = new JButton(zoomInIcon);
        zoomInButton.setBackground(BLACK);
        zoomInButton.setForeground(WHITE);
        zoomInButton.setMargin(zoomIconInsets);
        zoomInButton.setBorder(new EmptyBorder(zoomIconInsets));
        zoomInButton.setBorderPainted(false);
        zoomInButton.setToolTipText("Zoom In");
        GridBagHelper.addToGridSimple(zoomButtonPanel, zoomInButton, 1, 1, 1, 1);
        zoomInButton.addActionListener(new ZoomInAction(this));
        ImageIcon zoomCenterIcon = new ImageIcon(ImageCache.getInstance().getImage("zoomcent.gif"));
        JButton zoomCenterButton = new JButton(zoomCenterIcon);
        zoomCenterButton.setBackground(BLACK);
        zoomCenterButton.setForeground(WHITE);
        zoomCenterButton.setMargin(zoomIconInsets);
        zoomCenterButton.setBorder(new EmptyBorder(zoomIconInsets));
        zoomCenterButton.setBorderPainted(false);
        zoomCenterButton.setToolTipText("Center");
        GridBagHelper.addToGridSimple(zoomButtonPanel, zoomCenterButton, 2, 1, 1, 1);
        zoomCenterButton.addActionListener(new ResetViewAction(this));
        ImageIcon zoomOutIcon = new ImageIcon(ImageCache.getInstance().getImage("zoomout.gif"));
        JButton zoomOutButton = new JButton(zoomOutIcon);
        zoomOutButton.setBackground(BLACK);
        zoomOutButton.setForeground(WHITE);
        zoomOutButton.setMargin(zoomIconInsets);
        zoomOutButton.setBorder(new EmptyBorder(zoomIconInsets));
        zoomOutButton.setBorderPainted(false);
        zoomOutButton.setToolTipText("Zoom Out");
        GridBagHelper.addToGridSimple(zoomButtonPanel, zoomOutButton, 3, 1, 1, 1);
        zoomOutButton.addActionListener(new ZoomOutAction(this));
        // The list shares the clanNames Vector. resetSession and showTurn change that Vector and
        // then call setListData again, so the list shows the new contents.
        clanList = new JList(clanNames);
        clanList.setBackground(listBackground);
        clanList.setForeground(listForeground);
        clanList.addListSelectionListener(this);
        // The model is initialised before the JList is built on it. selectClan later refills it
        // with the selected clan's surviving titans.
        shipModel.init();
        titanList = new JList(shipModel);
        ShipListRenderer shipRenderer = new ShipListRenderer();
        shipRenderer.setPreferredSize(new Dimension(115, 20));
        titanList.setCellRenderer(shipRenderer);
        titanList.setBackground(listBackground);
        titanList.setForeground(listForeground);
        titanList.addListSelectionListener(this);
        clanList.addMouseListener(new PlayerListClickHandler(this));
        JLabel clanListLabel = new JLabel("Known Clans");
        clanListLabel.setBackground(BLACK);
        clanListLabel.setForeground(WHITE);
        GridBagHelper.addToGridSimple(clanListContainer, clanListLabel, 1, 3, 1, 1);
        JScrollPane clanListScroll = new JScrollPane(clanList);
        clanListScroll.setBackground(BLACK);
        clanListScroll.setForeground(WHITE);
        clanListScroll.setPreferredSize(new Dimension(115, 125));
        GridBagHelper.addToGrid(clanListContainer, clanListScroll, 1, 4, 1, 1, 1, 18, 1.0D, 0.0D, 0, 0, 0, 5, 0, 0);
        GridBagHelper.addToGridWeighted(clanListContainer, Box.createVerticalStrut(100), 2, 4, 1, 1, 0, 18, 0.0D, 0.0D, 0, 0, 0, 0);
        JLabel titanListHeaderLabel = new JLabel("Clan Titans");
        titanListHeaderLabel.setBackground(BLACK);
        titanListHeaderLabel.setForeground(WHITE);
        GridBagHelper.addToGridSimple(clanListContainer, titanListHeaderLabel, 1, 5, 1, 1);
        JScrollPane titanListScroll = new JScrollPane(titanList);
        titanListScroll.setBackground(BLACK);
        titanListScroll.setForeground(WHITE);
        GridBagHelper.addToGrid(clanListContainer, titanListScroll, 1, 6, 1, 1, 1, 18, 1.0D, 1.0D, 0, 0, 5, 5, 0, 0);
        orderLabel = new JLabel("Current Order", JLabel.CENTER);
        orderLabel.setBackground(BLACK);
        orderLabel.setForeground(WHITE);
        GridBagHelper.addToGrid(clanListContainer, orderLabel, 1, 7, 1, 1, 2, 18, 1.0D, 0.0D, 0, 0, 5, 5, 0, 0);
        infoArea = new JTextArea(5, 10);
        infoArea.setForeground(WHITE);
        infoArea.setBackground(BLACK);
        JScrollPane infoScroll = new JScrollPane(infoArea);
        infoScroll.setBackground(BLACK);
        infoScroll.setForeground(WHITE);
        GridBagHelper.addToGridWeighted(infoAreaPanel, infoScroll, 1, 1, 1, 1, 1, 18, 1.0D, 1.0D);
        // A resize weight of 1.0 gives extra width to the map, leaving the clan list panel at its
        // size. The left split's weight of 0.0 does the same for the titan info panel.
        rightSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, mapPanel, clanListPanel);
        rightSplit.setOneTouchExpandable(true);
        rightSplit.setResizeWeight(1.0D);
        leftSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, titanInfoPanel, rightSplit);
        leftSplit.setOneTouchExpandable(true);
        leftSplit.setResizeWeight(0.0D);
        // Extra height goes to the upper panes, so the info text area keeps its height on resize.
        // restoreLayout and loadWindowSettings set all three dividers afterwards.
        mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, leftSplit, infoAreaPanel);
        mainSplit.setOneTouchExpandable(true);
        mainSplit.setResizeWeight(1.0D);
        titanInfoPanel.setMinimumSize(new Dimension(170, 100));
        clanListPanel.setMinimumSize(new Dimension(135, 100));
        clanListPanel.setPreferredSize(new Dimension(135, 380));
        infoAreaPanel.setMinimumSize(new Dimension(385, 80));
        GridBagHelper.addToGridWeighted(infoPanel, mainSplit, 1, 1, 1, 1, 1, 18, 1.0D, 1.0D);
        // The frame handles the map's mouse and key input and the overview's clicks. Key focus
        // moves to hexMap on each press in mousePressed.
        hexMap.addMouseListener(this);
        hexMap.addMouseMotionListener(this);
        hexMap.addKeyListener(this);
        titanList.addKeyListener(this);
        mapView.addMouseListener(this);
        mapView.addKeyListener(this);
        addWindowListener(new MainWindowCloseAdapter(this));
        // setShowDetails is called directly because the setSelected calls below fire
        // itemStateChanged, which returns while activeTable is null.
        hexMap.setShowDetails(true);
        showTitansItem.setSelected(true);
        showTacticalItem.setSelected(true);
        showBordersItem.setSelected(true);
        zoomOutItem.setSelected(false);
        // Runs with nothing loaded, so only demo, paste, resume, load, clear, exit and join are
        // enabled.
        updateMenus();
        // The design, clan hall and pure-breeder windows are built and packed up front.
        // mousePressed still creates them again if the reference is null.
        designWindow = new DesignWindow(this);
        designWindow.pack();
        clanHallDialog = new ClanHallDialog(this);
        clanHallDialog.pack();
        pureBreederDialog = new PureBreederDialog(this);
        pureBreederDialog.pack();
        setIconImage(ImageCache.getInstance().getImage("icon.gif"));
        pack();
    }

    /**
     * Standalone, the frame starts at 800x600 and loadWindowSettings may replace the size and
     * dividers with saved values. As an applet it keeps its current size and sets fixed dividers:
     * for 800x600 the right divider lands at 475 and the bottom divider at 450.
     */
    public final void restoreLayout()
    {
        if(applet == null)
        {
            setSize(800, 600);
            loadWindowSettings();
        } else
        {
            leftSplit.setDividerLocation(170);
            rightSplit.setDividerLocation(getSize().width - 325);
            mainSplit.setDividerLocation(getSize().height - 150);
        }
    }

    /**
     * Called by resumeTask when its delay runs out. Only the "resume" action is handled here.
     */
    @Override
    public final void onExpire()
    {
        if(pendingAction.equals("resume"))
            resumeLastGo();
    }

    /**
     * Returns the client to its empty state. The list listeners are removed while both lists are
     * emptied, so valueChanged cannot run against the cleared tables. Because activeTable ends
     * null, the final updateMenus sees no report and offers only the loading actions again.
     */
    public final void resetSession()
    {
        infoText = "";
        infoArea.setText("");
        lastTurnTable = null;
        newTurnTable = null;
        clanName = "";
        selectedRegion = null;
        playerRegion = null;
        selectedTitan = null;
        activeTable = null;
        viewMode = 2;
        reportOrders = null;
        pendingOrders = null;
        pathFinder = null;
        cumulativeMode = false;
        fireMode = false;
        spawnMode = false;
        transparentMode = false;
        coordMode = false;
        demoMode = false;
        newPlayerMode = false;
        setStatus("");
        // Listeners are detached before clanNames and the ship model are cleared and are
        // re-attached after setListData.
        clanList.removeListSelectionListener(this);
        titanList.removeListSelectionListener(this);
        clanNames.clear();
        shipModel.clearShips();
        titanPanel.setPlayer(null, 0, 0, false);
        // The map views are told to drop the map only when one was loaded.
        if(worldMap != null)
        {
            hexMap.setMap(null, 0, 0, mapView);
            mapView.setMap(null);
        }
        worldMap = null;
        // gameState is null from here until a report is applied, so getTurn and the map-file steps
        // need a loaded report.
        gameState = null;
        gameId = 0;
        clanList.setListData(clanNames);
        clanList.addListSelectionListener(this);
        titanList.addListSelectionListener(this);
        zoomOutItem.setSelected(false);
        // Mail from the previous session is cleared as well.
        getMailBox().clearAll();
        mapView.repaint();
        hexMap.repaint();
        repaint();
        updateMenus();
    }

    /**
     * Works out four flags and then enables every item from them. With a loaded report, the
     * in-game features (getAvailable) and sending are on. With nothing loaded, demo and paste are
     * on. Demo mode keeps the features but turns sending off, and a pending join allows only
     * sending. The order-setting items need the features and viewMode 1. For example, in demo mode
     * copy-out and send are disabled, the view check boxes are enabled and join is disabled.
     */
    private void updateMenus()
    {
        boolean titanHudEnabled = false;
        boolean demoAvailable;
        boolean getAvailable;
        boolean pasteAvailable;
        boolean sendAvailable;
        // The three blocks run in this order, so demoMode overrides the table test and
        // newPlayerMode overrides both.
        if(activeTable != null)
        {
            demoAvailable = false;
            getAvailable = true;
            pasteAvailable = false;
            sendAvailable = true;
        } else
        {
            demoAvailable = true;
            getAvailable = false;
            pasteAvailable = true;
            sendAvailable = false;
        }
        if(demoMode)
        {
            demoAvailable = false;
            getAvailable = true;
            pasteAvailable = false;
            sendAvailable = false;
        }
        if(newPlayerMode)
        {
            demoAvailable = false;
            getAvailable = false;
            pasteAvailable = false;
            sendAvailable = true;
        }
        // Move, fire, spawn, destruct, rename and auto order are offered only in the order-entry
        // view of a loaded game.
        if(getAvailable && viewMode == 1)
            titanHudEnabled = true;
        demoItem.setEnabled(demoAvailable);
        clearItem.setEnabled(true);
        this.pasteItem.setEnabled(pasteAvailable);
        copyOutItem.setEnabled(sendAvailable);
        // The "get" item follows pasteAvailable, not getAvailable, so fetching is offered only
        // while no report is loaded.
        getItem.setEnabled(pasteAvailable);
        this.sendItem.setEnabled(sendAvailable);
        // loadTextItem is null exactly when the other file and Alliance items are, since the
        // constructor creates them all under the same applet test.
        if(loadTextItem != null)
        {
            storeOrdersItem.setEnabled(sendAvailable);
            resumeItem.setEnabled(pasteAvailable);
            loadTextItem.setEnabled(pasteAvailable);
            saveTextItem.setEnabled(sendAvailable);
            exportItem.setEnabled(sendAvailable);
            this.exportCompressedItem.setEnabled(sendAvailable);
            importItem.setEnabled(sendAvailable);
            mergeMapItem.setEnabled(sendAvailable);
        }
        exitItem.setEnabled(true);
        // Joining is offered only when no game is loaded and no demo is running.
        joinItem.setEnabled(!getAvailable);
        // pendingOrders is dereferenced in this branch. That holds because getAvailable is true
        // only after setupGame has built the record, either with a report table loaded or in demo
        // mode.
        if(getAvailable)
        {
            slideItem.setEnabled(!pendingOrders.isRestart());
            adminItem.setEnabled(getAvailable);
            restartItem.setEnabled(true);
            playbackItem.setEnabled(viewMode == 1);
            ordersItem.setEnabled(viewMode == 2 && !pendingOrders.isRestart());
            foldersItem.setEnabled(true);
            sendEmailItem.setEnabled(true);
        } else
        {
            playbackItem.setEnabled(false);
            ordersItem.setEnabled(false);
            slideItem.setEnabled(false);
            adminItem.setEnabled(false);
            restartItem.setEnabled(false);
            foldersItem.setEnabled(false);
            sendEmailItem.setEnabled(false);
        }
        showAllOrdersItem.setEnabled(getAvailable);
        showBioMassItem.setEnabled(getAvailable);
        showTitansItem.setEnabled(getAvailable);
        showTacticalItem.setEnabled(getAvailable);
        showBordersItem.setEnabled(getAvailable);
        showHealthItem.setEnabled(getAvailable);
        showClanColourItem.setEnabled(getAvailable);
        zoomOutItem.setEnabled(getAvailable);
        moveOrdersItem.setEnabled(titanHudEnabled);
        cumulativeMoveItem.setEnabled(titanHudEnabled);
        fireOrdersItem.setEnabled(titanHudEnabled);
        autoOrderItem.setEnabled(titanHudEnabled);
        spawnOrdersItem.setEnabled(titanHudEnabled);
        destructOrderItem.setEnabled(titanHudEnabled);
        renameTitanItem.setEnabled(titanHudEnabled);
        editMarksItem.setEnabled(getAvailable);
        // The mark entries that setMapMarks added follow the same availability as the edit item.
        Enumeration markEnum = markItems.elements();
        while(markEnum.hasMoreElements())
            ((JMenuItem)markEnum.nextElement()).setEnabled(getAvailable);
        showClanScanItem.setEnabled(getAvailable);
        showWeaponRangesItem.setEnabled(getAvailable);
        greyOutItem.setEnabled(true);
        showCoordsItem.setEnabled(true);
        updateOrderLabel();
    }

    /**
     * The checks run in a fixed order and later ones overwrite earlier ones, so the label shows
     * the last true flag in this order: cumulative, fire, spawn, transparent, coordinates. For
     * example, with cumulativeMode and fireMode both true and a salvoSize of 3, the label reads
     * "Fire 3!" in red.
     */
    private void updateOrderLabel()
    {
        String msg = "Move Orders";
        Color c = Color.white;
        if(cumulativeMode)
        {
            msg = "Cumulative Moves";
            c = Color.green;
        }
        if(fireMode)
        {
            msg = "Fire " + salvoSize + "!";
            c = Color.red;
        }
        if(spawnMode)
        {
            msg = "Spawn Orders";
            c = Color.yellow;
        }
        if(transparentMode)
        {
            msg = "Transparent";
            c = Color.gray;
        }
        if(coordMode)
        {
            msg = "Coord Display";
            c = Color.white;
        }
        orderLabel.setForeground(c);
        orderLabel.setText(msg);
    }

    /**
     * Merges another player's .msk file into this game's historic map file. It gathers the command
     * entries from both files that have not expired, and for each hex known in the merged file it
     * fills in blanks in the stored map or counts a conflict. It then saves the stored map with
     * those entries and lays it over the world map.
     */
    private void mergeMapFile(WorldMap map)
    {
        FileDialog fd = new FileDialog(this, "Merge another map file *.msk", FileDialog.LOAD);
        fd.setVisible(true);
        String mapFileName = fd.getFile();
        // A cancelled dialog gives a null or empty name, and nothing is merged.
        if(mapFileName == null || mapFileName.length() <= 0)
            return;
        String dir = fd.getDirectory();
        if(!dir.endsWith(File.separator))
            dir = dir + File.separator;
        String mergeMapName = dir + mapFileName;
        // Checked after the dialog, so in applet or demo mode the chosen file is ignored without
        // any message.
        if(applet != null || demoMode)
            return;
        // Keyed by getUnitId * 10000 + getTargetX, the pair that loadHistoricMap treats as x and
        // y. For example, 12 and 345 give 120345. Only the first entry seen for a key is kept.
        Hashtable masterMap = new Hashtable();
        try
        {
            setStatus("Reading historic map file...");
            GridMap storedMap = new GridMap();
            storedMap.load("game" + gameId + "_" + "mapfile.msk");
            Enumeration commands = storedMap.getElements();
            while(commands.hasMoreElements())
            {
                Command command = (Command)commands.nextElement();
                // getAmount is the turn an entry expires; mousePressed shows getAmount minus the
                // current turn as turns left. Entries whose expiry turn is before the current go
                // are dropped.
                if(command.getAmount() >= gameState.getGoNumber())
                {
                    Integer key = new Integer(command.getUnitId() * 10000 + command.getTargetX());
                    if(masterMap.get(key) == null)
                        masterMap.put(key, command);
                }
            }

            setStatus("Reading merged map file...");
            GridMap mergedMap = new GridMap();
            mergedMap.load(mergeMapName);
            commands = mergedMap.getElements();
            while(commands.hasMoreElements())
            {
                Command command = (Command)commands.nextElement();
                if(command.getAmount() >= gameState.getGoNumber())
                {
                    Integer key = new Integer(command.getUnitId() * 10000 + command.getTargetX());
                    if(masterMap.get(key) == null)
                        masterMap.put(key, command);
                }
            }
            // The stored file is read first, so on a duplicate key its entry wins over the merged
            // file's.
            hexMap.setCommands(masterMap);
            setStatus("Updating historic map file...");
            int errors = 0;
            System.out.println("");
            // Only the merged file's bounds are scanned, so stored hexes outside them are left as
            // they were.
            Rectangle mergedBounds = mergedMap.getBounds();
            for(int i = mergedBounds.x; i < mergedBounds.x + mergedBounds.width; i++)
            {
                for(int j = mergedBounds.y; j < mergedBounds.y + mergedBounds.height; j++)
                    if(mergedMap.isSet(i, j))
                    {
                        byte terrain = mergedMap.getValue(i, j);
                        // Where both files know a hex, the stored terrain is kept and a differing
                        // value is counted and printed as a conflict.
                        if(storedMap.isSet(i, j))
                        {
                            if(storedMap.getValue(i, j) != terrain)
                            {
                                errors++;
                                System.out.print(" " + i + "," + j);
                            }
                        } else
                        {
                            // Hexes known only to the merged file are added to the stored map.
                            storedMap.setCell(i, j, true, terrain);
                        }
                    }

                // The status label is refreshed once every 10 columns. For bounds starting at 0
                // with width 45, it shows 0, 10, 20, 30 and 40 "of 45".
                if(i % 10 == 0)
                    setStatus("Updating historic map file...(" + i + " of " + (mergedBounds.x + mergedBounds.width) + ")");
            }

            if(errors > 0)
            {
                System.out.println("The hexes listed above are in conflict, possible corrupt map file exists");
                System.out.println("Merged in file with bounds =" + mergedBounds.x + "," + mergedBounds.y + " w=" + mergedBounds.width + " h=" + mergedBounds.height);
            }
            System.out.println("Updating historic map file:mapfile.msk");
            setStatus("Writing historic map file...");
            String fileName = "game" + gameId + "_" + "mapfile.msk";
            // When the file cannot be written, the merged map is still laid over the world map
            // below, so the view shows it for this session.
            if(storedMap.canSaveTo(fileName))
                try
                {
                    storedMap.save(fileName, masterMap);
                }
                catch(IOException e)
                {
                    System.out.println("Failed to write to historic map file " + fileName);
                }
            else
            {
                setStatus("Could not write to historic map file...");
                System.out.println("Failed to write to historic map file " + fileName);
            }
            // The merged stored map replaces any earlier overlay, and the overview is given the
            // map again so it redraws with the new data.
            map.setOverlay(storedMap);
            setStatus("");
            mapView.setMap(map);
            mapView.repaint();
            hexMap.repaint();
            repaint();
        }
        catch(Exception e)
        {
            // Any failure, including a missing or unreadable stored map file, ends the merge here,
            // and the overlay is not changed.
            setStatus("Failed to merge map file " + mapFileName);
            System.out.println("Failed to access historic map file game" + gameId + "_" + "mapfile.msk");
        }
    }

    /**
     * Keeps a per-game map file of every hex the player has seen. It is called by applyReport with
     * the report's map, the player's clan and the map's command cells. Report entries are
     * collected first, then non-expired stored entries for hexes outside the current view. Terrain
     * visible this turn is written into the stored map, overriding older values, and the result is
     * saved and laid over the world map.
     */
    private void loadHistoricMap(WorldMap map, Region clan, Enumeration commands)
    {
        // Demo reports and applet sessions never touch the local map file.
        if(applet != null || demoMode)
            return;
        // Report entries are keyed as in mergeMapFile and are kept with no expiry test.
        Hashtable masterMap = new Hashtable();
        while(commands.hasMoreElements())
        {
            Command command = (Command)commands.nextElement();
            Integer key = new Integer(command.getUnitId() * 10000 + command.getTargetX());
            if(masterMap.get(key) == null)
                masterMap.put(key, command);
        }

        try
        {
            // Marks the hexes the clan can currently see with mask value 1. The hasTerrainAt
            // checks with 1 below depend on this running first.
            computeViewport(map, clan, false, (byte)1);
            setStatus("Reading historic map file...");
            // The old overlay is removed here and replaced at the end with the updated stored map.
            map.setOverlay(null);
            GridMap storedMap;
            try
            {
                storedMap = new GridMap();
                storedMap.load("game" + gameId + "_" + "mapfile.msk");
                commands = storedMap.getElements();
                while(commands.hasMoreElements())
                {
                    Command command = (Command)commands.nextElement();
                    if(command.getAmount() >= gameState.getGoNumber())
                    {
                        Integer key = new Integer(command.getUnitId() * 10000 + command.getTargetX());
                        // A stored entry is skipped when the report already has one for that key
                        // or when its hex is in view this turn, so visible hexes are described
                        // only by the current report.
                        if(masterMap.get(key) == null && !map.hasTerrainAt(command.getUnitId(), command.getTargetX(), (byte)1))
                            masterMap.put(key, command);
                    }
                }
                // The combined entries are shown on hexMap before the terrain update, so they stay
                // even if the save below fails.
                hexMap.setCommands(masterMap);
            }
            catch(IOException e)
            {
                // A missing file is not an error here: storedMap becomes null and a fresh map is
                // built from the report's bounds.
                System.out.println("Failed to locate historic map file game" + gameId + "_" + "mapfile.msk");
                storedMap = null;
            }
            setStatus("Updating historic map file...");
            Rectangle areaRect = map.getBounds();
            // The new grid starts at an even x, and its array has width / 2 + 2 columns by height
            // rows. For bounds at x 7 with width 30, it starts at 6 with a 17 by height array.
            if(storedMap == null)
            {
                int xstart = areaRect.x;
                if(xstart % 2 > 0)
                    xstart--;
                byte areaMap[][] = new byte[areaRect.width / 2 + 2][areaRect.height];
                storedMap = new GridMap(xstart, areaRect.y, areaMap);
            }
            // Only hexes in view (mask 1) are written. The report's terrain always replaces the
            // stored value, and a mismatch is printed first.
            for(int i = areaRect.x; i < areaRect.x + areaRect.width; i++)
            {
                for(int j = areaRect.y; j < areaRect.y + areaRect.height; j++)
                    if(map.hasTerrainAt(i, j, (byte)1))
                    {
                        if(storedMap.isSet(i, j))
                        {
                            byte storedTerrain = storedMap.getValue(i, j);
                            byte reportedTerrain = map.getTerrain(i, j);
                            if(storedTerrain != reportedTerrain)
                                System.out.println("Your local map thought hex " + i + "," + j + " was hex type " + storedTerrain + " but it is really type " + reportedTerrain + ", fixed now");
                        }
                        storedMap.setCell(i, j, true, map.getTerrain(i, j));
                    }

                if(i % 10 == 0)
                    setStatus("Updating historic map file...(" + i + " of " + (areaRect.x + areaRect.width) + ")");
            }

            System.out.println("Updating historic map file:game" + gameId + "_" + "mapfile.msk");
            setStatus("Writing historic map file...");
            String mapName = "game" + gameId + "_" + "mapfile.msk";
            // A write failure is only logged, and the overlay below still uses the updated map for
            // this session.
            if(storedMap.canSaveTo(mapName))
                try
                {
                    storedMap.save(mapName, masterMap);
                }
                catch(IOException e)
                {
                    System.out.println("Failed to write to historic map file " + mapName);
                }
            else
            {
                setStatus("Could not write historic map file...");
                System.out.println("Failed to write to historic map file " + mapName);
            }
            map.setOverlay(storedMap);
            setStatus("");
        }
        catch(Exception e)
        {
            // Also reached when computeViewport or the grid update throws. The overlay then stays
            // null, as cleared above.
            System.out.println("Failed to access historic map file game" + gameId + "_" + "mapfile.msk");
        }
    }

    /**
     * A null report, for example from a cancelled file chooser, is ignored. With a prompt, a
     * password remembered by fetchReport is checked directly, and otherwise the report goes to the
     * password dialog. Demo, resume and unprompted loads skip the check.
     */
    private void loadGoReport(GoReport report, boolean promptPassword)
    {
        if(report != null)
            if(promptPassword)
            {
                if(password != null)
                {
                    applyReport(report, password, true);
                } else
                {
                    // The dialog is created once and reused for later reports.
                    if(passwordDialog == null)
                        passwordDialog = new PasswordDialog(this);
                    passwordDialog.requestPassword(report);
                }
            } else
            {
                applyReport(report, null, false);
            }
    }

    /**
     * Applies a parsed report to the client. A password mismatch sends it back through
     * loadGoReport. Otherwise the report text is saved for resume, the map data and limits are
     * stored and the per-game settings are loaded. The historic map is then merged and setupGame
     * rebuilds the tables and views, after which the slide fields, version warning and mail are
     * handled.
     */
    final void applyReport(GoReport report, String inPass, boolean verifyPassword)
    {
        // Cleared before checking, so a wrong remembered password is used only once. After a
        // mismatch, loadGoReport finds password null and opens the dialog instead of looping.
        password = null;
        if(report != null)
        {
            ownOrder = report.hasOwnOrder();
            AccountAdminOrder reportPlayer = report.getPlayer();
            // inPass is compared only when verifyPassword is true. The unverified paths pass null
            // for it.
            if(verifyPassword && !inPass.equals(reportPlayer.getPassword()))
            {
                setStatus("BAD PASSWORD, TRY AGAIN");
                loadGoReport(report, true);
                return;
            }
            // Written to lastreport.txt so resumeLastGo can parse the same report again. Demo and
            // applet runs skip the write.
            saveLastReport(report.takeText());
            // Icons are flushed before the new tables arrive. setupGame preloads them again.
            MetaIconCache.flushCache();
            hexMap.setCommands(report.getCommands());
            hexMap.setHighlights(report.getOrders());
            gameState = report.getDate();
            // The report's resource limit becomes the game id, which names the map file and
            // settings. It must be set before loadSettings and loadHistoricMap.
            gameId = report.getResourceLimit();
            maxOrders = report.getMaxOrders();
            maxUnits = report.getMaxUnits();
            maxBuildings = report.getMaxBuildings();
            // Reads this game's saved map marks into markList. setupGame later passes them to
            // setMapMarks.
            loadSettings();
            infoArea.setText("");
            RegionTable ownResources = report.getOwnResources();
            RegionTable openResources = report.getOpenResources();
            WorldMap worldMap = report.getMap();
            String clanName = report.getPlayerName();
            // The clan region comes from openResources by the report's player name, and the cells
            // are those just set on hexMap from the report.
            loadHistoricMap(worldMap, (Region)openResources.get(clanName), hexMap.getCells());
            // Cleared before setupGame. The demo action sets demoMode again after this method
            // returns.
            demoMode = false;
            setupGame(reportPlayer, clanName, report.getNotice(), ownResources, openResources, worldMap);
            // Reports outside versions 5 to 15 add a version warning to the info text.
            if(report.getVersion() < 5 || report.getVersion() > 15)
                showVersionConflict(report.getVersion());
            // Loading any report cancels a pending join.
            if(newPlayerMode)
            {
                newPlayerMode = false;
                setStatus("New player orders cancelled");
            }
            // The slide fields come from the report's player record and replace any earlier
            // values.
            slideLength = reportPlayer.getSlideDuration();
            slideStart = reportPlayer.getTurnsTilSlide();
            slideOffset = reportPlayer.getTurnsTilHallDestruct();
            // Report extras become mail. Any mail in the Incoming folder opens the mail window
            // right away.
            getMailBox().addEmails(report.getExtras());
            if(getMailBox().getFolder("Incoming").size() > 0)
                openEmail();
        }
    }

    /**
     * Installs a new game state. pendingOrders is a separate record copied field by field from the
     * report player, so edits to it leave reportOrders as the report gave it; encodeOrders writes
     * both. The method then builds the path finder, sets both tables, starts in order entry and
     * centres the map on the clan's most costly titan. If no titan costs more than 0, it centres
     * on the middle of the map bounds.
     */
    public final void setupGame(AccountAdminOrder player, String playerClan, String info, RegionTable ownResources, RegionTable openResources, WorldMap worldMap)
    {
        infoText = info;
        reportOrders = player;
        clientSettings.setPlayerId(reportOrders.getAccountId());
        pendingOrders = new AccountAdminOrder(reportOrders.getAccountId(), reportOrders.getPlayerId(), reportOrders.getCredits(), reportOrders.getName(), reportOrders.getEmail(), reportOrders.getBanner(), reportOrders.getPassword(), reportOrders.getClanName(), reportOrders.isMail(), reportOrders.isHtml(), reportOrders.getTurnsTilSlide(), reportOrders.getSlideDuration(), reportOrders.getTurnsTilHallDestruct());
        this.worldMap = worldMap;
        // Built for this map only. moveTitan uses it when the direct route costs too much.
        pathFinder = new PathFinder(this.worldMap);
        lastTurnTable = ownResources;
        newTurnTable = openResources;
        clanName = playerClan;
        viewMode = 2;
        paletteBinder = new PaletteBinder(lastTurnTable, newTurnTable, this, clanName);
        MetaIconCache.preload(lastTurnTable, newTurnTable, hexMap);
        // A first scroll position at the middle of the map size, before the titan-based centre
        // below replaces it.
        int halfMapX = this.worldMap.getSize().width / 2;
        int halfMapY = this.worldMap.getSize().height / 2;
        hexMap.setMap(this.worldMap, halfMapX, halfMapY, mapView);
        // Needs pendingOrders, the tables and the map set above, since showTurn reads the restart
        // flag and fills hexMap. It opens order entry unless a restart order forces the last-turn
        // view.
        showTurn(1);
        mapView.setMap(this.worldMap);
        Rectangle mapBounds = this.worldMap.getBounds();
        Enumeration titanEnum = ((Region)newTurnTable.get(clanName)).pieceEnumeration();
        // The scan uses newTurnTable. Because the test is strictly greater, the first titan with
        // the highest cost wins a tie.
        int maxClanCost = 0;
        int centreX = mapBounds.x + mapBounds.width / 2;
        int centreY = mapBounds.y + mapBounds.height / 2;
        // centre on the clan's most costly titan
        while(titanEnum.hasMoreElements())
        {
            Titan titan = (Titan)titanEnum.nextElement();
            if(titan.getCost() > maxClanCost)
            {
                maxClanCost = titan.getCost();
                centreX = titan.getPositionX();
                centreY = titan.getPositionY();
            }
        }
        selectedPoint = hexMap.clampScroll(centreX, centreY);

        mapView.setSelection(selectedPoint, hexMap.getVisibleHexes());
        hexMap.repaint();
        mapView.repaint();
        // Re-selecting the current titan refreshes the panels and listener for the new tables. It
        // also resets the key modes. The marks loadSettings read reach the menu and the map here,
        // and setMapMarks ends by updating the menus.
        selectTitan(selectedTitan);
        setMapMarks(markList);
    }

    /**
     * Switches between the last-turn view (2) and order entry (1). It points activeTable at the
     * matching table and recomputes the player's averages. It then rebuilds the clan list with the
     * player's clan first and the rest sorted, relinks totems and reselects the player's clan and
     * the previously selected titan. updatingSelection blocks list callbacks for the whole
     * rebuild.
     */
    private void showTurn(int targetViewMode)
    {
        updatingSelection = true;
        overlayRegion = null;
        // With a restart order set, only the last-turn view can be shown.
        if(pendingOrders.isRestart())
            targetViewMode = 2;
        viewMode = targetViewMode;
        // The report's info text is shown only in the last-turn view, and order entry starts with
        // an empty info area.
        if(viewMode == 2)
        {
            activeTable = lastTurnTable;
            infoArea.setText(infoText);
            infoArea.setCaretPosition(0);
        } else
        {
            activeTable = newTurnTable;
            infoArea.setText("");
        }
        // Must be looked up before the loop below and before linkNearbyTitans, which both use it.
        playerRegion = (Region)activeTable.get(clanName);
        // The lowest elevation among surviving titans that carry weapons. It stays at 1000000000
        // when there are none, and is then passed to MetaIconCache.setScale.
        int lowestElevation = 1000000000;
        // The sums cover surviving titans only, but the division below uses pieceCount. For 3
        // pieces with one destroyed and survivor values 4 and 6, the average is 10 / 3, which is 3
        // after truncation.
        avgMoveRange = 0;
        avgWeaponRange = 0;
        for(Enumeration titanEnum = playerRegion.pieceEnumeration(); titanEnum.hasMoreElements();)
        {
            Titan titan = (Titan)titanEnum.nextElement();
            if(!titan.isDestroyed())
            {
                avgMoveRange += titan.grossProfit();
                avgWeaponRange += titan.weaponsSize();
                // Only titans with power above 0 count towards the lowest elevation.
                if(titan.getElevation() < lowestElevation && titan.getPower() > 0)
                    lowestElevation = titan.getElevation();
            }
        }

        avgMoveRange = (int)((double)avgMoveRange / playerRegion.pieceCount());
        avgWeaponRange = (int)((double)avgWeaponRange / playerRegion.pieceCount());
        MetaIconCache.setScale(lowestElevation);
        // The current go number goes with the table, so the map can show its data for this turn.
        hexMap.setData(activeTable, clanName, gameState.getGoNumber());
        // Detached while clanNames is rewritten and re-attached after setListData.
        clanList.removeListSelectionListener(this);
        clanNames.clear();
        clanNames.addElement(clanName);
        String otherClans[] = null;
        // Sized for every clan except the player's, and filled with the names that differ from
        // clanName.
        otherClans = new String[activeTable.size() - 1];
        int count = 0;
        for(Enumeration resEnum = activeTable.elements(); resEnum.hasMoreElements();)
        {
            String name = ((Region)resEnum.nextElement()).getResources().getClanName();
            if(!name.equals(clanName))
                otherClans[count++] = name;
        }

        // Sorted without regard to case, while the player's own clan stays first in the list.
        String sortedClans[] = sortNames(otherClans);
        for(int i = 0; i < sortedClans.length; i++)
            clanNames.addElement(sortedClans[i]);

        // Cleared so that selectClan below always reloads the titan list from the new table.
        selectedRegion = null;
        clanList.setListData(clanNames);
        clanList.addListSelectionListener(this);
        // Must follow the playerRegion and activeTable updates, because it recomputes the view
        // mask from them.
        linkNearbyTitans();
        selectClan(playerRegion.getResources().getClanName(), false);
        // The titan is looked up by name in the newly active clan, so the selection follows the
        // same unit across tables. A name not found there gives null and clears the selection.
        if(selectedTitan != null)
        {
            String selName = selectedTitan.getName();
            selectTitan(playerRegion.getPieceByName(selName));
        }
        hexMap.repaint();
        updateTitle();
        // Cleared before updateMenus so that later list events are handled normally.
        updatingSelection = false;
        updateMenus();
    }

    /**
     * Standalone, it saves the orders, the layout and the marks, then ends the process with
     * System.exit. As an applet it only hides the frame.
     */
    public final void exitApplication()
    {
        if(applet == null)
        {
            // Orders are saved first so a session can be resumed from lastorder.txt and
            // lastreport.txt.
            saveLastOrders();
            saveWindowSettings();
            saveMarks();
            System.exit(0);
        }
        setVisible(false);
    }

    /**
     * Overwrites lastreport.txt in the working directory. A failure is only printed.
     */
    private void saveLastReport(String report)
    {
        if(applet != null || demoMode)
            return;
        try
        {
            File f = new File("lastreport.txt");
            FileOutputStream out = new FileOutputStream(f);
            PrintWriter writer = new PrintWriter(out);
            writer.print(report);
            writer.flush();
            out.close();
        }
        catch(Exception e)
        {
            System.out.println("Failed to write tmp report file:" + e.getMessage());
        }
    }

    /**
     * Skipped with no loaded table and no join request, because there would be nothing to encode.
     */
    private void saveLastOrders()
    {
        // Applet sessions and demo mode are also skipped, like the other local file writes in this
        // class.
        if(applet != null || activeTable == null && !newPlayerMode || demoMode)
            return;
        try
        {
            // The orders are encoded before the file is opened, so an encoding failure leaves the
            // previous lastorder.txt untouched.
            String orders = encodeOrders();
            File f = new File("lastorder.txt");
            FileOutputStream out = new FileOutputStream(f);
            PrintWriter writer = new PrintWriter(out);
            writer.print(orders);
            writer.flush();
            out.close();
        }
        catch(Exception e)
        {
            System.out.println("Failed to write tmp orders file:" + e.getMessage());
        }
    }

    /**
     * Rebuilds the last session from lastorder.txt and lastreport.txt. A saved join request only
     * restores newPlayerMode, the join record and its game id. Turn orders are applied only if the
     * report re-parses, the clan name matches, and the go number equals the report's.
     */
    public final void resumeLastGo()
    {
        if(applet != null || demoMode)
            return;
        try
        {
            setStatus("Please wait...");
            File orderFile = new File("lastorder.txt");
            FileInputStream orderIn = new FileInputStream(orderFile);
            DataInputStream dataIn = new DataInputStream(orderIn);
            // The stream is closed as soon as the reader is built, and every later value comes
            // from the reader's getters.
            OrderFileReader orderReader = new OrderFileReader(dataIn);
            dataIn.close();
            // A saved join request needs no report. It sets the join mode and game id and rebuilds
            // pendingOrders with account id and credits of 0.
            if(orderReader.isJoinRequest())
            {
                newPlayerMode = true;
                gameId = orderReader.getGameId();
                AdminOrder joinOrder = orderReader.getPendingOrders();
                pendingOrders = new AccountAdminOrder(0, joinOrder.getPlayerId(), 0, joinOrder.getName(), joinOrder.getEmail(), joinOrder.getBanner(), joinOrder.getPassword(), joinOrder.getClanName(), joinOrder.isMail(), joinOrder.isHtml(), joinOrder.getTurnsTilSlide(), joinOrder.getSlideDuration(), joinOrder.getTurnsTilHallDestruct());
                pendingOrders.setNewPlayer(joinOrder.isNewPlayer());
            } else
            {
                File reportFile = new File("lastreport.txt");
                FileInputStream reportIn = new FileInputStream(reportFile);
                // The whole report is read with one read call into an array sized to the file's
                // length, then turned into a String.
                byte reportBytes[] = new byte[(int)reportFile.length()];
                reportIn.read(reportBytes);
                reportIn.close();
                String report = new String(reportBytes);
                // Zeroed before loading. applyReport sets them from the report, and on success
                // they are replaced again from the saved pending record below.
                slideLength = 0;
                slideStart = 0;
                slideOffset = 0;
                GoReport savedReport = new GoReport();
                savedReport.parse(report);
                // Loaded without a password prompt. This sets playerRegion, gameState and
                // pendingOrders, which the checks below use.
                loadGoReport(savedReport, false);
                AdminOrder reportRecord = orderReader.getReportOrders();
                // The saved orders must be for the clan in the saved report.
                if(!reportRecord.getClanName().equals(playerRegion.getResources().getClanName()))
                {
                    setStatus("FAILED - the orders found were for clan " + reportRecord.getClanName());
                    return;
                }
                // The go numbers must match exactly. With a report for go 41, orders saved at go
                // 40 are refused as old, and orders saved at go 42 mean the report is old.
                if(gameState.getGoNumber() > orderReader.getGoNumber())
                {
                    setStatus("FAILED - the orders found were for an old turn");
                    return;
                }
                // This failure is written straight to messageLabel, which is what setStatus does.
                if(gameState.getGoNumber() < orderReader.getGoNumber())
                {
                    messageLabel.setText("FAILED - the turn report is an old one, you should get the new one before playing");
                    return;
                }
                slideLength = 0;
                slideStart = 0;
                slideOffset = 0;
                AdminOrder pendingRecord = orderReader.getPendingOrders();
                slideLength = pendingRecord.getSlideDuration();
                slideStart = pendingRecord.getTurnsTilSlide();
                slideOffset = pendingRecord.getTurnsTilHallDestruct();
                // The saved values are copied into the pendingOrders that setupGame just built,
                // rather than replacing it, so the account id and credits from the report stay.
                pendingOrders.setName(pendingRecord.getName());
                pendingOrders.setEmail(pendingRecord.getEmail());
                pendingOrders.setBanner(pendingRecord.getBanner());
                pendingOrders.setPassword(pendingRecord.getPassword());
                pendingOrders.setClanName(pendingRecord.getClanName());
                pendingOrders.setMail(pendingRecord.isMail());
                pendingOrders.setHtml(pendingRecord.isHtml());
                pendingOrders.setNewPlayer(pendingRecord.isNewPlayer());
                pendingOrders.setRestart(pendingRecord.isRestart());
                pendingOrders.setSlideDuration(pendingRecord.getSlideDuration());
                pendingOrders.setTurnsTilSlide(pendingRecord.getTurnsTilSlide());
                pendingOrders.setTurnsTilHallDestruct(pendingRecord.getTurnsTilHallDestruct());
                // Titan orders are matched to pieces by structure id. Ids not found in the player's
                // region are reported and skipped, not fatal.
                for(Enumeration ordEnum = orderReader.getOrderList().elements(); ordEnum.hasMoreElements();)
                {
                    UnitOrder unitOrder = (UnitOrder)ordEnum.nextElement();
                    Titan titan = playerRegion.getPieceById(unitOrder.getUnitId());
                    if(titan == null)
                        System.out.println("FAILED TO FIND TITAN " + unitOrder.getUnitId());
                    else
                        unitOrder.saveState(titan);
                }

            }
            // Also reached after a join request, so the title and menus show the join mode.
            updateTitle();
            updateMenus();
        }
        catch(Exception e)
        {
            // Reached on any failure: a missing file, a parse error or a null looked up during the
            // checks.
            setStatus("FAILED - sorry you will have get the report again");
            System.out.println("Failed to read tmp order and or report files:" + e.getMessage());
            e.printStackTrace(System.out);
        }
    }

    /**
     * Working directory of the process, used as the start folder of both file choosers.
     */
    public final String userDirectory()
    {
        return System.getProperty("user.dir");
    }

    /**
     * The right panel width and the bottom height are stored as distances from the frame's right
     * and bottom edges. For a frame 1000 wide with the right divider at 700, 300 is saved, and
     * loadWindowSettings rebuilds the divider from the frame width at load time.
     */
    private void saveWindowSettings()
    {
        clientSettings.setBounds(getBounds());
        clientSettings.setLeftPanelWidth(leftSplit.getDividerLocation());
        // Stored as a width from the right edge rather than a divider position, so it still fits
        // if the frame size changes.
        clientSettings.setRightPanelWidth(getSize().width - rightSplit.getDividerLocation());
        clientSettings.setBottomHeight(getSize().height - mainSplit.getDividerLocation());
        clientSettings.setShowBiomass(showBioMassItem.isSelected());
        clientSettings.setShowOrders(showAllOrdersItem.isSelected());
        clientSettings.setShowBorders(showBordersItem.isSelected());
        clientSettings.setShowHealth(showHealthItem.isSelected());
        clientSettings.setShowClanColors(showClanColourItem.isSelected());
        clientSettings.saveDefaultSettings();
    }

    /**
     * Restores the layout and view flags saved by saveWindowSettings. The flags are set on both
     * the check box and hexMap, because itemStateChanged ignores the check boxes until a report is
     * loaded.
     */
    public final void loadWindowSettings()
    {
        clientSettings.loadDefaultSettings();
        if(clientSettings.getBounds() == null)
            return;
        Rectangle dims = clientSettings.getBounds();
        Dimension screenDims = getToolkit().getScreenSize();
        // Saved bounds are used only if they are plausible: the corner no further than 10 pixels
        // off screen, the size at most 20 pixels larger than the screen and both sides over 40. A
        // width of 2000 on a 1920-wide screen is refused, and the frame keeps its size.
        if(dims.x >= -10 && dims.y >= -10 && dims.width <= screenDims.width + 20 && dims.height <= screenDims.height + 20 && dims.width > 40 && dims.height > 40)
        {
            setLocation(dims.x, dims.y);
            setSize(dims.width, dims.height);
        }
        // The dividers are set even when the saved bounds were refused, using the frame's current
        // size.
        int leftPanelWidth = clientSettings.getLeftPanelWidth();
        int rightPanelWidth = clientSettings.getRightPanelWidth();
        int mapPanelHeight = clientSettings.getBottomHeight();
        leftSplit.setDividerLocation(leftPanelWidth);
        rightSplit.setDividerLocation(getSize().width - rightPanelWidth);
        mainSplit.setDividerLocation(getSize().height - mapPanelHeight);
        // The tactical and titan check boxes are not saved, so they keep the constructor's
        // defaults.
        showBioMassItem.setSelected(clientSettings.isShowBiomass());
        hexMap.setShowResources(clientSettings.isShowBiomass());
        showAllOrdersItem.setSelected(clientSettings.isShowOrders());
        hexMap.setFullRedraw(clientSettings.isShowOrders());
        showBordersItem.setSelected(clientSettings.isShowBorders());
        hexMap.setShowHidden(clientSettings.isShowBorders());
        showHealthItem.setSelected(clientSettings.isShowHealth());
        MetaIconCache.setShowBars(clientSettings.isShowHealth());
        showClanColourItem.setSelected(clientSettings.isShowClanColors());
        hexMap.setHideOwn(clientSettings.isShowClanColors());
        // Marks are cleared here. The real list is read by loadSettings once a report supplies
        // gameId, and setupGame hands it on to the menu and the map.
        setMapMarks(new Vector());
    }

    /**
     * Marks are saved per gameId, so each game keeps its own list.
     */
    public final void saveMarks()
    {
        clientSettings.setMapMarkers(markList);
        clientSettings.saveGameSettings(gameId);
    }

    /**
     * Must run after gameId is set. applyReport calls it and setupGame later passes markList on to
     * setMapMarks.
     */
    public final void loadSettings()
    {
        clientSettings.loadGameSettings(gameId);
        markList = clientSettings.getMapMarkers();
    }

    /**
     * Versions below 1 are ignored. The warning is added before the current info text, so it
     * appears at the top, and 15 is given as the client's version.
     */
    public final void showVersionConflict(int version)
    {
        if(version < 1)
            return;
        infoText = "Possible version conflict, check the web site (www.games-host.example) to download\nversion " + version + ".  Your current version is " + 15 + "\n" + infoText;
        infoArea.setText(infoText);
        infoArea.setCaretPosition(0);
    }

    /**
     * A new InfoDialog is built for every message.
     */
    public final void showMessage(String title, String msg)
    {
        infoDialog = new InfoDialog(this);
        infoDialog.showMessage(title, msg);
    }

    /**
     * Sets the title and the info text for the current view. Game id 2 is labelled slow and every
     * other id fast. In order entry the title shows the next go number, so go 41 shows (42). The
     * titan panel is interactive only in order entry while the player's own clan is selected.
     */
    private void updateTitle()
    {
        String mode = "(fast game)";
        if(gameId == 2)
            mode = "(slow game)";
        if(viewMode == 2)
        {
            // A pending restart replaces the info text with restart instructions.
            if(pendingOrders.isRestart())
            {
                setTitle("Tartarus " + mode + "- Viewing last turn - restart order issued");
                infoArea.setText("You have set the restart order, no other orders will be sent other\nthan the restart.  To cancel the restart, open the\nplayer.restart dialog again and hit No.");
                infoArea.setCaretPosition(0);
            } else
            {
                setTitle("Tartarus " + mode + "- Viewing last turn (" + gameState.toString() + "), cannot enter orders");
            }
            // The slide notice replaces the info text only when no titan is selected, since
            // selectTitan shows a titan's message there.
            if(slideLength > 0 && selectedTitan == null)
            {
                infoArea.setText("You have set a slide order, your slide starts in " + slideStart + " turn(s) " + "and lasts for " + slideLength + " days.  To cancel the slide, open the " + "player.slide dialog again and hit cancel.");
                infoArea.setCaretPosition(0);
            }
        } else
        {
            String title = "Tartarus " + mode + "- Enter orders for next turn (" + (gameState.getGoNumber() + 1) + ")";
            if(slideLength > 0)
                title = "Slide starts in " + slideStart + " (duration=" + slideLength + "), enter orders now";
            setTitle(title);
        }
        if(viewMode == 2)
            titanPanel.setInteractive(false);
        else
        if(selectedRegion != playerRegion)
            titanPanel.setInteractive(false);
        else
            titanPanel.setInteractive(true);
    }

    /**
     * Returns null when the chooser is cancelled or the file cannot be read. In the failure case a
     * version other than 15 also adds a version warning.
     */
    public final GoReport readReportFile()
    {
        GoReport report = new GoReport();
        File goReportFile = null;
        try
        {
            goReportFile = chooseLoadFile();
            if(goReportFile == null)
                return null;
            report.load(goReportFile);
            return report;
        }
        catch(IOException e)
        {
            // A report that failed to load may still have read its version, and that version is
            // checked against 15.
            if(report.getVersion() != 15)
                showVersionConflict(report.getVersion());
            setStatus("Could not read data within file " + goReportFile.getAbsoluteFile());
        }
        return null;
    }

    /**
     * The chooser is created once, so it reopens in the last folder used.
     */
    private File chooseLoadFile()
    {
        if(loadChooser == null)
            loadChooser = new JFileChooser(userDirectory());
        loadChooser.setDialogTitle("Load go report file");
        int returnVal = loadChooser.showOpenDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION)
            return loadChooser.getSelectedFile();
        return null;
    }

    /**
     * Writes the same banner-wrapped text that encodeOrders builds. Cancelling the dialog writes
     * nothing, and a write error only sets the status.
     */
    public final void saveOrdersToFile()
    {
        if(saveChooser == null)
            saveChooser = new JFileChooser(userDirectory());
        saveChooser.setDialogTitle("Save orders to file");
        int retVal = saveChooser.showSaveDialog(this);
        if(retVal != JFileChooser.APPROVE_OPTION)
            return;
        File f = saveChooser.getSelectedFile();
        try
        {
            String orders = encodeOrders();
            FileOutputStream os = new FileOutputStream(f);
            DataOutputStream out = new DataOutputStream(os);
            // writeBytes writes the low eight bits of each char, one byte per char.
            out.writeBytes(orders);
            os.close();
        }
        catch(IOException e)
        {
            setStatus("*** Failed to save to file ***");
        }
    }

    /**
     * Order file layout, in order: version length and text, a flag byte (1 means join request, 0
     * means turn orders), gameId, then either the new player's record or the go number, the
     * report's player record, the pending record, the count of surviving titans, one UnitOrder
     * per surviving titan, an email count as a short, and each unsent email as a length-prefixed
     * string. The bytes are then encoded with DataCodec and wrapped in GoReport.BANNER at both ends.
     */
    private String encodeOrders()
        throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(out);
        // This version string is written into the order file and is separate from the number 15
        // that reports are checked against.
        String version = "15.06";
        dataOut.writeInt(version.length());
        dataOut.writeBytes(version);
        if(newPlayerMode)
        {
            // A join request carries only the game id and the new player's pending record, with no
            // turn or titan data.
            dataOut.writeByte(1);
            dataOut.writeInt(gameId);
            pendingOrders.writeTo(dataOut);
        } else
        {
            dataOut.writeByte(0);
            dataOut.writeInt(gameId);
            dataOut.writeInt(gameState.getGoNumber());
            reportOrders.writeTo(dataOut);
            // The current slide values are copied into pendingOrders just before it is written, so
            // the encoded record always carries them.
            pendingOrders.setTurnsTilHallDestruct(slideOffset);
            pendingOrders.setSlideDuration(slideLength);
            pendingOrders.setTurnsTilSlide(slideStart);
            pendingOrders.writeTo(dataOut);
            // Titans come from newTurnTable, the order-entry table, in either view mode.
            Region region = (Region)newTurnTable.get(clanName);
            // Survivors are counted first because their number is written before their records.
            // Both loops use the same isDestroyed test, so the count matches the records that
            // follow.
            int survivors = 0;
            Enumeration countEnum = region.pieceEnumeration();
            while(countEnum.hasMoreElements())
                if(!((Titan)countEnum.nextElement()).isDestroyed())
                    survivors++;
            dataOut.writeInt(survivors);
            Enumeration titanEnum = region.pieceEnumeration();
            while(titanEnum.hasMoreElements()) 
            {
                Titan titan = (Titan)titanEnum.nextElement();
                if(!titan.isDestroyed())
                {
                    UnitOrder unitOrder = new UnitOrder(titan);
                    unitOrder.writeTo(dataOut);
                }
            }
            // Unsent outgoing mail goes with the orders, with its count written as a short.
            Collection emails = mailBox.getFolder("Unsent Outgoing");
            dataOut.writeShort((short)emails.size());
            for(Email email : (Collection<Email>)emails)
            {
                String emailStr = email.serialize();
                // The length is the String's char count, and writeBytes writes one byte per char,
                // so the prefix matches the bytes written.
                dataOut.writeInt(emailStr.length());
                dataOut.writeBytes(emailStr);
            }

        }
        // The bytes are encoded with DataCodec and wrapped in the report banner at both ends.
        return GoReport.BANNER + DataCodec.encode(out.toByteArray()) + GoReport.BANNER;
    }

    /**
     * Sets a move order from the titan's hex, or from the end of its planned path in cumulative
     * mode. The allowance is selectedTitan.getFireRate(). The direct route is priced by terrain
     * and used if it fits, and otherwise the path finder's cheapest route is used. On success the
     * old path drawing is cleared, setEscort stores the cost and path and the titan is drawn
     * again.
     */
    private void moveTitan(Titan pTitan, Hex target)
    {
        if(pTitan == null)
            return;
        // Clan halls never move, whatever the mode.
        if(pTitan.isClanHall())
        {
            setStatus("Clan Halls cannot move!  Defend them to the death");
            return;
        }
        // Quick bounding check before any routing: each axis may differ by at most the allowance
        // plus one. With an allowance of 3, a target 5 columns away is refused at once.
        int xDiff = Math.abs(target.getX() - pTitan.getPositionX());
        int yDiff = Math.abs(target.getY() - pTitan.getPositionY());
        if(xDiff > selectedTitan.getFireRate() + 1 || yDiff > selectedTitan.getFireRate() + 1)
        {
            setStatus("Illegal move - way too far,  max allowed is " + selectedTitan.getFireRate());
            return;
        }
        // The route starts at the titan's own hex unless cumulative mode continues a planned path.
        Hex source = new Hex(pTitan.getPositionX(), pTitan.getPositionY());
        Vector path = pTitan.getEscortUnits();
        int moveCost = 0;
        // In cumulative mode the new route is added after the existing escort path, and the cost
        // starts from getCrewAlloc(5). Otherwise the old path is discarded.
        if(cumulativeMode)
        {
            if(path != null && path.size() > 0)
                source = (Hex)path.lastElement();
            moveCost = pTitan.getCrewAlloc(5);
        } else
        {
            path = new Vector();
        }
        // first try the direct route, falling back to the path finder if it is too costly
        int routeCost = moveCost;
        Vector directRoute = source.routeTo(target.getX(), target.getY());
        for(Enumeration e = directRoute.elements(); e.hasMoreElements();)
        {
            Hex step = (Hex)e.nextElement();
            byte hexType = worldMap.getTerrain(step.getX(), step.getY());
            // Terrain prices: 0 (Chaos Sea) is 10000, which always fails; 1 is 1, 2 is 2 and 3 is
            // 3; other values cost nothing. With an allowance of 4, a lowland, highland, mountain
            // route runs up 1, 3 and 6, stops at 6 and falls back to the path finder.
            switch(hexType)
            {
            case 0:
                routeCost = 10000;
                break;

            case 1:
                routeCost++;
                break;

            case 2:
                routeCost += 2;
                break;

            case 3:
                routeCost += 3;
                break;

            default:
                break;
            }
            // Pricing stops as soon as the allowance is exceeded.
            if(routeCost > selectedTitan.getFireRate())
                break;
        }

        Vector newPath;
        // The direct route fits: its steps are added after the kept path, and its cost becomes the
        // move cost.
        if(routeCost <= selectedTitan.getFireRate())
        {
            moveCost = routeCost;
            // Cloned, so the titan's current path is not changed until setEscort below.
            newPath = (Vector)path.clone();
            for(Enumeration e = directRoute.elements(); e.hasMoreElements();)
                newPath.addElement(e.nextElement());
        } else
        {
            // The cost map is built out to the larger of scan range and move range, plus one. A
            // target outside it gives a null node and is refused, as is one the scan never reached.
            int maxDistance = pTitan.computerSize();
            // The cost map is built out to the larger of scan range and move range, plus one.
            if(maxDistance < pTitan.grossProfit())
                maxDistance = pTitan.grossProfit();
            pathFinder.buildCostMap(source, maxDistance + 1);
            ScanNode dest = pathFinder.getNode(target.getX(), target.getY());
            if(dest == null || dest.getLowest() == ScanNode.CHEAPEST_UNKNOWN)
            {
                setStatus("Illegal move - too far,  max allowed is " + selectedTitan.getFireRate());
                return;
            }
            Vector foundPath = pathFinder.findPath(source, target);
            // The first node is the source hex itself, which is dropped so its cost is not charged
            // and it is not added twice.
            if(foundPath.size() > 0)
                foundPath.removeElementAt(0);
            newPath = (Vector)path.clone();
            for(Enumeration e = foundPath.elements(); e.hasMoreElements();)
            {
                ScanNode node = (ScanNode)e.nextElement();
                moveCost += node.getCost();
                Hex step = new Hex(node.getX(), node.getY());
                newPath.addElement(step);
            }
        }
        // The summed path cost can still exceed the allowance, for example when cumulative mode
        // started from an earlier cost. The order is then refused and the old path stays.
        if(moveCost > selectedTitan.getFireRate())
        {
            setStatus("Illegal move - too far, cost is " + moveCost + " but max allowed is " + selectedTitan.getFireRate());
        } else
        {
            // Drawn with false, true before the path changes and with true, false after, the same
            // pair that onTitanSet and onTitanChanged use.
            hexMap.drawUnit(selectedTitan, false, true, null);
            selectedTitan.setEscort(moveCost, newPath);
            selectedTitan.normalizeAllocation();
            hexMap.drawUnit(selectedTitan, true, false, null);
            setStatus("Move orders set, cost was " + moveCost + " move units");
        }
    }

    /**
     * TitanListener callback. Only the selected titan is redrawn, using the same flags as before a
     * change in moveTitan.
     */
    @Override
    public final void onTitanSet(Titan tr)
    {
        if(tr == selectedTitan)
            hexMap.drawUnit(selectedTitan, false, true, null);
    }

    /**
     * Pairs with onTitanSet: the selected titan is drawn again, and titanList is repainted so its
     * row matches.
     */
    @Override
    public final void onTitanChanged(Titan tr)
    {
        if(tr == selectedTitan)
        {
            hexMap.drawUnit(selectedTitan, true, false, null);
            titanList.repaint();
        }
    }

    /**
     * Loads a clan's surviving titans into the titan list. It then refreshes the title and, in
     * order entry, adds a one-line clan summary to the top of the info area.
     */
    private void selectClan(String clan, boolean force)
    {
        // The list is rebuilt only for a different clan, on first use, or when forced, as
        // valueChanged does.
        if(selectedRegion == null || force || !clan.equals(selectedRegion.getResources().getClanName()))
        {
            selectedRegion = (Region)activeTable.get(clan);
            clanList.setSelectedValue(clan, true);
            // Destroyed titans are left out of the list, so indexOfShip cannot find them.
            shipModel.clearShips();
            Enumeration shipEnum = selectedRegion.pieceEnumeration();
            while(shipEnum.hasMoreElements()) 
            {
                Titan titan = (Titan)shipEnum.nextElement();
                if(!titan.isDestroyed())
                    shipModel.addShip(titan, viewMode == 2);
            }
        }
        updateTitle();
        // Summary lines appear only in order entry. The player's own line quotes the fixed maximum
        // cost of 20000.
        if(viewMode == 1)
        {
            String oldText = infoArea.getText();
            String newText;
            if(selectedRegion != playerRegion)
                newText = "Clan " + selectedRegion.getResources().getClanName() + " [Score=" + selectedRegion.getResources().getScore() + ",Historic=" + selectedRegion.getResources().getHistScore() + "]" + ": " + selectedRegion.getResources().getMotto() + "\n";
            else
                newText = "Your clan " + selectedRegion.getResources().getClanName() + " [Max cost = " + 20000 + ",Current cost=" + selectedRegion.countAllCost() + ",Score = " + selectedRegion.getResources().getScore() + ",Historic score = " + selectedRegion.getResources().getHistScore() + ",Your clan might is " + selectedRegion.totalValue() + "]\n";
            // Not added again when the same line is already at the top, so reselecting a clan does
            // not stack copies.
            if(!oldText.startsWith(newText))
            {
                infoArea.setText(newText + oldText);
                infoArea.setCaretPosition(0);
            }
        }
    }

    // shell sort, ignoring case
    private String[] sortNames(String names[])
    {
        // Sorts a clone, so the caller's array is unchanged. The gaps halve from n / 2 down to 1.
        // For example, {"b", "A", "c"} comes back as A, b, c, and an empty array comes back empty.
        String sorted[] = names.clone();
        int n = sorted.length;
        for(int gap = n / 2; gap >= 1; gap /= 2)
        {
            for(int i = gap; i < n; i++)
            {
                String a = sorted[i];
                String ua = a.toUpperCase();
                int j;
                for(j = i; j >= gap && ua.compareTo(sorted[j - gap].toUpperCase()) < 0; j -= gap)
                    sorted[j] = sorted[j - gap];

                // Names that differ only in case compare equal, so their order depends on how the
                // passes move them.
                sorted[j] = a;
            }

        }

        return sorted;
    }

    /**
     * Makes a titan, or none when given null, the current selection. It detaches the listener from
     * the previous titan and restores its transparent hex, sets the new titan's elevation from its
     * terrain and syncs the clan and titan lists. Then it loads the titan panel. Every call ends
     * by clearing all the mode flags.
     */
    private void selectTitan(Titan pTitan)
    {
        // In order entry the info area is reset to the report text. Deselecting also shows when
        // orders were last sent.
        if(viewMode == 1)
        {
            String storedInfo = "";
            String lastOrders = clientSettings.getLastOrders();
            if(pTitan == null && lastOrders != null && lastOrders.length() > 0)
                storedInfo = "\nYou last sent orders on-line at :" + lastOrders + "\n";
            infoArea.setText(infoText + storedInfo);
            infoArea.setCaretPosition(0);
        }
        // Elevation follows the terrain under the titan: 2 (Highland) gives 1, 3 (Mountains) gives
        // 2, and anything else gives 0.
        if(worldMap != null && pTitan != null)
            switch(worldMap.getTerrain(pTitan.getPosition().getX(), pTitan.getPosition().getY()))
            {
            case 2:
                pTitan.setElevation(1);
                break;

            case 3:
                pTitan.setElevation(2);
                break;

            default:
                pTitan.setElevation(0);
                break;
            }
        // The old titan stops notifying this frame before the new one is attached, so only the
        // selected titan's changes reach onTitanSet and onTitanChanged.
        if(selectedTitan != null)
        {
            selectedTitan.removeListener(this);
            if(transparentMode && transparentHex != null)
            {
                hexMap.drawHex(transparentHex, false, false, null);
                transparentHex = null;
            }
            titanPanel.setPlayer(null, 0, 0, false);
        }
        // Set before the list updates below, which may call back into selectClan.
        selectedTitan = pTitan;
        hexMap.setSelected(pTitan);
        if(pTitan != null)
        {
            // The overview marks the area currently shown, not the titan's hex.
            selectedPoint = hexMap.getScroll();
            mapView.setSelection(selectedPoint, hexMap.getVisibleHexes());
            mapView.repaint();
            // In the last-turn view the info area shows the titan's report message, or a single
            // space when it has none.
            if(viewMode == 2)
            {
                String text = pTitan.getMessage();
                if(text == null)
                    text = " ";
                infoArea.setText(text);
                infoArea.setCaretPosition(0);
            }
            selectedTitan.addListener(this);
            // Detached so that setting the list index below does not call valueChanged and
            // re-enter selectTitan.
            titanList.removeListSelectionListener(this);
            selectClan(pTitan.getClan(), false);
            int titanIndex = shipModel.indexOfShip(pTitan);
            titanList.setSelectedIndex(titanIndex);
            titanPanel.setPlayer(selectedTitan, avgWeaponRange, avgMoveRange, false);
            titanPanel.setMessageLabel(messageLabel);
            // The clan hall is looked up by its fixed name. The panel takes orders only for the
            // player's own clan in order entry.
            titanPanel.setTitan(selectedTitan, playerRegion.getPieceByName("CLAN HALL"), selectedRegion == playerRegion && viewMode == 1, gameState.getGoNumber());
            titanList.addListSelectionListener(this);
        }
        // Any selection change, including deselecting, ends every mode.
        cumulativeMode = false;
        fireMode = false;
        spawnMode = false;
        transparentMode = false;
        coordMode = false;
        updateOrderLabel();
    }

    /**
     * Opens the self-destruct dialog for the selected titan. When the clan has no cost left and
     * this titan is already disabled, it shows the cost-limit message instead. Confirming is
     * offered only without an own order and without active pieces, and cancelling only with an own
     * order.
     */
    private void showDestructConfirm()
    {
        if(selectedTitan != null)
        {
            if(destructDialog == null)
                destructDialog = new DestructConfirmDialog(this);
            if(playerRegion.getRemaining() <= 0 && selectedTitan.isDisabled())
            {
                showMessage("Clan Size Limit", "Your clan has reached its current maximum\ncost of " + 20000 + ".\n" + "You have spawned some Titans and so cannot\nalter this self destruct order unless you \ncancel a spawn order.");
                return;
            }
            // hasActive and ownOrder together decide which dialog buttons are enabled.
            boolean active = playerRegion.hasActive();
            boolean canConfirm = !ownOrder && !active;
            boolean canCancel = ownOrder;
            destructDialog.showFor(selectedTitan, canConfirm, canCancel, playerRegion);
        }
    }

    /**
     * Clan halls, mothers and totems cannot be renamed, and each case has its own message.
     */
    private void showRenameDialog()
    {
        if(selectedTitan != null)
        {
            if(selectedTitan.isClanHall())
            {
                setStatus("You can not rename your clan hall!");
                return;
            }
            if(selectedTitan.isMother())
            {
                setStatus("You can not rename your Mother!");
                return;
            }
            if(selectedTitan.isTotem())
            {
                setStatus("You can not rename a Totem!");
                return;
            }
            if(renameDialog == null)
                renameDialog = new RenameTitanDialog(this);
            renameDialog.open(selectedTitan, playerRegion);
        }
    }

    /**
     * Copies last turn's power split and targets onto the selected titan. It runs only for the
     * player's own titan in order entry, and only if a titan of the same name is found in
     * lastTurnTable.
     */
    private void autoOrder()
    {
        if(selectedTitan == null || selectedRegion != playerRegion || viewMode != 1)
            return;
        Region lastTurnClan = (Region)lastTurnTable.get(clanName);
        if(lastTurnClan == null)
            return;
        // Matched by name, since the two tables hold separate Titan objects.
        Titan lastTurnTitan = lastTurnClan.getPieceByName(selectedTitan.getName());
        if(lastTurnTitan == null)
            return;
        // Listener updates are bracketed by updateListeners(true) and (false), with notify
        // switched off, so the many changes below are applied as one batch.
        selectedTitan.updateListeners(true);
        selectedTitan.setNotifyEnabled(false);
        selectedTitan.reset();
        // Components 1, 3 and 2 are first bought at level 0, then rebought below in the same
        // order, with normalizeAllocation after each.
        titanPanel.buyComponent(1, 1.0D, 0);
        titanPanel.buyComponent(3, 1.0D, 0);
        titanPanel.buyComponent(2, 1.0D, 0);
        // Each level is capped by the titan's current value: speed for 1, shielding for 3 and
        // armour for 2. A last-turn level of 8 with a speed of 5 buys 5.
        int level = lastTurnTitan.getPowerAlloc(1);
        if(level > selectedTitan.getSpeed())
            level = selectedTitan.getSpeed();
        double rate = TitanPanel.resourceRate(selectedTitan, 1);
        titanPanel.buyComponent(1, rate, level);
        selectedTitan.normalizeAllocation();
        level = lastTurnTitan.getPowerAlloc(3);
        if(level > selectedTitan.getShielding())
            level = selectedTitan.getShielding();
        rate = TitanPanel.resourceRate(selectedTitan, 3);
        titanPanel.buyComponent(3, rate, level);
        selectedTitan.normalizeAllocation();
        level = lastTurnTitan.getPowerAlloc(2);
        if(level > selectedTitan.getArmour())
            level = selectedTitan.getArmour();
        rate = TitanPanel.resourceRate(selectedTitan, 2);
        titanPanel.buyComponent(2, rate, level);
        selectedTitan.normalizeAllocation();
        // Each target is assigned again with its old count. The height bonus comes from moveCost,
        // and the piece now at that hex comes from activeTable, or null if the hex is empty.
        Enumeration targetEnum = lastTurnTitan.getTargets().elements();
        while(targetEnum.hasMoreElements())
        {
            HexCounter target = (HexCounter)targetEnum.nextElement();
            Hex targetHex = target.getLocation();
            int heightBonus = moveCost(selectedTitan.getPosition(), targetHex);
            byte terrain = worldMap.getTerrain(targetHex.getX(), targetHex.getY());
            Titan targetTitan = activeTable.findPieceAt(targetHex);
            selectedTitan.assignTarget(targetHex, heightBonus, terrain, targetTitan, target.getCount());
        }

        selectedTitan.setNotifyEnabled(true);
        selectedTitan.updateListeners(false);
    }

    /**
     * Key codes here are the KeyEvent virtual key codes: A auto order, X coords, space view
     * toggle, M move, C cumulative, digits 0 to 9 for salvo fire, F fire, S spawn, G grey out, V
     * scan, R weapon ranges, T transparent, D destruct, B marks, N rename. The menu accelerators
     * send the same codes through handleKeyFor.
     */
    private void handleKey(int key)
    {
        // Coordinates shown in the status label are cleared on any key.
        if(coordMode)
            setStatus("");
        // A resets every mode and then auto-orders. autoOrder itself returns unless in order entry
        // for the player's own titan.
        if(key == KeyEvent.VK_A)
        {
            transparentMode = false;
            transparentHex = null;
            spawnMode = false;
            fireMode = false;
            cumulativeMode = false;
            updateOrderLabel();
            autoOrder();
        }
        // X toggles coordinate mode, and every other key turns it off.
        if(key == KeyEvent.VK_X)
        {
            coordMode = !coordMode;
            transparentMode = false;
            transparentHex = null;
            spawnMode = false;
            fireMode = false;
            cumulativeMode = false;
            updateOrderLabel();
        } else
        {
            coordMode = false;
        }
        // Space switches views. showTurn keeps the last-turn view while a restart order is set.
        if(key == KeyEvent.VK_SPACE)
        {
            if(viewMode == 2)
                showTurn(1);
            else
                showTurn(2);
        }
        // M returns to plain move orders.
        if(key == KeyEvent.VK_M)
        {
            transparentMode = false;
            transparentHex = null;
            spawnMode = false;
            fireMode = false;
            cumulativeMode = false;
            updateOrderLabel();
        }
        // C sets cumulative mode, where moveTitan extends the existing path.
        if(key == KeyEvent.VK_C)
        {
            transparentMode = false;
            transparentHex = null;
            spawnMode = false;
            fireMode = false;
            cumulativeMode = true;
            updateOrderLabel();
        }
        // Digits enter fire mode with a salvo size. Unlike the other mode keys, they leave
        // cumulativeMode as it is.
        if(key == KeyEvent.VK_1 || key == KeyEvent.VK_2 || key == KeyEvent.VK_3 || key == KeyEvent.VK_4 || key == KeyEvent.VK_5 || key == KeyEvent.VK_6 || key == KeyEvent.VK_7 || key == KeyEvent.VK_8 || key == KeyEvent.VK_9 || key == KeyEvent.VK_0)
        {
            transparentMode = false;
            transparentHex = null;
            spawnMode = false;
            fireMode = true;
            setSalvoSize(key);
            updateOrderLabel();
        }
        // F enters fire mode with the current salvo size and also leaves cumulativeMode unchanged.
        if(key == KeyEvent.VK_F)
        {
            transparentMode = false;
            transparentHex = null;
            spawnMode = false;
            fireMode = true;
            updateOrderLabel();
        }
        // S sets spawn mode for the next map click. fireMode and transparentMode are cleared, but
        // cumulativeMode is not.
        if(key == KeyEvent.VK_S)
        {
            transparentMode = false;
            transparentHex = null;
            fireMode = false;
            spawnMode = true;
            updateOrderLabel();
        }
        // G toggles a clan flag on the map for any clan other than the player's own.
        if(key == KeyEvent.VK_G)
        {
            transparentMode = false;
            transparentHex = null;
            spawnMode = false;
            fireMode = false;
            cumulativeMode = false;
            updateOrderLabel();
            // Has no effect when the selected clan is the player's.
            if(selectedRegion != playerRegion)
            {
                hexMap.toggleFlag(selectedRegion.getResources().getClanName());
                hexMap.repaint();
            }
        }
        // V spreads scan range and R weapon range from the selected clan's visible pieces into
        // mask value 2. Only one clan's spread is shown at a time.
        if(key == KeyEvent.VK_V || key == KeyEvent.VK_R)
        {
            transparentMode = false;
            transparentHex = null;
            spawnMode = false;
            fireMode = false;
            cumulativeMode = false;
            updateOrderLabel();
            // The previous spread is always cleared first, so pressing V or R again for the same
            // clan leaves nothing drawn.
            worldMap.clearMask((byte)2);
            boolean doRefresh = false;
            if(selectedRegion == overlayRegion || selectedRegion == playerRegion)
                doRefresh = true;
            // Java's && binds tighter than ||, so this reads as (V on the player's own clan) or
            // (the clan already overlaid). Either case clears the overlay instead of spreading.
            if(key == KeyEvent.VK_V && selectedRegion == playerRegion || selectedRegion == overlayRegion)
            {
                overlayRegion = null;
            } else
            {
                Vector startHexes = new Vector();
                Vector spreadData = new Vector();
                Enumeration unitEnum = selectedRegion.pieceEnumeration();
                while(unitEnum.hasMoreElements()) 
                {
                    Titan unit = (Titan)unitEnum.nextElement();
                    // Only pieces on hexes in view (mask 1) start the spread. For R, pieces
                    // without power spread a range of 0.
                    if(worldMap.hasTerrainAt(unit.getPositionX(), unit.getPositionY(), (byte)1))
                    {
                        startHexes.addElement(new Hex(unit.getPositionX(), unit.getPositionY()));
                        if(key == KeyEvent.VK_V)
                        {
                            spreadData.addElement(new Integer(unit.computerSize()));
                            continue;
                        }
                        if(unit.getPower() > 0)
                            spreadData.addElement(new Integer(unit.weaponsSize()));
                        else
                            spreadData.addElement(new Integer(0));
                    }
                }
                // The final argument is true only when spreading the player's own clan.
                worldMap.spreadFromHexes(startHexes, spreadData, false, (byte)2, selectedRegion == playerRegion);
                overlayRegion = selectedRegion;
                doRefresh = true;
            }
            if(doRefresh)
                hexMap.repaint();
        }
        // T hides the selected titan's unit so the hex under it is visible. It redraws only when
        // the hex differs from the last one, so auto-repeat while T is held does not redraw again.
        if(key == KeyEvent.VK_T)
        {
            transparentMode = true;
            fireMode = false;
            spawnMode = false;
            updateOrderLabel();
            if(selectedTitan != null)
            {
                Hex selectedHex = selectedTitan.getPosition();
                // keyReleased or selectTitan later restores this hex.
                if(transparentHex == null || transparentHex.getX() != selectedHex.getX() || transparentHex.getY() != selectedHex.getY())
                {
                    hexMap.drawUnit(selectedTitan, false, true, null);
                    hexMap.drawHex(selectedHex, true, false, null);
                    transparentHex = selectedHex;
                }
            }
        }
        // D and N work only on the player's own clan, and both open a dialog.
        if(key == KeyEvent.VK_D && selectedRegion == playerRegion)
        {
            transparentMode = false;
            transparentHex = null;
            fireMode = false;
            spawnMode = false;
            updateOrderLabel();
            showDestructConfirm();
        }
        // B opens the marks dialog at the hovered hex in either view.
        if(key == KeyEvent.VK_B)
        {
            transparentMode = false;
            transparentHex = null;
            fireMode = false;
            spawnMode = false;
            updateOrderLabel();
            showMapMarks();
        }
        if(key == KeyEvent.VK_N && selectedRegion == playerRegion)
        {
            transparentMode = false;
            transparentHex = null;
            fireMode = false;
            spawnMode = false;
            updateOrderLabel();
            showRenameDialog();
        }
    }

    /**
     * Sets the salvo size from a digit key, where 0 means 10 and any other key gives 1. The status
     * is updated only when the size changes. For example, pressing 3 when the size is already 3
     * leaves the status as it was.
     */
    private void setSalvoSize(int key)
    {
        int oldSize = salvoSize;
        switch(key)
        {
        // Zero is shown as "MAX!" and stored as 10.
        case KeyEvent.VK_0:
            salvoSize = 10;
            break;

        case KeyEvent.VK_1:
            salvoSize = 1;
            break;

        case KeyEvent.VK_2:
            salvoSize = 2;
            break;

        case KeyEvent.VK_3:
            salvoSize = 3;
            break;

        case KeyEvent.VK_4:
            salvoSize = 4;
            break;

        case KeyEvent.VK_5:
            salvoSize = 5;
            break;

        case KeyEvent.VK_6:
            salvoSize = 6;
            break;

        case KeyEvent.VK_7:
            salvoSize = 7;
            break;

        case KeyEvent.VK_8:
            salvoSize = 8;
            break;

        case KeyEvent.VK_9:
            salvoSize = 9;
            break;

        default:
            salvoSize = 1;
            break;
        }
        if(oldSize != salvoSize)
            if(salvoSize != 10)
                setStatus("Set salvo size to " + salvoSize);
            else
                setStatus("Set salvo size to MAX!");
    }

    /**
     * The dialog is created once. hoverHex may be null if the mouse has not moved over the map.
     */
    private void showMapMarks()
    {
        if(marksDialog == null)
            marksDialog = new MapMarksDialog(this);
        marksDialog.showMarks(hoverHex, markList);
    }

    /**
     * Replaces the marks shown in the MapMarks menu and on hexMap. With more than 25 marks they go
     * into submenus of 25. For example, 60 marks give "Marks 1 - 25", "Marks 26 - 50" and "Marks
     * 51 - 60", and 25 or fewer are listed directly.
     */
    public final void setMapMarks(Vector marks)
    {
        Enumeration e = markItems.elements();
        while(e.hasMoreElements())
        {
            JMenuItem item = (JMenuItem)e.nextElement();
            mapMarksMenu.remove(item);
        }

        // The old entries are removed from the menu first, so repeated calls do not add
        // duplicates.
        markItems.clear();
        markList = marks;
        // marks must not be null, since it is also enumerated below.
        hexMap.setMarkers(markList);
        int count = 0;
        int subcount = 0;
        JMenu submenu = null;
        for(Enumeration markEnum = markList.elements(); markEnum.hasMoreElements();)
        {
            // split long mark lists into sub menus of 25
            if(markList.size() > 25 && count % 25 == 0)
            {
                // The last submenu's upper label is capped at the list size.
                int max = count + 25;
                if(max > markList.size())
                    max = markList.size();
                submenu = new JMenu("Marks " + (count + 1) + " - " + max);
                markItems.addElement(submenu);
                mapMarksMenu.add(submenu);
            }
            Item mark = (Item)markEnum.nextElement();
            JMenuItem markBtn = new JMenuItem(mark.getLabel() + " (" + mark.getId() + "," + mark.getCount() + ")");
            // The action command is the mark's zero-based position in markList.
            markBtn.setActionCommand("" + count++);
            markBtn.addActionListener(new GoToMarkListener(this));
            // submenu stays null only for lists of 25 or fewer, which are added to the menu
            // directly.
            if(submenu == null)
            {
                markItems.addElement(markBtn);
                mapMarksMenu.add(markBtn);
            } else
            {
                submenu.add(markBtn);
            }
        }

        // Enables the new entries according to the current state.
        updateMenus();
    }

    /**
     * Gives the height advantage of firing from the source hex at the destination. The source
     * scores 1 for terrain 2 and 2 for terrain 3, and the destination's score is subtracted, with
     * the result never below 0. For example, mountains to lowland gives 2, and highland to
     * mountains gives -1, which returns 0.
     */
    private int moveCost(Hex source, Hex destination)
    {
        int nodeCost = 0;
        byte sourceHex = worldMap.getTerrain(source.getX(), source.getY());
        byte destHex = worldMap.getTerrain(destination.getX(), destination.getY());
        // Terrain values other than 2 and 3 score 0 on both ends.
        if(sourceHex == 2)
            nodeCost = 1;
        if(sourceHex == 3)
            nodeCost = 2;
        if(destHex == 2)
            nodeCost--;
        if(destHex == 3)
            nodeCost -= 2;
        if(nodeCost < 0)
            return 0;
        return nodeCost;
    }

    /**
     * Drag events are not used. Clicks are handled in mousePressed.
     */
    @Override
    public final void mouseDragged(MouseEvent event)
    {
    }

    /**
     * Updates the status while coordinate or fire mode is on. Coordinate mode shows the terrain
     * name and position. Fire mode describes a piece on a visible hex when the selected titan
     * belongs to the player's clan. A hex outside the map gives the "Here be Dragons" message.
     */
    @Override
    public final void mouseMoved(MouseEvent event)
    {
        Hex target = hexMap.pixelToHex(event.getX(), event.getY());
        // With neither mode on, only hoverHex is updated.
        if(coordMode || fireMode)
            if(target == null)
            {
                setStatus("Here be Dragons");
            } else
            {
                // Staying in the same hex returns early and leaves hoverHex as it is.
                if(hoverHex != null && target.equals(hoverHex))
                    return;
                String desc = "";
                byte terrain = worldMap.getTerrain(target.getX(), target.getY());
                if(coordMode)
                {
                    // Unknown terrain values show coordinates with no name.
                    if(terrain >= 0 && terrain < 4)
                        desc = terrainNames[terrain] + " ";
                    setStatus(desc + "(" + target.getX() + "," + target.getY() + ")");
                } else
                if(worldMap.hasTerrainAt(target.getX(), target.getY(), (byte)1) && selectedTitan != null)
                {
                    // Only a piece on a visible hex is described.
                    Titan titan = activeTable.findPieceAt(target);
                    if(titan != null && selectedTitan.getClan().equals(clanName))
                    {
                        HexCounter cell = selectedTitan.findTarget(target);
                        int count = 0;
                        if(cell != null)
                            count = cell.getCount();
                        // The evasion figure is 100 minus the hit chance as a whole percent. A hit
                        // chance of 0.625 gives 62.5 truncated to 62, so the figure is 38.
                        int ecm = 100 - (int)(Titan.computeHitChance(terrain, selectedTitan.getSensors(), titan.getShield(), selectedTitan.getRadius()) * 100D);
                        int pointsPerHit = 0;
                        // Points per hit are kept in hundredths and printed with two decimals. A
                        // ratio of 1.25 prints as 1.25, and 0.07 gives 7, which prints as 0.07.
                        // Targets from the player's own clan show 0.
                        if(!titan.getClan().equals(clanName))
                            pointsPerHit = (int)(100D * TitanDesign.thresholdRatio(selectedTitan.getElevation(), titan.getElevation()));
                        int shield = (int)titan.getFiringRate();
                        desc = "Target " + titan.getName() + " of clan " + titan.getClan() + ", firing " + count + " [ECM=" + ecm + "%, shield " + shield + "%," + "pts/hit=" + pointsPerHit / 100 + "." + (pointsPerHit % 100 < 10 ? "0" : "") + pointsPerHit % 100 + ", state " + titan.getTotalAllocation() + "/" + titan.totalUnits() + "]";
                        setStatus(desc);
                    } else
                    {
                        setStatus(" ");
                    }
                }
            }
        // Recorded after the checks above, so the next move can tell whether the hex changed.
        hoverHex = target;
    }

    /**
     * Handles overview clicks (recentre) and map clicks. A right click deselects and recentres. A
     * left click in order entry applies fire or spawn orders for the player's titan. Otherwise the
     * click selects another piece or describes a gate on the hex, and finally a move order is set
     * when the player's titan is selected in order entry.
     */
    @Override
    public final void mousePressed(MouseEvent event)
    {
        // Focus moves to hexMap on every press, so the following key presses reach keyPressed.
        hexMap.requestFocus();
        // Nothing happens until a report is loaded.
        if(activeTable == null || event == null || mapView == null || hexMap == null || messageLabel == null)
            return;
        setStatus("");
        // An overview click is turned into map coordinates and recentres the main map.
        if(event.getSource() == mapView)
        {
            Point viewPoint = mapView.toMapPoint(event.getX(), event.getY());
            selectedPoint = hexMap.clampScroll(viewPoint.x, viewPoint.y);
            mapView.setSelection(selectedPoint, hexMap.getVisibleHexes());
            mapView.repaint();
        }
        // Only hexMap clicks go further.
        if(event.getSource() != hexMap)
            return;
        final Hex pressedHex = hexMap.pixelToHex(event.getX(), event.getY());
        if(pressedHex == null)
        {
            setStatus("You may only select visible parcels");
            return;
        }
        // A right click always clears the selection and recentres, whatever mode is on.
        if((event.getModifiers() & InputEvent.BUTTON3_MASK) > 0)
        {
            selectTitan(null);
            selectedPoint = hexMap.clampScroll(pressedHex.getX(), pressedHex.getY());
            mapView.setSelection(selectedPoint, hexMap.getVisibleHexes());
            mapView.repaint();
            return;
        }
        // Presses with no modifier flags are handled like left clicks.
        if((event.getModifiers() & InputEvent.BUTTON1_MASK) > 0 || event.getModifiers() == 0)
        {
            // Fire and spawn orders are handled here only for the player's own, non-disabled titan
            // in order entry.
            if(viewMode == 1 && selectedTitan != null)
            {
                if(selectedRegion != playerRegion)
                {
                    setStatus("You can only give orders to your own titans");
                } else
                if(selectedTitan.isDisabled())
                {
                    setStatus("Cancel self destruct first - hit d and No");
                } else
                {
                    // The clicked hex becomes a target with the current salvo size, and
                    // assignTarget's result string becomes the status.
                    if(fireMode)
                    {
                        hexMap.drawUnitIcons(selectedTitan, true, true, null);
                        // The height advantage from moveCost is passed as the target's bonus.
                        int cost = moveCost(selectedTitan.getPosition(), pressedHex);
                        byte terrain = worldMap.getTerrain(pressedHex.getX(), pressedHex.getY());
                        final Titan enemyTitan = activeTable.findPieceAt(pressedHex);
                        setStatus(selectedTitan.assignTarget(pressedHex, cost, terrain, enemyTitan, salvoSize));
                        selectedTitan.normalizeAllocation();
                        return;
                    }
                    if(spawnMode)
                    {
                        // Adjacency here means at most 1 step on each axis, including the titan's
                        // own hex. The routeTo check below tightens this further.
                        boolean adjacent = false;
                        if(Math.abs(pressedHex.getX() - selectedTitan.getPositionX()) <= 1 && Math.abs(pressedHex.getY() - selectedTitan.getPositionY()) <= 1)
                            adjacent = true;
                        if(!adjacent)
                        {
                            setStatus("You may only spawn into an adjacent hex");
                            return;
                        }
                        // A clan hall cannot spawn into its own hex.
                        if(pressedHex.getX() == selectedTitan.getPositionX() && pressedHex.getY() == selectedTitan.getPositionY() && selectedTitan.isClanHall())
                        {
                            setStatus("Clan Halls cannot upgrade themselves.");
                            return;
                        }
                        // At the cost limit, a spawn is still allowed when the titan already has a
                        // design (which it replaces), or when a bare titan targets its own hex.
                        if(playerRegion.getRemaining() <= 0 && selectedTitan.getTargetUnit() == null && (!selectedTitan.isBare() || pressedHex.getX() != selectedTitan.getPositionX() || pressedHex.getY() != selectedTitan.getPositionY()))
                        {
                            String msg = "Your clan cost is " + playerRegion.countAllCost() + " which exceeds the cost\n" + " maximum of " + 20000 + ".\n" + "Your tech cost of your titans makes up this total.\n" + "Self destruct some of your force to free up some points.";
                            showMessage("Clan Cost Limit", msg);
                            spawnMode = false;
                            updateOrderLabel();
                            return;
                        }
                        // 200 pieces is the clan size limit, unless an existing design is being
                        // replaced.
                        if(playerRegion.totalPieces() >= 200 && selectedTitan.getTargetUnit() == null)
                        {
                            String msg = "Your clan has reached the maximum\nsize of " + 200 + ".\n" + "You cannot increase your clan size anymore!\n";
                            showMessage("Clan Size Limit", msg);
                            spawnMode = false;
                            updateOrderLabel();
                            return;
                        }
                        // More than one step away is refused, and the titan's own hex (a route of
                        // size 0) is accepted only for a bare titan.
                        Vector routeVector = pressedHex.routeTo(selectedTitan.getPositionX(), selectedTitan.getPositionY());
                        if(routeVector.size() > 1 || (routeVector.size() == 0) & !selectedTitan.isBare())
                        {
                            setStatus("You may only spawn into an adjacent hex");
                            return;
                        }
                        // Spawn mode ends once the click is accepted.
                        spawnMode = false;
                        updateOrderLabel();
                        boolean breeding = false;
                        // A bare titan clicking its own hex opens the pure-breeder dialog, unless
                        // it is modified. Any other accepted hex opens the design window.
                        if(selectedTitan.isBare())
                        {
                            if(selectedTitan.isModified())
                            {
                                setStatus("Pure breeders cannot redesign when damaged.\nYou should repair first.");
                                return;
                            }
                            if(selectedTitan.getPosition().getX() == pressedHex.getX() && selectedTitan.getPosition().getY() == pressedHex.getY())
                                breeding = true;
                        }
                        selectedTitan.normalizeAllocation();
                        spawnMode = false;
                        updateOrderLabel();
                        if(breeding)
                        {
                            if(pureBreederDialog == null)
                                pureBreederDialog = new PureBreederDialog(this);
                            TitanDesign design = selectedTitan.getPairedUnit();
                            // The paired design is taken off the titan and given to the dialog,
                            // which starts from it.
                            selectedTitan.setPairedUnit(null);
                            hexMap.drawHex(selectedTitan.getPosition(), false, true, null);
                            pureBreederDialog.showDesign(selectedTitan, playerRegion, pressedHex, design);
                        } else
                        {
                            // A previous spawn target is cleared, and its hex redrawn, before the
                            // design window opens with the old design.
                            TitanDesign design = selectedTitan.getTargetUnit();
                            Hex sourceHex = selectedTitan.getTargetLocation();
                            if(sourceHex != null)
                            {
                                selectedTitan.setTarget(null, null);
                                hexMap.drawHex(sourceHex, false, true, null);
                            }
                            if(designWindow == null)
                                designWindow = new DesignWindow(this);
                            boolean factories = false;
                            boolean laboratories = false;
                            // Factories and laboratories are offered only when the report's
                            // credits are above 0. Factories also need a hex with a non-zero
                            // level and a movement cost above 0. Laboratories need fewer than 10
                            // labs in the clan.
                            if(reportOrders.getCredits() > 0)
                            {
                                // The hex coordinates are read directly from the x_ and y_ fields.
                                if(worldMap.getLevel(pressedHex.x_, pressedHex.y_) != 0 && worldMap.getMovementCost(pressedHex.x_, pressedHex.y_) > 0)
                                    factories = true;
                                if(playerRegion.countPending() < 10)
                                    laboratories = true;
                            }
                            designWindow.showDesign(selectedTitan, playerRegion, pressedHex, design, factories, laboratories);
                        }
                        return;
                    }
                }
            }
            // Reached when no fire or spawn order was placed: the hex is checked for a piece and
            // for a map command entry.
            Titan target = activeTable.findPieceAt(pressedHex);
            Command transCommand = hexMap.getCellAt(pressedHex.x_, pressedHex.y_);
            // Entry type 0 is a TransGate, and types 1 and 2 are wormhole entrance and exit.
            // getAmount minus the current turn gives turns left, so 50 at turn 46 shows 4.
            if(transCommand != null)
                if(transCommand.getType() == 0)
                {
                    int turnsLeft = transCommand.getAmount() - getTurn();
                    setStatus("TransGate acceleration of " + transCommand.getTargetY() + " expires in " + turnsLeft + " turns.");
                } else
                {
                    String owner = transCommand.getArgument();
                    String whom = "";
                    if(owner != null && owner.length() != 0)
                        whom = " belonging to clan " + owner + ", ";
                    // Types 1 and 2 name the owning clan when there is one.
                    if(transCommand.getType() == 1)
                    {
                        int turnsLeft = transCommand.getAmount() - getTurn();
                        setStatus("Clan wormhole entrance," + whom + " expires in " + turnsLeft + " turns.");
                    }
                    if(transCommand.getType() == 2)
                    {
                        int turnsLeft = transCommand.getAmount() - getTurn();
                        setStatus("Clan wormhole exit," + whom + " expires in " + turnsLeft + " turns.");
                    }
                }
            // Clicking another piece selects it if it is destroyed or on a visible hex. In
            // cumulative mode clicks always go on to extend the path instead.
            if(target != null && !cumulativeMode && target != selectedTitan)
                if(target.isDestroyed() || worldMap.hasTerrainAt(target.getPositionX(), target.getPositionY(), (byte)1))
                {
                    selectTitan(target);
                    return;
                }
            // Shown only when nothing is selected and the hex has no command entry.
            if(selectedTitan == null && transCommand == null)
                setStatus("Select a titan first");
        }
        // Hexes off the map and Chaos Sea hexes are refused for moves.
        if(!worldMap.isOnMap(pressedHex.x_, pressedHex.y_))
        {
            setStatus("- Here be Dragons -");
            return;
        }
        if(worldMap.getTerrain(pressedHex.x_, pressedHex.y_) == 0)
        {
            setStatus("Titans cannot move into Chaos seas");
            return;
        }
        // Moves are set only for the player's own clan in order entry and never for a disabled
        // titan. A clan hall with a spawn design cannot also move.
        if(selectedRegion == playerRegion)
            if(viewMode == 1)
            {
                if(selectedTitan != null && !selectedTitan.isDisabled())
                    if(selectedTitan.isClanHall() && selectedTitan.getTargetUnit() != null)
                        setStatus("Clan Halls cannot move and redesign/spawn in same turn");
                    else
                        moveTitan(selectedTitan, pressedHex);
            } else
            {
                setStatus("You are currently viewing last turns results");
            }
    }

    /**
     * Does nothing beyond the null check.
     */
    @Override
    public final void mouseEntered(MouseEvent event)
    {
        if(activeTable == null)
            return;
    }

    @Override
    public final void mouseExited(MouseEvent event)
    {
    }

    @Override
    public final void mouseClicked(MouseEvent event)
    {
    }

    @Override
    public final void mouseReleased(MouseEvent event)
    {
    }

    /**
     * Passes order keys to handleKey and sets keyActive, so keyReleased ends the mode. Nothing is
     * handled until a report is loaded.
     */
    @Override
    public final void keyPressed(KeyEvent event)
    {
        if(activeTable == null)
            return;
        int key = event.getKeyCode();
        // In the last-turn view only space, B, A, V, R, T, X and G pass.
        if(viewMode == 2 && key != KeyEvent.VK_SPACE && key != KeyEvent.VK_B && key != KeyEvent.VK_A && key != KeyEvent.VK_V && key != KeyEvent.VK_R && key != KeyEvent.VK_T && key != KeyEvent.VK_X && key != KeyEvent.VK_T && key != KeyEvent.VK_G)
            return;
        // Because of operator precedence, V, R, G and X pass with any modifiers, while the other
        // keys pass only with none. Alt combinations therefore reach handleKey through the menu
        // accelerators instead.
        if(event.getModifiers() == 0 && (key == KeyEvent.VK_SPACE || key == KeyEvent.VK_M || key == KeyEvent.VK_D || key == KeyEvent.VK_B || key == KeyEvent.VK_A || key == KeyEvent.VK_N || key == KeyEvent.VK_S || key == KeyEvent.VK_F || key == KeyEvent.VK_C || key == KeyEvent.VK_T || key == KeyEvent.VK_1 || key == KeyEvent.VK_2 || key == KeyEvent.VK_3 || key == KeyEvent.VK_4 || key == KeyEvent.VK_5 || key == KeyEvent.VK_6 || key == KeyEvent.VK_7 || key == KeyEvent.VK_8 || key == KeyEvent.VK_9 || key == KeyEvent.VK_0) || key == KeyEvent.VK_V || key == KeyEvent.VK_R || key == KeyEvent.VK_G || key == KeyEvent.VK_X)
        {
            handleKey(key);
            // Set only for keys handled here, so keyReleased leaves modes chosen from the menu in
            // place.
            keyActive = true;
        }
    }

    /**
     * Releasing a handled key restores a transparent hex and clears spawn, cumulative, fire and
     * transparent modes. Fire and spawn clicks must therefore be made while the key is held.
     * Coordinate mode is not cleared here.
     */
    @Override
    public final void keyReleased(KeyEvent event)
    {
        if(keyActive)
        {
            // The hidden hex is redrawn and the unit drawn back on it.
            if(transparentMode && selectedTitan != null && transparentHex != null)
            {
                hexMap.drawHex(transparentHex, false, false, null);
                transparentHex = null;
                hexMap.drawUnit(selectedTitan, true, false, null);
            }
            spawnMode = false;
            cumulativeMode = false;
            fireMode = false;
            transparentMode = false;
            keyActive = false;
            updateOrderLabel();
        }
    }

    @Override
    public final void keyTyped(KeyEvent event)
    {
    }

    @Override
    public final void itemStateChanged(ItemEvent event)
    {
        // Check box changes are ignored until a report is loaded. loadWindowSettings sets hexMap
        // directly for that reason.
        if(activeTable == null)
            return;
        if(event.getSource() == showBordersItem)
            hexMap.setShowHidden(showBordersItem.isSelected());
        if(event.getSource() == showAllOrdersItem)
            hexMap.setFullRedraw(showAllOrdersItem.isSelected());
        if(event.getSource() == showBioMassItem)
            hexMap.setShowResources(showBioMassItem.isSelected());
        if(event.getSource() == showTitansItem)
            hexMap.setShowDetails(showTitansItem.isSelected());
        if(event.getSource() == showTacticalItem)
            hexMap.setShowDestroyed(showTacticalItem.isSelected());
        // The health bar flag is set on MetaIconCache, shared by all icons, so the map is
        // repainted to show it.
        if(event.getSource() == showHealthItem)
        {
            MetaIconCache.setShowBars(showHealthItem.isSelected());
            hexMap.repaint();
        }
        if(event.getSource() == showClanColourItem)
        {
            // The check box means "show own colour", which is what the map's hideOwn flag keeps.
            hexMap.setHideOwn(showClanColourItem.isSelected());
            hexMap.repaint();
        }
        // The Zoom Out check box switches hexMap to small tiles.
        if(event.getSource() == zoomOutItem)
            hexMap.setSmallTiles(zoomOutItem.isSelected());
    }

    /**
     * Keeps the selection in step with the lists. A clan pick forces the titan list to reload, and
     * a titan pick selects that titan.
     */
    @Override
    public final void valueChanged(ListSelectionEvent event)
    {
        // Set by showTurn while it rebuilds the lists.
        if(updatingSelection)
            return;
        if(event.getSource() == clanList)
        {
            String newClan = (String)clanList.getSelectedValue();
            // Only names found in the active table are accepted.
            if(newClan != null && activeTable.get(newClan) != null)
                selectClan(newClan, true);
        }
        if(event.getSource() == titanList)
        {
            int selectedIndex = titanList.getSelectedIndex();
            // An index of -1 (no selection) is ignored.
            if(selectedIndex >= 0)
            {
                Titan selected = shipModel.getShip(selectedIndex);
                selectTitan(selected);
            }
        }
    }

    /**
     * Called when the join dialog closes. A complete form stores the game speed as gameId and its
     * order as pendingOrders, and enters join mode, where updateMenus allows only sending.
     */
    public final void onJoinAccepted()
    {
        if(joinDialog.isComplete())
        {
            // The speed value becomes gameId, so 2 is shown as the slow game.
            gameId = joinDialog.getGameSpeed();
            pendingOrders = joinDialog.buildOrder();
            newPlayerMode = true;
            setStatus("Save orders and then e-mail them");
            infoArea.setText("To join the game use the 'File menu', 'Send orders online' option.  You can also email in the orders.  Use 'File', 'Copy' and then use the cut/paste into your email client. \nSend the email in PLAIN TEXT format to orders@games-host.example, the subject must be \"orders\"");
            infoArea.setCaretPosition(0);
        } else
        {
            setStatus("Cancelled new player");
        }
        updateMenus();
    }

    /**
     * Redraws the selected titan and ends spawn mode.
     */
    public final void clearSpawnMode()
    {
        hexMap.drawUnit(selectedTitan, true, false, null);
        spawnMode = false;
    }

    /**
     * A positive duration sets a slide, and the start defaults to 2 turns unless one of 1 or more
     * is already set. For example, a start of 0 and a duration of 5 give start 2 and length 5.
     * Zero or less cancels the slide.
     */
    public final void setSlide(int duration)
    {
        if(duration > 0)
        {
            if(slideStart < 1)
                slideStart = 2;
            slideLength = duration;
            setStatus("Slide in " + slideStart + " turns, for " + duration + " turns has been set");
        } else
        {
            slideStart = 0;
            slideLength = 0;
            setStatus("Slide order cancelled");
        }
        updateMenus();
    }

    /**
     * Valid input from the details dialog replaces pendingOrders completely. encodeOrders then
     * sends those details.
     */
    public final void onDetailsSaved()
    {
        if(detailsDialog.isInputValid())
        {
            pendingOrders = detailsDialog.toPlayer();
            setStatus("New details will be saved with orders");
        } else
        {
            setStatus("No new details entered");
        }
        updateMenus();
    }

    /**
     * Sets the restart flag on pendingOrders. Turning it on forces the last-turn view, and
     * updateMenus then disables order entry and slide.
     */
    public final void setOrdersView(boolean enabled)
    {
        pendingOrders.setRestart(enabled);
        if(enabled)
            showTurn(2);
        updateMenus();
    }

    /**
     * Passes the flags straight to the titan's setStatus.
     */
    public final void setTitanHighlight(Titan titan, boolean bright, boolean noDraw, boolean refresh)
    {
        titan.setStatus(bright, noDraw, refresh);
    }

    /**
     * Stores the board id and, when asked, the password in the client settings. It then starts the
     * fetch in a CommsMonitorDialog.
     */
    public final void fetchReport(int boardId, int playerId, String userPassword, boolean useLastPass)
    {
        CommsMonitorDialog dlg = new CommsMonitorDialog(this);
        clientSettings.setGameId(boardId);
        if(useLastPass)
            clientSettings.setPassword(userPassword);
        // Kept here so the report that arrives can be checked in loadGoReport without opening the
        // password dialog.
        password = userPassword;
        dlg.startFetchingResults(boardId, playerId, userPassword);
    }

    /**
     * Fetch failure callback. The menus are refreshed because nothing was loaded.
     */
    public final void onConnectFailed()
    {
        setStatus("Failed, you must be on-line.");
        showMessage("Failed to get results", "You must have an active link to the internet\nto obtain your go results in this way.\nAlso ensure that you entered the correct user details.\nYou must also be playing the game from the\nSkyreach home site or stand-alone.\nFinally, it may be the turn is still being generated -\nusually 3.45GMT to 6:15 GMT");
        updateMenus();
    }

    public final void onSendFailed()
    {
        setStatus("Failed, you must be on-line.");
        showMessage("Failed to send the orders to the game server\n", "You must have an active link to the internet\nto send your orders in this way.\nYou must also be playing the game from the\nSkyreach home site or stand-alone.");
        updateMenus();
    }

    /**
     * Records the local time as the last send. selectTitan shows it when nothing is selected in
     * order entry.
     */
    public final void onSent()
    {
        setStatus("Sent orders to game server.");
        clientSettings.setLastOrders((new Date()).toString());
        updateMenus();
    }

    /**
     * Parses pasted report text and loads it with a password prompt. A parse failure shows a
     * version warning for any version other than 15.
     */
    public final void loadReportText(String text)
    {
        GoReport tmpReport = new GoReport();
        try
        {
            setStatus("");
            tmpReport.parse(text);
            loadGoReport(tmpReport, true);
        }
        catch(IOException e)
        {
            if(tmpReport.getVersion() != 15)
                showVersionConflict(tmpReport.getVersion());
            setStatus("Could not read data within text.");
        }
    }

    /**
     * Every status message goes to messageLabel, which also sits on the titan panel.
     */
    public final void setStatus(String msg)
    {
        messageLabel.setText(msg);
    }

    /**
     * Opens a message to the selected clan, reusing one mail window. Messages to the player's own
     * clan are allowed, with a note in the status.
     */
    private void openMessage()
    {
        if(selectedRegion == null)
        {
            setStatus("You must select a clan or titan to send them a message");
            return;
        }
        if(selectedRegion.getResources().getClanId() == playerRegion.getResources().getClanId())
            setStatus("Sending a message to yourself - well why not.");
        if(mailDialog == null)
            mailDialog = new MailWindow(getMailBox());
        mailDialog.composeMessage(playerRegion.getResources().getClanId(), playerRegion.getResources().getClanName(), selectedRegion.getResources().getClanId(), selectedRegion.getResources().getClanName(), "BattleSphere");
    }

    /**
     * Reuses one mail window. If it is already open it is brought to the front, and otherwise it
     * is centred on this frame and shows its folders.
     */
    private void openEmail()
    {
        if(mailDialog == null)
            mailDialog = new MailWindow(getMailBox());
        if(mailDialog.isVisible())
        {
            mailDialog.toFront();
            return;
        }
        GridBagHelper.centerRelativeTo(mailDialog, this);
        mailDialog.showFolders();
    }

    public final MailBox getMailBox()
    {
        return mailBox;
    }

    /**
     * Checks every command string in turn, since the tests are separate ifs rather than else-ifs.
     * Actions that return early skip the final updateMenus, and "exit" ends the process
     * standalone.
     */
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        String cmd = event.getActionCommand();
        if(cmd.equals("exit"))
            exitApplication();
        if(cmd.equals("hlpab"))
        {
            if(aboutDialog == null)
                aboutDialog = new AboutDialog(this);
            aboutDialog.pack();
            GridBagHelper.centerRelativeTo(aboutDialog, this);
            aboutDialog.setVisible(true);
        }
        if(cmd.equals("join"))
        {
            if(joinDialog == null)
                joinDialog = new JoinGameDialog(this);
            // Joining is refused once a report is loaded.
            if(activeTable != null)
            {
                setStatus("You are already a player!");
            } else
            {
                joinDialog.pack();
                GridBagHelper.centerRelativeTo(joinDialog, this);
                joinDialog.showOrder(gameId, pendingOrders);
            }
        }
        if(cmd.equals("slide"))
        {
            if(slideDialog == null)
                slideDialog = new SlideOrderDialog(this);
            // Slide, details and restart all need a loaded report, and each creates its dialog
            // once before showing it.
            if(activeTable == null)
            {
                setStatus("You have not loaded any data yet!");
            } else
            {
                slideDialog.pack();
                GridBagHelper.centerRelativeTo(slideDialog, this);
                slideDialog.showSlideOrder(reportOrders, slideLength, slideStart);
            }
        }
        if(cmd.equals("admin"))
        {
            if(detailsDialog == null)
                detailsDialog = new PlayerDetailsDialog(this);
            if(activeTable == null)
            {
                setStatus("You have not loaded any data yet!");
            } else
            {
                detailsDialog.pack();
                GridBagHelper.centerRelativeTo(detailsDialog, this);
                detailsDialog.loadPlayer(pendingOrders);
            }
        }
        if(cmd.equals("restart"))
        {
            if(restartDialog == null)
                restartDialog = new RestartConfirmDialog(this);
            if(activeTable == null)
            {
                setStatus("You have not loaded any data yet!");
            } else
            {
                restartDialog.pack();
                GridBagHelper.centerRelativeTo(restartDialog, this);
                restartDialog.showDialog();
            }
        }
        if(cmd.equals("clear"))
            resetSession();
        // demoMode is set before loading, so saveLastReport and loadHistoricMap skip the demo
        // report. applyReport then clears it, which is why it is set again afterwards.
        if(cmd.equals("demo"))
        {
            DemoReport demoReport = new DemoReport();
            demoMode = true;
            loadGoReport(demoReport, false);
            demoMode = true;
        }
        if(cmd.equals("storord"))
            saveLastOrders();
        // Deferred through resumeTask, and onExpire runs the resume.
        if(cmd.equals("resume"))
        {
            pendingAction = cmd;
            resumeTask.schedule();
        }
        // A cancelled or failed read gives null, which loadGoReport ignores.
        if(cmd.equals("load"))
            loadGoReport(readReportFile(), true);
        if(cmd.equals("paste_in"))
        {
            if(pasteDialog == null)
                pasteDialog = new PasteDialog(this);
            pasteDialog.show("Paste in go report", "Paste in the text below - include the ---TITANS--- at both ends\n ", "", true);
        }
        if(cmd.equals("copy_out"))
        {
            // Copy-out and save need a loaded report or a pending join, the two cases encodeOrders
            // handles.
            if(activeTable == null && !newPlayerMode)
            {
                setStatus("You must load last goes report first!");
                return;
            }
            if(pasteDialog == null)
                pasteDialog = new PasteDialog(this);
            try
            {
                String orders = encodeOrders();
                pasteDialog.show("Copy out orders", "Copy all the text below into a mail message and send to orders@games-host.example\nwith the subject set to contain the word 'orders'.\n \n \n", orders, false);
            }
            catch(IOException e)
            {
                setStatus("Internal error, try again or restart.");
            }
        }
        if(cmd.equals("save"))
        {
            if(activeTable == null && !newPlayerMode)
            {
                setStatus("You must load last goes report first!");
                return;
            }
            saveOrdersToFile();
        }
        if(cmd.equals("get"))
        {
            // As an applet, the play page opens in a named browser window and the paste dialog
            // takes the report text. Standalone, the logon dialog starts the online fetch.
            if(applet != null)
            {
                try
                {
                    URL playUrl = new URL("http://games-host.example:8080/play/");
                    applet.getAppletContext().showDocument(playUrl, "tart_interactive");
                }
                catch(MalformedURLException e) { }
                if(pasteDialog == null)
                    pasteDialog = new PasteDialog(this);
                pasteDialog.show("Paste in go report", "Login to the web site and get orders as a web page, then copy and paste\nin the text to the area below - include the ---TITANS--- at both ends\n http://games-host.example:8080/play/", "", true);
                return;
            }
            if(logonDialog == null)
                logonDialog = new LogonDialog(this, clientSettings);
            logonDialog.setVisible(true);
        }
        if(cmd.equals("post"))
        {
            if(activeTable == null && !newPlayerMode)
            {
                setStatus("You must load last goes report first!");
                return;
            }
            // As an applet, the encoded orders are shown for pasting into the web page instead of
            // being sent from here.
            if(applet != null)
            {
                try
                {
                    URL playUrl = new URL("http://games-host.example:8080/play/");
                    applet.getAppletContext().showDocument(playUrl, "tart_interactive");
                }
                catch(MalformedURLException e) { }
                if(pasteDialog == null)
                    pasteDialog = new PasteDialog(this);
                try
                {
                    String orders = encodeOrders();
                    pasteDialog.show("Copy out orders", "Copy all the text below and paste into the submit-orders page\nof the web site.\n http://games-host.example:8080/play/ \n", orders, false);
                }
                catch(IOException e)
                {
                    setStatus("Internal error, try again or restart.");
                }
                return;
            }
            CommsMonitorDialog dlg = new CommsMonitorDialog(this);
            try
            {
                // The sender's email and name come from the report record, or from the pending
                // record when joining, since no report record exists then.
                if(!newPlayerMode)
                    dlg.startSubmittingOrders(reportOrders.getEmail(), reportOrders.getName(), encodeOrders(), applet);
                else
                    dlg.startSubmittingOrders(pendingOrders.getEmail(), pendingOrders.getName(), encodeOrders(), applet);
            }
            catch(IOException e)
            {
                showMessage("Send Failed", "Send Failed, could not encode orders\ncorrectly.  Please try the paste out \noption under the file menu");
            }
        }
        if(cmd.equals("playback") && activeTable != null && viewMode != 2)
            showTurn(2);
        if(cmd.equals("orders") && activeTable != null && viewMode != 1)
            showTurn(1);
        if(cmd.equals("expo"))
            exportTactical(false);
        if(cmd.equals("cmexpo"))
            exportTactical(true);
        if(cmd.equals("impo"))
            importTactical();
        if(cmd.equals("impomap"))
            mergeMapFile(worldMap);
        // Runs after every command that did not return early.
        updateMenus();
    }

    /**
     * Needs a loaded report, since gameState is null after resetSession.
     */
    public final int getTurn()
    {
        return gameState.getGoNumber();
    }

    /**
     * Writes the order-entry table to a file the user picks, with a file name suggested by the
     * writer. compressed chooses the compressed format. Cancelling writes nothing.
     */
    private void exportTactical(boolean compressed)
    {
        TitanReportWriter writer = new TitanReportWriter();
        // The writer is given the turn, the clan and newTurnTable, and the world map as its
        // filter.
        writer.configure(gameState.getGoNumber(), clanName, newTurnTable);
        writer.setFilter(worldMap);
        try
        {
            FileDialog fd = new FileDialog(this, "Export Tactical Info to file", FileDialog.SAVE);
            fd.setFile(writer.buildFileName("", compressed));
            fd.setVisible(true);
            String outputFileName = fd.getFile();
            if(outputFileName == null || outputFileName.length() <= 0)
                return;
            String dir = fd.getDirectory();
            if(!dir.endsWith(File.separator))
                dir = dir + File.separator;
            writer.write(dir + outputFileName, compressed);
        }
        catch(IOException e)
        {
            e.printStackTrace(System.out);
            showMessage("Export Failed", "Export failed, maybe a problem writing to disk.");
        }
    }

    /**
     * Reads a tactical file into newTurnTable, then rebuilds the icon cache and palette as
     * setupGame does and shows order entry again. Any failure only shows a message.
     */
    private void importTactical()
    {
        try
        {
            FileDialog fd = new FileDialog(this, "Import Tactical Info from file", FileDialog.LOAD);
            fd.setVisible(true);
            String inputFileName = fd.getFile();
            if(inputFileName == null || inputFileName.length() <= 0)
                return;
            String dir = fd.getDirectory();
            if(!dir.endsWith(File.separator))
                dir = dir + File.separator;
            String fileName = dir + inputFileName;
            // The parser works when it is constructed. Nothing else is called on it.
            new TitanReportParser(newTurnTable, fileName, clanName, worldMap);
            MetaIconCache.flushCache();
            paletteBinder = new PaletteBinder(lastTurnTable, newTurnTable, this, clanName);
            MetaIconCache.preload(lastTurnTable, newTurnTable, hexMap);
            showTurn(1);
        }
        catch(Exception e)
        {
            e.printStackTrace(System.out);
            showMessage("Import Failed", "Import failed, maybe a problem reading from disk.");
        }
    }

    /**
     * Rebuilds the map marks for the current table. Standalone local mode refreshes everything.
     * Otherwise all mask bits are cleared, the player's view is marked with 1, every piece's hex
     * with 4, and route hexes between nearby totems of the same clan with 8.
     */
    private void linkNearbyTitans()
    {
        if(localMode)
            worldMap.refreshAll();
        else
        {
            // -1 has every bit of the byte set, so every mask value is cleared before the others
            // are set again.
            worldMap.clearMask((byte)-1);
            computeViewport(worldMap, playerRegion, false, (byte)1);
            // Totems are gathered per clan, so links never cross clans.
            Vector totems = new Vector();
            Enumeration clanEnum;
            for(clanEnum = activeTable.elements(); clanEnum.hasMoreElements();)
            {
                Region region = (Region)clanEnum.nextElement();
                totems.removeAllElements();
                Enumeration pieceEnum = region.pieceEnumeration();
                while(pieceEnum.hasMoreElements()) 
                {
                    Titan piece = (Titan)pieceEnum.nextElement();
                    // Every piece of every clan marks its hex, visible or not.
                    worldMap.setTerrainAt(piece.getPositionX(), piece.getPositionY(), (byte)4, true);
                    if(piece.isTotem())
                        totems.addElement(piece);
                }
                // link each totem to its nearest neighbours
                Hashtable linkedPairs = new Hashtable();
                // For each totem, two candidate slots (closest and next closest) are filled from
                // the other totems of the same clan. A route is marked to each candidate found.
                for(Enumeration lineEnum = totems.elements(); lineEnum.hasMoreElements();)
                {
                    Titan titanA = (Titan)lineEnum.nextElement();
                    // 100000 is a start value above any distance the 20-hex window allows.
                    int closestDist = 100000;
                    Titan closestTitan = null;
                    int nextClosestDist = 100000;
                    Titan nextClosestTitan = null;
                    Enumeration distEnum = totems.elements();
                    while(distEnum.hasMoreElements()) 
                    {
                        Titan titanB = (Titan)distEnum.nextElement();
                        int dx = Math.abs(titanA.getPositionX() - titanB.getPositionX());
                        int dy = Math.abs(titanA.getPositionY() - titanB.getPositionY());
                        // Only totems within 20 hexes on both axes are considered, and a totem is
                        // never paired with itself.
                        if(titanA != titanB && dx < 20 && dy < 20)
                        {
                            Hex start = new Hex(titanA.getPositionX(), titanA.getPositionY());
                            int dist = start.getDistTo(titanB.getPositionX(), titanB.getPositionY());
                            if(dist < closestDist)
                            {
                                if(closestDist < nextClosestDist)
                                {
                                    nextClosestDist = dist;
                                    nextClosestTitan = titanB;
                                } else
                                {
                                    closestDist = dist;
                                    closestTitan = titanB;
                                }
                            } else
                            if(dist < nextClosestDist)
                            {
                                nextClosestDist = dist;
                                nextClosestTitan = titanB;
                            }
                        }
                    }
                    // markRoute skips pairs already linked from the other end.
                    if(closestTitan != null)
                        markRoute(titanA, closestTitan, linkedPairs);
                    if(nextClosestTitan != null)
                        markRoute(titanA, nextClosestTitan, linkedPairs);
                }
            }
        }
    }

    /**
     * Marks the straight route between two titans with mask value 8, once per pair. Routes of 20
     * hexes or more are recorded as linked but not drawn.
     */
    private void markRoute(Titan source, Titan dest, Hashtable linkedPairs)
    {
        if(dest == null)
            return;
        // The pair is put in a fixed order, lower x first and then lower y, so A to B and B to A
        // give the same key.
        if(dest.getPositionX() < source.getPositionX() || dest.getPositionX() == source.getPositionX() && dest.getPositionY() < source.getPositionY())
        {
            Titan swap = source;
            source = dest;
            dest = swap;
        }
        // The key is built from names, so two titans with the same names map to the same entry.
        String pairKey = source.getName() + "_" + dest.getName();
        if(linkedPairs.get(pairKey) != null)
        {
            return;
        } else
        {
            linkedPairs.put(pairKey, "x");
            Hex start = new Hex(source.getPositionX(), source.getPositionY());
            Vector route = start.routeTo(dest.getPositionX(), dest.getPositionY());
            // Routes of 20 or more hexes are not drawn.
            if(route.size() < 20)
            {
                Enumeration routeEnum = route.elements();
                while(routeEnum.hasMoreElements()) 
                {
                    Hex next = (Hex)routeEnum.nextElement();
                    worldMap.setTerrainAt(next.getX(), next.getY(), (byte)8, true);
                }
            }
            return;
        }
    }

    /**
     * Marks the hexes a clan can scan with fillValue, spreading from each piece by its
     * computerSize. refreshAll resets the whole map first, and otherwise only that mask value is
     * cleared. It returns the box around the piece positions: pieces at (5, 8) and (9, 3) give x
     * 5, y 3, width 4, height 5.
     */
    public static final Rectangle computeViewport(WorldMap worldMap, Region clan, boolean refreshAll, byte fillValue)
    {
        if(refreshAll)
            worldMap.resetAll();
        else
            worldMap.clearMask(fillValue);
        // With no pieces, these start values give a rectangle at (20000, 20000) with width and
        // height of -20000.
        int xMin = 20000;
        int xMax = 0;
        int yMin = 20000;
        int yMax = 0;
        Vector startCells = new Vector();
        Vector startRanges = new Vector();
        for(Enumeration titanEnum = clan.pieceEnumeration(); titanEnum.hasMoreElements();)
        {
            Titan titan = (Titan)titanEnum.nextElement();
            if(titan.getPositionX() < xMin)
                xMin = titan.getPositionX();
            if(titan.getPositionX() > xMax)
                xMax = titan.getPositionX();
            if(titan.getPositionY() < yMin)
                yMin = titan.getPositionY();
            if(titan.getPositionY() > yMax)
                yMax = titan.getPositionY();
            startCells.addElement(new Hex(titan.getPositionX(), titan.getPositionY()));
            startRanges.addElement(new Integer(titan.computerSize()));
        }

        // Every piece starts a spread, whether or not its hex is in view.
        worldMap.spreadFromHexes(startCells, startRanges, refreshAll, fillValue, true);
        return new Rectangle(xMin, yMin, xMax - xMin, yMax - yMin);
    }

    /**
     * Shared helper for labels in the light grey and black style.
     */
    public static final JLabel createLabel(String text)
    {
        JLabel label = new JLabel(text);
        label.setBackground(GRAY_LIGHT);
        label.setForeground(BLACK_DARK);
        return label;
    }

    /**
     * Called from the window close adapter. Closing the window takes the same path as the Exit
     * menu.
     */
    final void onWindowClosing(WindowEvent windowevent)
    {
        exitApplication();
    }

    /**
     * These static accessors let the helper listener classes of this package reach private state
     * and methods, such as handleKey for the menu accelerators.
     */
    static final void handleKeyFor(TartarusFrame ui, int key)
    {
        ui.handleKey(key);
    }

    static final void openMailFor(TartarusFrame ui)
    {
        ui.openEmail();
    }

    static final void openMessageFor(TartarusFrame ui)
    {
        ui.openMessage();
    }

    static final MapView getOverviewPanel(TartarusFrame ui)
    {
        return ui.mapView;
    }

    static final Region getSelectedClan(TartarusFrame ui)
    {
        return ui.selectedRegion;
    }

    static final Region getPlayerClan(TartarusFrame ui)
    {
        return ui.playerRegion;
    }

    static final JList getClanList(TartarusFrame ui)
    {
        return ui.clanList;
    }

    static final RegionTable getClanMap(TartarusFrame ui)
    {
        return ui.activeTable;
    }

    static final void selectClanFor(TartarusFrame ui, String clan, boolean force)
    {
        ui.selectClan(clan, force);
    }

    static final Vector getMarkList(TartarusFrame ui)
    {
        return ui.markList;
    }

    /**
     * Stores the point unchanged and returns it, so the caller can use the value in the same
     * expression.
     */
    static final Point setSelectedPointFor(TartarusFrame ui, Point point)
    {
        ui.selectedPoint = point;
        return point;
    }

    static final HexMapPanel getHexMapFor(TartarusFrame ui)
    {
        return ui.hexMap;
    }

    static final Point getSelectedPointFor(TartarusFrame ui)
    {
        return ui.selectedPoint;
    }


}
