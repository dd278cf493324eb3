/*
 * Reads the province_data.xml asset with SAX through AddressXmlHandler and turns it into lookup
 * tables for subclasses building an address picker. The first province, its first city and that
 * city's first district become the default selection. cityMap maps a province name to its city
 * names, districtMap maps a city name to its district names, and zipcodeMap maps a district name
 * to its zip code. Subclasses must call loadAddressData before reading these fields.
 */
package com.telbevel.makelove.view;

import android.app.Activity;
import android.content.res.AssetManager;

import com.telbevel.makelove.AddressXmlHandler;
import com.telbevel.makelove.bean.CityModel;
import com.telbevel.makelove.bean.DistrictModel;
import com.telbevel.makelove.bean.ProvinceModel;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class AddressSelectorBaseActivity extends Activity {
	protected String[] provinceNames;
	protected String selectedProvince;
	protected String selectedCity;

	/**
	 * All three maps are keyed by name alone, so a later city or district with the same name
	 * replaces the earlier entry.
	 */
	protected Map<String, String[]> cityMap = new HashMap<String, String[]>();
	protected Map<String, String[]> districtMap = new HashMap<String, String[]>();
	protected Map<String, String> zipcodeMap = new HashMap<String, String>();
	protected String selectedDistrict = "";
	protected String selectedZipcode = "";

	protected void loadAddressData() {
		AssetManager as = this.getAssets();
		try {
			InputStream is = as.open("province_data.xml");

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			AddressXmlHandler handler = new AddressXmlHandler();
			sp.parse(is, handler);

			is.close();

			List<ProvinceModel> provinceList = handler.getProvinces();

			if (provinceList != null && !provinceList.isEmpty()) {
				this.selectedProvince = provinceList.get(0).getName();
				List<CityModel> cityList = provinceList.get(0).getCityList();
				// Defaults are set only when the first province has at least one city. Otherwise
				// selectedCity stays null and the district and zip keep their empty values.
				if (cityList != null && !cityList.isEmpty()) {
					this.selectedCity = cityList.get(0).getName();
					List<DistrictModel> districtList = cityList.get(0).getDistrictList();
					this.selectedDistrict = districtList.get(0).getName();// 默认的
					this.selectedZipcode = districtList.get(0).getZipcode();// 默认的
				}
			}
			this.provinceNames = new String[provinceList.size()];
			for (int i = 0; i < provinceList.size(); i++) {
				// 遍历所有省的数据
				this.provinceNames[i] = provinceList.get(i).getName();
				List<CityModel> cityList = provinceList.get(i).getCityList();
				String[] cityNames = new String[cityList.size()];
				for (int j = 0; j < cityList.size(); j++) {
					// 遍历省下面的所有市的数据
					cityNames[j] = cityList.get(j).getName();
					List<DistrictModel> districtList = cityList.get(j).getDistrictList();
					String[] distrinctNameArray = new String[districtList.size()];

					DistrictModel[] distrinctArray = new DistrictModel[districtList.size()];

					for (int k = 0; k < districtList.size(); k++) {
						DistrictModel districtModel = new DistrictModel(districtList.get(k).getName(), districtList.get(k).getZipcode());
						this.zipcodeMap.put(districtList.get(k).getName(), districtList.get(k).getZipcode());
						distrinctArray[k] = districtModel;
						distrinctNameArray[k] = districtModel.getName();
					}
					this.districtMap.put(cityNames[j], distrinctNameArray);
				}
				this.cityMap.put(provinceList.get(i).getName(), cityNames);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
