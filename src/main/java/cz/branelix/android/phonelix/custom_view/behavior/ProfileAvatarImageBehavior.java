package cz.branelix.android.phonelix.custom_view.behavior;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Keeps the profile avatar on the lower edge of the app bar and shrinks it while the bar
 * collapses (down to half its size). The last collapse fraction is kept across recreation.
 */
public class ProfileAvatarImageBehavior extends CoordinatorLayout.Behavior<ImageView> implements Parcelable {

    private float fraction;

    public ProfileAvatarImageBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected ProfileAvatarImageBehavior(Parcel in) {
        fraction = in.readFloat();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, ImageView child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, ImageView child, View dependency) {
        int range = ((AppBarLayout) dependency).getTotalScrollRange();
        fraction = range == 0 ? 0 : -dependency.getY() / range;
        float scale = 1 - fraction / 2;
        child.setScaleX(scale);
        child.setScaleY(scale);
        child.setY(dependency.getBottom() + dependency.getTranslationY() - child.getHeight() / 2f);
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(fraction);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProfileAvatarImageBehavior> CREATOR = new Creator<ProfileAvatarImageBehavior>() {
        @Override
        public ProfileAvatarImageBehavior createFromParcel(Parcel in) {
            return new ProfileAvatarImageBehavior(in);
        }

        @Override
        public ProfileAvatarImageBehavior[] newArray(int size) {
            return new ProfileAvatarImageBehavior[size];
        }
    };
}
