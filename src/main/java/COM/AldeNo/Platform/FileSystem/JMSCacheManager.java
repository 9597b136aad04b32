/*
 * Keeps local caches consistent across a cluster by publishing each cache clear on a JMS topic and
 * applying clears received from other nodes. The constructor picks up the naming-context
 * properties and the connection factory and topic names. initJMS then looks them up, opens one
 * session for subscribing and one for publishing, and starts a JMSListenThread. Local clears go
 * through _clearCache, which calls ftTimedHashtable.sync for each cache and can publish each clear
 * through signal as newline-separated text. The listener parses incoming text and runs the same
 * _clearCache without publishing. After any receive failure it closes everything, waits, and calls
 * initJMS again.
 */
package COM.AldeNo.Platform.FileSystem;

import COM.AldeNo.Interfaces.IProperties;
import COM.AldeNo.Platform.IFTCacheManager;
import COM.AldeNo.Platform.IFTClusterSynchronizer;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Note that this is not synchronizer -- it is a cache manager. Sync messages go out over a JMS topic for the cleared caches,
 * and incoming messages clear the named caches locally.
 */
public class JMSCacheManager implements IFTCacheManager {

	private final Log               log            = LogFactory.getLog("com.fatwire.logging.cs.sync");
	/**
	 * These JMS objects are shared by signal, initJMS and the listener thread; replacing, closing
	 * and publishing all happen while holding this object's lock.
	 */
	TopicConnectionFactory          topicConnectionFactory;
	TopicConnection                 topicConnection;
	TopicSession                    topicSession;
	TopicSession                    publishSession;
	TopicPublisher                  topicPublisher;
	TopicSubscriber                 topicSubscriber;
	Topic                           topic;
	JMSListenThread                 subscribeThread;
	Hashtable                       m_hInitContextProps = new Hashtable();
	String                          m_sJMSConnection    = "jms.connection.ContentServerClusterSync";
	String                          m_sJMSTopic         = "jms.topic.ContentServerClusterSync";
	/**
	 * Each property replaces its default only when ftUtil.goodString accepts it; initJMS catches
	 * its own failures, so a bad JMS setup is logged rather than thrown from here.
	 */
	public JMSCacheManager(final IProperties iprops) {
		String s = iprops.GetProperty("ft.JMSProperties");
		if (ftUtil.goodString(s))
			ftUtil.seedTo(s, m_hInitContextProps, false);
		s = iprops.GetProperty("ft.JMSConnection");
		if (ftUtil.goodString(s))
			m_sJMSConnection = s;
		s = iprops.GetProperty("ft.JMSTopic");
		if (ftUtil.goodString(s))
			m_sJMSTopic = s;
		initJMS();
	}
	protected synchronized void initJMS() {
		// Create an InitialContext
		Context ctx = null;
		try {
			ctx = new InitialContext(m_hInitContextProps);
			topicConnectionFactory = (TopicConnectionFactory) ctx.lookup(m_sJMSConnection);
			if (topicConnectionFactory == null)
				log.warn("Failed to look up JMS TopicConnectionFactory: " + m_sJMSConnection);
			topicConnection = topicConnectionFactory.createTopicConnection();
			if (topicConnection == null)
				log.warn("Failed to create JMS TopicConnection");
			topicConnection.start();

			topicSession = topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
			if (topicSession == null)
				log.warn("Failed to create JMS TopicSession");
			topic = (Topic) ctx.lookup(m_sJMSTopic);
			if (topic == null)
				log.warn("Failed to look up JMS Topic: " + m_sJMSTopic);
			// The context is only needed for the two lookups; nulling it keeps the catch block
			// from closing it a second time.
			ctx.close();
			ctx = null;

			// Publishing gets its own session because the subscribe session is tied up by the
			// listener thread, and a JMS session is meant for one thread at a time.
			publishSession = topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
			topicPublisher = publishSession.createPublisher(topic);
			if (topicPublisher == null)
				log.warn("Failed to create JMS TopicPublisher");

			// The noLocal flag is true, so messages published on this connection are not delivered
			// back and a node never re-applies its own clears.
			topicSubscriber = topicSession.createSubscriber(topic, null, true);
			if (topicSubscriber == null)
				log.warn("Failed to create JMS TopicSubscriber");
		} catch (final Exception e) {
			// Each close is tried on its own, so one failure, including on an object never
			// created, does not skip the rest.
			log.error("Failed to initialize JMS connection: " + e.getMessage(), e);
			try {
				if (ctx != null)
					ctx.close();
			} catch (final Exception e0) {
				log.error("Failed to close naming context");
			}
			try {
				topicPublisher.close();
			} catch (final Exception e1) {
				log.error("Failed to close topic publisher");
			}
			try {
				topicSubscriber.close();
			} catch (final Exception e2) {
				log.error("Failed to close topic subscriber");
			}
			try {
				topicSession.close();
			} catch (final Exception e3) {
				log.error("Failed to close topic session");
			}
			try {
				publishSession.close();
			} catch (final Exception e5) {
				log.error("Failed to close publish session");
			}
			try {
				topicConnection.close();
			} catch (final Exception e4) {
				log.error("Failed to close topic connection");
			}
		}

		// The listener starts whether setup worked or not; if it did not, its first receive fails
		// and the listener's close, wait and reinitialise cycle takes over.
		subscribeThread = new JMSListenThread();
		subscribeThread.start();
	}

