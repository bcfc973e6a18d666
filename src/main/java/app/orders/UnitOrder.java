/*
 * Packs one unit's orders, allocations, route, fire targets, status and linked designs into a
 * compact byte stream, and reads them back. An instance is filled from a Titan through the
 * constructor or from bytes through readEncoded or readFrom, and saveState pushes the held values
 * onto a Titan. writeTo always emits the current layout, which opens with a 0xfe marker. readFrom
 * uses the first byte to choose between readCurrent and readLegacy. Both readers append to
 * moveRoute and targets instead of replacing them, so reading twice into one instance accumulates
 * entries.
 */
package app.orders;

import game.titan.HexCounter;
import game.titan.Titan;
import game.titan.TitanDesign;

import app.codec.DataCodec;

import com.ralmeria.utils.map.Hex;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

//class to allow transfer of object state in a compact way
public class UnitOrder
{
	private int unitId = 0;
	/**
	 * Serves as the unit's name in the stream: it is written with a one-byte length, printOrder
	 * shows it as the name, and saveState compares it with the titan's name.
	 */
	private String orders="";
	private String clan="";
	/**
	 * Each array has seven entries, sized in the no-argument constructor. Each entry is written as
	 * one byte, so only the low 8 bits survive, and values read back as 0 to 255.
	 */
	int[] weaponAlloc;
	int[] powerAlloc;
	int[] crewAlloc;
	/**
	 * Holds Hex elements. Its size is written as one byte, and each hex as x then y shorts.
	 */
	private Vector moveRoute;
	/**
	 * Holds HexCounter elements, each written as count, x and y shorts.
	 */
	private Vector targets;
	private TitanDesign pairedUnit;
	private TitanDesign targetUnit;
	private Hex targetLocation;
	/**
	 * When set, writeTo sends the status bit and the pinned/stunned bytes, and omits the paired
	 * and target designs.
	 */
	private boolean disabled;
	private boolean pinned=false;
	private boolean stunned=false;

	//flags for additional data
	private byte statusFlag = 2;
	/**
	 * These are bit masks within the single flags byte (status 2, paired 4, target 1). They are
	 * combined with OR, so 5 means both a paired design and a target follow.
	 */
	private byte pairedFlag = 4;
	private byte targetFlag = 1;

	/**
	 * Decodes a fixed encoded string under the clan "clan name" and prints the result. An
	 * IOException from malformed data is printed to standard output.
	 */
	public static final void main(String[] args)
	{
		String testData = "22,2s3d4Vd3N4K0N2S0bg3F0y2Y0GmOfa1p2c0c1W";

		UnitOrder test = new UnitOrder();

		try
		{
			test.readEncoded("clan name", testData);
			test.printOrder();

		}
		catch (IOException e)
		{
			e.printStackTrace(System.out);
		}
	}

	public UnitOrder()
	{
		weaponAlloc = new int[7];
		powerAlloc = new int[7];
		crewAlloc = new int[7];
		targets = new Vector();
		moveRoute = new Vector();
	}

	/**
	 * Pulls every stream field from the titan. orders stays empty rather than null when the titan
	 * has none, because writeTo calls length() on it.
	 */
	public UnitOrder(Titan titan)
	{
		this();
		this.unitId = titan.getStructure();

		this.orders = "";
		if (titan.getOrders() != null && titan.getOrders().length() > 0)
		{
			this.orders = titan.getOrders();
		}
		this.clan = titan.getClan();
		for (int i=0; i<7; i++)
		{
			weaponAlloc[i] = titan.getWeaponAlloc(i);
			powerAlloc[i] = titan.getPowerAlloc(i);
			crewAlloc[i] = titan.getCrewAlloc(i);
		}
		moveRoute = titan.getEscortUnits();
		targets = titan.getTargets();
		targetLocation = titan.getTargetLocation();
		targetUnit = titan.getTargetUnit();
		pairedUnit = titan.getPairedUnit();

		disabled = titan.isDisabled();
		stunned = titan.isStunned();
		pinned = titan.isPinned();
	}

