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
 * Profile picture that follows the app bar: it moves up and shrinks to half its size as the bar
 * collapses. The collapsed fraction is kept as its saved state.
 */
public class ProfileAvatarImageBehavior extends CoordinatorLayout.Behavior<ImageView> implements Parcelable {

    private float collapsedFraction;

    public ProfileAvatarImageBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected ProfileAvatarImageBehavior(Parcel in) {
        collapsedFraction = in.readFloat();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, ImageView child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, ImageView child, View dependency) {
        int range = ((AppBarLayout) dependency).getTotalScrollRange();
        collapsedFraction = range == 0 ? 0 : -dependency.getTop() / (float) range;
        float scale = 1 - collapsedFraction / 2;
        child.setScaleX(scale);
        child.setScaleY(scale);
        child.setTranslationY(dependency.getTop());
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(collapsedFraction);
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
