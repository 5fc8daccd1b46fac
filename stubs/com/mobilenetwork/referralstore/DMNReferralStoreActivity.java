// Stand-in for the cross-promotion referral store's activity (not served here): a plain Activity.
package com.mobilenetwork.referralstore;

import android.app.Activity;

public class DMNReferralStoreActivity extends Activity {
}
