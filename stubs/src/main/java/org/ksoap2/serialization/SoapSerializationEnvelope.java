// Stand-in for ksoap2's SoapSerializationEnvelope, written for this project: writes a SOAP 1.1 request
// from bodyOut and parses a reply into SoapObject / SoapPrimitive.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** true：参数元素与方法同属一个命名空间（.NET 服务的写法） */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** 回复中的第一个结果（复合元素为 SoapObject，简单元素为 SoapPrimitive） */
	public Object getResult() {
		SoapObject in = (SoapObject) bodyIn;
		return in == null || in.getPropertyCount() == 0 ? null : in.getProperty(0);
	}

	/** 生成请求报文 */
	public byte[] write() throws IOException {
		SoapObject o = (SoapObject) bodyOut;
		String tag = dotNet ? o.getName() : "n0:" + o.getName();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:xsi=\"").append(XSI).append("\"><soap:Body>");
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(esc(o.getNamespace())).append("\">");
		for (int i = 0; i < o.getPropertyCount(); i++) {
			String n = o.getPropertyName(i);
			Object v = o.getProperty(i);
			// This stub writes properties without xsi:type attributes, whereas ksoap2 adds them
			// unless implicitTypes is set.
			if (v == null)
				sb.append('<').append(n).append(" xsi:nil=\"true\"/>");
			else
				sb.append('<').append(n).append('>').append(esc(v.toString())).append("</").append(n).append('>');
		}
		sb.append("</").append(tag).append("></soap:Body></soap:Envelope>");
		return sb.toString().getBytes("UTF-8");
	}

	/** 解析回复报文；SOAP Fault 作为异常抛出 */
	public void parse(InputStream in) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			root = f.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("SOAP 回复无法解析: " + e.getMessage(), e);
		}
		Element body = first(root);
		while (body != null && !"Body".equals(body.getLocalName()))
			body = next(body);
		Element resp = body == null ? null : first(body);
		if (resp == null)
			throw new IOException("SOAP 回复没有内容");
		if ("Fault".equals(resp.getLocalName())) {
			Node msg = resp.getElementsByTagNameNS("*", "faultstring").item(0);
			throw new IOException("SOAP Fault: " + (msg != null ? msg : resp).getTextContent().trim());
		}
		bodyIn = toObject(resp);
	}

	private static SoapObject toObject(Element e) {
		SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Element c = first(e); c != null; c = next(c)) {
			Object v;
			if (first(c) != null)
				v = toObject(c);
			else if ("true".equals(c.getAttributeNS(XSI, "nil")))
				v = null;
			else
				v = new SoapPrimitive(c.getNamespaceURI(), c.getLocalName(), c.getTextContent());
			o.addProperty(c.getLocalName(), v);
		}
		return o;
	}

	private static Element first(Element e) {
		Node n = e.getFirstChild();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
			n = n.getNextSibling();
		return (Element) n;
	}

	private static Element next(Element e) {
		Node n = e.getNextSibling();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
			n = n.getNextSibling();
		return (Element) n;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
