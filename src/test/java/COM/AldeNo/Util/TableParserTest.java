/*
 * Round-trips a TableData through its HTML export and TableParser. The table has a text column and
 * a number column, one cell holding table markup and one empty cell. It is written into a page
 * between an HTTP head and a status block, parsed back, and compared field by field. A page
 * without a table must parse to null.
 */
package COM.AldeNo.Util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class TableParserTest
{
	@Test
	void readsBackTheTableAsTheCatalogManagerStreamsIt() throws Exception
	{
		TableData td = new TableData();
		td.setTableName("ElementCatalog");
		td.setTableType("yes");
		td.addHeader(0, "elementname", "VARCHAR(255)", TableData.COLTYPETEXT);
		td.addHeader(1, "Size", "INTEGER", TableData.COLTYPENUMBER);
		// This cell holds the tags that close a cell and a row and open new ones; it must come
		// back unchanged, so cell text cannot be read as table structure.
		td.addCell(0, 0, "a</td></tr>\n<tr>\t<td>b");
		td.addCell(0, 1, "1");
		// An empty cell must come back as an empty string.
		td.addCell(1, 0, "");
		td.addCell(1, 1, "2");
		// the page head up to the status, the table, then the status block
		StringWriter page = new StringWriter();
		page.write("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\n\r\n<html><body>\n");
		PrintWriter writer = new PrintWriter(page);
		// The HSQLDB passed here is the value getDatabaseType returns after parsing.
		td.exportHTML(null, "HSQLDB", true, writer);
		writer.flush();
		page.write(new ftStatusCode("selectrow(s)", 0).getString() + "</body></html>");

		TableData back = new TableParser().Parse(page.toString());

		assertEquals("ElementCatalog", back.getTableName());
		assertEquals("yes", back.getTableTypeString());
		assertEquals("HSQLDB", back.getDatabaseType());
		assertEquals(2, back.getColumnCount());
		assertEquals("Size", back.getHeader(1));
		assertEquals("INTEGER", back.getSchema(1));
		assertEquals(TableData.COLTYPENUMBER, back.getType(1));
		assertEquals(TableData.COLTYPETEXT, back.getType(0));
		assertEquals(2, back.getRowCount());
		assertEquals("a</td></tr>\n<tr>\t<td>b", back.getCell(0, 0));
		assertEquals("", back.getCell(1, 0));
		assertEquals("2", back.getCell(1, 1));
		assertNull(new TableParser().Parse("<html>No rows found matching input.</html>"));
	}
}
