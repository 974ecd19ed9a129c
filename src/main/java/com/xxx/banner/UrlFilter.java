/*
 * Single predicate deciding whether a given URL string is accepted.
 */
package com.xxx.banner;

public interface UrlFilter {
	boolean accept(String url);
}
