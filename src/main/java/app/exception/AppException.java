/*
 * Checked exception type that adds nothing to Exception.
 */
package app.exception;

public class AppException extends Exception {

    // 定制异常，继承异常类

}
