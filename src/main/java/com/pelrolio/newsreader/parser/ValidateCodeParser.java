/*
 * Takes nothing from a validate-code response's result object; ResultParser still fills the status
 * and message.
 */
package com.pelrolio.newsreader.parser;

import com.pelrolio.newsreader.result.ValidateCodeResult;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class ValidateCodeParser extends ResultParser<ValidateCodeResult> {
    @Override
    protected void parseResult(JsonReader parser, ValidateCodeResult response) throws IOException {
        // The object's braces are still consumed, so the envelope loop resumes at the next
        // top-level name.
        parser.beginObject();
        while (parser.hasNext()) {
            parser.skipValue();
        }
        parser.endObject();
    }

    @Override
    protected ValidateCodeResult makeResponse() {
        return new ValidateCodeResult();
    }
}
