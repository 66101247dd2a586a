import java.io.DataOutput;
import java.io.IOException;
import java.io.UTFDataFormatException;

public class StringBufferOutput
implements DataOutput
{
	private final StringBuffer buffer;

	public StringBufferOutput(StringBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public void write(int i) {
		buffer.append((char)(i & 0xff));
	}

	@Override
	public void write(byte[] bytes)
	throws IOException {
		write(bytes, 0, bytes.length);
	}

	@Override
	public void write(byte[] bytes, int offset, int count)
	throws IOException {
		for (int index = 0; index < count; ++index) {
			write(bytes[offset + index]);
		}
	}

	@Override
	public void writeByte(int v1)
	throws IOException {
		buffer.append((char)(v1 & 0xff));
	}

	@Override
	public void writeBytes(String str)
	throws IOException {
		for (int index = 0; index < str.length(); ++index) {
			writeByte(str.charAt(index));
		}
	}

	@Override
	public void writeChar(int v)
	throws IOException {
		buffer.append((char)v);
	}

	@Override
	public void writeChars(String str)
	throws IOException {
		buffer.append(str);
	}

	@Override
	public void writeDouble(double v)
	throws IOException {
		writeLong(Double.doubleToLongBits(v));
	}

	@Override
	public void writeFloat(float v)
	throws IOException {
		writeInt(Float.floatToIntBits(v));
	}

	@Override
	public void writeInt(int v)
	throws IOException {
		writeByte(v >>> 24);
		writeByte(v >>> 16);
		writeByte(v >>> 8);
		writeByte(v);
	}

	@Override
	public void writeLong(long v)
	throws IOException {
		writeByte((int)(v >>> 56));
		writeByte((int)(v >>> 48));
		writeByte((int)(v >>> 40));
		writeByte((int)(v >>> 32));
		writeByte((int)(v >>> 24));
		writeByte((int)(v >>> 16));
		writeByte((int)(v >>> 8));
		writeByte((int)v);
	}

	@Override
	public void writeShort(int v)
	throws IOException {
		writeByte(v >>> 8);
		writeByte(v);
	}

	// modified UTF-8: a two-byte length, then one to three bytes per char
	@Override
	public void writeUTF(String str)
	throws IOException {
		int length = str.length();
		int utfLength = 0;
		for (int index = 0; index < length; ++index) {
			char c = str.charAt(index);
			if (c >= '\u0001' && c <= '\u007f') {
				++utfLength;
				continue;
			}
			if (c > '\u07ff') {
				utfLength += 3;
				continue;
			}
			utfLength += 2;
		}
		if (utfLength > 65535) {
			throw new UTFDataFormatException(new StringBuffer(StringDecoder.decodeString(93)).append(utfLength).append(StringDecoder.decodeString(119)).toString());
		}
		writeShort(utfLength);
		int index;
		for (index = 0; index < length; ++index) {
			char c = str.charAt(index);
			if (c < '\u0001' || c > '\u007f') break;
			writeByte(c);
		}
		while (index < length) {
			char c = str.charAt(index);
			if (c >= '\u0001' && c <= '\u007f') {
				writeByte(c);
			} else if (c > '\u07ff') {
				writeByte(224 | c >> 12 & 0xF);
				writeByte(128 | c >> 6 & 0x3F);
				writeByte(128 | c >> 0 & 0x3F);
			} else {
				writeByte(192 | c >> 6 & 0x1F);
				writeByte(128 | c >> 0 & 0x3F);
			}
			++index;
		}
	}

	@Override
	public void writeBoolean(boolean v)
	throws IOException {
		write(v ? 1 : 0);
	}
}
