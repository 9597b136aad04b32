/*
 * Keeps named integer counters for a ContentServer, stored as decimal strings in a
 * KeyLengthOrderedMap. updateCounter adds an increment to an existing counter or starts a new one
 * from zero. It reports bad input by setting an error on the owning app and returning false.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Util.KeyLengthOrderedMap;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

class Counter {

	protected KeyLengthOrderedMap counters = new KeyLengthOrderedMap (10);
	ContentServer app;

	/** 
	 * Return the current counters.
	 */
	KeyLengthOrderedMap getMap () {
		return counters;	
	}

	public Object get (String name) {
		return counters.get (name);
	}

	Counter (ContentServer app) {
		this.app = app;
	}

	/**
	 * With bNew false the counter must exist and hold an integer; with bNew true any existing
	 * value is ignored and replaced. Example: existing "5" with num "3" and bNew false stores "8";
	 * on error the map is left unchanged.
	 */
	boolean updateCounter (String name, String num, boolean bNew) {

		if (ftUtil.emptyString (name)) {
			app.setError (ftErrors.badcounter);
			return false;
		}
		int current =  0;
		if (!bNew) {
			// an old one who should exist 
			try {
				// A missing counter gives null, which parseInt rejects, so it is reported as a bad
				// counter.
				String cur = (String) counters.get (name);
				current = Integer.parseInt (cur);
			} catch (Exception e) {
				app.setError (ftErrors.badcounter);
				return false;
			}
		} 
		int increment;
		try {
			increment = Integer.parseInt (num);
		} catch (Exception e) {
			app.setError (ftErrors.badcounter);
			return false;
		}
		counters.put (name, Integer.toString (current + increment));
		return true;
	}

	void remove (String name) {
		counters.remove (name);
	}
}
