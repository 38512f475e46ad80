// Stand-in for the AMap search SDK's GeocodeResult: only the type is used (address-to-point search is never run).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
