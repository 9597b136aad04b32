/*
 * Tests how the status blocks written by ftStatusCode.getString are found again in a page.
 * PopUtil.lookForStatusStruct picks the block with a given error code. dumpFilterResponse sends
 * each block's reason to an output or an error buffer. setFromData and then setNextError step
 * through the blocks of one page. The answer helper builds the page as a servlet prints it: an
 * HTTP head, some text, then the blocks in order.
 */
package COM.AldeNo.Util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.AldeNo.Populate.PopUtil;

import org.junit.jupiter.api.Test;

class ftStatusCodeTest
{
	// an answer as a servlet prints it: page text, then status blocks one after another
	private static String answer(ftStatusCode... codes)
	{
		StringBuilder sb = new StringBuilder("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\n\r\n<html><body>done<br>");
		for (ftStatusCode code : codes)
			sb.append(code.getString());
		return sb.append("\r\n</body></html>").toString();
	}

	@Test
	void clientFindsTheBlockWithItsCodeAndParams()
	{
		ftStatusCode login = new ftStatusCode("login", 0);
		// The reason and the parameter hold comment markers, ampersand, equals sign and percent;
		// they must come back unchanged and must not end the block early.
		ftStatusCode config = new ftStatusCode("mirrorgetconfig", 12, "a reason --> <!--FTCS & more");
		config.addParam("databasetype", "HSQLDB");
		config.addParam("odd name=&", "x y-->%");

		ftStatusCode found = PopUtil.lookForStatusStruct(answer(login, config), 12);

		assertEquals("mirrorgetconfig", found.getCommand());
		assertEquals("a reason --> <!--FTCS & more", found.getReason());
		assertFalse(found.getResult());
		assertEquals("HSQLDB", found.getParamHash().get("databasetype"));
		assertEquals("x y-->%", found.getParamHash().get("odd name=&"));
		// Code 11 matches no block, so the lookup gives null, as it does for a page with no block
		// at all.
		assertNull(PopUtil.lookForStatusStruct(answer(login, config), 11));
		assertNull(PopUtil.lookForStatusStruct("<html>no status</html>", 0));
	}

	@Test
	void filterStreamsEachReasonAndGivesTheResultOfTheCode()
	{
		ftStatusCode error = new ftStatusCode("createtable", -22, "table exists");
		ftStatusCode ok = new ftStatusCode("login", 0, "logged in");
		StringBuffer out = new StringBuffer(), errors = new StringBuffer();
		PopUtil util = new PopUtil(null);
		util.setOutputBuffer(out, errors);
		BoolStatus result = new BoolStatus();

		// The -22 reason goes to the error buffer and the 0 reason to the output, each ending in a
		// newline; result.value is true, the result of code 0, the code passed in.
		assertTrue(util.dumpFilterResponse(answer(error, ok), true, 0, result));
		assertTrue(result.value);
		assertEquals("logged in\n", out.toString());
		assertEquals("table exists\n", errors.toString());
	}

	@Test
	void nextErrorWalksAllBlocksAndKeepsTheLast()
	{
		// The code starts as a success with error 1; a setFromData that finds no block leaves that
		// state as it was.
		ftStatusCode code = new ftStatusCode();
		code.setResult("success");
		code.setError(1);
		assertFalse(code.setFromData("no block"));
		assertEquals(1, code.getErrorID());

		assertTrue(code.setFromData(answer(new ftStatusCode("a", 1), new ftStatusCode("b", 2))));
		assertEquals("a", code.getCommand());
		assertTrue(code.setNextError());
		assertEquals("b", code.getCommand());
		// After the last block, setNextError returns false and the code keeps that block's values,
		// error 2.
		assertFalse(code.setNextError());
		assertEquals(2, code.getErrorID());
	}
}
