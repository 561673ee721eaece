/*
 * Declares an unchecked exception that has no fields or message.
 */
package com.example.smack.files;

public class IdNotMatchException extends RuntimeException {
}
