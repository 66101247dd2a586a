import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Hashtable;

import org.junit.Test;

public class ImagePropertiesTest {

	@Test
	public void intReadsParseOtherTypesAndStoreTheResultBack() {
		Hashtable table = new Hashtable();
		table.put("width", new Integer(12));
		table.put("height", "34");
		table.put("depth", "deep");
		ImageProperties p = new ImageProperties(null, table);

		assertEquals(12, p.getIntOr("width", 5));
		assertEquals(34, p.getIntOr("height", 5));
		assertEquals(new Integer(34), table.get("height"));
		// unparsable: the default, and the table is left as it was
		assertEquals(5, p.getIntOr("depth", 5));
		assertEquals("deep", table.get("depth"));
		assertEquals(5, p.getIntOr("missing", 5));
		assertEquals(7, new ImageProperties(null, null).getIntOr("width", 7));
	}

	@Test
	public void nullImageDrawsThePlaceholderButMeasuresZero() {
		ImageProperties p = ImageProperties.wrapImage(null);
		assertSame(AppContext.placeholder.getImage(), p.getImage());
		assertEquals(0, p.getImageWidth(null));
		assertEquals(0, p.getImageHeight(null));
	}
}
