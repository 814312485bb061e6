package cn.allrun.exception;

/**
 * A failure the server reported: its code (null when unknown) and a message the user can read.
 */
public class BizFailure extends ZYException {

	private static final long serialVersionUID = 1L;

	private final String code;

	public BizFailure(String message) {
		this(null, message);
	}

	public BizFailure(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
