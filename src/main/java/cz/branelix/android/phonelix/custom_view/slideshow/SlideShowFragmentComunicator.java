/*
 * Lets a slide fragment report whether its photo can be acted on.
 */
package cz.branelix.android.phonelix.custom_view.slideshow;

public interface SlideShowFragmentComunicator {

    void unableForAction(SlideShowFragment slideShowFragment);
    void avaibleForAction(SlideShowFragment slideShowFragment);
}