	/**
	 * Stamps the message with the current time; a publish failure is only logged, so the local
	 * clear that already happened stands.
	 */
	private synchronized void signal(final String strCache, final String key) {
		final JMSClusterSyncMessage msg = new JMSClusterSyncMessage(strCache, key);
		log.debug("Sending sync message " + msg.toString());
		try {
			final TextMessage omsg = publishSession.createTextMessage();
			omsg.setText(msg.serialize());
			topicPublisher.publish(omsg);
		} catch (final Exception e) {
			log.error("Sending sync message " + msg.toString() + ": failed to publish JMS message: " + e.getMessage(), e);
		}
	}

	public void syncCache(IFTClusterSynchronizer synchronizer, List lCaches) {
		// here is where we would tell other servers about things we've changed
	}

	public List removeCacheEntry(IFTClusterSynchronizer synchronizer, List lCaches, List lEntries, boolean bSynch) {
		return _clearCache(lCaches, lEntries, -1, bSynch);
	}

	public void clearCache(IFTClusterSynchronizer synchronizer, List lCaches, boolean bSynch) {
		_clearCache(lCaches, null, -1, bSynch);
	}

	/**
	 * Pairs caches and entries by position and stops at the shorter list: caches [A, B, C] with
	 * entries [k1, k2] sync A/k1 and B/k2 and leave C alone. Without entries every cache is synced
	 * with a null key and null is returned. Local calls pass -1 as clearTime, while received
	 * messages pass their creation time.
	 */
	private List _clearCache(List lCaches, List lEntries, final long clearTime, final boolean bSignal) {
		List clearedEntries = null;
		final Iterator iCache = lCaches.iterator();
		Iterator iEntries = null;
		if (lEntries != null) {
			iEntries = lEntries.iterator();
			clearedEntries = new ArrayList();
		}
		while (iCache.hasNext() && (iEntries == null || iEntries.hasNext())) {
			final String hashname = (String) iCache.next();
			final String entry = (iEntries != null) ? (String) iEntries.next() : null;
			final Object oldEntry = ftTimedHashtable.sync(hashname, entry, clearTime);
			if (iEntries != null)
				clearedEntries.add(oldEntry);

			// Received clears arrive with bSignal false; publishing them again would bounce each
			// clear between the nodes endlessly.
			if (bSignal) {
				signal(hashname, entry);
			}
		}
		return clearedEntries;
	}

	class JMSListenThread extends Thread {
		boolean bJMSValid = true;
		List    m_listCaches;
		List    m_listKeys;
		JMSListenThread() {
			// One-element lists are reused for every message so _clearCache can take a single
			// cache and key; only this thread touches them.
			m_listCaches = new ArrayList(1);
			m_listCaches.add(null);
			m_listKeys = new ArrayList(1);
			m_listKeys.add(null);
		}

