/*
 * Feeds a grid with the emoji of one EmojiconPage. Each cell's ImageView gets the drawable that
 * EmojiconHandler maps from the page's emoji type and the emoji's code. Recycled cells keep their
 * ViewHolder in the view tag, and the image is set in a runnable posted to the cell view.
 */
package cz.branelix.android.phonelix.emotikons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.emotikons.emoji.Emojicon;
import cz.branelix.android.phonelix.emotikons.emoji.EmojiconType;
import cz.branelix.android.phonelix.other.Log;

class EmojiconAdapter extends BaseAdapter {
	private static final String TAG = "EmojiconAdapter";

	private final Context context;
	private final Emojicon data[];
	private final EmojiconType emojiconType;

	private boolean mUseSystemDefault = false;

	public EmojiconAdapter(Context context, EmojiconPage page) {
		this.context = context;
		data = page.getData();
		emojiconType = page.getEmojiconType();
		mUseSystemDefault = false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		// Only fresh cells are inflated and given a holder. Recycled cells reuse the holder stored
		// in their tag.
		if (convertView == null) {
			view = View.inflate(context, R.layout.emojicon_item, null);
			ViewHolder holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.emojicon_icon);
			view.setTag(holder);
		} else {
			view = convertView;
		}

		final Emojicon emoji = data[position];
		final ViewHolder holder = (ViewHolder) view.getTag();
		// Posting defers the drawable lookup and the setImageDrawable call until after getView
		// returns, running on the view's message queue.
		view.post(new Runnable() {
			@Override
			public void run() {
				try {
					int codeIcon = getIcon(emoji.getCode());
					holder.icon.setImageDrawable(ContextCompat.getDrawable(context, codeIcon));
				} catch (IllegalArgumentException e) {
					Log.e("EmojiconAdapter", "Set emoji error", e);
				}
			}
		});

		return view;
	}

	private int getIcon(int pos) {
		return EmojiconHandler.getEmojiResource(emojiconType,pos);
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		// All items report id 0.
		return 0;
	}

	@Deprecated
	@SuppressLint("StaticFieldLeak")
	private void setIcon(final ImageView iv, final int pos) {
		new AsyncTask<Integer, Void, Integer>() {

			@Override
			protected Integer doInBackground(Integer... params) {
				return getIcon(params[0]);
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// A result of 0 is treated as no resource, and the ImageView is left unchanged.
				if (result != 0) {
					iv.setImageDrawable(ContextCompat.getDrawable(context, result));
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pos);
	}

	static class ViewHolder {
		ImageView icon;
	}
}
