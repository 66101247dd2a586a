import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class StructRecord {

	public byte [] header = null;

	//  Allow attaching value converters to values.
	static public interface ValueConverter {
		Object convert (Object value); //  Returns null when the value cannot be handled yet; the value is then kept pending.
	}
	private Hashtable converters;
	private Vector pending;
	private Vector pendingValues;
	
	private StructRecord () {}

	//  Add a value converter.
	public void setConverter (String fieldName, ValueConverter converter) {
		if (converters == null) converters = new Hashtable ();
		Integer index = new Integer (((Number) nameIndex.get(fieldName)).intValue());
		converters.put (index, converter);
	}

	//  Load all schema info from text.
	public static StructRecord fromText (String schemaDef) {
		StructRecord oi = new StructRecord ();
		oi.load (schemaDef);
		return oi;
	}
	
	
	private StructRecord (int index) {
		this.index = index;
		values = new Hashtable ();
	}

	public StructRecord withIndex (int index) {
		StructRecord oi = new StructRecord(index);
		oi.nameIndex = nameIndex;
		oi.header = header;
		oi.rootName = rootName;
		oi.names = names;
		oi.schema = schema;
		oi.converters = converters;
		return oi;
	}
	
	public StructRecord select (String name) {
		return withIndex(((Number) nameIndex.get(name)).intValue());
	}

	public boolean hasName (String name) {
		return name.equals(names.elementAt (index));
	}
	
	//  Record properties.
	private int index;
	private Hashtable values;
	public  int    getIndex ()        {  return index;  }
	public String getRootName () {  return rootName;  }
	
	//  Names.
	public Vector           names;
	public Hashtable        nameIndex;
	private String rootName;
	private int baseIndex;

	private Vector schema;
	
	//  Finds the next schema entry whose first type code is 0 (a byte-coded enum).
	private final int nextTypeIndex (int typeIndex) {
		Integer enumType = new Integer (0);
		while (++typeIndex < schema.size()) {
			if (schema.elementAt(typeIndex) != null
				&&
				((Vector) schema.elementAt(typeIndex)).size() > 0
				&&
				((Vector) schema.elementAt(typeIndex)).elementAt(0).equals(enumType))
					return typeIndex;
		}
		throw new RuntimeException (StringDecoder.decodeString(20499));
	}

	
	public synchronized void load (String text) {
		final String OPEN = StringDecoder.decodeString(11198);
		final String CLOSE = StringDecoder.decodeString(1174);
		
		setText (text);
		
		rootName = readToken (OPEN);
		baseIndex = readInt (OPEN);
		
		// Read name vector.
		
		int nameSlot = baseIndex;
		names = new Vector ();
		while (! consume(OPEN)) {
			setAt (names, nameSlot++, readToken(OPEN));
		}
		
		//  Index names. (empty names possible)
		nameIndex = new Hashtable ();
		for (int i = 0; i < names.size(); i++) {
			if (names.elementAt(i) != null) nameIndex.put(names.elementAt(i), new Integer (i));
		}
		
		schema = new Vector ();
		int typeIndex = baseIndex;
		while (! consume(CLOSE)) {
			
			Vector entry = new Vector ();
			setAt (schema, typeIndex++, entry);
			
			while (! consume(OPEN)) {
				entry.addElement(new Integer (readInt(OPEN)));
			}
		}
			
		//  Read the enum names of each enum entry.
		typeIndex = -1;
		while (! consume(OPEN)) {
			typeIndex = nextTypeIndex (typeIndex);
			String fieldName = (String) names.elementAt(typeIndex);
			
			// Add new enum map.
			Hashtable enums = new Hashtable ();
			nameIndex.put (fieldName, enums);
			byte enumCode = 0;
			
			//  Read enums.
			while (! consume(OPEN)) {
				//  Add value under the next code and increment code.
				String enumName = readToken(OPEN);
				enums.put (enumName, new Byte (enumCode++));
			}
		}
	
		//  End of schema.
		setText (null);
	}

	private final void setAt (Vector v, int index, Object value) {
		while (v.size() <= index) {
			v.addElement(null);
		}
		v.setElementAt(value, index);
	}
	
	//  TEXT PARSING.
	private String text;
	private int position;
	private final boolean consume (String token) {
		if (text.indexOf(token, position) == position) {
			position += token.length();
			return true;
		}
		return false;
	}
	private final int readInt (String endToken) {
		return Integer.parseInt (readToken(endToken));
	}
	private final void setText (String text) {
		this.text = text;
		this.position = 0;
	}
	private final String readToken (String endToken) {
		int pos = text.indexOf(endToken, position);
		if (pos < 0) return null;
		String o = text.substring(position, pos);
		position = pos + endToken.length();
		return o;
	}

	public StructRecord fromSource (String text, int position) {
		RecordSource in = new RecordSource (text, position);
		StructRecord oi = readRecord (in);
		queue(oi);
		return oi;
	}
	
	//  An object can be read from a byte array too.
	public StructRecord fromBytes (byte [] source) {
		StructRecord oi = readRecord (new DataInputStream (new ByteArrayInputStream (source)));
		queue(oi);
		return oi;
	}

	private final StructRecord readRecord (DataInput in) {
		try {
			short typeIndex = in.readShort();
			if (typeIndex < 0 || typeIndex >= schema.size() || schema.elementAt(typeIndex) == null)
				throw new IOException (new StringBuffer ().append(typeIndex).toString());
			StructRecord oi = withIndex(typeIndex);
			readValues (oi, in, typeIndex, oi);
			return oi;
		} catch (IOException e) {e.printStackTrace(); return null;}
	}

	//  A record that could not be read (null) is not queued.
	private final void queue (StructRecord oi) {
		if (oi != null && ! oi.isComplete()) {
			if (pending == null) pending = new Vector ();
			pending.addElement(oi);
		}
	}
	
	//  Returns the pending records that could be resolved now and removes them from the queue.
	public Vector drainReady () {
		if (pending == null || pending.size() == 0) return null;
		Vector ready = new Vector ();
		for (int i = pending.size() - 1; i >= 0; i--) {
			StructRecord oi = (StructRecord) pending.elementAt(i);
			if (resolve (oi)) {
				ready.addElement(oi);
				pending.removeElementAt(i);
			}
		}
		return ready;
	}
	

	private static String stripMarker (String value) {
		if (value == null || value.length() == 0 || value.charAt(0) != '\u0000') return value;
		if (value.length() == 1) return null;
		return value.substring(1);
	}
	
	//  Marks null values and values starting with the marker, so that stripMarker restores them when reading.
	private static String addMarker (String value) {
		if (value == null) return StringDecoder.decodeString(13840);
		if (value.startsWith(StringDecoder.decodeString(13840))) return new StringBuffer (StringDecoder.decodeString(13840)) .append(value).toString();
		return value;
	}

	
	//  Read values of the given type from the stream.
	private final Object readValues (StructRecord original, DataInput in, int typeIndex, StructRecord oi) throws IOException {
		if (oi == null) oi = withIndex(typeIndex);
		Vector members = (Vector) schema.elementAt(typeIndex);
		for (int i = 0; i < members.size(); i++) {
			Integer type = (Integer) members.elementAt(i);
			switch (type) {
			case 0:
				return new Byte (in.readByte());
			case 1:
				return new Boolean (in.readByte() > 0);
			case 2:
				return new Byte (in.readByte());
			case 3:
				return new Short (in.readShort());
			case 4:
				return new Integer (in.readInt());
			case 5:
				return new Long (in.readLong());
			case 6:
				return new Float (in.readFloat());
			case 7:
				return new Double (in.readDouble());
			case 8:
				return new Character (in.readChar());
			case 9:
				return AppContext.intern(stripMarker(in.readUTF()));
			case 10:
				throw new RuntimeException (StringDecoder.decodeString(38));
			case 13:
				return AppContext.intern(readString (in));
			case 12:
				throw new RuntimeException (StringDecoder.decodeString(70));
			default:
				if (type == 11) { //  Vector of entries of the next type; the schema entry after that is skipped.
					Integer entryType = (Integer) members.elementAt(++i);
					String fieldName = (String) names.elementAt(entryType);
					Vector children = new Vector ();
					oi.put(fieldName, children);
					while (in.readByte() == 11) {
						Object value = readValues (original, in, entryType.intValue(), null);
						//  Convert.
						value = applyConverter (original, entryType, value);
						children.addElement(value);
					}
					i++;
				} else { //  Nested value of the given type.
					String fieldName = (String) names.elementAt(type);
					Object value = readValues (original, in, type.intValue(), null);
					//  Convert.
					value = applyConverter (original, type, value);
					oi.put(fieldName, value);
				}
			}
		}
		return oi;
	}
	private final Object applyConverter (StructRecord original, Integer index, Object value) {
		ValueConverter converter = converters == null ? null : (ValueConverter) converters.get(index);
		if (converter != null) {
			Object converted = converter.convert(value);
			if (converted == null) {
				original.addPending (index, value);
			} else {
				value = converted;
			}
		}
		return value;
	}
	
	private final void addPending (Integer index, Object value) {
		if (pendingValues == null) pendingValues = new Vector ();
		pendingValues.addElement(index);
		pendingValues.addElement(value);
	}
	
	public boolean resolve (StructRecord record) {
		if (! record.hasPending()) return true;
		Vector queued = record.pendingValues;
		record.pendingValues = null;
		for (int i = 0; i < queued.size(); i += 2) {
			Integer index = (Integer) queued.elementAt(i);
			Object old = queued.elementAt(i + 1);
			applyConverter(record, index, old);
		}
		return ! record.hasPending();
	}
	
	
	public boolean isComplete () {
		return ! hasPending();
	}
	
	private final boolean hasPending () {
		if (pendingValues != null && pendingValues.size() > 0) return true;
		return false;
	}
	
	private final String readString (DataInput in) throws IOException {
		// Length prefix: 255 means null, below 128 is the length itself,
		// otherwise the low 7 bits and the next two bytes form the length.
		int ch = in.readUnsignedByte();
		if (ch == 255) return null;
		final int length;
		if (ch < 128)
			length = ch;
		else {
			length = ((ch-128) << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
		}
		StringBuffer so = new StringBuffer (Math.min(length, 128) + 2);
		for (int i = 0; i < length; i++) {
			so.append(in.readChar());
		}
		return so.toString();
	}

	
	public StructRecord setByKey (String fieldName, String key) {
		return put (fieldName, new Byte (((Number)((Hashtable) nameIndex.get(fieldName)).get(key)).byteValue()));
	}
	public StructRecord setBoolean (String fieldName, boolean value) {
		return put (fieldName, new Boolean (value));
	}
	public StructRecord setByte (String fieldName, byte value) {
		return put (fieldName, new Byte (value));
	}
	public StructRecord setShort (String fieldName, short value) {
		return put (fieldName, new Short (value));
	}
	public StructRecord setInt (String fieldName, int value) {
		return put (fieldName, new Integer (value));
	}
	public StructRecord setLong (String fieldName, long value) {
		return put (fieldName, new Long (value));
	}
	public StructRecord setString (String fieldName, String value) {
		if (value != null) put (fieldName, value);  // Null values are ignored.
		return this;
	}
	public StructRecord setChild (String fieldName, StructRecord child) {
		put (fieldName, child);
		return this;
	}
	private final StructRecord put (String fieldName, Object value) {
		if (value == null)
			values.remove(fieldName);
		else
			values.put (fieldName, value);
		return this;
	}
	public StructRecord addValue (String fieldName, Object value) {
		Vector old = (Vector) values.get(fieldName);
		if (old == null) {
			old = new Vector ();
			values.put (fieldName, old);
		}
		old.addElement(value);
		return this;
	}

	public Vector getValues (String fieldName) {
		Vector old = (Vector) values.get(fieldName);
		return (old == null) ? new Vector () : old;
	}
	
	private final Object getValue (Object fieldName) {
		return values.get(fieldName);
	}
	public boolean containsKey (Object fieldName) {
		return values.containsKey(fieldName);
	}

	public StructRecord getChild (Object name) {
		return (StructRecord) values.get(name);
	}
	public boolean getBoolean (String fieldName) {
		return ((Boolean) values.get(fieldName)).booleanValue();
	}
	public short getShort (String fieldName) {
		return ((Short) values.get(fieldName)).shortValue();
	}
	public int getInt (String fieldName) {
		return ((Integer) values.get(fieldName)).intValue();
	}
	public byte getByte (String fieldName) {
		return ((Byte) values.get(fieldName)).byteValue();
	}
	public long getLong (String fieldName) {
		return ((Long) values.get(fieldName)).longValue();
	}
	public float getFloat (String fieldName) {
		return ((Float) values.get(fieldName)).floatValue();
	}
	public String getString (String fieldName) {
		return (String) values.get(fieldName);
	}
	public byte getTag (String fieldName) {
		return ((Byte) values.get(fieldName)).byteValue();
	}
	public boolean valueEquals (String fieldName, String enumName) {
		Object code = ((Hashtable) nameIndex.get(fieldName)).get(enumName);
		if (code == null) throw new RuntimeException (new StringBuffer (StringDecoder.decodeString(126)).append(enumName).append(StringDecoder.decodeString(142)).append(fieldName).toString());
		return code.equals(values.get(fieldName));
	}
	public Byte getEnumCode (String fieldName, String enumName) {
		return (Byte) ((Hashtable) nameIndex.get(fieldName)).get(enumName);
	}


	public Hashtable toMap (StructRecord oi) {
		Hashtable o = new Hashtable ();
	
		//  Add dir entries.
		Vector entries = oi.getValues(StringDecoder.decodeString(1));
		for (int i = 0; i < entries.size(); i++) {
			StructRecord oe = (StructRecord) entries.elementAt(i);
			o.put (oe.getString(StringDecoder.decodeString(11)), oe.getString(StringDecoder.decodeString(15)));
		}
		return o;
	}

	public String getTypeName () {
		return (String) names.elementAt(getIndex());
	}

	public String toText (StructRecord oi) {
		try {
			StringBuffer o = new StringBuffer ();
			writeRecord (oi, oi.getIndex(), new StringBufferOutput (o));
			return o.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public byte [] toBytes (StructRecord oi) {
		try {
			int index = oi.getIndex();
			ByteArrayOutputStream out = new ByteArrayOutputStream ();
			writeRecord (oi, index, new DataOutputStream(out));
			out.flush();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// Writes the optional header, the type index and the values of the record.
	private final void writeRecord (StructRecord oi, int index, DataOutput out) throws IOException {
		if (header != null) out.write(header);
		out.writeShort(index);
		// Per-field:
		writeValues (oi, index, out);
	}
	
	private final void writeValues (Object valueContainer, int typeIndex, DataOutput out) throws IOException {
		Vector members = (Vector) schema.elementAt(typeIndex);
		for (int i = 0; i < members.size(); i++) {
			int type = ((Integer) members.elementAt(i)).intValue();
			switch (type) {
			case 0:
				out.writeByte(((Byte) valueContainer).byteValue());
				break;
			case 1:
				out.writeByte(((Boolean) valueContainer).booleanValue() ? 1 : 0);
				break;
			case 2:
				out.writeByte(((Byte) valueContainer).byteValue());
				break;
			case 3:
				out.writeShort(((Short) valueContainer).shortValue());
				break;
			case 4:
				out.writeInt(((Integer) valueContainer).intValue());
				break;
			case 5:
				out.writeLong(((Long) valueContainer).longValue());
				break;
			case 6:
				out.writeFloat(((Float) valueContainer).floatValue());
				break;
			case 7:
				out.writeDouble(((Double) valueContainer).doubleValue());
				break;
			case 8:
				out.writeChar(((Character) valueContainer).charValue());
				break;
			case 9:
				out.writeUTF(addMarker((String) valueContainer));
				break;
			case 10:
				throw new RuntimeException (StringDecoder.decodeString(38));
			case 11:
				i++;
				int arrayType = ((Integer) members.elementAt(i)).intValue();
				Vector vector = (Vector) ((StructRecord) valueContainer).getValue((String) names.elementAt(arrayType));
				if (vector != null)
					for (int j = 0; j < vector.size(); j++) {
						// Starting a new item in an array.
						out.writeByte(11);
						writeValues (vector.elementAt(j), arrayType, out);
					}
				// Finished this array.
				out.writeByte(12);
				i++;
				break;
			case 12:
				throw new Error (StringDecoder.decodeString(70));
			case 13:
				writeString ((String) valueContainer, out);
				break;
			default: //  Nested value of the given type.
				writeValues (((StructRecord) valueContainer).getValue(names.elementAt(type)), type, out);
				break;
			}
		}
	}

	private final void writeString (String string, DataOutput out) throws IOException {
		if (string == null) {
			out.writeByte(255);
		} else {
			int length = string.length();
			if (length < 128)
				out.writeByte(length);
			else if (length >= 8323072)
				throw new IOException (new StringBuffer (StringDecoder.decodeString(21)).append(length).toString());
			else {
				out.writeByte((length >>> 16) | 128);
				out.writeByte((length >>> 8) & 0xFF);
				out.writeByte(length & 0xFF);
			}
			if (length > 0) out.writeChars(string);
		}
	}

}
