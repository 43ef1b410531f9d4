/*
 * Holds two fixed lookup tables keyed by two-letter country codes: one maps to international
 * calling codes written with a leading "+", the other to English country names. getInstance
 * creates the single instance and fills both tables on its first call, so every lookup should go
 * through an object obtained from it. getCommonKeys joins the two tables into a list of codes
 * ordered by country name. The reverse lookups scan the calling-code table and return "IN" or
 * "NOT_FOUND" when nothing matches. Both tables are static HashMaps shared by every caller,
 * including through the two getAll methods.
 */
package com.app.zorooms.utils.countrycallingcode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances carry no data of their own. Everything lives in the static maps, so the single
 * instance from getInstance serves only to make sure those maps are loaded before use.
 */
public class CountryCallingCodeDataSource {

    /**
     * Fallback returned by getCountryCodeByCallingCode when no calling code matches, and the value
     * isDefaultSelectedCountryCode compares against. It is itself a key in both tables, mapping to
     * "+91" and "India".
     */
    public static final String DEFAULT_SELECTED_COUNTRYCODE = "IN";
    /**
     * Returned by getCountryCodeByEnteredCallingCode on a miss. It is not a key in either table,
     * so passing it on to getCallingCode or getCountryName yields null. It lets callers tell a
     * miss apart from a real match on "IN".
     */
    public static final String ENTERED_COUNTRYCODE_NOT_FOUND = "NOT_FOUND";

    /**
     * Stays null until the first getInstance call, which is also the only point where the two maps
     * are filled.
     */
    private static CountryCallingCodeDataSource mInstance;
    /**
     * Keyed by upper-case two-letter code, with values such as "+91" or "+1-684" kept exactly as
     * written. Several codes share one value, e.g. "+1" for "CA" and "US". Empty until
     * loadCountryCodeToCallingCode runs from getInstance.
     */
    private static Map<String, String> countryCodeToCallingCode = new HashMap<String, String>();
    /**
     * Uses the same upper-case keys as the calling-code table, with English names as values.
     * HashMap iteration order is unspecified, so getCommonKeys sorts by value to get a predictable
     * name order.
     */
    private static Map<String, String> countryCodeToCountryName = new HashMap<String, String>();



    /**
     * Returns the static instance of CountryCallingCodeDataSource. Will create one if nonexistent.
     */
    public static CountryCallingCodeDataSource getInstance() {
        // Only the first call creates the instance and runs both loaders. Later calls return the
        // same object and skip the loaders, so the put calls run once per class load along this
        // path.
        if (mInstance == null) {
            mInstance = new CountryCallingCodeDataSource();
            // The two loaders fill separate maps and never read each other, so their relative
            // order does not matter. Both finish before the instance is returned, so any lookup on
            // that instance sees full tables.
            loadCountryCodeToCallingCode();
            loadCountryCodeToCountryName();
        }

        // The same object is returned on every call after the first.
        return mInstance;
    }

    /**
     * Private constructor to stop outside instantiation
     */
    private CountryCallingCodeDataSource() {
    }

    /**
     * Returns true if country code provided is same as DEFAULT_SELECTED_COUNTRYCODE
     */
    public boolean isDefaultSelectedCountryCode(String countryCode) {
        // Comparison is exact and case-sensitive: "IN" gives true, "in" gives false. A null
        // argument throws NullPointerException, because equals is called on it.
        return countryCode.equals(DEFAULT_SELECTED_COUNTRYCODE);
    }


    /**
     * Returns an arraylist of all the common countrycode in both countryCodeToCallingCode and countryCodeToCountryName,
     * ordered by country name
     * Common countrycode is an important filtering to make sure both callingcode and country name exits for a country
     */
    public ArrayList<String> getCommonKeys() {
        // Starts empty, so if either map were null the caller would still get an empty list rather
        // than null.
        ArrayList<String> keysList = new ArrayList<String>();
        if (countryCodeToCountryName != null && countryCodeToCallingCode != null) {
            Map<String, String> sortedMap;
            // sort initially from countryCodeToCountryName
            sortedMap = sortByComparator(countryCodeToCountryName);
            // This keySet is a live view of the sorted copy and iterates in insertion order, which
            // is ascending country name. For example, "Aland Islands" ("AX") comes before
            // "Albania" ("AL") because 'a' precedes 'b' at the third character.
            Set<String> keysCountryCodeToCountryName = sortedMap.keySet();
            Set<String> keysCountryCodeToCallingCode = countryCodeToCallingCode.keySet();
            // will return common keys only
            keysCountryCodeToCountryName.retainAll(keysCountryCodeToCallingCode);
            // Copies the filtered keys into a new ArrayList, so the caller can change the result
            // without touching either table. Both tables contain "AF", "AX", "AL" and "DZ", so the
            // list begins with those four, in that order.
            for (String countryCode : keysCountryCodeToCountryName) {
                keysList.add(countryCode);
            }
        }
        return keysList;
    }


