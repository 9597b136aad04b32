/*
 * Runs one XML page that creates a search index, adds two entries, searches, replaces one entry,
 * removes the other and then destroys the index. Each result is printed into a single line, which
 * is compared as a whole.
 */
package COM.AldeNo.Search;

import static COM.AldeNo.Servlet.WebAppServer.addPage;
import static COM.AldeNo.Servlet.WebAppServer.login;
import static org.junit.jupiter.api.Assertions.assertEquals;

import COM.AldeNo.Servlet.WebAppServer;

import org.junit.jupiter.api.Test;

/**
 * The search engine of aldeno.ini's cs.searchengine (AV) through the INDEX* and SEARCH elements of
 * an XML page in the web app.
 */
class SearchEngineTest {

	@Test
	void indexEntriesAreFoundReplacedAndRemovedUntilTheIndexIsDestroyed() throws Exception {
		// Trace of the expected line: plum is found in entry b because ";" splits "cherry;plum";
		// after the replace, melon finds a with its new detail; searching for the removed plum
		// gives errno -101, INDEXEXISTS after the destroy gives -812, and an unknown SEARCHENGINE
		// gives -806.
		String xml = "<?xml version=\"1.0\"?>\n<FTCS Version=\"1.2\">"
				+ "<INDEXCREATE INDEX=\"notes\"/>"
				+ "<INDEXADD INDEX=\"notes\" ENTRY=\"a\" DETAIL=\"first\" WORDLIST=\"apple banana\"/>"
				+ "<INDEXADD INDEX=\"notes\" ENTRY=\"b\" DETAIL=\"second\" WORDLIST=\"cherry;plum\" WORDLISTDELIMITERS=\";\"/>"
				+ "added=<CSVAR NAME=\"Variables.errno\"/>"
				+ "<SEARCH INDEX=\"notes\" WHAT=\"plum\" LIST=\"hits\"/>"
				+ " plum=<LOOP LIST=\"hits\"><CSVAR NAME=\"hits.ENTRY\"/>,<CSVAR NAME=\"hits.DETAIL\"/></LOOP>"
				+ "<INDEXREPLACE INDEX=\"notes\" ENTRY=\"a\" DETAIL=\"changed\" WORDLIST=\"melon\"/>"
				+ "<SEARCH INDEX=\"notes\" WHAT=\"melon\" LIST=\"hits\"/>"
				+ " melon=<LOOP LIST=\"hits\"><CSVAR NAME=\"hits.ENTRY\"/>,<CSVAR NAME=\"hits.DETAIL\"/></LOOP>"
				+ "<INDEXREMOVE INDEX=\"notes\" ENTRY=\"b\"/>"
				+ "<SEARCH INDEX=\"notes\" WHAT=\"plum\" LIST=\"hits\"/>"
				+ " removed=<CSVAR NAME=\"Variables.errno\"/>"
				+ "<INDEXDESTROY INDEX=\"notes\"/><INDEXEXISTS INDEX=\"notes\"/>"
				+ " exists=<CSVAR NAME=\"Variables.errno\"/>"
				+ "<INDEXEXISTS INDEX=\"notes\" SEARCHENGINE=\"Nope\"/>"
				+ " unknown=<CSVAR NAME=\"Variables.errno\"/></FTCS>";
		// The page is stored with a logged-in client but read by a new Client.
		addPage(login(), "Test/Search", "search.xml", xml);
		assertEquals("added=0 plum=b,second melon=a,changed removed=-101 exists=-812 unknown=-806",
				new WebAppServer.Client().get("ContentServer?pagename=Test/Search").body().trim());
	}
}
