// Stand-in RDES server (see RDESServer): reads a multipart/form-data upload body, which the JDK's
// http server leaves to the handler.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The text fields and the files of a multipart/form-data body.
 */
class Multipart
{

	static class FilePart
	{
		String name;
		String filename;
		String contentType;
		byte[] data;
	}

	final Map<String, String> fields = new LinkedHashMap<String, String>();
	final List<FilePart> files = new ArrayList<FilePart>();


	/** null when the content type is not multipart with a boundary */
	static Multipart parse(String contentType, byte[] body)
	{
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/"))
		{
			return null;
		}
		String boundary = null;
		for (String p : contentType.split(";"))
		{
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary="))
			{
				boundary = p.substring("boundary=".length()).replace("\"", "");
			}
		}
		if (boundary == null)
		{
			return null;
		}

		Multipart mp = new Multipart();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] nextDelim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0)
		{
			pos += delim.length;
			if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-')
			{
				break;
			}
			pos += 2; // CRLF after the boundary
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			if (headEnd < 0)
			{
				break;
			}
			String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
			int start = headEnd + 4;
			int end = indexOf(body, nextDelim, start);
			if (end < 0)
			{
				break;
			}
			byte[] data = Arrays.copyOfRange(body, start, end);

			String name = null;
			String filename = null;
			String type = null;
			for (String line : head.split("\r\n"))
			{
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:"))
				{
					name = param(line, "name");
					filename = param(line, "filename");
				}
				else if (lower.startsWith("content-type:"))
				{
					type = line.substring("content-type:".length()).trim();
				}
			}
			if (filename != null)
			{
				FilePart f = new FilePart();
				f.name = name;
				f.filename = filename;
				f.contentType = type;
				f.data = data;
				mp.files.add(f);
			}
			else if (name != null)
			{
				mp.fields.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = end + 2; // to the boundary after the CRLF
		}
		return mp;
	}


	private static String param(String header, String key)
	{
		for (String p : header.split(";"))
		{
			p = p.trim();
			if (p.startsWith(key + "="))
			{
				String v = p.substring(key.length() + 1);
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2)
				{
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}


	private static int indexOf(byte[] data, byte[] pattern, int from)
	{
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++)
		{
			for (int j = 0; j < pattern.length; j++)
			{
				if (data[i + j] != pattern[j])
				{
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
