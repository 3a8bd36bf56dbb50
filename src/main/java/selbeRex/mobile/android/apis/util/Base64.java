package selbeRex.mobile.android.apis.util;

/**
 * Base64 解码，交给 android.util.Base64
 */
public class Base64 {

	/** flags 同 android.util.Base64（0 为 DEFAULT） */
	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}
}
