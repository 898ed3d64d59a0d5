/*
 * Reads the result object of a news detail response into a NewsDetailResult, taking the title,
 * digest, comment count and comment URL as strings and skipping other keys. ResultParser creates
 * the instance and calls this method at the result key.
 */
package com.pelrolio.newsreader.parser;

import com.pelrolio.newsreader.result.NewsDetailResult;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class NewsDetailParser extends ResultParser<NewsDetailResult> {

    @Override
    protected void parseResult(JsonReader parser, NewsDetailResult response) throws IOException {
        parser.beginObject();
        while (parser.hasNext()) {
            String name = parser.nextName();
            if (NewsDetailResult.TAG.TITLE.equals(name)) {
                response.title = parser.nextString();
            } else if (NewsDetailResult.TAG.DIGEST.equals(name)) {
                response.digest = parser.nextString();
            } else if (NewsDetailResult.TAG.COMMENT_COUNT.equals(name)) {
                // The count is kept as text, so a numeric JSON value such as 12 is stored as "12".
                response.commentCount = parser.nextString();
            } else if (NewsDetailResult.TAG.COMMENT_URL.equals(name)) {
                response.commentUrl = parser.nextString();
            } else {
                parser.skipValue();
            }
        }
        parser.endObject();
    }

    @Override
    protected NewsDetailResult makeResponse() {
        return new NewsDetailResult();
    }
}
