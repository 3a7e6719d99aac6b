package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils 2's HttpCache: the app only creates one; requests here are never cached.
 */
public class HttpCache {
}
