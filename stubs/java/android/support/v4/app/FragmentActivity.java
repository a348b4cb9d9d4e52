package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity (not served as a jar): the app uses no
 * fragments, so a plain Activity serves.
 */
public class FragmentActivity extends Activity {
}