    /**
     * Sort Map by value ascending O(n logn)
     */
    private static Map<String, String> sortByComparator(Map<String, String> unsortMap) {

        // Convert Map to List
        List<Map.Entry<String, String>> list =
                new LinkedList<Map.Entry<String, String>>(unsortMap.entrySet());

        // Sort list with comparator, to compare the Map values
        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
            // Orders entries by value with String.compareTo, which compares UTF-16 code units. It
            // is case-sensitive, so every upper-case letter sorts before every lower-case one, and
            // a name that is a prefix of another comes first, e.g. "Congo" before "Congo, The
            // Democratic Republic of the". A null value would throw NullPointerException here.
            @Override
            public int compare(Map.Entry<String, String> o1,
                               Map.Entry<String, String> o2) {
                // "Korea, Democratic People's Republic of" and "Korea, Republic of" first differ
                // at 'D' against 'R', so "KP" is placed before "KR". Collections.sort is stable,
                // so entries with equal names would keep the unspecified order they had in the
                // source HashMap.
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        // Convert sorted list back to a Map
        Map<String, String> sortedMap = new LinkedHashMap<String, String>();
        // Re-inserts the entries in sorted order. A LinkedHashMap is needed because it iterates in
        // insertion order, while a HashMap would scatter the sorted entries again.
        for (Iterator<Map.Entry<String, String>> it = list.iterator(); it.hasNext(); ) {
            // Entries come back in ascending value order, because the list was sorted above.
            Map.Entry<String, String> entry = it.next();
            // The keys all come from one map, so none repeat, each put adds a new entry, and the
            // result has as many entries as the input.
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        // A fresh map is built on each call; it shares only the key and value strings with
        // unsortMap.
        return sortedMap;
    }


    /**
     * Given callingCode, find the corresponding countryCode
     * This will return default countryCodes (DEFAULT_SELECTED_COUNTRYCODE = "IN"), if no countryCode is found
     *
     * @param callingCode (e.g. "+91")
     * @return the iso code of the calling code, or DEFAULT_SELECTED_COUNTRYCODE in the case of no country code found
     */
    public String getCountryCodeByCallingCode(String callingCode) {
        // Starts from the fallback, so a miss, an empty table or a null callingCode all return
        // "IN" without an exception, since equals(null) is false.
        String countryCode = DEFAULT_SELECTED_COUNTRYCODE;

        // Linear scan over every code, O(n) per call, because the table is keyed by country code
        // and no reverse map is kept.
        Set<String> keysCountryCodeToCallingCode = countryCodeToCallingCode.keySet();
        for (String key : keysCountryCodeToCallingCode) {
            // Matching is exact string equality: "+91" finds "IN", but "91" or "+ 91" matches
            // nothing and falls back to "IN". Several codes share one calling code, e.g. "+44" for
            // "GG", "IM", "JE" and "GB". HashMap iteration order is unspecified, so which of them
            // is returned is not decided by the order of the put calls.
            if (countryCodeToCallingCode.get(key).equals(callingCode)) {
                countryCode = key;
                // Stops at the first match, so only one country code is returned even when several
                // share the calling code.
                break;
            }
        }
        // Always either a key of the calling-code table or "IN", never null.
        return countryCode;
    }


    /**
     * Given callingCode, find the corresponding countryCode
     * This will return ENTERED_COUNTRYCODE_NOT_FOUND ("NOT_FOUND"), if no countryCode is found
     *
     * @param callingCode (e.g. "+91")
     * @return the iso code of the calling code, or ENTERED_COUNTRYCODE_NOT_FOUND in the case of no country code found
     */
    public String getCountryCodeByEnteredCallingCode(String callingCode) {
        // Same scan as getCountryCodeByCallingCode, differing only in this starting value. A miss
        // yields "NOT_FOUND", so a caller checking typed input can tell "no such calling code"
        // from a genuine "+91" match on "IN".
        String countryCode = ENTERED_COUNTRYCODE_NOT_FOUND;

        Set<String> keysCountryCodeToCallingCode = countryCodeToCallingCode.keySet();
        for (String key : keysCountryCodeToCallingCode) {
            // Uses the same exact, case-sensitive, order-dependent matching as the other reverse
            // lookup. For example, "+1" may yield "CA" or "US" depending on HashMap iteration
            // order, and a null input returns "NOT_FOUND".
            if (countryCodeToCallingCode.get(key).equals(callingCode)) {
                countryCode = key;
                break;
            }
        }
        // Always either a key of the calling-code table or "NOT_FOUND", never null.
        return countryCode;
    }


    /**
     * Given country iso code, find the calling code
     *
     * @param countryCode (2 letter iso code)
     * @return calling code with "+", or null in the case of no output found
     */
    public String getCallingCode(String countryCode) {
        // The argument is upper-cased first, so "in" and "IN" both give "+91". A null argument
        // throws NullPointerException, and a code missing from the table, such as "XX", gives
        // null.
        return countryCodeToCallingCode.get(countryCode.toUpperCase());
    }


    /**
     * Return a {@link java.util.Map} contains (String, String) pairs corresponding to (COUNTRY ISO code, CallingCode)
     */
    public Map<String, String> getAllCountryCodeToCallingCode() {
        // Returns the shared static map itself, not a copy. A caller's put or remove therefore
        // changes the results of every later lookup and of getCommonKeys.
        return countryCodeToCallingCode;
    }


    /**
     * Given country iso code, find the country name
     *
     * @param code (2 letter iso code)
     * @return country name, or null in the case of no output found
     */
    public String getCountryName(String code) {
        // Upper-cases the argument like getCallingCode, so "de" gives "Germany". A null argument
        // throws NullPointerException, and a code missing from the name table gives null.
        return countryCodeToCountryName.get(code.toUpperCase());
    }


    /**
     * Return a {@link java.util.Map} contains (String, String) pairs corresponding to (COUNTRY ISO code, countryName)
     */
    public Map<String, String> getAllCountryCodeToCountryName() {
        // Also returns the live shared map, so changes made through it show up in getCountryName
        // and in the names used to order getCommonKeys.
        return countryCodeToCountryName;
    }

    /**
     * HashMap -> country ISO codes to countryName mapping
     * Below countryname is one of the most common English name of that country code, ignoring rare cases
     */
    private static void loadCountryCodeToCountryName() {
        // Entries are written in alphabetical order of name, but a HashMap keeps no insertion
        // order, so getCommonKeys sorts by value instead of relying on this sequence. A repeated
        // key here would silently replace the earlier name.
        countryCodeToCountryName.put("AF", "Afghanistan");
        countryCodeToCountryName.put("AX", "Aland Islands");
        countryCodeToCountryName.put("AL", "Albania");
        countryCodeToCountryName.put("DZ", "Algeria");
        // This name has no space, and compareTo sorts it as written: "AmericanSamoa" still lands
        // before "Andorra" because 'm' precedes 'n'.
        countryCodeToCountryName.put("AS", "AmericanSamoa");
        countryCodeToCountryName.put("AD", "Andorra");
        countryCodeToCountryName.put("AO", "Angola");
        countryCodeToCountryName.put("AI", "Anguilla");
        countryCodeToCountryName.put("AQ", "Antarctica");
        countryCodeToCountryName.put("AG", "Antigua and Barbuda");
        countryCodeToCountryName.put("AR", "Argentina");
        countryCodeToCountryName.put("AM", "Armenia");
        countryCodeToCountryName.put("AW", "Aruba");
        countryCodeToCountryName.put("AU", "Australia");
        countryCodeToCountryName.put("AT", "Austria");
        countryCodeToCountryName.put("AZ", "Azerbaijan");
        countryCodeToCountryName.put("BS", "Bahamas");
        countryCodeToCountryName.put("BH", "Bahrain");
        countryCodeToCountryName.put("BD", "Bangladesh");
        countryCodeToCountryName.put("BB", "Barbados");
        countryCodeToCountryName.put("BY", "Belarus");
        countryCodeToCountryName.put("BE", "Belgium");
        countryCodeToCountryName.put("BZ", "Belize");
        countryCodeToCountryName.put("BJ", "Benin");
        countryCodeToCountryName.put("BM", "Bermuda");
        countryCodeToCountryName.put("BT", "Bhutan");
        countryCodeToCountryName.put("BO", "Bolivia, Plurinational State of");
        countryCodeToCountryName.put("BA", "Bosnia and Herzegovina");
        countryCodeToCountryName.put("BW", "Botswana");
        countryCodeToCountryName.put("BR", "Brazil");
        countryCodeToCountryName.put("IO", "British Indian Ocean Territory");
        countryCodeToCountryName.put("BN", "Brunei Darussalam");
        countryCodeToCountryName.put("BG", "Bulgaria");
        countryCodeToCountryName.put("BF", "Burkina Faso");
        countryCodeToCountryName.put("BI", "Burundi");
        countryCodeToCountryName.put("KH", "Cambodia");
        countryCodeToCountryName.put("CM", "Cameroon");
        countryCodeToCountryName.put("CA", "Canada");
        countryCodeToCountryName.put("CV", "Cape Verde");
        countryCodeToCountryName.put("KY", "Cayman Islands");
        countryCodeToCountryName.put("CF", "Central African Republic");
        countryCodeToCountryName.put("TD", "Chad");
        countryCodeToCountryName.put("CL", "Chile");
        countryCodeToCountryName.put("CN", "China");
        countryCodeToCountryName.put("CX", "Christmas Island");
        countryCodeToCountryName.put("CC", "Cocos (Keeling) Islands");
        countryCodeToCountryName.put("CO", "Colombia");
        countryCodeToCountryName.put("KM", "Comoros");
        countryCodeToCountryName.put("CG", "Congo");
        countryCodeToCountryName.put("CD", "Congo, The Democratic Republic of the");
        countryCodeToCountryName.put("CK", "Cook Islands");
        countryCodeToCountryName.put("CR", "Costa Rica");
        countryCodeToCountryName.put("CI", "Cote d'Ivoire");
        countryCodeToCountryName.put("HR", "Croatia");
        countryCodeToCountryName.put("CU", "Cuba");
        countryCodeToCountryName.put("CY", "Cyprus");
        countryCodeToCountryName.put("CZ", "Czech Republic");
        countryCodeToCountryName.put("DK", "Denmark");
        countryCodeToCountryName.put("DJ", "Djibouti");
        countryCodeToCountryName.put("DM", "Dominica");
        countryCodeToCountryName.put("DO", "Dominican Republic");
        countryCodeToCountryName.put("EC", "Ecuador");
        countryCodeToCountryName.put("EG", "Egypt");
        countryCodeToCountryName.put("SV", "El Salvador");
        countryCodeToCountryName.put("GQ", "Equatorial Guinea");
        countryCodeToCountryName.put("ER", "Eritrea");
        countryCodeToCountryName.put("EE", "Estonia");
        countryCodeToCountryName.put("ET", "Ethiopia");
        countryCodeToCountryName.put("FK", "Falkland Islands (Malvinas)");
        countryCodeToCountryName.put("FO", "Faroe Islands");
        countryCodeToCountryName.put("FJ", "Fiji");
        countryCodeToCountryName.put("FI", "Finland");
        countryCodeToCountryName.put("FR", "France");
        countryCodeToCountryName.put("GF", "French Guiana");
        countryCodeToCountryName.put("PF", "French Polynesia");
        countryCodeToCountryName.put("GA", "Gabon");
        countryCodeToCountryName.put("GM", "Gambia");
        countryCodeToCountryName.put("GE", "Georgia");
        countryCodeToCountryName.put("DE", "Germany");
        countryCodeToCountryName.put("GH", "Ghana");
        countryCodeToCountryName.put("GI", "Gibraltar");
        countryCodeToCountryName.put("GR", "Greece");
        countryCodeToCountryName.put("GL", "Greenland");
        countryCodeToCountryName.put("GD", "Grenada");
        countryCodeToCountryName.put("GP", "Guadeloupe");
        countryCodeToCountryName.put("GU", "Guam");
        countryCodeToCountryName.put("GT", "Guatemala");
        countryCodeToCountryName.put("GG", "Guernsey");
        countryCodeToCountryName.put("GN", "Guinea");
        countryCodeToCountryName.put("GW", "Guinea-Bissau");
        countryCodeToCountryName.put("GY", "Guyana");
        countryCodeToCountryName.put("HT", "Haiti");
        countryCodeToCountryName.put("VA", "Holy See (Vatican City State)");
        countryCodeToCountryName.put("HN", "Honduras");
        countryCodeToCountryName.put("HK", "Hong Kong");
        countryCodeToCountryName.put("HU", "Hungary");
        countryCodeToCountryName.put("IS", "Iceland");
        // "IN" is the value of DEFAULT_SELECTED_COUNTRYCODE, so this is the name shown for the
        // country that getCountryCodeByCallingCode falls back to on a miss.
        countryCodeToCountryName.put("IN", "India");
        countryCodeToCountryName.put("ID", "Indonesia");
        countryCodeToCountryName.put("IR", "Iran, Islamic Republic of");
        countryCodeToCountryName.put("IQ", "Iraq");
        countryCodeToCountryName.put("IE", "Ireland");
        countryCodeToCountryName.put("IM", "Isle of Man");
        countryCodeToCountryName.put("IL", "Israel");
        countryCodeToCountryName.put("IT", "Italy");
        countryCodeToCountryName.put("JM", "Jamaica");
        countryCodeToCountryName.put("JP", "Japan");
        countryCodeToCountryName.put("JE", "Jersey");
        countryCodeToCountryName.put("JO", "Jordan");
        countryCodeToCountryName.put("KZ", "Kazakhstan");
        countryCodeToCountryName.put("KE", "Kenya");
        countryCodeToCountryName.put("KI", "Kiribati");
        countryCodeToCountryName.put("KP", "Korea, Democratic People's Republic of");
        countryCodeToCountryName.put("KR", "Korea, Republic of");
        countryCodeToCountryName.put("KW", "Kuwait");
        countryCodeToCountryName.put("KG", "Kyrgyzstan");
        countryCodeToCountryName.put("LA", "Lao People's Democratic Republic");
        countryCodeToCountryName.put("LV", "Latvia");
        countryCodeToCountryName.put("LB", "Lebanon");
        countryCodeToCountryName.put("LS", "Lesotho");
        countryCodeToCountryName.put("LR", "Liberia");
        countryCodeToCountryName.put("LY", "Libyan Arab Jamahiriya");
        countryCodeToCountryName.put("LI", "Liechtenstein");
        countryCodeToCountryName.put("LT", "Lithuania");
        countryCodeToCountryName.put("LU", "Luxembourg");
        countryCodeToCountryName.put("MO", "Macao");
        countryCodeToCountryName.put("MK", "Macedonia, The Former Yugoslav Republic of");
        countryCodeToCountryName.put("MG", "Madagascar");
        countryCodeToCountryName.put("MW", "Malawi");
        countryCodeToCountryName.put("MY", "Malaysia");
        countryCodeToCountryName.put("MV", "Maldives");
        countryCodeToCountryName.put("ML", "Mali");
        countryCodeToCountryName.put("MT", "Malta");
        countryCodeToCountryName.put("MH", "Marshall Islands");
        countryCodeToCountryName.put("MQ", "Martinique");
        countryCodeToCountryName.put("MR", "Mauritania");
        countryCodeToCountryName.put("MU", "Mauritius");
        countryCodeToCountryName.put("YT", "Mayotte");
        countryCodeToCountryName.put("MX", "Mexico");
        countryCodeToCountryName.put("FM", "Micronesia, Federated States of");
        countryCodeToCountryName.put("MD", "Moldova, Republic of");
        countryCodeToCountryName.put("MC", "Monaco");
        countryCodeToCountryName.put("MN", "Mongolia");
        countryCodeToCountryName.put("ME", "Montenegro");
        countryCodeToCountryName.put("MS", "Montserrat");
        countryCodeToCountryName.put("MA", "Morocco");
        countryCodeToCountryName.put("MZ", "Mozambique");
        countryCodeToCountryName.put("MM", "Myanmar");
        countryCodeToCountryName.put("NA", "Namibia");
        countryCodeToCountryName.put("NR", "Nauru");
        countryCodeToCountryName.put("NP", "Nepal");
        countryCodeToCountryName.put("NL", "Netherlands");
        countryCodeToCountryName.put("AN", "Netherlands Antilles");
        countryCodeToCountryName.put("NC", "New Caledonia");
        countryCodeToCountryName.put("NZ", "New Zealand");
        countryCodeToCountryName.put("NI", "Nicaragua");
        countryCodeToCountryName.put("NE", "Niger");
        countryCodeToCountryName.put("NG", "Nigeria");
        countryCodeToCountryName.put("NU", "Niue");
        countryCodeToCountryName.put("NF", "Norfolk Island");
        countryCodeToCountryName.put("MP", "Northern Mariana Islands");
        countryCodeToCountryName.put("NO", "Norway");
        countryCodeToCountryName.put("OM", "Oman");
        countryCodeToCountryName.put("PK", "Pakistan");
        countryCodeToCountryName.put("PW", "Palau");
        countryCodeToCountryName.put("PS", "Palestinian Territory, Occupied");
        countryCodeToCountryName.put("PA", "Panama");
        countryCodeToCountryName.put("PG", "Papua New Guinea");
        countryCodeToCountryName.put("PY", "Paraguay");
        countryCodeToCountryName.put("PE", "Peru");
        countryCodeToCountryName.put("PH", "Philippines");
        countryCodeToCountryName.put("PN", "Pitcairn");
        countryCodeToCountryName.put("PL", "Poland");
        countryCodeToCountryName.put("PT", "Portugal");
        countryCodeToCountryName.put("PR", "Puerto Rico");
        countryCodeToCountryName.put("QA", "Qatar");
        countryCodeToCountryName.put("RE", "Reunion");
        countryCodeToCountryName.put("RO", "Romania");
        countryCodeToCountryName.put("RU", "Russia");
        countryCodeToCountryName.put("RW", "Rwanda");
        countryCodeToCountryName.put("BL", "Saint Barthelemy");
        countryCodeToCountryName.put("SH", "Saint Helena, Ascension and Tristan Da Cunha");
        countryCodeToCountryName.put("KN", "Saint Kitts and Nevis");
        countryCodeToCountryName.put("LC", "Saint Lucia");
        countryCodeToCountryName.put("MF", "Saint Martin");
        countryCodeToCountryName.put("PM", "Saint Pierre and Miquelon");
        countryCodeToCountryName.put("VC", "Saint Vincent and the Grenadines");
        countryCodeToCountryName.put("WS", "Samoa");
        countryCodeToCountryName.put("SM", "San Marino");
        countryCodeToCountryName.put("ST", "Sao Tome and Principe");
        countryCodeToCountryName.put("SA", "Saudi Arabia");
        countryCodeToCountryName.put("SN", "Senegal");
        countryCodeToCountryName.put("RS", "Serbia");
        countryCodeToCountryName.put("SC", "Seychelles");
        countryCodeToCountryName.put("SL", "Sierra Leone");
        countryCodeToCountryName.put("SG", "Singapore");
        countryCodeToCountryName.put("SK", "Slovakia");
        countryCodeToCountryName.put("SI", "Slovenia");
        countryCodeToCountryName.put("SB", "Solomon Islands");
        countryCodeToCountryName.put("SO", "Somalia");
        countryCodeToCountryName.put("ZA", "South Africa");
        countryCodeToCountryName.put("GS", "South Georgia and the South Sandwich Islands");
        countryCodeToCountryName.put("ES", "Spain");
        countryCodeToCountryName.put("LK", "Sri Lanka");
        countryCodeToCountryName.put("SD", "Sudan");
        countryCodeToCountryName.put("SR", "Suriname");
        countryCodeToCountryName.put("SJ", "Svalbard and Jan Mayen");
        countryCodeToCountryName.put("SZ", "Swaziland");
        countryCodeToCountryName.put("SE", "Sweden");
        countryCodeToCountryName.put("CH", "Switzerland");
        countryCodeToCountryName.put("SY", "Syrian Arab Republic");
        countryCodeToCountryName.put("TW", "Taiwan, Province of China");
        countryCodeToCountryName.put("TJ", "Tajikistan");
        countryCodeToCountryName.put("TZ", "Tanzania, United Republic of");
        countryCodeToCountryName.put("TH", "Thailand");
        countryCodeToCountryName.put("TL", "Timor-Leste");
        countryCodeToCountryName.put("TG", "Togo");
        countryCodeToCountryName.put("TK", "Tokelau");
        countryCodeToCountryName.put("TO", "Tonga");
        countryCodeToCountryName.put("TT", "Trinidad and Tobago");
        countryCodeToCountryName.put("TN", "Tunisia");
        countryCodeToCountryName.put("TR", "Turkey");
        countryCodeToCountryName.put("TM", "Turkmenistan");
        countryCodeToCountryName.put("TC", "Turks and Caicos Islands");
        countryCodeToCountryName.put("TV", "Tuvalu");
        countryCodeToCountryName.put("UG", "Uganda");
        countryCodeToCountryName.put("UA", "Ukraine");
        countryCodeToCountryName.put("AE", "United Arab Emirates");
        countryCodeToCountryName.put("GB", "United Kingdom");
        countryCodeToCountryName.put("US", "United States");
        countryCodeToCountryName.put("UY", "Uruguay");
        countryCodeToCountryName.put("UZ", "Uzbekistan");
        countryCodeToCountryName.put("VU", "Vanuatu");
        countryCodeToCountryName.put("VE", "Venezuela, Bolivarian Republic of");
        countryCodeToCountryName.put("VN", "Viet Nam");
        countryCodeToCountryName.put("VG", "Virgin Islands, British");
        countryCodeToCountryName.put("VI", "Virgin Islands, U.S.");
        countryCodeToCountryName.put("WF", "Wallis and Futuna");
        countryCodeToCountryName.put("YE", "Yemen");
        countryCodeToCountryName.put("ZM", "Zambia");
        countryCodeToCountryName.put("ZW", "Zimbabwe");
    }


    /**
     * HashMap -> country ISO codes to CallingCode mapping
     */
    private static void loadCountryCodeToCallingCode() {
        // Values keep a leading "+" and are compared as whole strings by the reverse lookups, so a
        // caller must pass the exact text, including any hyphen. Codes shared by several
        // countries, such as "+61" for "AU", "CX" and "CC", make the reverse lookups return just
        // one of them.
        countryCodeToCallingCode.put("AF", "+93");
        countryCodeToCallingCode.put("AX", "+358");
        countryCodeToCallingCode.put("AL", "+355");
        countryCodeToCallingCode.put("DZ", "+213");
        // The hyphenated form "+1-684" and the plain form "+1268" stored for "AG" are different
        // strings. A reverse lookup finds each only in the exact form written here.
        countryCodeToCallingCode.put("AS", "+1-684");
        countryCodeToCallingCode.put("AD", "+376");
        countryCodeToCallingCode.put("AO", "+244");
        countryCodeToCallingCode.put("AI", "+1-264");
        countryCodeToCallingCode.put("AQ", "+672");
        countryCodeToCallingCode.put("AG", "+1268");
        countryCodeToCallingCode.put("AR", "+54");
        countryCodeToCallingCode.put("AM", "+374");
        countryCodeToCallingCode.put("AW", "+297");
        countryCodeToCallingCode.put("AU", "+61");
        countryCodeToCallingCode.put("AT", "+43");
        countryCodeToCallingCode.put("AZ", "+994");
        countryCodeToCallingCode.put("BS", "+1-242");
        countryCodeToCallingCode.put("BH", "+973");
        countryCodeToCallingCode.put("BD", "+880");
        countryCodeToCallingCode.put("BB", "+1-246");
        countryCodeToCallingCode.put("BY", "+375");
        countryCodeToCallingCode.put("BE", "+32");
        countryCodeToCallingCode.put("BZ", "+501");
        countryCodeToCallingCode.put("BJ", "+229");
        countryCodeToCallingCode.put("BM", "+1-441");
        countryCodeToCallingCode.put("BT", "+975");
        countryCodeToCallingCode.put("BO", "+591");
        countryCodeToCallingCode.put("BA", "+387");
        countryCodeToCallingCode.put("BW", "+267");
        countryCodeToCallingCode.put("BR", "+55");
        countryCodeToCallingCode.put("IO", "+246");
        countryCodeToCallingCode.put("BN", "+673");
        countryCodeToCallingCode.put("BG", "+359");
        countryCodeToCallingCode.put("BF", "+226");
        countryCodeToCallingCode.put("BI", "+257");
        countryCodeToCallingCode.put("KH", "+855");
        countryCodeToCallingCode.put("CM", "+237");
        // "+1" is stored for both "CA" and "US", so getCountryCodeByCallingCode("+1") returns
        // whichever of the two the HashMap iterates first.
        countryCodeToCallingCode.put("CA", "+1");
        countryCodeToCallingCode.put("CV", "+238");
        countryCodeToCallingCode.put("KY", "+1-345");
        countryCodeToCallingCode.put("CF", "+236");
        countryCodeToCallingCode.put("TD", "+235");
        countryCodeToCallingCode.put("CL", "+56");
        countryCodeToCallingCode.put("CN", "+86");
        countryCodeToCallingCode.put("CX", "+61");
        countryCodeToCallingCode.put("CC", "+61");
        countryCodeToCallingCode.put("CO", "+57");
        countryCodeToCallingCode.put("KM", "+269");
        countryCodeToCallingCode.put("CG", "+242");
        countryCodeToCallingCode.put("CD", "+243");
        countryCodeToCallingCode.put("CK", "+682");
        countryCodeToCallingCode.put("CR", "+506");
        countryCodeToCallingCode.put("CI", "+225");
        countryCodeToCallingCode.put("HR", "+385");
        countryCodeToCallingCode.put("CU", "+53");
        countryCodeToCallingCode.put("CY", "+357");
        countryCodeToCallingCode.put("CZ", "+420");
        countryCodeToCallingCode.put("DK", "+45");
        countryCodeToCallingCode.put("DJ", "+253");
        countryCodeToCallingCode.put("DM", "+1-767");
        countryCodeToCallingCode.put("DO", "+1-849");
        countryCodeToCallingCode.put("EC", "+593");
        countryCodeToCallingCode.put("EG", "+20");
        countryCodeToCallingCode.put("SV", "+503");
        countryCodeToCallingCode.put("GQ", "+240");
        countryCodeToCallingCode.put("ER", "+291");
        countryCodeToCallingCode.put("EE", "+372");
        countryCodeToCallingCode.put("ET", "+251");
        countryCodeToCallingCode.put("FK", "+500");
        countryCodeToCallingCode.put("FO", "+298");
        countryCodeToCallingCode.put("FJ", "+679");
        countryCodeToCallingCode.put("FI", "+358");
        countryCodeToCallingCode.put("FR", "+33");
        countryCodeToCallingCode.put("GF", "+594");
        countryCodeToCallingCode.put("PF", "+689");
        countryCodeToCallingCode.put("GA", "+241");
        countryCodeToCallingCode.put("GM", "+220");
        countryCodeToCallingCode.put("GE", "+995");
        countryCodeToCallingCode.put("DE", "+49");
        countryCodeToCallingCode.put("GH", "+233");
        countryCodeToCallingCode.put("GI", "+350");
        countryCodeToCallingCode.put("GR", "+30");
        countryCodeToCallingCode.put("GL", "+299");
        countryCodeToCallingCode.put("GD", "+1-473");
        countryCodeToCallingCode.put("GP", "+590");
        countryCodeToCallingCode.put("GU", "+1-671");
        countryCodeToCallingCode.put("GT", "+502");
        countryCodeToCallingCode.put("GG", "+44");
        countryCodeToCallingCode.put("GN", "+224");
        countryCodeToCallingCode.put("GW", "+245");
        countryCodeToCallingCode.put("GY", "+592");
        countryCodeToCallingCode.put("HT", "+509");
        countryCodeToCallingCode.put("VA", "+379");
        countryCodeToCallingCode.put("HN", "+504");
        countryCodeToCallingCode.put("HK", "+852");
        countryCodeToCallingCode.put("HU", "+36");
        countryCodeToCallingCode.put("IS", "+354");
        // getCountryCodeByCallingCode("+91") returns "IN", which is also what it returns on a
        // miss. That method alone therefore cannot tell the two cases apart;
        // getCountryCodeByEnteredCallingCode can.
        countryCodeToCallingCode.put("IN", "+91");
        countryCodeToCallingCode.put("ID", "+62");
        countryCodeToCallingCode.put("IR", "+98");
        countryCodeToCallingCode.put("IQ", "+964");
        countryCodeToCallingCode.put("IE", "+353");
        countryCodeToCallingCode.put("IM", "+44");
        countryCodeToCallingCode.put("IL", "+972");
        countryCodeToCallingCode.put("IT", "+39");
        countryCodeToCallingCode.put("JM", "+1-876");
        countryCodeToCallingCode.put("JP", "+81");
        countryCodeToCallingCode.put("JE", "+44");
        countryCodeToCallingCode.put("JO", "+962");
        // "+7-7" is a different string from the "+7" stored for "RU". The reverse lookups return
        // "KZ" only for the exact text "+7-7", and "RU" only for "+7".
        countryCodeToCallingCode.put("KZ", "+7-7");
        countryCodeToCallingCode.put("KE", "+254");
        countryCodeToCallingCode.put("KI", "+686");
        countryCodeToCallingCode.put("KP", "+850");
        countryCodeToCallingCode.put("KR", "+82");
        countryCodeToCallingCode.put("KW", "+965");
        countryCodeToCallingCode.put("KG", "+996");
        countryCodeToCallingCode.put("LA", "+856");
        countryCodeToCallingCode.put("LV", "+371");
        countryCodeToCallingCode.put("LB", "+961");
        countryCodeToCallingCode.put("LS", "+266");
        countryCodeToCallingCode.put("LR", "+231");
        countryCodeToCallingCode.put("LY", "+218");
        countryCodeToCallingCode.put("LI", "+423");
        countryCodeToCallingCode.put("LT", "+370");
        countryCodeToCallingCode.put("LU", "+352");
        countryCodeToCallingCode.put("MO", "+853");
        countryCodeToCallingCode.put("MK", "+389");
        countryCodeToCallingCode.put("MG", "+261");
        countryCodeToCallingCode.put("MW", "+265");
        countryCodeToCallingCode.put("MY", "+60");
        countryCodeToCallingCode.put("MV", "+960");
        countryCodeToCallingCode.put("ML", "+223");
        countryCodeToCallingCode.put("MT", "+356");
        countryCodeToCallingCode.put("MH", "+692");
        countryCodeToCallingCode.put("MQ", "+596");
        countryCodeToCallingCode.put("MR", "+222");
        countryCodeToCallingCode.put("MU", "+230");
        countryCodeToCallingCode.put("YT", "+262");
        countryCodeToCallingCode.put("MX", "+52");
        countryCodeToCallingCode.put("FM", "+691");
        countryCodeToCallingCode.put("MD", "+373");
        countryCodeToCallingCode.put("MC", "+377");
        countryCodeToCallingCode.put("MN", "+976");
        countryCodeToCallingCode.put("ME", "+382");
        countryCodeToCallingCode.put("MS", "+1664");
        countryCodeToCallingCode.put("MA", "+212");
        countryCodeToCallingCode.put("MZ", "+258");
        countryCodeToCallingCode.put("MM", "+95");
        countryCodeToCallingCode.put("NA", "+264");
        countryCodeToCallingCode.put("NR", "+674");
        countryCodeToCallingCode.put("NP", "+977");
        countryCodeToCallingCode.put("NL", "+31");
        countryCodeToCallingCode.put("AN", "+599");
        countryCodeToCallingCode.put("NC", "+687");
        countryCodeToCallingCode.put("NZ", "+64");
        countryCodeToCallingCode.put("NI", "+505");
        countryCodeToCallingCode.put("NE", "+227");
        countryCodeToCallingCode.put("NG", "+234");
        countryCodeToCallingCode.put("NU", "+683");
        countryCodeToCallingCode.put("NF", "+672");
        countryCodeToCallingCode.put("MP", "+1-670");
        countryCodeToCallingCode.put("NO", "+47");
        countryCodeToCallingCode.put("OM", "+968");
        countryCodeToCallingCode.put("PK", "+92");
        countryCodeToCallingCode.put("PW", "+680");
        countryCodeToCallingCode.put("PS", "+970");
        countryCodeToCallingCode.put("PA", "+507");
        countryCodeToCallingCode.put("PG", "+675");
        countryCodeToCallingCode.put("PY", "+595");
        countryCodeToCallingCode.put("PE", "+51");
        countryCodeToCallingCode.put("PH", "+63");
        countryCodeToCallingCode.put("PN", "+872");
        countryCodeToCallingCode.put("PL", "+48");
        countryCodeToCallingCode.put("PT", "+351");
        countryCodeToCallingCode.put("PR", "+1-939");
        countryCodeToCallingCode.put("QA", "+974");
        // "+262" is also stored for "YT", so a reverse lookup of "+262" may return either "RE" or
        // "YT".
        countryCodeToCallingCode.put("RE", "+262");
        countryCodeToCallingCode.put("RO", "+40");
        countryCodeToCallingCode.put("RU", "+7");
        countryCodeToCallingCode.put("RW", "+250");
        countryCodeToCallingCode.put("BL", "+590");
        countryCodeToCallingCode.put("SH", "+290");
        countryCodeToCallingCode.put("KN", "+1-869");
        countryCodeToCallingCode.put("LC", "+1-758");
        // "+590" is shared by "GP", "BL" and "MF", so a reverse lookup of "+590" returns only one
        // of these three.
        countryCodeToCallingCode.put("MF", "+590");
        countryCodeToCallingCode.put("PM", "+508");
        countryCodeToCallingCode.put("VC", "+1-784");
        countryCodeToCallingCode.put("WS", "+685");
        countryCodeToCallingCode.put("SM", "+378");
        countryCodeToCallingCode.put("ST", "+239");
        countryCodeToCallingCode.put("SA", "+966");
        countryCodeToCallingCode.put("SN", "+221");
        countryCodeToCallingCode.put("RS", "+381");
        countryCodeToCallingCode.put("SC", "+248");
        countryCodeToCallingCode.put("SL", "+232");
        countryCodeToCallingCode.put("SG", "+65");
        countryCodeToCallingCode.put("SK", "+421");
        countryCodeToCallingCode.put("SI", "+386");
        countryCodeToCallingCode.put("SB", "+677");
        countryCodeToCallingCode.put("SO", "+252");
        countryCodeToCallingCode.put("ZA", "+27");
        countryCodeToCallingCode.put("GS", "+500");
        countryCodeToCallingCode.put("ES", "+34");
        countryCodeToCallingCode.put("LK", "+94");
        countryCodeToCallingCode.put("SD", "+249");
        countryCodeToCallingCode.put("SR", "+597");
        countryCodeToCallingCode.put("SJ", "+47");
        countryCodeToCallingCode.put("SZ", "+268");
        countryCodeToCallingCode.put("SE", "+46");
        countryCodeToCallingCode.put("CH", "+41");
        countryCodeToCallingCode.put("SY", "+963");
        countryCodeToCallingCode.put("TW", "+886");
        countryCodeToCallingCode.put("TJ", "+992");
        countryCodeToCallingCode.put("TZ", "+255");
        countryCodeToCallingCode.put("TH", "+66");
        countryCodeToCallingCode.put("TL", "+670");
        countryCodeToCallingCode.put("TG", "+228");
        countryCodeToCallingCode.put("TK", "+690");
        countryCodeToCallingCode.put("TO", "+676");
        countryCodeToCallingCode.put("TT", "+1-868");
        countryCodeToCallingCode.put("TN", "+216");
        countryCodeToCallingCode.put("TR", "+90");
        countryCodeToCallingCode.put("TM", "+993");
        countryCodeToCallingCode.put("TC", "+1-649");
        countryCodeToCallingCode.put("TV", "+688");
        countryCodeToCallingCode.put("UG", "+256");
        countryCodeToCallingCode.put("UA", "+380");
        countryCodeToCallingCode.put("AE", "+971");
        // "+44" is also stored for "GG", "IM" and "JE", so a reverse lookup of "+44" may return
        // any of these four codes.
        countryCodeToCallingCode.put("GB", "+44");
        countryCodeToCallingCode.put("US", "+1");
        countryCodeToCallingCode.put("UY", "+598");
        countryCodeToCallingCode.put("UZ", "+998");
        countryCodeToCallingCode.put("VU", "+678");
        countryCodeToCallingCode.put("VE", "+58");
        countryCodeToCallingCode.put("VN", "+84");
        countryCodeToCallingCode.put("VG", "+1-284");
        countryCodeToCallingCode.put("VI", "+1-340");
        countryCodeToCallingCode.put("WF", "+681");
        countryCodeToCallingCode.put("YE", "+967");
        countryCodeToCallingCode.put("ZM", "+260");
        // The calling-code and name tables are filled from separate lists. A code added to only
        // one of them is left out of getCommonKeys, and getCallingCode or getCountryName returns
        // null for the table it is missing from.
        countryCodeToCallingCode.put("ZW", "+263");
    }
}
