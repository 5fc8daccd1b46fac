package com.zalmevia.sslsocket;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ConnectionHelper {

	/**
	 * Provides the HttpEntity associated with the given URL
	 * 
	 * @param address
	 *            The address of the URL
	 * @param client
	 *            An HttpClient to use to make the GET request
	 * @return HttpEntity associated with the given URL
	 * @throws ClientProtocolException
	 *             Exception raised by HttpClient when making the retrieval of
	 *             the HttpEntity.
	 * @throws IOException
	 *             Exception that can occur in general.
	 */
	public static HttpEntity getHttpEntity(String address, HttpClient client)
			throws ClientProtocolException, IOException {

		// The timeouts are set per request, so a request built any other way gets none of them.
		HttpGet request = getHttpGetRequest(address);
		HttpResponse response = client.execute(request);
		// The entity is returned with its content unread; the caller must consume or close it, or
		// with a single-connection manager the next request on this client cannot reuse the
		// connection.
		return response.getEntity();
	}

	/**
	 * Creates a default HttpClient with an SSLSocketFactory that utilizes the
	 * BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.
	 * 
	 * @return The HttpClient to use
	 */
	public static HttpClient getHttpClient() {

		// use PlainSocketFactory for 'http', and also
		// use SSLSocketFactory for 'https' that are /compatible/ with browser
		// host name handling
		SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		// The browser-compatible verifier accepts a wildcard certificate name for any depth of
		// subdomain, unlike the strict verifier.
		sslSocketFactory
				.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		// Only "http" and "https" are registered, on ports 80 and 443; a URL with any other scheme
		// fails in execute.
		SchemeRegistry schemereg = new SchemeRegistry();
		schemereg.register(new Scheme("https", sslSocketFactory, 443));
		schemereg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		/* HTTP PARAMS used below */
		HttpParams httpparams = new BasicHttpParams();
		/* Maximum total connections in the pool */
		httpparams.setParameter("http.conn-manager.max-total", 30);
		/* Maximum connections for a specific route in the pool. */
		httpparams.setParameter("http.conn-manager.max-per-route",
				new ConnPerRouteBean(30));
		/*
		 * If set to true, this would implement the HTTP/1.1
		 * Expect/Continue pattern.
		 */
		httpparams.setParameter("http.protocol.expect-continue", false);

		// Expect-continue is off, so a request body goes out without waiting for a 100 Continue.
		HttpProtocolParams.setVersion(httpparams, HttpVersion.HTTP_1_1);

		// SingleClientConnManager holds one connection, so the pool limits of 30 set above have no
		// effect here and the client must not be shared across threads.
		ClientConnectionManager manager = new SingleClientConnManager(
				httpparams, schemereg);
		DefaultHttpClient client = new DefaultHttpClient(manager, httpparams);

		/* Redirects are handled by our own redirect handler. */
		client.setRedirectHandler(new MangledURIRedirectHandler());

		return client;
	}

	/**
	 * Creates an HttpGet request with a time out for the connection that any
	 * connection taking longer than 60,000 ms, and sockets taking longer than
	 * 90,000 ms return an error.
	 * 
	 * @param url
	 *            The url of the request
	 * @return The configured HttpGet request
	 */
	public static HttpGet getHttpGetRequest(String url) {
		// The URL string must already be a valid URI; HttpGet throws IllegalArgumentException
		// otherwise.
		HttpGet request = new HttpGet(url);
		/* Ensures a timeout for our request before throwing an exception. */
		request
				.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
						60000);

		// The 90000 ms socket timeout limits the wait between reads, not the whole download.
		request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 90000);

		return request;
	}
}
