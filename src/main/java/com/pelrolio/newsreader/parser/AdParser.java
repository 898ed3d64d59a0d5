/*
 * Reads the result object of an ad response into an AdResult, keeping only the image id and image
 * URL and skipping any other key.
 */
package com.pelrolio.newsreader.parser;

import com.pelrolio.newsreader.result.AdResult;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class AdParser extends ResultParser<AdResult> {

    @Override
    protected void parseResult(JsonReader parser, AdResult response) throws IOException {
        parser.beginObject();
        while (parser.hasNext()) {
            String name = parser.nextName();
            if (AdResult.TAG.IMAGE_ID.equals(name)) {
                // Long.parseLong throws NumberFormatException if the value is not plain digits,
                // which aborts the whole parse.
                response.imageId = Long.parseLong(parser.nextString());
            } else if (AdResult.TAG.IMAGE_URL.equals(name)) {
                response.imageUrl = parser.nextString();
            } else {
                parser.skipValue();
            }
        }
        parser.endObject();
    }

    @Override
    protected AdResult makeResponse() {
        return new AdResult();
    }
}
