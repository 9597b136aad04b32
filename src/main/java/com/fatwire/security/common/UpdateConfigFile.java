package com.fatwire.security.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Reads a property file of the configuration folder, changes values and writes it back.
 */
public class UpdateConfigFile {
	private String basePath;
	private File file;
	private Properties properties;

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	/**
	 * @return false if the file does not exist or cannot be read
	 */
	public boolean loadConfiguration(String name) {
		file = new File(basePath, name);
		properties = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			properties.load(in);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public String findValue(String keyword) {
		return properties.getProperty(keyword);
	}

	public void substitute(String keyword, String value) {
		properties.setProperty(keyword, value);
	}

	public void saveConfiguration() throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		}
	}
}
