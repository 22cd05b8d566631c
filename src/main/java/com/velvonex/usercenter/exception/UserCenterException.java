/*
 * Unchecked exception carrying only a message.
 */
package com.velvonex.usercenter.exception;

public class UserCenterException extends RuntimeException {

    public UserCenterException(String message) {
        super(message);
    }
}
