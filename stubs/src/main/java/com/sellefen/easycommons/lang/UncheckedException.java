// Stand-in for the easycommons library's UncheckedException, which no registry serves.
package com.sellefen.easycommons.lang;

public class UncheckedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UncheckedException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public UncheckedException(final Throwable cause) {
        super(cause);
    }
}
