package app.admin;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.filename.FileNameGenerator;
import app.ui.GridBagHelper;

/**
 * Class used to monitor the comms and view progress
 */
public class CommsMonitorDialog extends JDialog implements Runnable {


	/**
	 * Reference the frame this window was opened for
	 */
	private TartarusFrame frame;
	/**
	 * Labels used to display title and status texts
	 */
	private JLabel titleLabel, statusLabel;
	/**
	 * Reference to a thread object
	 */
	private Thread worker;
	/**
	 * State variable that indicates if this is waiting for a turn report
	 * or sending orders to the server
	 */
	private boolean fetching;
	/**
	 * Game id we are getting report for
	 */
	private int gameId;
	/**
	 * Clan name, player name, password and orders text
	 */
	private String clanName, playerName, password, orders;
	/**
	 * Turn we are trying to get report for
	 */
	private int turnNumber;
	/**
	 * Applet that started the order submission
	 */
	private JApplet applet;


	/**
	 * Constructor
	 * @param frame reference for the frame this was opened for
	 */
	public CommsMonitorDialog(TartarusFrame frame) {
		super(frame, "Comms Monitor", false);
		this.frame = frame;

		//setup necessary GUI controls
		titleLabel = new JLabel("Monitor of comms channel over the internet");
		statusLabel = new JLabel("Connecting..............................");
		
		titleLabel.setForeground(TartarusFrame.BLACK_DARK);
		titleLabel.setBackground(TartarusFrame.GRAY_LIGHT);
		statusLabel.setForeground(TartarusFrame.BLACK_DARK);
		statusLabel.setBackground(TartarusFrame.GRAY_LIGHT);
		// create the cancel button
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new CommsCancelAction(this));
		// get the content pane
		Container pane = getContentPane();
		pane.setLayout(new GridBagLayout());
		pane.setForeground(TartarusFrame.BLACK_DARK);
		pane.setBackground(TartarusFrame.GRAY_LIGHT);
		// add prompt to the panel with row and col span of 1 
		GridBagHelper.addToGridWithInsets(pane, titleLabel, 1, 1, 1, 1, 
			10, 10, 0, 10);
		//add status label
		GridBagHelper.addToGridWithInsets(pane, statusLabel, 1, 2, 1, 1, 
			10, 10, 0, 10);
		// add the button panel with changed constraints 
		JPanel buttonPanel = new JPanel();
		buttonPanel.setForeground(TartarusFrame.BLACK_DARK);
		buttonPanel.setBackground(TartarusFrame.GRAY_LIGHT);
		GridBagHelper.addToGrid(pane, buttonPanel, 1, 3, 1, 1, 
			GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 
			1.0, 0.0, 10, 10, 20, 10, 0, 0);
		//add cancel button
		buttonPanel.add(cancelButton);
		// size the window to its contents
		pack();
		//add window listener
		addWindowListener(new CommsWindowListener(this));
	}


	/**
	 * Stops the worker thread and hides this window
	 */
	private void stopWorker() {
		if (worker != null)
			if (worker.isAlive())
				worker.interrupt();
		worker = null;
		setVisible(false);
	}



	/**
	 * Builds the url needed to get the turn report from the server
	 * @param turnNumber turn number
	 * @param gameId game number
	 * @param clanName clan name string
	 * @return turn report url string
	 */
	public static final String buildResultUrl(int turnNumber, int gameId, 
			String clanName) {
		String file;

		file = FileNameGenerator.buildFileName(turnNumber, clanName);
		return "http://games.example:8080" + "/fileserver/game_" + gameId + "/results/" + file;
	}


	/**
	 * Starts the thread used for acquiring the turn report.  
	 * Argument list must include the parameters:
	 * @param appletGameId the game id
	 * @param theTurnNumber the turn number
	 * @param theClanName the clan name
	 */
	public final void startFetchingResults(int appletGameId, int theTurnNumber, 
			String theClanName) {
		pack();
		GridBagHelper.centerRelativeTo(this, frame);
		this.setVisible(true);
		worker = new Thread(this);
		fetching = true;
		gameId = appletGameId;
		turnNumber = theTurnNumber;
		clanName = theClanName;
		worker.start();
	}


	/**
	 * Creates the url connection and reads the turn report
	 */
	private void fetchReport() {
		String report;
		boolean goodResponse;
		String url;
		HttpURLConnection connection;
		DataInputStream dataInputStream;
		InputStream inputStream;
		URLConnection urlCon;
		URL targetUrl;
		byte[] buffer;
		ByteArrayOutputStream received;
		int chunkSize, numBytes, bytesRead, bytesInBuffer, bufferSize;

		goodResponse = false;
		connection = null;

		report = null;
		url = buildResultUrl(turnNumber, gameId, clanName);
		try {
			targetUrl = new URL(url);
			urlCon = targetUrl.openConnection();

			statusLabel.setText("Sending...");
			// read response or errors
			bufferSize = 0;
			if (urlCon instanceof HttpURLConnection) {
				connection = (HttpURLConnection) urlCon;

				if (connection == null) {
					frame.onConnectFailed();
					return;
				}
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					goodResponse = true;
					statusLabel.setText("Response OK");
				}
				bufferSize =  connection.getContentLength();
				inputStream = urlCon.getInputStream();
				dataInputStream = new DataInputStream(inputStream);
				chunkSize = 100;
				buffer = new byte[chunkSize];
				received = new ByteArrayOutputStream();
				bytesInBuffer = 0;
				try {
					numBytes = chunkSize;
					if ((bufferSize >= 0) && (bufferSize < numBytes))
						numBytes = bufferSize;
					bytesRead = dataInputStream.read(buffer, 0, numBytes);
					// read in chunks until a read returns nothing
					while (bytesRead > 0) {
						received.write(buffer, 0, bytesRead);
						bytesInBuffer += bytesRead;
						statusLabel.setText("Got " + bytesInBuffer +
							" of " + bufferSize);
						numBytes = chunkSize;
						if ((bufferSize >= 0) && (bufferSize - bytesInBuffer < numBytes))
							numBytes = bufferSize - bytesInBuffer;
						if (numBytes <= 0)
							break;
						bytesRead = dataInputStream.read(buffer, 0, numBytes);
					}
					// a link that closes before the announced length ends the reads early
					if ((bufferSize >= 0) && (bytesInBuffer < bufferSize))
						goodResponse = false;
				} catch (IOException ex) { goodResponse = false; }
				report = new String(received.toByteArray());
			} else {
				goodResponse = false;
			}
		} catch (Exception ex) {
			System.out.println("Getting Turn Report: Got bad exception " + ex.getClass().getName() +
				":" + ex.getMessage());
			goodResponse = false;
		}
		if (connection != null)
			connection.disconnect();
		statusLabel.setText("");
		this.setVisible(false);
		if (!goodResponse)
			frame.onConnectFailed();
		else  
			frame.loadReportText(report);
	}


	/**
	 * Starts a thread used for submitting orders.  
	 * Argument list must include the parameters:
	 * @param playerNme the player name
	 * @param pwd the password
	 * @param firstOrders orders text
	 * @param invoker the applet that submits the orders
	 */
	public final void startSubmittingOrders(String playerNme, String pwd, 
			String firstOrders, JApplet invoker) {
		GridBagHelper.centerRelativeTo(this, frame);
		this.setVisible(true);
		worker = new Thread(this);
		applet = invoker;
		fetching = false;
		playerName = playerNme;
		password = pwd;
		orders = firstOrders;
		worker.start();
	}


	/**
	 * Creates the url connection and sends the orders
	 */
	private void submitOrders() {
		HttpURLConnection connection;
		String responseMessage, result, query, url;
		boolean sendOk;
		URLConnection urlCon = null;
		URL targetUrl;
		DataOutputStream dataOutputStream;
		OutputStream outputStream;

		sendOk = false;
		result = "Failed!  Could not submit orders on-line.";
		try {
			statusLabel.setText("Connecting...");
			url = "http://games.example:8080" + "/tartarus/auth/" + "turn_rep_post.jsp";
			query = buildQuery(new String[][] {
				{ "orders", orders } });
			urlCon = null;
			targetUrl = new URL(url);
			urlCon = targetUrl.openConnection();
			//WRITE STREAM
			statusLabel.setText("Sending...");
			urlCon.setAllowUserInteraction(true);
			urlCon.setDoOutput(true);
			outputStream = urlCon.getOutputStream();
			dataOutputStream = new DataOutputStream(outputStream);
			dataOutputStream.writeBytes(query);
			dataOutputStream.close();
			//STREAM DONE!

			//READ REPONSE OR ERRORS
			if (urlCon instanceof HttpURLConnection) {
				connection = (HttpURLConnection) urlCon;
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					sendOk = true;
					statusLabel.setText("Response OK");
				} else {
					responseMessage = connection.getResponseMessage();
					statusLabel.setText("Failed: " + responseMessage);
				}
				try {
					connection.disconnect();
				} catch (Exception ex) { }
			}
		} catch (Exception ex) {
			sendOk = false;
			if (urlCon instanceof HttpURLConnection)
				((HttpURLConnection) urlCon).disconnect();
		}

		this.setVisible(false);
		if (sendOk)
			frame.onSent();
		else 
			frame.onSendFailed();
	}


	/* waits briefly, then fetches the report or submits the orders; Cancel interrupts the wait */
	@Override
	public final void run() {
		try 	{ Thread.sleep(500); } catch (InterruptedException ex) { return; }
		if (worker != null) {
			if (fetching)
				fetchReport();
			else 
				submitOrders();
		}
	}


	/**
	 * Builds the query string for sending orders.
	 */
	public static final String buildQuery(String[][] params) {
		String escapeString;
		int i;

		escapeString = "";
		for (i = 0; i < params.length; i++) {
			if (!escapeString.equals(""))
				escapeString = escapeString + '&';
			escapeString += params[i][0] + '=' + urlEncode(params[i][1]);
		}
		return escapeString;
	}


	/**
	 * Escapes a string to be URL-compliant.
	 */
	private static String urlEncode(String string) {
		String urlString = "";
		char[] chars = string.toCharArray();
		int totalCount = chars.length;

		for (int i = 0; i < totalCount; i++) {
			if (chars[i] == ' ') {
				urlString += '+';
			} else {
				if ((chars[i] < 33) || (chars[i] > 127) ||
					(chars[i] == '%') || (chars[i] == '&') ||
					(chars[i] == '=') || (chars[i] == '+')) {
					// one byte a char, as in Latin-1: a char above 255 has none and goes as '?'
					urlString += '%' + toHexPair(chars[i] > 255 ? '?' : chars[i]);
				} else {
					urlString += chars[i];
				}
			}
		}
		return urlString;
	}


	/**
	 * Converts an integer to a hexadecimal string.
	 */
	private static String toHexPair(int integer) {
		String digit = "";
		int i = integer;

		while (i > 0) {
			int remainder = i % 16;
			if (remainder > 9) digit = (char) (remainder - 10 + 'A') + digit;
			else digit = (char) (remainder + '0') + digit;
			i >>= 4;
		}
		while (digit.length() < 2) digit = "0" + digit;
		return digit;
	}


	/**
	 * Class method that stops the worker
	 */
	static final void stopWorkerOf(CommsMonitorDialog dialog) {
		dialog.stopWorker();
	}
}
