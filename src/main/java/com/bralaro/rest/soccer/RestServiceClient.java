/*
 * Every public method sends one blocking HTTP call through the private request method and returns
 * the whole answer body as an in-memory stream, so callers may read it after the connection is
 * closed. A method without a body sends GET, and one with a JSON string sends POST or PUT. A
 * method with a token parameter adds the Token header. A method without one sends none. The base
 * override is read from the system property on each call, so a test that changes it redirects the
 * very next request.
 */
package com.bralaro.rest.soccer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import android.content.Context;

import com.bralaro.app.firsttouch.BralaroPreferences;

/**
 * HTTP client of the app's server. JSON bodies go as "Content-Type: application/json", the token
 * in the "Token" header. When the system property "firsttouch.rest.base" is set (e.g.
 * "http://127.0.0.1:8089"), it replaces the scheme, host and port of every request.
 */
public class RestServiceClient
{
	/**
	 * Read on every request rather than once, so tests can repoint a live client; Device.server()
	 * and DrillRunTest.unplug both set it.
	 */
	public static final String BASE_PROPERTY = "firsttouch.rest.base";
	/**
	 * Used for both the connect and the read timeout; passing either limit ends the call with a
	 * RestException whose message is "Timeout".
	 */
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Sent unchanged as the User-Agent header of every request made by this instance.
	 */
	private final String userAgent;

	public RestServiceClient(String userAgent)
	{
		this.userAgent = userAgent;
	}

	public InputStream getBinaryJsonToken(String url, String token) throws RestException
	{
		return request("GET", url, null, token);
	}

	public InputStream getValidateEmail(String url, String token) throws RestException
	{
		return request("GET", url, null, token);
	}

	public InputStream getCommon(String url, String token) throws RestException
	{
		return request("GET", url, null, token);
	}

	public InputStream getCommon2(String url, String token, Context context) throws RestException
	{
		return request("GET", url, null, token);
	}

	public InputStream getCommonFirstSeason(String url, String token) throws RestException
	{
		return request("GET", url, null, token);
	}

	public InputStream getSyncPurchase(String url, String token) throws RestException
	{
		return request("GET", url, null, token);
	}

	public InputStream getAgeGroup(String url, String token) throws RestException
	{
		return request("GET", url, null, token);
	}

	public InputStream getWhatToDo(String url, String token) throws RestException
	{
		return request("GET", url, null, token);
	}

	public InputStream getSyncSkill(String url, String uuid, BralaroPreferences preferences, String token) throws RestException
	{
		return request("GET", url, null, token);
	}

	public InputStream getSyncDrill(String url, String uuid, BralaroPreferences preferences, String token) throws RestException
	{
		return request("GET", url, null, token);
	}

	/** Raw bytes of a file, e.g. a drill image. */
	public InputStream getURL(String url) throws RestException
	{
		// No token is passed, so the request carries no Token header.
		return request("GET", url, null, null);
	}

	public InputStream getBinaryJson(String url) throws RestException
	{
		return request("GET", url, null, null);
	}

	public InputStream getBinary(String url) throws RestException
	{
		return request("GET", url, null, null);
	}

	public InputStream postBinaryAssesment(String url, String json, String token) throws RestException
	{
		return request("POST", url, json, token);
	}

	public InputStream postBinary2(String url, String json, String token) throws RestException
	{
		return request("POST", url, json, token);
	}

	public InputStream postBinaryEncriptUUID(String url, String json, String token) throws RestException
	{
		return request("POST", url, json, token);
	}

	public InputStream putBinaryJson(String url, String json, String token) throws RestException
	{
		return request("PUT", url, json, token);
	}

	public InputStream putBinaryJson(String url, String json) throws RestException
	{
		// Same as the three-argument overload but without a Token header.
		return request("PUT", url, json, null);
	}

	/**
	 * Sends one request and returns the whole answer body.
	 */
	private InputStream request(String method, String url, String json, String token) throws RestException
	{
		// Declared outside the try so the finally block can disconnect it on success and on every
		// failure.
		HttpURLConnection conn = null;
		try {
			URL target = new URL(url);
			String base = System.getProperty(BASE_PROPERTY);
			// An empty property counts as unset, so the original URL is used.
			if (base != null && base.length() > 0)
				target = new URL(base + target.getFile());
			conn = (HttpURLConnection) target.openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestProperty("User-Agent", userAgent);
			if (token != null)
				conn.setRequestProperty("Token", token);
			// setDoOutput must come before getOutputStream; the body is encoded as UTF-8, and a
			// null json sends no body and no Content-Type.
			if (json != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
				OutputStream out = conn.getOutputStream();
				out.write(json.getBytes("UTF-8"));
				out.close();
			}
			// getResponseCode sends the request if it has not gone yet and waits for the status
			// line.
			int code = conn.getResponseCode();
			// Only 200 to 299 counts as success; a 404 on a GET ends as "HTTP 404 GET <url>". That
			// RestException is not an IOException, so the catch blocks below pass it on unchanged.
			if (code < 200 || code > 299)
				throw new RestException("HTTP " + code + " " + method + " " + target);
			InputStream in = conn.getInputStream();
			// The whole body is copied into memory here because the connection is disconnected in
			// finally before the caller reads anything.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// Copies 8 KB at a time until read returns -1 at the end of the stream.
			while ((n = in.read(buffer)) != -1)
				body.write(buffer, 0, n);
			in.close();
			return new ByteArrayInputStream(body.toByteArray());
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is an IOException, so it must be caught before the general
			// handler to keep its "Timeout" message.
			throw new RestException("Timeout", e);
		} catch (IOException e) {
			// Any other I/O failure keeps its class name and message through toString and stays
			// attached as the cause.
			throw new RestException(e.toString(), e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
