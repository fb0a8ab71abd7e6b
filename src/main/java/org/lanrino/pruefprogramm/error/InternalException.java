/*
 * Wraps failures in one checked exception. Only the first constructor keeps a
 * ValidationErrorException for getiError and getIErrorMessage; the other two leave that field
 * null. Both wrapping constructors reuse the cause's message and chain the cause.
 */
package org.lanrino.pruefprogramm.error;

import org.lanrino.utils.common_api.errors.ValidationErrorException;

public class InternalException extends Exception {

  private static final long serialVersionUID = 1L;
  private final ValidationErrorException iError;

  public ValidationErrorException getiError() {
    return this.iError;
  }

  public InternalException(ValidationErrorException iError) {
    super(iError.getMessage(), iError);
    this.iError = iError;
  }

  public InternalException(Exception e) {
    super(e.getMessage(), e);
    this.iError = null;
  }

  public InternalException() {
    this.iError = null;
  }

  public String getIErrorMessage() {
      return iError.getErrorMessage();
  }
}
