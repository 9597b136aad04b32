/*
 * Checks the filter mode of XMLParser. The filter document comes from the XMLFilterString
 * parameter, and the filtered XML is stored as the XMLFilteredString variable, which the tests
 * capture through the mocked ContentServer.
 */
package COM.AldeNo.XML;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import COM.AldeNo.Common.ContentServer;

import org.junit.jupiter.api.Test;

class XMLParserTest
{
    @Test
    void filterDeletesAttributesOfEmptyTagsAndKeepsValuesEscaped()
    {
        ContentServer app = mock(ContentServer.class);
        // The filter deletes attribute x of B. y stays with its &amp; written back escaped, and
        // the empty B keeps its self-closing form.
        when(app.param("XMLFilterString")).thenReturn("<F><B><DELETEATTRIBUTES NAME=\"x\"/></B></F>");

        assertTrue(new XMLParser(app).parse("<A><B x=\"1\" y=\"a&amp;b\"/></A>", false));
        verify(app).addNewVariable("XMLFilteredString", "<A><B y=\"a&amp;b\"/></A>");
    }

    @Test
    void filterKeepsTheTextOfCdataSections()
    {
        ContentServer app = mock(ContentServer.class);
        // An empty filter changes nothing except that the CDATA wrapper is dropped and its text
        // written as plain content.
        when(app.param("XMLFilterString")).thenReturn("<F/>");

        assertTrue(new XMLParser(app).parse("<P>before <![CDATA[inside]]> after</P>", false));
        verify(app).addNewVariable("XMLFilteredString", "<P>before inside after</P>");
    }
}
