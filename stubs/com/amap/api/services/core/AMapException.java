// Stand-in for the AMap search SDK's AMapException: the checked exception its constructors declare.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
