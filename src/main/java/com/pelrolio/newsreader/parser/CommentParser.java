/*
 * Reads a comment response body as plain text and parses it as an integer code; makeParser returns
 * the reader unchanged, so no JSON reader is involved.
 */
package com.pelrolio.newsreader.parser;

import com.aretha.net.loader.util.Fetch;
import com.aretha.net.parser.Parser;
import com.pelrolio.newsreader.result.CommentResult;

import java.io.Reader;
import java.io.StringWriter;

public class CommentParser extends Parser<Reader, CommentResult, Reader> {

    @Override
    public Reader makeParser(Reader reader) {
        return reader;
    }

    @Override
    public CommentResult doParse(Fetch request, Reader reader) throws Exception {
        StringWriter writer = new StringWriter();
        CommentResult response = new CommentResult();
        char[] buffer = new char[1024];
        int len;
        while ((len = reader.read(buffer)) > 0) {
            writer.write(buffer, 0, len);
        }
        // The body must be a bare integer: "1" gives 1, while an empty body throws
        // NumberFormatException.
        response.code = Integer.parseInt(writer.toString());
        return response;
    }
}
