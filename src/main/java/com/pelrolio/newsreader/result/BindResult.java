/*
 * Holds a binding response's token, nickname and nickname flag alongside the common status fields;
 * TAG gives the JSON keys for token and nickname.
 */
package com.pelrolio.newsreader.result;

public class BindResult extends Result {

    private static final long serialVersionUID = 2217472126268176607L;

    public interface TAG {
        public static final String TOKEN = "ctoken";
        public static final String NICKNAME = "nickname";
    }

    public String token;
    
    public String nickname;
    
    public boolean hasNickname;

    @Override
    public String toString() {
        // Prints only the token and the inherited Object toString, so nickname and hasNickname are
        // left out.
        return "BindResponse [token=" + token + ", toString()=" + super.toString() + "]";
    }
}
