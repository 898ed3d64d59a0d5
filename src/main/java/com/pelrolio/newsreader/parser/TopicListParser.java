/*
 * Parses a topic list response, whose result is an array of news objects, into the news list of a
 * NewsListResult. Each item is saved to the database as soon as it is read. It reads the same
 * fields as NewsListParser except the comment id, which is skipped, and it leaves the carousel
 * flag at its default.
 */
package com.pelrolio.newsreader.parser;

import android.content.Context;

import com.pelrolio.newsreader.database.DatabaseHelper;
import com.pelrolio.newsreader.result.NewsListResult;
import com.pelrolio.newsreader.result.NewsResult;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

public class TopicListParser extends ResultParser<NewsListResult> {
    /**
     * Fetched once in the constructor from the given Context and reused for every item.
     */
    private DatabaseHelper mDatabaseHelper;

    public TopicListParser(Context context) {
        mDatabaseHelper = DatabaseHelper.getInstance(context);
    }

    @Override
    protected void parseResult(JsonReader parser, NewsListResult response) throws IOException {
        // Unlike NewsListParser, the result value here must be an array; an object makes
        // beginArray throw. This parser never fills the carousel list.
        parser.beginArray();
        while (parser.hasNext()) {
            parseNewsResponse(parser, response.news);
        }
        parser.endArray();
    }

    private void parseNewsResponse(JsonReader parser, ArrayList<NewsResult> newsList) throws IOException {
        NewsResult response = new NewsResult();
        parser.beginObject();
        while (parser.hasNext()) {
            String name = parser.nextName();
            if (NewsResult.TAG.ID.equals(name)) {
                response.id = parser.nextLong();
            } else if (NewsResult.TAG.CATEGORY.equals(name)) {
                response.category = parser.nextInt();
            } else if (NewsResult.TAG.TYPE.equals(name)) {
                response.type = parser.nextInt();
            } else if (NewsResult.TAG.AUTHOR.equals(name)) {
                response.author = parser.nextString();
            } else if (NewsResult.TAG.KEYWORDS.equals(name)) {
                response.keywords = parser.nextString();
            } else if (NewsResult.TAG.TITLE.equals(name)) {
                response.title = parser.nextString();
            } else if (NewsResult.TAG.DIGEST.equals(name)) {
                response.digest = parser.nextString();
            } else if (NewsResult.TAG.LINK.equals(name)) {
                response.link = parser.nextString();
            } else if (NewsResult.TAG.THUMBNAIL.equals(name)) {
                response.thumbnail = parser.nextString();
            } else if (NewsResult.TAG.SORT_TIME.equals(name)) {
                response.sortTime = parser.nextLong();
            } else {
                parser.skipValue();
            }
        }
        parser.endObject();
        newsList.add(response);
        // The item is stored right after it is read, so if a later item fails to parse, the
        // earlier ones are already in the list and the database.
        mDatabaseHelper.createOrUpdateNews(response);
    }

    @Override
    protected NewsListResult makeResponse() {
        return new NewsListResult();
    }
}
