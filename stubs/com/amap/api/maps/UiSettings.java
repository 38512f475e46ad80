// Stand-in for the AMap SDK's UiSettings: only the type is used.
package com.amap.api.maps;

public class UiSettings {
}
