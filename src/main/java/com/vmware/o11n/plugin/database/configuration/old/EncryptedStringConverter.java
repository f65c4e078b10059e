/*
 * XStream single-value converter that encrypts strings on write and decrypts them on read through
 * EncryptHelper; null passes through unchanged both ways.
 */
package com.vmware.o11n.plugin.database.configuration.old;

import ch.dunes.util.EncryptHelper;

import com.thoughtworks.xstream.converters.SingleValueConverter;

public class EncryptedStringConverter implements SingleValueConverter {

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class type) {
		return type == String.class;
	}

	@Override
	public String toString(Object obj) {
		if (obj == null) {
			return null;
		}
		return EncryptHelper.encrypt(obj.toString());
	}

	@Override
	public Object fromString(String str) {
		if (str == null) {
			return null;
		}
		return EncryptHelper.decrypt(str);
	}

}
