/*
 * Tags cached content with a trailing marker of the form <!--FTCACHE-n-->, where n is 0
 * (DONOTCACHE) or 1 (CACHE), and reads such a marker back from byte or String data. Two prebuilt
 * instances hold the marker text and bytes for each code. The data constructors look up the
 * status, keep the input with a trailing marker removed, and reuse the prebuilt marker text for
 * toString. An instance built from bytes keeps only bytes and one built from a String keeps only
 * the String, so the other getter returns null.
 */
package COM.AldeNo.Util;

public class ftCacheStatus {
	private static final String statusPrefix = "<!--FTCACHE-";
	private static final int nStatusPrefix = statusPrefix.length();
	private static final String statusSuffix = "-->";

	public static final int NOCODE     = -1;
	public static final int DONOTCACHE =  0;
	public static final int CACHE      =  1;

		private static final int statusMaxValue = CACHE;

		public static final ftCacheStatus STATUS_INVALID =
			new ftCacheStatus(NOCODE);

		public static final ftCacheStatus STATUS_NOTCACHED =
			new ftCacheStatus(DONOTCACHE);

		public static final ftCacheStatus STATUS_CACHED =
			new ftCacheStatus(CACHE);
		
		/**
		 * Indexed by status code, so prebuilts[0] is DONOTCACHE and prebuilts[1] is CACHE; the
		 * data constructors rely on this when they index it with mStatus.
		 */
		private static final ftCacheStatus[] prebuilts = {
			STATUS_NOTCACHED,
			STATUS_CACHED
		};
		
		/**
		 * The marker length is taken from the built CACHE marker, 16 characters for
		 * <!--FTCACHE-1-->. This must come after STATUS_CACHED, and nCodeStrLength after it, or
		 * the read would see 0.
		 */
		private static final int nCodeLength = 
			ftCacheStatus.STATUS_CACHED.getBytes().length;
		private static final int nCodeStrLength = length();
		
		public static int length() { return nCodeLength; }

	private final String m_sStatus;
	private final byte[] mBytes;
	private final String mString;
	private final int mStatus;

	private ftCacheStatus(int i) throws IllegalArgumentException {
		// Only -1, 0 and 1 are accepted, and NOCODE gives an instance with no marker text or
		// bytes.
		if (i < NOCODE || i > statusMaxValue) {
			throw new IllegalArgumentException(i + " not a legal value.");
		}

		mStatus = i;
		
		switch (i) {
		case NOCODE:
			m_sStatus = null;
			mBytes = null;
			mString = null;
			break;
		default:
			m_sStatus = statusPrefix + i + statusSuffix;
			mBytes = m_sStatus.getBytes();
			mString = m_sStatus;
			break;
		}
	}

	public ftCacheStatus(final byte[] data) {
		if (data == null) {
			mBytes = null;
			mString = null;
			m_sStatus = null;
			mStatus = ftCacheStatus.NOCODE;
			return;
		}
		
		mStatus = statusFromData(data);
		// NOCODE has no prebuilt entry, so it gets null marker text rather than a lookup at index
		// -1.
		if (mStatus <= NOCODE || mStatus > statusMaxValue) {
			m_sStatus = null;
		}
		else {
			m_sStatus = prebuilts[mStatus].m_sStatus;
		}
		// The input goes through cleanBytes even when no status was found; it comes back unchanged
		// unless the marker prefix sits exactly where a trailing marker would start.
		mBytes = cleanBytes(data);
		mString = null;
	}

	public ftCacheStatus(final String data) {
		if (data == null) {
			mBytes = null;
			mString = null;
			m_sStatus = null;
			mStatus = ftCacheStatus.NOCODE;
			return;
		}
		
		mStatus = statusFromData(data);
		if (mStatus <= NOCODE || mStatus > statusMaxValue) {
			m_sStatus = null;
		}
		else {
			m_sStatus = prebuilts[mStatus]
				.m_sStatus;
		}
		mString = cleanString(data);
		mBytes = null;
	}

	public final int getStatus() { return mStatus; }
	public final byte[] getBytes() { return mBytes; }
	public final String getString() { return mString; }

	@Override
	public final String toString() { return m_sStatus; }

	private static byte[] cleanBytes(final byte[] in) {
		if (in == null) return in;

		final int inLength = in.length;
		if (inLength < nCodeLength) return in;

		// For example, a 20-byte input ending in <!--FTCACHE-1--> has its marker start at 4, and
		// the prefix must be found at exactly that offset. A prefix found anywhere else leaves the
		// input untouched.
		final int nMarkerStart = inLength - nCodeLength;
		if (ftUtil.lastIndexOf(statusPrefix.getBytes(), 
				nStatusPrefix, in, inLength) != nMarkerStart) return in;

		final byte[] output = new byte[nMarkerStart];
		System.arraycopy(in, 0, output, 0, nMarkerStart);
		return output;
	}

	private final static int statusFromData(final byte[] in) {
		if (in != null) {
			final int inLength = in.length;
			if (inLength < nCodeLength) {
				return NOCODE;
			}
	
			// Each full marker is tried, DONOTCACHE first, so data holding both reports 0. A match
			// anywhere counts (any result other than -1), not only at the end.
			for (int i = DONOTCACHE; i <= CACHE; i++) {
				byte[] b = prebuilts[i].getBytes();
				if (ftUtil.lastIndexOf(b,
									   b.length,
									   in,
									   inLength) != -1) {
					return prebuilts[i].mStatus;
				}
			}
		}

		return NOCODE;
	}

	private static String cleanString(final String in) {
		if (in == null) {
			return in;
		}
		
		final int inLength = in.length();
		if (inLength < nCodeStrLength) { 
			return in;
		}

		final int nMarkerStart = inLength - nCodeStrLength;
		String ending = in.substring(nMarkerStart, inLength);
		
		if (ending.startsWith(statusPrefix)) {

			String clean = in.substring(0, nMarkerStart);
			clean = new String(clean.toCharArray());
			return clean;
		}

		return in;
	}

	private final static int statusFromData(final String in) {
		if (in != null) {
			final int inLength = in.length();
			if (inLength < nCodeLength) {
				return NOCODE;
			}

			// Only the last nCodeLength characters are compared, so in a String a marker is
			// recognised only at the very end.
			String supposedMarker = in.substring(inLength - nCodeLength);

			for (ftCacheStatus code : prebuilts) {
				if (code.m_sStatus.equals(supposedMarker)) {
					return code.mStatus;
				}
			}
		}

		return NOCODE;
	}
}
