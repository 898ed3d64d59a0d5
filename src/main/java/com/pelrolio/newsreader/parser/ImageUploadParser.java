/*
 * Supplies an empty ImageUploadResult to ResultParser and reads nothing from the result entry, so
 * only the base class's status and message get set.
 */
package com.pelrolio.newsreader.parser;

import com.pelrolio.newsreader.result.ImageUploadResult;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class ImageUploadParser extends ResultParser<ImageUploadResult> {

    @Override
    protected void parseResult(JsonReader parser, ImageUploadResult response) throws IOException {
        // do nothing
    }

    @Override
    protected ImageUploadResult makeResponse() {
        return new ImageUploadResult();
    }
}
