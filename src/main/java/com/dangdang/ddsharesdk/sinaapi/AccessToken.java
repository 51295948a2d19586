/*
 * Holds an access token and its secret through the Token base.
 */
package com.dangdang.ddsharesdk.sinaapi;

public class AccessToken extends Token {

	public AccessToken(String token, String secret) {
		super(token, secret);
	}
}
