package COM.AldeNo.Platform.SystemEvents;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Event.FTEventRecord;
import COM.AldeNo.Event.FTEventType;
import COM.AldeNo.Event.ftEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Creates request and Email versions of {@link COM.AldeNo.Platform.SystemEvents.EventItem} from event records.
 * 
 */
final class SystemEventFactoryImpl implements SystemEventFactory {

	/**
	 * The {@link COM.AldeNo.Event.ftEvent} object used to retrieve the system event records.
	 */
	private ftEvent event;

	/**
	 * The URL prefix used for request events ({@code cgipath} of the app).
	 */
	private String urlPrefix;

	/**
	 * The mail host used to invoke the Email events ("cs.emailhost" property value).
	 */
	private String mailHost;
	
	/**
	 * The reply address used to invoke the Email events ("cs.emailreturnto" property value).
	 */
	private String mailReply;
	
	/**
	 * The host used for the request event items ("cs.eventhost" property value).
	 */
	private String requestHost;
	
	/**
	 * Pulls the event source and the properties needed to construct the
	 * {@code EventItem}s from {@code ftAppLogic}.
	 * @param app
	 */
	SystemEventFactoryImpl(ftAppLogic app) {
		this.event = app.getEvent(); 
		this.urlPrefix = app.cgipath(); 
		this.mailHost = app.getProperty("cs.emailhost");
		this.mailReply = app.getProperty("cs.emailreturnto");
		this.requestHost = app.getProperty("cs.eventhost");
	}
	
	/**
	 * Creates a factory reading events from the given {@code ftEvent} only.
	 * @param event
	 */
	SystemEventFactoryImpl(ftEvent event) {
		// This constructor leaves the URL prefix, mail and request host fields null, so items
		// built from it receive null for them.
		this.event = event;
	}

	@Override
	public Map<String, EventItem> getSystemEvents() {
		// Keyed by record name; if two records share a name, the later one replaces the earlier.
		Map<String, EventItem> ret = new HashMap<String, EventItem>();
		List <FTEventRecord> events = event.getEventsList();
		
		for (FTEventRecord rec : events) {
			if (rec == null)
				continue;
			String eventName = rec.getName();
			ret.put(eventName, _getEventItem(rec));
		}
		
		return ret;
	}

	/**
	 * Maps app logic IDs to their target names.
	 */
	public static Map<String, String> targetMap = new HashMap<String, String>(10);

	static {
		targetMap.put("{29434AD0-8DE2-11D1-8599-0080C7D07E91}", "ContentServer");
		targetMap.put("{40DD4E30-8DE2-11D1-8599-0080C7D07E91}", "CatalogManager");
		targetMap.put("{1903F070-96C9-11D2-B5E2-0010A4FD534E}", "TreeManager");
		targetMap.put("{4C1D9A90-AC86-11D1-8699-0080C77014DF}", "BlobServer");
		targetMap.put("{4351F190-D52F-11D1-B292-0080C7991E4D}", "CacheServer");
	}

	/**
	 * Helper method to translate from FTEventRecord to the corresponding EventItem and perform
	 * the parameter mapping.
	 * @param rec the {@link COM.AldeNo.Event.FTEventRecord}
	 * @return the mapped {@link COM.AldeNo.Platform.SystemEvents.EventItem}
	 */
	private EventItem _getEventItem(FTEventRecord rec) {
		// Any type other than Request becomes an EmailEventItem.
		EventItem ret = (rec.getType() == FTEventType.Request ? new RequestEventItem(requestHost, urlPrefix) : new EmailEventItem(mailHost, mailReply, rec));

		ret.setName(rec.getName());
		ret.setEnabled(rec.isEnabled());
		ret.setParams(_parseStringMap(rec.getParams()));
		String target = rec.getAppLogic();
		// IDs not found in targetMap are used as the target unchanged.
		target = (targetMap.containsKey(target) ? targetMap.get(target) : target);
		ret.setTarget(target);
		ret.setTimePattern(rec.getTimes());
		ret.setType(rec.getType().toInt());

		return ret;
	}

	/**
	 * Parses a string of key/value pairs separated by ampersands (&) and returns a 
	 * Map containing the keys and values.  
	 * @param value the {@code String} to parse
	 * @return the Map of key/value pairs
	 */
	private Map<String, String> _parseStringMap(String value) {
		// Null or empty input yields an immutable empty map, not a new HashMap.
		if (null == value || value.length() == 0) {
			return Collections.emptyMap();
		}
		
		Map<String, String> ret = new HashMap<String, String>();
		StringTokenizer st = new StringTokenizer(value, "&");

		// Empty pairs such as the one in "a&&b=c" are skipped by the tokenizer.
		while (st.hasMoreTokens()) {
			String t = st.nextToken();
			StringTokenizer st1 = new StringTokenizer(t, "=");

			// Each pair needs a non-empty key and value, or the second nextToken throws
			// NoSuchElementException. For "a=b=c" only "b" is kept, and a repeated key keeps its
			// last value.
			ret.put(st1.nextToken(), st1.nextToken());
		}
		return ret;
	}

}
