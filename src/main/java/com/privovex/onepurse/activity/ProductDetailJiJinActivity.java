package com.privovex.onepurse.activity;

import android.app.Activity;

public class ProductDetailJiJinActivity extends Activity {

}
