package com.df.dogsledsaga.utils;

import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.enums.ZList;

public class DepthUtils {

	private static ZList[] zListValues = ZList.values();

	/** Maps the position in the z list to a depth between -1 and -99 **/
	public static float calculateDepthOfZ(ZList zList) {
		// The first entry maps to -1 and the last to -99; with 5 entries, ordinal 2 gives -50.
		// Needs at least two entries.
		return Range.toRange(zList.ordinal() / (float)(zListValues.length -1), 1, 99) * -1;
	}
}
