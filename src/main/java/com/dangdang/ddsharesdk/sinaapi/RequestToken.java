/*
 * Token created with both token and secret null, and only from subclasses or this package.
 */
package com.dangdang.ddsharesdk.sinaapi;

public class RequestToken extends Token{

  protected RequestToken() {
    super(null, null);
  }

}
