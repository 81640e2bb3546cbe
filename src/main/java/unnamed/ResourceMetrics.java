package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Every resource by its number, read once from the data file /data.txt: texts, items (type, width,
 * height), tables of int rows and byte lists. The art is missing, so every item is a blank
 * placeholder of the size that the data file gives.
 */
public final class ResourceMetrics {
	private static final Hashtable texts = new Hashtable();
	private static final Hashtable items = new Hashtable();
	private static final Hashtable tables = new Hashtable();
	private static final Hashtable byteLists = new Hashtable();
	// blank pixel arrays and images, made on first use
	private static final Hashtable pixels = new Hashtable();
	private static final Hashtable images = new Hashtable();

	static {
		// Read once, when the class is first used. An unreadable file makes the class fail to
		// initialise.
		load("/data.txt");
	}

	/**
	 * One record a line, its fields split by single spaces; # starts a comment line.
	 * t id text | i id[-lastId] type width height | v table value... (one row) | b id byte...
	 */
	private static void load(String path) {
		String data;
		try {
			InputStream in = ResourceMetrics.class.getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			data = new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			// A missing resource gives a null stream, which ends up here too.
			throw new RuntimeException("cannot read " + path);
		}
		for (int start = 0, end; start < data.length(); start = end + 1) {
			end = data.indexOf('\n', start);
			if (end < 0) {
				end = data.length();
			}
			String line = data.substring(start, end);
			// Lines ending in CR LF are read like lines ending in LF alone.
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			if (line.length() == 0 || line.charAt(0) == '#') {
				continue;
			}
			char kind = line.charAt(0);
			line = line.substring(2);
			int space = line.indexOf(' ');
			if (kind == 't') {
				// The text is the rest of the line, spaces included.
				texts.put(Integer.valueOf(line.substring(0, space)), line.substring(space + 1));
				continue;
			}
			int[] values = numbers(line.substring(space + 1));
			String key = line.substring(0, space);
			if (kind == 'i') {
				int dash = key.indexOf('-');
				// For example, "5-9" gives ids 5 to 9, which all share one array.
				int first = Integer.parseInt(dash < 0 ? key : key.substring(0, dash));
				int last = dash < 0 ? first : Integer.parseInt(key.substring(dash + 1));
				for (int id = first; id <= last; id++) {
					items.put(new Integer(id), values);
				}
			} else if (kind == 'v') {
				// Every v line appends one row, in file order; the rows of one table may differ in
				// length.
				Vector rows = (Vector) tables.get(Integer.valueOf(key));
				if (rows == null) {
					rows = new Vector();
					tables.put(Integer.valueOf(key), rows);
				}
				rows.addElement(values);
			} else if (kind == 'b') {
				byte[] list = new byte[values.length];
				for (int i = 0; i < list.length; i++) {
					// Only the low 8 bits are kept, so 200 becomes -56.
					list[i] = (byte) values[i];
				}
				byteLists.put(Integer.valueOf(key), list);
			}
		}
	}

	private static int[] numbers(String line) {
		Vector found = new Vector();
		int start = 0;
		// The bound is <= so the field after the last space is read. A trailing or doubled space
		// yields an empty field, and Integer.valueOf throws on it.
		while (start <= line.length()) {
			int end = line.indexOf(' ', start);
			if (end < 0) {
				end = line.length();
			}
			found.addElement(Integer.valueOf(line.substring(start, end)));
			start = end + 1;
		}
		int[] values = new int[found.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = ((Integer) found.elementAt(i)).intValue();
		}
		return values;
	}

	private static int[] item(int id) {
		int[] item = (int[]) items.get(new Integer(id));
		if (item == null) {
			throw new IllegalArgumentException("no item " + id);
		}
		return item;
	}

	public static final String textOf(int id) {
		String text = (String) texts.get(new Integer(id));
		if (text == null) {
			throw new IllegalArgumentException("no text " + id);
		}
		return text;
	}

	public static final int typeOf(int id) {
		return item(id)[0];
	}

	public static final int widthOf(int id) {
		return item(id)[1];
	}

	public static final int heightOf(int id) {
		return item(id)[2];
	}

	// the item's pixels: transparent white, since the art is missing
	public static final int[] sourceOf(int id) {
		Integer key = new Integer(id);
		int[] argb = (int[]) pixels.get(key);
		if (argb == null) {
			// Made once for each id and the same array is returned each time. For example, a 40 by
			// 30 item has 1200 pixels.
			argb = new int[widthOf(id) * heightOf(id)];
			for (int i = 0; i < argb.length; i++) {
				argb[i] = 0x00ffffff;
			}
			pixels.put(key, argb);
		}
		return argb;
	}

	public static final Image imageOf(int id) {
		Integer key = new Integer(id);
		Image image = (Image) images.get(key);
		if (image == null) {
			image = Image.createRGBImage(sourceOf(id), widthOf(id), heightOf(id), true);
			images.put(key, image);
		}
		return image;
	}

	public static final Image createImage(int width, int height) {
		return Image.createImage(width, height);
	}

	public static final int valueAt(int table, int row, int column) {
		Vector rows = (Vector) tables.get(new Integer(table));
		if (rows == null) {
			throw new IllegalArgumentException("no table " + table);
		}
		// A row or column out of range throws ArrayIndexOutOfBoundsException.
		return ((int[]) rows.elementAt(row))[column];
	}

	public static final int rowCount(int table) {
		// An unknown table throws NullPointerException here, not IllegalArgumentException.
		return ((Vector) tables.get(new Integer(table))).size();
	}

	// the sine tables are one row each
	public static final int sineValue(int table, int index) {
		return valueAt(table, 0, index);
	}

	// A soft-action row keeps 16-bit values in two bytes, high byte first.
	public static final int valueAt(byte[] row, int index) {
		// The mask stops a negative byte from spreading its sign. For example, 0x01, 0x2C gives
		// 300.
		return ((row[index] & 0xff) << 8) | (row[index + 1] & 0xff);
	}

	public static final byte[] getResourceBytes(int id) {
		byte[] list = (byte[]) byteLists.get(new Integer(id));
		if (list == null) {
			throw new IllegalArgumentException("no byte list " + id);
		}
		return list;
	}
}
