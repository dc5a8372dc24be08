/*
 * Callback interface returning two values of one type, plus an exception.
 */
package com.zalnevik.gradsgate.library.listener;

public interface GetObjectsListener<T> {
    void done(T t1,T t2,Exception e);
}