	/**
	 * Orders are applied only when they are non-empty and differ from the titan's name, so an
	 * order string equal to the name leaves the titan's orders as they are.
	 */
	public final void saveState(Titan titan)
	{
		if (this.orders != null && this.orders.length() > 0 && !this.orders.equals(titan.getName()))
		{
			titan.setOrders(this.orders);
		}
		for (int i=0; i<7; i++)
		{
			titan.setWeaponAlloc(i,weaponAlloc[i]);
			titan.setPowerAlloc(i,powerAlloc[i]);
			titan.setCrewAlloc(i,crewAlloc[i]);
		}

		// The escort call takes crewAlloc[5] together with the route, so that slot must hold the
		// intended value before saveState runs.
		titan.setEscort(this.crewAlloc[5], moveRoute);

		titan.setTargets(targets);

		titan.setPairedUnit(this.pairedUnit);

		titan.setTarget(targetUnit, targetLocation);

		titan.setStatus(disabled, pinned, stunned);
	}

	public final int getUnitId()
	{
		return unitId;
	}


	/**
	 * The clan is not part of the encoded data and must be supplied by the caller. The text is
	 * turned into bytes by DataCodec and then parsed as a stream by readFrom.
	 */
	public final void readEncoded(String clan, String dataString)
		throws IOException
	{
		byte data[] = DataCodec.decode(dataString);

		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream (bais);

		this.readFrom(clan, dis);

		dis.close();
		bais.close();
	}

	/**
	 * Writes, in this order: 0xfe, the int id, a name-length byte and the name bytes, 7+7+7
	 * allocation bytes, the route count with x,y shorts, the target count with count,x,y shorts,
	 * then the flags byte with its payload. This order must match readCurrent exactly.
	 */
	public final void writeTo(DataOutputStream dos)
		throws IOException
	{
		dos.writeByte(0xfe);
		dos.writeInt(unitId);
		// Both readers reject a length above 100. writeBytes keeps only the low byte of each
		// character.
		dos.writeByte(orders.length());

		if (orders.length() > 0)
		{
			dos.writeBytes(orders);
		}

		for (int i=0; i<weaponAlloc.length; i++)
		{
			dos.writeByte(weaponAlloc[i]);
		}

		for (int i=0; i<powerAlloc.length; i++)
		{
			dos.writeByte(powerAlloc[i]);
		}

		for (int i=0; i<crewAlloc.length; i++)
		{
			dos.writeByte(crewAlloc[i]);
		}

		dos.writeByte(moveRoute.size());

		for (int i=0; i<moveRoute.size(); i++)
		{
			Hex routeHex = (Hex)moveRoute.elementAt(i);
			dos.writeShort(routeHex.getX());
			dos.writeShort(routeHex.getY());
		}

		dos.writeByte(targets.size());
		for (int i=0; i<targets.size(); i++)
		{
			HexCounter hc = (HexCounter)targets.elementAt(i);

			dos.writeShort(hc.getCount());
			dos.writeShort(hc.getLocation().getX());
			dos.writeShort(hc.getLocation().getY());
		}


		// A disabled unit writes flags equal to 2, followed by pinned and stunned as 0/1 bytes.
		if(this.disabled)
		{
			dos.writeByte(statusFlag);

			if(this.pinned)
				dos.writeByte(1);
			else
				dos.writeByte(0);

			if(this.stunned)
				dos.writeByte(1);
			else
				dos.writeByte(0);
		}
		else
		{
			byte flags = 0;
			if (this.pairedUnit != null)
			{
				flags |= pairedFlag;
			}


			// The target bit needs both the unit and the location, because the reader expects the
			// location shorts immediately before the design.
			if (this.targetUnit != null && this.targetLocation != null)
			{
				flags |= this.targetFlag;
			}

			dos.writeByte(flags);

			// The payloads follow in the order paired, then target, which is the order readCurrent
			// consumes them.
			if (this.pairedUnit != null)
			{
				pairedUnit.writeTo(dos);
			}
			if (this.targetUnit != null && this.targetLocation != null)
			{
				dos.writeShort(this.targetLocation.getX());
				dos.writeShort(this.targetLocation.getY());
				this.targetUnit.writeTo(dos);
			}

		}
	}

