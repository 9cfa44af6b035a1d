import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The game's texts: text id n is line n of /text.txt (UTF-8). An instance is one node of a
 * list whose head holds no entry of its own.
 */
public class Localizer {

	private static String[] texts;

	public Localizer next;
	public Object text;
	/** On the head: the number of entries after it. */
	public int itemCount;
	private Localizer last = this;

	public static String get(int id) {
		if (texts == null) {
			texts = load("/text.txt");
		}
		return id >= 0 && id < texts.length ? texts[id] : "";
	}

	private static String[] load(String name) {
		try {
			InputStream in = Localizer.class.getResourceAsStream(name);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			String data = new String(bytes.toByteArray(), "UTF-8");
			Vector lines = new Vector();
			int start = 0;
			for (int end; (end = data.indexOf('\n', start)) >= 0; start = end + 1) {
				lines.addElement(replace(data.substring(start, end), "\\n", "\n"));
			}
			String[] result = new String[lines.size()];
			lines.copyInto(result);
			return result;
		} catch (IOException e) {
			return new String[0];
		}
	}

	/** Replaces every token in text with value. */
	public static String replace(String text, String token, String value) {
		StringBuffer out = new StringBuffer();
		int start = 0;
		for (int at; (at = text.indexOf(token, start)) >= 0; start = at + token.length()) {
			out.append(text.substring(start, at)).append(value);
		}
		return out.append(text.substring(start)).toString();
	}

	/** A length byte, then that many bytes; a length of 0 or less gives null. */
	public static byte[] readArray(DataInputStream in) throws IOException {
		int length = in.readByte();
		if (length <= 0) {
			return null;
		}
		byte[] data = new byte[length];
		in.readFully(data);
		return data;
	}

	/** The text of a one-byte code: the text id of the code read as 0 to 255. */
	public static String fromByte(byte code) {
		return get(code & 0xFF);
	}

	/** Appends an entry; extra is the caller's second column, which no list here keeps. */
	public void add(Object text, Object extra) {
		Localizer node = new Localizer();
		node.text = text;
		last.next = node;
		last = node;
		itemCount++;
	}
}
