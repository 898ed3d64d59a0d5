/*
 * A nickname-change response; EditNicknameActivity reads only its inherited status and message.
 */
package com.pelrolio.newsreader.result;

public class EditNicknameResult extends Result {

}
