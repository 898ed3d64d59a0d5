// Stand-in for the Umeng share SDK's SocializeException (com.umeng.socialize.exception): the error handed to sign-in listeners.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

    public SocializeException(String message) {
        super(message);
    }
}
