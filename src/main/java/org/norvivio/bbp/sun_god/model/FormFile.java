/*
 * Holds one file part for SocketHttpRequester.post: the form field name, the content type, and
 * either in-memory bytes or a file to read.
 */
package org.norvivio.bbp.sun_god.model;

import java.io.File;

/**
 * 上传文件: one file part of a multipart/form-data request. The part's filename is the file's
 * name; its content is the data bytes when set, else the file itself.
 */
public class FormFile {
	private File file;
	private String parameterName;
	private String contentType;
	private byte[] data;

	public FormFile(File file, String parameterName, String contentType) {
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * Set data to send these bytes instead of the file contents; the file is still needed, since
	 * post takes the part's filename from it.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}
}
