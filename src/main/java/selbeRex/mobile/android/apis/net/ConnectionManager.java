/*
 * Performs the two sync HTTP exchanges against the server described in a SynchConfig, through one
 * shared instance. GetXMLByWebRequest posts a list of IDs to download.aspx with Apache HttpClient
 * and returns the response lines joined together, or null when the status is not 200.
 * PostXMLByWebRequest posts a byte payload to post.aspx with HttpURLConnection, gzip-compressed
 * when EnableGzip is set, and returns the body text. Both put the user, the URL-encoded password,
 * the version and the Gzip flag in the query string. instance() overwrites the config on each
 * call, so every request uses the config from the most recent call.
 */
package selbeRex.mobile.android.apis.net;

import android.util.Log;

import selbeRex.mobile.android.apis.synchronization.SynchConfig;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/* The Class ConnectionManager */
public class ConnectionManager {

	/** The single instance. */
	private static ConnectionManager manager = null;
	
	/**
	 * Every method reads this config, and each instance() call replaces it.
	 */
	public SynchConfig synchConfig;
	
	/**
	 * Instantiates a new connection manager.
	 */
	private ConnectionManager() {
	}
	
	/**
	 * Creates the single instance on its first call, then stores con on every call, including a
	 * null con.
	 */
	public static ConnectionManager instance(SynchConfig con) {
		if (manager == null)
			manager = new ConnectionManager();
		manager.synchConfig = con;
		return manager;
	}

