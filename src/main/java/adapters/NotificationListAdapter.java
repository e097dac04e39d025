/*
 * Shows NVSNotification items as rows with title, body and timestamp, with unread titles in bold.
 * Tapping a row marks that notification as read inside a Realm write transaction and then redraws
 * the whole list, which turns the title back to normal weight. The row position passes from
 * onBindViewHolder to the click listener through the item view's tag.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smartgps.tracker.R;

import commons.Commons;

import data.NVSNotification;

import io.realm.Realm;

import java.util.ArrayList;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.NVSNotificationViewHolder> {

    private ArrayList<NVSNotification> notificationArrayList;

    private Context context;

    public NotificationListAdapter(ArrayList<NVSNotification> notificationArrayList, Context context) {
        this.notificationArrayList = notificationArrayList;
        this.context = context;
    }


    @Override
    public NVSNotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.notification_list_item, parent, false);
        return new NVSNotificationViewHolder(view);

    }

    @Override
    public void onBindViewHolder(NVSNotificationViewHolder holder, int position) {

        NVSNotification notification = notificationArrayList.get(position);

        // The tag goes on the whole item view because that view, not a child, carries the click
        // listener set in the holder constructor.
        holder.view.setTag(position);

        holder.lblTitle.setText(notification.getTitle());

        // Both branches set the typeface because recycled rows keep their last style; without the
        // NORMAL branch, a row first bound to an unread item stays bold when reused for a read
        // one.
        if (notification.isRead()){
            holder.lblTitle.setTypeface(null,Typeface.NORMAL);
        }else {
            holder.lblTitle.setTypeface(null,Typeface.BOLD);
        }

        holder.lblBody.setText(notification.getBody());

        holder.lblTimestamp.setText(notification.getTimestamp());

    }

    @Override
    public int getItemCount() {
        return notificationArrayList.size();
    }

    public class NVSNotificationViewHolder extends RecyclerView.ViewHolder {

        private TextView lblTitle;
        private TextView lblBody, lblTimestamp;
        private View view;

        View.OnClickListener genericListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int ind = (int) v.getTag();

                // The read flag is changed between beginTransaction and commitTransaction so that,
                // for objects Realm manages, the change is written to the persistent store.
                Realm fetchRealm = Commons.getPersistentRealmInstance();
                fetchRealm.beginTransaction();

                // The index comes from the tag set at bind time, so it points at the notification
                // this row currently shows.
                NVSNotification notification = notificationArrayList.get(ind);
                notification.setRead(true);

                notificationArrayList.get(ind).setRead(true);

                // The change is committed before the redraw, so onBindViewHolder already sees
                // isRead as true when it picks the title style.
                fetchRealm.commitTransaction();


                // Update List
                notifyDataSetChanged();
            }
        };

        private NVSNotificationViewHolder(View itemView) {
            super(itemView);

            view = itemView;

            lblTitle = (TextView) itemView.findViewById(R.id.lbltitle);
            lblBody = (TextView) itemView.findViewById(R.id.lblsecondary1);
            lblTimestamp = (TextView) itemView.findViewById(R.id.lblsecondary2);

            // The whole row is clickable; its tag holds the position that the listener reads.
            view.setOnClickListener(genericListener);
        }
    }
}
