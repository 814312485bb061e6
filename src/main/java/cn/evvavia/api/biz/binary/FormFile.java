package cn.evvavia.api.biz.binary;

import java.io.InputStream;

/**
 * One file part of a multipart form: its data, the file name sent, the form field and the
 * content type.
 */
public class FormFile {

	private final InputStream data;
	private final String fileName;
	private final String formFieldName;
	private final String contentType;

	public FormFile(InputStream data, String fileName, String formFieldName, String contentType) {
		this.data = data;
		this.fileName = fileName;
		this.formFieldName = formFieldName;
		this.contentType = contentType;
	}

	public InputStream getData() {
		return data;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFormFieldName() {
		return formFieldName;
	}

	public String getContentType() {
		return contentType;
	}
}
