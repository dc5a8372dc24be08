/*
 * Adapter callbacks: fetch the next page, or handle a tapped row's position.
 */
package com.zalnevik.gradsgate.library.listener;

public interface DonateListAdapterListener {
    void morePosts();

    void onItemClicked(int position);
}
