/*
 * Checked exception that carries an optional message and adds nothing else to Exception.
 */
package sdp.core.exception;

public class SDPDatasourceException extends Exception{

	private static final long serialVersionUID = 1L;

	public SDPDatasourceException() {
	}

	public SDPDatasourceException(String message) {
	    super(message);
	}
}
