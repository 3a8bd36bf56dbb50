// Stand-in for ksoap2's HttpTransportSE, written for this project: POSTs the envelope over
// java.net.HttpURLConnection and parses the reply into it.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
	private static final int TIMEOUT = 20000;
	protected final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		byte[] req = envelope.write();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			// A null soapAction is passed on as it stands here, whereas ksoap2 replaces a null
			// action with an empty quoted string before setting this header.
			c.setRequestProperty("SOAPAction", soapAction);
			c.setFixedLengthStreamingMode(req.length);
			OutputStream os = c.getOutputStream();
			os.write(req);
			os.close();
			int code = c.getResponseCode();
			InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
			if (in == null)
				throw new IOException("HTTP " + code);
			try {
				envelope.parse(in); // 500 + Fault 在此抛出 Fault 内容
			} finally {
				in.close();
			}
			if (code >= 400)
				throw new IOException("HTTP " + code);
		} finally {
			c.disconnect();
		}
	}
}
