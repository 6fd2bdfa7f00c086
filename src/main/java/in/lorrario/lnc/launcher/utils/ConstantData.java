/*
 * Holds the app-wide constants: cache sizes, service addresses and method names, request timeouts,
 * preference and content-provider keys, and the three asset typefaces used by the custom widgets.
 * Almost everything is a compile-time value, except the application context and the typefaces,
 * which are created at run time. The nested classes only group related constants and hold no
 * logic. The widget classes read CustomFont, which depends on the context that is captured here.
 */
package in.lorrario.lnc.launcher.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;

import in.lorrario.lnc.launcher.application.LogiCloudApplication;

public class ConstantData {

    /**
     * This is read once, when ConstantData is first loaded, so the application context must
     * already be set by then; CustomFont reads it when its typefaces are created.
     */
    private static Context context = LogiCloudApplication.getAppContext();
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; the memory cache below has the same size, and the LRU
     * cache is a fifth of it (2,097,152 bytes).
     */
    public static final Integer DISC_CACHE_SIZE = 10 * 1024 * 1024;
    public static final Integer MEMORY_CACHE_SIZE = 10 * 1024 * 1024;
    public static final Integer LRUMEMORY_CACHE_SIZE = 2 * 1024 * 1024;
    public static final String BASE_URL = "";
    public static final String CONST_LOG_FILE = "LNC LAUNCHER.jpeg";
    public static final String EXTRA_PAGE_NUMBER = "EXTRA_PAGE_NUMBER";
    public static final String KEY_SETTING_IMAGE_CACHE = "KEY_SETTING_IMAGE_CACHE";
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String PREF_TAG = "PREF_TAG";

    public static class URL {
        /**
         * URL and LIVE_URL hold the same address; the test and quality addresses differ from it
         * only in the path segment before MobileService.asmx.
         */
        public static final String URL = "https://mobile-service.example/Live/MobileService.asmx";
        public static final String TEST_URL = "https://mobile-service.example/Live_Test/MobileService.asmx";
        public static final String LIVE_URL = "https://mobile-service.example/Live/MobileService.asmx";
        public static final String QUALITY_URL = "https://mobile-service.example/Live_Quality/MobileService.asmx";
    }

    public static class METHOD {
        public static final String AUTHENTICATION = "Authenticate";
    }
    public static class Const {
        public static final String EXTRA_LOGIN_OUTPUT_MODEL = "EXTRA_LOGIN_OUTPUT_MODEL";
        /**
         * Both timeouts are 30000 and are ints, while APICall declares String constants with the
         * same names, so the two groups can't be swapped for each other.
         */
        public static final int SOCKET_TIMEOUT = 30000;
        public static final int CONNECTION_TIMEOUT = 30000;
        public static final String XML_KEY_STATUS = "Status";
        public static final String XML_KEY_RESPONSE = "Response";
    }

    public static class APICall {
        public static final String SOCKET_TIMEOUT = "SOCKET_TIMEOUT";
        public static final String CONNECTION_TIMEOUT = "CONNECTION_TIMEOUT";
        public static final String EXCEPTION = "ERROR : ";
    }

    /**
     * A nested static class is initialized on first use, so these typefaces are loaded the first
     * time a widget touches CustomFont, not when ConstantData loads; if an asset is missing, that
     * first access throws.
     */
    public static class CustomFont {
        public static final Typeface fontOpenSansRegular = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        public static final Typeface fontOpenSansItalic = Typeface.createFromAsset(context.getAssets(), "OpenSans-Italic.ttf");
        public static final Typeface fontOpenSansBold = Typeface.createFromAsset(context.getAssets(), "OpenSans-Bold.ttf");
    }

    public static class SharedPrefs {
        /**
         * Unlike the other constants, this field is not final.
         */
        public static String SP_LOGIN = "SHARED_PREFS_LOGIN";
    }

    public static class Suffix {
        public static final String JPG = ".jpg";
        public static final String APK = ".apk";
    }

    public static class ContentProvider {

        public static final String PROVIDER_NAME = "in.lorrario.lnc.launcher.contentprovider.ConfigDataProvider";
        public static final String CONTENT_PROVIDER_DATABASE_NAME = "ConfigDataProvider";
        public static final String TABLE_APP_RULES = "AppRules";
        public static final String CONTENT_PROVIDER_MODEL_NAME = "AppRulesModel";
        public static final String CONTENT_PROVIDER_URL = "content://" + PROVIDER_NAME + "/" + CONTENT_PROVIDER_MODEL_NAME;
        public static final Uri CONTENT_PROVIDER_URI = Uri.parse(CONTENT_PROVIDER_URL);
        public static final int CONTENT_PROVIDER_MODEL_CODE = 1;
        public static final String DEVICEID = "DeviceId";   // The columns we need
        public static final String USER_ID = "UserId";
        public static final String USER_NAME = "UserName";
        public static final String PASSWORD= "Password";
        public static final String REMEMBER_TYPE = "RememberType";
        /**
         * This holds the same text as TABLE_APP_RULES, but it is grouped with the column names.
         */
        public static final String APP_RULES = "AppRules";
        public static final String APP_NAME= "AppName";
        public static final String APP_PACKAGE_NAME = "PackageName";
        public static final int DATABASE_VERSION = 3;
    }

    public static class SharedPrefsKey {
        public static final String REMEMBER_ME = "RememberMe";
        public static final String USERID = "UserID";
        public static final String PASSWORD = "Password";
    }

}
