/*
 * Shows the users found by a search as list rows: each row has a name, an avatar and an action
 * icon whose picture and click action depend on the friendship state. getView resets a recycled
 * row first: it cancels the row's pending avatar load, stops its status task and clears its click
 * listener. Only then does it start a new status task and an avatar load for the new position.
 * In-flight work is tracked per ImageView, so a recycled view's old work can be stopped before a
 * late result lands in the wrong row. The friendship lists and the add, accept and cancel actions
 * come from the listener.
 */
package cz.branelix.android.phonelix.activities.friend.find_friends;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.chat.background.PhonelixChatStatus;
import cz.branelix.android.phonelix.chat.background.user_status.UserStatusTask;
import cz.branelix.android.phonelix.custom_view.concact_screen.ContactArrayAdapter;
import cz.branelix.android.phonelix.items.PhonelixFriendShipStatus;
import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.picture.ContactPictureListLoading;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;
import cz.branelix.android.phonelix.recycler_view_extension.RamCache;
import cz.branelix.phonelix.friends.FriendRequest;
import cz.branelix.phonelix.friends.Friendship;
import cz.branelix.phonelix.userlist.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindFriendAdapter extends ContactArrayAdapter<PhonelixUser> {

    private static final String TAG = "FindFriendAdapter";
    private final RamCache ramCache;
    /**
     * Pending avatar loads keyed by the avatar view, at most one per view; an entry is removed
     * when its load completes or when the row is recycled.
     */
    private final HashMap<ImageView,ContactPictureListLoading>avatartLoading;
    /**
     * Status tasks still running; setCloud adds each one, and it is removed through
     * stopBackgroundStatusLoading on completion or when its view is reused.
     */
    private final ArrayList<UserStatusTask> userStatusTasks;

    /**
     * Layout entity
     */
    private static final int resource=R.layout.list_view_add_friend;
    private final FindFriendAdapterListener listener;

    /**
     * Inicializace adapteru
     * @param context kontext
     * @param data data
     */
    public FindFriendAdapter(Activity context, List<PhonelixUser> data,FindFriendAdapterListener listener) {
        super(context, resource, data,listener);
        userStatusTasks = new ArrayList<>();
        avatartLoading = new HashMap<>();
        ramCache = RamCache.getInstance();
        this.listener=listener;

    }

    /**
     * Class that represents item
     */
    public class FriendViewHolder{
        public View mainContacnt;
        public ImageView imgAvatar;
        public TextView text;
        public ImageView addFriend;

        protected FriendViewHolder() {}
    }


    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FriendViewHolder item;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if(convertView==null){
            convertView = inflater.inflate(resource, parent, false);
            item = new FriendViewHolder();
            item.mainContacnt=convertView.findViewById(com.phonelix.android.R.id.main_content);
            item.imgAvatar=(ImageView) convertView.findViewById(R.id.imgAvatar);
            item.text = (TextView) convertView.findViewById(R.id.text);
            item.addFriend=(ImageView) convertView.findViewById(R.id.imgPlus);
            convertView.setTag(item);
        } else {
            item=(FriendViewHolder)convertView.getTag();
        }

        // Must run before the new loads start, otherwise a slow result for the row's previous
        // position could overwrite this position's avatar or icon.
        cancelOldLoading(item);
        FindFriendAdapterUserTask.stopBackgroundStatusLoading(item.addFriend,userStatusTasks);
        // The old listener would act on the previous position, so clicks stay off until the status
        // task installs a listener for this position.
        item.addFriend.setOnClickListener(null);
        item.addFriend.setClickable(false);

        item.mainContacnt.setVisibility(View.VISIBLE);
        PhonelixUser data = this.data.get(position);
        item.text.setText(data.getName());
        setCloud(data.getEmail(),item,position);
        setAvatar(data.getEmail(), data.getPhotoId(), item);
        return convertView;
    }

    /**
     * A value that PhonelixUser.isUserEmail accepts is passed to the task as null, which sends its
     * onPostExecute down the plain UserStatusTask branch; any other value is passed through as
     * phoneNumber.
     */
    private void setCloud(String email, FriendViewHolder item,int position) {
        String phoneNumber=null;
        if(!PhonelixUser.isUserEmail(context, email)){
            phoneNumber=email;
        }
        FindFriendAdapterUserTask s=new FindFriendAdapterUserTask(context,phoneNumber,item.addFriend,position);
        userStatusTasks.add(s);
        s.start();
    }

    /**
     * Lookup order is: default-avatar check, cached bitmap by photoId, cached bitmap by email,
     * then a background load sized square to the small_contact_avatar dimension.
     */
    private void setAvatar(String email,String photoId,FriendViewHolder item) {
        if (ramCache.isDefaultAvatart(email,photoId)){
            PhonelixPictureManager.setDefaulBitmap(item.imgAvatar,context);
        }else{
            Bitmap avatart=ramCache.getBitmapFromCache(photoId);
            if(avatart!=null){
                setCachedBitmap(avatart,item.imgAvatar);
            }else{
                avatart=ramCache.getBitmapFromCache(email);
                if(avatart!=null){
                    setCachedBitmap(avatart,item.imgAvatar);
                }else{
                    int dim= (int) context.getResources().getDimension(R.dimen.small_contact_avatar);
                    ContactPictureListLoading contactPictureListLoading=new ContactPictureListLoading(context,item.imgAvatar,email,photoId,dim,dim) {
                        @Override
                        public void onLoadComplete(ImageView itemView) {
                            // Dropping the entry on completion keeps cancelOldLoading from
                            // cancelling a load that has already finished.
                            avatartLoading.remove(itemView);
                        }
                    };
                    avatartLoading.put(item.imgAvatar,contactPictureListLoading);
                    contactPictureListLoading.execute();
                }
            }
        }
    }


    /**
     * A fully transparent colour filter is applied so any tint earlier set on this recycled view
     * does not show over the cached bitmap.
     */
    private void setCachedBitmap(Bitmap bitmap,ImageView avatar) {
        avatar.setColorFilter(Color.argb(0, 0, 0, 0));
        avatar.setImageBitmap(bitmap);

    }

    private void cancelOldLoading(FriendViewHolder item) {
        ContactPictureListLoading oldLoading=avatartLoading.get(item.imgAvatar);
        if(oldLoading!=null){
            oldLoading.cancel(true);
            avatartLoading.remove(item.imgAvatar);

        }
    }


    @Override
    public int getCount() {
        return data.size();
    }


    /**
     * Status task for one row; it keeps the row position so the click listeners it installs act on
     * the right user.
     */
    class FindFriendAdapterUserTask extends UserStatusTask{

        private final int position;

        public FindFriendAdapterUserTask(Context context, String email, @NonNull ImageView cloud,int position) {
            super(context, email, cloud, null);
            this.position=position;
        }

        @Override
        public void onPostExecute(PhonelixChatStatus types) {
            if(email==null){
                // Rotation is reset in both branches because the REQUEST_SEND case turns the
                // shared, recycled icon by 45 degrees.
                cloud.setRotation(0);
                super.onPostExecute(types);
            }else {
                assert cloud!=null;
                cloud.setRotation(0);
                // The status is computed from the listener's lists at completion time, so local
                // changes made by the fragment after add, accept or cancel show up on the next
                // getView.
                PhonelixFriendShipStatus phonelixFriendShipStatus=PhonelixFriendShipStatus.getFriendShipStatus(FindFriendAdapter.this.context,email,FindFriendAdapter.this.listener.friendRequests(),FindFriendAdapter.this.listener.sendRequests(),FindFriendAdapter.this.listener.friendships(),FindFriendAdapter.this.listener.company());
                Log.d(TAG, "onPostExecute PhonelixFriendShipStatus: "+phonelixFriendShipStatus);
                // Not a friend gives a plus icon that adds a friend; a received request gives a
                // check that accepts it; a sent request gives the plus turned 45 degrees, which
                // cancels it; otherwise the icon shows the online status.
                if(phonelixFriendShipStatus==PhonelixFriendShipStatus.NOT_FRIEND){
                    setPlus(cloud,position);
                }else if(phonelixFriendShipStatus==PhonelixFriendShipStatus.REQUEST_RECIVIED){
                    cloud.setImageDrawable(ContextCompat.getDrawable(FindFriendAdapter.this.context,R.drawable.checked_view));
                    cloud.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FindFriendAdapter.this.listener.acceptRequest(position);
                        }
                    });
                }else if(phonelixFriendShipStatus==PhonelixFriendShipStatus.REQUEST_SEND){
                    cloud.setImageDrawable(ContextCompat.getDrawable(FindFriendAdapter.this.context,R.drawable.plus_view));
                    cloud.setRotation(45);
                    cloud.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FindFriendAdapter.this.listener.cancelRequest(position);
                        }
                    });
                }else{
                    try {
                        Drawable onlienStatus = ChatRecord.getOnlineStatus(FindFriendAdapter.this.context, types.getTypes());
                        cloud.setImageDrawable(onlienStatus);
                    }catch (ChatRecord.NotFirendException e){
                        Log.d(TAG, "onPostExecute error",e);
                        // When ChatRecord rejects the user as not a friend, the row falls back to
                        // the add-friend plus.
                        setPlus(cloud,position);
                    }
                }

            }

        }

        @Override
        public void onComplete(ImageView icon) {
            // Removes this finished task from the shared list so later recycling does not try to
            // stop it.
            stopBackgroundStatusLoading(icon, FindFriendAdapter.this.userStatusTasks);
        }

    }

    /**
     * Nastaví do buňky plus pro přidání přítele
     * @param item objekt
     * @param position pozice
     */
    protected void setPlus(ImageView item, final int position) {
        item.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.plus_view));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.addFriend(position);
            }
        });
    }


    /**
     * Implemented by the fragment, which both performs the row actions and supplies the lists used
     * to work out each row's friendship status.
     */
    public interface FindFriendAdapterListener extends ContactArrayAdapterListener{
        void addFriend(int position);
        void acceptRequest(int position);
        void cancelRequest(int position);
        /**
         * Get friend requests
         *
         * @return list of friend requests
         */
        List<? extends FriendRequest> friendRequests();
        /**
         * Get send requests
         *
         * @return list of send requests
         */
        List<? extends FriendRequest> sendRequests();
        /**
         * Get friendships
         *
         * @return friendships
         */
        List<? extends Friendship> friendships();
        /**
         * Get users of the company.
         *
         * @return information about company
         */
        List<? extends User> company();
    }


}
