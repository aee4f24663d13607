// Stand-in for the SDK's product info (com.zendevia.common.productinfo): the SDK's name and versions.
package com.zendevia.common.productinfo;

public class ProductInfoProvider {
    private final String productName;
    private final String productVersion;
    private final String productTrackVersion;

    public ProductInfoProvider(String productName, String productVersion, String productTrackVersion) {
        this.productName = productName;
        this.productVersion = productVersion;
        this.productTrackVersion = productTrackVersion;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getProductTrackVersion() {
        return productTrackVersion;
    }
}
