/*
 * Shared constants for the map: the default tile source URL, the default integer latitude,
 * longitude and zoom that Preferences falls back to when nothing is stored, the tile size and
 * cache count, and the bounds, origin and per-level resolutions of the tile grid.
 */
package com.vallalor.map.util;

public class Constant {
	/**
	 * 图源URL
	 */
	public static final String DEFAULT_URL = "http://track.example:8399/arcgis/rest/services/map_20130627/MapServer/tile/";
	/**
	 * Integer coordinates that Preferences' latitude and longitude getters return as their
	 * defaults.
	 */
	public static final int DEFAULT_LATITUDE = 39904214;
	public static final int DEFAULT_LONGITUDE = 116407413;
	public static final int DEFAULT_ZOOM = 12;
	/**
	 * 偏差精度
	 */
	public static final int TAP_ACCURACY = 0;
	/**
	 * 自定义路线变量
	 */
	public static final int ROUTE_TYPE_WALKING = 0;
	public static final int ROUTE_TYPE_DRIVING = 1;
	/**
	 * 图片尺寸
	 */
	public static final int TILE_SIZE = 256;
	/**
	 * 缓存数量
	 */
	public static final int CACHE_MAPTILECOUNT_DEFAULT = 30;
	/**
	 * 缩放级别
	 */
	public static final int MAP_MAXLEVEL = 14;
	
	public static final double MAX_X = 2.3258124661966797E7;
	public static final double MIN_X = 2.531683209083881E6;
	public static final double MAX_Y = 8877418.429005992;
	public static final double MIN_Y = -622200.5702320072;
	public static final double MAX_REGION = 2.00375083427892E7;
	public static final double ORIGIN_X = -2.00377E7;
	public static final double ORIGIN_Y = 3.02411E7;
	
	/**
	 * Seventeen entries, indexed 0 to 16. From the second entry on, each value is exactly half the
	 * one before, e.g. 16933.367... then 8466.683...
	 */
	public static final double[] GROUND_RESOLUTION = { 33072.9828126323, 
	 16933.367200067736, 8466.683600033868, 4233.341800016934,
	 2116.670900008467, 1058.3354500042335, 529.1677250021168, 
	 264.5838625010584, 132.2919312505292, 66.1459656252646, 
	 33.0729828126323, 16.933367200067735, 8.466683600033868, 
	 4.233341800016934, 2.116670900008467, 1.0583354500042335,
	 0.5291677250021167 };
}
