/*
 * Decodes a Base64 string to bytes, returning null instead of throwing when the input is null or
 * malformed.
 */
package com.dralevan.hocalwire.file;

import android.util.Base64;

public class ImageUtils {
	public static byte[] convertBase64ToByteArray(String base64Byte) {
		byte[] imageBytes = null;
		try {
			imageBytes = android.util.Base64.decode(base64Byte,
					android.util.Base64.DEFAULT);
		} catch (Exception e) {
		}
		return imageBytes;
	}
}
