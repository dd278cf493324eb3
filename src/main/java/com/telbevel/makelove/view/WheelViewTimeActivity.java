/*
 * Lets the user choose a province, city and district on three linked wheels, using the name arrays
 * and maps filled by the base class's loadAddressData. Turning the province wheel refills the
 * cities and resets them to the first entry, which in turn refills the districts. Turning the city
 * wheel refills only the districts. Turning the district wheel records the district and looks up
 * its zipcode. Confirm returns the combined address in an Intent extra, and cancel just finishes.
 */
package com.telbevel.makelove.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telbevel.makelove.R;
import com.telbevel.makelove.widget.address.ArrayWheelAdapter;
import com.telbevel.makelove.widget.address.OnWheelChangedListener;
import com.telbevel.makelove.widget.address.WheelView;

/**
 * Address select activity
 */
public class WheelViewTimeActivity extends AddressSelectorBaseActivity implements
        View.OnClickListener,OnWheelChangedListener {

    // Wheel views
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;

    // Confirm & Cancel button
    private Button sureButton;
    private Button cancelButton;

    private WheelViewTimeActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_select);
        activity = this;

        findViews();
        setListeners();
        // Must come after setListeners and findViews, since the wheels are filled through the
        // found views.
        initWheels();
    }

    private void findViews() {
        provinceWheel = (WheelView) findViewById(R.id.id_province);
        cityWheel = (WheelView) findViewById(R.id.id_city);
        districtWheel = (WheelView) findViewById(R.id.id_district);
        sureButton = (Button) findViewById(R.id.btn_sure);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
    }

    private void setListeners() {
        provinceWheel.addChangeListener(this);
        cityWheel.addChangeListener(this);
        districtWheel.addChangeListener(this);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void initWheels() {
        // Fills provinceNames and the city, district and zipcode maps, so it must run before any
        // wheel is given data.
        loadAddressData();

        // Initialize wheels
        provinceWheel
                .setViewAdapter(new ArrayWheelAdapter<String>(activity, provinceNames));
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        districtWheel.setVisibleItems(7);
        updateCities();
        updateDistricts();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            updateCities();
        } else if (wheel == cityWheel) {
            updateDistricts();
        } else if (wheel == districtWheel) {
            // newValue indexes the districts of selectedCity, so it relies on selectedCity
            // matching the list currently on the wheel.
            String[] districts = districtMap.get(selectedCity);
            // The blank fallback row of a city with no districts selects no district.
            selectedDistrict = districts == null || districts.length == 0 ? "" : districts[newValue];
            selectedZipcode=zipcodeMap.get(selectedDistrict);
        }
    }

    private void updateDistricts() {
        // After a province change, updateCities has already reset the city wheel to 0, so this
        // reads the first city.
        int cityIndex = cityWheel.getCurrentItem();
        String[] cities = cityMap.get(selectedProvince);
        // The blank fallback row of a province with no cities selects no city.
        selectedCity = cities == null || cities.length == 0 ? "" : cities[cityIndex];
        String[] districtArr = districtMap.get(selectedCity);
        // A city missing from the map gets one blank row, so the wheel always has an item.
        if (districtArr == null) {
            districtArr = new String[]
                    {""};
        }
        districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(this,
                districtArr));
        // Moves the wheel back to the first district; selectedDistrict itself is set only in the
        // district branch of onChanged.
        districtWheel.setCurrentItem(0);
    }

    private void updateCities() {
        int provinceIndex = provinceWheel.getCurrentItem();
        // The province wheel's index maps directly into provinceNames, the same array given to its
        // adapter.
        selectedProvince = provinceNames[provinceIndex];
        String[] cityArr = cityMap.get(selectedProvince);
        // A province missing from the map gets a single blank row, and updateDistricts then treats
        // that as no city.
        if (cityArr == null) {
            cityArr = new String[]
                    {""};
        }
        cityWheel
                .setViewAdapter(new ArrayWheelAdapter<String>(this, cityArr));
        cityWheel.setCurrentItem(0);
        updateDistricts();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                Intent intent=new Intent();
                // The address is the three names joined by single spaces. The result code is
                // RESULT_CANCELED, so the caller must read the "address" extra rather than test
                // for RESULT_OK.
                intent.putExtra("address",selectedProvince+" "+selectedCity+" "+selectedDistrict);
                activity.setResult(RESULT_CANCELED,intent);
                activity.finish();
                break;
            case R.id.btn_cancel:
                // No result is set, so the caller receives the Activity default of RESULT_CANCELED
                // with no "address" extra.
                activity.finish();
                break;

            default:
                break;
        }
    }

}
