// Stand-in for com.facebook.GraphResponse (Facebook sign-in): handed to the request callbacks;
// the project reads nothing from it.
package com.facebook;

public class GraphResponse {
}
