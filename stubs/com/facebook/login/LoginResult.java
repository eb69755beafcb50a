// Stand-in for com.facebook.login.LoginResult (Facebook sign-in): handed to a successful sign-in's
// callback; the project reads nothing from it.
package com.facebook.login;

public class LoginResult {
}
