// Stand-in for the Baidu map SDK's forward geocoding result (the app only checks its error).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
