// Stand-in for ksoap2's SoapEnvelope, written for this project: holds the outgoing and incoming SOAP bodies.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public int version;
	/** 请求体（SoapObject） */
	public Object bodyOut;
	/** 回复体：Body 下第一个元素（SoapObject） */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
