/*
 * Fills a BindResult from the result object of a bind response. It stores the token and nickname,
 * works out whether a nickname was given, and skips every other key.
 */
package com.pelrolio.newsreader.parser;

import com.pelrolio.newsreader.result.BindResult;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class BindParser extends ResultParser<BindResult> {

    @Override
    protected void parseResult(JsonReader parser, BindResult response) throws IOException {
        parser.beginObject();
        while (parser.hasNext()) {
            String name = parser.nextName();
            if (BindResult.TAG.TOKEN.equals(name)) {
                response.token = parser.nextString();
            } else if (BindResult.TAG.NICKNAME.equals(name)) {
                response.nickname = parser.nextString();
                // An empty string counts as no nickname: "" gives false and "abc" gives true.
                response.hasNickname = (response.nickname.length() != 0);
            } else {
                parser.skipValue();
            }
        }
        parser.endObject();
    }

    @Override
    protected BindResult makeResponse() {
        return new BindResult();
    }
}
