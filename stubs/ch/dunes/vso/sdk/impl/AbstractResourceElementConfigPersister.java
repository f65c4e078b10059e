// Stand-in for the host's ch.dunes.vso.sdk.impl.AbstractResourceElementConfigPersister: keeps resource elements as
// files under the folder that the system property "resource.elements.dir" names, in the
// sub-folders that getPath gives. With the property unset there are none.
package ch.dunes.vso.sdk.impl;

import ch.dunes.util.DunesServerException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractResourceElementConfigPersister<T> {

	public static final String FOLDER_PROPERTY = "resource.elements.dir";

	private static final Logger log = LoggerFactory.getLogger(AbstractResourceElementConfigPersister.class);

	protected abstract byte[] config2Bytes(T config) throws IOException;

	protected abstract T bytes2Config(byte[] bytes, String configName, String nativeId, String checksum)
			throws IOException;

	protected abstract List<String> getPath(String pluginName);

	/**
	 * An element that cannot be read is logged and left out.
	 */
	public List<T> getAll(String pluginName) throws DunesServerException, LoginException {
		List<T> result = new ArrayList<T>();
		File folder = folder(pluginName);
		File[] files = folder == null ? null : folder.listFiles();
		if (files == null) {
			return result;
		}
		Arrays.sort(files);
		for (File file : files) {
			try {
				byte[] bytes = Files.readAllBytes(file.toPath());
				CRC32 checksum = new CRC32();
				checksum.update(bytes);
				result.add(bytes2Config(bytes, file.getName(), file.getPath(), Long.toHexString(checksum.getValue())));
			} catch (IOException | RuntimeException e) {
				log.error("Resource element " + file + " not loaded", e);
			}
		}
		return result;
	}

	public void deleteConfig(String pluginName, String configName) throws DunesServerException, LoginException {
		File folder = folder(pluginName);
		if (folder == null) {
			return;
		}
		try {
			Files.deleteIfExists(new File(folder, configName).toPath());
		} catch (IOException e) {
			throw new DunesServerException(e.getMessage(), e);
		}
	}

	/**
	 * Null while the system property is unset.
	 */
	private File folder(String pluginName) {
		String root = System.getProperty(FOLDER_PROPERTY);
		if (root == null) {
			return null;
		}
		File folder = new File(root);
		for (String name : getPath(pluginName)) {
			folder = new File(folder, name);
		}
		return folder;
	}
}
