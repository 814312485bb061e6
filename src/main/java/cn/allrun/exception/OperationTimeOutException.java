package cn.allrun.exception;

/**
 * A request that timed out.
 */
public class OperationTimeOutException extends ZYException {

	private static final long serialVersionUID = 1L;

	public OperationTimeOutException(Throwable cause) {
		super(cause);
	}
}
