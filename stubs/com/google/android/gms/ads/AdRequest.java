/*
 * Stand-in for Google Mobile Ads' AdRequest, written for this project because
 * the real play-services-ads library is not available from the registries here.
 * It carries no data; the Builder only produces an empty request.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
