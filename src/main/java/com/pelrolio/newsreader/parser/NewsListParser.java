/*
 * Parses a news list response into two lists, carousel items and regular news, and saves each
 * parsed item to the database as it goes. parseResult walks the result object and passes each
 * array to its list method. Both list methods share parseNewsResponse and differ only in the
 * carousel flag. The DatabaseHelper is fetched once in the constructor and reused for every item.
 */
package com.pelrolio.newsreader.parser;

import android.content.Context;

import com.pelrolio.newsreader.database.DatabaseHelper;
import com.pelrolio.newsreader.result.NewsListResult;
import com.pelrolio.newsreader.result.NewsResult;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

public class NewsListParser extends ResultParser<NewsListResult> {
    /**
     * Obtained from DatabaseHelper.getInstance with the constructor's Context and used for every
     * item this parser reads.
     */
    private DatabaseHelper mDatabaseHelper;

    public NewsListParser(Context context) {
        mDatabaseHelper = DatabaseHelper.getInstance(context);
    }

    @Override
    protected void parseResult(JsonReader parser, NewsListResult response) throws IOException {
        parser.beginObject();
        while (parser.hasNext()) {
            String name = parser.nextName();
            if (NewsListResult.TAG.CAROUSEL.equals(name)) {
                // Items are appended to lists the response already holds, so their order follows
                // the order of the JSON arrays.
                parseCarouselNewsList(parser, response.carousel);
            } else if (NewsListResult.TAG.NEWS.equals(name)) {
                parseNewsList(parser, response.news);
            } else {
                parser.skipValue();
            }
        }
        parser.endObject();
    }

    private void parseCarouselNewsList(JsonReader parser, ArrayList<NewsResult> carouselNewsList) throws IOException {
        parser.beginArray();
        while (parser.hasNext()) {
            parseNewsResponse(parser, carouselNewsList, true);
        }
        parser.endArray();
    }

    private void parseNewsList(JsonReader parser, ArrayList<NewsResult> newsList) throws IOException {
        parser.beginArray();
        while (parser.hasNext()) {
            parseNewsResponse(parser, newsList, false);
        }
        parser.endArray();
    }

    /**
     * Builds one NewsResult from the object at the reader's position, then adds it to the given
     * list and writes it through createOrUpdateNews. Each item is stored right after it is read,
     * so if a later item throws, the earlier ones are already in both the list and the database.
     */
    private void parseNewsResponse(JsonReader parser, ArrayList<NewsResult> news, boolean isCarousel) throws IOException {
        NewsResult response = new NewsResult();
        // This is set before any field is read, so every item from the carousel array carries true
        // and every item from the news array carries false.
        response.isCarousel = isCarousel;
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
            } else if (NewsResult.TAG.COMMENT_ID.equals(name)) {
                response.commentId = parser.nextLong();
            } else {
                parser.skipValue();
            }
        }
        parser.endObject();
        news.add(response);
        mDatabaseHelper.createOrUpdateNews(response);
    }

    @Override
    protected NewsListResult makeResponse() {
        return new NewsListResult();
    }
}
