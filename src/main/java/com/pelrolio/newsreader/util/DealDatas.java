/*
 * Single-method contract taking a string; ComentContent and Comment implement it.
 */
package com.pelrolio.newsreader.util;

public interface DealDatas {
    public void dealDatas(String str);
}
