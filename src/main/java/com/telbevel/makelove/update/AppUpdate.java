package com.telbevel.makelove.update;

/**
 * What the server said about a newer build: the update type ("1" lets the user put it off, any
 * other value forces it), the change log with entries split by ';', the apk's download url and
 * the new version name.
 */
public class AppUpdate {

	private String type;
	private String log;
	private String downloadUrl;
	private String version;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