	/**
	 * The body has one "key,value\r\n" line per map entry, in HashMap order. For example, {"A"->3}
	 * gives "A,3\r\n".
	 */
	public String GetXMLByWebRequest(HashMap<String, Long> IDHashMap) throws Exception {
		String result = null;
		StringBuilder resultBuffer = new StringBuilder();
		
		Integer length = 0;
		
		StringBuilder sbURL = new StringBuilder();
		
		StringBuilder sb1 = new StringBuilder();
		for (String key : IDHashMap.keySet()) {
			sb1.append(new StringBuilder(String.valueOf(key)).append(",").append(IDHashMap.get(key))
					.append("\r\n").toString());
		}
		String requestStr = sb1.toString();
		Log.v("requestStr", requestStr);

		byte[] data = null;
		try {
			data = sb1.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		length += data.length;
		
		try {
			if (synchConfig.UseSSL)
				sbURL.append("https://");
			else
				sbURL.append("http://");
			sbURL.append(synchConfig.ServerIP).append(":").append(
					synchConfig.ServerPort).append("/").append(
					synchConfig.ServerVirtualDirectory).append("/download.aspx?user_code=").append(
					URLEncoder.encode(synchConfig._SynchUser, "UTF-8")).append("&pass=").append(
					URLEncoder.encode(synchConfig.SynchUserPassword, "UTF-8")).append("&version=").append(
					"V2").append(
					"&Gzip=").append(
					synchConfig.EnableGzip ? "1" : "0");
			length += sbURL.toString().length();
			// Log the URL without the password part
			Log.v("sync", sbURL.substring(0, sbURL.indexOf("&pass=")));
			
			HttpParams httpParameters = new BasicHttpParams();
			// Set the protocol version
			httpParameters.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			// Set communication timeout
			HttpConnectionParams.setConnectionTimeout(httpParameters, synchConfig.TimeOut);
			httpParameters.setParameter("Charset", "UTF-8");
			httpParameters.setParameter("Content-Language", "en-CA");
			httpParameters.setParameter("Content-Length", String.valueOf(data.length));
			
			/* Create an HttpClient with the given parameters. */ 
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			
			HttpPost httppost = new HttpPost(sbURL.toString());
			Log.v("before contentProducter ", "" + System.currentTimeMillis());
			// The producer encodes requestStr as UTF-8 when the client sends the entity.
			ContentProducer cp = new ContentProducer() {
				public void writeTo(OutputStream outstream) throws IOException {
					Writer writer = new OutputStreamWriter(outstream, "UTF-8");
					writer.write(requestStr.toString());
					writer.flush();
					writer.close();
				}
			};
			HttpEntity entity = new EntityTemplate(cp);
			httppost.setEntity(entity);
			Log.v("before execute ", "" + System.currentTimeMillis());
			HttpResponse httpResponse = httpClient.execute(httppost);
			Log.v("after execute ", "" + System.currentTimeMillis());
			
			// Any status other than 200 leaves result null without throwing.
			int StatusCode = httpResponse.getStatusLine().getStatusCode();
			if (StatusCode == 200) {
				Log.v("before parse ", "" + System.currentTimeMillis());
				InputStream is;
				is = httpResponse.getEntity().getContent();
				
				DataInputStream dis = new DataInputStream(is);
				BufferedReader breader = new BufferedReader(new InputStreamReader(is));
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int i = 0;
				
				String thisLine;
				// readLine drops the line breaks, so a multi-line body comes back joined with no
				// separators.
				while ((thisLine = breader.readLine()) != null) {
					Log.v("httpResponse.getStatusLine().getStatusCode() ", "" + httpResponse.getStatusLine().getStatusCode());
					resultBuffer.append(thisLine);
					Log.i("thisLine ", "" + i++);
				} 
				
				result = resultBuffer.toString();
				
				dis.close();
				is.close();
				baos.close();
				Log.v("after parse ", "" + System.currentTimeMillis() + " result " + result.length());
			}
		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		}
		
		return result;
	}
	
	
	/**
	 * Uses the same URL layout as the download request, but with post.aspx, and returns the whole
	 * response body.
	 */
	public String PostXMLByWebRequest(byte[] data) throws Exception {
		String requestStr = "";
		
		Integer length = 0;
		
		StringBuilder sbURL = new StringBuilder();
		try {

			if (synchConfig.UseSSL) 
			{
				sbURL.append("https://");
			} else 
			{
				sbURL.append("http://");
			}
			sbURL.append(synchConfig.ServerIP).append(":").append(
					synchConfig.ServerPort).append("/").append(
					synchConfig.ServerVirtualDirectory).append("/post.aspx?user_code=").append(
					URLEncoder.encode(synchConfig._SynchUser, "UTF-8")).append("&pass=").append(
					URLEncoder.encode(synchConfig.SynchUserPassword, "UTF-8")).append("&version=").append(
					"V2").append(
					"&Gzip=").append(
					synchConfig.EnableGzip ? "1" : "0");
			length += sbURL.toString().length();

			URL postURL = new URL(sbURL.toString());
			HttpURLConnection conn = (HttpURLConnection) postURL.openConnection();
			conn.setRequestMethod("POST");
			
			conn.setRequestProperty("Content-Language", "en-CA");  
			// A gzip body is shorter than data, so then its length is left to the connection.
			if (synchConfig.EnableGzip)
				conn.setRequestProperty("Accept-Encoding", "gzip, deflate"); 
			else
				conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			// HttpURLConnection reads both timeouts in milliseconds, and TimeOut is used for both
			// connecting and reading.
			conn.setConnectTimeout(synchConfig.TimeOut);
			

			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setReadTimeout(synchConfig.TimeOut);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();
			length += data.length;
			OutputStream outputStream = null;
			// With EnableGzip, the payload is compressed and the response is also read through
			// GZIPInputStream, so the response must then be gzip data, or reading throws.
			if (synchConfig.EnableGzip)
				outputStream = new GZIPOutputStream(conn.getOutputStream());
			else
				outputStream = new DataOutputStream(conn.getOutputStream());
			outputStream.write(data);
			outputStream.flush();
			// Closing the stream finishes the gzip trailer, which must be written before the
			// response is read.
			outputStream.close();
			
			InputStream input = conn.getInputStream();
			InputStreamReader inputreader = null; 
			if (synchConfig.EnableGzip)
				inputreader = new InputStreamReader(new GZIPInputStream(input));
			else
				inputreader = new InputStreamReader(input);
			BufferedReader reader = new BufferedReader(inputreader);
			StringBuilder sb = new StringBuilder();
			
			// Reads up to 4096 chars at a time until read returns -1; the reader decodes with the
			// platform default charset.
			char downloadData[] = new char[4096];
			int len = 0;
			while ((len = reader.read(downloadData, 0, downloadData.length)) > 0) {
				sb.append(downloadData, 0, len);
			}

			requestStr = sb.toString();
		} catch (Exception ex) {
			// Rethrows the exception unchanged, so the caller handles both I/O and HTTP errors.
			throw ex;
		}
		return requestStr;
	}
	
}
