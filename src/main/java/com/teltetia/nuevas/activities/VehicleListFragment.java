/*
 * Lists the vehicles in Commons.filteredList in a vertical RecyclerView, with a search box that
 * narrows the list through the adapter's filter. onCreateView inflates the layout, binds the views
 * and search listeners, creates the adapter and then installs a touch listener. The host activity
 * must implement OnFragmentInteractionListener, which onAttach checks. It must also be a
 * DrawerBaseActivity, whose action bar title is set on every resume.
 */
package com.teltetia.nuevas.activities;

import adapters.VehicleListAdapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.teltetia.nuevas.R;
import com.wang.avi.AVLoadingIndicatorView;

import commons.Commons;
import commons.OnFragmentInteractionListener;

public class VehicleListFragment extends Fragment {

    private SearchView search_view;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private AVLoadingIndicatorView avi;
    private OnFragmentInteractionListener mListener;
    /**
     * Created in setData. The search listeners registered earlier in findViews only reach it when
     * they fire, and by then it has been set.
     */
    VehicleListAdapter adapter;

    public VehicleListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_home, container, false);
        findViews(root);
        setData();
        setListeners();

        return root;
    }

    private void setData() {
        // The adapter is given the shared static Commons.filteredList, the same list that the
        // Commons lookup helpers read.
        adapter = new VehicleListAdapter(Commons.filteredList, getContext());
        mRecyclerView.setAdapter(adapter);
    }

    private void findViews(View root) {
        search_view = (SearchView) root.findViewById(R.id.search_view);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.vehicle_list);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        avi = (AVLoadingIndicatorView) root.findViewById(R.id.avi);
        // The data is already in memory when the view is built, so the loading indicator is hidden
        // straight away.
        avi.smoothToHide();

        search_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the search view expands it for typing, instead of only a tap
                // on its icon doing so.
                search_view.setIconified(false);
            }
        });

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // The text is read from the view's current query rather than from the argument,
                // then trimmed. For example, "  bus " filters as "bus". Returning true marks the
                // change as handled.
                String newText = search_view.getQuery().toString().trim();
                adapter.filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit trims the query the same way as typing does, so both paths filter on the
                // same text.
                query = query.trim();
                adapter.filter(query);
                return true;
            }
        });
    }

    private void setListeners() {
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // A tap while the list is still settling is passed on as a click
                if (e.getAction() == MotionEvent.ACTION_DOWN && rv.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                    View v = rv.findChildViewUnder(e.getX(), e.getY());
                    if (v != null) {
                        // The click fires on the down event itself, without waiting for the finger
                        // to lift.
                        v.performClick();
                    }
                    // The down event is consumed even when no row lies under it. The rest of that
                    // gesture then goes to onTouchEvent below, which ignores it.
                    return true;
                }
                // Every other touch continues through the RecyclerView's normal scrolling and
                // click handling.
                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                //ignored
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                //ignored
            }
        });
    }

    /**
     * Forwards the uri to the host. After onDetach clears mListener, the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Attaching to a host without the interface fails at once rather than later, when
            // onButtonPressed is used.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Runs on every resume, so the title is restored after returning from another screen. The cast
     * throws ClassCastException if the host is not a DrawerBaseActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((DrawerBaseActivity) getActivity()).setActionBarTitle("Vehicle List");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference makes later onButtonPressed calls no-ops.
        mListener = null;
    }

}
