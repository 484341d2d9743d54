/*
 * Holds one key with its integer version, both read and written through accessors; the id has no
 * accessor, and an unset version reads as 0.
 */
package com.valvadex.wedoli.object;

/**
 * The stored version of one dictionary, by its key (the name of the endpoint that serves it). The
 * row id is assigned by the table.
 */
public class DictVersion {
	private int id;
	private String key;
	private int version;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
