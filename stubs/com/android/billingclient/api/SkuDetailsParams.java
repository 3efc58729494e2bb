/* Stand-in for Google Play Billing (3.x API), with only the members that this project calls. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Bundles a copied SKU list and a type, but this stub's build() accepts an unset type, where Play
 * Billing throws.
 */
public class SkuDetailsParams {
    final List<String> mSkus;
    final String mType;

    private SkuDetailsParams(List<String> skus, String type) {
        mSkus = skus;
        mType = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> mSkus = new ArrayList<>();
        private String mType;

        public Builder setSkusList(List<String> skus) {
            mSkus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(mSkus, mType);
        }
    }
}
