package COM.AldeNo.Util;

/**
 * Reads back the first HTML table that TableData.exportHTML wrote into a text (a catalog file or
 * an answer of the catalog manager): the table name from the caption, the table type, tracking
 * and database type from the "&lt;!--tt:", "&lt;!--track:" and "&lt;!--dbt:" comments, each column's
 * name, schema and type from the header row, and the cells, each found between the wrapper tags
 * that the "&lt;!--wrapper:" comment names (so a cell may hold any HTML). A table written without
 * the wrapper comment has its cells read between &lt;td&gt; and &lt;/td&gt;.
 */
public class TableParser
{
	// column type labels as exportHTML writes them, at the index of their TableData.COLTYPE
	private static final String[] TYPELABELS = { "(integer)", "(text)", "(date/time)", "(binary)" };

	/**
	 * Returns the table, or null when the text holds no complete table.
	 */
	public TableData Parse(String sData)
	{
		int nTable = (sData == null) ? -1 : sData.indexOf("<TABLE");
		int nHead = (nTable < 0) ? -1 : sData.indexOf("<tr>", nTable);
		int nHeadEnd = (nHead < 0) ? -1 : sData.indexOf("</tr>", nHead);
		if (nHeadEnd < 0)
			return null;

		TableData td = new TableData();
		td.setTableName(between(sData, "<CAPTION ALIGN=LEFT>", "</CAPTION>", nTable, nHead));
		String s = between(sData, "<!--tt:", ":-->", nTable, nHead);
		if (s != null)
			td.setTableType(s);
		td.setTracked("true".equals(between(sData, "<!--track:", ":-->", nTable, nHead)));
		s = between(sData, "<!--dbt:", ":-->", nTable, nHead);
		if (s != null)
			td.setDatabaseType(s);

		int nWrapper = sData.lastIndexOf("<!--wrapper:", nTable);
		String sWrapper = (nWrapper < 0) ? null : between(sData, "<!--wrapper:", ":-->", nWrapper, nTable);
		String sStart = (sWrapper == null) ? "<td>" : sWrapper + "b/>";
		String sEnd = (sWrapper == null) ? "</td>" : sWrapper + "e/>";

		// header cells: <th><u><b>name</b></u><!--schema;(type)--></th>
		int nCols = 0;
		for (int i = sData.indexOf("<th>", nHead); i >= 0 && i < nHeadEnd; i = sData.indexOf("<th>", i))
		{
			int nEnd = sData.indexOf("</th>", i);
			if (nEnd < 0)
				return null;
			String sCell = sData.substring(i + "<th>".length(), nEnd);
			int nComment = sCell.indexOf("<!--");
			String sName = (nComment < 0) ? sCell : sCell.substring(0, nComment);
			if (sName.startsWith("<u><b>") && sName.endsWith("</b></u>"))
				sName = sName.substring("<u><b>".length(), sName.length() - "</b></u>".length());
			String sSchema = (nComment < 0) ? "" : between(sCell, "<!--", "-->", nComment, sCell.length());
			int nType = TableData.COLTYPEUNKNOWN;
			int nSemi = (sSchema == null) ? -1 : sSchema.lastIndexOf(';');
			if (nSemi >= 0)
			{
				for (int t = 0; t < TYPELABELS.length; t++)
				{
					if (TYPELABELS[t].equals(sSchema.substring(nSemi + 1)))
						nType = t;
				}
				sSchema = sSchema.substring(0, nSemi);
			}
			td.addHeader(nCols++, sName, ftUtil.safeString(sSchema), nType);
			i = nEnd;
		}

		// rows follow one another until something else than <tr> comes (</TABLE>)
		int nPos = nHeadEnd;
		for (int nRow = 0; sData.startsWith("<tr>", nPos = skipBlanks(sData, nPos + "</tr>".length())); nRow++)
		{
			for (int nCol = 0; nCol < nCols; nCol++)
			{
				int nCell = sData.indexOf(sStart, nPos);
				int nCellEnd = (nCell < 0) ? -1 : sData.indexOf(sEnd, nCell + sStart.length());
				if (nCellEnd < 0)
					return null;
				td.addCell(nRow, nCol, sData.substring(nCell + sStart.length(), nCellEnd));
				nPos = nCellEnd + sEnd.length();
			}
			nPos = sData.indexOf("</tr>", nPos);
			if (nPos < 0)
				return null;
		}
		return td;
	}

	/**
	 * The text between the first sOpen at or after nFrom and the next sClose, or null when sOpen
	 * does not start before nTo or sClose is missing.
	 */
	private static String between(String s, String sOpen, String sClose, int nFrom, int nTo)
	{
		int i = s.indexOf(sOpen, nFrom);
		if (i < 0 || i >= nTo)
			return null;
		i += sOpen.length();
		int j = s.indexOf(sClose, i);
		return (j < 0) ? null : s.substring(i, j);
	}

	private static int skipBlanks(String s, int i)
	{
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
		return i;
	}
}
