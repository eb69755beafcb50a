// Stand-in for com.facebook.FacebookException (Facebook sign-in): the error a sign-in reports.
package com.facebook;

public class FacebookException extends RuntimeException {
}
