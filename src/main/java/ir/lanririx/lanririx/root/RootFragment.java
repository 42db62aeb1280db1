/*
 * Inflates the root layout of one section and places that section's fragment in its container. The
 * layout id travels from newInstance through the arguments to onCreate, and onCreateView picks the
 * child fragment from it. The choice runs through a transaction on the activity's support
 * FragmentManager.
 */
package ir.lanririx.lanririx.root;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.TabActivity;
import ir.lanririx.lanririx.f.airplane.AirplaneTabFragment;
import ir.lanririx.lanririx.f.airplane.AllTabFragment;
import ir.lanririx.lanririx.f.airplane.HotelTabFragment;
import ir.lanririx.lanririx.f.airplane.RentCarFragment;
import ir.lanririx.lanririx.f.airplane.TrainSearchFragment;
import ir.lanririx.lanririx.helper.AppUtils;

public class RootFragment extends Fragment {

    private int layoutXmlRes;

    public static RootFragment newInstance(int layoutXmlRes){
        RootFragment rootFragment = new RootFragment();
        Bundle args = new Bundle();
        args.putInt("layoutXmlRes",layoutXmlRes);
        rootFragment.setArguments(args);

        return rootFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, layoutXmlRes stays 0.
        if (getArguments()!=null)
            layoutXmlRes = getArguments().getInt("layoutXmlRes");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutXmlRes,container,false);

        // The transaction belongs to the activity's FragmentManager, not this fragment's child
        // manager, and commit runs asynchronously after this view is returned.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        switch (layoutXmlRes){

            case R.layout.fragment_root_flight:
                // AllTabFragment is used only in a Google Play build while TabActivity.allTabsMode
                // is set; every other flight case gets AirplaneTabFragment.
                if (AppUtils.isGooglePlayBuild()){
                    if (TabActivity.allTabsMode)
                        transaction.replace(R.id.container_root_flight, AllTabFragment.newInstance(), null);
                    else
                        transaction.replace(R.id.container_root_flight, AirplaneTabFragment.newInstance(), null);
                }else
                    transaction.replace(R.id.container_root_flight, AirplaneTabFragment.newInstance(), null);

                break;
            // Although it sits between the cases, default still matches only layout ids that no
            // case names, so any layout other than flight, train or rent car gets the hotel
            // fragment.
            default:
                transaction.replace(R.id.container_root_hotel, HotelTabFragment.newInstance(), "Hotel");
                break;
            case R.layout.fragment_root_train:
                transaction.replace(R.id.container_root_train, TrainSearchFragment.newInstance(), "TabTrain");
                break;
            case R.layout.fragment_root_rentcar:
                transaction.replace(R.id.container_root_rentcar, RentCarFragment.newInstance(), "RentCar");
                break;
        }

        // The transaction is committed only while isStateSaved() is false; otherwise nothing is
        // added and the container stays empty.
        if (!isStateSaved())
            transaction.commit();

        return view;
    }
}
