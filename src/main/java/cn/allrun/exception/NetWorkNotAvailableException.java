package cn.allrun.exception;

/**
 * Thrown before a request when the device has no connected network.
 */
public class NetWorkNotAvailableException extends ZYException {

	private static final long serialVersionUID = 1L;

	public NetWorkNotAvailableException() {
		super("network not available");
	}
}
