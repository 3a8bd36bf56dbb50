package selbeRex.mobile.android.smartPhone;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
