// Stand-in for the decoder of the game's hidden content file and injected values. It decodes
// nothing: decrypt always throws, and the code around it goes on with no properties and no
// injected values.
package com.solsatra.android.GAND.GloftSOMP.GLUtils;

public class DefReader {
	private static final DefReader instance = new DefReader();

	public static DefReader getInstance() {
		return instance;
	}

	public String decrypt(String data, String key) {
		throw new UnsupportedOperationException("DefReader stand-in: hidden content is not decoded");
	}
}
