// Stand-in for the support library's v4 Fragment: the platform Fragment, which already has
// getContext, getActivity and onCreateView.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
