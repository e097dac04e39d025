/*
 * Shows tracked vehicles in RecyclerView rows: name, address, speed, power, odometer, optional AC,
 * fuel, cloud and panic sections, and a vehicle icon tinted by a status colour. The constructor
 * keeps a copy of the starting vehicles in arraylist, while vehicleArrayList is the caller's own
 * list, which filter clears and refills from that copy, so an empty query brings every vehicle
 * back. Each bind writes the row position into the tags of the row's views, and the click
 * listeners read those tags to open vehicle details, open the history map, or fetch a hidden
 * address over the network. Whether addresses start hidden depends on the shared Commons.user
 * account flag.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltetia.nuevas.activities.VehicleDetailsActivity;
import com.teltetia.nuevas.activities.VehicleHistoryMapActivity;
import com.smartgps.tracker.R;

import commons.Commons;
import commons.NetworkResponseHandler;
import commons.NetworkService;

import data.Vehicle;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.VehicleViewHolder> {

    private ArrayList<Vehicle> vehicleArrayList;
    private Context context;
    private LinearLayout.LayoutParams lp;
    private Realm fetchRealm;

    /**
     * Overwritten by each tap on the hidden-address label; the network request takes the vehicle
     * id from it at the moment of the tap.
     */
    public Vehicle vehicle;

    public VehicleListAdapter(ArrayList<Vehicle> vehicleArrayList, Context context) {

        // This is the caller's list itself, not a copy, so filter changes the caller's list in
        // place.
        this.vehicleArrayList = vehicleArrayList;
        // Snapshot taken at construction that filter rebuilds from; a vehicle added to the
        // caller's list later drops out again on the next filter call.
        this.arraylist = new ArrayList<Vehicle>();
        this.arraylist.addAll(vehicleArrayList);

        this.context = context;

       // initialize realm object for db operations
        fetchRealm = Commons.getPersistentRealmInstance();
    }
    /**
     * The full, unfiltered set that filter searches; vehicleArrayList holds only the visible
     * subset.
     */
    private ArrayList<Vehicle> arraylist;

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.vehicle_list_item, parent, false);
        return new VehicleViewHolder(view);

    }

    @Override
    public void onBindViewHolder(VehicleViewHolder holder, int position) {

        // This local shadows the public vehicle field, so binding never changes that field.
        Vehicle vehicle = vehicleArrayList.get(position);
        holder.tv_vehicle_name.setText(vehicle.getVehicleName());

        // With the account flag at 1, an address shows only for vehicles marked displayed, and the
        // others show a tap label in its place; any other flag value always shows the address.
        // Every branch sets all three views because holders are reused.
        if (Commons.user.getAdrshide() == 1){
            if (vehicle.isDisplayed()){
                holder.tvHideStatus.setVisibility(View.INVISIBLE);
                holder.tv_address.setVisibility(View.VISIBLE);
                holder.imgGpsWhite.setVisibility(View.VISIBLE);
                holder.tv_address.setText(vehicle.getAddress());
            }else {
                holder.tvHideStatus.setVisibility(View.VISIBLE);
                holder.tv_address.setVisibility(View.INVISIBLE);
                holder.imgGpsWhite.setVisibility(View.INVISIBLE);
            }
        }else {
            holder.tvHideStatus.setVisibility(View.INVISIBLE);
            holder.tv_address.setVisibility(View.VISIBLE);
            holder.imgGpsWhite.setVisibility(View.VISIBLE);
            holder.tv_address.setText(vehicle.getAddress());
        }

        // The listeners on name, odometer, icon, hide label and address read these tags to find
        // their vehicle, so the tags must be refreshed on every bind.
        holder.img_vehicle_type.setTag(position);
        holder.tv_vehicle_name.setTag(position);
        holder.tv_odo.setTag(position);
        holder.tv_address.setTag(position);
        holder.tv_ac.setTag(position);
        holder.tv_fuel.setTag(position);
        holder.tv_move_status.setTag(position);
        holder.tv_power.setTag(position);
        holder.tv_speed.setTag(position);
        holder.tvHideStatus.setTag(position);
        holder.view.setTag(position);

        // A section is hidden only when its flag equals "No" in any letter case. Any other value,
        // including an empty string, shows it again on a reused row. A null flag throws
        // NullPointerException here.
        if (!vehicle.getACdisplay().equalsIgnoreCase("No")) {
            holder.linearAc.setVisibility(View.VISIBLE);
            holder.tv_ac.setText(vehicle.getAC());
        } else {
            holder.linearAc.setVisibility(View.GONE);
        }

        if (!vehicle.getFuelshow().equalsIgnoreCase("No")) {
            holder.linearFuel.setVisibility(View.VISIBLE);
            holder.tv_fuel.setText(vehicle.getFuel());
        } else {
            holder.linearFuel.setVisibility(View.GONE);
        }

        // equalsIgnoreCase makes "no" here behave the same as "No" in the other checks.
        if (!vehicle.getCloud().equalsIgnoreCase("no")) {
            holder.linearCloud.setVisibility(View.VISIBLE);
            // When the section is shown it always reads "Yes"; the cloud value itself is never
            // displayed.
            holder.tv_cloud.setText("Yes");
        } else {
            holder.linearCloud.setVisibility(View.GONE);
        }

        // The panic section only changes visibility; no text is bound to it.
        if (!vehicle.getPanicButton().equalsIgnoreCase("No")) {
            holder.linearPanic.setVisibility(View.VISIBLE);
        } else {
            holder.linearPanic.setVisibility(View.GONE);
        }

        holder.tv_speed.setText(vehicle.getSpeed());
        holder.tv_power.setText(vehicle.getPowerCut());
        holder.lbl_date.setText("Last Check-in: " + vehicle.getCheckin());

        String vehicleType = vehicle.getVehicleType();
        holder.lbl_vehicle_type.setText(vehicleType);

        // The tint used when none of the status rules below matches.
        int grey = ContextCompat.getColor(context, R.color.mat_black);
        // Status "active" (any case) with speed exactly "0.00 km/h" gives dash_red; if still
        // active, idle text containing "Waiting" with "Ignition On" gives mat_yellow, and anything
        // else gives dash_green. Otherwise "No GPS Signal" with "Ignition On" gives dash_green,
        // with "Ignition Off" gives dash_red, and any other status gives grey. Example: "Active"
        // at "42.10 km/h" and not waiting gives green; "Inactive" gives grey. Speed is compared as
        // text, so "0 km/h" does not count as stopped.
        int status = vehicle.getStatus().equalsIgnoreCase("active") ?
                vehicle.getSpeed().equalsIgnoreCase("0.00 km/h") ?
                        ContextCompat.getColor(context, R.color.dash_red) :
                            vehicle.getLstRunIdletime().contains("Waiting") && vehicle.getIgnition().equalsIgnoreCase("Ignition On")?
                                    ContextCompat.getColor(context,R.color.mat_yellow) :
                                ContextCompat.getColor(context, R.color.dash_green) :
                vehicle.getStatus().equalsIgnoreCase("No GPS Signal") && vehicle.getIgnition().equalsIgnoreCase("Ignition On") ?
                        ContextCompat.getColor(context, R.color.dash_green) :
                            vehicle.getStatus().equalsIgnoreCase("No GPS Signal") && vehicle.getIgnition().equalsIgnoreCase("Ignition Off") ?
                                    ContextCompat.getColor(context, R.color.dash_red):
                                        grey;

        // getVehicleIcon sets the icon first, and the checks below replace it for car, truck, bike
        // and scooter. Example: "truck" ends on R.drawable.truck instead of dash_truck, "scooter"
        // falls to the default icon and is then replaced by bike, and "bus" keeps dash_bus.
        holder.img_vehicle_type.setImageResource(getVehicleIcon(vehicle));

        if (vehicleType.equalsIgnoreCase("car")) {
            holder.img_vehicle_type.setImageResource(R.drawable.car);
        } else if (vehicleType.equalsIgnoreCase("truck")) {
            holder.img_vehicle_type.setImageResource(R.drawable.truck);
        } else if (vehicleType.equalsIgnoreCase("bike") || vehicleType.equalsIgnoreCase("scooter")) {
            holder.img_vehicle_type.setImageResource(R.drawable.bike);
        }
        // The status colour tints whichever drawable was chosen above.
        holder.img_vehicle_type.setColorFilter(status);

        holder.tv_odo.setText(vehicle.getOdometer());
    }

    /**
     * Matches the type name ignoring case; several bike and police types share one icon, and any
     * unlisted type gets ic_yellow_car_to. A null type throws on the first comparison.
     */
    private int getVehicleIcon(Vehicle vehicle) {
        if (vehicle.getVehicleType().equalsIgnoreCase("CAR")) {
            return R.drawable.car;
        } else if (vehicle.getVehicleType().equalsIgnoreCase("BUS")) {
            return R.drawable.dash_bus;
        } else if (vehicle.getVehicleType().equalsIgnoreCase("Android")) {
            return R.drawable.ic_xandroid;
        } else if (vehicle.getVehicleType().equalsIgnoreCase("SCHOOL_BUS")) {
            return R.drawable.dash_bus;
        } else if (vehicle.getVehicleType().equalsIgnoreCase("TRUCK")) {
            return R.drawable.dash_truck;
        } else if (vehicle.getVehicleType().equalsIgnoreCase("CONTAINER")) {
            return R.drawable.dash_container;
        } else if (vehicle.getVehicleType().equalsIgnoreCase("TAXI")) {
            return R.drawable.dash_taxi;
        } else if (vehicle.getVehicleType().equalsIgnoreCase("BIKE")
                || vehicle.getVehicleType().equalsIgnoreCase("POLICE_BIKE")
                || vehicle.getVehicleType().equalsIgnoreCase("POLICE_DAMINI")) {
            return R.drawable.dash_bike;
        } else if (vehicle.getVehicleType().equalsIgnoreCase("CRANE")) {
            return R.drawable.dash_crane;
        } else if (vehicle.getVehicleType().equalsIgnoreCase("JCB")) {
            return R.drawable.dash_jcb;
        } else if (vehicle.getVehicleType().equalsIgnoreCase("POCLAND")) {
            return R.drawable.dash_pokland;
        } else if (vehicle.getVehicleType().equalsIgnoreCase("AMBULANCE")) {
            return R.drawable.dash_ambulance;
        } else if (vehicle.getVehicleType().equalsIgnoreCase("POLICE_ACP") ||
                vehicle.getVehicleType().equalsIgnoreCase("POLICE_CRMOBILE") ||
                vehicle.getVehicleType().equalsIgnoreCase("POLICE_DCP") ||
                vehicle.getVehicleType().equalsIgnoreCase("POLICE_HEAD") ||
                vehicle.getVehicleType().equalsIgnoreCase("POLICE_MOBILE")) {
            return R.drawable.car;
        } else {
            return R.drawable.ic_yellow_car_to;
        }
    }

    @Override
    public int getItemCount() {
        return vehicleArrayList.size();
    }

    /**
     * Only defers to the default, so every row uses one view type and onCreateViewHolder ignores
     * viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Case-insensitive substring match on the vehicle name. Both sides use the default locale,
     * because toLowerCase() with no argument does too. Example: "mh1" matches "MH12AB". An empty
     * query restores the full set, and a null query throws.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        vehicleArrayList.clear();
        if (charText.length() == 0) {
            vehicleArrayList.addAll(arraylist);
        }
        else
        {
            for (Vehicle vehicle : arraylist)
            {
                if (vehicle.getVehicleName().toLowerCase().contains(charText))
                {
                    vehicleArrayList.add(vehicle);
                }
            }
        }
        // Positions change after filtering, so the whole list is redrawn; this also refreshes the
        // position tags.
        notifyDataSetChanged();
    }

    public class VehicleViewHolder extends RecyclerView.ViewHolder {

        private ImageView img_vehicle_type;
        private TextView tv_odo;
        private TextView tv_vehicle_name, tv_move_status, tv_speed, tv_ac, tv_fuel, tv_power, lbl_date, lbl_vehicle_type, tv_cloud;
        private LinearLayout linearAc, linearFuel, linearCloud, linearPanic;
        private TextView tv_address;
        private View view;
        private TextView tvHideStatus;
        private ImageView imgGpsWhite;


        /**
         * Shared by the name, odometer and icon views; it opens VehicleDetailsActivity with the
         * tapped vehicle's id under "vehicle_id".
         */
        View.OnClickListener genericListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int ind = (int) v.getTag();

                Intent intent = new Intent();
                intent.setClass(context, VehicleDetailsActivity.class);
                intent.putExtra("vehicle_id", vehicleArrayList.get(ind).getVechicleId());
                context.startActivity(intent);
            }
        };

        private VehicleViewHolder(View itemView) {
            super(itemView);
            tv_vehicle_name = (TextView) itemView.findViewById(R.id.lbl_vehicle_number);
            tv_address = (TextView) itemView.findViewById(R.id.lbl_address);
            tv_odo = (TextView) itemView.findViewById(R.id.lbl_odo);
            img_vehicle_type = (ImageView) itemView.findViewById(R.id.img_vehicle_type);
            tv_move_status = (TextView) itemView.findViewById(R.id.tv_move_status);
            tv_speed = (TextView) itemView.findViewById(R.id.tv_speed);
            tv_ac = (TextView) itemView.findViewById(R.id.tv_ac);
            tv_fuel = (TextView) itemView.findViewById(R.id.tv_fuel);
            tv_power = (TextView) itemView.findViewById(R.id.tv_power);
            tv_cloud = (TextView) itemView.findViewById(R.id.tv_cloud);
            lbl_date = (TextView) itemView.findViewById(R.id.lbl_date);
            lbl_vehicle_type = (TextView) itemView.findViewById(R.id.lbl_vehicle_type);
            lbl_date = (TextView) itemView.findViewById(R.id.lbl_date);

            tvHideStatus = (TextView) itemView.findViewById(R.id.tv_show_address);
            imgGpsWhite = (ImageView) itemView.findViewById(R.id.img_gps_whit);

            linearAc = (LinearLayout) itemView.findViewById(R.id.ll_ac);
            linearFuel = (LinearLayout) itemView.findViewById(R.id.ll_fuel);
            linearCloud = (LinearLayout) itemView.findViewById(R.id.ll_cloud);
            linearPanic = (LinearLayout) itemView.findViewById(R.id.ll_panic);

            view = itemView;
            tv_vehicle_name.setOnClickListener(genericListener);
            tv_odo.setOnClickListener(genericListener);
            img_vehicle_type.setOnClickListener(genericListener);

            // Asks the network service for the address of the tapped vehicle and shows it in this
            // row when the reply arrives.
            tvHideStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final int ind = (int) v.getTag();
                    vehicle = vehicleArrayList.get(ind);
                    if (vehicle != null){
                        NetworkService service = new NetworkService();
                        service.getVehicleAddress(vehicle.getVechicleId(), new NetworkResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject response) {

                                try {

                                    Log.e("Address", response.toString());

                                    // Expects a "response" array whose first object holds "adrs";
                                    // a missing key or an empty array throws, the catch below
                                    // takes it, and the row stays unchanged.
                                    JSONArray array = response.getJSONArray("response");

                                    JSONObject addObj = array.getJSONObject(0);

                                    if (addObj != null){

                                        final String address = (String)addObj.opt("adrs");

                                        // The row is updated through runOnUiThread, which requires
                                        // context to be an Activity; if it is not, the cast throws
                                        // inside this try and the row stays unchanged.
                                        Log.e("Address", address);

                                        ((Activity)context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The row may have been bound to another vehicle
                                                // since the tap.
                                                if ((int) tvHideStatus.getTag() != ind) {
                                                    return;
                                                }
                                                // The fetched address is not stored in the Vehicle,
                                                // so the next bind of this position hides it again
                                                // unless isDisplayed is true.
                                                tvHideStatus.setVisibility(View.INVISIBLE);
                                                tv_address.setVisibility(View.VISIBLE);
                                                imgGpsWhite.setVisibility(View.VISIBLE);
                                                tv_address.setText(address);
                                            }
                                        });

                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }

                            // A failed request leaves the row as it was.
                            @Override
                            public void onFailure() {

                            }
                        });
                    }
                }
            });

            // Opens VehicleHistoryMapActivity for this vehicle. The extras carry the id under
            // "vehicleid", which is a different key from the details screen's, along with the
            // name, the account id from Commons.user, and the idle time, ignition, speed and
            // status strings.
            tv_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final int ind = (int) v.getTag();
                    // This local shadows the adapter's public vehicle field, so tapping the
                    // address leaves that field unchanged.
                    Vehicle vehicle = vehicleArrayList.get(ind);
                    Intent intent = new Intent();
                    intent.setClass(context, VehicleHistoryMapActivity.class);
                    intent.putExtra("vehicleid", vehicle.getVechicleId());
                    intent.putExtra("vehiclename", vehicle.getVehicleName());
                    intent.putExtra("type", 2);
                    intent.putExtra("userid", Commons.user.getAccId());
                    intent.putExtra("mode", 1);
                    intent.putExtra("idealTime", vehicle.getLstRunIdletime());
                    intent.putExtra("ignitionStatus", vehicle.getIgnition());
                    intent.putExtra("vehicleSpeed", vehicle.getSpeed());
                    intent.putExtra("vehicleStatus", vehicle.getStatus());
                    context.startActivity(intent);
                }
            });
        }
    }
}
