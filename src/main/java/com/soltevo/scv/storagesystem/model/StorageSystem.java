/*
 * A serializable value object for one storage system, with seven editable connection fields and a
 * reference object that is set only in the constructor. The key constants name those seven fields.
 * getProperty maps each key to its getter, so generic lookups through the ModelObject base type
 * can read them. toString adds the URI that the base type provides.
 */
package com.soltevo.scv.storagesystem.model;

import com.soltevo.nvpf.api.model.ModelObject;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

public class StorageSystem extends ModelObject {
	private static final long serialVersionUID = 1L;

	public static final String STORAGESYSTEM_NAME = "name";
	public static final String STORAGESYSTEM_PROTOCOL = "protocol";
	public static final String STORAGESYSTEM_USER_NAME = "userName";
	public static final String STORAGESYSTEM_PORT = "port";
	public static final String STORAGESYSTEM_TIMEOUT = "timeOut";
	public static final String STORAGESYSTEM_VCENTERSERVER = "vCenterServer";
	public static final String STORAGESYSTEM_TYPE = "type";

	/**
	 * Holds the same seven keys that getProperty answers, in the same order. The reference object
	 * has no key, so it cannot be read by name.
	 */
	public static final String[] STORAGESYSTEM_PROPERTIES_ARRAY = { STORAGESYSTEM_NAME, STORAGESYSTEM_PROTOCOL,
			STORAGESYSTEM_USER_NAME, STORAGESYSTEM_PORT, STORAGESYSTEM_TIMEOUT, STORAGESYSTEM_VCENTERSERVER,
			STORAGESYSTEM_TYPE };

	private String name;
	private String userName;
	private String protocol;
	private int port;
	private int timeOut;
	private String vCenterServer;
	private String type;
	/**
	 * Final and without a setter, so the reference given at construction stays for the object's
	 * whole life.
	 */
	private final Object storageSystemReference;

	public StorageSystem(String _name, String _userName, String _protocol, int _port, int _timeOut,
			String _vCenterServer, String _type, Object _storageSystemReference) {

		this.name = _name;
		this.userName = _userName;
		this.protocol = _protocol;
		this.port = _port;
		this.timeOut = _timeOut;
		this.vCenterServer = _vCenterServer;
		this.type = _type;
		storageSystemReference = _storageSystemReference;
	}

	public void setName(String _name) {
		this.name = _name;
	}

	public void setUserName(String _userName) {
		this.userName = _userName;
	}

	public void setProtocol(String _protocol) {
		this.protocol = _protocol;
	}

	public void setPort(int _port) {
		this.port = _port;
	}

	public void setTimeOut(int _timeOut) {
		this.timeOut = _timeOut;
	}

	public void setvCenterServer(String _vCenterServer) {
		this.vCenterServer = _vCenterServer;
	}

	public void setType(String _type) {
		this.type = _type;
	}

	public String getName() {
		return name;
	}

	public String getUserName() {
		return userName;
	}

	public String getProtocol() {
		return protocol;
	}

	public int getPort() {
		return port;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public String getvCenterServer() {
		return vCenterServer;
	}

	public String getType() {
		return type;
	}

	public Object getStorageSystemReference() {
		return storageSystemReference;
	}

	/**
	 * Compares the key with each constant using equals, so a null or unknown name falls through to
	 * null. Port and timeOut come back boxed, so "port" on a system with port 443 yields Integer
	 * 443.
	 */
	@Override
	public Object getProperty(String propName) {
		if (STORAGESYSTEM_NAME.equals(propName)) {
			return getName();
		}

		else if (STORAGESYSTEM_PROTOCOL.equals(propName)) {
			return getProtocol();
		}

		else if (STORAGESYSTEM_USER_NAME.equals(propName)) {
			return getUserName();
		}

		else if (STORAGESYSTEM_PORT.equals(propName)) {
			return getPort();
		}

		else if (STORAGESYSTEM_TIMEOUT.equals(propName)) {
			return getTimeOut();
		}

		else if (STORAGESYSTEM_VCENTERSERVER.equals(propName)) {
			return getvCenterServer();
		}

		else if (STORAGESYSTEM_TYPE.equals(propName)) {
			return getType();
		}

		return null;
	}

	/**
	 * Builds the text from every field plus the base type's URI. If getURI throws either checked
	 * exception, the stack trace is printed and the method returns null instead of a string.
	 */
	public String toString() {
		try {
			return "name: " + name + ", protocol: " + protocol + ", userName: " + userName + ", port: " + port
					+ ", timeOut: " + timeOut + ", vCenterServer: " + vCenterServer + ", type: " + type
					+ ", storageSystemReference: " + storageSystemReference + ", URI: " + this.getURI();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}

}
