/*
 * Base for every response type. Status and message come from "ResultCode" and "ResultMsg", and
 * "data" is the key for the payload; subclasses add their own fields and TAG keys.
 */
package com.pelrolio.newsreader.result;

import java.io.Serializable;

public class Result implements Serializable {

    private static final long serialVersionUID = 2131020527042323630L;

    public interface TAG {
        public static final String RESULT = "data";
        public static final String STATUS = "ResultCode";
        public static final String MESSAGE = "ResultMsg";
    }

    /**
     * EditNicknameActivity treats status 0 as success; any other value makes it show message.
     */
    public int status;

    public String message;

}
