package cz.branelix.android.phonelix.chat.slideshow;

/**
 * Implemented by the activity that hosts ChatSlideShowFragment.
 */
public interface ChatSlideShowFragmentComunicator {
    /**
     * this method is called when user click on detail image
     */
    void onDetailImageClick();
}
