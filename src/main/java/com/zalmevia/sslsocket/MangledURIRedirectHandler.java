package com.zalmevia.sslsocket;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Follows redirects like the default handler, but a Location that is not a valid URI as it
 * stands (a space in a file name, say) is escaped first instead of failing the request.
 */
@SuppressWarnings("deprecation")
public class MangledURIRedirectHandler extends DefaultRedirectHandler {

	@Override
	public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
		// HttpCore matches header names regardless of case, so "Location" is found too.
		Header location = response.getFirstHeader("location");
		if (location != null) {
			try {
				new URI(location.getValue());
			} catch (URISyntaxException e) {
				// The header is replaced, so the superclass parses the escaped value.
				response.setHeader("location", escape(location.getValue()));
			}
		}
		return super.getLocationURI(response, context);
	}

	// Percent-encodes, as UTF-8, each character that may not stand in a URI; the others, '%' included, stay.
	private static String escape(String location) {
		StringBuilder escaped = new StringBuilder();
		for (byte b : location.getBytes(StandardCharsets.UTF_8)) {
			// The mask turns a signed byte into 0..255, so each byte of a multi-byte character is
			// escaped: é becomes %C3%A9.
			int c = b & 0xff;
			// Space and control bytes, DEL, non-ASCII bytes and the listed marks are escaped; "a
			// b.png" becomes "a%20b.png".
			if (c <= ' ' || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
				escaped.append(String.format("%%%02X", c));
			} else {
				escaped.append((char) c);
			}
		}
		return escaped.toString();
	}
}
