/*
 * Base for parsers whose responses share an envelope of message, status and result. It fills
 * message and status itself and passes the result value to the subclass's parseResult, working on
 * an instance the subclass creates in makeResponse.
 */
package com.pelrolio.newsreader.parser;

import com.aretha.net.loader.util.Fetch;
import com.aretha.net.parser.JsonParser;
import com.pelrolio.newsreader.result.Result;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

public abstract class ResultParser<T extends Result> extends JsonParser<T> {

    @Override
    public T parseResult(Fetch request, JsonReader parser) throws Exception {
        T response = makeResponse();
        while (parser.hasNext()) {
            String name = parser.nextName();
            if (Result.TAG.MESSAGE.equalsIgnoreCase(name)) {
                response.message = parser.nextString();
            } else if (Result.TAG.STATUS.equalsIgnoreCase(name)) {
                response.status = parser.nextInt();
            } else if (Result.TAG.RESULT.equalsIgnoreCase(name)) {
                parseResult(parser, response);
            } else {
                parser.skipValue();
            }
        }
        return response;
    }

    protected abstract T makeResponse();

    protected abstract void parseResult(JsonReader parser, T response) throws IOException;
}
