/*
 * Static helpers that return HTML fragments as strings for building pages and forms. Callers
 * concatenate the pieces and pair each opening call with its closing one, such as beginForm with
 * endForm, table with endtable and startpage with endpage. Arguments are placed into the markup as
 * given. Attribute values are wrapped with ftUtil.quotecstr or ftUtil.quote.
 */
package COM.AldeNo.Util;

import java.util.Vector;

public class ftHTML
{

	public ftHTML()
	{
	}

	/**
	 * Places name between two copies of ftUtil.quotecstr, for use as an attribute value.
	 */
	public static final String quoteme(String name)
	{
		return ftUtil.quotecstr + name + ftUtil.quotecstr;
	}

	public static final String comment(String s)
	{
		return "<!--" + s + "-->";
	}

	public static final String beginList()
	{
		return "\n<UL>\n";
	}

	public static final String endList()
	{
		return "\n</UL>\n";
	}

	public static final String listItem(String data)
	{
		return "<LI>" + data + "\n";
	}

	public static final String gencomment()
	{
		return "\n<!--" + ftMessage.product + "-->\n";
	}

	/**
	 * names and values are parallel vectors of equal size, and values must hold Strings; a size
	 * mismatch returns an error line instead of a SELECT. With wild set, an option with an empty
	 * value comes first. Each option whose value equals defchoice gets SELECTED, so defchoice must
	 * not be null when values is non-empty. For example, values {"a","b"} with defchoice "b"
	 * selects the second option.
	 */
	public static final String choiceBox(Vector names, Vector values, String name, String defchoice, int sz, boolean wild)
	{
		if (values.size() != names.size())
			return "<br>Syntax error in choiceBox!</br>\n";
		FStringBuffer bf = new FStringBuffer();
		bf.append("<SELECT NAME=");
		bf.append(quoteme(name));
		bf.append(" SIZE=" + sz + ">\n");
		int j = names.size();
		String ovalue = "<OPTION VALUE=";
		if (wild)
		{
			bf.append(ovalue);
			bf.append(quoteme(""));
			bf.append(">\n");
		}
		for (int i = 0; i < j; i++)
		{
			bf.append(ovalue);
			String v = (String)values.elementAt(i);
			bf.append(quoteme(v));
			if (defchoice.equals(v))
				bf.append(" SELECTED");
			bf.append(">" + names.elementAt(i) + "\n");
		}

		bf.append("</SELECT>\n");
		return bf.toString();
	}

	/**
	 * Sizes above 64 switch to a three-row textarea capped at 64 columns, so size 80 gives rows=3
	 * cols=64. Size 20 gives a one-line input with SIZE=20. The textarea's name is written
	 * unquoted.
	 */
	public static final String textEntry(String label, String name, String value, int size)
	{
		boolean textarea = false;
		String rows = "1";
		String cols = Integer.toString(size);
		if (size > 64)
		{
			cols = "64";
			rows = "3";
			textarea = true;
		}
		FStringBuffer bf = new FStringBuffer();
		bf.append(label + ":<br>\n");
		if (textarea)
		{
			bf.append("<textarea name=" + name);
			bf.append(" rows=" + rows);
			bf.append(" cols=" + cols);
			bf.append(" ");
			bf.append(">" + value + "\n</textarea>\n");
		}
		else
		{
			bf.append("<input TYPE=TEXT NAME=");
			bf.append(quoteme(name));
			bf.append(" SIZE=");
			bf.append(size);
			bf.append(" VALUE=");
			bf.append(ftUtil.quote);
			bf.append(value);
			bf.append(ftUtil.quote);
			bf.append(">");
		}
		return bf.toString();
	}

	/**
	 * Uses the default base path, so the action becomes /cgi-bin/gx.cgi/GUIDGX- followed by uid.
	 */
	public static final String beginForm(String uid, String extra)
	{
		return beginForm(uid, extra, "/cgi-bin/gx.cgi/GUIDGX-");
	}

	/**
	 * When extra is not null it goes in unchanged before the action, for example the ENCTYPE
	 * attribute from multiPart(). The action is urlbase followed directly by uid, and the method
	 * is always post.
	 */
	public static final String beginForm(String uid, String extra, String urlbase)
	{
		StringBuffer bf = new StringBuffer();
		bf.append("<FORM ");
		if (extra != null)
			bf.append(extra);
		bf.append(" action=");
		bf.append(quoteme(urlbase + uid));
		bf.append(" method=");
		bf.append(quoteme("post"));
		bf.append(">\n");
		return bf.toString();
	}

	public static final String multiPart()
	{
		StringBuffer b = new StringBuffer();
		b.append("ENCTYPE=");
		b.append(quoteme("multipart/form-data"));
		return b.toString();
	}

