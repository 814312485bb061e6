package cn.allrun.exception;

/**
 * The checked "operation failed" error of the app: network, IO and parse failures.
 */
public class ZYException extends Exception {

	private static final long serialVersionUID = 1L;

	public ZYException() {
		super();
	}

	public ZYException(String message) {
		super(message);
	}

	public ZYException(Throwable cause) {
		super(cause);
	}
}
