/*
 * Pairs a string name with a negative numeric code for three login outcomes: login error, kicked
 * and invalid token.
 */
package com.privono.im.imcore;

public class LoginResponseCode {

    public static String LOGIN_ERROR_STRING = "loginError";
    public static String KICKED_STRING = "kicked";
    public static String TOKEN_INVALID_STRING = "tokenInvalid";

    public static int LOGIN_ERROR = -2002;
    public static int KICKED = -1003;
    public static int TOKEN_INVALID = -1001;

}
