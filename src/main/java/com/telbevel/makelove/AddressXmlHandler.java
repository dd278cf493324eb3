/*
 * Builds a province, city and district tree from address XML via SAX callbacks. startElement
 * starts a new model for each opening tag and takes its values from attribute positions.
 * endElement attaches the finished model to the model one level up. The shared current-model
 * fields require districts to sit inside cities and cities inside provinces. getProvinces gives
 * the list filled so far.
 */
package com.telbevel.makelove;

import com.telbevel.makelove.bean.CityModel;
import com.telbevel.makelove.bean.DistrictModel;
import com.telbevel.makelove.bean.ProvinceModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AddressXmlHandler extends DefaultHandler {
    private List<ProvinceModel> provinces = new ArrayList<ProvinceModel>();
    /**
     * Models being filled. Each opening tag replaces one, and its closing tag appends it to the
     * current parent.
     */
    ProvinceModel province = new ProvinceModel();
    CityModel city = new CityModel();
    DistrictModel district = new DistrictModel();

    public List<ProvinceModel> getProvinces() {
        return provinces;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) {
        if (qName.equals("province")) {
            province = new ProvinceModel();
            // The name is the first attribute by position, whatever it is called; a district's
            // second attribute is its zipcode.
            province.setName(atts.getValue(0));
            province.setCityList(new ArrayList<CityModel>());
        } else if (qName.equals("city")) {
            city = new CityModel();
            city.setName(atts.getValue(0));
            city.setDistrictList(new ArrayList<DistrictModel>());
        } else if (qName.equals("district")) {
            district = new DistrictModel();
            district.setName(atts.getValue(0));
            district.setZipcode(atts.getValue(1));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // A district or city closed outside a parent is added to the last or initial parent
        // instead.
        if (qName.equals("district")) {
            city.getDistrictList().add(district);
        } else if (qName.equals("city")) {
            province.getCityList().add(city);
        } else if (qName.equals("province")) {
            provinces.add(province);
        }
    }
}
