// Replacement for aretha's net library (com.aretha.net.parser.Parser): turns a reply read as I into a result T through a parser P.
package com.aretha.net.parser;

import com.aretha.net.loader.util.Fetch;

public abstract class Parser<P, T, I> {

    public abstract P makeParser(I input) throws Exception;

    public abstract T doParse(Fetch request, P parser) throws Exception;
}
