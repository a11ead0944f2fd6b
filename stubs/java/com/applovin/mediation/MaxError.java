// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here.
// An error reported by a load or display.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
