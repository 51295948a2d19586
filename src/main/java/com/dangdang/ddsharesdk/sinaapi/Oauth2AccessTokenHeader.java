/*
 * Builds the Authorization value "OAuth2 <token>"; for example, token "abc" gives "OAuth2 abc",
 * and a null token gives null.
 */
package com.dangdang.ddsharesdk.sinaapi;

public class Oauth2AccessTokenHeader extends HttpHeaderFactory {

	@Override
	public final String getAuthHeader(String method, String url,
			WeiboParameters params, Token token) {
		if (token == null) {
			return null;
		}

		StringBuilder builder = new StringBuilder();
		builder.append("OAuth2 ");
		builder.append(token.getToken());
		return builder.toString();
	}

	@Override
	public final String getExtraHeader() {
		return "";
	}
}
