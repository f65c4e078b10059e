// Stand-in for the host's com.vmware.o11n.model.loader.project.UUIDGeneratorFactory: hands on to java.util.UUID.
package com.vmware.o11n.model.loader.project;

import java.util.UUID;

public final class UUIDGeneratorFactory {

	public interface UUIDGenerator {
		String createUUID() throws UUIDGenerationException;
	}

	private UUIDGeneratorFactory() {
	}

	public static UUIDGenerator createUUIDGenerator() {
		return new UUIDGenerator() {
			@Override
			public String createUUID() {
				return UUID.randomUUID().toString();
			}
		};
	}
}
