package app.admin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import app.codec.DataCodec;
import app.orders.UnitOrder;
import game.registry.GoReport;

/**
 * Reads back an orders text as TartarusFrame.encodeOrders writes it: the DataCodec body between
 * GoReport.FOOTER markers holds the version text, the flag byte, the game id, then either the
 * join record or the go number, both player records and the unit orders. The trailing emails
 * are not read.
 */
public class OrderFileReader
{
    private boolean joinRequest;
    private int goNumber;
    private int gameId;
    private AdminOrder reportOrders;
    private AdminOrder pendingOrders;
    private Vector orderList = new Vector();

    /**
     * Reads the whole stream. A text without two markers, or a body that does not decode, throws
     * IOException.
     */
    public OrderFileReader(DataInputStream in)
        throws IOException
    {
        String text = new String(in.readAllBytes());
        int beginning = text.indexOf(GoReport.FOOTER);
        int ending = text.lastIndexOf(GoReport.FOOTER);
        if(beginning < 0 || ending <= beginning)
            throw new IOException("Contents of orders could not be decoded!");
        byte data[] = DataCodec.decode(text.substring(beginning + GoReport.FOOTER.length(), ending));
        if(data == null)
            throw new IOException("Orders contained rubbish");
        DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(data));
        // version text, "15.06" when written by encodeOrders
        byte version[] = new byte[dataIn.readInt()];
        dataIn.readFully(version);
        joinRequest = dataIn.readByte() == 1;
        gameId = dataIn.readInt();
        if(joinRequest)
        {
            // a join request holds only the new player's record
            pendingOrders = new AdminOrder();
            pendingOrders.readFrom(dataIn);
        } else
        {
            goNumber = dataIn.readInt();
            reportOrders = new AdminOrder();
            reportOrders.readFrom(dataIn);
            pendingOrders = new AdminOrder();
            pendingOrders.readFrom(dataIn);
            int orderCount = dataIn.readInt();
            for(int loop = 0; loop < orderCount; loop++)
            {
                UnitOrder order = new UnitOrder();
                order.readFrom(reportOrders.getClanName(), dataIn);
                orderList.addElement(order);
            }
        }
    }

    /**
     * @return true if the orders are a join request
     */
    public final boolean isJoinRequest()
    {
        return joinRequest;
    }

    /**
     * @return go number the orders were written for, 0 for a join request
     */
    public final int getGoNumber()
    {
        return goNumber;
    }

    /**
     * @return id of the game the orders were written for
     */
    public final int getGameId()
    {
        return gameId;
    }

    /**
     * @return the player record of the report the orders answer, null for a join request
     */
    public final AdminOrder getReportOrders()
    {
        return reportOrders;
    }

    /**
     * @return the pending player record with the slide values, or the join record
     */
    public final AdminOrder getPendingOrders()
    {
        return pendingOrders;
    }

    /**
     * @return UnitOrder objects, one per titan written
     */
    public final Vector getOrderList()
    {
        return orderList;
    }
}
