/*
 * Base of every reply interface here; getCallMethod names the call it answers.
 */
package com.orange.eden.data.model;

public interface Response {
    String getCallMethod();
}
