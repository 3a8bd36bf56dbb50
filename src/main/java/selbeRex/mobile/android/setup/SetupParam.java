/*
 * Server host and port as editable static strings.
 */
package selbeRex.mobile.android.setup;

public class SetupParam {

	public static String IP = "server.example";
	public static String PORT = "80";
}