		public void run() {
			while (bJMSValid) {
				try {
					final TextMessage omsg = (TextMessage) topicSubscriber.receive();
					bJMSValid = true;
					// Text that does not parse gives null and is only logged, while a message that
					// is not a TextMessage throws and is handled like a receive failure.
					final JMSClusterSyncMessage msg = JMSClusterSyncMessage.serialize(omsg.getText());
					if (msg == null)
						log.error("Received sync msg of incorrect type! " + omsg.getText());
					else {
						log.debug("Received sync msg: " + msg.toString());
						m_listCaches.set(0, msg.getCachename());
						m_listKeys.set(0, msg.getKey());
						_clearCache(m_listCaches, m_listKeys, msg.getCreatetime(), false);
					}
				} catch (final Exception e) {
					bJMSValid = false;
					log.error("Exception attempting to receive JMS message: " + e.getMessage(), e);
					synchronized (JMSCacheManager.this) {
						try {
							topicPublisher.close();
						} catch (final Exception e1) {
							log.error("Exception closing publisher", e1);
						}
						try {
							topicSubscriber.close();
						} catch (final Exception e2) {
							log.error("Exception closing subscriber", e2);
						}
						try {
							topicSession.close();
						} catch (final Exception e3) {
							log.error("Exception closing session", e3);
						}
						try {
							publishSession.close();
						} catch (final Exception e5) {
							log.error("Exception closing publish session", e5);
						}
						try {
							topicConnection.close();
						} catch (final Exception e4) {
							log.error("Exception closing connection", e4);
						}
					}
				}
			}
			// quiescently wait for a while before trying again 
			try {
				// After a ten second pause, initJMS starts a new listener and this thread ends; an
				// interrupt only shortens the pause.
				sleep(10000);
			} catch (final InterruptedException e) {
				log.error(e, e);
			}
			initJMS();
		}
	}

	/**
	 * On the wire: cache name, key and creation time on three lines, with a null key as an empty
	 * line, so names and keys must not contain a newline.
	 */
	static class JMSClusterSyncMessage {
		String m_strCachename;
		String m_strKey;
		long   m_lCreateTime;

		public JMSClusterSyncMessage(final String cachename, final String key) {
			init(cachename, key, System.currentTimeMillis());
		}

		private JMSClusterSyncMessage(final String cachename, final String key, final long time) {
			init(cachename, key, time);
		}

		private void init(final String cachename, final String key, final long time) {
			m_strCachename = cachename;
			m_strKey = key;
			m_lCreateTime = time;
		}

		public String getCachename() {
			return m_strCachename;
		}

		public void setCachename(final String cachename) {
			m_strCachename = cachename;
		}

		public String getKey() {
			return m_strKey;
		}

		public void setKey(final String key) {
			m_strKey = key;
		}

		public long getCreatetime() {
			return m_lCreateTime;
		}

		public String toString() {
			return m_strCachename + ':' + m_strKey;
		}

		public String serialize() {
			return m_strCachename + '\n' + ((m_strKey != null) ? m_strKey : "") + '\n' + m_lCreateTime;
		}

		/**
		 * Parses the text form. For "pages\nk1\n500" it gives cache pages, key k1, time 500, and
		 * for "pages\n\n500" a null key. A missing newline makes substring throw and a non-numeric
		 * time makes parseLong throw; both return null.
		 */
		public static JMSClusterSyncMessage serialize(final String serialized) {
			try {
				final int iFirstLine = serialized.indexOf('\n');
				final int iSecondLine = serialized.indexOf('\n', iFirstLine + 1);
				final String cachename = serialized.substring(0, iFirstLine);
				final String key = (iSecondLine == iFirstLine + 1) ? null : serialized.substring(iFirstLine + 1, iSecondLine);
				final String time = serialized.substring(iSecondLine + 1);
				return new JMSClusterSyncMessage(cachename, key, Long.parseLong(time));
			} catch (final StringIndexOutOfBoundsException e) {
				return null;
			} catch (final NumberFormatException e) {
				return null;
			}
		}
	}
}
