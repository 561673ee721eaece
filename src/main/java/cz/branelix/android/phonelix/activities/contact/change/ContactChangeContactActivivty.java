/*
 * Edits a contact's name, phone numbers and photo, then writes the result through ContactDatabase
 * and hands the updated PhonelixDataTransfer back to the caller. The contact arrives as the "data"
 * extra, and the nested adapter edits its name and ContactInformation list in place while setting
 * the outer shouldSave flag. A photo goes from the gallery, or the camera via a FileProvider file,
 * into CropImageActivty; the cropped temp file is copied to the contact's local photo path only
 * when saving. Leaving with unsaved changes goes through a yes/no dialog. Saving runs on a
 * background AsyncTask and finishes the activity with RESULT_OK or RESULT_CANCELED.
 */
package cz.branelix.android.phonelix.activities.contact.change;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.chat.background.profile.PhonelixVcardManager;
import cz.branelix.android.phonelix.contacts.ContactInformation;
import cz.branelix.android.phonelix.contacts.PhonelixContactType;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;
import cz.branelix.android.phonelix.contacts.cloud.PhonelixContactsManager;
import cz.branelix.android.phonelix.database.ContactDatabase;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixPermision;
import cz.branelix.android.phonelix.other.file.PhonelixFileManager;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Hosts the photo dialog callbacks and the edit list. The field shouldSave decides whether leaving
 * asks to save, and imgChanged decides whether the cropped temp image is copied during the save.
 */
