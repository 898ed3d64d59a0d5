/*
 * Supplies an empty EditNicknameResult to ResultParser and reads nothing from the result entry, so
 * only the status and message the base class reads get set.
 */
package com.pelrolio.newsreader.parser;

import com.pelrolio.newsreader.result.EditNicknameResult;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class EditNicknameParser extends ResultParser<EditNicknameResult> {

    @Override
    protected void parseResult(JsonReader parser, EditNicknameResult response) throws IOException {
        // do nothing
    }

    @Override
    protected EditNicknameResult makeResponse() {
        return new EditNicknameResult();
    }
}
