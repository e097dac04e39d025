/*
 * Binds a list of Driver objects into RecyclerView rows that show name, phone and vehicle number,
 * each with a button that opens the phone dialer for that driver. The adapter keeps the caller's
 * list by reference, so edits to it reach the rows only after the owner calls a notify method.
 * onBindViewHolder writes the row position into the call button's tag, and the holder's single
 * shared listener reads that tag back to find the driver to dial.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.smartgps.tracker.R;

import data.Driver;

import java.util.ArrayList;

public class DriverListAdapter extends RecyclerView.Adapter<DriverListAdapter.DriverViewHolder> {

    /**
     * getItemCount, onBindViewHolder and the click listener all index into this same list, so
     * changing it without a notify call leaves rows and stored positions out of step.
     */
    private ArrayList<Driver> driverArrayList;
    private Context context;


    public DriverListAdapter(ArrayList<Driver> driverArrayList, Context context) {
        this.driverArrayList = driverArrayList;
        this.context = context;
    }


    @Override
    public DriverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.driver_list_item, parent, false);
        return new DriverViewHolder(view);

    }

    @Override
    public void onBindViewHolder(DriverViewHolder holder, int position) {

        Driver driver = driverArrayList.get(position);
        // Holders are reused, so the tag has to be rewritten on every bind; a stale tag would dial
        // the number of the row this view showed before.
        holder.btnCallDriver.setTag(position);
        holder.lblDriverName.setText(driver.getName());
        holder.lblPhoneNumber.setText(driver.getPhone());
        holder.lblVehicleNumber.setText(driver.getVehicleNo());

    }

    @Override
    public int getItemCount() {
        return driverArrayList.size();
    }

    public class DriverViewHolder extends RecyclerView.ViewHolder {

        private TextView lblDriverName;
        private TextView lblVehicleNumber;
        private TextView lblPhoneNumber;
        private ImageButton btnCallDriver;
        private View view;


        View.OnClickListener genericListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The phone number is looked up at click time, so the dialer gets whatever driver
                // sits at this index now.
                int index = (int) v.getTag();
                Uri number = Uri.parse("tel:" + driverArrayList.get(index).getPhone());
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                context.startActivity(callIntent);


            }
        };

        private DriverViewHolder(View itemView) {
            super(itemView);

            view = itemView;

            lblDriverName = (TextView) itemView.findViewById(R.id.lbl_driver_name);
            lblVehicleNumber = (TextView) itemView.findViewById(R.id.lbl_vehicle_number);
            lblPhoneNumber = (TextView) itemView.findViewById(R.id.lbl_phone_number);
            btnCallDriver = (ImageButton) itemView.findViewById(R.id.btn_call_driver);

            // The listener is attached once, when the holder is created; only the tag tells it
            // which row was tapped.
            btnCallDriver.setOnClickListener(genericListener);
        }
    }
}
