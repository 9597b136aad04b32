package com.fatwire.cs.core.uri;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The ranked URI assemblers of the request properties. Rank n is named by
 * uri.assembler.n.classname with its short form in uri.assembler.n.shortform; ranks are read from 1
 * up to the first one not set, blank ones skipped. With none (or no properties) the QueryAssembler
 * is rank 1 with short form "query".
 */
public class AssemblerEngine {
	private final List assemblers = new ArrayList();
	private final Map shortForms = new HashMap();

	public static String getAssemblerClassnamePropName(int rank) {
		return "uri.assembler." + rank + ".classname";
	}

	public static String getAssemblerShortFormPropName(int rank) {
		return "uri.assembler." + rank + ".shortform";
	}

	/**
	 * Each assembler gets assemblerProps. A class that cannot be made into an Assembler throws
	 * IllegalArgumentException.
	 */
	public static AssemblerEngine newInstance(Properties engineProps, Properties assemblerProps) {
		AssemblerEngine engine = new AssemblerEngine();
		String className;
		for (int rank = 1; engineProps != null
				&& (className = engineProps.getProperty(getAssemblerClassnamePropName(rank))) != null; rank++) {
			if (className.trim().length() > 0) {
				Assembler assembler;
				try {
					assembler = (Assembler) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
				} catch (Exception e) {
					throw new IllegalArgumentException("Cannot make URI assembler " + className, e);
				}
				engine.add(assembler, assemblerProps, engineProps.getProperty(getAssemblerShortFormPropName(rank)));
			}
		}
		if (engine.assemblers.isEmpty()) {
			engine.add(new QueryAssembler(), assemblerProps, "query");
		}
		return engine;
	}

	private void add(Assembler assembler, Properties props, String shortForm) {
		assembler.setProperties(props);
		assemblers.add(assembler);
		if (shortForm != null && shortForm.trim().length() > 0) {
			shortForms.put(shortForm.trim(), assembler);
		}
	}

	/**
	 * Through the assembler of that short form; a null or unknown one means rank 1.
	 */
	public URI assemble(Definition definition, String shortForm) throws URISyntaxException {
		Assembler assembler = shortForm == null ? null : (Assembler) shortForms.get(shortForm);
		return (assembler != null ? assembler : (Assembler) assemblers.get(0)).assemble(definition);
	}

	/**
	 * The first Definition an assembler reads from the URI, in rank order; null if none can.
	 */
	public Definition disassemble(URI uri, Definition.ContainerType containerType) throws URISyntaxException {
		for (int ni = 0; ni < assemblers.size(); ni++) {
			Definition definition = ((Assembler) assemblers.get(ni)).disassemble(uri, containerType);
			if (definition != null) {
				return definition;
			}
		}
		return null;
	}
}
