// Replacement for aretha's net library (com.aretha.net.parser.JsonParser): a Parser of a JSON object reply, read with gson's JsonReader.
package com.aretha.net.parser;

import com.aretha.net.loader.util.Fetch;
import com.google.gson.stream.JsonReader;

import java.io.Reader;

public abstract class JsonParser<T> extends Parser<JsonReader, T, Reader> {

    @Override
    public JsonReader makeParser(Reader input) {
        return new JsonReader(input);
    }

    /** Opens the top-level object, lets parseResult read its members, then closes it. */
    @Override
    public T doParse(Fetch request, JsonReader parser) throws Exception {
        parser.beginObject();
        T result = parseResult(request, parser);
        parser.endObject();
        return result;
    }

    public abstract T parseResult(Fetch request, JsonReader parser) throws Exception;
}
