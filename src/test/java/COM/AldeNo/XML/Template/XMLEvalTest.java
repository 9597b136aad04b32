/*
 * Exercises XMLEval with a mocked ContentServer and ElementCatalog. loadString builds a tree of
 * FTElement nodes, each tied to a tag object, and a malformed template is reported through
 * getError. Loading a missing element fails. run executes IF and SYSEXEC tags. Each test loads a
 * template before calling run.
 */
package COM.AldeNo.XML.Template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.AdditionalAnswers.returnsFirstArg;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import COM.AldeNo.CatalogManager.ElementCatalog;
import COM.AldeNo.Common.ContentServer;

import com.ms.xml.om.Element;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class XMLEvalTest
{
    private final ContentServer app = mock(ContentServer.class);
    /**
     * Shared by most tests; the plain mock returns default values unless a test stubs a method.
     */
    private final XMLEval eval = new XMLEval(app, mock(ElementCatalog.class));

    @Test
    void loadStringBuildsTheTagClassesOfANestedElement()
    {
        assertTrue(eval.loadString("<?xml version=\"1.0\"?>\n<FTCS Version=\"1.2\"><IF COND=\"Variables.a=1\">"
                + "<THEN>Hi <![CDATA[<b>]]><SETVAR NAME=\"b\" VALUE=\"2\"/></THEN></IF></FTCS>"));
        assertTrue(eval.ftdoc instanceof Root);
        // Attributes are looked up in upper case: the template writes Version and getAtt finds it
        // as VERSION.
        assertEquals("1.2", eval.ftdoc.getAtt("VERSION"));

        // The first child of the root's element is the IF's FTElement, and getXTag gives the tag
        // object built for it.
        IFTag ifTag = (IFTag) ((FTElement) eval.ftdoc.e.getChild(0)).getXTag();
        assertEquals("Variables.a=1", ifTag.tag);
        // the THEN was built before its IF, which found it among its children
        FTElement then = ifTag.xthen.e;
        assertSame(ifTag.e, then.getParent());
        // The text, the CDATA section and the SETVAR are kept as three separate children, each
        // with its own node type.
        assertEquals(3, then.numElements());
        assertEquals(Element.PCDATA, then.getChild(0).getType());
        assertEquals("Hi ", then.getChild(0).getText());
        assertEquals(Element.CDATA, then.getChild(1).getType());
        assertEquals("<b>", then.getChild(1).getText());
        Variable setvar = (Variable) ((FTElement) then.getChild(2)).getXTag();
        assertEquals("b", setvar.getAtt("NAME"));
        assertEquals("2", setvar.getAtt("VALUE"));
    }

    @Test
    void malformedElementIsReportedAsAParseError()
    {
        // The IF is never closed before FTCS ends, so loading fails.
        assertFalse(eval.loadString("<FTCS Version=\"1.2\"><IF COND=\"a=1\"></FTCS>"));
        assertTrue(eval.getError().startsWith("Failed to run template:"), eval.getError());
    }

    @Test
    void failedLoadOfAnotherElementLeavesNoTemplateToRun()
    {
        assertTrue(eval.loadString("<FTCS Version=\"1.2\">old</FTCS>"));
        // The mocked catalog has no such element, so loadElement fails even though a template was
        // loaded before.
        assertFalse(eval.loadElement("Missing/Element"));
    }

    @Test
    void ifWithOnlyAnElseRunsWhenItsConditionHolds()
    {
        // this mock replaces both sides with "", so the condition holds
        XMLEval eval = new XMLEval(mock(ContentServer.class, RETURNS_MOCKS), mock(ElementCatalog.class));
        assertTrue(eval.loadString("<FTCS Version=\"1.2\"><IF COND=\"Variables.a=Variables.b\">"
                + "<ELSE>no</ELSE></IF></FTCS>"));
        // An IF with no THEN must still let run succeed; getError gives the message if it does
        // not.
        assertTrue(eval.run(), eval.getError());
    }

    @Test
    void sysExecThatWaitsReadsOutputLargerThanThePipe()
    {
        // Standard replacement returns its input, so the CMD and SYSOUT text reach the command
        // unchanged.
        when(app.doStandardReplace(anyString())).then(returnsFirstArg());
        // The command writes 200000 bytes, more than the pipe holds, so waiting for it can only
        // finish if the output is read while the process runs.
        assertTrue(eval.loadString("<FTCS Version=\"1.2\"><SYSEXEC CMD=\"head -c 200000 /dev/zero\""
                + " WAIT=\"true\" SYSOUT=\"out\"/></FTCS>"));
        // The preemptive 20 second limit makes a blocked run fail the test instead of hanging it.
        assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(20), eval::run));
        // run must have reported error 0 to the server.
        verify(app).setError(0);
    }
}
