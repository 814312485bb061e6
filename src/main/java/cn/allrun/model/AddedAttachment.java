package cn.allrun.model;

import java.io.File;

/**
 * An uploaded attachment: the raw JSON text of the upload reply together with the local file.
 */
public class AddedAttachment extends BaseModel {

	private final String json;
	private final File file;

	public AddedAttachment(String uploadReplyJson, File localFile) {
		this.json = uploadReplyJson;
		this.file = localFile;
	}

	public String getJson() {
		return json;
	}

	public File getFile() {
		return file;
	}
}
