package com.zalnevik.gradsgate.library.listener;

/**
 * Callback passing one result, or the exception that prevented it (then the result is null).
 */
public interface GetObjectListener<T> {
    void done(T result, Exception e);
}
