/*
 * Shows the VAS_LIST exchanger's services in a plain two-line list and keeps the list in step with
 * that exchanger. onCreateView builds the adapter and enrolls a callback that copies each new
 * SERVICESja array into myServices; it calls fetch when the exchanger has no valid data.
 * onDestroyView removes that callback. Returning from DetailsActivity with RESULT_OK calls fetch
 * again, so the list reflects the change.
 */
package com.telvelix.phone.LibraryDomain.UI.Fragments.Dependent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvelix.phone.LibraryDomain.Command.FetchVas;
import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.UI.Activities.DetailsActivity;
import com.telvelix.phone.LibraryDomain.Utilites.HumanReadableUtil;
import com.telvelix.phone.LibraryDomain.Utilites.ResourcesUtils;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidBindHelper;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedCommandFactory;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeModified;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangerCallback;
import com.telvelix.phone.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The services of VAS_LIST, the account's own and those on offer (fetched when the list holds no
 * data). A tap opens the service's details, where it can be subscribed; a subscription fetches the
 * list again. The access token comes from the hosting activity's M_ACCESS_TOKEN extra.
 */
public class FpServicesListFragment extends Fragment {
    /**
     * Backing list of the adapter. It is changed only in the VAS_LIST callback, and each change is
     * followed by notifyDataSetChanged.
     */
    private final ArrayList<JSONObject> myServices = new ArrayList<>();
    private ArrayAdapter<JSONObject> myAdapter;
    /**
     * The callback enrolled on VAS_LIST, kept so onDestroyView can dismiss that same object; it is
     * null between views.
     */
    private DataExchangerCallback myVasListCallback;
    private AndroidBindHelper myBinder;

    public static Fragment createFragment() {
        return new FpServicesListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ResourcesUtils res = ResourcesUtils.access(getActivity());
        myBinder = new AndroidBindHelper(new TypedCommandFactory<>(new AndroidCentralizedCommandHelper(getActivity()), null));
        // The base getView fills text1 with the JSON text, so both lines are overwritten here. A
        // price that is not a number shows as given, and "-1" shows as zero with the currency
        // symbol. A subscribed service wraps the price in service_active.
        myAdapter = new ArrayAdapter<JSONObject>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, myServices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                JSONObject vas = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(vas.optString(Syms.Vas.NAMEs));
                String price = HumanReadableUtil.of().humanReadablePrice(res, vas.optString(Syms.Vas.PRICEs));
                ((TextView) row.findViewById(android.R.id.text2)).setText(vas.optBoolean(Syms.Vas.SUBSCRIPTEDb)
                        ? res.getString(R.string.service_active, price) : price);
                return row;
            }
        };
        ListView list = new ListView(getActivity());
        list.setAdapter(myAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index myServices directly because the list has no header rows.
                JSONObject vas = myServices.get(position);
                Intent intent = new Intent(getActivity(), DetailsActivity.class)
                        .putExtra(Syms.RequestCategory.REQUEST_CATEGORY, Syms.RequestCategory.SERVICESs)
                        .putExtra(Syms.Vas.VASjson, vas.toString())
                        .putExtra("title", vas.optString(Syms.Vas.NAMEs))
                        .putExtra("M_ACCESS_TOKEN", accessToken());
                // The request code lets onActivityResult recognise this return and refetch.
                startActivityForResult(intent, Syms.RequestCode.DetailsForService);
            }
        });

        DataExchanger vasList = DataExchangeCenter.singleton().getOrCreate(Syms.Vas.VAS_LIST);
        // The returned callback is stored so the same instance can be dismissed later.
        myVasListCallback = vasList.enrollIfNotFound(true, myVasListCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modification) {
                // Each update replaces the whole list instead of merging, so services no longer in
                // the data disappear.
                myServices.clear();
                myServices.addAll(modification.getNew().getArray(Syms.Vas.SERVICESja));
                myAdapter.notifyDataSetChanged();
            }
        });
        // Fetches only when the exchanger holds no valid data; otherwise the list already
        // published is used without a new request.
        if (!vasList.isValid()) fetch();
        return list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as backing out of the details, leaves the list as it is.
        if (requestCode == Syms.RequestCode.DetailsForService && resultCode == Activity.RESULT_OK) fetch();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the exchanger would keep calling into the adapter of a destroyed view.
        // Clearing the field lets the next onCreateView enroll afresh.
        DataExchangeCenter.singleton().getOrCreate(Syms.Vas.VAS_LIST).dismissOnChange(myVasListCallback);
        myVasListCallback = null;
    }

    private String accessToken() {
        // Null when the hosting activity was started without the extra; that null is passed to
        // DetailsActivity and FetchVas unchanged.
        return getActivity().getIntent().getStringExtra("M_ACCESS_TOKEN");
    }

    private void fetch() {
        try {
            FetchVas fetchVas = myBinder.accessCommand(FetchVas.class);
            // The input must be stored before sysInvoke. A failure is only printed, and the list
            // keeps its current items. New items reach the screen only through the VAS_LIST
            // callback.
            fetchVas.genOrStoreInput(FetchVas.REQUIRED.PARAMS, new Data().put(FetchVas.REQUIRED.M_ACCESS_TOKEN, accessToken()));
            fetchVas.sysInvoke();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
