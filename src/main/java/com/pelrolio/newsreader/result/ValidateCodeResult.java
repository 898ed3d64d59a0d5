/*
 * A validation-code response that adds no fields; its TAG repeats the status and message keys
 * already in Result.
 */
package com.pelrolio.newsreader.result;

public class ValidateCodeResult extends Result {

    private static final long serialVersionUID = -3178708893163430241L;

    public interface TAG {
        public static final String RESULT_CODE = "ResultCode";
        public static final String RESULT_MSG = "ResultMsg";
    }

}
