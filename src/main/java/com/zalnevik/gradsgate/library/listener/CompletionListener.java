package com.zalnevik.gradsgate.library.listener;

/**
 * Callback for a call without a result; e is null on success.
 */
public interface CompletionListener {
    void done(Exception e);
}
