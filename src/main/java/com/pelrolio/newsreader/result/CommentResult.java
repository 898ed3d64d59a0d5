/*
 * Adds a numeric code to the common status and message of a comment response.
 */
package com.pelrolio.newsreader.result;

public class CommentResult extends Result {

	public int code;
}
