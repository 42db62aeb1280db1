/*
 * Navigation drawer fragment that shows a header and a list of menu entries built from resource
 * arrays. When the user is logged in, the header shows the name and phone number from
 * SessionManager; otherwise it shows login and register buttons. setUp supplies the DrawerLayout
 * and the container view that closeDrawer, openDrawer and the click handlers use, so it has to run
 * before any of them. Each time the drawer opens, the header and the list adapter are rebuilt from
 * the current login state. Row taps are detected by a gesture-based touch listener and passed to
 * the OnItemSelectedListener, and AppUtils.flag records whether the drawer is open.
 */
package ir.lanririx.lanririx.fragments.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.menu.ProfileActivity;
import ir.lanririx.lanririx.adapter.NavDrawerAdapter;
import ir.lanririx.lanririx.customviews.widgets.WrapContentLinearLayoutManager;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.DrawerItem;
import ir.lanririx.lanririx.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentDrawer extends Fragment {
    /**
     * labels and headerTitleIds are static, so every instance shares them and each onCreate
     * overwrites them; iconNames is per instance.
     */
    private static String TAG = "FragmentDrawer";
    private static String[] labels;
    private static int[] headerTitleIds;
    private String[] iconNames;
    private ImageView avatarView;
    private Button loginButton;
    private Button registerButton;
    private TextView fullNameView;
    private TextView phoneNumberView;
    private DrawerLayout drawerLayout;
    private RecyclerView drawerList;
    private NavDrawerAdapter menuAdapter;
    private ActionBarDrawerToggle drawerToggle;
    private View containerView;
    private SessionManager userSession = null;
    private OnItemSelectedListener onItemSelectedListener;

    /**
     * Shows the login dialog only when the fragment is attached, has an activity and has not saved
     * its state, because DialogFragment.show commits a transaction that would throw after state
     * saving. The drawer is closed, through the gravity overload, in every case.
     */
    private View.OnClickListener createLoginClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment loginFragment = LoginFragment.newInstance();
                if (isAdded()) {
                    if (getActivity() != null) {
                        if (!isStateSaved()) {
                            loginFragment.show(getActivity().getSupportFragmentManager(), "tag");
                        }
                    }
                }
                drawerLayout.closeDrawer(5);
            }
        };
    }

    /**
     * Same guards and drawer closing as the login listener, but it opens the registration dialog.
     */
    private View.OnClickListener createRegisterClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogFragment registerFragment = RegisterDialog.newInstance();
                if (isAdded()) {
                    if (getActivity() != null) {
                        if (getActivity() != null && !isStateSaved()) {
                            registerFragment.show(getActivity().getSupportFragmentManager(), "tag");
                        }
                    }
                }
                drawerLayout.closeDrawer(5);
            }
        };
    }


    public void closeDrawer() {
        drawerLayout.closeDrawer(containerView);
    }

    /**
     * Builds one DrawerItem per label, pairing index i across the three arrays. With 4 labels,
     * items 0 to 3 take iconNames[0..3] and headerTitleIds[0..3], so a shorter icon or header
     * array throws ArrayIndexOutOfBoundsException. The arrays are loaded in onCreate, which must
     * run first.
     */
    public List<DrawerItem> buildMenuItems() {
        List<DrawerItem> items = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            DrawerItem item = new DrawerItem();
            item.setTitle(labels[i]);
            item.setIconName(iconNames[i]);
            item.setHeaderTitleId(headerTitleIds[i]);
            items.add(item);
        }
        return items;
    }

    /**
     * Caches the header and list views from the inflated layout; onCreateView relies on these
     * fields being set before it attaches listeners.
     */
    public void bindViews(View v) {
        fullNameView = v.findViewById(R.id.nav_header_fullname);
        phoneNumberView = v.findViewById(R.id.nav_header_phonenumber);
        avatarView = v.findViewById(R.id.iv_launch);
        loginButton = v.findViewById(R.id.btn_login);
        registerButton = v.findViewById(R.id.btn_register);
        drawerList = v.findViewById(R.id.drawer_list);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(containerView);
    }

    /**
     * Any exception from startActivity, such as a missing activity or a detached fragment, is
     * printed and ignored.
     */
    public void openProfile() {
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * fragmentId is looked up in the activity's hierarchy, so containerView stays null when there
     * is no activity. The toggle disables its drawer indicator, so the toolbar shows no toggle
     * icon, while its open, slide and close callbacks still run.
     */
    public void setUp(int fragmentId, DrawerLayout layout, final Toolbar toolbar) {
        if (getActivity() != null) {
            containerView = getActivity().findViewById(fragmentId);
        }
        drawerLayout = layout;

        drawerToggle = new ActionBarDrawerToggle(getActivity(), layout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
                HashMap<String, String> userDetails = userSession.getProfile();

                // Logged out: shows both buttons and collapses the name and phone. The avatar is
                // made INVISIBLE rather than GONE, so it keeps its space in the header.
                if (userSession == null || !userSession.isLoggedIn()) {
                    loginButton.setVisibility(View.VISIBLE);
                    registerButton.setVisibility(View.VISIBLE);
                    fullNameView.setVisibility(View.GONE);
                    avatarView.setVisibility(View.INVISIBLE);
                    phoneNumberView.setVisibility(View.GONE);

                    if (getActivity() != null) {
                        menuAdapter = new NavDrawerAdapter(getActivity(), buildMenuItems());
                    }

                } else {
                    if (getActivity() != null) {
                        menuAdapter = new NavDrawerAdapter(getActivity(), buildMenuItems());
                    }

                    fullNameView.setVisibility(View.VISIBLE);
                    phoneNumberView.setVisibility(View.VISIBLE);
                    loginButton.setVisibility(View.GONE);
                    registerButton.setVisibility(View.GONE);
                    avatarView.setVisibility(View.VISIBLE);
                    try {
                        String fname = userDetails.get("fname");
                        String lname = userDetails.get("lname");
                        // The stored names may be the literal string "null". If both are, two
                        // localized strings replace them; if only one is, it becomes empty, so
                        // fname "A" with lname "null" displays "A ". A real null value makes
                        // equals throw, and the catch below swallows that, leaving the header text
                        // unset.
                        if (fname.equals("null") && lname.equals("null")) {
                            fname = getActivity().getString(R.string.without);
                            lname = getActivity().getString(R.string.name);
                        } else if (!fname.equals("null") && lname.equals("null"))
                            lname = "";
                        else if (fname.equals("null") && !lname.equals("null"))
                            fname = "";

                        fullNameView.setText(fname);
                        fullNameView.append(" ");
                        fullNameView.append(lname);
                        phoneNumberView.setText(userDetails.get("mobile"));
                        Log.i(TAG, "Navigation User Info -----> " + fname + " " + lname + " " + userDetails.get("mobile"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reattaching the freshly built adapter on every open lets the list reflect the
                // current items.
                if (getActivity() != null) {
                    drawerList.setAdapter(menuAdapter);
                }
                // The flag stays true until onDrawerClosed resets it, so other code can check
                // whether the drawer is open.
                AppUtils.flag = true;
                Log.i(TAG, "isNavOpened -----> " + AppUtils.flag);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // slideOffset runs from 0 (closed) to 1 (open), so toolbar alpha fades from 1 to
                // 0.5; at offset 0.5 it is 0.75.
                toolbar.setAlpha(1 - slideOffset / 2);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
                AppUtils.flag = false;
                Log.i(TAG, "isNavOpened -----> " + AppUtils.flag);
            }
        };
        drawerToggle.setDrawerIndicatorEnabled(false);
        try {
            drawerLayout.addDrawerListener(drawerToggle);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // syncState is posted to the layout's queue so it runs after the current pass, once the
        // drawer's open or closed state is settled.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    /**
     * Makes the root view focusable in touch mode and focused, so it receives key events. A
     * released back key then closes the drawer and consumes the event.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            try {
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                try {
                    // Only ACTION_UP is handled, so each back press closes the drawer once.
                    // Returning true stops further back handling; ACTION_DOWN and other keys
                    // return false and pass on.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        drawerLayout.closeDrawer(5);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        labels = getResources().getStringArray(R.array.nav_drawer_labels);
        iconNames = getResources().getStringArray(R.array.nav_icon);
        headerTitleIds = getResources().getIntArray(R.array.nav_drawer_headers);
    }

    /**
     * The initial header state follows the same logged-in or logged-out branches as
     * onDrawerOpened. The SessionManager created here is reused later by that callback and by the
     * header tap.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        bindViews(v);
        loginButton.setOnClickListener(createLoginClickListener());
        registerButton.setOnClickListener(createRegisterClickListener());
        if (getActivity() != null) {
            userSession = new SessionManager(getActivity());
        }
        if (userSession != null && userSession.isLoggedIn()) {
            loginButton.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
            try {
                if (getActivity() != null) {
                    menuAdapter = new NavDrawerAdapter(getActivity(), buildMenuItems());
                }
                fullNameView.setVisibility(View.VISIBLE);
                phoneNumberView.setVisibility(View.VISIBLE);
                // The phone number is set before the name logic, so it still shows if the name
                // handling throws.
                phoneNumberView.setText(userSession.getProfile().get("mobile"));
                avatarView.setVisibility(View.VISIBLE);
                String fname = userSession.getProfile().get("fname");
                String lname = userSession.getProfile().get("lname");
                if (fname.equals("null") && lname.equals("null")) {
                    fname = getActivity().getString(R.string.without);
                    lname = getActivity().getString(R.string.name);
                } else if (!fname.equals("null") && lname.equals("null"))
                    lname = "";
                else if (fname.equals("null") && !lname.equals("null"))
                    fname = "";

                fullNameView.setText(fname);

                fullNameView.append(" ");
                fullNameView.append(lname);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            loginButton.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.VISIBLE);
            if (getActivity() != null) {
                menuAdapter = new NavDrawerAdapter(getActivity(), buildMenuItems());
            }
        }

        // Tapping the header image opens the profile and closes the drawer only for a logged-in
        // session; otherwise the tap is ignored.
        ImageView headerImageView = v.findViewById(R.id.iv_header);
        headerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userSession != null && userSession.isLoggedIn()) {
                    openProfile();
                    drawerLayout.closeDrawer(5);
                }
            }
        });

        if (getActivity() != null) {
            drawerList.setAdapter(menuAdapter);
        }
        drawerList.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));

        // Row taps call the host listener and then close the drawer. If no listener was set, the
        // NullPointerException is swallowed before closeDrawer runs, so the drawer stays open.
        drawerList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    onItemSelectedListener.onItemSelected(position);
                    drawerLayout.closeDrawer(containerView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
        return v;
    }




    /**
     * Touch listener that only observes events: every intercepted event goes to the gesture
     * detector, and onInterceptTouchEvent always returns false, so the RecyclerView keeps
     * scrolling normally.
     */
    private static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private OnItemClickListener itemClickListener;

        RecyclerTouchListener(Context context, final OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                // Returning true here makes the detector report true only for the up event that
                // completes a single tap, which is the only case that fires a click.
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            try {
                // getChildAdapterPosition can return RecyclerView.NO_POSITION, which is -1, for a
                // child being removed; that value is passed on unchanged.
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null && itemClickListener != null && gestureDetector.onTouchEvent(e)) {
                    itemClickListener.onItemClick(rv.getChildAdapterPosition(child));
                }
            } catch (Exception te) {
                te.printStackTrace();
            }

            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }
    }

    /**
     * Implemented by the host. position is the adapter position, which is also the index into the
     * list built by buildMenuItems.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    /**
     * Package-private callback that connects RecyclerTouchListener to the fragment's row handling.
     */
    interface OnItemClickListener {
        void onItemClick(int position);
    }
}
