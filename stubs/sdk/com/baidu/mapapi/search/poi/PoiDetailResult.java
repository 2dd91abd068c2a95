/*
 * Stand-in for Baidu's place-detail result. The stand-in PoiSearch never sends one.
 */
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
