/*
 * Shows the privacy policy page in a WebView under an action bar whose Up button closes the
 * screen. onCreate sets up the WebView and its touch listener before loading the page. The nested
 * listener works together with the single-column layout and the disabled horizontal scrollbar so
 * the page moves only up and down.
 */
package ds.dev.uninstallwidget;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class ActPrivacyPolicy extends AppCompatActivity {

    private ActionBar mActionBar;
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_privacy_policy);

        initControllers();

        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            initDesignActionBar();
        }

        // Loaded only after initControllers, because mWebView is assigned there and is null before
        // it.
        mWebView.loadUrl("http://policy-host.example/privacypolicy.htm");
    }


    private void initControllers() {
        mWebView = findViewById(R.id.webviewMain);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setOnTouchListener(new WebViewTouchListener());

        WebSettings settings = mWebView.getSettings();
        // SINGLE_COLUMN lays the page out in one column, which, with the horizontal scrollbar off,
        // leaves little content to reach sideways.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }


    private void initDesignActionBar() {
        mActionBar.setTitle(getResources().getString(R.string.strMnuPrivacyPolicy));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home: {
                finish();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Blocks multi-touch and keeps touch events at the X position of the initial press,
     * so the page can only be scrolled vertically.
     */
    public class WebViewTouchListener implements View.OnTouchListener {
        private float downX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every event with two or more pointers, so the WebView never
            // sees gestures such as pinch zoom.
            if (event.getPointerCount() > 1) {
                return true;
            } else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = event.getX();
                    }
                    break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        // Each later event is moved back to the press X: a press at x=120 followed
                        // by a drag to x=180 is delivered at x=120, so the horizontal change is
                        // zero.
                        event.setLocation(downX, event.getY());
                    }
                    break;
                }
            }
            // Returning false lets the WebView handle the event after its X has been adjusted.
            return false;
        }
    }


}
