import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Reads back what StringBufferOutput wrote: each char of the text is one byte, except for
 * readChar, which takes one char as is (writeChar and writeChars append raw chars).
 */
public class RecordSource
implements DataInput
{
	private final String text;
	private int position;

	public RecordSource(String text, int position) {
		this.text = text;
		this.position = position;
	}

	private final char next()
	throws EOFException {
		if (position >= text.length()) {
			throw new EOFException();
		}
		return text.charAt(position++);
	}

	@Override
	public void readFully(byte[] bytes)
	throws IOException {
		readFully(bytes, 0, bytes.length);
	}

	@Override
	public void readFully(byte[] bytes, int offset, int count)
	throws IOException {
		for (int index = 0; index < count; ++index) {
			bytes[offset + index] = readByte();
		}
	}

	@Override
	public int skipBytes(int n) {
		int skipped = Math.max(0, Math.min(n, text.length() - position));
		position += skipped;
		return skipped;
	}

	@Override
	public boolean readBoolean()
	throws IOException {
		return readByte() != 0;
	}

	@Override
	public byte readByte()
	throws IOException {
		return (byte)next();
	}

	@Override
	public int readUnsignedByte()
	throws IOException {
		return next() & 0xff;
	}

	@Override
	public short readShort()
	throws IOException {
		return (short)readUnsignedShort();
	}

	@Override
	public int readUnsignedShort()
	throws IOException {
		return readUnsignedByte() << 8 | readUnsignedByte();
	}

	@Override
	public char readChar()
	throws IOException {
		return next();
	}

	@Override
	public int readInt()
	throws IOException {
		return readUnsignedShort() << 16 | readUnsignedShort();
	}

	@Override
	public long readLong()
	throws IOException {
		return (long)readInt() << 32 | readInt() & 0xffffffffL;
	}

	@Override
	public float readFloat()
	throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	@Override
	public double readDouble()
	throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	// a line of bytes up to \n, \r or \r\n; null at the end of the text
	@Override
	public String readLine() {
		if (position >= text.length()) {
			return null;
		}
		StringBuffer line = new StringBuffer();
		while (position < text.length()) {
			char c = (char)(text.charAt(position++) & 0xff);
			if (c == '\n') break;
			if (c == '\r') {
				if (position < text.length() && text.charAt(position) == '\n') ++position;
				break;
			}
			line.append(c);
		}
		return line.toString();
	}

	// modified UTF-8: a two-byte length, then one to three bytes per char
	@Override
	public String readUTF()
	throws IOException {
		return DataInputStream.readUTF(this);
	}
}
