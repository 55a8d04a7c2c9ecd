/*
 * Unchecked exception wrapping a message and cause, so callers need not declare it.
 */
package com.lorbeno.uluc.enterprise.http.file.network.exception;

/**
 * 自定义异常
 */
public class CustomizeException extends RuntimeException {

    public CustomizeException(String msg, Throwable throwable) {
        super(msg, throwable);
    }

}
