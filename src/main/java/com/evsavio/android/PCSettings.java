package com.evsavio.android;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.evsavio.android.util.PackageManagementUtils;

import java.io.InputStream;
import java.util.Properties;

/**
 * Build-specific settings read from a raw properties resource. Every value falls back to a
 * built-in default when the resource or a key is absent.
 */
public class PCSettings {

    private final Properties properties;

    private final String nullEmailValue;

    private boolean debugEnabled;
    private String apiUrl;

    public PCSettings(Properties props) {
        // Must be assigned before the property getters run, because they read this field rather
        // than the constructor argument.
        properties = props;
        boolean enabled = false;
        String url = "https://api.evsavio.com";
        String nullEmail = "";
        // With no properties at all, the debug, API URL and test email defaults above are kept.
        if (props != null) {
            enabled = this.getBooleanProperty("debug", false);
            url = this.getStringProperty("apiURL", "https://api.evsavio.com");
            nullEmail = this.getStringProperty("testEmail", "");
        }
        this.nullEmailValue = nullEmail;
        this.debugEnabled = enabled;
        this.apiUrl = url;
    }

    /**
     * Loads settings specific to the current build.  The resource named
     * by the "pc.settings" system property will be used when in a
     * debug build (otherwise it will be ignored).  If the property
     * is not set, or the value of the property is the empty string, "settings"
     * is used as the default.  If the resource referenced by the property
     * does not exist or it fails to load for some other reason, then
     * defaults for every property value are used.
     *
     * @param context The context to be used to retrieve the settings resources
     * @return An instance of PCSettings configured with the proper settings
     */
    public static PCSettings createInstance(Context context) {
        /* Try to get a custom settings resource if in debug mode */
        String resourceName = null;
        if (PackageManagementUtils.isDebugBuild(context)) {
            // A whitespace-only value counts as unset, but any other value is used untrimmed as
            // the resource name.
            String pcTestPropertyValue = Util.getSystemProperty("pc.settings");
            /* Treat a zero-length value as NULL */
            resourceName = (pcTestPropertyValue != null && pcTestPropertyValue.trim().equals("")) ?
                    null : pcTestPropertyValue;
        }

        /* If no custom settings resource was defined, then use the default */
        String settingsResourceName = resourceName != null ? resourceName : "settings";

        Properties props = null;
        Resources res = context.getResources();
        // getIdentifier returns 0 when no raw resource of that name exists in this fixed package.
        int resId = res.getIdentifier(settingsResourceName, "raw", "com.evsavio.android");

        // A missing default "settings" resource is silent; only a missing custom resource is
        // logged.
        if (resId == 0) {

            /* If we failed to load a resource, but were trying to load a
             * custom one, than log an error.
             */
            if (resourceName != null) {
                Log.e("PCSettings",
                        "Custom settings resource [" + settingsResourceName + "] does not exist");
            }

        } else {
            try {
                InputStream is = res.openRawResource(resId);
                props = new Properties();
                props.load(is);
            } catch (Throwable t) {
                Log.e("PCSettings",
                        "Error loading settings from resource [" + settingsResourceName + "]", t);
                props = null;
            }
        }

        return new PCSettings(props);
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public String getAPIURL() {
        return apiUrl;
    }

    /**
     * Overrides whatever apiURL the settings resource gave, and every URL getter below follows it.
     */
    public void setTestMode() {
        apiUrl = "https://sandbox.evsavio.com";
    }

    public String getBankURL() {
        return apiUrl + "/bank";
    }

    public String getSessionsURL() {
        return apiUrl + "/v1/sessions";
    }

    public String getSyncCurrencyURL() {
        return apiUrl + "/v1/installs/sync";
    }

    public String getResetCurrencyURL() {
        return apiUrl + "/v1/installs/reset";
    }

    /**
     * Empty string unless the settings resource defines testEmail.
     */
    public String getNullEmailValue() {
        return nullEmailValue;
    }

    private boolean getBooleanProperty(String key, boolean defaultValue) {
        String value = properties.getProperty(key);
        return value != null ? PCSettings.isTrueValue(value) : defaultValue;
    }

    private String getStringProperty(String key, String defaultValue) {
        String value = properties.getProperty(key);
        return value != null ? value : defaultValue;
    }

    /**
     * Only "true" in any case or "1" counts as true; "yes" or "on" read as false.
     */
    private static boolean isTrueValue(String value) {
        return value != null && (value.equalsIgnoreCase("true") || value.equals("1"));
    }

}
