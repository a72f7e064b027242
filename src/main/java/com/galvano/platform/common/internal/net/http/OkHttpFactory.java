/*
 * Picks a template by method: GET gets HttpGet, every other method gets HttpPost.
 */
package com.galvano.platform.common.internal.net.http;

class OkHttpFactory {
	static OKHttpTemplate create(HttpMethod method, String url) {
		if(method.equals(HttpMethod.GET)) {
			return new HttpGet(url);
		} else {
			return new HttpPost(url);
		}
	}
}
