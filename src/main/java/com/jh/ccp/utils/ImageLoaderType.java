/*
 * Picks the decode size, disk cache directory and cache key prefix.
 */
package com.jh.ccp.utils;

/**
 * 图片的用途：Photo为头像（小图，单独的缓存目录），Normal为其他图片。
 */
public enum ImageLoaderType {
	Photo, Normal
}
