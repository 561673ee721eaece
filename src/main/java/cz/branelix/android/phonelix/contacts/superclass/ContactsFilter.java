package cz.branelix.android.phonelix.contacts.superclass;

import android.animation.Animator;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;

/**
 * Filter layout displayed at the top of the contacts screen
 * 
 */
public class ContactsFilter {

	/** Listener that will be inform about all needed events */
	public ContactsFilterListener	listener;

	// layout that slides in and out with the filter
	protected LinearLayout			fileretRelativeLayout;
	protected LinearLayout			emergencyLayout;
	protected CheckBox				emergencyCheckBox;

	// text is displayed, when no data are shown in list
	protected TextView				txtNodata;

	// sets the duration for the appearance of filteret relative layout
	protected int					mShortAnimationDuration;

	protected float					scale;

	protected Activity activity;

	protected PhonelixContactsManager	phonelixContactsManager;

	// is set to true, when the contact filter layout is showed
	public boolean					isFilteretLayoutShowed;

	// is set to true while the animations run
	public boolean					isFilteretLayoutShowedAnimationRun;

	/**
	 * When called from activity without listener
	 * 
	 * @param activity
	 * @param view
	 */
	public ContactsFilter(Activity activity, View view) {
		init(activity, null);
		getView(view);
	}

	/**
	 * When called from activity with listener, views are searched in the content view of the activity
	 * 
	 * @param activity
	 * @param listener
	 */
	public ContactsFilter(Activity activity, ContactsFilterListener listener) {
		init(activity, listener);
		// Child 0 of the content frame is the root of the layout set with setContentView, so this
		// constructor only works after the content view is set.
		getView((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
	}

	/**
	 * When called from activity with listener, views are searched in the given view
	 * 
	 * @param activity
	 * @param listener
	 * @param view
	 */
	public ContactsFilter(Activity activity, ContactsFilterListener listener, View view) {
		init(activity, listener);
		getView(view);
	}

	/**
	 * Init activity and listener
	 * 
	 * @param activity
	 * @param listener
	 */
	private void init(Activity activity, ContactsFilterListener listener) {
		this.activity = activity;
		this.listener = listener;

		// gets the scale of displays
		scale = activity.getResources().getDisplayMetrics().density;

		// load animation time for layout appearance
		mShortAnimationDuration = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);

		// A new PhonelixContactsManager is created for each filter instance.
		phonelixContactsManager = new PhonelixContactsManager(activity);
	}

	/**
	 * Gets the views from the given view
	 * 
	 * @param view
	 */
	private void getView(View view) {
		fileretRelativeLayout = (LinearLayout) view.findViewById(R.id.fileretRelativeLayout);
		txtNodata = (TextView) view.findViewById(R.id.txtNoData);
		emergencyLayout = (LinearLayout) view.findViewById(R.id.emergencyContactLayout);
		emergencyCheckBox = (CheckBox) view.findViewById(R.id.emergencyContactCheckBox);
	}

	/**
	 * Sets up the filter layout and its listeners
	 */
	protected void setContactFilter() {
		// sets layout to right hide position
		setFilteredLayoutToRightPosition();

		// Tapping anywhere on the row toggles the checkbox, which in turn triggers the reload
		// below.
		emergencyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				emergencyCheckBox.setChecked(!emergencyCheckBox.isChecked());
			}
		});
		
		emergencyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This calls the listener directly, so a listener must be set before the checkbox
				// can change.
				listener.initListView();
			}
		});
		
	}

	/**
	 * Set filter contacts field at right position, which has to be not
	 * displayed
	 */
	private void setFilteredLayoutToRightPosition() {
		isFilteretLayoutShowed = false;

		// wait for the layout to be rendered, then move it to the hidden position
		fileretRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// 20 dp converted to pixels, e.g. 40 px at density 2.0.
				txtNodata.setY(20 * scale);
				
				fileretRelativeLayout.setY(-fileretRelativeLayout.getHeight());

				// removes listener
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					// on older API < 16
					fileretRelativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					fileretRelativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
	}

	/**
	 * Show or hide filter layout
	 * 
	 * @param isShow
	 *            if true, layout is shown, else is hided
	 */
	public void showContactFilter(boolean isShow) {
		if (isShow) {
			// show filter layout
			fileretRelativeLayout
					.animate()
					.translationY(0)
					.setDuration(mShortAnimationDuration)
					.setListener(new FilteredAnimationListener())
					.setInterpolator(new LinearInterpolator()).start();
		} else {
			fileretRelativeLayout
					.animate()
					.translationY(-fileretRelativeLayout.getHeight())
					.setDuration(mShortAnimationDuration)
					.setListener(new FilteredAnimationListener()).setInterpolator(new LinearInterpolator()).start();

		}
	}

	public class FilteredAnimationListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationCancel(Animator animator) {
		}

		@Override
		public void onAnimationEnd(Animator animator) {
			// After the hide animation the layout becomes GONE so it takes no space and gets no
			// touches.
			if (!isFilteretLayoutShowed)
				fileretRelativeLayout.setVisibility(View.GONE);

			isFilteretLayoutShowedAnimationRun = false;
		}

		@Override
		public void onAnimationRepeat(Animator animator) {

		}

		@Override
		public void onAnimationStart(Animator animator) {

			// The flag is flipped only on the first start, until onAnimationEnd clears the run
			// flag, so each show or hide changes state once.
			if (!isFilteretLayoutShowedAnimationRun) {
				// The shown flag is flipped here rather than set from isShow, so show and hide
				// calls have to alternate to keep it in step with the layout.
				isFilteretLayoutShowed = !isFilteretLayoutShowed;

				if (isFilteretLayoutShowed) {
					fileretRelativeLayout.setVisibility(View.VISIBLE);

					// The no-data text moves down by the filter's height so it stays visible below
					// the shown filter.
					txtNodata
							.animate()
							.translationY(fileretRelativeLayout.getHeight())
							.setInterpolator(new LinearInterpolator()).start();
				} else {
					txtNodata
							.animate()
							.translationY(0)
							.setDuration(mShortAnimationDuration)
							.setInterpolator(new LinearInterpolator()).start();
				}
			}
			isFilteretLayoutShowedAnimationRun = true;
		}
	}

	public void showEmergencyLayout(boolean isShow) {
		emergencyLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	public boolean isEmergencyChecked() {
		return emergencyCheckBox.isChecked();
	}
}
