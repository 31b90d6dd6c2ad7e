/*
 * Holds per-language lookup tables and small toast and network helpers used by the activities.
 * getChatRoom, getState and getLocale are parallel tables of 30 entries indexed by the same
 * language position stored in preferences. For position 17 they give "Norwegian", "no" and the
 * nn_NO locale. Each call rebuilds its list, and an index outside 0 to 29 throws
 * IndexOutOfBoundsException.
 */
package com.developer.android.rich.bsm.self_learningoflanguages;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

class MyBaseClass {

    /**
     * Used for toasts and system services; the activities pass the application context.
     */
    private final Context context;

    MyBaseClass(Context context) {
        this.context = context;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////// Chat Room //////////////
    /////////////////////////////////
    String getChatRoom(int positions) {
        // English, French and Chinese appear twice so the indices line up with the regional
        // variants in getLocale.
        ArrayList<String> list = new ArrayList<>();

        list.add("English");
        list.add("English");
        list.add("French");
        list.add("French");
        list.add("German");
        list.add("Italian");
        list.add("Spanish");
        list.add("Turkish");
        list.add("Greek");
        list.add("Portuguese");
        list.add("Danish");
        list.add("Swedish");
        list.add("Polish");
        list.add("Dutch");
        list.add("Hungarian");
        list.add("Finnish");
        list.add("Irish");
        list.add("Norwegian");
        list.add("Russian");
        list.add("Chinese");
        list.add("Chinese");
        list.add("Japanese");
        list.add("Korean");
        list.add("Hindi");
        list.add("Bengali");
        list.add("Arabic");
        list.add("Persian");
        list.add("Indonesian");
        list.add("Hebrew");
        list.add("Other");

        return list.get(positions);
    }

    /////////////////// check speech availability per language //////////////
    /////////////////////////////////
    String getState(int positions) {
        // Callers only test for "no", which makes the activities refuse speech; positions 16, 17
        // and 24 to 29 are "no".
        ArrayList<String> list = new ArrayList<>();

        list.add("yes");//english
        list.add("yes");//brittish
        list.add("yes");//french
        list.add("yes");//canada french
        list.add("yes");//german
        list.add("yes");//italian
        list.add("yes");//spanish
        list.add("yes");//turkish
        list.add("yes");//greek
        list.add("yes");//portuguese
        list.add("yes");//danish
        list.add("yes");//swedish
        list.add("yes");//polish
        list.add("yes");//dutch
        list.add("yes");//hungarian
        list.add("yes");//finnish
        list.add("no");//irish
        list.add("no");//norwegian
        list.add("yes");//russian
        list.add("yes");//chinese
        list.add("yes");//chinese
        list.add("yes");//japanese
        list.add("yes");//korean
        list.add("yes");//hindi
        list.add("no");//bengali
        list.add("no");//arabic
        list.add("no");//persian
        list.add("no");//indonesian
        list.add("no");//hebrew
        list.add("no");//other

        return list.get(positions);
    }

    Locale getLocale(int position) {
        // Position 29 ("Other") maps to plain English, so the engine still gets a valid locale
        // even though speech is refused there.
        ArrayList<Locale> list = new ArrayList<>();
        list.add(Locale.US);
        list.add(Locale.UK);
        list.add(Locale.FRANCE);
        list.add(Locale.CANADA_FRENCH);
        list.add(Locale.GERMAN);
        list.add(Locale.ITALIAN);
        list.add(new Locale("es", "ES"));
        list.add(new Locale("tr", "TR"));
        list.add(new Locale("el", "GR"));
        list.add(new Locale("pt", "PT"));
        list.add(new Locale("da", "DK"));
        list.add(new Locale("sv", "SE"));
        list.add(new Locale("pl", "PL"));
        list.add(new Locale("nl", "NL"));
        list.add(new Locale("hu", "HU"));
        list.add(new Locale("fi", "FI"));
        list.add(new Locale("ga", "IE"));
        list.add(new Locale("nn", "NO"));
        list.add(new Locale("ru", "RU"));
        list.add(Locale.SIMPLIFIED_CHINESE);
        list.add(Locale.TRADITIONAL_CHINESE);
        list.add(Locale.JAPANESE);
        list.add(Locale.KOREAN);
        list.add(new Locale("hi", "IN"));
        list.add(new Locale("bn", "BD"));
        list.add(new Locale("ar"));
        list.add(new Locale("fa", "IR"));
        list.add(new Locale("in", "ID"));
        list.add(new Locale("iw", "IL"));
        list.add(Locale.ENGLISH);
        return list.get(position);
    }

    ////////////////// show message ////////////////
    ///////////////////////////
    void shortMessage(String message) {
        // Short-duration toast; longMessage below differs only in using the long duration.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void longMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    ////////////////// Check Connectivity ////////////////
    ///////////////////////////
    boolean isConnected(){

        ConnectivityManager connect;
        // Returns false when the service is unavailable or no network is active; otherwise reports
        // whether the active network is connected.
        connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connect != null) {
            //noinspection deprecation
            NetworkInfo activeNetworkInfo = connect.getActiveNetworkInfo();
            //noinspection deprecation
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } else {
            return false;
        }
    }
}
