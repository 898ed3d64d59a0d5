/*
 * Holds a helper that joins a JSON array of strings into a single update log text.
 */
package com.pelrolio.newsreader.parser;

import com.aretha.net.loader.util.Fetch;
import com.aretha.net.parser.JsonParser;
import com.pelrolio.newsreader.result.CheckUpdateResult;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class CheckUpdateParser extends JsonParser<CheckUpdateResult> {

    /**
     * The reader must sit at the start of the array. Pieces are appended with no separator, so
     * ["a","b"] becomes "ab" and an empty array gives "".
     */
    private String parseUpdateLog(JsonReader parser, CheckUpdateResult response) throws IOException {
        StringBuilder log = new StringBuilder();
        parser.beginArray();
        while (parser.hasNext()) {
            log.append(parser.nextString());
        }
        parser.endArray();
        return log.toString();
    }

    @Override
    public CheckUpdateResult parseResult(Fetch request, JsonReader parser) throws Exception {
        return null;
    }
}
