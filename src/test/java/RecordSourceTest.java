import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.EOFException;

import org.junit.Test;

public class RecordSourceTest {

	@Test
	public void readsBackWhatStringBufferOutputWroteFromTheOffset() throws Exception {
		StringBuffer buffer = new StringBuffer("head");
		StringBufferOutput out = new StringBufferOutput(buffer);
		out.writeByte(-5);
		out.writeByte(255);
		out.writeBoolean(true);
		out.writeShort(-2);
		out.writeInt(-123456789);
		out.writeLong(-1234567890123L);
		out.writeFloat(-1.5f);
		out.writeDouble(-Math.PI);
		out.writeChar('\u20ac');
		out.writeChars("\u00e9\u0000z");
		out.writeUTF("a\u0000\u00e9\u20ac");

		RecordSource in = new RecordSource(buffer.toString(), 4);
		assertEquals(-5, in.readByte());
		assertEquals(255, in.readUnsignedByte());
		assertEquals(true, in.readBoolean());
		assertEquals(-2, in.readShort());
		assertEquals(-123456789, in.readInt());
		assertEquals(-1234567890123L, in.readLong());
		assertEquals(-1.5f, in.readFloat(), 0f);
		assertEquals(-Math.PI, in.readDouble(), 0d);
		assertEquals('\u20ac', in.readChar());
		assertEquals('\u00e9', in.readChar());
		assertEquals('\u0000', in.readChar());
		assertEquals('z', in.readChar());
		assertEquals("a\u0000\u00e9\u20ac", in.readUTF());
		try {
			in.readByte();
			fail("read past the end");
		} catch (EOFException e) {
		}
	}

	@Test
	public void valueCutShortByTheEndThrowsEOFException() throws Exception {
		StringBuffer buffer = new StringBuffer();
		StringBufferOutput out = new StringBufferOutput(buffer);
		out.writeUTF("abcdef");
		String text = buffer.toString();
		try {
			new RecordSource(text, text.length() - 2).readInt();
			fail("int read from two bytes");
		} catch (EOFException e) {
		}
		try {
			new RecordSource(text.substring(0, text.length() - 1), 0).readUTF();
			fail("UTF read past the end");
		} catch (EOFException e) {
		}
	}
}