	/**
	 * The first byte is masked to 0..255. A value of 0xfe selects the current layout. A value of
	 * 0xff, or anything below 0xfe, selects the legacy layout, where that byte is the name length.
	 * For example, a first byte of 12 means a legacy record with a 12-byte name and no id. The
	 * offsets 0,0 keep coordinates exactly as stored.
	 */
	public final void readFrom(String clan, DataInputStream dis)
		throws IOException
	{
		int firstByte = dis.readByte()&0xff;

		if(firstByte==0xff ||
			firstByte<0xfe)
		{
			this.readLegacy(firstByte,clan,dis,0,0);
		}
		if(firstByte==0xfe)
		{
			this.readCurrent(firstByte,clan,dis,0,0);
		}

	}

	/**
	 * The legacy layout differs from the current one in three ways: there is no marker byte, the
	 * id is present only when the first byte is 255, and a set status bit carries no
	 * pinned/stunned bytes, so those two fields keep their prior values.
	 */
	public final void readLegacy(int firstByte, String clan, DataInputStream dis, int x, int y)
		throws IOException
	{
		this.clan = clan;

		int namelen = firstByte;
		if (namelen == 255)
		{
			unitId = dis.readInt();
			namelen = dis.readByte()&0xff;
		}
		if (namelen > 100)
		{
			throw new IOException(
					"Bad data in Titan Order - len on titan name"+
					"TitanOrder.readFromStream - got bad length on titan name"+
					" ["+namelen+"]");
		}
		if (namelen > 0)
		{
			byte[] nameBuffer = new byte[namelen];
			dis.readFully(nameBuffer);
			orders = new String(nameBuffer);
		}
		else
		{
			orders = "";
		}

		for (int i=0; i<weaponAlloc.length; i++)
		{
			weaponAlloc[i] = dis.readByte()&0xff;
		}

		for (int i=0; i<powerAlloc.length; i++)
		{
			powerAlloc[i] = dis.readByte()&0xff;
		}

		for (int i=0; i<crewAlloc.length; i++)
		{
			crewAlloc[i] = dis.readByte()&0xff;
		}

		int routelen = dis.readByte()&0xff;

		for (int h = 0; h < routelen; h++)
		{
			short inx = dis.readShort();
			short iny = dis.readShort();
			// x and y shift every decoded hex; readFrom passes zero for both.
			Hex routeHex = new Hex(inx+x,iny+y);
			moveRoute.addElement(routeHex);
		}

		int targetlen = dis.readByte()&0xff;

		for (int h = 0; h < targetlen; h++)
		{
			short count = dis.readShort();
			short inx = dis.readShort();
			short iny = dis.readShort();
			HexCounter hitHex = new HexCounter(new Hex(inx+x,iny+y), count);
			targets.addElement(hitHex);
		}

		// These are cleared first so that a flags byte without those bits leaves them null instead
		// of holding values from an earlier read.
		pairedUnit = null;
		targetUnit = null;
		targetLocation = null;

		byte flags = dis.readByte();
		disabled = false;
		if ((flags & statusFlag) == statusFlag)
		{
			disabled = true;
		}

		if ((flags & pairedFlag) == pairedFlag)
		{
			this.pairedUnit = new TitanDesign();
			pairedUnit.readFrom(dis);
		}

		if ((flags & this.targetFlag) == this.targetFlag)
		{
			short inx = dis.readShort();
			short iny = dis.readShort();
			this.targetLocation = new Hex(inx+x, iny+y);
			targetUnit = new TitanDesign();
			targetUnit.readFrom(dis);
		}
	}

