/*
 * Converts property files of tag-name to class-name pairs into JSP tag library descriptor files,
 * and can also write Java wrapper stubs. main collects the input files and the destination folder.
 * convert loads each file and uses uniqueProps to group its entries by the text before the first
 * dot. generate then renders one tag entry per property into that group's buffer. Each group
 * becomes its own .tld file, and the static destination and bGenerateStubs fields are set by main
 * before any convert call reads them.
 */
package COM.AldeNo.Apps;

import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.FBuild;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class TagToTLD
{
	/**
	 * Group key for entries with no dot; convert and generate test for it by identity, which holds
	 * because uniqueProps stores this same constant as the map key.
	 */
	static final String  _noprefix = "??";
	/**
	 * Placeholders replaced through FStringBuffer.replaceAll in the templates below.
	 */
	static final String _tagname = "$(tagname)";
	static final String _prefix = "$(prefix)";
	static final String _tagfilename = "$(tagfilename)";
	static final String _tag = "$(tag)";
	static final String _class = "$(class)";
	static final String _class2 = "$(class2)";
	static final String _package = "$(package)";
	static final String _stubclass = "$(stubclass)";
	static final String _seedimp = "$(seedimp)";

	/**
	 * One entry per property, appended after mainbody; the prefix also appears in the info text.
	 */
	static final String tagbody = "\t<tag>\n"
        + "\t\t<name>$(tag)</name>\n"
        + "\t\t<tagclass>$(class)</tagclass>\n"
        + "\t\t<bodycontent>JSP</bodycontent>\n"
        + "\t\t<info>Support the $(prefix):$(tag) tag via JSP.</info>\n"
        + "\t</tag>\n";

	// for the optional generated seed wrapper command stubs
	static final String stubsource
		 	= "$(package)import COM.AldeNo.Interfaces.*;\n"
			+ "import COM.AldeNo.JspTags.*;\n\n"
        	+ "public class $(stubclass) extends JSPSeed\n"
        	+ "{\n"
        	+ "\tpublic $(stubclass)()\n"
        	+ "\t{\n"
        	+ "\t\tsuper(\"$(tag)\");\n"
        	+ "\t}\n\n"
        	+ "\tpublic String Execute(FTValList vIn, FTValList vOut)\n"
        	+ "\t{\n"
        	+ "\t\treturn (new $(seedimp)().Execute(vIn, vOut));\n"
        	+ "\t}\n"
        	+ "}\n";

	/**
	 * Descriptor header with one fixed parameter tag; endtag closes it after all generated
	 * entries.
	 */
	static final String mainbody = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n"
		+ "<!DOCTYPE taglib\n"
		+ "\tPUBLIC \"-//Sun Microsystems, Inc.//DTD JSP Tag Library 1.1//EN\"\n"
		+ "\t\t\"http://java.sun.com/j2ee/dtds/web-jsptaglibrary_1_1.dtd\">\n\n"
		+ "<taglib>\n"
		+ "\t<tlibversion>1.0</tlibversion>\n"
		+ "\t<jspversion>1.1</jspversion>\n"
		+ "\t<shortname>$(tagname)</shortname>\n"
		+ "\t<info>A tag library for converted JSP tag wrappers.</info>\n"
		+ "\t<tag>\n"
		+ "\t\t<name>parameter</name>\n"
		+ "\t\t<tagclass>COM.AldeNo.JspTags.Parameter</tagclass>\n"
		+ "\t\t<bodycontent>empty</bodycontent>\n"
		+ "\t\t<info>Tag for loading the valIn for JSPSeeds</info>\n"
		+ "\t\t<attribute>\n"
		+ "\t\t\t<name>name</name>\n"
		+ "\t\t\t<required>true</required>\n"
		+ "\t\t\t<rtexprvalue>true</rtexprvalue>\n"
		+ "\t\t</attribute>\n"
		+ "\t\t<attribute>\n"
		+ "\t\t\t<name>value</name>\n"
		+ "\t\t\t<required>true</required>\n"
		+ "\t\t\t<rtexprvalue>true</rtexprvalue>\n"
		+ "\t\t</attribute>\n"
		+ "\t\t<attribute>\n"
		+ "\t\t\t<name>resolve</name>\n"
		+ "\t\t\t<required>false</required>\n"
		+ "\t\t\t<rtexprvalue>true</rtexprvalue>\n"
		+ "\t\t</attribute>\n"
		+ "\t</tag>\n";
	static final String endtag = "</taglib>\n";

	/**
	 * After main runs, this always ends with a slash or backslash, so file names can be appended
	 * to it directly.
	 */
	static String destination;
	/**
	 * True only when a third argument equals true, ignoring case.
	 */
	static boolean bGenerateStubs;

	public static void main(String[] args)
	{
		System.out.println("" + FBuild.getVersion("Tag to TLD"));

		// usage does not return because it ends with System.exit(-1).
		if (args.length < 2) usage(null);
		bGenerateStubs = args.length == 3 ? "true".equalsIgnoreCase(args[2]) : false;

		String filespec = args[0];
		Vector tagfiles;
		// A path ending in .tag is used as a single file; any other path is listed as a folder of
		// *.tag files.
		if (filespec.endsWith(".tag")) {
			tagfiles = new Vector();
			tagfiles.addElement(filespec);
		} else {
			tagfiles = ftUtil.directoryList(filespec,"*.tag",false,-1); 
		}

		if (tagfiles == null || tagfiles.size() < 1) usage("No tag files found in specified source folder!");

		if (!Utilities.ensureFolder(destination = args[1])) usage("Unable to create/verify specified destination folder!");

		if (!destination.endsWith("/") && !destination.endsWith("\\")) destination += "/";
		for (int i = 0; i < tagfiles.size(); i++) {
			convert((String) tagfiles.elementAt(i));
		}
	}

	/**
	 * Any exception or error while loading exits the program, so props is loaded once past the try
	 * block. For example, the line cs.getvar=COM.x.GetVar lands in group cs and is written to
	 * cs.tld in the destination.
	 */
	static void convert(String tagfile)
	{
		FileInputStream fis = null;
		boolean bOk = false;
		Properties props = null;
		try {
			File f = new File(tagfile);
			props = new Properties();
			fis = new FileInputStream(f);
			props.load(fis);
		} catch (Exception e) {
			System.out.println("Exception processing " + tagfile + " :" + e.getMessage());
			System.exit(-1);
		} catch (Error er) {
			System.out.println("Error processing " + tagfile + " :" + er.getMessage());
			System.exit(-1);
		} finally {
			if (fis != null) {
				try { fis.close(); } catch (Exception e) { ; }
			}
		}

		// HashMap iteration order is unspecified, so groups are written in no fixed order.
		HashMap vProps = uniqueProps(props);
		Iterator mKeys = vProps.keySet().iterator();
		while(mKeys.hasNext()) {
			String tagname = (String) mKeys.next();
			props = (Properties) vProps.get(tagname);

			String tldfile;
			if (tagname == _noprefix) {
				System.out.println("\n\nWarning! non-prefix tag file created!");
				// A group with no prefix has no name to use, so a generated ID names the file.
				tldfile = destination + ftUtil.genID() + ".tld";
			} else {
				tldfile = destination + tagname + ".tld";
			}

			FStringBuffer bf = new FStringBuffer(mainbody);

			bf.replaceAll(_tagname, tagname);


			System.out.println("Creating JSP definitions '" + tagname + "' in file " + tldfile);
			generate(tagname, props, bf);

			bf.append(endtag);

			bOk = true;

			if (bOk) ftUtil.writeFile(tldfile, bf.toString());
		}
	}

	/**
	 * Scratch buffer shared by every generate call; it is cleared before each use.
	 */
	static FStringBuffer temp = new FStringBuffer();

	/**
	 * For cs.getvar=COM.x.GetVar with stubs on, tagoffset is 3. The stub class is GetVar$cs_getvar
	 * in package COM.x, written under destination plus COM/x. The tag entry names getvar with the
	 * class COM.x.GetVar$cs_getvar.
	 */
	static void generate(String prefix, Properties props, FStringBuffer bf)
	{
		System.out.println("Processing prefix: " + prefix);
		// Skips the prefix and its dot when building the tag name; with no prefix the full key is
		// used.
		int tagoffset = (prefix == _noprefix) ? 0 : (prefix.length() + 1);

		Enumeration e = props.propertyNames();
		while (e.hasMoreElements()) {
			String theTag = (String) e.nextElement();
			String theClass = (String) props.get(theTag);
			int sep = theClass.lastIndexOf('.');
			String theClass2 = theClass.substring(sep + 1);

			temp.setLength(0);
			if (bGenerateStubs) {
				temp.append(stubsource);
				temp.replaceAll(_tag, theTag);
				temp.replaceAll(_seedimp, theClass);
				// Dots in the tag become underscores so the stub name is a legal identifier; for
				// a.b.c the suffix is a_b_c.
				String stubclass = theClass2 + '$' + theTag.replace('.','_');
				temp.replaceAll(_stubclass, stubclass);

				String pack = null;
				String pack2;
				boolean bPackage = false;
				// A class with no dot has no package, so no package statement is written and the
				// stub goes straight into the destination folder.
				if (sep < 0) {
					pack2 = "";
					pack = "";
				} else {
					bPackage = true;
					pack = theClass.substring(0,sep);
					pack2 = "package " + pack + ";\n\n";
				}
				temp.replaceAll(_package, pack2);

				String path = destination + pack.replace('.','/');

				Utilities.ensureFolder(path);
				ftUtil.writeFile(path + '/' + stubclass + ".java", temp.toString());

				// The TLD entry then points at the generated stub instead of the original class.
				temp.setLength(0);
				theClass = bPackage ? (pack + '.' + stubclass) : stubclass;
			}

			if (tagoffset == 0) {
				System.out.println("Warning! Tag file created with ?? as tag prefix, hand edit required!");
			}

			temp.append(tagbody);
			temp.replaceAll(_tag, theTag.substring(tagoffset));
			temp.replaceAll(_prefix, prefix);
			temp.replaceAll(_class, theClass);
			temp.replaceAll(_class2, theClass2);
			bf.append(temp);
		}
	}

	static void usage(String msg)
	{
		System.out.println("\nTagToTLD <source> <destination> <generate stub>");
		System.out.println("\twhere <source> is either a folder of *.tag files");
		System.out.println("\tOR refers to the complete path of a single .tag file,");
		System.out.println("\tand <destintion folder> will get .tld files.");
		System.out.println("\n\t<generate stub> defaults to false and controls");
		System.out.println("\tthe generation of .java file wrapper classes.");

		if (msg != null) {
			System.out.println("\n");
			System.out.println(msg);
		}
		System.exit(-1);
	}

	/**
	 * Splits entries by the text before the first dot, so a.b.c goes to group a. Keys without a
	 * dot go to the _noprefix group, and a null input yields an empty map.
	 */
	static HashMap uniqueProps(Properties props)
	{
		HashMap v = new HashMap(); // separate them out by tag prefix
		if (props != null) {
			Enumeration e = props.propertyNames();
			while (e.hasMoreElements()) {
				String tagname = (String) e.nextElement();
				String tagprefix = tagname;
				int i = tagprefix.indexOf('.');
				if (i > -1) {
					tagprefix = tagprefix.substring(0,i);
				} else {
					tagprefix = _noprefix;
				}
				Properties newp = (Properties) v.get(tagprefix);
				if (newp == null) {
					newp = new Properties();
					v.put(tagprefix,newp);
				}
				newp.put(tagname,props.get(tagname));
			}
		}
		return (v);
	}
}
