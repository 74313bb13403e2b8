package jaltadex.zenrimex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "jaltadex.zenrimex";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "inet";
    public static final int VERSION_CODE = 605;
    public static final String VERSION_NAME = "1.32.605.940";
    public static final boolean LoadRootLib = true;
    public static final boolean NoUI = false;
    public static final int PasscodeLength = -1;
    public static final boolean PasscodeLogin = false;
    public static final boolean ShowPasscode = false;
}
