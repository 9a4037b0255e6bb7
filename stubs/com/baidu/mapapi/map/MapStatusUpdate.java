// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map's centre (the plain map has no centre to move).
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}
