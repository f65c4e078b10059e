// Stand-in for the host's ch.dunes.util.IPropertyBean: an object whose properties the host's scripts read and write.
package ch.dunes.util;

public interface IPropertyBean {

	Object getProperty(String key) throws NoSuchPropertyException;

	void setProperty(String key, Object value) throws NoSuchPropertyException;
}
