// Stand-in for the Appnext SDK: called when an ad fails to load.
package com.appnext.core.callbacks;

public interface OnAdError {
    void adError(String action);
}
