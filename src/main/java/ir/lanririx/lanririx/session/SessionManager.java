/*
 * Keeps the login details (mobile, password and a logged-in flag) and the user's name and id in
 * two private preference files, and reads them back as string maps. Writes go through editors
 * created once in the constructor and use commit, so the data is on disk when each method returns.
 * A null context leaves every field null, and each later call except isLoggedIn then throws
 * NullPointerException.
 */
package ir.lanririx.lanririx.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;

/**
 * Stores login credentials and user details in shared preferences
 * */

public class SessionManager {
    private SharedPreferences loginPrefs, userPrefs;
    private SharedPreferences.Editor loginEditor, userEditor;
    private Context mContext;


    public SessionManager(Context context) {
        if (context != null) {
            mContext = context;
            // Get loginPrefs references
            loginPrefs = mContext.getSharedPreferences("lanririxLogin", Context.MODE_PRIVATE);
            userPrefs = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            // Get loginPrefs editor
            loginEditor = loginPrefs.edit();
            userEditor = userPrefs.edit();
        }
    }

    /**
     * Clears both files, so afterwards isLoggedIn returns false and every map value reads as null.
     */
    public void logout() {
        loginEditor.clear();
        loginEditor.commit();
        userEditor.clear();
        userEditor.commit();
    }

    public void saveLogin(String mobile, String password) {
        // Save login in preferences
        loginEditor.putBoolean("IsLoggedIn", true);
        loginEditor.putString("mobile", mobile);
        loginEditor.putString("password", password);
        // Save changes
        loginEditor.commit();
    }

    /**
     * Combines the names from the user file with the mobile from the login file; keys missing from
     * either file map to null.
     */
    public HashMap<String, String> getProfile() {
        HashMap<String, String> user = new HashMap<>();
        user.put("fname", userPrefs.getString("fname", null));
        user.put("lname", userPrefs.getString("lname", null));
        user.put("mobile", loginPrefs.getString("mobile", null));

        return user;
    }

    public HashMap<String, String> getLoginDetails() {
        HashMap<String, String> login = new HashMap<>();
        login.put("mobile", loginPrefs.getString("mobile", null));
        login.put("password", loginPrefs.getString("password", null));

        return login;
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        user.put("fname", userPrefs.getString("fname", null));
        user.put("lname", userPrefs.getString("lname", null));
        user.put("id", userPrefs.getString("id", null));

        return user;
    }

    /**
     * Any exception, including a missing preferences object, yields false.
     */
    public boolean isLoggedIn() {
        try {
            return loginPrefs.getBoolean("IsLoggedIn", false);
        }catch (Exception e){
            Log.i("SessionManager", "isLoggedIn -----> " + e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Expects at least three values in the order first name, last name, id. Fewer values throw
     * ArrayIndexOutOfBoundsException before anything is written, and extra values are ignored.
     */
    public void saveUserDetails(String... userDetails) {
        // Save user profile in preferences
        userEditor.putString("fname", userDetails[0]);
        userEditor.putString("lname", userDetails[1]);
        userEditor.putString("id", userDetails[2]);
        // Save changes
        userEditor.commit();
    }

}
