/*
 * Stores one API token under the key "token" in a private preferences file and reads it back.
 */
package ir.lanririx.lanririx.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Stores the API token in shared preferences
 * */

public class TokenManager {
    private SharedPreferences tokenPrefs;
    private SharedPreferences.Editor tokenEditor;


    public TokenManager(Context context) {
        tokenPrefs = context.getSharedPreferences("tockenpreferences", Context.MODE_PRIVATE);
        tokenEditor = tokenPrefs.edit();
        tokenEditor.apply();
    }

    public void clearToken() {
        // Clear all data from preferences
        tokenEditor.clear();
        // Save changes
        tokenEditor.commit();
    }

    /**
     * Returns null, not "", when no token has been saved, because null is the lookup default.
     */
    public String getToken() {
        String token = "";
        try {
            token = tokenPrefs.getString("token", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return token;
    }

    /**
     * Uses "" as the default, so a missing token and an empty token both count as absent.
     */
    public boolean hasToken() {
        String isTokenSet = "";
        try {
            isTokenSet = tokenPrefs.getString("token", "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.i("TokenManager", "isTokenSet = " + !isTokenSet.equals(""));

        return !isTokenSet.equals("");

    }

    /**
     * Save New Token
     * */

    void saveToken(String token) {
        // Called from TokenRefresher once a token arrives; commit writes it before this method
        // returns.
        tokenEditor.putString("token", token);

        tokenEditor.commit();
    }

}
