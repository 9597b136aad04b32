package COM.AldeNo.Apps.Install.Security;

import java.util.ArrayList;
import java.util.List;

/**
 * One policy file. Its text is the header, then the code bases in the order they were added, then
 * the tail.
 */
public class CSPolicyFile {
	private String header = CSSecMessages.header;
	private String tail = CSSecMessages.tail;
	private List cblist;
	private String _name;

	/**
	 * @return the file name
	 */
	public String getName() {
		return _name;
	}

	/**
	 * @return the header line
	 */
	public String getHeader() {
		return header;
	}

	/**
	 * @return the tail line
	 */
	public String getTail() {
		return tail;
	}

	/**
	 * @param hdr
	 */
	public void setHeader(String hdr) {
		header = hdr;
	}

	/**
	 * @param cb
	 */
	public boolean addCodeBase(CSCodeBase cb) {
		// Duplicates are kept. ArrayList.add always returns true.
		return cblist.add(cb);
	}

	/**
	 * @return all code bases
	 */
	public List getAllCodeBases() {
		return cblist;
	}

	/**
	 * 
	 * @param cw 
	 */
	public void write(ICSPolicyWriter cw) {
		cw.write(this);
	}

	public CSPolicyFile(String filename) {
		_name = filename;
		cblist = new ArrayList();
	}
}
