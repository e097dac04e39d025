/*
 * Shows the drivers stored in Realm as a vertical list and lets the user add new ones through a
 * dialog. onCreateView finds the views, wires the three add controls to this fragment's onClick,
 * and loads every Driver through fetchDriverList, which also decides which floating button is
 * visible. The add dialog's save, finish, close and contact-pick views route back through the same
 * onClick. Saving writes a Driver inside a Realm transaction and then reloads the list. A contact
 * picked from the phone book comes back through onActivityResult and fills the phone field. The
 * host activity must implement OnFragmentInteractionListener and also be a DrawerBaseActivity.
 */
package com.teltetia.nuevas.activities;

import adapters.DriverListAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.teltetia.nuevas.R;
import com.wang.avi.AVLoadingIndicatorView;

import commons.Commons;
import commons.OnFragmentInteractionListener;

import data.Driver;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class DriverListFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "DriverListFragment";

    /**
     * Created lazily by shared() and then reused; none of the lifecycle methods set or clear it.
     */
    private static DriverListFragment instance;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise a
     * contact pick.
     */
    private static final int RESULT_PICK_CONTACT = 100;

    /**
     * Set to the host in onAttach and cleared in onDetach; onButtonPressed forwards only while it
     * is set.
     */
    private OnFragmentInteractionListener mListener;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Replaced by a new list on each fetchDriverList call and handed to a new adapter each time.
     */
    private ArrayList<Driver> driverList = new ArrayList<>();
    private Button btn_add_driver;
    private FloatingActionButton fabCentre, fabBottom;
    private AVLoadingIndicatorView avi;

    /**
     * These dialog fields are reassigned by showAddDriverDialog on every open, so they refer to
     * the most recent dialog; they stay null until the first open.
     */
    private Dialog dialog;
    ImageButton imgBtnCloseDialog;
    AppCompatEditText txtDriverName, txtDriverPhone;
    LinearLayout spHolder, viewBtnSave, viewBtnFinish;
    Spinner spSelectVehicle;
    ImageView imgContacts;

    /**
     * Written by the phone field's text watcher: true only when the text is 9 to 12 characters
     * long and is not made up only of letters.
     */
    private boolean checkPhoneNumber;


    public DriverListFragment() {
        // Required empty public constructor
    }

    /**
     * Returns the shared instance of this fragment, creating it on first use.
     *
     * @return The shared instance of fragment DriverListFragment.
     */
    public static DriverListFragment shared() {
        // The first call creates the fragment; every later call returns that same object.
        if (instance == null) {
            instance = new DriverListFragment();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.content_driver_list, container, false);

        // findViews must run before fetchDriverList, because fetchDriverList uses the recycler
        // view and both floating buttons that findViews assigns.
        findViews(view);
        fetchDriverList();

        return view;
    }

    private void findViews(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.driver_list);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        btn_add_driver = (Button) view.findViewById(R.id.btn_add_driver);
        fabCentre = (FloatingActionButton) view.findViewById(R.id.fab_center);
        fabBottom = (FloatingActionButton) view.findViewById(R.id.fab_bottom);
        btn_add_driver.setOnClickListener(this);
        fabCentre.setOnClickListener(this);
        fabBottom.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        // All three add controls open the same dialog. The dialog's own views are wired to this
        // listener in showAddDriverDialog, so their ids are handled here as well.
        switch (view.getId()) {
            case R.id.btn_add_driver:
                showAddDriverDialog();
                break;
            case R.id.fab_center:
                showAddDriverDialog();
                break;
            case R.id.fab_bottom:
                showAddDriverDialog();
                break;
            case R.id.img_btn_close_dialog:
                // Close and finish only dismiss the dialog; the null check covers a click that
                // arrives before any dialog has been created.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                break;
            case R.id.view_btn_save:
                validateAndAddDriver();
                break;
            case R.id.view_btn_finish:
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                break;
            case R.id.img_pick_contact:
                pickContact(view);
                break;
        }
    }


    private void pickContact(View view) {

        // Picks from phone-number rows, so the returned URI points at a single number whose row
        // carries NUMBER and DISPLAY_NAME columns.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // with the same request code.
        startActivityForResult(pickIntent, RESULT_PICK_CONTACT);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Any other result, including a cancelled pick, is only logged. An OK result with another
        // request code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (reqCode == RESULT_PICK_CONTACT) {
                contactPicked(data);
            }
        } else {
            Log.e(TAG, "Failed to pick contact");
        }
    }

    private void contactPicked(Intent data) {
        String phone = null;

        // Any exception in the lookup, such as a null intent or an empty cursor, is caught below
        // and only printed, leaving the phone field as it was.
        try {
            // getData() method will have the Content Uri of the selected contact
            Uri uri = data.getData();
            //Query the content uri
            ContentResolver contentResolver = getActivity().getApplicationContext().getContentResolver();
            // A null projection returns every column of the picked row.
            Cursor cursor = contentResolver.query(uri, null, null, null, null);

            if (cursor != null) {
                // The picked URI names one number, so only the first row is read.
                cursor.moveToFirst();
                // column index of the phone number
                int phoneIndex = cursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER);
                // column index of the contact name
                int nameIndex = cursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                phone = cursor.getString(phoneIndex);
                cursor.getString(nameIndex);

                // A missing or empty number leaves the field unchanged and shows a toast instead.
                if (phone != null && !phone.isEmpty()) {
                    txtDriverPhone.setText(phone);

                    if (phone.length() > 12) {
                        txtDriverPhone.setText(phone);
                    } else {
                        txtDriverPhone.setText(phone);
                    }

                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Phone number is not correct", Toast.LENGTH_LONG).show();
                }

                // The cursor is closed only on this path, after its values have been read.
                cursor.close();
            }

            Log.e("phone : ", phone);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void validateAndAddDriver() {
        // The name is the only field that blocks saving; the phone may be empty. The length is
        // taken after trim(), so a name of only spaces is refused too.
        if (txtDriverName.getText().toString().trim().length() == 0) {
            Toast.makeText(getContext(), "Please enter driver's name", Toast.LENGTH_SHORT).show();
        } else {

            try {
                // Realm allows writes only inside a transaction, so creating the object and
                // setting its fields must sit between beginTransaction and commitTransaction.
                Realm mRealm = Commons.getPersistentRealmInstance();
                mRealm.beginTransaction();
                Driver mNewDriver = mRealm.createObject(Driver.class);

                mNewDriver.setName(txtDriverName.getText().toString().trim());
                mNewDriver.setPhone(txtDriverPhone.getText().toString().trim());
                // The vehicle is stored as the spinner's displayed text, which is one of the names
                // from Commons.getVehicleNames().
                mNewDriver.setVehicleNo(spSelectVehicle.getSelectedItem().toString());

                mRealm.commitTransaction();

                // Reloads from Realm so the new driver appears in the list. After the first driver
                // is added, the centre button is hidden and the bottom one is shown.
                fetchDriverList();
                txtDriverName.setText("");
                txtDriverPhone.setText("");

                if (dialog != null && dialog.isShowing()) dialog.dismiss();
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
                // On failure, an open transaction is cancelled so the shared Realm is not left
                // mid-write. The dialog stays open with the entered text, because dismiss is
                // reached only after a commit.
                if (Commons.getPersistentRealmInstance().isInTransaction()) {
                    Commons.getPersistentRealmInstance().cancelTransaction();
                }
            }
        }
    }

    private void showAddDriverDialog() {
        // Each open builds a new dialog and looks its views up again, replacing the fields set by
        // the previous open.
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_add_driver);
        dialog.setTitle(null);

        imgBtnCloseDialog = (ImageButton) dialog.findViewById(R.id.img_btn_close_dialog);
        txtDriverName = (AppCompatEditText) dialog.findViewById(R.id.txt_driver_name);
        txtDriverPhone = (AppCompatEditText) dialog.findViewById(R.id.txt_driver_phone);
        spHolder = (LinearLayout) dialog.findViewById(R.id.sp_holder);
        spSelectVehicle = (Spinner) dialog.findViewById(R.id.sp_select_vehicle);
        viewBtnSave = (LinearLayout) dialog.findViewById(R.id.view_btn_save);
        viewBtnFinish = (LinearLayout) dialog.findViewById(R.id.view_btn_finish);
        imgContacts = (ImageView) dialog.findViewById(R.id.img_pick_contact);

        InputFilter[] fArray = new InputFilter[1];
        // Caps the phone field at 18 characters; the filter cuts off any longer input.
        fArray[0] = new InputFilter.LengthFilter(18);

        txtDriverPhone.setFilters(fArray);

        txtDriverPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Pattern.matches needs the whole text to be letters. For example, "98765432" (8
                // characters) gives false, "9876543210" (10) gives true, and "abcdefghij" gives
                // false. "98a7654321" is not all letters, so at 10 characters it gives true.
                checkPhoneNumber = false;
                if (!Pattern.matches("[a-zA-Z]+", charSequence)) {
                    if (charSequence.length() < 9 || charSequence.length() > 12) {
                        checkPhoneNumber = false;
                    } else {
                        checkPhoneNumber = true;
                    }
                } else {
                    checkPhoneNumber = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // The dialog controls reuse the fragment's onClick, which tells them apart by view id.
        viewBtnFinish.setOnClickListener(this);
        viewBtnSave.setOnClickListener(this);
        imgBtnCloseDialog.setOnClickListener(this);
        imgContacts.setOnClickListener(this);

        // Must run after spSelectVehicle has been found, because it sets that spinner's adapter.
        setVehicleSpinner();

        dialog.show();
        // The width is set to match the parent and the height to wrap the content. This happens
        // after show(); any exception is only printed and the dialog stays as shown.
        Window window = dialog.getWindow();
        try {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setVehicleSpinner() {
        // The selected item's toString() is the value that validateAndAddDriver saves as the
        // vehicle number.
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item,
                Commons.getVehicleNames());

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSelectVehicle.setAdapter(spinnerArrayAdapter);
        spSelectVehicle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Forwards the URI to the host only while the fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // After this check, the host is also cast to DrawerBaseActivity to set the title. A host
        // that is not both types ends in an exception.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        ((DrawerBaseActivity) getActivity()).setActionBarTitle("Driver List");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed does nothing after detach.
        mListener = null;
    }

    private void fetchDriverList() {
        Realm mRealm = Commons.getPersistentRealmInstance();
        // Loads every stored driver, without any sort order.
        RealmResults<Driver> mResults = mRealm.where(Driver.class).findAll();

        // Copies the results into a plain ArrayList. The list does not grow when drivers are added
        // later, which is why validateAndAddDriver calls this method again.
        Driver[] driverRealmObjects = mResults.toArray(new Driver[mResults.size()]);
        driverList = new ArrayList<>(Arrays.asList(driverRealmObjects));

        // With no drivers, only the centre button is visible; otherwise only the bottom button is.
        if (driverList == null || driverList.isEmpty()) {
            fabBottom.setVisibility(View.INVISIBLE);
            fabCentre.setVisibility(View.VISIBLE);
        } else {
            fabBottom.setVisibility(View.VISIBLE);
            fabCentre.setVisibility(View.INVISIBLE);
        }

        // A new adapter on each load replaces the previous one.
        DriverListAdapter mAdapter = new DriverListAdapter(driverList, getContext());
        mRecyclerView.setAdapter(mAdapter);
    }

}
