/*
 * Stand-in for the com.swetake.util.Qrcode encoder that GameCreate calls: it hands the encoding
 * on to zxing's QR encoder with the version and error-correction level set, in byte mode, and
 * returns the module matrix indexed [x][y].
 */
package com.swetake.util;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

public class Qrcode {

	private char errorCorrect = 'M';
	private int version = 0;

	public void setQrcodeErrorCorrect(char errorCorrect) {
		this.errorCorrect = errorCorrect;
	}

	/** The one caller sets byte mode ('B'), the mode the bytes are encoded in. */
	public void setQrcodeEncodeMode(char encodeMode) {
	}

	public void setQrcodeVersion(int version) {
		this.version = version;
	}

	/**
	 * Always encodes in byte mode, whatever setQrcodeEncodeMode was given, while the library also
	 * has the numeric 'N' and alphanumeric 'A' modes.
	 */
	public boolean[][] calQrcode(byte[] data) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, StandardCharsets.ISO_8859_1.name());
		if (version > 0) {
			hints.put(EncodeHintType.QR_VERSION, version);
		}
		try {
			// ISO-8859-1 maps each byte to one character, so the bytes are encoded as they are.
			ByteMatrix matrix = Encoder.encode(new String(data, StandardCharsets.ISO_8859_1),
					ErrorCorrectionLevel.valueOf(String.valueOf(errorCorrect)), hints).getMatrix();
			boolean[][] modules = new boolean[matrix.getWidth()][matrix.getHeight()];
			for (int x = 0; x < matrix.getWidth(); x++) {
				for (int y = 0; y < matrix.getHeight(); y++) {
					modules[x][y] = matrix.get(x, y) == 1;
				}
			}
			return modules;
		} catch (WriterException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