	/**
	 * firstByte is the 0xfe marker already consumed by readFrom and is not used here. The layout
	 * mirrors writeTo field for field.
	 */
	public final void readCurrent(int firstByte, String clan, DataInputStream dis, int x, int y)
		throws IOException
	{
		this.clan = clan;

		int namelen = 0;

		unitId = dis.readInt();
		//read namelen
		namelen = dis.readByte()&0xff;

		if (namelen > 100)
		{
			throw new IOException(
					"Bad data in Titan Order - len on titan name"+
					"TitanOrder.readFromStream - got bad length on titan name"+
					" ["+namelen+"]");
		}

		if (namelen > 0)
		{
			byte[] nameBuffer = new byte[namelen];
			dis.readFully(nameBuffer);
			orders = new String(nameBuffer);
		}
		else
		{
			orders = "";
		}

		for (int i=0; i<weaponAlloc.length; i++)
		{
			weaponAlloc[i] = dis.readByte()&0xff;
		}

		for (int i=0; i<powerAlloc.length; i++)
		{
			powerAlloc[i] = dis.readByte()&0xff;
		}

		for (int i=0; i<crewAlloc.length; i++)
		{
			crewAlloc[i] = dis.readByte()&0xff;
		}

		int routelen = dis.readByte()&0xff;

		for (int h = 0; h < routelen; h++)
		{
			short inx = dis.readShort();
			short iny = dis.readShort();
			Hex routeHex = new Hex(inx+x,iny+y);
			moveRoute.addElement(routeHex);
		}

		int targetlen = dis.readByte()&0xff;

		for (int h = 0; h < targetlen; h++)
		{
			short count = dis.readShort();
			short inx = dis.readShort();
			short iny = dis.readShort();
			HexCounter hitHex = new HexCounter(new Hex(inx+x,iny+y), count);
			targets.addElement(hitHex);
		}

		pairedUnit = null;
		targetUnit = null;
		targetLocation = null;

		byte flags = dis.readByte();

		disabled = false;
		if ((flags & statusFlag) == statusFlag)
		{

			disabled = true;

			// Only a byte equal to exactly 1 counts as true; any other value gives false.
			byte pinn = dis.readByte();
			byte stun = dis.readByte();


			if(pinn == 1)
				pinned = true;
			else
				pinned = false;


			if(stun == 1)
				stunned = true;
			else
				stunned = false;
		}



		if ((flags & pairedFlag) == pairedFlag)
		{
			this.pairedUnit = new TitanDesign();
			pairedUnit.readFrom(dis);

		}

		if ((flags & this.targetFlag) == this.targetFlag)
		{
			short inx = dis.readShort();
			short iny = dis.readShort();
			this.targetLocation = new Hex(inx+x, iny+y);
			targetUnit = new TitanDesign();
			targetUnit.readFrom(dis);
		}


	}


	/**
	 * Dumps the fields to standard output. The last line runs only when targetUnit is set, and it
	 * also reads targetLocation.
	 */
	public final void printOrder()
	{
		System.out.println("Orders for "+orders+"("+unitId+") of clan "+clan);

		for (int i=0; i<weaponAlloc.length; i++)
		{
			System.out.print(" "+weaponAlloc[i]);
		}
		System.out.println();

		for (int i=0; i<powerAlloc.length; i++)
		{
			System.out.print(" "+powerAlloc[i]);
		}
		System.out.println();

		for (int i=0; i<crewAlloc.length; i++)
		{
			System.out.print(" "+crewAlloc[i]);
		}
		System.out.println();

		System.out.print("Move route :");
		Enumeration enum1 = moveRoute.elements();
		while (enum1.hasMoreElements())
		{
			Hex nextHex = (Hex)enum1.nextElement();
			System.out.println(" "+nextHex.getX()+","+nextHex.getY());
		}

		System.out.println();

		System.out.print("Firing at :");
		enum1 = targets.elements();
		while (enum1.hasMoreElements())
		{
			HexCounter hc = (HexCounter)enum1.nextElement();
			System.out.println(" "+hc.getLocation().getX()+","+hc.getLocation().getY()+"("+hc.getCount()+")");
		}

		System.out.println();
		if (this.targetUnit != null)
		{
			System.out.println("Spawing baby "+this.targetUnit.getName()+" in hex "+this.targetLocation.getX()+","+this.targetLocation.getY());
		}

	}

}
