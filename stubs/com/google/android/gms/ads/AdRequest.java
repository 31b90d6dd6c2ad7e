// Stand-in for Google Mobile Ads, which does not resolve here; ad services are not rebuilt (see README).
package com.google.android.gms.ads;

import android.os.Bundle;

/** No ad server reads a request here, so its options are taken and not kept. */
public class AdRequest {

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
