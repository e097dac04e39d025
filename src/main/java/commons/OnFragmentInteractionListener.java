/*
 * Host callback through which a fragment passes a Uri to its activity; VehicleListFragment
 * requires its host to implement it.
 */
package commons;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}
