package com.zalnevik.gradsgate.library.listener;

/**
 * Told which row of the meetings list was tapped.
 */
public interface MeetingListAdapterListener {
    void onItemClicked(int index);
}