	/**
	 * n is not range-checked; close the heading with endhead using the same n.
	 */
	public static final String head(int n)
	{
		return "<h" + n + ">";
	}

	public static final String endhead(int n)
	{
		return "</h" + n + ">";
	}

	/**
	 * With pfile set, the source is prefixed with file:/ so the image points at a local path.
	 */
	public static final String imageTag(String image, boolean pfile)
	{
		FStringBuffer b = new FStringBuffer();
		b.append("<img src =");
		b.append(ftUtil.quote);
		if (pfile)
			b.append("file:/");
		b.append(image);
		b.append(ftUtil.quote);
		b.append(">");
		return b.toString();
	}

	public static final String endForm()
	{
		return "</form>";
	}

	public static final String multipart(String label, String name, String value)
	{
		FStringBuffer bf = new FStringBuffer();
		bf.append(label);
		bf.append("<br><INPUT NAME=");
		bf.append(quoteme(name));
		bf.append(" TYPE='file' value='" + value + "'><br>");
		return bf.toString();
	}

	/**
	 * The name also appears after the box as its visible label.
	 */
	public static final String checkbox(String name, String value)
	{
		FStringBuffer bf = new FStringBuffer();
		bf.append("<input type=checkbox name=");
		bf.append(quoteme(name));
		bf.append(" value='" + value + "'>" + name + "<br>\n");
		return bf.toString();
	}

	/**
	 * Every button posts under the name ftcmd, so the submitted ftcmd value tells which button was
	 * pressed.
	 */
	public static final String button(String cmd)
	{
		FStringBuffer bf = new FStringBuffer();
		bf.append("<input type=submit");
		bf.append(" name=");
		bf.append("ftcmd");
		bf.append(" value=");
		bf.append(quoteme(cmd));
		bf.append(">\n");
		return bf.toString();
	}

	public static final String hiddenVariable(String n, String v)
	{
		FStringBuffer bf = new FStringBuffer();
		bf.append("<input type=hidden name=");
		bf.append(quoteme(n));
		bf.append(" value=");
		bf.append(quoteme(v));
		bf.append(">\n");
		return bf.toString();
	}

	/**
	 * Bordered tables get border 1 and padding 2, borderless ones border 0 and padding 10; spacing
	 * is 0 in both cases.
	 */
	public static final String table(boolean borders)
	{
		int border;
		int padding;
		if (borders)
		{
			border = 1;
			padding = 2;
		}
		else
		{
			border = 0;
			padding = 10;
		}
		return table(border, 0, padding);
	}

	public static final String table(int border, int spacing, int padding)
	{
		String sBorder = Integer.toString(border);
		String sPadding = Integer.toString(padding);
		String sSpacing = Integer.toString(spacing);
		return "\n<TABLE BORDER=" + sBorder + " CELLSPACING=" + sSpacing + " CELLPADDING=" + sPadding + ">\n";
	}

	public static final String caption(String data)
	{
		return "\n<CAPTION ALIGN=LEFT>" + data + "</CAPTION>\n";
	}

	public static final String column(String data)
	{
		return "<td>" + data + "</td>\n";
	}

	public static final String column(String data, String control)
	{
		return "<td " + control + ">" + data + "</td>\n";
	}

	public static final String header(String data)
	{
		return "<th>" + data + "</th>\n";
	}

	public static final String row(String coldata)
	{
		return "<tr>\n" + coldata + "</tr>\n";
	}

	public static final String endtable()
	{
		return "</TABLE>\n";
	}

	public static final String boldthis(String s)
	{
		return "<b>" + s + "</b>";
	}

	public static final String italicthis(String s)
	{
		return "<i>" + s + "</i>";
	}

	public static final String underlinethis(String s)
	{
		return "<u>" + s + "</u>";
	}

	public static final String breakthis(String s)
	{
		return "<br>\n" + s + "<br>\n";
	}

	/**
	 * Builds a META refresh with a zero delay. When host is given, a slash is added only if host
	 * does not end with one and url does not start with one, so host "h" with url "p" gives
	 * 0;URL=h/p. A null host leaves url on its own.
	 */
	public static final String redirect(String url, String host)
	{
		StringBuffer s = new StringBuffer("<META HTTP-EQUIV=");
		s.append(quoteme("Refresh"));
		s.append(" CONTENT=");
		s.append(ftUtil.quote);
		s.append("0;URL=");
		if (host != null)
		{
			s.append(host);
			if (!host.endsWith("/") && !url.startsWith("/"))
				s.append("/");
		}
		s.append(url);
		s.append(ftUtil.quote);
		s.append(">");
		return s.toString();
	}

	public static String startpage(String t)
	{
		return "<html>\n<head><title>" + t + "</title></head>\n<body>\n";
	}

	public static String endpage()
	{
		return "</body>\n</html>";
	}
}
