// Stand-in for the SDK's utility module (com.zendevia.utility): the device, read from the JVM.
package com.zendevia.utility;

import java.util.Locale;

public class EnvironmentInfoProvider {
    private final String platform;
    private final String hostAppVersionName;

    public EnvironmentInfoProvider(String platform, String hostAppVersionName) {
        this.platform = platform;
        this.hostAppVersionName = hostAppVersionName;
    }

    public String getOs() {
        return System.getProperty("os.name");
    }

    public String getOsVersion() {
        return System.getProperty("os.version");
    }

    public String getPlatform() {
        return platform;
    }

    public String getHostAppVersionName() {
        return hostAppVersionName;
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
