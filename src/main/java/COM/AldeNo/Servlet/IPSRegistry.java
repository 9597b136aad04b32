/*
 * Keeps a per-thread stack of IPS objects so code on a thread can fetch the most recently
 * registered one through the shared singleton. register pushes onto the calling thread's stack,
 * get reads its top and unregister pops it, so calls must be paired on the same thread and nest
 * like a stack. When the leak-detection system property is true, each entry also records when and
 * from where it was registered, and debugLeaks logs this for every thread that still holds
 * entries.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Interfaces.IPS;

import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class IPSRegistry {

	private static IPSRegistry _self;


	static {
		_self = new IPSRegistry();

	}

	private static final String DETECT_IPS_LEAKS = "cs.detect.ips.leaks";
	/**
	 * Read once when the class is initialized, so setting the property later does not turn
	 * recording on.
	 */
	private static final boolean detectIpsLeaks = "true".equals(System.getProperty(DETECT_IPS_LEAKS, "false"));

	public static IPSRegistry getInstance() {
		return _self;
	}

	/**
	 * Keyed by Thread; a thread's entry stays in the map until its last IPS is unregistered.
	 */
	private Map<Thread,LinkedList<IPSContainer>> _threadToIPSMap;
	public IPSRegistry() {
		_threadToIPSMap = new ConcurrentHashMap<Thread,LinkedList<IPSContainer>>();
	}

	public void register(IPS ips) {

		LinkedList<IPSContainer> stack = _threadToIPSMap.get(Thread.currentThread());
		if(null == stack) {
			stack = new LinkedList<IPSContainer>();
			_threadToIPSMap.put(Thread.currentThread(), stack);
		}
		stack.addFirst(new IPSContainer(ips));


	}

	public void unregister() {
		LinkedList<IPSContainer> stack = _threadToIPSMap.get(Thread.currentThread());
		if(null == stack) 
			throw new IllegalStateException("Attempt to unregister IPS where none was registered");

		// With one entry left, the whole map entry is dropped instead of popping, so get then
		// returns null and the map no longer holds the thread.
		if(stack.size() == 1) {
			_threadToIPSMap.remove(Thread.currentThread());
		} else {
			stack.removeFirst();
		}

	}

	public IPS get() {
		LinkedList<IPSContainer> stack = _threadToIPSMap.get(Thread.currentThread());
		// Reads without removing; a thread that never registered, or has unregistered everything,
		// gets null.
		return null != stack?stack.getFirst().getIps():null;

	}

	public void debugLeaks() {
		Log log = LogFactory.getLog("ips-leaks");
		StringBuilder builder = new StringBuilder();
		if(!detectIpsLeaks) {
			builder.append("System property cs.detect.ips.leaks=true is not set. Please set and rerun.");
			log.info(builder.toString());
		} else {
			for(Thread t : _threadToIPSMap.keySet()) {
				builder.append("\r\n").append("****************> Thread name ").append(t.getName()).append("\r\nCallstacks:");
				LinkedList<IPSContainer> ipsStack = _threadToIPSMap.get(t);
				for(IPSContainer container : ipsStack) {
					builder.append("\r\n IPS created at " + container.getCreateTime());
					StackTraceElement[] arStackElement = container.getCallstack();
					if(null == arStackElement) continue; //shouldn't happen

					for(StackTraceElement stackElement : arStackElement) 
						builder.append("\r\n\t").append(stackElement.getClassName()).append(".").append(stackElement.getMethodName()).append("(").append(stackElement.getLineNumber()).append(")");


				}


				log.info(builder.toString());
				builder.setLength(0);
			}
		}
	}


	private static class IPSContainer {
		private final IPS ips;
		private long createTime;

		IPSContainer(IPS ips) {
			this.ips = ips;
			if(detectIpsLeaks ) {
				// The throwaway exception's stack trace shows where register was called; with
				// detection off, callstack stays null and createTime stays 0.
				callstack = new Exception().getStackTrace();
				this.createTime = System.currentTimeMillis();
			}
		}
		public IPS getIps() {
			return ips;
		}
		private StackTraceElement[] callstack = null; 
		public StackTraceElement[] getCallstack() {
			return callstack;
		}

		public Date getCreateTime() {
			return new Date(this.createTime);

		}

	}


}
