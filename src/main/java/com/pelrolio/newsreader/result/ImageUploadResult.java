/*
 * An image upload response that relies wholly on the inherited status and message.
 */
package com.pelrolio.newsreader.result;

public class ImageUploadResult extends Result {

	public ImageUploadResult() {
		super();
	}
}
