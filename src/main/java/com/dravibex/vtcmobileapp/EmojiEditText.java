/*
 * Adds nothing to EditText's behaviour. The static convert turns each byte into two lower-case hex
 * digits, high half first.
 */
package com.dravibex.vtcmobileapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text box of AskVWAActivity. convert() names emoji for the emoji_<hex> drawables: the bytes of
 * the characters (UTF-8 from String.getBytes()) as lower-case hex, e.g. U+1F600 gives "f09f9880".
 */
public class EmojiEditText extends EditText {

	public EmojiEditText(Context context) {
		super(context);
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public static String convert(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The & 0xf drops the sign bits that >> copies in: byte 0x9f is -97, -97 >> 4 is -7,
			// and -7 & 0xf is 9, so the pair is "9f".
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}
}