@SuppressWarnings("ConstantConditions")
public class ContactChangeContactActivivty
		extends PhonelixActivty
		implements
		ContactChangePhotoDialog.OnContactChangePhotoDialogSelected {

	private final String TAG = "ContactChangeContactActivivty";

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * the camera, gallery and crop results apart.
	 */
	private final int CAMERA_REQEST = 0;
	private final int GALERY_REQEST = 1;
	private final int CROP_REQUEST = 2;
	/**
	 * Set once in setEditable before the adapter is built, because the adapter's constructor and
	 * binding read it to size the list and enable the inputs.
	 */
	private boolean editable;

	RecyclerView contactChangeRecyclerView;
	ImageView imageProfileConcact;
	PhonelixDataTransfer dataTransfer;
	/**
	 * True while there are edits not yet written; supportFinishAfterTransition checks it, and
	 * saveDataRequest clears it before saving.
	 */
	private     boolean shouldSave         = false;
	/**
	 * Set only after a crop has succeeded; tells saveData to copy the crop temp file and stops a
	 * later cancelled result from rolling back shouldSave.
	 */
	private     boolean imgChanged         = false;
	/**
	 * Path of the file handed to the camera app, kept in the instance state so the camera result
	 * can still find it if the activity is recreated meanwhile.
	 */
	private     String  cameraFilePath     = null;
	/**
	 * Snapshot of shouldSave taken just before a gallery or camera pick, restored when that pick
	 * is cancelled.
	 */
	private     boolean shouldSaveBeforePick = false;
	LinearLayoutManager manager;
	/**
	 * Created by showProgresDialog in the save task's onPreExecute and dismissed in its
	 * onPostExecute.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Runs the photo pipeline in two steps: a gallery or camera result is forwarded to the crop
	 * activity, and only the crop result changes the shown image and sets the save flags.
	 */
	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		if ( resultCode == RESULT_OK ) {
			switch ( requestCode ) {
				case GALERY_REQEST:
					final Uri galeryUri = data.getData();
					startCropActivity( galeryUri );
					break;
				case CAMERA_REQEST:
					final Uri cameraUri;
					// The camera writes to the file created in createImageFile, so its URI is
					// rebuilt from cameraFilePath with the same FileProvider authority used when
					// the capture was started.
					cameraUri = FileProvider.getUriForFile( this, "com.phonelix.android", new File( cameraFilePath ) );
					startCropActivity( cameraUri );
					break;
				case CROP_REQUEST:
					try {
						// The crop activity leaves its output at the crop temp path; it is shown
						// on the ImageView here and copied to permanent storage only if the user
						// saves.
						PhonelixPictureManager.setContactImagerWitoutSetDef( imageProfileConcact, this, PhonelixFileManager.getCropImageTempPath( this ) );
						imgChanged = true;
						shouldSave = true;
					} catch ( IOException e ) {
						Toast.makeText( this, e.getMessage(), Toast.LENGTH_LONG ).show();
					}
					break;
			}
		} else {
			// Any cancelled or failed result restores the pending-save flag held before the photo
			// pick, unless a crop has already succeeded. So backing out of the gallery
			// picker does not trigger the save prompt.
			if ( ! imgChanged ) {
				shouldSave = shouldSaveBeforePick;
			}
		}
	}

	/**
	 * Every picked image passes through this crop step, so onActivityResult only has to read one
	 * known temp path.
	 */
	private void startCropActivity( final Uri data ) {
		final Intent intent = new Intent( this, CropImageActivty.class ).setData( data );
		startActivityForResult( intent, CROP_REQUEST );
	}

	/**
	 * On a grant for request 1004, the camera flow starts again from the top; it re-checks camera
	 * and then storage permission, so one grant may lead to a second request before the capture
	 * opens.
	 */
	@Override
	public void onRequestPermissionsResult( final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults ) {
		super.onRequestPermissionsResult( requestCode, permissions, grantResults );
		if ( requestCode == 1004 ) {
			if ( PhonelixPermision.isAllowe( grantResults ) ) {
				startCamerePickPhoto();
			}
		}
	}

	/**
	 * Removes the crop temp image; called when changes are discarded and after the image has been
	 * copied. The delete result is only logged, so a missing file is not an error.
	 */
	private void deleteTemp() {
		final File deleteFile = new File( PhonelixFileManager.getCropImageTempPath( this ) );
		final boolean success = deleteFile.delete();
		Log.i( TAG, "deleteTemp file succes: " + success );
	}

	/**
	 * The order matters: dataTransfer must be read before setEditable, and setEditable must run
	 * before setRecylerView, because the adapter's constructor reads editable to count the save
	 * row.
	 */
	@Override
	protected void onCreate( @Nullable final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		if ( savedInstanceState != null ) {
			cameraFilePath = savedInstanceState.getString( "cameraFilePath" );
		}
		setContentView( R.layout.activity_contact_change );
		setToolbar();
		getViews();
		dataTransfer = getIntent().getExtras().getParcelable( "data" );
		setEditable();
		setRecylerView( dataTransfer );
		setImageProfileConcact( dataTransfer.getPhotoID() );
	}

	@Override
	protected void onSaveInstanceState( final Bundle outState ) {
		super.onSaveInstanceState( outState );
		outState.putString( "cameraFilePath", cameraFilePath );
	}

	/**
	 * Intercepts every exit. With unsaved changes it asks first: "yes" starts the save, whose
	 * onPostExecute calls this method again; "no" clears the flag and the temp image and calls it
	 * again, so the second pass reaches the superclass and finishes.
	 */
	@Override
	public void supportFinishAfterTransition() {
		if ( shouldSave ) {
			ContactChangeSaveAskDialog.showDialog( this, new ContactChangeSaveAskDialog.OnDialogEventListenre() {
				@Override
				public void onYes() {
					saveDataRequest();
				}

				@Override
				public void onNo() {
					// Clearing shouldSave before calling supportFinishAfterTransition again is
					// what keeps the dialog from reopening.
					shouldSave = false;
					deleteTemp();
					setResult( RESULT_CANCELED );
					supportFinishAfterTransition();
				}
			} );
		} else {
			super.supportFinishAfterTransition();
		}
	}

	/**
	 * Applies the slide-in transition to every activity this screen starts for a result: the
	 * gallery, the camera and the crop screen.
	 */
	@Override
	public void startActivityForResult( final Intent intent, final int requestCode ) {
		super.startActivityForResult( intent, requestCode );
		overridePendingTransition( R.animator.set_control_right_in, R.animator.set_control_right_out );
	}

	/**
	 * The dialog's delete option is offered only when showDeletePhoto allows it; its choices come
	 * back through the three On...ClickDialog callbacks below.
	 */
	private void showPhotoOptionDialog() {
		final ContactChangePhotoDialog dialog = new ContactChangePhotoDialog();
		dialog.setStyle( DialogFragment.STYLE_NORMAL, R.style.DialogTheme );
		dialog.setData( this, showDeletePhoto() );
		dialog.show( getSupportFragmentManager(), "ContactChangePhotoDialog" );
	}

	/**
	 * Returns true only when the contact has a photo id (not null, "" or "null") that is not the
	 * online photo file. For example, a photoID equal to the existing online photo file's path
	 * gives false, while a local photo path gives true.
	 */
	private boolean showDeletePhoto() {
		boolean onlineExist = false;
		final File file = PhonelixFileManager.getOnlinePhotoIdPath( this, dataTransfer.getContactId() );
		if ( file.exists() ) {
			if ( file.getAbsolutePath().equals( dataTransfer.getPhotoID() ) ) {
				onlineExist = true;
			}
		}

		boolean hasImage = false;
		if ( dataTransfer.getPhotoID() == null || dataTransfer.getPhotoID().equals( "" )
				|| dataTransfer.getPhotoID().equals( "null" ) ) {
			hasImage = false;
		} else {
			hasImage = true;
		}

		return hasImage && ! onlineExist;
	}

	/**
	 * Modal, uncancellable wait dialog shown while the save task runs.
	 */
	private void showProgresDialog() {
		progressDialog = new ProgressDialog( new ContextThemeWrapper( this, R.style.DialogTheme ) );
		progressDialog.setTitle( R.string.waiting_please );
		progressDialog.setCancelable( false );
		progressDialog.setCanceledOnTouchOutside( false );
		progressDialog.show();
		try {
			// Tints the platform title divider, if the theme has one, with the accent color. When
			// no such view exists the lookup fails and the exception is ignored, leaving the
			// dialog as shown.
			int textViewId = progressDialog.getContext().getResources().getIdentifier( "titleDivider", "id", "android" );

			View titleDivider = progressDialog.getWindow().getDecorView().findViewById( textViewId );
			titleDivider.setBackgroundColor( ContextCompat.getColor( this, R.color.colorAccent ) );
		} catch ( Exception e ) {
		}
	}

	/**
	 * Validates first; on invalid input checkData shows a toast and nothing else happens, so the
	 * activity stays open with shouldSave still set.
	 */
	private void saveDataRequest() {
		if ( checkData() ) {
			// Cleared before the task starts, so the supportFinishAfterTransition call in
			// onPostExecute finishes the screen instead of asking again, even when the save fails.
			shouldSave = false;
			new AsyncTask<Void, Void, Integer>() {

				PhonelixVcardManager pHonelixVcardManager = new PhonelixVcardManager( ContactChangeContactActivivty.this );

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showProgresDialog();
				}

				@Override
				protected Integer doInBackground( final Void[] params ) {
					try {
						saveData();
						return RESULT_OK;
					} catch ( Exception e ) {
						Log.e( TAG, "saveData error", e );
						return RESULT_CANCELED;
					}
				}

				// Rewrites the contact as a whole: an existing contact's rows are deleted first,
				// and a new contact gets a fresh id. The image is copied next, then one row is
				// written for each non-empty entry, each carrying the name and photo id.
				private void saveData() throws IOException {
					final ContactDatabase dataBase = new ContactDatabase( ContactChangeContactActivivty.this );
					final PhonelixContactsManager phonelixContactsManager = new PhonelixContactsManager( ContactChangeContactActivivty.this );
					if ( dataTransfer.isAsContact() ) {
						dataBase.deleteContact( dataTransfer.getContactId() );
					} else {
						// A new id is one less than the value returned by getLastInterContactID; a
						// returned 5 gives "5" minus 1, i.e. "4".
						final Integer newId = phonelixContactsManager.getLastInterContactID().intValue() - 1;
						dataTransfer.setContactId( newId.toString() );
					}
					// Runs before the row loop, because saveImage updates dataTransfer's photo id,
					// which every row written below stores.
					if ( imgChanged ) {
						saveImage();
					}
					for ( final ContactInformation py : dataTransfer.getContactInformations() ) {
						final String data = py.getData();
						// Each entry fills exactly one of the number and email columns and leaves
						// the other null.
						final String number = py.isEmail() ? null : data;
						final String email = py.isEmail() ? data : null;
						// Entries left empty, such as a newly added row that was never filled in,
						// are not written.
						if ( !data.equals( "" ) ) {
							dataBase.databaseOperation( dataTransfer.getContactId(), dataTransfer.getName(),
									number, email, py.getType(), dataTransfer.getPhotoID(),
									Record.isNumberSip( data ), py.getContactType(), py.isEdited() );
						}
					}
				}

				// Copies the crop temp image to the contact's local photo path, which depends on
				// the contact id set in saveData, and points the transfer's photo id at the copy.
				private void saveImage() throws IOException {
					final File source = new File( PhonelixFileManager.getCropImageTempPath( ContactChangeContactActivivty.this ) );
					final File newPath = new File( PhonelixFileManager.getLocalPhotoIDPath( ContactChangeContactActivivty.this, dataTransfer.getContactId() ) );
					saveImage( source, newPath );
					if ( ! dataTransfer.getContactId().equals( PhonelixAcountService.getUserEmail( ContactChangeContactActivivty.this ) ) ) {
					}
					dataTransfer.setPhotoID( newPath.getAbsolutePath() );
				}

				// Copies the file with a single channel transfer. The finally block closes both
				// channels and deletes the crop temp file even when the copy throws.
				private void saveImage( final File source, final File dest ) throws IOException {
					final FileChannel inputChannel = new FileInputStream( source ).getChannel();
					final FileChannel outputChannel = new FileOutputStream( dest ).getChannel();
					try {
						inputChannel.transferTo( 0, inputChannel.size(), outputChannel );
					} finally {
						if ( inputChannel != null ) {
							inputChannel.close();
						}
						outputChannel.close();
						deleteTemp();
					}
				}


				// Runs on the UI thread. On success the updated transfer is returned as the "data"
				// extra; on failure a toast explains the save did not happen. Either way the
				// screen closes.
				@Override
				protected void onPostExecute( final Integer result ) {
					super.onPostExecute( result );
					progressDialog.dismiss();
					if ( result == RESULT_CANCELED ) {
						Toast.makeText( ContactChangeContactActivivty.this, R.string.change_did_not_save, Toast.LENGTH_LONG ).show();
						setResult( RESULT_CANCELED );
					} else if ( result == RESULT_OK ) {
						final Intent intent = new Intent();
						intent.putExtra( "data", dataTransfer );
						setResult( RESULT_OK, intent );
					}
					supportFinishAfterTransition();
				}
			}.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
		}
	}

	/**
	 * A contact can be saved only with a non-empty name and at least one non-empty entry, for
	 * example name "A" with numbers "" and "123". Only the first failing check produces a toast.
	 */
	private boolean checkData() {
		boolean canSave = false;
		if ( dataTransfer.getName().equals( "" ) ) {
			Toast.makeText( this, R.string.no_name_set, Toast.LENGTH_LONG ).show();
		} else if ( ! checkData( dataTransfer.getContactInformations() ) ) {
			Toast.makeText( this, R.string.no_number_set, Toast.LENGTH_LONG ).show();
		} else {
			canSave = true;
		}
		return canSave;
	}

	/**
	 * True if any entry has non-empty data; an empty list gives false.
	 */
	private boolean checkData( final ArrayList<ContactInformation> contactInformations ) {
		boolean canSave = false;
		for ( final ContactInformation py : contactInformations ) {
			if ( ! py.getData().equals( "" ) ) {
				canSave = true;
			}
		}
		return canSave;
	}

	/**
	 * A contact found in the cursor is editable only when its stored "_contact_type" is
	 * IMPORTED_CONTACT or OTHER_CONTACT. When no row is found, for example for a contact not
	 * stored yet, it is editable.
	 */
	private void setEditable() {
		final PhonelixContactsManager contactsManager = new PhonelixContactsManager( this );
		final Cursor contactCursor = contactsManager.getContactByContactID( dataTransfer.getContactId() );
		if ( contactCursor != null && contactCursor.moveToFirst() ) {
			final String contactTypeString = contactCursor.getString( contactCursor.getColumnIndex( "_contact_type" ) );
			final PhonelixContactType contactType = PhonelixContactType.getContactType( contactTypeString );
			editable = contactType == PhonelixContactType.IMPORTED_CONTACT || contactType == PhonelixContactType.OTHER_CONTACT;
		} else {
			editable = true;
		}
		if ( contactCursor != null ) {
			contactCursor.close();
		}
	}

	private void getViews() {
		contactChangeRecyclerView = ( RecyclerView ) findViewById( R.id.changeContactRecyclerView );
		imageProfileConcact = ( ImageView ) findViewById( R.id.imageProfileConcact );
	}

	/**
	 * Called both at start and after a delete; each call also re-registers the click listener that
	 * opens the photo dialog.
	 */
	private void setImageProfileConcact( final String photoID ) {
		PhonelixPictureManager.setContactImage( imageProfileConcact, this, photoID );
		imageProfileConcact.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( final View view ) {
				showPhotoOptionDialog();
			}
		} );
	}

	private void setRecylerView( final PhonelixDataTransfer dataTransfer ) {
		manager = new LinearLayoutManager( this );
		contactChangeRecyclerView.setLayoutManager( manager );
		contactChangeRecyclerView.setAdapter( new ChangeContactRecyclerViewAdapter( this, dataTransfer ) );
	}

	/**
	 * Requests at most one missing permission per call, camera before storage, and returns;
	 * onRequestPermissionsResult calls back in. Only when both are granted is a temp file created
	 * and passed to the capture intent as EXTRA_OUTPUT.
	 */
	private void startCamerePickPhoto() {
		if ( ! PhonelixPermision.checkCameraPermision( this ) ) {
			PhonelixPermision.requsetCameraPermision( this );
		} else if ( ! PhonelixPermision.checkStoragePermission( this ) ) {
			PhonelixPermision.requsetStoragePermision( this );
		} else {
			final Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch ( IOException ex ) {
				// Error occurred while creating the File
				Log.e( TAG, " startCameraError", ex );
			}
			// Continue only if the File was successfully created
			if ( photoFile != null ) {
				final Uri photoURI = FileProvider.getUriForFile(
						this,
						"com.phonelix.android",
						photoFile );
				Log.e( TAG, "startCamerePickPhoto uri " + photoURI.getPath() );
				intent.putExtra( MediaStore.EXTRA_OUTPUT, photoURI );
				startActivityForResult( intent, CAMERA_REQEST );
			}
		}
	}

	/**
	 * Creates the images folder if needed and a uniquely named temp jpg in it, recording its path
	 * in cameraFilePath so onActivityResult can rebuild the URI.
	 */
	private File createImageFile() throws IOException {
		File imagesFolder = PhonelixFileManager.getAppImagesFolder( this );
		if ( imagesFolder.exists() || imagesFolder.mkdirs() ) {
			File image = File.createTempFile( "tempImage", ".jpg", imagesFolder );
			cameraFilePath = image.getAbsolutePath();
			return image;
		} else {
			throw new IOException( "File has not been created" );
		}

	}

	/**
	 * The gallery result's data URI is sent on to the crop activity by onActivityResult.
	 */
	private void startGaleryPickPhoto() {
		startActivityForResult(
				new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI ),
				GALERY_REQEST
		);
	}

	/**
	 * Marks a change and falls back to the online photo file if one exists, otherwise to no photo;
	 * nothing is deleted from disk here.
	 */
	@Override
	public void onDeletePhotoClickDialog() {
		shouldSave = true;
		final File file = PhonelixFileManager.getOnlinePhotoIdPath( this, dataTransfer.getContactId() );
		if ( file.exists() ) {
			dataTransfer.setPhotoID( file.getAbsolutePath() );
		} else {
			dataTransfer.setPhotoID( null );
		}
		setImageProfileConcact( dataTransfer.getPhotoID() );
	}

	@Override
	public void onTakePhotoFromGaleryClickDialog() {
		// Marks unsaved changes before picking; a cancelled pick restores the earlier flag in
		// onActivityResult.
		shouldSaveBeforePick = shouldSave;
		shouldSave = true;
		startGaleryPickPhoto();
	}

	/**
	 * Unlike the gallery path, this does not set shouldSave up front; a successful crop sets it,
	 * and a cancelled capture restores the snapshot.
	 */
	@Override
	public void onTakePhotoByCameraClickDialog() {
		shouldSaveBeforePick = shouldSave;
		startCamerePickPhoto();
	}

	/**
	 * Rows are laid out as: position 0 the name, then one row per number, then an "add number"
	 * row, then the save button. When the list starts with an email, that email gets no row and
	 * data indexes equal positions; otherwise the data index is the position minus 1.
	 */
	class ChangeContactRecyclerViewAdapter
			extends RecyclerView.Adapter<ChangeContactRecyclerViewAdapter.ChangeContactViewHolder>
			implements ContactInformation.OnItemDialogChooseLisneter {

		public class ChangeContactViewHolder extends RecyclerView.ViewHolder {
			public TextView txtInfo;
			public View main_content;

			public ChangeContactViewHolder( final View view ) {
				super( view );
				txtInfo = ( TextView ) view.findViewById( R.id.txtInfo );
				main_content = view.findViewById( com.phonelix.android.R.id.main_content );
			}

		}

		public class ChangeContactEditTextViewHolder extends ChangeContactViewHolder {

			public EditText txtValue;

			public ChangeContactEditTextViewHolder( final View view ) {
				super( view );
				txtValue = ( EditText ) view.findViewById( R.id.txtValue );
			}
		}

		public class ChangeContactSpinnerViewHolder extends ChangeContactViewHolder {

			public LinearLayout linearLayoutSpinner;
			public ImageView    imgAddRemoveAction;
			public ImageView    imgArrowDown;
			public EditText     txtValue;
			public TextWatcher  textWatcher;

			public ChangeContactSpinnerViewHolder( final View view ) {
				super( view );
				linearLayoutSpinner = ( LinearLayout ) view.findViewById( R.id.linearLayoutSpinner );
				imgAddRemoveAction = ( ImageView ) view.findViewById( R.id.imgAddRemoveAction );
				imgArrowDown = ( ImageView ) view.findViewById( R.id.imgArrowDown );
				txtValue = ( EditText ) view.findViewById( R.id.txtValue );
			}
		}

		public class ChangeContactSaveViewHolder extends ChangeContactViewHolder {

			public Button btnSave;

			public ChangeContactSaveViewHolder( final View view ) {
				super( view );
				btnSave = ( Button ) view.findViewById( R.id.btnSaveContactChange );
			}
		}

		/**
		 * View types returned by getItemViewType; onCreateViewHolder inflates the save layout for
		 * any type other than the first two.
		 */
		private final int EDIT_TEXT = 0;
		private final int SPINNER   = 1;
		private final int SAVE      = 2;

		private final Context                             context;
		private final PhonelixDataTransfer                dataTransfer;
		private final ArrayList<ContactInformation>       contactInformations;
		/**
		 * Kept in step by hand with add and remove rather than recomputed, and returned directly
		 * by getItemCount.
		 */
		private       int                                 listCount;
		/**
		 * Number of entries that get number rows; positions 1 to numbersSize are bound as numbers,
		 * and the next position is the "add number" row.
		 */
		private       int                                 numbersSize;
		/**
		 * Set from the name watcher; while true, editing a number no longer recomputes that
		 * entry's edited flag.
		 */
		private       boolean                             everythingIsEdited;
		/**
		 * Data of every entry at open, in list order, used by the number watcher to decide whether
		 * a value counts as edited.
		 */
		private final ArrayList<String>                   originalValues;
		private       AlertDialog                         chooseTypeDialog;
		private final String                              originalName;

		/**
		 * Example: entries [email, n1, n2] give 3 + 1 + 1 = 5 rows when editable (name, n1, n2,
		 * add, save); entries [n1, n2] give 2 + 2 + 1 = 5 as well, since without an email both the
		 * name row and the add row are counted in rowOther.
		 */
		public ChangeContactRecyclerViewAdapter( final Context context, final PhonelixDataTransfer dataTransfer ) {
			this.context = context;
			this.dataTransfer = dataTransfer;
			this.contactInformations = dataTransfer.getContactInformations();
			getListSizes();
			final int rowData = getDataSize();
			final int rowOther = isWithEmail() ? 1 : 2;
			final int rowSave = editable ? 1 : 0;
			listCount = rowData + rowOther + rowSave;
			originalValues = new ArrayList<>();
			originalName = dataTransfer.getName();
			setOriginalValues();
		}

		private void setOriginalValues() {
			for ( final ContactInformation py : contactInformations ) {
				originalValues.add( py.getData() );
			}
		}

		/**
		 * Only the first entry is checked, so an email counts only in that slot; an empty list
		 * gives false.
		 */
		private boolean isWithEmail() {
			return ! (contactInformations.size() == 0) && contactInformations.get( 0 ).isEmail();
		}

		/**
		 * Must be re-run after every change to the list, because onBindViewHolder compares
		 * positions against it.
		 */
		private void getListSizes() {
			numbersSize = isWithEmail() ? getDataSize() - 1 : getDataSize();
		}

		private int getDataSize() {
			return contactInformations.size();
		}

		/**
		 * The new entry is appended at the end of the list, which is the data index of the clicked
		 * "add number" row, so that row becomes the new number row and the add row moves down one.
		 */
		private void add( final int position ) {
			listCount++;
			final ContactInformation py = new ContactInformation();
			py.setType( 1 );
			py.setContactType( PhonelixContactType.OTHER_CONTACT );
			contactInformations.add( py );
			getListSizes();
			notifyItemInserted( position );
		}

		/**
		 * The caller passes the data index and notifies the removal at the adapter position
		 * itself.
		 */
		private void remove( final int position ) {
			listCount--;
			removeFromList( position );
			getListSizes();
		}

		private void removeFromList( final int positionInPyList ) {
			contactInformations.remove( positionInPyList );
		}

		/**
		 * Position 0 is the name and the final position is always the save layout. Every other
		 * position uses the spinner layout, which binds either a number or the add row.
		 */
		@Override
		public int getItemViewType( final int position ) {
			switch ( position ) {
				//Name
				case 0:
					return EDIT_TEXT;
				default:
					if ( position == getItemCount() -1 ){
						return SAVE;
					}
					return SPINNER;
			}
		}

		@Override
		public ChangeContactViewHolder onCreateViewHolder( final ViewGroup parent, final int viewType ) {
			final LayoutInflater inflater = ( LayoutInflater ) context.getSystemService( LAYOUT_INFLATER_SERVICE );
			ChangeContactViewHolder viewHolder = null;
			switch ( viewType ) {
				case EDIT_TEXT:
					final View viewEditText = inflater.inflate( R.layout.list_view_contact_change_edit_text, parent, false );
					viewHolder = new ChangeContactEditTextViewHolder( viewEditText );
					break;
				case SPINNER:
					final View viewSpinnerLayout = inflater.inflate( R.layout.list_view_contact_change_spinner, parent, false );
					viewHolder = new ChangeContactSpinnerViewHolder( viewSpinnerLayout );
					break;
				default:
					final View saveView = inflater.inflate( R.layout.list_view_contact_change_save, parent, false );
					viewHolder = new ChangeContactSaveViewHolder( saveView );
					break;
			}
			return viewHolder;
		}

		/**
		 * Example: with numbersSize 2, positions 1 and 2 bind as numbers and position 3 binds as
		 * the "add number" row.
		 */
		@Override
		public void onBindViewHolder( final ChangeContactViewHolder holder, final int position ) {
			setBackground( holder, position );
			if ( position == 0 ) {
				setNameTextView( ( ChangeContactEditTextViewHolder ) holder );
			}
			if ( holder instanceof ChangeContactSaveViewHolder ){
				setSaveBtnHolder( ( ChangeContactSaveViewHolder ) holder );
			} else if ( holder instanceof ChangeContactSpinnerViewHolder ) {
				final boolean isNumber = ( position > 0 && position <= numbersSize );
				setSpinnerView( ( ChangeContactSpinnerViewHolder ) holder, isNumber );
			}
		}

		/**
		 * The last row gets the background without a divider. On versions before JELLY_BEAN no
		 * background is set, because setBackground is not available there.
		 */
		private void setBackground( final ChangeContactViewHolder holder, final int position ) {
			if ( position != getItemCount() - 1  && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
				holder.main_content.setBackground(
						ContextCompat.getDrawable( context, R.drawable.list_primary_dark_background_with_divider )
				);
			} else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
				holder.main_content.setBackground(
						ContextCompat.getDrawable( context, R.drawable.list_primary_dark_background )
				);

			}
		}

		/**
		 * Writes the name straight into dataTransfer as the user types and marks unsaved changes.
		 */
		private void setNameTextView( final ChangeContactEditTextViewHolder holder ) {
			holder.txtInfo.setText( context.getString( R.string.first_name ) + ": " );
			holder.txtInfo.requestFocus();
			holder.txtValue.setEnabled( editable );
			holder.txtValue.setText( dataTransfer.getName() );
			holder.txtValue.addTextChangedListener( new TextWatcher() {
				@Override
				public void beforeTextChanged( final CharSequence s, final int start, final int count, final int after ) {
				}

				@Override
				public void onTextChanged( final CharSequence s, final int start, final int before, final int count ) {
				}

				@Override
				public void afterTextChanged( final Editable s ) {
					// Skips changes that arrive while the holder is not bound to a position.
					if ( holder.getAdapterPosition() != RecyclerView.NO_POSITION ) {
						dataTransfer.setName( s.toString() );
						if ( s.toString().equals( originalName ) ) {
							everythingIsEdited = true;
							setAllItemsEdited( true );
						} else {
							everythingIsEdited = false;
							setAllItemsEdited( false );
						}
						shouldSave = true;
					}
				}
			} );
		}

		/**
		 * Applies one edited flag to every entry; the name row uses it so that a name change and
		 * the number rows are written with matching flags.
		 */
		private void setAllItemsEdited( final boolean isEdited ) {
			for ( int i = 0; i < contactInformations.size(); i++ ) {
				final ContactInformation py = contactInformations.get( i );
				py.setEdited( isEdited );
				contactInformations.set( i, py );
			}
		}

		private void setSaveBtnHolder( final ChangeContactSaveViewHolder holder ){
			holder.btnSave.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( final View v ) {
					saveDataRequest();
				}
			} );
		}

		private void setSpinnerView( final ChangeContactSpinnerViewHolder holder, final boolean isNumber ) {
			holder.imgAddRemoveAction.setVisibility( editable ? View.VISIBLE : View.INVISIBLE );

			if ( isNumber ) {
				setSpinnerLayout( holder );
			} else {
				setAddItemLayout( holder );
			}
		}

		/**
		 * Configures a number row: a minus button that removes the entry, plus the type selector
		 * and the phone-number input.
		 */
		private void setSpinnerLayout( final ChangeContactSpinnerViewHolder holder ) {
			holder.imgAddRemoveAction.setImageDrawable( ContextCompat.getDrawable( context, R.drawable.minus_view ) );
			holder.imgAddRemoveAction.setClickable( true );
			holder.imgAddRemoveAction.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( final View v ) {
					final int position = holder.getAdapterPosition();

					if ( position != RecyclerView.NO_POSITION ) {
						// Example without an email: position 2 maps to data index 1; with an email
						// first, position 2 maps to index 2.
						final int positionInPyList = position - ( isWithEmail() ? 0 : 1 );
						remove( positionInPyList );
						notifyItemRemoved( position );
						shouldSave = true;
					}
				}
			} );

			holder.imgArrowDown.setVisibility( View.VISIBLE );
			holder.txtInfo.setVisibility( View.VISIBLE );
			if ( holder.getAdapterPosition() > 0 ) {
				final int positionData = holder.getAdapterPosition() - ( isWithEmail() ? 0 : 1 );
				getContactInformationData( holder, positionData );
				getContactInformationType( holder, positionData );
				holder.txtValue.setHint( R.string.number );
				holder.txtValue.setInputType( InputType.TYPE_CLASS_PHONE );
			}
		}

		/**
		 * Recycled holders keep their previous watcher in holder.textWatcher; it is removed before
		 * setText so the old watcher neither fires for the new value nor writes into the wrong
		 * entry.
		 */
		private void getContactInformationData( final ChangeContactSpinnerViewHolder holder, final int positionData ) {
			holder.txtValue.setEnabled( editable );
			if ( holder.textWatcher != null ) {
				holder.txtValue.removeTextChangedListener( holder.textWatcher );
			}
			holder.txtValue.setText( contactInformations.get( positionData ).getData() );
			holder.textWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged( final CharSequence s, final int start, final int count, final int after ) {

				}

				@Override
				public void onTextChanged( final CharSequence s, final int start, final int before, final int count ) {

				}

				@Override
				public void afterTextChanged( final Editable s ) {
					try {
						final int position = holder.getAdapterPosition();
						if ( position == RecyclerView.NO_POSITION ) {
							return;
						}
						// The index is recomputed from the holder's current position on each
						// change, so it stays right after rows above it were added or removed.
						final int index = position - ( isWithEmail() ? 0 : 1 );
						final ContactInformation py = contactInformations.get( index );
						py.setData( s.toString() );
						if ( ! everythingIsEdited ) {
							// An entry counts as edited when its text matches none of the values
							// at open. For example, with originals ["123", "456"], typing "456"
							// into the first row leaves it marked not edited.
							py.setEdited( ! originalValues.contains( s.toString() ) );
						}
						contactInformations.set( index, py );
						shouldSave = true;
					} catch ( IndexOutOfBoundsException exception ) {
						Log.i( TAG, "afterTextChange error", exception );
						holder.txtValue.removeTextChangedListener( this );
					}
				}
			};
			holder.txtValue.addTextChangedListener( holder.textWatcher );
		}

		/**
		 * Shows the entry's current type label; clicking opens the type dialog, whose choice
		 * returns through onItemClickListener.
		 */
		private void getContactInformationType( final ChangeContactSpinnerViewHolder holder, final int positionData ) {
			final int type = contactInformations.get( positionData ).getType();
			final String formatedTypeForNumber = ContactInformation.getTypeForNumber( context, type );
			holder.txtInfo.setText( formatedTypeForNumber );

			holder.linearLayoutSpinner.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( final View v ) {
					final int positionAll = holder.getAdapterPosition();
					// The data index is worked out before the NO_POSITION check, but it is used
					// only after that check passes.
					final int positionData = isWithEmail() ? positionAll : ( positionAll - 1 );
					if ( positionAll != RecyclerView.NO_POSITION ) {
						chooseTypeDialog = ContactInformation
								.setDialog( context, type, ChangeContactRecyclerViewAdapter.this, positionAll, positionData );
						chooseTypeDialog.show();
						shouldSave = true;
					}
				}
			} );
		}

		/**
		 * Stores the chosen type on the entry, rebinds that row so its label updates, and closes
		 * the dialog.
		 */
		@Override
		public void onItemClickListener( final int adapterPosition, final int positionData, final int adapterItemType ) {
			final ContactInformation py = contactInformations.get( positionData );
			py.setType( adapterItemType );
			contactInformations.set( positionData, py );
			notifyItemChanged( adapterPosition );
			chooseTypeDialog.dismiss();
		}

		/**
		 * The add row hides the input and arrow. Its whole row, not the plus icon, handles the
		 * click and inserts an empty entry at this position.
		 */
		private void setAddItemLayout( final ChangeContactSpinnerViewHolder holder ) {
			final String addNumber = getString( R.string.add_number );
			holder.txtInfo.setText( addNumber );
			holder.imgAddRemoveAction.setImageDrawable(
					ContextCompat.getDrawable( context, R.drawable.plus_view ) );
			holder.imgAddRemoveAction.setClickable( false );
			holder.main_content.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( final View v ) {

					final int position = holder.getAdapterPosition();
					if ( position != RecyclerView.NO_POSITION ) {
						add( position );
						shouldSave = true;
					}

				}
			} );
			holder.imgArrowDown.setVisibility( View.GONE );
			holder.txtValue.setVisibility( View.GONE );

		}

		/**
		 * Counts rows, not entries: it includes the name, add and save rows and leaves out a
		 * leading email.
		 */
		@Override
		public int getItemCount() {
			return listCount;
		}


	}
}
