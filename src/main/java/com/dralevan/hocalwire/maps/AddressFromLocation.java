/*
 * Reverse-geocodes one coordinate pair and turns the reply into display strings. Each constructor
 * stores latitude and longitude as text and immediately calls getAddress, which makes a blocking
 * request through AddressJSONFromUrl and copies named components of the first result into the
 * string fields. getCombined and getFullAddressCombined then join those fields from street level
 * up to country. getFullAddress packs a short address, the full comma list and a locality into one
 * map. Every field starts as "", so the builders treat an absent component like an empty one.
 */
package com.dralevan.hocalwire.maps;

import android.text.TextUtils;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressFromLocation {
    /**
     * Built in the field initializer, which runs before either constructor body, so RDAppManager
     * must already hold a Context or construction fails. The query ends in "latlng=", and
     * getAddress appends "lat,lng".
     */
    private final String PLACES_API_LAT_LNG = RDAppManager.getInstance().getContext().getString(R.string.geocode_api_base) + "?key=YOUR_API_KEY&latlng=";
    private static String TAG = "AddressFromLocation";
    /**
     * subloc3, subloc2, subloc1, subloc and adminLevel2 keep the first value found, while
     * adminLevel1 and country keep the last one seen.
     */
    private String route = "", subloc3 = "", subloc2 = "", subloc1 = "", subloc = "", adminLevel2 = "", adminLevel1 = "";
    private String country = "", locality_final = "";
    String lat = "", lng = "";
    private LatLng latlng;

    public AddressFromLocation(LatLng latlng) {
        this.latlng = latlng;
        lat = latlng.latitude + "";
        lng = latlng.longitude + "";
        getAddress();
    }

    public AddressFromLocation(String lat, String lng) {
        this.lat = lat;
        this.lng = lng;
        getAddress();
    }

    /**
     * Clears the component fields before the lookup; subloc and country are not in the list and
     * keep any earlier values on a repeated call. Any exception, including an empty result list or
     * a missing key, is logged and leaves the fields partly filled.
     */
    public void getAddress() {
        route = "";
        subloc3 = "";
        subloc2 = "";
        subloc1 = "";
        adminLevel2 = "";
        adminLevel1 = "";
        locality_final = "";
        try {
            JSONObject jsonObj = AddressJSONFromUrl.getJSONfromURL(PLACES_API_LAT_LNG + lat + "," + lng + "&sensor=true");
            Logger.error(TAG, "jsonObj === " + jsonObj + " : " + PLACES_API_LAT_LNG);
            if (jsonObj == null) {
                // With no reply at all, the coordinates themselves become the route. For example,
                // lat "12.5" and lng "77.1" give "12.5 N, 77.1 E", which getCombined then returns
                // as the whole address.
                route = lat + " N, " + lng + " E";
            } else {
                String status = jsonObj.getString("status");

                // A status other than OK leaves every component empty, so the builders return "".
                if (status.equalsIgnoreCase("OK")) {
                    JSONArray results = jsonObj.getJSONArray("results");
                    // Only the first result is read; getJSONObject(0) throws on an empty list,
                    // which the catch below absorbs.
                    JSONObject firstResult = results.getJSONObject(0);
                    JSONArray address_components = firstResult.getJSONArray("address_components");

                    for (int i = 0; i < address_components.length(); i++) {
                        JSONObject component = address_components.getJSONObject(i);
                        String long_name = component.getString("long_name");
                        JSONArray types = component.getJSONArray("types");
                        // Only the first entry of each component's types array decides its slot.
                        String Type = types.getString(0);

                        Logger.info(TAG, "Type fetched*********" + Type + "name :" + long_name);

                        // locality_final takes the first component whose leading type is one of
                        // these four, in reply order. For example, components typed route, then
                        // locality "L", then sublocality_level_1 "S" give "L".
                        if (!CommonUtils.isValidString(locality_final)) {
                            if (Type.equals("sublocality_level_1") || Type.equalsIgnoreCase("locality") || Type.equalsIgnoreCase("administrative_area_level_2") || Type.equalsIgnoreCase("administrative_area_level_1"))
                                locality_final = long_name;
                        }

                        if (!TextUtils.isEmpty(long_name) || !long_name.equals(null) || long_name.length() > 0 || long_name != "") {
                            // A street number sets route outright with a trailing space; a later
                            // route component fills route only when CommonUtils.isValidString
                            // rejects the current value.
                            if (Type.equalsIgnoreCase("street_number"))
                                route = long_name + " ";
                            else if (Type.equalsIgnoreCase("route")) {
                                if (!CommonUtils.isValidString(route))
                                    route = long_name;

                            } else if (Type.equalsIgnoreCase("sublocality_level_3")) {
                                if (!CommonUtils.isValidString(subloc3))
                                    subloc3 = long_name;
                            } else if (Type.equalsIgnoreCase("sublocality_level_2")) {
                                if (!CommonUtils.isValidString(subloc2))
                                    subloc2 = long_name;
                            } else if (Type.equalsIgnoreCase("sublocality_level_1")) {
                                if (!CommonUtils.isValidString(subloc1))
                                    subloc1 = long_name;

                            } else if (Type.equalsIgnoreCase("locality")) {
                                if (!CommonUtils.isValidString(subloc))
                                    subloc = long_name;
                            } else if (Type.equalsIgnoreCase("administrative_area_level_2")) {
                                if (!CommonUtils.isValidString(adminLevel2))
                                    adminLevel2 = long_name;
                            } else if (Type.equalsIgnoreCase("administrative_area_level_1"))
                                adminLevel1 = long_name;

                            else if (Type.equalsIgnoreCase("country"))
                                country = long_name;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Inside exception .... " + e);
            e.printStackTrace();
        }
    }

    /**
     * Builds a "##"-separated list for getFullAddress. A subloc3 value replaces route outright,
     * and subloc2 is used only when nothing is set yet, so at most one of these three leads. The
     * higher levels are appended in order unless their text already occurs in the string. For
     * example, route "R", subloc1 "S", subloc "L", adminLevel1 "A" and country "C" give
     * "R##S##L##A##C".
     */
    public String getCombined() {
        String fullAddr = "";
        if (CommonUtils.isValidString(route))
            fullAddr = route;
        if (CommonUtils.isValidString(subloc3))
            fullAddr = subloc3;
        if (CommonUtils.isValidString(subloc2)) {
            if (!CommonUtils.isValidString(fullAddr))
                fullAddr = subloc2;
        }
        if (CommonUtils.isValidString(subloc1)) {
            if (!CommonUtils.isValidString(fullAddr))
                fullAddr = subloc1;
            else {
                // The check is a substring test, so a name contained in an earlier part, such as
                // "Park" after "Park Street", is left out.
                if (fullAddr.indexOf(subloc1) < 0)
                    fullAddr = fullAddr + "##" + subloc1;
            }
        }
        if (CommonUtils.isValidString(subloc)) {
            if (!CommonUtils.isValidString(fullAddr))
                fullAddr = subloc;
            else {
                if (fullAddr.indexOf(subloc) < 0)
                    fullAddr = fullAddr + "##" + subloc;
            }
        }
        if (CommonUtils.isValidString(adminLevel2)) {
            if (!CommonUtils.isValidString(fullAddr))
                fullAddr = adminLevel2;
            else {
                if (fullAddr.indexOf(adminLevel2) < 0)
                    fullAddr = fullAddr + "##" + adminLevel2;
            }
        }
        if (CommonUtils.isValidString(adminLevel1)) {
            if (!CommonUtils.isValidString(fullAddr))
                fullAddr = adminLevel1;
            else {
                if (fullAddr.indexOf(adminLevel1) < 0)
                    fullAddr = fullAddr + "##" + adminLevel1;
            }
        }
        if (CommonUtils.isValidString(country)) {
            if (!CommonUtils.isValidString(fullAddr))
                fullAddr = country;
            else {
                if (fullAddr.indexOf(country) < 0) {
                    fullAddr = fullAddr + "##" + country;
                }
            }
        }
        return fullAddr;
    }

    /**
     * Uses the same ordering, but every level from route to country is joined with commas, and the
     * same substring test skips repeats. For example, route "R", subloc2 "T", subloc "L" and
     * country "C" give "R,T,L,C"; the result feeds the "fullAddress" entry.
     */
    public String getFullAddressCombined() {
        String fullAddr = "";
        if (CommonUtils.isValidString(route)) {
            // fullAddr is still empty here, so a valid route always becomes the start.
            if (!CommonUtils.isValidString(fullAddr))
                fullAddr = route;
            else
                if (fullAddr.indexOf(route) < 0)
                    fullAddr = fullAddr + "," + route;

        }
        if (CommonUtils.isValidString(subloc3)) {
            if (!CommonUtils.isValidString(fullAddr))
                fullAddr = subloc3;
            else {
                if(fullAddr.indexOf(subloc3)<0)
                    fullAddr = fullAddr + "," + subloc3;
            }
        }
        if (CommonUtils.isValidString(subloc2)) {
            if (!CommonUtils.isValidString(fullAddr))
                fullAddr = subloc2;
            else {
                if(fullAddr.indexOf(subloc2)<0)
                    fullAddr = fullAddr + "," + subloc2;
            }
        }
        if (CommonUtils.isValidString(subloc1)) {
            if (!CommonUtils.isValidString(fullAddr))
                fullAddr = subloc1;
            else {
                if(fullAddr.indexOf(subloc1)<0)
                    fullAddr = fullAddr + "," + subloc1;
            }
        }
        if (CommonUtils.isValidString(subloc)) {
            if (!CommonUtils.isValidString(fullAddr))
                fullAddr = subloc;
            else {
                if(fullAddr.indexOf(subloc)<0)
                fullAddr = fullAddr + "," + subloc;
            }
        }
        if (CommonUtils.isValidString(adminLevel2)) {
            if (!CommonUtils.isValidString(fullAddr))
                fullAddr = adminLevel2;
            else {
                if(fullAddr.indexOf(adminLevel2)<0)
                    fullAddr = fullAddr + "," + adminLevel2;
            }
        }
        if (CommonUtils.isValidString(adminLevel1)) {
            if (!CommonUtils.isValidString(fullAddr))
                fullAddr = adminLevel1;
            else {
                if(fullAddr.indexOf(adminLevel1)<0)
                    fullAddr = fullAddr + "," + adminLevel1;
            }
        }
        if (CommonUtils.isValidString(country)) {
            if (!CommonUtils.isValidString(fullAddr))
                fullAddr = country;
            else {
                if(fullAddr.indexOf(country)<0) {
                    fullAddr = fullAddr + "," + country;
                }
            }
        }
        return fullAddr;
    }

    /**
     * Returns three entries: "address" holds at most the first three "##" parts of getCombined
     * joined by ", ", "fullAddress" holds the comma list, and "locality" holds the chosen
     * locality.
     */
    public HashMap<String, String> getFullAddress() {
        HashMap<String, String> address;
        String ad = getCombined();
        Logger.showCallStack();
        address = new HashMap<String, String>();
        String fullAddr[] = ad.split("##");
        int no_of_lines = 2;

        String addr = "";
        String fullAddress = getFullAddressCombined();
        StringBuilder sb = new StringBuilder();
        // Parts 0 and 1 get a trailing ", ", while part 2 is added bare and ends the loop; for
        // example, "R##S##L##A" gives "R, S, L".
        for (int i = 0; i < fullAddr.length; i++) {
            Logger.debug(TAG, " Fetched Address = " + fullAddr[i]);
            if (i >= no_of_lines) {
                sb.append(fullAddr[i]);
                break;
            } else {
                sb.append(fullAddr[i]).append(", ");
            }
        }
        // An empty getCombined result splits into a single empty part, so addr is ", " here and
        // the trim below reduces it to "".
        addr = sb.toString();
        Logger.debug(TAG, "final Address = " + addr);
        // When fewer than three parts exist the string ends in ", ", which is cut.
        if (addr.length() > 1 && addr.lastIndexOf(", ") == addr.length() - 2)
            addr = addr.substring(0, addr.length() - 2);
        // When getAddress found no locality, this falls back through subloc1, subloc, adminLevel2,
        // adminLevel1 and country. The choice is written back to the field, so later calls reuse
        // it.
        if (!CommonUtils.isValidString(locality_final)) {
            locality_final = subloc1;
            if (!CommonUtils.isValidString(locality_final)) {
                locality_final = subloc;
                if (!CommonUtils.isValidString(locality_final)) {
                    locality_final = adminLevel2;
                    if (!CommonUtils.isValidString(locality_final)) {
                        locality_final = adminLevel1;
                        if (!CommonUtils.isValidString(locality_final)) {
                            locality_final = country;
                        }
                    }
                }

            }
        }
        address.put("locality", locality_final);
        address.put("fullAddress", fullAddress);
        address.put("address", addr);
        Logger.info(TAG, "locality_final set is:" + locality_final);
        return address;
    }

}
