/*
 * Displays a help or about-us page whose body is fetched from the server as HTML. onCreate binds
 * the views, reads the page name from the launching intent, sets the toolbar title from it, then
 * asks ApiRequests.getInfo for the content. The callback hides the progress bar and then either
 * renders the HTML into contentText or shows a red, centred error message chosen by whether the
 * device is connected.
 */
package ir.lanririx.lanririx.activities.menu;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.customviews.progressbar.ProgressBarCircular;
import ir.lanririx.lanririx.customviews.widgets.TvIcon;
import ir.lanririx.lanririx.customviews.widgets.TvText;
import ir.lanririx.lanririx.helper.ApiRequests;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.internet.NetworkUtils;
import ir.lanririx.lanririx.model.AppConfig;

public class InfoActivity extends AppCompatActivity {

    ProgressBarCircular progressBar;
    TextView contentText , versionText;

    /**
     * Must run after setContentView, since the lookups search the inflated layout; the callback
     * built below writes into these fields.
     */
    private void bindViews() {
        progressBar = findViewById(R.id.progress_bar);
        contentText = findViewById(R.id.tv_text);
        versionText = findViewById(R.id.tv_version_name);
    }

    private void setupToolbar(String pageName) {
        TvIcon backIcon = findViewById(R.id.toolbar_nav_back_icon);
        TvIcon homeIcon = findViewById(R.id.toolbar_nav_home_icon);
        TvText titleText = findViewById(R.id.toolbar_nav_title);

        homeIcon.setVisibility(View.INVISIBLE);
        backIcon.setOnClickListener(AppUtils.createFinishClickListener(this));

        // Only the exact value "aboutus" gets the about-us title; null or any other value, "help"
        // included, falls back to the help title.
        if (pageName != null && pageName.equals("aboutus")) {
            titleText.setText(R.string.about_us);
        } else {
            titleText.setText(R.string.help);
        }

    }

    private ApiRequests.StringCallback createInfoCallback() {
        return new ApiRequests.StringCallback(){

            @Override
            public void onError(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                try {
                    contentText.setTextColor(Color.parseColor("#FF0000"));
                    contentText.setGravity(Gravity.CENTER);

                    // A connected device gets the server error text; a disconnected one gets the
                    // connectivity message.
                    if (NetworkUtils.isConnected(InfoActivity.this))
                        contentText.setText(R.string.server_error);
                    else
                        contentText.setText(R.string.internet_connectivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String result) {
                progressBar.setVisibility(View.GONE);
                try {
                    // Html.fromHtml with a mode flag exists from API level 24; older versions use
                    // the single-argument form.
                    if (AppConfig.sdkVersion >= 24) {
                        contentText.setText(Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY));
                    }else{
                        contentText.setText(Html.fromHtml(result));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        bindViews();

        // append keeps whatever text the layout already gives this view and adds the version name
        // after it.
        versionText.append(getString(R.string.version_name));

        Bundle bundle = getIntent().getExtras();
        // The default applies only when the intent has no extras; if extras exist without
        // "info_page_name", getString returns null and null is passed to both the toolbar and the
        // request.
        String pageName = "help";
        if (bundle != null) {
            pageName = bundle.getString("info_page_name");
        }

        setupToolbar(pageName);

        ApiRequests.getInfo(this, pageName, createInfoCallback());
    }
}
