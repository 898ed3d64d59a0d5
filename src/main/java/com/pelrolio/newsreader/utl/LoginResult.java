/*
 * Login response shape: a numeric code, status text, and a User with an id and a name.
 */
package com.pelrolio.newsreader.utl;

public class LoginResult {


    public int code;
    public User results;
    public String status;

    public class User {
        public String userid;
        public String username;
    }
}
