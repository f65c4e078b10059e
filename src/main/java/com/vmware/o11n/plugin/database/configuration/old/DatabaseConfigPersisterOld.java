/*
 * Reads database configurations from the old XML resource store under Library/SQL, used only to
 * migrate them. The XStream setup decodes the password field through EncryptedStringConverter.
 */
package com.vmware.o11n.plugin.database.configuration.old;

import ch.dunes.vso.sdk.impl.AbstractResourceElementConfigPersister;

import com.thoughtworks.xstream.XStream;
import com.vmware.o11n.plugin.database.Database;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseConfigPersisterOld extends
		AbstractResourceElementConfigPersister<Database> {

	private XStream newXStream() {
		XStream xStream = new XStream();
		// Limits XStream deserialization to types in the plugin's database package and its
		// subpackages.
		xStream.allowTypesByWildcard(new String[] { "com.vmware.o11n.plugin.database.**" });
		xStream.registerLocalConverter(Database.class, "password",
				new EncryptedStringConverter());
		return xStream;
	}

	@Override
	protected byte[] config2Bytes(Database config) throws IOException {
		// This store is only read and deleted from; saving through it always throws.
		throw new IllegalStateException(
				"Configuration should be saved through configuration API");
	}

	@Override
	protected Database bytes2Config(byte[] bytes, String configName,
			String nativeId, String checksum) throws IOException {
		try {
			// The stored bytes are decoded as UTF-8 before XStream parses them.
			Reader inReader = new InputStreamReader(new ByteArrayInputStream(
					bytes), "UTF-8");
			return (Database) newXStream().fromXML(inReader);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Unsupported encoding", e);
		}
	}

	/**
	 * The pluginName argument is ignored, so the path is always Library/SQL.
	 */
	protected List<String> getPath(String pluginName) {
		List<String> result = new ArrayList<String>();
		result.add("Library");
		result.add("SQL");
		return result;
	}
}
